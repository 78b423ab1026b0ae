/*
 * Sends analytics by one of two routes: directly through a Google Analytics Tracker on the watch,
 * or to the paired phone as messages through WearApiHelper. The checked methods first read the
 * "privacy" boolean from the "settings" file, which defaults to true, and send nothing when it is
 * false. The NoCheck variants send regardless. Phone-bound events are packed as JSON with a
 * category, an action and an optional label and go out on /GA_SEND_EVENT. Screen names go out as
 * raw bytes on /GA_SCREEN_NAME. The watch-side Tracker is created once, lazily, with
 * double-checked locking.
 */
package com.drabenix.wearminilauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drabenix.wearminilauncher.core.Constants;
import com.drabenix.wearminilauncher.core.WearApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WearableGAHelper {
    /**
     * volatile makes a thread that passes the unsynchronized null check see a fully constructed
     * tracker.
     */
    private static volatile Tracker mTracker;


    public static Tracker getTracker(Context context) {
        if (mTracker == null) {
            synchronized (WearableGAHelper.class) {
                if (mTracker == null) {
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                    mTracker = analytics.newTracker(R.xml.wearable_tracker);
                    // Dry run off means hits are really delivered. It is set on the shared
                    // GoogleAnalytics instance when the tracker is first created.
                    analytics.setDryRun(false);
                }
            }
        }
        return mTracker;
    }


    public static void sendScreenViewToPhone(Context context, String name) {
        if (isEnableToSendGA(context)) {
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android, so
            // the phone must decode the name the same way.
            WearApiHelper.getInstance(context).sendMessageToCurrentNode("/GA_SCREEN_NAME", name.getBytes());
        }
    }

    public static void sendEventToPhone(Context context, String eventCategory, String eventAction) {
        if (isEnableToSendGA(context)) {
            sendEventNoCheckToPhone(context, eventCategory, eventAction, null);
        }
    }

    public static void sendEventToPhone(Context context, String eventCategory, String eventAction, String eventLabel) {
        if (isEnableToSendGA(context)) {
            sendEventNoCheckToPhone(context, eventCategory, eventAction, eventLabel);
        }
    }

    /**
     * Passing a null value to put() removes that key in org.json, so a null category or action is
     * simply left out. If a put throws, the trace is printed and the partly filled object is still
     * sent.
     */
    public static void sendEventNoCheckToPhone(Context context, String eventCategory, String eventAction, String eventLabel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category", eventCategory);
            jsonObject.put("action", eventAction);
            if (eventLabel != null) {
                jsonObject.put("label", eventLabel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WearApiHelper.getInstance(context).sendMessageToCurrentNode("/GA_SEND_EVENT", jsonObject.toString().getBytes());
    }

    public static void sendScreenView(Context context, String name) {
        if (isEnableToSendGA(context)) {
            final Tracker tracker = getTracker(context);
            // The screen name stays set on the shared tracker, so later hits from any caller carry
            // it until it is changed.
            tracker.setScreenName(name);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public static void sendEvent(Context context, String eventCategory, String eventAction) {
        if (isEnableToSendGA(context)) {
            sendEventNoCheck(context, eventCategory, eventAction, null);
        }
    }

    public static void sendEvent(Context context, String eventCategory, String eventAction, String eventLabel) {
        if (isEnableToSendGA(context)) {
            sendEventNoCheck(context, eventCategory, eventAction, eventLabel);
        }
    }

    public static void sendEventNoCheck(Context context, String eventCategory, String eventAction, String eventLabel) {
        final Tracker tracker = getTracker(context);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(eventCategory)
                .setAction(eventAction);
        if (eventLabel != null) {
            builder.setLabel(eventLabel);
        }
        tracker.send(builder.build());
    }

    /**
     * A missing key reads as true, so analytics is allowed until the user stores false. Mode 0 is
     * MODE_PRIVATE.
     */
    private static boolean isEnableToSendGA(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, 0);
        String preferenceKey = "privacy";
        boolean value = prefs.getBoolean(preferenceKey, true);
        return value;
    }

    public static void sendTimeEvent(@NonNull Context context, @NonNull String category, @NonNull long value, @Nullable String name, @Nullable String label) {
        if (isEnableToSendGA(context)) {
            sendTimeEventNoCheck(context, category, value, name, label);
        }
    }

    /**
     * Google Analytics timing values are in milliseconds. name becomes the timing variable, and
     * both name and label are added only when they are non-null.
     */
    public static void sendTimeEventNoCheck(@NonNull Context context, @NonNull String category, @NonNull long value, @Nullable String name, @Nullable String label) {
        final Tracker tracker = getTracker(context);
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder();
        builder.setCategory(category)
                .setValue(value);
        if (name != null) {
            builder.setVariable(name);
        }
        if (label != null) {
            builder.setLabel(label);
        }
        tracker.send(builder.build());
    }
}
