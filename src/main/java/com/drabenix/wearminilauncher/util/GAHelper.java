/*
 * Sends screen views and events to Google Analytics through one shared Tracker, which is built
 * from R.xml.global_tracker on first use. Every public call except sendEventNoCheck first reads
 * the privacy preference and does nothing when it is false. A missing preference counts as
 * allowed.
 */
package com.drabenix.wearminilauncher.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Phone-side analytics (the counterpart of WearableGAHelper). Everything but sendEventNoCheck is
 * gated by the default preference "privacy" (true = sending allowed).
 */
public class GAHelper {

    /**
     * The field is volatile so that the double-checked creation in getTracker hands other threads
     * a fully built tracker.
     */
    private static volatile Tracker mTracker;

    private static Tracker getTracker(Context context) {
        if (mTracker == null) {
            synchronized (GAHelper.class) {
                if (mTracker == null) {
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                    mTracker = analytics.newTracker(R.xml.global_tracker);
                    // With dry run off, hits are really sent.
                    analytics.setDryRun(false);
                }
            }
        }
        return mTracker;
    }

    public static void sendScreenView(Context context, String name) {
        if (isEnableToSendGA(context)) {
            Tracker tracker = getTracker(context);
            tracker.setScreenName(name);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public static void sendEvent(Context context, String eventCategory, String eventAction) {
        // A null label makes sendEventNoCheck leave the label unset.
        sendEvent(context, eventCategory, eventAction, null);
    }

    public static void sendEvent(Context context, String eventCategory, String eventAction, String eventLabel) {
        if (isEnableToSendGA(context)) {
            sendEventNoCheck(context, eventCategory, eventAction, eventLabel);
        }
    }

    public static void sendEventNoCheck(Context context, String eventCategory, String eventAction, String eventLabel) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(eventCategory)
                .setAction(eventAction);
        if (eventLabel != null) {
            builder.setLabel(eventLabel);
        }
        getTracker(context).send(builder.build());
    }

    private static boolean isEnableToSendGA(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("privacy", true);
    }
}
