/*
 * Drives Instagram's authorization-code sign-in: the setters supply client id, secret, redirect
 * and scope, getAuthorizationUrl gives the page to open, and getAccessToken posts the code from
 * the redirect and keeps the user from the reply. The same callback must be set for both steps,
 * since each sends it.
 */
package app.value;

import android.net.Uri;

import app.api.ApiException;
import app.model.User;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Instagram OAuth client: builds the authorization page address and trades the returned code for
 * an access token and the signed-in user.
 */
public class InstagramOAuthBuilder {
    private static final String AUTHORIZE_URL = "https://api.instagram.com/oauth/authorize/";
    private static final String TOKEN_URL = "https://api.instagram.com/oauth/access_token";

    private String callback;
    private String apiSecret;
    private String apiKey;
    private String scope;
    private User user;

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * The page the user signs in on; it redirects to the callback with a "code" parameter.
     */
    public String getAuthorizationUrl() throws ApiException {
        // Both are required for the page; scope is optional and left out when unset.
        if (apiKey == null || callback == null) {
            throw new ApiException(ApiException.messageContext);
        }
        // appendQueryParameter percent-encodes each value, so a callback with its own query string
        // stays one parameter.
        Uri.Builder builder = Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("client_id", apiKey)
                .appendQueryParameter("redirect_uri", callback)
                .appendQueryParameter("response_type", "code");
        if (scope != null) {
            builder.appendQueryParameter("scope", scope);
        }
        return builder.build().toString();
    }

    /**
     * Exchanges the code for a token. The reply also carries the user, kept for getUser.
     */
    public TextValue getAccessToken(String code) throws Exception {
        // A Uri.Builder without scheme or path only form-encodes the pairs; getEncodedQuery gives
        // "client_id=...&client_secret=...&...", the body of the form-encoded POST.
        String body = new Uri.Builder()
                .appendQueryParameter("client_id", apiKey)
                .appendQueryParameter("client_secret", apiSecret)
                .appendQueryParameter("grant_type", "authorization_code")
                .appendQueryParameter("redirect_uri", callback)
                .appendQueryParameter("code", code)
                .build().getEncodedQuery();

        HttpURLConnection connection = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
        try {
            connection.setRequestMethod("POST");
            // setDoOutput has to come before getOutputStream, which opens the request.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            StringBuilder reply = new StringBuilder();
            // getInputStream throws an IOException for an error status, so a refused code ends
            // here with no user stored.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which is enough for JSON.
                reply.append(line);
            }
            reader.close();

            JSONObject json = new JSONObject(reply.toString());
            // The user is stored before the token is read, so a reply with a user but no
            // access_token still replaces the kept user and then throws.
            user = new User(json.getJSONObject("user"), "user");
            return new TextValue(json.getString("access_token"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The user of the last token exchange, or null before one succeeded.
     */
    public User getUser() {
        return user;
    }
}
