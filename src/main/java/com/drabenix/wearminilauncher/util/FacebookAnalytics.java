/*
 * Hands out one shared FacebookAnalytics instance, created lazily under the class lock; the
 * context argument is unused and the object holds no state.
 */
package com.drabenix.wearminilauncher.util;

import android.content.Context;

/**
 * The app's Facebook analytics object, handed to the ad plugin (AdAppHelper.FACEBOOK).
 */
public class FacebookAnalytics {

    private static FacebookAnalytics sInstance;

    private FacebookAnalytics() {
    }

    public static synchronized FacebookAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FacebookAnalytics();
        }
        return sInstance;
    }
}
