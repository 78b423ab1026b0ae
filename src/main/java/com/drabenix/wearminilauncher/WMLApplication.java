/*
 * Application subclass that runs at process start: it starts crash reporting, records the
 * installed version code, runs a one-time setup on first launch and schedules an hourly heartbeat
 * broadcast. It uses two preference files. The default shared preferences hold launch bookkeeping,
 * and the "settings" file holds user options such as the drawer style and the debug flag. On first
 * launch a worker thread refreshes the app, task and disabler lists, prefetches icons with
 * Picasso, then broadcasts an app-list-modified intent. The main thread marks first launch done
 * without waiting for that thread. Static members expose a lazily built Wearable GoogleApiClient,
 * a debug flag and an in-memory debug log.
 */
package com.drabenix.wearminilauncher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.Constants;
import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.receiver.HeartbeatReceiver;
import com.orm.SugarApp;
import com.squareup.picasso.Picasso;

import fr.nicolaspomepuy.androidwearcrashreport.wear.CrashReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class WMLApplication extends SugarApp {
    /**
     * Set to true in onCreate only when the settings file's debug key is true. onCreate never
     * clears it; only setDebug can turn it off.
     */
    private static boolean debug;
    private static final String DEBUG_MODE = Constants.DEBUG_ENABLED;
    private static GoogleApiClient googleApiClient;
    /**
     * Grows by one timestamped line per debug() call for the life of the process. Nothing in this
     * class clears it.
     */
    private static String debugInfo = "";
    /**
     * Assigned in onCreate. getGoogleApiClient builds its client from this context, so it must not
     * be called before onCreate has run.
     */
    private static WMLApplication appContext;
    private static String TAG = WMLApplication.class.getSimpleName();
    /**
     * True only in a process whose onCreate found FIRST_LAUNCH unset. Because it is static, it
     * stays true for the rest of that process.
     */
    public static boolean isNewUser = false;
    /**
     * Set only when START_DRAWER_TIME_TEST is false or absent. Otherwise it keeps the default
     * value 0.
     */
    public long startTime;

    public static String getDebugInfo() {
        return debugInfo;
    }

    /**
     * Builds the client on the first call. On every call, it also starts a connection if the
     * client is not connected. connect() is asynchronous, so the returned client may still be
     * connecting.
     */
    public static GoogleApiClient getGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient =
                    new GoogleApiClient.Builder(appContext)
                            .addApi(Wearable.API)
                            .build();
        }
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
        return googleApiClient;
    }

    /**
     * Replaces the shared client. The next getGoogleApiClient call connects this one if it is not
     * already connected.
     */
    public static void setGoogleApiClient(GoogleApiClient googleApiClient) {
        WMLApplication.googleApiClient = googleApiClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        CrashReporter.getInstance(this).start();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sharedPreferences.getBoolean(Constants.START_DRAWER_TIME_TEST, false)) {
            startTime = new Date().getTime();
        }
        // One editor gathers the writes made on this thread and is applied once at the end of
        // onCreate. The first-launch worker thread, which ends later, applies its own edit.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // The watch code reads enable_tasks, the styles and the debug flag from the "settings" file.
        final SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        final SharedPreferences.Editor settingsEditor = settings.edit();
        PackageInfo pinfo;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pinfo.versionCode;
            // The stored value defaults to 0, so a fresh install with a nonzero version code
            // stores it. For example, stored 12 against an installed 13 writes 13. Equal values
            // write nothing. If the package lookup fails, the stored value stays as it was.
            if (sharedPreferences.getInt(Constants.CURRENT_VERSION, 0) != versionCode) {
                editor.putInt(Constants.CURRENT_VERSION, versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // FIRST_LAUNCH defaults to true, so a missing key counts as a first launch. The false
        // value is only written by editor.apply() at the end of onCreate.
        if (sharedPreferences.getBoolean(Constants.FIRST_LAUNCH, true)) {
            // do onetime task
            isNewUser = true;
            // Runs alongside the rest of onCreate. Its TASK_RETRIEVED write uses its own edit
            // because the outer editor may already have been applied.
            Thread appListThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Utils.refreshApps(WMLApplication.this);
                    if (!sharedPreferences.getBoolean(Constants.TASK_RETRIEVED, false)) {
                        Utils.refreshTasks(WMLApplication.this);
                        sharedPreferences.edit().putBoolean(Constants.TASK_RETRIEVED, true).apply();
                    }
                    // This method never sets DISABLER_APP_RETRIEVED itself. The same check runs
                    // again on later launches in the else branch.
                    if (!sharedPreferences.getBoolean(Constants.DISABLER_APP_RETRIEVED, false)) {
                        Utils.refreshDisabler(WMLApplication.this);
                    }
                    // Tasks are included only when enable_tasks in the settings file is true. When
                    // the key is absent, the default map supplies the value, which is cast and
                    // unboxed.
                    List<AppEntity> mApps = AppEntity.listAllWithIcons(WMLApplication.this, settings.getBoolean("enable_tasks", (boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("enable_tasks")), false);
                    for (AppEntity mApp : mApps) {
                        // fetch() loads each icon into Picasso's cache without a target view, so
                        // later loads of the same URI can be served from the cache.
                        Picasso.with(WMLApplication.this).load(mApp.getIconUri()).fetch();
                    }
                    // Picasso fetches are asynchronous, so some icons may still be loading when
                    // this broadcast goes out.
                    Intent appListChangedIntent = new Intent("com.drabenix.wearminilauncher.ACTION_APP_LIST_MODIFIED");
                    sendBroadcast(appListChangedIntent);
                }
            });
            appListThread.start();
            editor.putBoolean(Constants.FIRST_LAUNCH, false);
            // Stores the first-launch time in epoch milliseconds and resets the launch-day counter
            // to 0.
            editor.putLong(Constants.FIRST_LAUNCH_DAY, new Date().getTime());
            editor.putInt(Constants.LAUNCH_DAYS, 0);
            // This is a separate, immediate apply to the settings file. settingsEditor is applied
            // later but never writes this key, so neither write overwrites the other.
            getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit().putBoolean("enable_assistive_touch", true).apply();
            // sendEvent checks the privacy preference, so this event is dropped when the user has
            // turned analytics off.
            WearableGAHelper.sendEvent(this, "first_launch", Build.MANUFACTURER + " " + Build.MODEL, String.valueOf(0));
            HeartbeatReceiver.sendVersionToGA(WMLApplication.this);
        } else {
            // On later launches only the disabler refresh is retried. The app and task lists are
            // not refreshed here.
            if (!sharedPreferences.getBoolean(Constants.DISABLER_APP_RETRIEVED, false)) {
                Utils.refreshDisabler(this);
            }
        }
        // Runs on every process start. The helper cancels before it sets the alarm, so repeated
        // starts replace the alarm rather than adding more.
        startHearbeatScheduleJob();
        // A value of -1 marks the preset as already expanded into colour strings. Presets 0 to 3
        // write four colour keys and then store -1, so the expansion happens once per chosen
        // preset. Presets 0 and 1 write identical strings, and presets 2 and 3 differ only in
        // their background strings. Any other non-negative value writes no colours but is still
        // replaced by -1.
        if (settings.getInt("drawer_style", 0) != -1) {
            switch (settings.getInt("drawer_style", 0)) {
                case 0:
                    settingsEditor.putString("drawer_style_background", "#AA000000");
                    settingsEditor.putString("drawer_style_foreground", "#FFFFFF");
                    settingsEditor.putString("quick_settings_style_background", "#AA000000");
                    settingsEditor.putString("quick_settings_style_foreground", "#FFFFFF");
                    break;
                case 1:
                    settingsEditor.putString("drawer_style_background", "#AA000000");
                    settingsEditor.putString("drawer_style_foreground", "#FFFFFF");
                    settingsEditor.putString("quick_settings_style_background", "#AA000000");
                    settingsEditor.putString("quick_settings_style_foreground", "#FFFFFF");
                    break;
                case 2:
                    settingsEditor.putString("drawer_style_background", "#DDFFFFFF");
                    settingsEditor.putString("drawer_style_foreground", "#000000");
                    settingsEditor.putString("quick_settings_style_background", "#DDFFFFFF");
                    settingsEditor.putString("quick_settings_style_foreground", "#000000");
                    break;
                case 3:
                    settingsEditor.putString("drawer_style_background", "#AAFFFFFF");
                    settingsEditor.putString("drawer_style_foreground", "#000000");
                    settingsEditor.putString("quick_settings_style_background", "#AAFFFFFF");
                    settingsEditor.putString("quick_settings_style_foreground", "#000000");
                    break;
            }
            settingsEditor.putInt("drawer_style", -1);
        }
        if (settings.getBoolean(DEBUG_MODE, false)) {
            debug = true;
        }
        // Both editors are applied together, after every write made on this thread. The worker
        // thread's edit is separate from them.
        editor.apply();
        settingsEditor.apply();
        refreshCapabilityNodes();
    }

    /**
     * The action is the package name plus ".heartbeat". The request code is 0 and the flag is
     * FLAG_UPDATE_CURRENT, so every call resolves to the same PendingIntent and cancel() matches
     * the earlier alarm. The first broadcast is due immediately and later ones hourly. RTC_WAKEUP
     * wakes the device, and since API 19 repeating alarms are inexact.
     */
    private void startHearbeatScheduleJob() {
        Intent intent = new Intent(getPackageName()+".heartbeat");
        PendingIntent sendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sendIntent);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, sendIntent);
    }

    public static void refreshCapabilityNodes() {
    }

    public static void debug(String debugData) {
        // Hour and minute are not zero-padded, so 9:05 is written as "9:5". The trailing space in
        // the pattern separates the stamp from the appended text.
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy H:m ", Locale.getDefault());
        debugInfo += sdf.format(GregorianCalendar.getInstance().getTime());
        debugInfo += debugData + "\n";
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        WMLApplication.debug = debug;
    }

    /**
     * The default shared preferences, assigned in onCreate and read by the first-launch worker
     * thread.
     */
    private SharedPreferences sharedPreferences;
}
