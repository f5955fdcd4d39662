/*
 * Wraps the Facebook SDK's login, link sharing and Graph API GET requests behind a lazily created
 * singleton. One CallbackManager collects the results of both the login and share dialogs, so the
 * host activity must forward its onActivityResult here for any callback to fire. Login results
 * arrive in FacebookLoginCallback and token changes in FacebookTokenListener, and both write
 * accessToken, which requestGraphPath then uses. Login outcomes and Graph responses are published
 * as strings through ListenerRegistry under LOGIN_CALLBACK and GRAPH_CALLBACK.
 */
package social.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.events.ListenerRegistry;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

/**
 * Facebook interface module wrapping
 *
 */

public class FacebookHelper implements GraphRequest.Callback  {

    private static FacebookHelper instance = null;

    /**
     * Event keys: listeners registered with ListenerRegistry under these names receive the
     * dispatched strings.
     */
    public static String GRAPH_CALLBACK = "fb_graph_callback";
    public static String LOGIN_CALLBACK = "fb_login_callback";
    /**
     * Sent with every request built in requestGraphPath.
     */
    public static String GRAPH_API_VERSION = "v2.7";

    /**
     * Shared by shareLink and logIn, and fed by onActivityResult.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Starts as the SDK's token at construction, which is null when no one is logged in, and is
     * later replaced by the login callback and the token tracker.
     */
    AccessToken accessToken = AccessToken.getCurrentAccessToken();

    public static FacebookHelper getInstance() {
        if(instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }
    public AccessToken getAccessToken() {
        if(accessToken != null) {
            return accessToken;
        } else {
            return null;
        }
    }



    /**
     * The tracker keeps no reference here; it keeps accessToken in step with the SDK's current
     * token.
     */
    public FacebookHelper() {
        new FacebookTokenListener(this);
    }

    /**
     * Must be called from the host activity's onActivityResult, or login and share results never
     * reach their callbacks.
     */
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Title and description are always set; image and link are added only when non-null. The
     * callback is registered before show so the dialog's result, routed back through
     * onActivityResult, reaches it.
     */
    public void shareLink(Activity activity, String title, String description, Uri image, Uri url, FacebookCallback<Sharer.Result> callback) {
        ShareContent shareContent;
        ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder();
        FacebookDialogBase<ShareContent, Sharer.Result> shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, callback);

        linkContentBuilder.setContentTitle(title);
        linkContentBuilder.setContentDescription(description);

        if(image != null) linkContentBuilder.setImageUrl(image);
        if(url != null) linkContentBuilder.setContentUrl(url);

        shareContent = linkContentBuilder.build();

        shareDialog.show(shareContent);
    }

    public void logIn(Activity activity, List<String> permissions) {

        // A new callback is registered on each logIn call, and results are routed through
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
        // The outcome returns through onActivityResult and callbackManager to the
        // FacebookLoginCallback registered above.
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }


    @Override
    public void onCompleted(GraphResponse response) {
        // The raw response text is published unparsed, so listeners do the parsing.
        ListenerRegistry.dispatch(GRAPH_CALLBACK, response.getRawResponse());
    }


    public void requestGraphPath(String graphPath, Bundle params) {
        // Passing this as callback routes the result to onCompleted; executeAsync keeps the
        // network call off the calling thread.
        GraphRequest request = new GraphRequest(accessToken, graphPath, params, HttpMethod.GET, this, GRAPH_API_VERSION);
        request.executeAsync();
    }


    public void logOut() {
        // Clears the SDK's current token, after which FacebookTokenListener sets accessToken to
        // null.
        LoginManager.getInstance().logOut();
    }

}
