// Stand-in for Google Play services (Wearable data layer: Wearable entry point), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/** Entry point: the API token for GoogleApiClient.Builder.addApi and the three data-layer APIs. */
public final class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final NodeApi NodeApi = WearableStandIn.NODE_API;
    public static final MessageApi MessageApi = WearableStandIn.MESSAGE_API;
    public static final DataApi DataApi = WearableStandIn.DATA_API;

    private Wearable() {
    }
}
