/*
 * Provides one lazily created Firebase instance, guarded by the class lock, whose logEvent writes
 * one debug line to Logcat.
 */
package com.drabenix.wearminilauncher.util;

import android.content.Context;
import android.util.Log;

/**
 * Event log handed to the ad plugin and used by the settings screen (category, action, label).
 * No analytics backend is linked into this build, so events go to Logcat.
 */
public class Firebase {

    private static final String TAG = "Firebase";
    private static Firebase sInstance;

    private Firebase() {
    }

    public static synchronized Firebase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Firebase();
        }
        return sInstance;
    }

    /**
     * The three parts are joined with " / ", so a null part shows up as the text null.
     */
    public void logEvent(String category, String action, String label) {
        Log.d(TAG, category + " / " + action + " / " + label);
    }
}
