// Stand-in for Google Play services (Wearable data layer: DataItem), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

import android.net.Uri;

/** A data item of the data layer (wear://<node id><path>). Built by WearableStandIn. */
public interface DataItem {
    Uri getUri();
}
