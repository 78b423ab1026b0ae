/*
 * Builds a 360 by 360 watch-face scene from a background, a word layer, a time layer, an
 * interactive layer and a divider line, and keeps them in step with the "moto_settings"
 * preferences and battery updates. Each key that has a Moto default is pushed to the layers
 * through onSharedPreferenceChanged. That happens when the preference changes and when
 * loadDefaultConfig replays all keys on construction, on entry and on shape detection. Entry also
 * registers the preference and battery listeners, which exit removes, and starts the shared
 * ScreenOn timer.
 */
package com.renrifen.watchface.miniwatchface;

import com.drabenix.wearminilauncher.core.ScreenOn;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.renrifen.watchface.component.BatteryMonitor;
import com.renrifen.watchface.component.BatteryStatus;
import com.renrifen.watchface.moto.Background;
import com.renrifen.watchface.moto.InteractiveLayer;
import com.renrifen.watchface.moto.LittleWord;
import com.renrifen.watchface.moto.TimeLayer;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Scene;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.types.CCRect;

import java.util.HashMap;

public class MotoScene extends Scene implements
        SharedPreferences.OnSharedPreferenceChangeListener, BatteryMonitor.BatteryMonitorCallback {
	private SharedPreferences mSP;

	private Context mContext;
	private Background mBG;
	private TimeLayer timeLayer;
	private LittleWord littleWord;
	protected InteractiveLayer interactiveLayer;
	private Sprite mLine;
	private ScreenOn mScreenOn;

	public static MotoScene node(Context context) {
		return new MotoScene(context);
	}

	/**
	 * Writes each default key back with its stored value, or the default if absent, so every key
	 * exists in the file, then replays them all so the layers start from a full configuration.
	 */
	private void loadDefaultConfig() {
		SharedPreferences.Editor editor = mSP.edit();
		HashMap<String, Object> pairs = WatchFacePreferenceKeys.MotoDefaults.getPairs();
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

	protected MotoScene(Context context) {
		mContext = context;
		mSP = mContext.getSharedPreferences("moto_settings",
				Context.MODE_PRIVATE);
		Director director = Director.sharedDirector();
		director.setGameSize(CCRect.make(0, 0, 360, 360));
		mScreenOn = ScreenOn.getInstance(mContext);

		mBG = Background.node();
		addChild(mBG);

		littleWord = LittleWord.node();
		addChild(littleWord);

		timeLayer = TimeLayer.node();
		addChild(timeLayer);

		interactiveLayer = InteractiveLayer.node();
		addChild(interactiveLayer);

		mLine = Sprite.sprite("moto/line.png");
		// 180 is the horizontal centre of the 360-wide game size.
		mLine.setPosition(180, 152);
		addChild(mLine);

		loadDefaultConfig();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		Director director = Director.sharedDirector();
		// The Director is shared, so the 360 size is set again on entry in case another scene
		// changed it.
		director.setGameSize(CCRect.make(0, 0, 360, 360));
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

	/**
	 * Time and background layers adapt themselves to ambient mode; the other parts are simply
	 * hidden and shown again afterwards.
	 */
	public void onAmbientModeChanged(boolean inAmbient) {
		timeLayer.onAmbientModeChanged(inAmbient);
		mBG.onAmbientModeChanged(inAmbient);

		if (inAmbient) {
			mLine.setVisible(false);
			littleWord.setVisible(false);
			interactiveLayer.setVisible(false);
		} else {
			mLine.setVisible(true);
			littleWord.setVisible(true);
			interactiveLayer.setVisible(true);
		}
	}

	/**
	 * The shape is not used; detection only triggers a full reapply of the settings.
	 */
	public void onWatchShapeDetected(boolean isRound) {
		loadDefaultConfig();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		HashMap<String, Object> default_pairs = WatchFacePreferenceKeys.MotoDefaults.getPairs();
		Object local_val = default_pairs.get(key);
		// Keys without a Moto default are ignored.
		if (local_val != null) {
			// The value is mirrored into the app's default preferences, which is where ScreenOn
			// reads it; "1" is used if the key is missing.
			if (key.equals("screen_time")) {
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(mContext).edit();
				editor.putString("screen_time",
						sp.getString(key, "1"));
				editor.commit();
			}
			// During the replay in loadDefaultConfig only the first call has effect, since
			// ScreenOn ignores on() while already on.
			mScreenOn.on();

			mBG.updateConfig(sp, key);
			timeLayer.updateConfig(sp, key);
			interactiveLayer.updateConfig(sp, key);
			littleWord.updateConfig(sp, key);
		}
	}

	@Override
	public void onChanged(BatteryStatus status) {
		timeLayer.updateBattery(status);
	}
}
