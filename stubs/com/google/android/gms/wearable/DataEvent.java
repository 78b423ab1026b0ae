// Stand-in for Google Play services (Wearable data layer: DataEvent), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

/** A change to a data item. Built by WearableStandIn.dataEvent / dataEventBuffer. */
public interface DataEvent {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
