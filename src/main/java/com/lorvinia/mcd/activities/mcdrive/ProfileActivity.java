/*
 * Shows the logged-in client's profile and wires logout and password change. onCreate reads the
 * UserProfile from globalData, fills four text fields and hides each empty one with its label, and
 * for a Facebook-linked account hides the userdata block and downloads the Facebook picture into
 * the profile image. One AccountManager is shared by LogoutClickListener and
 * ChangePasswordClickListener.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.request.AccountManager;
import app.api.session.UserProfile;
import app.network.BitmapDownloadTask;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.core.application.AppConstants;

public class ProfileActivity extends BaseActivity {
    /**
     * Returns the configured PHOTO_PROFILE_URL for a null or zero-length uid, otherwise the Graph
     * API large picture URL for that uid; onCreate calls it only after checking that the uid is
     * non-empty.
     */
    private String buildPhotoUrl(String uid) {
        if (uid == null || uid == "" || uid.length() < 1) {
            return AppConstants.AppConfig.PHOTO_PROFILE_URL.getValue();
        }
        return "https://graph.facebook.com/" + uid + "/picture?type=large";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.profile_view);
        UserProfile profile = this.globalData.getClient();
        // Without a client there is nothing to show, so the alert is raised, the activity
        // finished, and the return keeps the view setup from running.
        if (profile == null) {
            this.globalData.showAlert(this, "Autentificazione", "Errore inaspettato in fase di autentificazione.");
            finish();
            return;
        }

            TextView username = (TextView) findViewById(R.id.username);
            TextView firstname = (TextView) findViewById(R.id.firstname);
            TextView lastname = (TextView) findViewById(R.id.lastname);
            TextView email = (TextView) findViewById(R.id.email);
            ImageView imagePropic = (ImageView) findViewById(R.id.profile_picture);
            LinearLayout userdata = (LinearLayout) findViewById(R.id.userdata);
            // A non-empty Facebook uid marks a Facebook account; its userdata block is hidden and
            // the picture is fetched asynchronously into imagePropic.
            if (!(profile.getFacebookUid() == null || profile.getFacebookUid().isEmpty())) {
                userdata.setVisibility(View.GONE);
                new BitmapDownloadTask(new ImageViewBitmapCallback(this, imagePropic), this).execute(new String[]{buildPhotoUrl(profile.getFacebookUid())});

            }
            username.setText(profile.getUsername());
            email.setText(profile.getEmail());
            firstname.setText(profile.getName());
            lastname.setText(profile.getSurname());
            // Emptiness is read back from each view after setText, so a blank value hides both the
            // field and its label.
            if (username.getText().toString().isEmpty()) {
                username.setVisibility(View.GONE);
                findViewById(R.id.usernameLabel).setVisibility(View.GONE);
            }
            if (email.getText().toString().isEmpty()) {
                email.setVisibility(View.GONE);
                findViewById(R.id.emailLabel).setVisibility(View.GONE);
            }
            if (firstname.getText().toString().isEmpty()) {
                firstname.setVisibility(View.GONE);
                findViewById(R.id.firstnameLabel).setVisibility(View.GONE);
            }
            if (lastname.getText().toString().isEmpty()) {
                lastname.setVisibility(View.GONE);
                findViewById(R.id.lastnameLabel).setVisibility(View.GONE);
            }
            // Built with ProfileToWelcomeCallback and ProfileToWelcomeRetryCallback; password
            // changes still pass their own PasswordChangeResponseCallback on each call.
            AccountManager accountManager = new AccountManager<>(this, new ProfileToWelcomeCallback(this), new ProfileToWelcomeRetryCallback(this));
            findViewById(R.id.logout).setOnClickListener(new LogoutClickListener(this, accountManager));
            TextView oldPassword = (TextView) findViewById(R.id.old_password_input);
            TextView password = (TextView) findViewById(R.id.password_input);
            TextView passwordConfirm = (TextView) findViewById(R.id.password_input_confirm);
            findViewById(R.id.btnChangePsw).setOnClickListener(new ChangePasswordClickListener(this, oldPassword, password, passwordConfirm, accountManager));
            bindBottomButtons();
            this.session.trackScreen("Club McDrive - Profilo utente");

    }
}
