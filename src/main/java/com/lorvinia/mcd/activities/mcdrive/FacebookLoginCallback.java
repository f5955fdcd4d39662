/*
 * Handles the server's reply to the Facebook account check, which McDriveWelcomeActivity starts
 * after the Graph "/me" request. If the reply's data holds a token, the callback logs in with it
 * through the activity's credentialsLogin, whose success opens the landing screen. Without a token
 * it opens the Facebook registration screen, filled in from the Graph user JSON kept in json.
 */
package com.lorvinia.mcd.activities.mcdrive;

import com.lorvinia.mcd.activities.mcdrive.registration.FBRegistrationActivity;

import app.network.Callback;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

class FacebookLoginCallback implements Callback<JSONObject> {
    final McDriveWelcomeActivity activity;
    /**
     * The raw Graph "/me" reply text; it is parsed again only when registration is needed.
     */
    final String json;

    /**
     * constructor.
     * @param mcDriveWelcomeActivity McDriveWelcomeActivity
     * @param ajson json
     */
    FacebookLoginCallback(final McDriveWelcomeActivity mcDriveWelcomeActivity, final String ajson) {
        activity = mcDriveWelcomeActivity;
        json = ajson;
    }

    @Override
    public <T extends JSONObject> void onResult(final T result) {
        JSONObject data = null;

        // A failed request (null) or a reply without "data" ends the Facebook login here.
        try {
            data = result.getJSONObject("data");
        } catch (Exception ex2) {
            activity.globalData.showAlert(activity, "Login", "Login con Facebook non riuscito.");
            return;
        }

        try {
            data.getString("origin");
        } catch (JSONException ex3) {
        }

        try {
            JSONObject myToken = data.getJSONObject("token");
            String srvToken = myToken.getString("value");
            activity.credentialsLogin.logInWithToken(srvToken);
        } catch (JSONException ex4) {
            // No server token: the Facebook user still has to register
            JSONObject jsonUser;

            try {
                HashMap<String, String> extras = new HashMap<>();

                jsonUser = new JSONObject(this.json);

                extras.put("name", jsonUser.getString("name"));
                // The Facebook email is used as both the username and the email in the
                // registration extras.
                extras.put("username", jsonUser.getString("email"));
                extras.put("id", jsonUser.getString("id"));
                extras.put("email", jsonUser.getString("email"));
                extras.put("first_name", jsonUser.getString("first_name"));
                extras.put("last_name", jsonUser.getString("last_name"));

                // A field missing from the Graph JSON throws before this launch, so registration
                // does not open and only a stack trace is printed.
                activity.globalData.launchActivityWithExtras(activity, FBRegistrationActivity.class, extras);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
