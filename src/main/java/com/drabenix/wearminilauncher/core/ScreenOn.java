/*
 * Keeps the screen awake for a configurable time. It adds a tiny transparent window flagged to
 * keep the screen on, holds a wake lock that also wakes the display, then removes both on a timer.
 * getInstance hands out one shared object; on() arms it and off() undoes it, and mOn makes each a
 * no-op in the wrong state. The length comes from "screen_time" in the default preferences.
 */
package com.drabenix.wearminilauncher.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class ScreenOn {
	private Context mContext;
	private boolean mOn = false;
	private PowerManager.WakeLock wakeLock;
	private WindowManager mWM;
	private View mRoot;
	private SharedPreferences mSP;

	private static ScreenOn instance;

	/**
	 * The first caller's context is kept; later calls ignore their argument.
	 */
	public static ScreenOn getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenOn(context);
		}
		return instance;
	}

	public ScreenOn(Context context) {
		mContext = context;
		mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mSP = PreferenceManager.getDefaultSharedPreferences(context);
		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm
                .newWakeLock(
                        PowerManager.FULL_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "miniwatchface");
	}

	public boolean isOn() {
		return mOn;
	}

	public void on() {
		// While on, repeated calls add no second overlay and do not restart the timer.
		if (!mOn) {
			mRoot = new FrameLayout(mContext);
			mRoot.setBackgroundColor(Color.TRANSPARENT);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_PHONE);
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			params.x = 150;
			params.y = 150;
			params.width = 20;
			params.height = 20;
			params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			params.format = PixelFormat.TRANSLUCENT;

			mWM.addView(mRoot, params);
			mOn = true;
			int selected = 1, time = 5;
			int delay = 0;
			// Values outside "1" to "7" fall back to 1, like the default.
			switch (mSP.getString("screen_time", "1")) {
			case "1": selected = 1; break;
			case "2": selected = 2; break;
			case "3": selected = 3; break;
			case "4": selected = 4; break;
			case "5": selected = 5; break;
			case "6": selected = 6; break;
			case "7": selected = 7; break;
			}
			switch (selected) {
			case 1: time = 5; break;
			case 2: time = 8; break;
			case 3: time = 10; break;
			case 4: time = 15; break;
			case 5: time = 20; break;
			case 6: time = 25; break;
			case 7: time = 30; break;
			}
			// The first five seconds add no hold: "3" maps to 10 s, giving 5000 ms, while "1"
			// gives 0.
			delay = (time - 5) * 1000;
			wakeLock.acquire(delay);
			final View root = mRoot;
			mRoot.postDelayed(new Runnable() {

				@Override
				public void run() {
					// A later on() has its own overlay and timer; this one ends only its own.
					if (root == mRoot) off();
				}
			}, delay + 100);
		}
	}

	public void off() {
		if (mOn) {
			// The timed lock may already have lapsed by itself, so release is called only while
			// held.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
			mOn = false;
			mWM.removeViewImmediate(mRoot);
		}
	}
}
