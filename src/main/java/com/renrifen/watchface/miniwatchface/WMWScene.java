/*
 * Builds a 320 by 320 analog-style watch face and keeps it in step with the "wmw_settings"
 * preferences and battery updates. It is made of a background, time layer, scale, two centre
 * circles, interactive layer, pointer layer and an outer dial sprite, most centred at (160, 160).
 * Each key that has a WMW default is routed to every layer by onSharedPreferenceChanged, which
 * loadDefaultConfig also calls for all keys on construction, on entry and after shape detection.
 * Entry registers the battery and preference listeners, which exit removes, and starts the shared
 * ScreenOn timer; ambient mode hides the decorative parts and leaving it wakes the screen again.
 */
package com.renrifen.watchface.miniwatchface;

import com.drabenix.wearminilauncher.core.ScreenOn;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.renrifen.watchface.component.Background;
import com.renrifen.watchface.component.BatteryMonitor;
import com.renrifen.watchface.component.BatteryStatus;
import com.renrifen.watchface.component.InteractiveLayer;
import com.renrifen.watchface.component.MiddleCircle;
import com.renrifen.watchface.component.PointerLayer;
import com.renrifen.watchface.component.Scale;
import com.renrifen.watchface.component.SmallCircle;
import com.renrifen.watchface.component.TimeLayer;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Scene;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCRect;

import java.util.HashMap;

