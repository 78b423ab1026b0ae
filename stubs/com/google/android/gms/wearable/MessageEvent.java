// Stand-in for Google Play services (Wearable data layer: MessageEvent), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

/** A message received from a node. Built by WearableStandIn.messageEvent / deliverMessage. */
public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
