/*
 * Reacts to Wi-Fi and hotspot state broadcasts by packing battery, Wi-Fi, ringer, volume and
 * tethering readings into one JSON object and passing its bytes to WearApiHelper under the path
 * "/SEND_QUICK_SETTINGS". Only settled on or off states trigger a send, and transitional states
 * are ignored.
 */
package com.drabenix.wearminilauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.util.Log;

import com.drabenix.wearminilauncher.WearMiniLauncherApplication;
import com.drabenix.wearminilauncher.common.CommonUtils;
import com.drabenix.wearminilauncher.core.WearApiHelper;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		Log.d("WifiStateReceiver", action);

		if(action != null) {
			if(action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED") || action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
				// A missing extra defaults to 4, which matches none of the states below, so nothing
				// is sent. Wi-Fi: 1 off, 3 on; hotspot (WIFI_AP_STATE_*): 11 off, 13 on.
				int state = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
				if(state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_ENABLED || state == 11 || state == 13){

					JSONObject jsonObject = new JSONObject();

					// Registering with a null receiver returns the sticky battery broadcast
					// without subscribing; when it is null the battery keys are left out but
					// everything else is still sent.
					Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

					if(batteryIntent != null){
						int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
						int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
						int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
						boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

						try {
							// Dividing by scale turns the raw level into a percentage, e.g. level
							// 45 of scale 50 gives 90.0.
							jsonObject.put("battery_level", ((float)level/scale) * 100.0f);
							jsonObject.put("battery_plugged", charging);
						} catch (JSONException e) {
							WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
						}
					}

					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					// Tethering is read by querying the manager rather than from the broadcast
					// extra, so it reports the current hotspot state even when a plain Wi-Fi
					// broadcast arrived.
					boolean isActivated = isTetheringOn(wifiManager);

					AudioManager am = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);

					try {
						jsonObject.put("wifi", ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState());
						jsonObject.put("ring_type", am.getRingerMode());
						// Multiplying before dividing keeps integer precision, e.g. volume 5 of
						// max 7 gives 500/7 = 71, where dividing first would give 0.
						jsonObject.put("ring_volume", (am
								.getStreamVolume(AudioManager.STREAM_RING)) *100/ am
								.getStreamMaxVolume(AudioManager.STREAM_RING));
						jsonObject.put("media_volume", (am
								.getStreamVolume(AudioManager.STREAM_MUSIC)) *100/ am
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
						jsonObject.put("tethering_on", isActivated);

						// The send sits inside the try, so if any put above throws, nothing is
						// sent.
						WearApiHelper.getInstance(context).sendMessageToCurrentNode(
								"/SEND_QUICK_SETTINGS", jsonObject.toString().getBytes(), null);

					} catch (JSONException e) {
						WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
					}
				}
			}
		}
	}

	// Reads the hidden access point state via reflection; 12 and 13 mean enabling and enabled
	public boolean isTetheringOn(WifiManager wifi) {
		// Stays 0 if the lookup or invocation throws, so a failure reports tethering as off.
		int state = 0;
		try {
			Method method = wifi.getClass().getMethod("getWifiApState");
			state = (Integer) method.invoke(wifi);

		} catch (Exception e) {
			WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
		}
		return (state == 13 || state == 12);
	}

}
