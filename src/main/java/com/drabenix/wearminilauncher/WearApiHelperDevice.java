/*
 * Device-side WearApiHelper that supplies the API client and the debug flag, and forwards debug
 * logging, all through static members of WearMiniLauncherApplication, with callers sharing one
 * lazily created instance.
 */
package com.drabenix.wearminilauncher;

import com.google.android.gms.common.api.GoogleApiClient;
import com.drabenix.wearminilauncher.common.WearApiHelper;

public class WearApiHelperDevice extends WearApiHelper {

    private static WearApiHelperDevice INSTANCE;

    private WearApiHelperDevice() {
        super();
    }
    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static WearApiHelperDevice getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new WearApiHelperDevice();
        }
        return INSTANCE;
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return WearMiniLauncherApplication.getGoogleApiClient();
    }

    @Override
    public boolean isDebug() {
        return WearMiniLauncherApplication.isDebug();
    }

    @Override
    public void debug(String debugMessage) {
        WearMiniLauncherApplication.debug(debugMessage);
    }
}