public class WMWScene extends Scene implements
        SharedPreferences.OnSharedPreferenceChangeListener, BatteryMonitor.BatteryMonitorCallback {
    private SharedPreferences mSP;

    private Context mContext;
    private Background mBG;
    private Scale mScale;
    private Sprite scaleSprite;
    private SmallCircle smallCircle;
    private MiddleCircle middleCircle;
    private PointerLayer pointerLayer;
    private TimeLayer timeLayer;
    protected InteractiveLayer interactiveLayer;
    private ScreenOn mScreenOn;

    private boolean showScale;

    public static WMWScene node(Context context) {
        return new WMWScene(context);
    }

    /**
     * 加载定义默认配置
     */
    private void loadDefaultConfig() {
        // Stored values win over defaults; each key is rewritten so all of them exist, then all
        // are replayed to configure the layers from scratch.
        SharedPreferences.Editor editor = mSP.edit();
        HashMap<String, Object> pairs = WatchFacePreferenceKeys.WMWDefaults.getPairs();
        for (String key : pairs.keySet()) {
            Object local = pairs.get(key);
            if (local instanceof Integer) {
                int v = mSP.getInt(key, (Integer) local);
                editor.putInt(key, v);
            } else if (local instanceof String) {
                String v = mSP.getString(key, (String) local);
                editor.putString(key, v);
            } else if (local instanceof Boolean) {
                Boolean v = mSP.getBoolean(key, (Boolean) local);
                editor.putBoolean(key, v);
            }
        }
        editor.commit();

        for (String k : pairs.keySet()) {
            onSharedPreferenceChanged(mSP, k);
        }
    }

    protected WMWScene(Context context) {
        mContext = context;
        mSP = mContext.getSharedPreferences("wmw_settings", Context.MODE_PRIVATE);
        mScreenOn = ScreenOn.getInstance(mContext);

        Director director = Director.sharedDirector();
        // The 160 used to centre the children below is half of this 320 size.
        director.setGameSize(CCRect.make(0, 0, 320f, 320f));

        //背景
        mBG = Background.node();
        addChild(mBG);
        mBG.setPosition(160, 160);

        //时间
        timeLayer = TimeLayer.node();
        addChild(timeLayer);

        //刻度
        mScale = Scale.node();
        addChild(mScale);
        mScale.setPosition(160, 160);

        //中间圆点
        smallCircle = SmallCircle.node();
        addChild(smallCircle);

        middleCircle = MiddleCircle.node();
        addChild(middleCircle);
        middleCircle.setPosition(160, 160);

        //最外层可交互部分
        interactiveLayer = InteractiveLayer.node();
        addChild(interactiveLayer);

        //对准表针
        pointerLayer = PointerLayer.node();
        addChild(pointerLayer);
        pointerLayer.setPosition(160, 160);

        //外部刻度背景
        scaleSprite = Sprite.sprite("scale_circle.png");
        addChild(scaleSprite);
        scaleSprite.setPosition(160, 160);

        loadDefaultConfig();
    }

    @Override
    public void onEnter() {
        super.onEnter();

        Director director = Director.sharedDirector();
        // The Director is shared between scenes, so the size is restored on each entry.
        director.setGameSize(CCRect.make(0, 0, 320f, 320f));

        BatteryMonitor.getInstance().register(mContext, this);

        mSP.registerOnSharedPreferenceChangeListener(this);
        mScreenOn.on();
        loadDefaultConfig();
    }

    @Override
    public void onExit() {
        mSP.unregisterOnSharedPreferenceChangeListener(this);
        BatteryMonitor.getInstance().unregister(mContext, this);
        super.onExit();
    }

    public void onAmbientModeChanged(boolean inAmbient) {
        mBG.onAmbientModeChanged(inAmbient);
        timeLayer.onAmbientModeChanged(inAmbient);

        if (inAmbient) {
            mScale.setVisible(false);
            scaleSprite.setVisible(false);
            smallCircle.setVisible(false);
            middleCircle.setVisible(false);
            pointerLayer.setVisible(false);
            interactiveLayer.setVisible(false);
        } else {
            // Leaving ambient mode restarts the ScreenOn timer, unless it is already running.
            mScreenOn.on();
            mScale.setVisible(true);
            if (showScale)
                scaleSprite.setVisible(true);
            else
                scaleSprite.setVisible(false);
            smallCircle.setVisible(true);
            middleCircle.setVisible(true);
            pointerLayer.setVisible(true);
            interactiveLayer.setVisible(true);
        }
    }

    /**
     * A round screen keeps the circular dial and any other shape gets the square one; the
     * background is told the shape too, and all settings are reapplied afterwards.
     */
    public void onWatchShapeDetected(boolean isRound) {
        if (isRound) {
            scaleSprite.setTexture(TextureManager.sharedTextureManager().addImage("scale_circle.png"));
        } else {
            scaleSprite.setTexture(TextureManager.sharedTextureManager().addImage("scale_square.png"));
        }
        mBG.onShapeChanged(isRound);

        loadDefaultConfig();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        HashMap<String, Object> default_pairs = WatchFacePreferenceKeys.WMWDefaults.getPairs();
        Object local_val = default_pairs.get(key);

        // Keys without a WMW default are ignored, so unrelated preference writes never reach the
        // layers.
        if (local_val != null) {
            if (key.equals("show_outer_dial")) {
                showScale = false;
                if (showScale) {
                    scaleSprite.setVisible(true);
                } else {
                    scaleSprite.setVisible(false);
                }
            }
            // Mirrored into the default preferences because ScreenOn reads screen_time from there,
            // not from wmw_settings.
            if (key.equals("screen_time")) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                editor.putString("screen_time", sp.getString(key, "1"));
                editor.commit();
            }
            // During a full replay the first key turns the screen-on window on and the remaining
            // calls are no-ops.
            mScreenOn.on();
            // Every layer receives the same key, whichever it is.
            mBG.updateConfig(sp, key);
            mScale.updateConfig(sp, key);
            smallCircle.updateConfig(sp, key);
            middleCircle.updateConfig(sp, key);
            pointerLayer.updateConfig(sp, key);
            timeLayer.updateConfig(sp, key);
            interactiveLayer.updateConfig(sp, key);
        }
    }

    @Override
    public void onChanged(BatteryStatus status) {
        // Only the time layer is given battery state.
        timeLayer.updateBattery(status);
    }
}
