/*
 * Keeps the stored app records in step with the package named in the intent's data URI. If the
 * package is still installed, each of its launcher activities goes through Utils.generateApp, its
 * watch faces are loaded, and records whose activity no longer resolves are deleted. If it is
 * gone, every record for it is deleted. When the package is this launcher, its services are
 * restarted according to saved settings. On the normal paths it then refreshes apps, broadcasts
 * ACTION_APP_LIST_MODIFIED and clears the Picasso cache.
 */
package com.drabenix.wearminilauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.drabenix.wearminilauncher.WMLApplication;
import com.drabenix.wearminilauncher.common.CommonUtils;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.util.List;

/**
 * app安装广播接收者
 * 当有app安装、更新或者卸载的时候收到广播，并进行相应的逻辑处理。
 */
public class AppReceiver extends BroadcastReceiver {

    /**
     * Sent at the end of onReceive, whichever branch ran, to tell listeners the app list may have
     * changed.
     */
    public static final String ACTION_APP_LIST_MODIFIED = "com.drabenix.wearminilauncher.ACTION_APP_LIST_MODIFIED";

    private static final String TAG = AppReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();

        ApplicationInfo applicationInfo;
        //检查设备上是否存在指定的应用程序。参数就是这个应用程序的包名
        try {
            // For a package: URI the scheme-specific part is the package name. getApplicationInfo
            // throws NameNotFoundException once the package is uninstalled, which sends control to
            // the delete-all branch. A missing data URI throws NullPointerException instead, and
            // that is swallowed below.
            applicationInfo = packageManager.getApplicationInfo(intent.getData().getSchemeSpecificPart(), 0);
            if (applicationInfo.packageName.equals("com.drabenix.wearminilauncher")) {
                //重启服务
                SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                // The default is cast from SharedPreferencesConstants.DEFAULT_VALUE, so that map
                // must hold a Boolean under this key; a null there unboxes into the swallowed
                // NullPointerException.
                if (sharedPreferences.getBoolean("service_activated", (boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("service_activated"))) {
                    Utils.startService(context);
                }

                if (SharedPreferencesConstants.getPreferenceBooleanValue(sharedPreferences, "enable_assistive_touch")) {
                    Utils.startAssistiveTouchService(context);
                }
            }

            // Extract launchable activities and add or update them to the database of tracked apps.
            Intent intentAI = new Intent();
            intentAI.addCategory(Intent.CATEGORY_LAUNCHER);
            intentAI.setAction(Intent.ACTION_MAIN);
            intentAI.setPackage(applicationInfo.packageName);

            // The query is limited to this one package, so listRI holds only its MAIN/LAUNCHER
            // activities. An empty list means every record for the package is deleted by the loop
            // below.
            List<ResolveInfo> listRI = packageManager.queryIntentActivities(intentAI, 0);
            if (listRI.size() > 0) {
                for (ResolveInfo resolveInfo : listRI) {
                    Utils.generateApp(context, applicationInfo, resolveInfo);
                }
            }

            Utils.loadWatchFace(context, applicationInfo.packageName);

            // Remove any tracked apps whose activities are no longer valid.
            List<AppEntity> appsToRemove = AppEntity.find(AppEntity.class, "package_name=?", applicationInfo.packageName);
            for (AppEntity appEntity : appsToRemove) {
                boolean invalid = true;
                for (ResolveInfo resolveInfo : listRI) {
                    // A record survives when any resolved activity has the same class name; one
                    // match is enough.
                    if (resolveInfo.activityInfo.name.equals(appEntity.getActivityName())) {
                        invalid = false;
                    }
                }
                if (invalid) {
                    appEntity.delete();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            WMLApplication.debug(CommonUtils.getStackTrace(e));

            // The package no longer resolves, so all of its records go, whatever their activity
            // name.
            List<AppEntity> appsToRemove = AppEntity.find(AppEntity.class, "package_name=?", intent.getData().getSchemeSpecificPart());
            for (AppEntity appEntity : appsToRemove) {
                appEntity.delete();
            }
        } catch (NullPointerException ignore) {
            // Ignored.
        }

        // This also runs after the swallowed NullPointerException, so listeners are notified even
        // when nothing was synced.
        Utils.refreshApps(context);

        // Broadcast that the list of apps has changed.
        Intent i = new Intent(ACTION_APP_LIST_MODIFIED);
        context.sendBroadcast(i);

        Picasso picasso = Picasso.with(context);
        PicassoTools.clearCache(picasso);
    }
}
