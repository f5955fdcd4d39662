// Stand-in for Google Play services' GooglePlayServicesUtil: it reports the services as present, so that the
// app's map screens run on the Maps stand-in; the sign-in stand-ins still sign nobody in.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
