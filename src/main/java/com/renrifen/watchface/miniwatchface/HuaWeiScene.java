/*
 * Scene for a watch face built from background, interactive, date and pointer layers, configured
 * from the "huawei_settings" preferences file. Defaults from HuaweiDefaults are written for
 * missing keys, then every default key is fed through onSharedPreferenceChanged so each layer gets
 * its configuration. While entered, the scene listens for preference and battery changes; ambient
 * mode hides the date and interactive layers.
 */
package com.renrifen.watchface.miniwatchface;

import com.drabenix.wearminilauncher.core.ScreenOn;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.renrifen.watchface.component.BatteryMonitor;
import com.renrifen.watchface.component.BatteryStatus;
import com.renrifen.watchface.huawei.Background;
import com.renrifen.watchface.huawei.DateLayer;
import com.renrifen.watchface.huawei.InteractiveLayer;
import com.renrifen.watchface.huawei.PointerLayer;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Scene;
import com.renrifen.watchface.types.CCRect;

import java.util.HashMap;

public class HuaWeiScene extends Scene implements SharedPreferences.OnSharedPreferenceChangeListener,
                                                BatteryMonitor.BatteryMonitorCallback {

    private Context mContext;
    private Background mBG;
    private SharedPreferences mSP;
    private ScreenOn mScreenOn;

    protected InteractiveLayer interactiveLayer;

    private DateLayer dateLayer;

    private PointerLayer pointerLayer;

    public static HuaWeiScene node(Context context) {
        return new HuaWeiScene(context);
    }

    /**
     * Loads default configurations for watchface.
     */
    private void loadDefaultConfig() {
        // Each key is written back with its stored value, or the default when missing, so user
        // settings survive and gaps are filled. Default values that are not Integer, String or
        // Boolean are skipped.
        SharedPreferences.Editor editor = mSP.edit();
        HashMap<String, Object> pairs = WatchFacePreferenceKeys.HuaweiDefaults.getPairs();
        for (String key : pairs.keySet()) {
            Object value = pairs.get(key);
            if (value instanceof Integer) {
                int v = mSP.getInt(key, (Integer)value);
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

        // for default values
        for (String key : pairs.keySet()) {
            onSharedPreferenceChanged(mSP, key);
        }
    }

    protected HuaWeiScene(Context context) {
        mContext = context;

        // This file is filled by DataLayerListenerService on /HUAWEI_PREFERENCES_SYNC, which then
        // reaches the layers through the registered listener.
        mSP = mContext.getSharedPreferences("huawei_settings", Context.MODE_PRIVATE);
        mScreenOn = ScreenOn.getInstance(mContext);
        // Game size is fixed at 400x400; onEnter sets it again because the Director instance is
        // shared.
        Director.sharedDirector().setGameSize(CCRect.make(0, 0, 400, 400));

        mBG = Background.node();
        addChild(mBG);

        interactiveLayer = InteractiveLayer.node();
        addChild(interactiveLayer);

        dateLayer = DateLayer.node();
        addChild(dateLayer);

        pointerLayer = PointerLayer.node();
        addChild(pointerLayer);

        // The full configuration is replayed here, on every onEnter and on shape detection.
        loadDefaultConfig();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        Director.sharedDirector().setGameSize(CCRect.make(0, 0, 400, 400));
        // Registered on enter and removed in onExit, so updates reach the layers only while the
        // scene is entered.
        mSP.registerOnSharedPreferenceChangeListener(this);
        BatteryMonitor.getInstance().register(mContext, this);
        mScreenOn.on();
        loadDefaultConfig();
    }

    @Override
    public void onExit() {
        mSP.unregisterOnSharedPreferenceChangeListener(this);
        BatteryMonitor.getInstance().unregister(mContext, this);
        super.onExit();
    }

    public void onAmbientModeChanged(boolean inAmbientMode) {
        mBG.onAmbientModeChanged(inAmbientMode);
        pointerLayer.onAmbientModeChanged(inAmbientMode);
        if (inAmbientMode) {
            dateLayer.setVisible(false);
            interactiveLayer.setVisible(false);
        } else {
            dateLayer.setVisible(true);
            interactiveLayer.setVisible(true);
        }
    }

    public void onWatchShapeDetected(boolean isRound) {
        loadDefaultConfig();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Only keys that have a default are handled; others are ignored. screen_time is also
        // mirrored into default preferences with fallback "1". Each handled change turns the
        // screen on and passes the key to all four layers.
        Object value = WatchFacePreferenceKeys.HuaweiDefaults.getPairs().get(key);
        if (value != null) {
            if (key.equals("screen_time")) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                editor.putString("screen_time", sp.getString(key, "1"));
                editor.commit();
            }
            mScreenOn.on();
            mBG.updateConfig(sp, key);
            pointerLayer.updateConfig(sp, key);
            dateLayer.updateConfig(sp, key);
            interactiveLayer.updateConfig(sp, key);
        }
    }

    @Override
    public void onChanged(BatteryStatus status) {
        // Battery updates go only to the interactive layer.
        interactiveLayer.updateBattery(status);
    }
}
