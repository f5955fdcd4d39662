// Stand-in for Google Play services' Scope: an OAuth scope address.
package com.google.android.gms.common.api;

/**
 * No getScopeUri(), unlike Play services.
 */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
