// Stand-in for Google Play services (Wearable data layer: Node), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

/** A device of the Wear network. Two nodes are equal when their ids are equal. */
public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
