/*
 * Sends at most one heartbeat analytics event for each day-long gap, carrying the device model and
 * the whole days since first launch, followed by OS, Android Wear and Play services version
 * events. The state lives in the default SharedPreferences: the first_launch_day and
 * last_hearbeat_day timestamps, plus the derived launch_days count.
 */
package com.drabenix.wearminilauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.WearableGAHelper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HeartbeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long firstLaunchDay = sharedPreferences.getLong("first_launch_day", 0);
        // The key is spelled last_hearbeat_day both here and where it is written, so the two must
        // stay matched. Without it, the first launch time is used; if that is missing too, 0 makes
        // the check below pass at once.
        long lastHeartbeatDay = sharedPreferences.getLong("last_hearbeat_day", firstLaunchDay);
        long currentDay = new Date().getTime();
        long oneDay = TimeUnit.DAYS.toMillis(1);
        if (currentDay - lastHeartbeatDay > oneDay) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Integer division rounds down: a first launch 36 hours ago gives 129600000 / 86400000
            // = 1 day.
            int launchDays = (int)((currentDay - firstLaunchDay) / oneDay);
            editor.putInt("launch_days", launchDays);
            editor.putLong("last_hearbeat_day", currentDay);
            editor.apply();

            WearableGAHelper.sendEvent(context, "heartbeat", Build.MANUFACTURER + " " + Build.MODEL, String.valueOf(launchDays));
            sendVersionToGA(context);
        }
    }

    /**
     * 上报版本信息
     */
    public static void sendVersionToGA(Context context) {
        WearableGAHelper.sendEvent(context, "version", "os", Build.VERSION.RELEASE);

        PackageManager packageManager = context.getPackageManager();
        // One NameNotFoundException ends both lookups, so a missing Wear app also means the Play
        // services version is never sent.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.google.android.wearable.app", 0);
            String version = packageInfo.versionName;
            WearableGAHelper.sendEvent(context, "version", "android wear", version);

            packageInfo = packageManager.getPackageInfo("com.google.android.gms", 0);
            version = packageInfo.versionName;
            WearableGAHelper.sendEvent(context, "version", "play service", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
