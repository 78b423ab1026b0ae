// Stand-in for Google Play services (fitness: Fitness), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

/** The Fit APIs a GoogleApiClient can add; the stand-in connects them like any other Api. */
public final class Fitness {
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");

    private Fitness() {
    }
}
