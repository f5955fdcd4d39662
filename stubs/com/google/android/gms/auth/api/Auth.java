// Stand-in for Google Play services' Auth: a plain replacement so the app's code runs; Google sign-in never succeeds
// here.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new NoSignIn();

    private static final class NoSignIn implements GoogleSignInApi {
        /** The intent Play services would answer; nothing here does, so the result comes back cancelled. */
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        /**
         * The intent is ignored; the result never holds an account, whereas Play services reads it
         * from the intent.
         */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(null);
        }

        @Override
        public void revokeAccess(GoogleApiClient client) {
        }
    }
}
