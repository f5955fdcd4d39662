// Stand-in for Google Play services' GoogleSignInApi: the sign-in calls the app makes.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    /** The real one returns a PendingResult<Status> that the app does not read. */
    void revokeAccess(GoogleApiClient client);
}
