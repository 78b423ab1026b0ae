/*
 * Static helpers for a wearable launcher that read screen size and density, read and set system
 * brightness, and sync installed apps into persisted AppEntity records. refreshApps passes each
 * launcher activity to generateApp, which creates or updates the record keyed by package and
 * activity name and applies the BLOCK_TAG manifest flag. refreshTasks adds activities of a fixed
 * package list as task records, and refreshDisabler re-applies the block flag to every stored
 * record. The remaining helpers report watch-face services through WearableGAHelper, start or stop
 * DrawerService and AssistiveTouchService, return to the home screen and kill background
 * processes.
 */
package com.drabenix.wearminilauncher.core;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.drabenix.wearminilauncher.WearableGAHelper;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.service.AssistiveTouchService;
import com.drabenix.wearminilauncher.service.DrawerService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Width in pixels of the default display, as filled in by Display.getSize; getScreenHeight
     * below does the same for the height.
     */
    public static int getScreenWidth(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Converts density-independent units to pixels, adding 0.5 before the int cast to round to
     * nearest: at density 1.5, 5 dip gives 7.5 + 0.5 = 8.0, so 8 px. The cast truncates toward
     * zero, so negative inputs are not rounded the same way.
     */
    public static int dipToPixel(Context context, int dip) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dip * displayMetrics.density + 0.5);
    }

    /**
     * Key of a boolean application meta-data entry; when it is true, generateApp and
     * refreshDisabler mark that package's AppEntity records as blocked.
     */
    public static final String BLOCK_TAG = "default-block-wml";

    /**
     * Brightness mode is forced to manual first so that automatic brightness does not replace the
     * written value. Writing Settings.System needs the write-settings permission, and the platform
     * brightness setting uses 0 to 255.
     */
    public static void changeBrightness(Context context, int value) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }

    /**
     * Returns 0 when the setting cannot be read, after printing the stack trace.
     */
    public static int getBrightness(Context context) {
        int currentBrightness = 0;
        try {
            currentBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return currentBrightness;
    }

    /**
     * Each installed app is queried for its MAIN/LAUNCHER activities, and each match goes to
     * generateApp, so a package with two launcher activities yields two records. Packages with no
     * launch intent are skipped.
     */
    public static void refreshApps(Context context) {
        final PackageManager manager = context.getPackageManager();

        List<ApplicationInfo> list = manager.getInstalledApplications(0);
        for (int i = 0; i < list.size(); i++) {
            ApplicationInfo app = list.get(i);
            String name = manager.getApplicationLabel(app).toString();

            Intent intent = manager.getLaunchIntentForPackage(app.packageName);

            Intent intentAI = new Intent();
            intentAI.addCategory(Intent.CATEGORY_LAUNCHER);
            intentAI.setAction(Intent.ACTION_MAIN);
            intentAI.setPackage(app.packageName);

            List<ResolveInfo> listRI = manager.queryIntentActivities(intentAI, 0);
            if (listRI.size() > 0) {
                for (ResolveInfo resolveInfo : listRI) {
                    if (intent != null && name != null) {
                        generateApp(context, app, resolveInfo);
                    }
                }
            }


        }
    }

    /**
     * Reports every installed watch-face service once, using a default-preferences flag as guard.
     * The flag is written only when the query found at least one service, so an empty result
     * leaves it unset and the scan runs again on the next call.
     */
    public static void loadAllWatchFaces(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean flag = sp.getBoolean("loaded_all_watch_faces", false);

        if (!flag) {

            final PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
            intent.addCategory("com.google.android.wearable.watchface.category.WATCH_FACE");
            List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo info = list.get(i);
                    // A failure while reading one service's label or package is caught, so the
                    // loop goes on to the remaining services.
                    try {
                        String name = info.loadLabel(pm).toString();
                        String packageName = info.serviceInfo.packageName;
                        WearableGAHelper.sendEventToPhone(context, "watchface", packageName, name);
                    } catch (Exception e) {

                    }


                }
                // commit writes synchronously, so the flag is stored before the method returns.
                sp.edit().putBoolean("loaded_all_watch_faces", true).commit();

            }

        }

    }

    /**
     * Same report as loadAllWatchFaces but limited to watch-face services in one package, with no
     * preference guard, so it reports on every call.
     */
    public static void loadWatchFace(Context context, String pkg){
        final PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        intent.addCategory("com.google.android.wearable.watchface.category.WATCH_FACE");
        intent.setPackage(pkg);
        List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ResolveInfo info = list.get(i);
                try {
                    String name = info.loadLabel(pm).toString();
                    String packageName = info.serviceInfo.packageName;
                    WearableGAHelper.sendEventToPhone(context, "watchface", packageName, name);
                } catch (Exception e) {

                }


            }
        }
    }


    /**
     * Looks up the record by package and activity name; the first match is updated, otherwise a
     * new record is created with the activity's label.
     */
    public static void generateApp(Context context, ApplicationInfo app, ResolveInfo resolveInfo) {
        final List<AppEntity> apps = AppEntity.find(AppEntity.class,
                "package_name=? AND activity_name=?", app.packageName,
                resolveInfo.activityInfo.name);



        if (apps.size() == 0) {
            AppEntity newApp = new AppEntity(app.packageName,
                    resolveInfo.activityInfo.name,
                    resolveInfo.activityInfo.loadLabel(context.getPackageManager()).toString());


            // When the package has no meta-data bundle, metaData is null and the
            // NullPointerException is caught; the new record is still saved, unblocked.
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(newApp.getPackageName(), PackageManager.GET_META_DATA);
                final boolean isBlocked = ai.metaData.getBoolean(BLOCK_TAG);
                if (isBlocked) {
                    newApp.setBlocked(true);
                }
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            }
            newApp.save();

        } else {

            AppEntity existingApp = apps.get(0);

            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(existingApp.getPackageName(), PackageManager.GET_META_DATA);
                // Blocking is sticky: a record already blocked stays blocked even if the meta-data
                // flag is gone, because the flag is ORed with the stored state. When meta-data is
                // missing, the exception skips the save and the record is left as it was.
                final boolean isBlocked = ai.metaData.getBoolean(BLOCK_TAG) || existingApp.isBlocked();
                if (isBlocked) {
                    existingApp.setBlocked(true);
                } else {
                    existingApp.setBlocked(false);
                }
                existingApp.save();

            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            }
        }
    }

    /**
     * A BitmapDrawable returns its own backing bitmap. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap at its intrinsic size. createBitmap throws when either size is 0 or less,
     * as with drawables reporting -1 for no intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the ones
     * an implicit startActivity can reach.
     */
    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager mPackageManager = ctx.getPackageManager();
        List<ResolveInfo> list = mPackageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Adds activities of each listed package as task records, using an intent that carries only
     * the package. A package that is not installed throws NameNotFoundException, which is printed,
     * and the loop moves to the next package.
     */
    public static void refreshTasks(Context context) {
        final PackageManager manager = context.getPackageManager();

        String[] packagesToScan = new String[]{
                "com.google.android.deskclock"     //Clocks
        };

        for (int i = 0; i < packagesToScan.length; i++) {

            try {
                ApplicationInfo app = manager.getApplicationInfo(packagesToScan[i], 0);

                String name = manager.getApplicationLabel(app).toString();

                Intent intentAI = new Intent();
                intentAI.setPackage(app.packageName);

                List<ResolveInfo> listRI = manager.queryIntentActivities(intentAI, 0);
                if (listRI.size() > 0) {
                    for (ResolveInfo resolveInfo : listRI) {
                        if (name != null) {
                            final List<AppEntity> apps = AppEntity.find(AppEntity.class, "package_name=? AND activity_name=?", app.packageName, resolveInfo.activityInfo.name);
                            if (apps.size() == 0) {
                                String nameActivity = resolveInfo.activityInfo.loadLabel(context.getPackageManager()).toString();

                                // When the activity label equals the app label, a name is taken
                                // from the class's last segment with "Activity" removed, for
                                // example "x.y.TimerActivity" gives "Timer".
                                if (nameActivity.equals(name)) {
                                    String[] splittedValue = resolveInfo.activityInfo.name.split("\\.");
                                    nameActivity = splittedValue[splittedValue.length - 1].replace("Activity", "");
                                }

                                AppEntity newApp = new AppEntity(app.packageName, resolveInfo.activityInfo.name, nameActivity);

                                Uri.Builder builder = new Uri.Builder();
                                builder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
                                builder.authority("com.google.android.deskclock");
                                builder.appendPath(Integer.toString(resolveInfo.getIconResource()));
                                newApp.setIconUri(builder.build());
                                newApp.setTask(true);
                                newApp.save();
                            } else {
                                // An existing record only gets its task flag turned on; its name
                                // and icon are left unchanged.
                                if (!apps.get(0).isTask()) {
                                    apps.get(0).setTask(true);
                                    apps.get(0).save();
                                }
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the core.entity AppEntity type, not the common.entity one used by the methods above. It
     * only sets blocked to true, never back to false. Records whose package is missing or has no
     * meta-data are skipped through the caught exceptions.
     */
    public static void refreshDisabler(Context context) {
        final List<com.drabenix.wearminilauncher.core.entity.AppEntity> apps = com.drabenix.wearminilauncher.core.entity.AppEntity.listAll(com.drabenix.wearminilauncher.core.entity.AppEntity.class);
        for (com.drabenix.wearminilauncher.core.entity.AppEntity app : apps) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                final boolean isBlocked = ai.metaData.getBoolean(BLOCK_TAG);
                if (isBlocked) {
                    app.setBlocked(true);
                    app.save();
                }
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            }
        }
    }

    /**
     * Starts DrawerService with an explicit intent; the stop and restart helpers below use the
     * same intent form.
     */
    public static void startService(Context context) {
        Intent i = new Intent(context, DrawerService.class);
        context.startService(i);
    }

    public static void stopService(Context context) {
        Intent i = new Intent(context, DrawerService.class);
        context.stopService(i);
    }

    /**
     * Stops then starts with the same intent, so the service receives a new start request after
     * the stop request.
     */
    public static void restartService(Context context) {
        Intent i = new Intent(context, DrawerService.class);
        context.stopService(i);
        context.startService(i);
    }

    /**
     * The three AssistiveTouchService helpers mirror the DrawerService ones above.
     */
    public static void startAssistiveTouchService(Context context) {
        Intent i = new Intent(context, AssistiveTouchService.class);
        context.startService(i);
    }

    public static void stopAssistiveTouchervice(Context context) {
        Intent i = new Intent(context, AssistiveTouchService.class);
        context.stopService(i);
    }

    public static void restartAssistiveTouchService(Context context) {
        Intent i = new Intent(context, AssistiveTouchService.class);
        context.stopService(i);
        context.startService(i);
    }

    /**
     * Sends MAIN/HOME to open the home screen. FLAG_ACTIVITY_NEW_TASK is needed because the
     * context may be a service, and starting an activity from a non-activity context without it
     * throws.
     */
    public static void back2Home(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Importance values grow as processes become less important, so "greater than
     * IMPORTANCE_VISIBLE" spares foreground and visible processes. Every package in the remaining
     * processes is killed except the launcher's own package, which is held in the exclusion set.
     * This needs the kill-background-processes permission.
     */
    public static void killBackgroundProcesses(Context context) {
        Set<String> memoryCleanWhiteListSet = new HashSet<>();
        memoryCleanWhiteListSet.add("com.drabenix.wearminilauncher");
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager
                .getRunningAppProcesses();
        // 进行内存清理
        for (int i = 0; i < runningAppProcessInfoList.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningAppProcessInfoList
                    .get(i);
            if (runningAppProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                String[] pkgList = runningAppProcessInfo.pkgList;
                for (String packageName : pkgList) {
                    if (!memoryCleanWhiteListSet.contains(packageName)) {
                        activityManager.killBackgroundProcesses(packageName);
                    }
                }
            }
        }
    }
}
