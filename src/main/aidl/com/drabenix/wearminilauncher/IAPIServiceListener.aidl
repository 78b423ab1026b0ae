package com.drabenix.wearminilauncher;

// Told of state changes by the watch launcher's APIService.
interface IAPIServiceListener {
    void onWifiStateChanged(int state);
    void onHotspotStateChanged(int state);
}
