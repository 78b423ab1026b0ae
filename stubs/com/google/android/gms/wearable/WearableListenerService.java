// Stand-in for Google Play services (Wearable data layer: WearableListenerService), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service base whose callbacks a host (e.g. Robolectric) calls directly with events built by
 * WearableStandIn (messageEvent, dataEventBuffer, node). The defaults do nothing.
 */
public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Always null in this stub; the real service returns its listener binder when it is bound
        // for Wearable events.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
