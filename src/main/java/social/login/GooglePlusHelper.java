/*
 * Runs Google sign-in through Play services. init binds an activity, loads the client key from
 * resources and creates a progress dialog; signIn builds the GoogleApiClient if needed and
 * launches the sign-in intent; the host activity must forward onActivityResult here. A successful
 * result stores the ID token, shows the dialog and loads the Plus profile asynchronously, and
 * GoogleProfileCallback turns it into a GPLUS_CALLBACK event and hides the dialog. init must run
 * before signIn, hideProgress or result handling, since they use the activity, key and dialog it
 * sets.
 */
package social.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.lorvinia.android.mcdonalds.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;

import java.util.concurrent.TimeUnit;

/**
 * Google sign-in interface wrapping
 *
 */

public class GooglePlusHelper implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the sign-in intent, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Matched in onActivityResult: on RESULT_OK, with no connection attempt in progress, the
     * client connects.
     */
    private static final int GPLUS_REQUEST_CODE = 1001;

    private GoogleApiClient apiClient;
    private static GooglePlusHelper instance;
    /**
     * Client key given to requestIdToken; null until init.
     */
    private String plusKey = null;
    Activity activity;

    private ProgressDialog progressDialog;

    public static String GPLUS_CALLBACK = "gplus_user_callback";
    /**
     * ID token of the last successful sign-in; signOut clears it only while the client is
     * connected.
     */
    private String idToken;


    /**
     * Needs the dialog created by init.
     */
    public void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.hide();
    }

    public static GooglePlusHelper getInstance() {
        if(instance == null) {
            instance = new GooglePlusHelper();
        }
        return instance;
    }

    /**
     * Built once for each activity given to init, and only after init has loaded plusKey.
     * Otherwise apiClient stays null.
     */
    private void buildApiClient() {
        if((apiClient == null) && (plusKey != null)) {
            // Asks for email, profile, an ID token issued for plusKey and the two Plus scopes.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestIdToken(plusKey)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                    .requestEmail()
                    .build();

            // enableAutoManage ties connect and disconnect to the activity's lifecycle and
            // requires it to be a FragmentActivity, so the cast fails for any other activity.
            apiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage((FragmentActivity)activity, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(Plus.API)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    public String getIdToken() {
        return idToken;
    }

    /**
     * Only success is handled; a failed sign-in shows no dialog and publishes no event.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {

            GoogleSignInAccount acct = result.getSignInAccount();

            idToken = acct.getIdToken();
            progressDialog.show();

            PendingResult<People.LoadPeopleResult> profileResult = Plus.PeopleApi.load(apiClient, acct.getId());
            // The account goes to the callback so its fields can be merged with the loaded person;
            // the result is awaited for up to 60 seconds.
            profileResult.setResultCallback(new GoogleProfileCallback(this, acct),60,TimeUnit.SECONDS);
        }
    }


    /**
     * Request codes other than the two checked here are ignored.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if(requestCode == GPLUS_REQUEST_CODE) {
            if (!apiClient.isConnecting()) {
                if (responseCode == Activity.RESULT_OK) apiClient.connect();
            }
        } else if(requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            handleSignInResult(result);
        }
    }

    public void init(Activity activity) {
        // A client is auto-managed by the activity it was built with, so a new activity needs a new one.
        if (this.activity != activity) apiClient = null;
        this.activity = activity;
        // Re-read on every init; the dialog is also recreated for each call.
        plusKey = activity.getString(R.string.app_plus_key);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Burger Place");
        progressDialog.setMessage("Google sign-in in progress...");
    }

    public void signIn() {
        // Builds the client first so the sign-in intent has one; the result returns with
        // RC_SIGN_IN.
        buildApiClient();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Revokes the app's access rather than only signing out; GoogleProfileCallback calls this
     * after each delivered profile.
     */
    public void signOut() {
        if(apiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(apiClient);
            idToken = null;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.d("MyMc", "onConnectionFailed:" + connectionResult);
    }

}
