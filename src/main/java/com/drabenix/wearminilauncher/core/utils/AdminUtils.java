/*
 * Asks the user to grant device-admin rights to the launcher's admin receiver, and checks whether
 * those rights are active.
 */
package com.drabenix.wearminilauncher.core.utils;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.receiver.WMLDeviceAdminReceiver;

public class AdminUtils {
    /**
     * The calling activity's onActivityResult receives this code and can use it to tell the admin
     * prompt's result apart.
     */
    private static final int REQUEST_CODE_ENABLE_ADMIN = 1;

    public static void askAdminRight(Activity context)
    {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(
                DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                new ComponentName(context, WMLDeviceAdminReceiver.class));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                context.getString(R.string.admin_ask_description));

        // Returns at once; the user's choice arrives later through the activity's
        // onActivityResult.
        context.startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
    }
    /**
     * Uses the same receiver ComponentName as askAdminRight, so it reports whether that grant is
     * currently active.
     */
    public static boolean isActiveAdmin(Activity context, DevicePolicyManager mDPM) {
        return mDPM.isAdminActive(new ComponentName(context, WMLDeviceAdminReceiver.class));
    }
}
