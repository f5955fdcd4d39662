/*
 * Builds and sends every MyMc account request on one shared client. Each request method first runs
 * checkContext(), which makes sure a ProfileManager session exists, then fills a parameter map
 * with a url, a load_message and fixed keys. Some methods also set a Bearer Authorization header
 * from the session's "mymc-ans67123" token, and dispatch() then picks the base-class send method
 * from the mode string. Responses pass through logAndStore(), which unwraps a nested "response"
 * object or marks a missing status_code as 500; a success clears Authorization and dispatches
 * "MyMcResponse". ProfilingRequest and WalletRequest read this session too, so resetSession() and
 * setSession() change what they send.
 */
package app.api.request;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorvinia.mcd.core.application.GlobalData;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import app.api.ApiException;
import app.api.session.ProfileManager;
import social.login.FacebookHelper;
import social.login.GooglePlusHelper;
import social.login.InstagramHelper;
import social.login.TwitterHelper;
import app.events.ListenerRegistry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

/**
 * MyMcAccount
 * Call that manage my_mc account functions
 * like login, register, local session, ...
 * Switches to corresponding modes
 */
public class MyMcAccount extends BaseRequest {

    /**
     * Each constant's toString() returns its label, so String.valueOf(Section.MCWALLET) or string
     * concatenation yields "mc_wallet_home" rather than "MCWALLET"; name() still returns the
     * constant name.
     */
    public enum Section {
        MCWALLET    ("mc_wallet_home"),
        SALVAEURO   ("salvaeuroxte_home"),
        SUMMERDAYS  ("mymc_summerdays");

        private String label;
        Section(String label)   { this.label = label; }
        public String toString(){ return label; }
    }

    /**
     * One shared instance, created lazily on first getInstance(). Headers, session, password and
     * privacies set on it are seen by every caller.
     */
    private static MyMcAccount instance;
    public static MyMcAccount getInstance() {
        if (instance == null) {
            instance = new MyMcAccount();
        }
        return instance;
    }
    /**
     * After checkContext() this is never null, because checkContext() falls back to
     * getSession(). The request methods rely on this when they call session.getTokenFor() right
     * after checkContext().
     */
    private ProfileManager session;
    /**
     * Set by login() from the "password" parameter before the request goes out, so it holds the
     * last attempted password whether or not that login succeeded; resetSession() leaves it
     * untouched.
     */
    private String password;
    /**
     * Only stored and returned through setPrivacies() and getPrivacies(); no request in this class
     * reads it, and resetSession() does not clear it.
     */
    private JSONArray privacies;

