// Stand-in for Google Play services (common.api: Scope), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.common.api;

/** An OAuth scope requested by a GoogleApiClient; the stand-in grants every scope. */
public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
