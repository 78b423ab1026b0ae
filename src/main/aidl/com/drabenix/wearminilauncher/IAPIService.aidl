package com.drabenix.wearminilauncher;

import com.drabenix.wearminilauncher.IAPIServiceListener;

// The watch launcher's API for other apps (bound through service.APIService).
interface IAPIService {
    void show();
    void showAppList();
    void showQuickSettings();
    void changeWifiState();
    void changeHotspotState();
    void getWifiState();
    void findMyPhone();
    void addListener(IAPIServiceListener listener);
    void removeListener(IAPIServiceListener listener);
}
