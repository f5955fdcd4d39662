/*
 * Receives the outcome of the Facebook login dialog, stores the result on the owning
 * FacebookHelper and publishes one LOGIN_CALLBACK event per outcome. Success sends the token
 * string; cancel and error clear the stored token and send "cancelled_user_login" or "error_"
 * followed by the exception text.
 */
package social.login;

import android.util.Log;

import app.events.ListenerRegistry;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    final FacebookHelper manager;

    FacebookLoginCallback(FacebookHelper manager) {
        this.manager = manager;
    }


    @Override
    public void onSuccess(LoginResult loginResult) {

        // Stored so that later requestGraphPath calls are made with this token.
        manager.accessToken = loginResult.getAccessToken();
        ListenerRegistry.dispatch(FacebookHelper.LOGIN_CALLBACK,loginResult.getAccessToken().getToken());
    }

    @Override
    public void onCancel() {
        manager.accessToken = null;
        ListenerRegistry.dispatch(FacebookHelper.LOGIN_CALLBACK, "cancelled_user_login");

        Log.d(AppConfig.TAG.getValue(), "cancelled_user_login");
    }

    @Override
    public void onError(FacebookException exception) {
        manager.accessToken = null;
        // The "error_" prefix lets listeners tell a failure apart from a token string.
        ListenerRegistry.dispatch(FacebookHelper.LOGIN_CALLBACK, "error_" + exception.toString());

        Log.d(AppConfig.TAG.getValue(), exception.toString());

    }

}
