/*
 * Sends profiling requests that authenticate with the MyMc account's token. checkContext() copies
 * the session from MyMcAccount on every call, and both requests read the "mymc-ans67123" token
 * from it for the Bearer header. profileLogin() refuses to send without that token.
 * fetchUserAlert() runs only while the flag set through setProfiling() is true, and clears that
 * flag when it sends. Response handling, headers and mode dispatch match MyMcAccount; a success
 * clears Authorization and dispatches "ProfilingResponse".
 */
package app.api.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import app.api.ApiException;
import app.api.session.ProfileManager;
import app.events.ListenerRegistry;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * ProfilingRequest
 *
 */
public class ProfilingRequest extends BaseRequest {

    private static ProfilingRequest instance;
    public static ProfilingRequest getInstance() {
        if (instance == null) {
            instance = new ProfilingRequest();
        }
        return instance;
    }
    /**
     * Refreshed from MyMcAccount on every checkContext(), so it follows resetSession() and
     * setSession() there.
     */
    private ProfileManager session;
    /**
     * null and false both make fetchUserAlert() return at once; only true lets one alert request
     * out, after which the flag is set back to false.
     */
    private Boolean profiling;

    /**
     * Default response manager
     */
    @Override
    public void logAndStore(JSONObject rawData) {
        if (rawData != null) {
            if (rawData.optJSONObject("response") != null) {
                String call = rawData.optString("call");
                // unwrap the response and keep the call name on it
                rawData = rawData.optJSONObject("response");
                if (call != null) {
                    try {
                        rawData.put("call", call);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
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
        super.addAppHeaders(context);
        try {
            putHeader("vapi", AppConfig.MYMC_API_VERSION.getValue());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            putHeader("vapp", "android_" + packageInfo.versionName + "." + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSuccess() {
        removeHeader("Authorization");
        ListenerRegistry.dispatch("ProfilingResponse", null);
    }

    @Override
    protected void checkContext() throws ApiException {
        super.checkContext();
        this.session = MyMcAccount.getInstance().getSession();
    }

    /**
     * Custom dispatch mode filter
     */
    @Override
    protected void dispatch(HashMap<String, String> params, String mode) {
        // Same mode table as MyMcAccount.dispatch(): unknown modes send nothing, get modes strip
        // url and load_message from the map, and post and ajax strip only load_message.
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

    /* AppConfig::PROFILE_APP_TOKEN_LOGIN */
    public void profileLogin(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("app_id", "YOUR_MYMC_APP_ID");
        params.put("url", AppConfig.PROFILE_APP_TOKEN_LOGIN.getValue());
        params.put("load_message", "Login con MyMc...");
        // set new token
        if ((session.getTokenFor("mymc-ans67123") != null) &&
                !session.getTokenFor("mymc-ans67123").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("mymc-ans67123"));
        } else {
            // Without a token, ApiException(ApiException.tokenKey) is thrown before dispatch(), so
            // no request is sent and no header is changed. Callers must catch or declare it.
            throw new ApiException(ApiException.tokenKey);
        }
        dispatch(params, mode);

    }

    /* AppConfig::PROFILE_GET_USER_ALERT: asked once after each time the profiling flag is set */
    public void fetchUserAlert(String mode) throws ApiException {
        // The flag is checked before checkContext(), so with the flag off not even the context
        // check runs. A missing token returns without clearing the flag, so a later call can still
        // send once a token exists. The flag is cleared before dispatch(), so a failed request is
        // not repeated until setProfiling(true) is called again.
        if (profiling == null || !profiling) return;
        checkContext();
        if (session.getTokenFor("mymc-ans67123") == null || session.getTokenFor("mymc-ans67123").isEmpty()) return;
        profiling = false;
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", "YOUR_MYMC_APP_ID");
        // No load_message is put, so the get modes pass null as the load message.
        params.put("url", AppConfig.PROFILE_GET_USER_ALERT.getValue());
        putHeader("Authorization", "Bearer " + session.getTokenFor("mymc-ans67123"));
        dispatch(params, mode);
    }

    /**
     * Set on a fresh launch or a return from the background; fetchUserAlert reads it.
     */
    public void setProfiling(Boolean profiling) {
        this.profiling = profiling;
    }
}
