// Stand-in for Google Play services (Wearable data layer: PutDataRequest), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

import android.net.Uri;

/** A data item to put: its uri and a snapshot of its DataMap. Made by PutDataMapRequest. */
public class PutDataRequest {
    private final Uri uri;
    private final DataMap dataMap;

    PutDataRequest(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    DataMap dataMap() {
        return dataMap;
    }

    @Override
    public String toString() {
        return "PutDataRequest{" + uri + ", " + dataMap + "}";
    }
}
