/*
 * Lazily created singleton that forwards analytics events through the wearable helper to the
 * phone; all the real work is done in that helper.
 */
package com.renrifen.watchface.miniwatchface;

import android.content.Context;

import com.drabenix.wearminilauncher.WearableGAHelper;

/** Forwards analytics events to the phone (/GA_SEND_EVENT), under the user's privacy setting. */
public class GlobalWearApiHelper {
    private static GlobalWearApiHelper sInstance;
    private final Context mContext;

    private GlobalWearApiHelper(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to
        // the activity or service that first asked for it. Context arguments passed on later calls
        // are ignored.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GlobalWearApiHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GlobalWearApiHelper(context);
        }
        return sInstance;
    }

    public void sendEvent(String category, String action, String label) {
        WearableGAHelper.sendEventToPhone(mContext, category, action, label);
    }
}
