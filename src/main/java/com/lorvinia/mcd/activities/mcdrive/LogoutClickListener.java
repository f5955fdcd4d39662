package com.lorvinia.mcd.activities.mcdrive;

import android.view.View;

import app.api.request.AccountManager;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.core.system.FileStorage;

/**
 * Logout action on the profile screen; clears local user data, then asks the server to end the
 * session.
 */
class LogoutClickListener implements View.OnClickListener {
    final ProfileActivity activity;
    final AccountManager accountManager;

    LogoutClickListener(ProfileActivity activity, AccountManager request) {
        this.activity = activity;
        this.accountManager = request;
    }

    @Override
    public void onClick(View view) {
        // Clears the in-memory user before the request, so the app holds no user whatever the
        // server answers.
        this.activity.globalData.initClient(null);
        // The token sent is the one stored encrypted under the TOKEN key; an unreadable one is sent as null.
        String token = null;
        try {
            token = FileStorage.readEncrypted(AppConstants.AppConfig.TOKEN.getValue(),this.activity);
        } catch (Exception e) {
        }
        this.accountManager.logOut(token);
    }
}
