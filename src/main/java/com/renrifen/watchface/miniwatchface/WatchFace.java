/*
 * Runs a watch face that shows one of four scenes, chosen by the "watch_face" preference, through
 * the shared Director. onLoad sets up the WML service, preferences and first scene, registers for
 * bus events and preference changes, and sends the chosen face name to the peer; onUnLoad undoes
 * these and sends "unkown" instead. Weather, phone battery, fitness, shape and ambient callbacks
 * store the value and pass it to every scene built so far, skipping null ones. Click events from
 * the scenes are routed by action string to the WML service, a fitness screen, a stored app, or a
 * check-your-phone prompt.
 */
package com.renrifen.watchface.miniwatchface;

import com.drabenix.wearminilauncher.core.ScreenOn;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.wearable.activity.ConfirmationActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.drabenix.wearminilauncher.WearableGAHelper;
import com.drabenix.wearminilauncher.common.FitnessData;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.DrawerDragEvent;
import com.drabenix.wearminilauncher.core.bus.DrawerServiceStartedEvent;
import com.drabenix.wearminilauncher.service.DrawerService;
import com.renrifen.watchface.component.BatteryStatus;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Scene;
import com.renrifen.watchface.types.CCRect;
import com.renrifen.wmlapi.WMLListener;
import com.renrifen.wmlapi.WMLService;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class WatchFace extends BaseWatchFace implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static holders of the latest values from the callbacks below; each stays null until its
     * first callback, except fitnessData, which onLoad sets to an empty FitnessData.
     */
    public static BatteryStatus phoneBattery;
    public static WeatherData weatherData;
    public static FitnessData fitnessData;

    private SharedPreferences mSP;
    /**
     * Scenes are built lazily by getScene and kept once built, so switching back to a face reuses
     * its instance; any scene not yet chosen stays null and is skipped by every forwarding loop.
     */
    private MotoScene mMotoScene;
    private WMWScene mWMWScene;
    private AsusScene mAsusScene;
    private HuaWeiScene mHuaWeiScene;

    private WMLService mWMLService;
    /**
     * Set true at the end of onLoad and false in onUnLoad.
     */
    public static boolean isRunning = false;
    /**
     * Written only by onWatchShapeDetected.
     */
    public static boolean isRound;
    /**
     * Day of month of the last daily screen-view report; -1 means none yet, and onLoad restores it
     * from preferences so the count survives restarts.
     */
    private int mLastDay = -1;

    /**
     * Message 1000 asks the WML service for the Wi-Fi state; the answer comes back through
     * onWifiStateChanged in the listener added in onLoad.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    mWMLService.getWifiState();
                    break;
            }
        }
    };


    /**
     * Compares only the day of the month: after a report on the 4th, the first call on the 5th
     * sends one and stores 5, and later calls on the 5th send nothing.
     */
    private void sendDailyGA() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day != mLastDay) {
            mLastDay = day;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt("mLastDay", day);
            editor.apply();
            WearableGAHelper.sendScreenViewToPhone(this, "WatchFace");
        }
    }

    @Override
    public void onLoad() {
        // The service must exist before the listener is added below and before onUnLoad calls
        // unInit.
        mWMLService = new WMLService(this);
        mWMLService.init();
        fitnessData = new FitnessData();
        mSP = PreferenceManager.getDefaultSharedPreferences(this);
        mLastDay = mSP.getInt("mLastDay", -1);
        // Scenes lay out in a fixed 320 by 320 logical space.
        Director.sharedDirector().setGameSize(CCRect.make(0, 0, 320, 320));

        // With no saved face, the model name picks a default: a model containing both "huawei" and
        // "moto" ends as "moto" because the second write wins, and any other model keeps the empty
        // value, which getScene turns into the WMW scene.
        String watchFaceName = mSP.getString("watch_face", "");
        if (TextUtils.isEmpty(watchFaceName)) {
            if (Build.MODEL.toLowerCase().indexOf("huawei") != -1) {
                mSP.edit().putString("watch_face", "huawei").commit();
            }
            if (Build.MODEL.toLowerCase().indexOf("moto") != -1) {
                mSP.edit().putString("watch_face", "moto").commit();
            }
        }

        // getScene reads the preference just written, so on a matching model the first scene is
        // that model's face.
        Scene scene = getScene();

        // A state of 1 means on and any other value off; only scenes already built receive the
        // change.
        mWMLService.addListener(new WMLListener() {
            @Override
            public void onWifiStateChanged(int state) {
                if (mWMWScene != null && mWMWScene.interactiveLayer != null)
                    mWMWScene.interactiveLayer.changeWifiState(state == 1);
                if (mMotoScene != null && mMotoScene.interactiveLayer != null)
                    mMotoScene.interactiveLayer.changeWifiState(state == 1);
                if (mHuaWeiScene != null && mHuaWeiScene.interactiveLayer != null)
                    mHuaWeiScene.interactiveLayer.changeWifiState(state == 1);
                if (mAsusScene != null && mAsusScene.interactiveLayer != null)
                    mAsusScene.interactiveLayer.changeWifiState(state == 1);
            }

            @Override
            public void onHotspotStateChanged(int state) {
                if (mWMWScene != null && mWMWScene.interactiveLayer != null)
                    mWMWScene.interactiveLayer.changeHotspotState(state == 1);
                if (mMotoScene != null && mMotoScene.interactiveLayer != null)
                    mMotoScene.interactiveLayer.changeHotspotState(state == 1);
                if (mHuaWeiScene != null && mHuaWeiScene.interactiveLayer != null)
                    mHuaWeiScene.interactiveLayer.changeHotspotState(state == 1);
                if (mAsusScene != null && mAsusScene.interactiveLayer != null)
                    mAsusScene.interactiveLayer.changeHotspotState(state == 1);
            }
        });
        Director.sharedDirector().runWithScene(scene);
        EventBus.getDefault().register(this);
        mSP.registerOnSharedPreferenceChangeListener(this);
        // Called directly to apply the current face, so the scene just started is replaced by
        // itself and the name is sent to the peer here and again at the end of onLoad.
        onSharedPreferenceChanged(mSP, "watch_face");
        isRunning = true;
        // Once the drawer service starts, its DrawerServiceStartedEvent reaches the handler below,
        // which applies the face again.
        if (!DrawerService.isRunning()) {
            com.drabenix.wearminilauncher.core.Utils.startService(this);
        }
        // Falls back to "wmw" only when no face was ever saved.
        WearApiHelper.getInstance(this).sendMessage("/SEND_WATCH_FACE", PreferenceManager.getDefaultSharedPreferences(this).getString("watch_face", "wmw").getBytes(), null);
    }

    @Override
    public void onUnLoad() {
        // Tears down in roughly reverse order of onLoad: preference and bus listeners are removed
        // so no callback touches the ended Director.
        mWMLService.unInit();
        mSP.unregisterOnSharedPreferenceChangeListener(this);
        Director.sharedDirector().end();
        EventBus.getDefault().unregister(this);
        isRunning = false;
        WearApiHelper.getInstance(this).sendMessage("/SEND_WATCH_FACE", "unkown".getBytes(), null);
    }

    /**
     * Maps the saved name to a scene, building it on first use; an empty or unknown name such as
     * "" takes the default branch, so every name yields one of the four scenes and the WMW scene
     * is the fallback.
     */
    private Scene getScene() {
        String watchFace = mSP.getString("watch_face", "wmw");
        Scene scene = null;
        switch (watchFace) {
            case "huawei":
                if (mHuaWeiScene == null)
                    mHuaWeiScene = HuaWeiScene.node(this);
                scene = mHuaWeiScene;
                break;
            case "asus":
                if (mAsusScene == null)
                    mAsusScene = AsusScene.node(this);
                scene = mAsusScene;
                break;
            case "moto":
                if (mMotoScene == null)
                    mMotoScene = MotoScene.node(this);
                scene = mMotoScene;
                break;
            case "wmw":
                if (mWMWScene == null)
                    mWMWScene = WMWScene.node(this);
                scene = mWMWScene;
                break;
            default:
                if (mWMWScene == null)
                    mWMWScene = WMWScene.node(this);
                scene = mWMWScene;
                break;
        }
        return scene;
    }

    /**
     * Debounces refresh requests: each event cancels any pending message 1000 and schedules a new
     * one, so a burst of events gives a single Wi-Fi query one second after the last.
     */
    public void onEvent(RefreshWifiStateEvent event) {
        mHandler.removeMessages(1000);
        mHandler.sendEmptyMessageDelayed(1000, 1000);
    }

    /**
     * Both branches set the same 1000 ms interval, so the drag state leaves the update rate
     * unchanged.
     */
    public void onEvent(DrawerDragEvent event) {
        if (event.getDragged()) {
            setUpdateInterval(1000);
        } else {
            setUpdateInterval(1000);
        }
    }

    /**
     * Each system action except the fitness ones first reports an analytics event, then calls the
     * WML service when serviceInstalled returns true, or shows the phone prompt through openPhone
     * when it returns false.
     */
    public void onEvent(ClickEvent event) {
        String action = event.getAction();
        String position = event.getPosition();
        System.out.println("action=" + action);
        switch (action) {
            case "system.wifi":
                WearableGAHelper.sendEventToPhone(this, "Wear", event.getWatchface() + " " + position, action);
                if (mWMLService.serviceInstalled()) {
                    mWMLService.changeWifiState();
                } else {
                    openPhone();
                }
                break;
            case "system.hotspot":
                WearableGAHelper.sendEventToPhone(this, "Wear", event.getWatchface() + " " + position, action);
                if (mWMLService.serviceInstalled()) {
                    mWMLService.changeHotspotState();
                } else {
                    openPhone();
                }
                break;
            case "system.findmyphone":
                WearableGAHelper.sendEventToPhone(this, "Wear", event.getWatchface() + " " + position, action);
                if (mWMLService.serviceInstalled()) {
                    mWMLService.findMyPhone();
                } else {
                    openPhone();
                }
                break;
            // All four fitness actions open the same fitness summary screen and report no event; a
            // failed launch is ignored.
            case "system.step_count":
            case "system.calorie":
            case "system.distance_count":
            case "system.activity_time":
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.google.android.apps.fitness", "com.google.android.wearable.fitness.summary.SummaryActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case "system.launcher":
                WearableGAHelper.sendEventToPhone(this, "Wear", event.getWatchface() + " " + position, action);
                if (mWMLService.serviceInstalled()) {
                    mWMLService.showLauncher();
                } else {
                    openPhone();
                }
                break;
            case "system.applist":
                WearableGAHelper.sendEventToPhone(this, "Wear", event.getWatchface() + " " + position, action);
                if (mWMLService.serviceInstalled()) {
                    mWMLService.showAppList();
                } else {
                    openPhone();
                }
                break;
            case "system.quicksettings":
                WearableGAHelper.sendEventToPhone(this, "Wear", event.getWatchface() + " " + position, action);
                if (mWMLService.serviceInstalled()) {
                    mWMLService.showQuickSettings();
                } else {
                    openPhone();
                }
                break;
            default:
                // Actions shaped "app_record#<id>" launch a stored app: "app_record#42" splits
                // into two parts, loads AppEntity 42 and starts its activity; other part counts or
                // a missing record do nothing, and a non-numeric id throws from parseLong, outside
                // the try.
                if (action.startsWith("app_record#")) {
                    String[] kv = action.split("#");
                    if (kv.length == 2) {
                        long recordId = Long.parseLong(kv[1]);
                        AppEntity entity = AppEntity.findById(AppEntity.class, recordId);
                        if (entity != null) {
                            try {
                                // The label strips the package text from the activity name:
                                // package "com.a" and activity "com.a.Main" give "com.a/.Main".
                                GlobalWearApiHelper.getInstance(this).sendEvent("Wear", position, entity.getPackageName() + "/" + entity.getActivityName().replace(entity.getPackageName(), ""));
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(entity.getPackageName(), entity.getActivityName()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Applies the face again once the drawer service reports it has started.
     */
    public void onEvent(DrawerServiceStartedEvent e) {
        onSharedPreferenceChanged(mSP, "watch_face");
    }

    /**
     * Shows the open-on-phone confirmation animation, then calls openWMLGP.
     */
    public void openPhone() {
        Intent intent = new Intent(this, ConfirmationActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, "Check your phone");
        startActivity(intent);
        openWMLGP();
    }

    /**
     * Visibility changes only trigger the daily report check.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        sendDailyGA();
    }

    /**
     * One try covers all four scenes, so an exception from one scene skips the scenes after it.
     */
    @Override
    public void onAmbientModeChanged(boolean inAmbientMode) {
        sendDailyGA();
        try {
            if (mWMWScene != null)
                mWMWScene.onAmbientModeChanged(inAmbientMode);
            if (mMotoScene != null)
                mMotoScene.onAmbientModeChanged(inAmbientMode);
            if (mHuaWeiScene != null)
                mHuaWeiScene.onAmbientModeChanged(inAmbientMode);
            if (mAsusScene != null)
                mAsusScene.onAmbientModeChanged(inAmbientMode);

        } catch (Exception e) {

        }
        // Leaving ambient mode also turns the screen on through ScreenOn.
        if (!inAmbientMode) {
            ScreenOn.getInstance(this).on();
        }
    }

    @Override
    public void onWeatherData(WeatherData data) {
        // Stored before the try, so the static value updates even when the forwarding below
        // throws; a null data or null icon throws inside the try and skips every scene update.
        weatherData = data;
        try {
            // An icon code of "3200" shows the toast, and the data still goes to the scenes.
            if (data.icon.equals("3200"))
                Toast.makeText(this, "Weather is not available, please check your weather location setting", Toast.LENGTH_LONG).show();

            if (mWMWScene != null && mWMWScene.interactiveLayer != null)
                mWMWScene.interactiveLayer.updateWeatherData(data);
            if (mMotoScene != null && mMotoScene.interactiveLayer != null)
                mMotoScene.interactiveLayer.updateWeatherData(data);
            if (mHuaWeiScene != null && mHuaWeiScene.interactiveLayer != null)
                mHuaWeiScene.interactiveLayer.updateWeatherData(data);
            if (mAsusScene != null && mAsusScene.interactiveLayer != null)
                mAsusScene.interactiveLayer.updateWeatherData(data);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPhoneBatteryChanged(BatteryStatus battery) {
        // Same pattern as weather: store first, then forward to built scenes, with any exception
        // swallowed.
        phoneBattery = battery;
        try {
            if (mWMWScene != null && mWMWScene.interactiveLayer != null)
                mWMWScene.interactiveLayer.updatePhoneBattery(battery);
            if (mMotoScene != null && mMotoScene.interactiveLayer != null)
                mMotoScene.interactiveLayer.updatePhoneBattery(battery);
            if (mHuaWeiScene != null && mHuaWeiScene.interactiveLayer != null)
                mHuaWeiScene.interactiveLayer.updatePhoneBattery(battery);
            if (mAsusScene != null && mAsusScene.interactiveLayer != null)
                mAsusScene.interactiveLayer.updatePhoneBattery(battery);
        } catch (Exception e) {

        }
    }

    @Override
    public void onFitnessDataChanged(FitnessData data) {
        // Also reached from onSharedPreferenceChanged when the "fitness_data" preference changes.
        fitnessData = data;
        try {
            if (mWMWScene != null && mWMWScene.interactiveLayer != null)
                mWMWScene.interactiveLayer.updateFitnessData(data);
            if (mMotoScene != null && mMotoScene.interactiveLayer != null)
                mMotoScene.interactiveLayer.updateFitnessData(data);
            if (mHuaWeiScene != null && mHuaWeiScene.interactiveLayer != null)
                mHuaWeiScene.interactiveLayer.updateFitnessData(data);
            if (mAsusScene != null && mAsusScene.interactiveLayer != null)
                mAsusScene.interactiveLayer.updateFitnessData(data);
        } catch (Exception e) {

        }
    }

    @Override
    public void onWatchShapeDetected(boolean isRound) {
        // Stored statically before scenes are told, so a scene reading WatchFace.isRound during
        // its callback sees the new value.
        WatchFace.isRound = isRound;
        try {
            if (mWMWScene != null)
                mWMWScene.onWatchShapeDetected(isRound);
            if (mMotoScene != null)
                mMotoScene.onWatchShapeDetected(isRound);
            if (mHuaWeiScene != null)
                mHuaWeiScene.onWatchShapeDetected(isRound);
            if (mAsusScene != null)
                mAsusScene.onWatchShapeDetected(isRound);
        } catch (Exception e) {

        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Switching faces turns the screen on, swaps in the scene for the new name, building it if
        // it was never chosen before, and sends the name to the peer.
        if (key.equals("watch_face")) {
            ScreenOn.getInstance(this).on();
            Scene scene = getScene();
            Director.sharedDirector().replaceScene(scene);
            WearApiHelper.getInstance(this).sendMessage("/SEND_WATCH_FACE", PreferenceManager.getDefaultSharedPreferences(this).getString("watch_face", "wmw").getBytes(), null);
        } else if (key.equals("fitness_data")) {
            // A missing value parses from "". The result goes through onFitnessDataChanged so the
            // static field and the scenes stay in step.
            fitnessData = FitnessData.parse(sharedPreferences.getString(key, ""));
            onFitnessDataChanged(fitnessData);
        }
    }
}