    /**
     * Default response manager
     */
    @Override
    public void logAndStore(JSONObject rawData) {
        // A null rawData skips both branches and reaches super.logAndStore() as null. Example:
        // {"call":"login","response":{"token":"t"}} is replaced by {"token":"t","call":"login"},
        // so the base class sees the inner object, not the envelope.
        if (rawData != null) {
            if (rawData.optJSONObject("response") != null) {
                String call = rawData.optString("call");
                // unwrap the response and keep the call name on it
                rawData = rawData.optJSONObject("response");
                // optString() returns "" rather than null for a missing key, so an envelope
                // without "call" puts "call":"" on the inner object.
                if (call != null) {
                    try {
                        rawData.put("call", call);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without a nested response object, a missing or empty status_code is filled with
                // the integer 500. So {"error":"x"} reaches the base class as
                // {"error":"x","status_code":500}, while an existing status_code is left alone.
                if (rawData.optString("status_code").isEmpty()) {
                    try {
                        rawData.put("status_code", 500);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        super.logAndStore(rawData);
    }

    /**
     * Add these headers to every call
     */
    @Override
    public void addAppHeaders(Context context) {
        // The base headers go first. vapi is set before the package lookup, so if getPackageInfo()
        // throws NameNotFoundException only vapp is missing. Example: versionName "2.3" and
        // versionCode 45 give vapp "android_2.3.45".
        super.addAppHeaders(context);
        try {
            putHeader("vapi", AppConfig.MYMC_API_VERSION.getValue());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            putHeader("vapp", "android_" + packageInfo.versionName + "." + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Authorization is cleared only on success. After a failed call, the bearer set for it stays
     * on this shared instance until a later method sets it again or a success removes it. The
     * event is dispatched with a null payload.
     */
    @Override
    protected void onSuccess() {
        removeHeader("Authorization");
        ListenerRegistry.dispatch("MyMcResponse", null);
    }

    /**
     * super.checkContext() runs first, so if it throws ApiException no session is created.
     */
    @Override
    protected void checkContext() throws ApiException {
        super.checkContext();
        if (this.session == null) {
            getSession();
        }
    }

    /**
     * Custom dispatch mode filter
     */
    @Override
    protected void dispatch(HashMap<String, String> params, String mode) {
        // The branches are independent equality checks, and each mode string matches at most one;
        // any other mode sends nothing, and a null mode throws NullPointerException. Both get
        // modes take url and load_message out of the map, e.g. {url:U, load_message:M, email:E}
        // with mode-get becomes startGetRequest(U, M, {email:E}). Post and ajax remove only
        // load_message, so "url" stays in the map handed on. These removals change the caller's
        // map.
        if (mode.equals("mode-get")) {
            startGetRequest(params.remove("url"), params.remove("load_message"), params);
        }
        if (mode.equals("mode-get-nomodal")) {
            startGetRequestNoModal(params.remove("url"), params.remove("load_message"), params);
        }
        if (mode.equals("mode-post")) {
            startPostRequest(params.remove("load_message"), params);
        }
        if (mode.equals("mode-ajax")) {
            startRequest(params.remove("load_message"), params);
        }
    }

    /* AppConfig::MYMC_GET_APPINFO */
    public void fetchAppInfo(HashMap<String, String> params, String mode) throws ApiException {

        // The caller's map is filled in place, and these put() calls overwrite any url, app_id or
        // load_message the caller supplied.
        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.MYMC_GET_APPINFO.getValue());
        params.put("app_id", "YOUR_MYMC_APP_ID");
        params.put("load_message", "Recupero dati MyMc...");
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_APP_TOKEN_LOGIN */
    public void loginWithAppToken(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.MYMC_APP_TOKEN_LOGIN.getValue());
        params.put("load_message", "Login con MyMc...");
        // set new token
        if ((session.getTokenFor("mymc-ans67123") != null) &&
                !session.getTokenFor("mymc-ans67123").isEmpty()) {
            // The header is set only for a non-null, non-empty token; otherwise the call still
            // goes out, without setting one. session is non-null here because checkContext() ran
            // first.
            putHeader("Authorization","Bearer " + session.getTokenFor("mymc-ans67123"));
        }
        dispatch(params, mode);
    }

    /* AppConfig::MYMC_SOCIAL_CHECK */
    public void checkSocialAccount(String uid, String providerToken, String mode) throws ApiException {

        // A fresh map is built, so nothing from a caller's earlier map is sent. providerToken goes
        // out under the key "provider", and no Authorization header is set here.
        checkContext();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", AppConfig.MYMC_SOCIAL_CHECK.getValue());
        params.put("uid", uid);
        params.put("provider", providerToken);
        params.put("load_message", "Lettura Account social...");
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_SOCIAL_LOGOUT */
    public void logoutSocial(ProfileManager.Provider provider, String mode) throws ApiException {

        checkContext();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", AppConfig.MYMC_SOCIAL_LOGOUT.getValue());
        // provider.toString() is called directly, so a null provider throws NullPointerException
        // after checkContext(). The "_method" entry travels with the other parameters; the send
        // method is still chosen only by mode.
        params.put("provider", provider.toString());
        params.put("_method", "delete");
        params.put("load_message", "Logout Account social...");
        // set new token
        if ((session.getTokenFor("mymc-ans67123") != null) &&
                !session.getTokenFor("mymc-ans67123").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("mymc-ans67123"));
        }
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_ACTIVATE_RESEND */
    public void resendActivation(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        // Here app_id and the bearer go together when a token exists; without a token the request
        // still goes out, with app_id alone.
        params.put("app_id", "YOUR_MYMC_APP_ID");
        params.put("url", AppConfig.MYMC_ACTIVATE_RESEND.getValue());
        params.put("load_message", "Invio email...");
        if ((session.getTokenFor("mymc-ans67123") != null) &&
                !session.getTokenFor("mymc-ans67123").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("mymc-ans67123"));
        }
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_TUTOR_RESEND */
    public void resendTutor(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("app_id", "YOUR_MYMC_APP_ID");
        params.put("url", AppConfig.MYMC_TUTOR_RESEND.getValue());
        params.put("load_message", "Invio email...");
        if ((session.getTokenFor("mymc-ans67123") != null) &&
                !session.getTokenFor("mymc-ans67123").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("mymc-ans67123"));
        }
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_MAIL_CHECK */
    public void checkEmail(String email, String mode) throws ApiException {

        // No Authorization header is set, and the map carries only app_id, url, email and
        // load_message; a null email is stored in the HashMap as a null value.
        checkContext();
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", "YOUR_MYMC_APP_ID");
        params.put("url", AppConfig.MYMC_MAIL_CHECK.getValue());
        params.put("email", email);
        params.put("load_message", "Controllo email...");
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_LOGIN */
    public void login(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("app_id", "YOUR_MYMC_APP_ID");
        params.put("url", AppConfig.MYMC_LOGIN.getValue());
        params.put("load_message", "Login...");
        /* keep password before any call */
        setPassword(params.get("password"));
        // setPassword() above runs before dispatch(), so the password is stored even if this login
        // then fails. A map without a "password" key replaces any earlier stored value with null.
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_REACTIVATE_PROFILE */
    public void resendReactivation(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        // No app_id is added here, unlike the other resend methods; only the bearer, when the
        // session has a token, goes with the caller's fields.
        params.put("url", AppConfig.MYMC_REACTIVATE_PROFILE.getValue());
        params.put("load_message", "Invio email riattivazione...");
        // set new token
        if ((session.getTokenFor("mymc-ans67123") != null) &&
                !session.getTokenFor("mymc-ans67123").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("mymc-ans67123"));
        }
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_REGISTER */
    public void registerApp(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        // Same URL as register(), but this variant also attaches the bearer when the session has a
        // token, and shows "Login..." as its load message.
        params.put("app_id", "YOUR_MYMC_APP_ID");
        params.put("url", AppConfig.MYMC_REGISTER.getValue());
        params.put("load_message", "Login...");
        // set new token
        if ((session.getTokenFor("mymc-ans67123") != null) &&
                !session.getTokenFor("mymc-ans67123").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("mymc-ans67123"));
        }
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_REGISTER */
    public void register(HashMap<String, String> params, String mode) throws ApiException {

        // No Authorization header is set here; the request carries app_id plus the caller's
        // fields.
        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("app_id", "YOUR_MYMC_APP_ID");
        params.put("url", AppConfig.MYMC_REGISTER.getValue());
        params.put("load_message", "Registrazione...");
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_REGISTER */
    public void updateRegistration(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.MYMC_REGISTER.getValue());
        // register, updateRegistration and deleteAccount all use the MYMC_REGISTER URL. Update
        // differs only by "_method"="patch" and delete by "_method"="delete".
        params.put("_method", "patch");
        params.put("load_message", "Registrazione...");
        // set new token
        if ((session.getTokenFor("mymc-ans67123") != null) &&
                !session.getTokenFor("mymc-ans67123").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("mymc-ans67123"));
        } else {
            // append app id only if no app session available
            params.put("app_id", "YOUR_MYMC_APP_ID");
        }
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_REGISTER */
    public void deleteAccount(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.MYMC_REGISTER.getValue());
        params.put("_method", "delete");
        params.put("load_message", "Disabilitazione account...");
        // set new token
        if ((session.getTokenFor("mymc-ans67123") != null) &&
                !session.getTokenFor("mymc-ans67123").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("mymc-ans67123"));
        }
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_FORGOT_PSW */
    public void forgotPassword(HashMap<String, String> params, String mode) throws ApiException {

        // Sent with app_id and without setting an Authorization header.
        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("app_id", "YOUR_MYMC_APP_ID");
        params.put("url", AppConfig.MYMC_FORGOT_PSW.getValue());
        params.put("load_message", "Invio mail recupero password...");
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_CHANGE_PSW */
    public void changePassword(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.MYMC_CHANGE_PSW.getValue());
        // Sends "_method"="patch" to the change-password URL; the bearer is attached only when the
        // session has a token, and no app_id is added.
        params.put("_method", "patch");
        params.put("load_message", "Modifica password...");
        // set new token
        if ((session.getTokenFor("mymc-ans67123") != null) &&
                !session.getTokenFor("mymc-ans67123").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("mymc-ans67123"));
        }
        dispatch(params, mode);

    }

    /* AppConfig::MYMC_SESSIONS */
    public void fetchSessions(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        // No load_message is put, so for get modes dispatch() passes null as the load message, and
        // for the other modes it removes nothing.
        params.put("url", AppConfig.MYMC_SESSIONS.getValue());
        // set new token
        if ((session.getTokenFor("mymc-ans67123") != null) &&
                !session.getTokenFor("mymc-ans67123").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("mymc-ans67123"));
        }
        dispatch(params, mode);

    }

    /**
     * Observe setter for session and keep coherence
     * @param session
     */
    public void setSession(ProfileManager session) {
        // The new session is assigned before saveIdMailSlug() runs, so the slug is written into it
        // if it lacks one. Passing null empties the field, and the next checkContext() or
        // getSession() then builds a fresh ProfileManager.
        this.session = session;
        saveIdMailSlug();
    }

    /**
     * Retrieve current MyMc session ProfileManager object
     * @return current instance or new instance if current was null
     */
    public ProfileManager getSession() {
        if (this.session == null) {
            // context is the inherited field. Its application context must be a GlobalData, or the
            // cast throws ClassCastException, and each new ProfileManager is built over that
            // GlobalData's storage field.
            this.session = new ProfileManager(((GlobalData) context.getApplicationContext()).storage);
        }
        return this.session;
    }

    /**
     * Keep the password given at login
     * @param password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Save id / mail on first login
     */
    public void saveIdMailSlug() {

        // The slug is written only when absent, so later calls keep the uid and email captured
        // first until resetSession() removes the key. The value is stored as the JSON string of an
        // object holding those two fields.
        if (this.session != null && this.session.getTokenFor("mymc-idmail-slug") == null) {
            try {
                /* simple obj with default login slug */
                JSONObject obj = new JSONObject();
                obj.put("uid", this.session.getId());
                obj.put("email", this.session.getEmail());
                /* salvo lo slug nella sessione */
                this.session.storeValue("mymc-idmail-slug", obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reset session to default
     */
    public ProfileManager resetSession() {

        // Nulling the field first makes getSession() build a new ProfileManager instead of
        // returning the old one. ProfilingRequest and WalletRequest pick up the new object on
        // their next checkContext(). password and privacies are not touched.
        this.session = null;

        this.session = getSession();

        // Each provider, app and slug key, including "mymc-idmail-slug" written by
        // saveIdMailSlug(), passes through removeValue() before clear().
        this.session.removeValue(ProfileManager.Provider.FACEBOOK.toString());
        this.session.removeValue(ProfileManager.Provider.GOOGLE_PLUS.toString());
        this.session.removeValue(ProfileManager.Provider.TWITTER.toString());
        this.session.removeValue(ProfileManager.Provider.INSTAGRAM.toString());
        this.session.removeValue("mymc-ans67123");
        this.session.removeValue("mymc-idmail-slug");
        this.session.removeValue("<wallet-app-id>");
        this.session.removeValue("mymc-summerdays");
        this.session.removeValue("mymc-summerdays-alert");
        /* pulisco posso restituire sessione */
        session.clear();

        return this.session;

    }

    /**
     * Login with custom social provider
     * @param provider
     */
    public void loginWithSocial(ProfileManager.Provider provider) {

        // context is cast to Activity in every branch, so a non-Activity context throws
        // ClassCastException. The switch has no default, so any other Provider value does nothing.
        // Facebook gets its permission list directly, while the other three helpers receive the
        // Activity through init() before signing in.
        switch (provider) {
            case FACEBOOK:
                /* login facebook */
                FacebookHelper.getInstance().logIn((Activity) context, Arrays.asList("public_profile","email","user_birthday","user_friends"));
                break;
            case GOOGLE_PLUS:
                /* login google */
                GooglePlusHelper.getInstance().init((Activity) context);
                GooglePlusHelper.getInstance().signIn();
                break;
            case TWITTER:
                /* login twitter */
                TwitterHelper.getInstance().init((Activity) context);
                TwitterHelper.getInstance().logIn();
                break;
            case INSTAGRAM:
                /* login instagram */
                InstagramHelper.getInstance().init((Activity) context);
                InstagramHelper.getInstance().logIn();
                break;
        }

    }

    /**
     * Logout current social provider
     * @param provider
     */
    public void disconnectSocial(ProfileManager.Provider provider) {

        // Only the provider helper is signed out; this method removes no session keys, and
        // resetSession() is what removes the provider keys.
        switch (provider) {
            case FACEBOOK:
                /* logout facebook */
                FacebookHelper.getInstance().logOut();
                break;
            case GOOGLE_PLUS:
                /* logout google */
                GooglePlusHelper.getInstance().signOut();
                break;
            case TWITTER:
                /* logout twitter */
                TwitterHelper.getInstance().logOut();
                break;
            case INSTAGRAM:
                /* logout instagram */
                InstagramHelper.getInstance().logOut();
                break;
        }

    }

    /**
     * Estraggo dal json i dati che mi interessano
     * @param rawData
     * @return hashmap con uid e email
     */
    public HashMap<String, String> parseAccount(String rawData) {

        // Returns null for null input or when the JSONObject constructor throws JSONException. Otherwise it returns
        // a map with exactly "uid" and "email".
        if (rawData != null) {
            try {
                JSONObject resp = new JSONObject(rawData);
                HashMap<String, String> data = new HashMap<>();
                data.put("uid", resp.getString("uid"));
                data.put("email", resp.getString("email"));
                return data;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    public JSONArray getPrivacies() {
        return privacies;
    }

    public void setPrivacies(JSONArray privacies) {
        this.privacies = privacies;
    }

}
