// Stand-in for Google Play services (common: GooglePlayServicesUtil), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Reports whether "Play services" are available. The stand-in is available (SUCCESS) unless a
 * run sets another code with {@link #setStandInAvailability(int)}; that code then also makes
 * GoogleApiClient connections fail with the same error code.
 */
public final class GooglePlayServicesUtil {
    private static volatile int availability = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Ignores the context and returns the code set by setStandInAvailability, whereas the real
        // method checks the Google Play services app installed on the device.
        return availability;
    }

    /** Null for SUCCESS; otherwise a plain dialog naming the error code. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** Stand-in control: the code returned by isGooglePlayServicesAvailable (0 = SUCCESS). */
    public static void setStandInAvailability(int errorCode) {
        availability = errorCode;
    }
}
