// Stand-in for Google Play services (Wearable data layer: PutDataMapRequest), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

import android.net.Uri;

/** Builds a PutDataRequest: a path on the local node plus a DataMap. */
public class PutDataMapRequest {
    private final Uri uri;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(Uri uri) {
        this.uri = uri;
    }

    /** The path must start with a single '/'. The uri is wear://<local node id><path>. */
    public static PutDataMapRequest create(String path) {
        if (path == null || !path.startsWith("/") || path.startsWith("//")) {
            throw new IllegalArgumentException("A path must start with a single / : " + path);
        }
        return new PutDataMapRequest(WearableStandIn.localUri(path));
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    /** Snapshot of the current DataMap; later changes to getDataMap() do not affect it. */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(uri, dataMap.copy());
    }
}
