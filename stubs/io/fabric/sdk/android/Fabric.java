/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK).
 * This is a small replacement written for this project, not the real library.
 *
 * with(Context, Kit...) records that Fabric was started and with which kits. Nothing is sent
 * anywhere. isInitialized() and getKit(Class) let a run see whether crash reporting was
 * switched on (WearMiniLauncherApplication starts it only when pref "crash_opt_out" is true).
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";
    private static Fabric sInstance;

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        if (sInstance == null) {
            sInstance = new Fabric(new ArrayList<>(Arrays.asList(kits)));
            Log.i(TAG, "started with " + kits.length + " kit(s) (local stand-in, nothing is reported)");
        }
        return sInstance;
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (sInstance == null) {
            return null;
        }
        for (Kit kit : sInstance.mKits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
