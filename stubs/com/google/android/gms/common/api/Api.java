// Stand-in for Google Play services (common.api: Api token), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.common.api;

/** Names an API that can be added to a GoogleApiClient (e.g. Wearable.API). */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
