/*
 * Performs process-wide startup. It installs MultiDex, conditionally starts crash reporting, seeds
 * or migrates layout preferences, starts a background service, configures AdAppHelper, and
 * initializes Firebase messaging only in the main process. It also keeps static state shared
 * across the app: the debug flag, an in-memory log that debug() appends to and the mail reads, and
 * a lazily built GoogleApiClient tied to the application instance saved in onCreate.
 */
package com.drabenix.wearminilauncher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.cleaner.service.LightDetectService;
import com.welvelio.cleaner.utils.Check;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.drabenix.wearminilauncher.util.FacebookAnalytics;
import com.drabenix.wearminilauncher.util.Firebase;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WearMiniLauncherApplication extends MultiDexApplication {

    private static final String TAG = WearMiniLauncherApplication.class.getSimpleName();
    /**
     * Set in onCreate; getGoogleApiClient and getCurrentNode depend on it, so they must not run
     * before it is set.
     */
    private static WearMiniLauncherApplication appContext;
    /**
     * Starts from the debug_mode preference; setDebug changes only this in-memory value.
     */
    private static boolean debug;
    /**
     * Kept in memory only, so it is lost when the process ends; each debug call appends one line.
     */
    private static String debugInfo = "";
    private static GoogleApiClient googleApiClient;

    public static String getDebugInfo() {
        return debugInfo;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the secondary dex files are loaded before onCreate
        // touches classes that may live in them.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The preference defaults to true, so crash reporting starts unless crash_opt_out has been
        // saved as false.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("crash_opt_out", true)) {
            Fabric.with(this, new Crashlytics());
        }
        appContext = this;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if(sp.getBoolean("debug_mode", false)) {
            debug = true;
        }

        SharedPreferences.Editor editor = sp.edit();
        // The stored node names are cleared on every process start.
        editor.remove("node_names").apply();

        // Existing installs with no layout get "3" when stock_style is set, otherwise "2". New
        // installs get "1" and assistive touch turned on.
        if(sp.getBoolean("is_not_first_launch", false)) {
            if(sp.getString("app_list_layout", "-1").equals("-1")) {
                boolean stockType = SharedPreferencesConstants.getPreferenceBooleanValue(sp,
                        "stock_style");
                if(stockType) {
                    editor.putString("app_list_layout", "3").apply();
                } else {
                    editor.putString("app_list_layout", "2").apply();
                }
            }
        } else {
            // Both puts are saved together by the single apply() below.
            editor.putString("app_list_layout", "1");
            editor.putBoolean("enable_assistive_touch", true);
            editor.apply();
        }

        // The service is started on every process start, in every process of the app.
        Intent intent = new Intent(this, LightDetectService.class);
        startService(intent);

        // AdAppHelper's static settings are assigned before init() so that init sees them.
        AdAppHelper.GA_RESOURCE_ID = R.xml.global_tracker;
        AdAppHelper.ENABLE_UPLOAD_AD_EVENT = true;
        AdAppHelper.FACEBOOK = FacebookAnalytics.getInstance(getApplicationContext());
        AdAppHelper.getInstance(getApplicationContext()).init(null);

        // Find the name of the current process to initialize Firebase only in the main one
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if(!Check.isEmpty(mActivityManager.getRunningAppProcesses())) {
            for(ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if(appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }
        }

        String packageName = getPackageName();
        if(processName.equals(packageName)) {
            AdAppHelper.FIREBASE = Firebase.getInstance(this);

            try {
                FirebaseApp.initializeApp(this);
                // Firebase setup errors are printed rather than thrown, so startup continues
                // without messaging.
                FirebaseMessaging.getInstance().subscribeToTopic("Minilauncher");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void debug(String debugData) {
        // Each line starts with a local-time timestamp that has no seconds and no zero padding.
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy H:m ", Locale.getDefault());
        debugInfo += sdf.format(GregorianCalendar.getInstance().getTime()) + debugData + "\n";
    }

    /**
     * Built lazily from the application (so not before onCreate); each call starts a connection if
     * the client is not connected.
     */
    public static GoogleApiClient getGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(appContext)
                    .addApi(Wearable.API)
                    .build();
        }
        // connect() returns before the connection is made, so callers may get a client that is not
        // connected yet.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
        return googleApiClient;
    }

    /** The watch picked in the settings screen (null when none). */
    public static Node getCurrentNode() {
        return WearApiHelper.getInstance(appContext).getCurrentNode();
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        WearMiniLauncherApplication.debug = debug;
    }
}
