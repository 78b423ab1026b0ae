/*
 * Stand-in for com.welvelio.adsplugin.ads.AdAppHelper (the welvelio ad plugin).
 * This is a small replacement written for this project, not the real library: there is no ad
 * service behind it.
 *
 * No ad ever loads: load calls only note the request, is*Loaded() return false, getNative() and
 * getRecommendNativeView() return null, showFullAd() does nothing, and getCustomCtrlValue()
 * returns the default it is given (there is no remote configuration).
 * getFireBase() never returns null. Its logEvent calls go to FIREBASE when that object has a
 * public logEvent method with the same String parameters (found by reflection, so FIREBASE may
 * be any type), and otherwise to Logcat (tag "AdAppHelper").
 */
package com.welvelio.adsplugin.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public class AdAppHelper {

    private static final String TAG = "AdAppHelper";

    /** Analytics tracker XML resource id the app hands to the plugin. */
    public static int GA_RESOURCE_ID;
    /** Whether ad events should be uploaded; kept only. */
    public static boolean ENABLE_UPLOAD_AD_EVENT;
    /** The app's Facebook analytics object; kept only. */
    public static Object FACEBOOK;
    /** The app's Firebase analytics object; getFireBase() forwards logEvent calls to it. */
    public static Object FIREBASE;

    private static AdAppHelper sInstance;

    private final Context mContext;
    private final FireBaseLogger mLogger = new FireBaseLogger();
    private boolean mInitialized;

    private AdAppHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AdAppHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdAppHelper(context);
        }
        return sInstance;
    }

    /** Starts the plugin; the argument is an optional configuration and may be null. */
    public void init(Object config) {
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public FireBaseLogger getFireBase() {
        return mLogger;
    }

    public void loadNewNative(int slot) {
        Log.d(TAG, "native ad " + slot + " requested; no ads in this build");
    }

    public boolean isNativeLoaded(int slot) {
        return false;
    }

    public View getNative(int slot) {
        return null;
    }

    public View getRecommendNativeView() {
        return null;
    }

    public void loadNewInterstitial(int slot) {
        Log.d(TAG, "interstitial " + slot + " requested; no ads in this build");
    }

    public boolean isFullAdLoaded() {
        return false;
    }

    public boolean isFullAdLoaded(int slot) {
        return false;
    }

    public void showFullAd(int slot) {
    }

    /** Remote control value for key; with no remote configuration this is always the default. */
    public String getCustomCtrlValue(String key, String defaultValue) {
        return defaultValue;
    }

    /** Event logger returned by getFireBase(). */
    public static final class FireBaseLogger {

        FireBaseLogger() {
        }

        public void logEvent(String category, String action) {
            if (!forward(category, action)) {
                Log.d(TAG, "event " + category + " / " + action);
            }
        }

        public void logEvent(String category, String action, String label) {
            if (!forward(category, action, label)) {
                Log.d(TAG, "event " + category + " / " + action + " / " + label);
            }
        }

        private static boolean forward(String... args) {
            Object target = FIREBASE;
            if (target == null) {
                return false;
            }
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < types.length; i++) {
                types[i] = String.class;
            }
            try {
                Method method = target.getClass().getMethod("logEvent", types);
                method.invoke(target, (Object[]) args);
                return true;
            } catch (ReflectiveOperationException | RuntimeException e) {
                return false;
            }
        }
    }
}
