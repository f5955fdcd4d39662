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
     * Refreshed from MyMcAccount on every ensureSession(), so it follows resetSession() and
     * setSession() there.
     */
    private ProfileManager session;
    private Boolean profiling;

    /**
     * Default response manager
     */
    @Override
    public void processResponse(JSONObject rawData) {
        // Same unwrapping as MyMcAccount: "call" is copied onto the inner response, and a missing
        // status_code defaults to 500.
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
            // Uses the MyMc API version, as MyMcAccount does.
            setHeader("vapi", AppConfig.MYMC_API_VERSION.getValue());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            setHeader("vapp", "android_" + packageInfo.versionName + "." + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void clearResponse() {
        // Dropping Authorization keeps a bearer set by profileLogin() from riding on a later call.
        removeHeader("Authorization");
        ListenerRegistry.dispatch("ProfilingResponse", null);
    }

    @Override
    protected void ensureSession() throws ApiException {
        super.ensureSession();
        this.session = MyMcAccount.getInstance().getSession();
    }

    /**
     * Custom dispatch mode filter
     */
    @Override
    protected void dispatchMode(HashMap<String, String> params, String mode) {
        // At most one mode matches and an unknown mode sends nothing; mode must not be null.
        if (mode.equals("mode-get")) {
            get(params.remove("url"), params.remove("load_message"), params);
        }
        if (mode.equals("mode-get-nomodal")) {
            getNoModal(params.remove("url"), params.remove("load_message"), params);
        }
        if (mode.equals("mode-post")) {
            post(params.remove("load_message"), params);
        }
        if (mode.equals("mode-ajax")) {
            ajax(params.remove("load_message"), params);
        }
    }

    /* AppConfig::PROFILE_APP_TOKEN_LOGIN */
    public void profileLogin(HashMap<String, String> params, String mode) throws ApiException {

        ensureSession();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("app_id", "YOUR_MYMC_APP_ID");
        params.put("url", AppConfig.PROFILE_APP_TOKEN_LOGIN.getValue());
        params.put("load_message", "Login con MyMc...");
        // set new token
        if ((session.getTokenFor("YOUR_MYMC_APP_ID") != null) &&
                !session.getTokenFor("YOUR_MYMC_APP_ID").isEmpty()) {
            setHeader("Authorization","Bearer " + session.getTokenFor("YOUR_MYMC_APP_ID"));
        } else {
            throw new ApiException(ApiException.MISSING_TOKEN);
        }
        dispatchMode(params, mode);

    }

    /**
     * Only stored; nothing shown here reads it.
     */
    public void setProfiling(Boolean profiling) {
        this.profiling = profiling;
    }
}
