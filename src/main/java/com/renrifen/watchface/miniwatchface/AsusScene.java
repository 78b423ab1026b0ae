/*
 * Builds a watch face scene on a 400 by 400 game area from three stacked layers (background,
 * interactive layer and pointer layer) and keeps them in step with the "asus_settings"
 * preferences. Each key in the Asus defaults is written back with its stored or default value,
 * then replayed through onSharedPreferenceChanged so that each of the three layers receives
 * updateConfig for it. Between onEnter and onExit the scene listens for preference and battery
 * changes. Ambient mode changes hide or show the interactive layer and pass the flag on to the
 * background and the pointer layer.
 */
package com.renrifen.watchface.miniwatchface;

import com.drabenix.wearminilauncher.core.ScreenOn;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.renrifen.watchface.asus.Background;
import com.renrifen.watchface.asus.InteractiveLayer;
import com.renrifen.watchface.asus.PointerLayer;
import com.renrifen.watchface.component.BatteryMonitor;
import com.renrifen.watchface.component.BatteryStatus;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Scene;
import com.renrifen.watchface.types.CCRect;

import java.util.HashMap;

public class AsusScene extends Scene implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        BatteryMonitor.BatteryMonitorCallback {
    public static AsusScene node(Context context) {
        return new AsusScene(context);
    }

    private Context mContext;
    private SharedPreferences mSP;
    private Background mBG;

    private ScreenOn mScreenOn;

    /**
     * Each key is read with its default as the fallback, so values already stored are kept and
     * only missing ones are filled in. Values that are not Integer, String or Boolean are neither
     * written nor read. Because commit is synchronous, the replay loop below reads the values just
     * saved.
     */
    private void loadDefaultConfig() {
        SharedPreferences.Editor editor = mSP.edit();
        HashMap<String, Object> pairs = WatchFacePreferenceKeys.AsusDefaults.getPairs();
        for (String key : pairs.keySet()) {
            Object value = pairs.get(key);
            if (value instanceof Integer) {
                int v = mSP.getInt(key, (Integer) value);
                editor.putInt(key, v);
            } else if (value instanceof String) {
                String v = mSP.getString(key, (String) value);
                editor.putString(key, v);
            } else if (value instanceof Boolean) {
                Boolean v = mSP.getBoolean(key, (Boolean) value);
                editor.putBoolean(key, v);
            }
        }
        editor.commit();
        for (String key : pairs.keySet()) {
            this.onSharedPreferenceChanged(mSP, key);
        }
    }

    /**
     * The three layers must be assigned before loadDefaultConfig runs, because its replay calls
     * updateConfig on mBG, pointerLayer and interactiveLayer.
     */
    protected AsusScene(Context context) {
        mContext = context;
        mSP = mContext.getSharedPreferences(
                "asus_settings",
                Context.MODE_PRIVATE);
        mScreenOn = ScreenOn.getInstance(mContext);

        Director.sharedDirector().setGameSize(CCRect.make(0, 0, 400, 400));

        mBG = Background.node();
        this.addChild(mBG);

        interactiveLayer = InteractiveLayer.node();
        this.addChild(interactiveLayer);

        pointerLayer = PointerLayer.node();
        this.addChild(pointerLayer);

        loadDefaultConfig();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // The Director is a shared instance, so the game size is applied again on every entry
        // rather than relying only on the constructor's call.
        Director.sharedDirector().setGameSize(CCRect.make(0, 0, 400, 400));

        // Registration here is undone in onExit with the same context and callback. Re-entering
        // therefore does not leave duplicate listeners behind.
        mSP.registerOnSharedPreferenceChangeListener(this);
        BatteryMonitor.getInstance().register(mContext, this);

        mScreenOn.on();

        // Replaying the whole configuration on entry refreshes the layers with any values that
        // changed while no listener was registered.
        loadDefaultConfig();
    }

    @Override
    public void onExit() {
        mSP.unregisterOnSharedPreferenceChangeListener(this);
        BatteryMonitor.getInstance().unregister(mContext, this);
        super.onExit();
    }

    /**
     * On Change Ambient Mode
     *
     * @param inAmbientMode
     */
    public void onAmbientModeChanged(boolean inAmbientMode) {
        mBG.onAmbientModeChanged(inAmbientMode);
        pointerLayer.onAmbientModeChanged(inAmbientMode);

        if (inAmbientMode) {
            //GONE
            interactiveLayer.setVisible(false);
        } else {
            //SHOW
            interactiveLayer.setVisible(true);
        }
    }

    /**
     * on Watch Shape is Detected
     *
     * @param isRound
     */
    public void onWatchShapeDetected(boolean isRound) {
        loadDefaultConfig();
    }

    /**
     * Shared Preference
     *
     * @param sp
     * @param key
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Keys that are not among the Asus defaults are ignored entirely: they neither wake the
        // screen nor update any layer.
        Object value = WatchFacePreferenceKeys.AsusDefaults.getPairs().get(key);
        if (null != value) {
            if (key.equals("screen_time")) {
                // Mirror the screen time setting into the default preferences
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                // If "screen_time" has no stored value, "1" is copied into the default
                // preferences.
                editor.putString("screen_time", sp.getString(key, "1"));
                editor.commit();
            }

            // Any recognised key change turns the screen on, including each key replayed by
            // loadDefaultConfig.
            mScreenOn.on();
            mBG.updateConfig(sp, key);
            pointerLayer.updateConfig(sp, key);
            interactiveLayer.updateConfig(sp, key);
        }
    }

    /**
     * Battery Monitor
     *
     * @param batteryStatus
     */
    @Override
    public void onChanged(BatteryStatus batteryStatus) {
    }

    private PointerLayer pointerLayer;
    protected InteractiveLayer interactiveLayer;
}
