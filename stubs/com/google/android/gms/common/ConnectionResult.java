// Stand-in for Google Play services' ConnectionResult: the status codes the app and the stand-ins use.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
