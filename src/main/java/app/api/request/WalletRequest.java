/*
 * Sends wallet and card requests that authenticate with a token kept under "<wallet-app-id>" in
 * the MyMc account session. checkContext() copies that session from MyMcAccount on every call.
 * Each request method then sets a Bearer Authorization header from the token, or removes the
 * header, before the inherited dispatch(). vapi carries the wallet API version, responses are
 * unwrapped or given status_code 500 as in MyMcAccount, and a success dispatches "WalletResponse"
 * with a null payload.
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
 * WalletRequest
 * Call that manage wallet from api access,
 * card operations like pin requests
 * Auth token session sensitive call
 */
public class WalletRequest extends BaseRequest {

    private static WalletRequest instance;

    public static WalletRequest getInstance() {
        if (instance == null) {
            instance = new WalletRequest();
        }
        return instance;
    }
    /**
     * Default session instance object
     */
    private ProfileManager session;

    /**
     * Default response manager
     */
    @Override
    public void logAndStore(JSONObject rawData) {
        // A null rawData reaches super.logAndStore() as null. An envelope
        // {"call":"c","response":{...}} is replaced by the inner object with "call":"c" added, and
        // a body without status_code gets the integer 500.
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
        // vapi here is the wallet API version, not the MyMc one. vapp is built as in MyMcAccount,
        // e.g. versionName "2.3" and versionCode 45 give "android_2.3.45", and only vapp is
        // skipped if the package lookup throws.
        super.addAppHeaders(context);

        try {
            putHeader("vapi", AppConfig.WALLET_API_VERSION.getValue());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            putHeader("vapp", "android_" + packageInfo.versionName + "." + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void checkContext() throws ApiException {
        super.checkContext();
        // The session is re-read on every call, so after MyMcAccount.resetSession() or
        // setSession() the next wallet request uses the new object and its token.
        this.session = MyMcAccount.getInstance().getSession();
    }

    @Override
    protected void onSuccess() {
        // Unlike MyMcAccount, Authorization is not removed here; each wallet call sets it from
        // the current session's token, or removes it when that session has none.
        ListenerRegistry.dispatch("WalletResponse", null);
    }


    /* AppConfig::WALLET_CARD_STATUS */
    public void fetchWalletStatus(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.WALLET_CARD_STATUS.getValue());
        params.put("load_message", "Aggiornamento wallet");
        // set new token
        if ((session.getTokenFor("<wallet-app-id>") != null) && !session.getTokenFor("<wallet-app-id>").isEmpty()) {
            // The bearer comes from the wallet app key, not the MyMc one. It is set only for a
            // non-empty token; otherwise the call goes out without one.
            putHeader("Authorization", "Bearer " + session.getTokenFor("<wallet-app-id>"));
        } else {
            // Removing the header here keeps a bearer left by an earlier call on this shared
            // instance from going out when the current session has no wallet token.
            removeHeader("Authorization");
        }
        dispatch(params, mode);

    }

    /**
     * Get wallet
     */
    public void fetchWalletData(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.WALLET_DATA.getValue());
        params.put("load_message", "Aggiornamento wallet...");
        // set new token
        if ((session.getTokenFor("<wallet-app-id>") != null) && !session.getTokenFor("<wallet-app-id>").isEmpty()) {
            putHeader("Authorization", "Bearer " + session.getTokenFor("<wallet-app-id>"));
        } else {
            removeHeader("Authorization");
        }
        dispatch(params, mode);

    }

    /* AppConfig::WALLET_CARD_PAY_PIN */
    public void requestPin(String card, String mode) throws ApiException {

        // The card identifier goes into a fresh map under "card"; a null card is stored as a null
        // value. requestTopupPin() builds the same map for the WALLET_CARD_TOPUP_PIN URL.
        checkContext();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", AppConfig.WALLET_CARD_PAY_PIN.getValue());
        params.put("card", card);
        params.put("load_message", "Richiesta pin aggiuntivi");
        // set new token
        if ((session.getTokenFor("<wallet-app-id>") != null) && !session.getTokenFor("<wallet-app-id>").isEmpty()) {
            putHeader("Authorization", "Bearer " + session.getTokenFor("<wallet-app-id>"));
        } else {
            removeHeader("Authorization");
        }
        dispatch(params, mode);

    }

    /* AppConfig::WALLET_CARD_TOPUP_PIN */
    public void requestTopupPin(String card, String mode) throws ApiException {

        checkContext();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", AppConfig.WALLET_CARD_TOPUP_PIN.getValue());
        params.put("card", card);
        params.put("load_message", "Richiesta pin aggiuntivi");
        // set new token
        if ((session.getTokenFor("<wallet-app-id>") != null) && !session.getTokenFor("<wallet-app-id>").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("<wallet-app-id>"));
        } else {
            removeHeader("Authorization");
        }
        dispatch(params, mode);

    }

    /* AppConfig::WALLET_TRANSACTION */
    public void fetchTransactions(HashMap<String, String> params, String mode) throws ApiException {
        // As in the other wallet calls, the header is set or removed just before dispatch(), so
        // this request carries the current session's wallet token or no Authorization header at
        // all.
        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.WALLET_TRANSACTION.getValue());
        params.put("load_message", "Aggiornamento transazioni");
        // set new token
        if ((session.getTokenFor("<wallet-app-id>") != null) && !session.getTokenFor("<wallet-app-id>").isEmpty()) {
            putHeader("Authorization","Bearer " + session.getTokenFor("<wallet-app-id>"));
        } else {
            removeHeader("Authorization");
        }
        dispatch(params, mode);
    }

}
