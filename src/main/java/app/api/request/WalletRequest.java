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

    /**
     * One shared instance, created lazily, holding its own headers apart from MyMcAccount.
     */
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
    public void processResponse(JSONObject rawData) {
        if (rawData != null) {
            if (rawData.m("response") != null) {
                String call = rawData.o("call");
                // unwrap the response and keep the call name on it
                rawData = rawData.m("response");
                if (call != null) {
                    try {
                        rawData.a("call", call);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (rawData.o("status_code").isEmpty()) {
                    try {
                        rawData.b("status_code", 500);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        super.processResponse(rawData);
    }

    /**
     * Add these headers to every call
     */
    @Override
    public void addAppHeaders(Context context) {
        super.addAppHeaders(context);

        try {
            // Uses the wallet API version, not the MyMc one, so vapi differs from MyMcAccount's.
            setHeader("vapi", AppConfig.WALLET_API_VERSION.getValue());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            setHeader("vapp", "android_" + packageInfo.versionName + "." + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void ensureSession() throws ApiException {
        super.ensureSession();
        // Always re-read from MyMcAccount, so wallet calls follow that session, including after
        // resetSession().
        this.session = MyMcAccount.getInstance().getSession();
    }

    @Override
    protected void clearResponse() {
        // Unlike MyMcAccount, Authorization is not removed, so a wallet bearer set earlier stays
        // on this instance for later calls.
        ListenerRegistry.dispatch("WalletResponse", null);
    }


    /* AppConfig::WALLET_CARD_STATUS */
    public void fetchWalletStatus(HashMap<String, String> params, String mode) throws ApiException {

        ensureSession();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.WALLET_CARD_STATUS.getValue());
        params.put("load_message", "Aggiornamento wallet");
        // set new token
        if ((session.getTokenFor("YOUR_WALLET_APP_ID") != null) && !session.getTokenFor("YOUR_WALLET_APP_ID").isEmpty()) {
            // The bearer comes from the wallet app key, not the MyMc one. It is set only for a
            // non-empty token; otherwise the call goes out without changing the header.
            setHeader("Authorization", "Bearer " + session.getTokenFor("YOUR_WALLET_APP_ID"));
        }
        dispatchMode(params, mode);

    }

    /**
     * Get wallet
     */
    public void fetchWalletData(HashMap<String, String> params, String mode) throws ApiException {

        ensureSession();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.WALLET_DATA.getValue());
        params.put("load_message", "Aggiornamento wallet...");
        // set new token
        if ((session.getTokenFor("YOUR_WALLET_APP_ID") != null) && !session.getTokenFor("YOUR_WALLET_APP_ID").isEmpty()) {
            setHeader("Authorization", "Bearer " + session.getTokenFor("YOUR_WALLET_APP_ID"));
        }
        dispatchMode(params, mode);

    }

    /* AppConfig::WALLET_CARD_PAY_PIN */
    public void requestPin(String card, String mode) throws ApiException {

        ensureSession();
        // A fresh map each time, so only card, url and load_message are sent. card may be null and
        // is passed as given.
        HashMap<String, String> params = new HashMap<>();
        params.put("url", AppConfig.WALLET_CARD_PAY_PIN.getValue());
        params.put("card", card);
        params.put("load_message", "Richiesta pin aggiuntivi");
        // set new token
        if ((session.getTokenFor("YOUR_WALLET_APP_ID") != null) && !session.getTokenFor("YOUR_WALLET_APP_ID").isEmpty()) {
            setHeader("Authorization", "Bearer " + session.getTokenFor("YOUR_WALLET_APP_ID"));
        }
        dispatchMode(params, mode);

    }

    /* AppConfig::WALLET_CARD_TOPUP_PIN */
    public void requestTopupPin(String card, String mode) throws ApiException {

        ensureSession();
        // Same shape as requestPin() but aimed at the top-up PIN URL.
        HashMap<String, String> params = new HashMap<>();
        params.put("url", AppConfig.WALLET_CARD_TOPUP_PIN.getValue());
        params.put("card", card);
        params.put("load_message", "Richiesta pin aggiuntivi");
        // set new token
        if ((session.getTokenFor("YOUR_WALLET_APP_ID") != null) && !session.getTokenFor("YOUR_WALLET_APP_ID").isEmpty()) {
            setHeader("Authorization","Bearer " + session.getTokenFor("YOUR_WALLET_APP_ID"));
        }
        dispatchMode(params, mode);

    }

    /* AppConfig::WALLET_TRANSACTION */
    public void fetchTransactions(HashMap<String, String> params, String mode) throws ApiException {
        ensureSession();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.WALLET_TRANSACTION.getValue());
        params.put("load_message", "Aggiornamento transazioni");
        // set new token
        if ((session.getTokenFor("YOUR_WALLET_APP_ID") != null) && !session.getTokenFor("YOUR_WALLET_APP_ID").isEmpty()) {
            setHeader("Authorization","Bearer " + session.getTokenFor("YOUR_WALLET_APP_ID"));
        }
        dispatchMode(params, mode);
    }

}
