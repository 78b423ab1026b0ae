// Stand-in for Google Play services (common: Scopes), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.common;

/** OAuth scope names. */
public final class Scopes {
    public static final String FITNESS_ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read";
    public static final String FITNESS_LOCATION_READ = "https://www.googleapis.com/auth/fitness.location.read";

    private Scopes() {
    }
}
