/*
 * While the service runs, it listens for wifi-state, battery and hotspot-state broadcasts. On each
 * one the receiver reads battery, wifi, ringer, volume and tethering state and packs them into one
 * JSON object. It sends that object to the watch under "/SEND_QUICK_SETTINGS" and then hands the
 * battery intent to WearableMessageListenerService. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.drabenix.wearminilauncher.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;

import com.drabenix.wearminilauncher.WearMiniLauncherApplication;
import com.drabenix.wearminilauncher.common.CommonUtils;
import com.drabenix.wearminilauncher.core.WearApiHelper;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service class to listen to system events and send the quick settings state (and the battery, as
 * "/BATTERY_DATA" for the watch face) to the watch
 */
public class LocalService extends Service {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Passing a null receiver registers nothing and only returns the last sticky battery
			// intent, so every event kind reads the current battery values.
			Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			boolean bCharging;
			int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			bCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			boolean isActivated = isTetheringOn(wifiManager);
			// For example, level 45 with scale 100 gives 45.0; the float cast keeps the division
			// from truncating to zero.
			float batteryLevel = (level / (float) scale) * 100;
			AudioManager am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("wifi", ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getWifiState());
				jsonObject.put("ring_type", am.getRingerMode());
				// Multiplying before the integer division keeps the percentage from collapsing to
				// 0; for example, volume 5 of max 7 gives 500 / 7 = 71.
				jsonObject.put("ring_volume", am.getStreamVolume(AudioManager.STREAM_RING) * 100 / am.getStreamMaxVolume(AudioManager.STREAM_RING));
				jsonObject.put("media_volume", am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				jsonObject.put("battery_level", batteryLevel);
				jsonObject.put("battery_plugged", bCharging);
				jsonObject.put("tethering_on", isActivated);
				WearApiHelper.getInstance(context).sendMessageToCurrentNode("/SEND_QUICK_SETTINGS", jsonObject.toString().getBytes(), null);
			} catch (JSONException e) {
				WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
			}
			// Battery data is sent separately from the quick settings message, even when sending
			// the JSON failed.
			WearableMessageListenerService.sendBatteryData(context, batteryIntent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Hidden API action, not exposed as a public constant
		intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		// This must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only works while started.
		return null;
	}

	/**
	 * Check if the tethering is on or off.
	 * @param wifi
	 * @return boolean, true if tethering is on.
	 */
	public boolean isTetheringOn(WifiManager wifi){
		// If reflection fails, state stays 0, so the method returns false.
		int state = 0;
		try
		{
			// The method is looked up by name at runtime because it is not public API.
			Method method = wifi.getClass().getMethod("getWifiApState");
			state = (Integer) method.invoke(wifi);
		}
		catch (Exception e)
		{
			WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
		}
		return state==13 || state==12;
	}
}
