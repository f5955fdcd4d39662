/*
 * Drives Instagram OAuth login through an in-app web activity. init reads the client id and secret
 * from resources; logIn configures the OAuth builder and starts OauthLoginActivity with the
 * authorization URL; the host activity forwards onActivityResult here. The code parameter of a
 * returned redirect URL goes to InstagramTokenRunnable on the shared LooperThread, which exchanges
 * it for a token off the UI thread and publishes the user under INSTAGRAM_CALLBACK. init must come
 * before logIn, which uses the activity and credentials it sets.
 */
package social.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.api.ApiException;
import app.events.ListenerRegistry;
import app.value.InstagramOAuthBuilder;
import app.value.TextValue;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.components.OauthLoginActivity;
import com.lorvinia.mcd.core.system.LooperThread;

/**
 * Instagram interface  wrapping
 *
 */

public class InstagramHelper {
    private static InstagramHelper instance;

    private String clientId = null;
    private String clientSecret = null;

    public static String INSTAGRAM_CALLBACK = "instagram_user_callback";
    /**
     * Set by InstagramTokenRunnable on the worker thread and cleared by logOut.
     */
    TextValue accessToken;
    Activity activity;

    /**
     * Query parameter of the redirect URL that carries the authorization code.
     */
    private final String CODE_PARAM = "code";

    private LooperThread workerThread;
    InstagramOAuthBuilder oauthClient;
    /**
     * Request code for the web login; other codes are ignored in onActivityResult.
     */
    public final int REQUEST_CODE = 5001;

    public static InstagramHelper getInstance() {
        if(instance == null) {
            instance = new InstagramHelper();
        }
        return instance;
    }

    public InstagramHelper() {
        workerThread = LooperThread.getInstance();
        oauthClient = new InstagramOAuthBuilder();

        // The isAlive check keeps the shared thread from being started twice, since Thread.start
        // on a started thread throws IllegalThreadStateException.
        if(!workerThread.isAlive()) workerThread.start();
    }

    public String getAccessToken() {
        if(accessToken != null) {
            return accessToken.getText();
        } else {
            return null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE ) {
            if (resultCode == Activity.RESULT_OK) {

                Bundle extras = data.getExtras();
                // The web activity hands back the URL it stopped at under "oauth_response".
                String url = extras.getString("oauth_response");

                // Only URLs starting with the callback address are accepted; any other URL is
                // dropped with no event.
                if((url != null) && (url.startsWith("https://account.burgerplace.example/instagram"))) {
                    String code = Uri.parse(url).getQueryParameter(CODE_PARAM);

                    // The code exchange is a network call, so it runs on the worker thread.
                    workerThread.post(new InstagramTokenRunnable(this, code));
                }
            } else {
                // Any result other than RESULT_OK publishes "error"; this already runs on the UI
                // thread.
                ListenerRegistry.dispatch(INSTAGRAM_CALLBACK, "error");

            }
        }
    }

    public void init(Activity activity ) {
        this.activity = activity;
        clientId = activity.getString(R.string.app_ig_client);
        clientSecret = activity.getString(R.string.app_ig_secret);
    }


    public void logIn() {
        try {
            // The same callback address is set here, passed as CALLBACK_URL and checked in
            // onActivityResult, and the three must match.
            oauthClient.setCallback("https://account.burgerplace.example/instagram");
            oauthClient.setApiSecret(clientSecret);
            oauthClient.setApiKey(clientId);
            oauthClient.setScope("basic");

            String link = oauthClient.getAuthorizationUrl();
            Intent webIntent = new Intent(activity, OauthLoginActivity.class);
            webIntent.putExtra("OAUTH_URL",link);
            webIntent.putExtra("CALLBACK_URL","https://account.burgerplace.example/instagram");

            activity.startActivityForResult(webIntent, REQUEST_CODE);
        } catch (ApiException ae) {
            ae.printStackTrace();
            ListenerRegistry.dispatch(INSTAGRAM_CALLBACK, "error");
        }

    }

    public void logOut() {
        // Only drops the stored token.
        accessToken = null;
    }

}
