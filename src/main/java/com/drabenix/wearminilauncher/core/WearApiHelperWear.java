/*
 * Supplies the watch-side WearApiHelper as one lazily created shared instance whose debug flag,
 * debug output and GoogleApiClient all come from WMLApplication's static methods.
 */
package com.drabenix.wearminilauncher.core;

import com.google.android.gms.common.api.GoogleApiClient;
import com.drabenix.wearminilauncher.WMLApplication;
import com.drabenix.wearminilauncher.common.WearApiHelper;

/**
 * Used to access Wear related API
 */
public class WearApiHelperWear extends WearApiHelper
{
    private static WearApiHelperWear INSTANCE;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private WearApiHelperWear()
    {
    }

    public static WearApiHelperWear getInstance()
    {
        // Built on the first call, and every later call returns that same object.
        if (INSTANCE == null)
        {
            INSTANCE = new WearApiHelperWear();
        }

        return INSTANCE;
    }

    @Override public boolean isDebug()
    {
        return WMLApplication.isDebug();
    }

    @Override public void debug(String debugMessage)
    {
        WMLApplication.debug(debugMessage);
    }

    @Override public GoogleApiClient getGoogleApiClient()
    {
        return WMLApplication.getGoogleApiClient();
    }
}
