/*
 * Receives what paired watches send to the phone and acts on it. Each message reaches
 * onMessageReceived, is reported to WearApiHelperDevice, and is then matched by its exact path.
 * Depending on the path it changes a phone setting (Wi-Fi, ringer, volumes, hotspot), opens a
 * phone screen, answers the watch, or passes the data on through system broadcasts or EventBus
 * events. Data items reach onDataChanged: app lists are stored in preferences and broadcast
 * locally for ManageAppsActivity, and app icons are pulled as assets by loadBitmapFromAsset and
 * written as PNG files by saveBitmapToFile. Peer connects and disconnects post
 * WatchConnectedEvent, and a connect also asks the watch for its name.
 */
package com.drabenix.wearminilauncher.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WearApiHelperDevice;
import com.drabenix.wearminilauncher.WearMiniLauncherApplication;
import com.drabenix.wearminilauncher.common.CommonUtils;
import com.drabenix.wearminilauncher.common.MessagingPathes;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.PongReceiveEvent;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.admin.DevicePolicyManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;

import com.drabenix.wearminilauncher.common.MediaUtils;
import com.drabenix.wearminilauncher.core.WatchNodeName;
import com.drabenix.wearminilauncher.core.bus.AppIconReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.AppsReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.DrawerServiceChangeEvent;
import com.drabenix.wearminilauncher.core.bus.FormFactorReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.LauncheSettingEvent;
import com.drabenix.wearminilauncher.core.bus.NodeNameReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.VersionMismatchEvent;
import com.drabenix.wearminilauncher.core.bus.WatchConnectedEvent;
import com.drabenix.wearminilauncher.core.bus.WatchFaceReceivedEvent;
import com.drabenix.wearminilauncher.util.GAHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class WearableMessageListenerService extends WearableListenerService {

	/**
	 * ACTION_WEAR_CONNECTED, ACTION_WEAR_DEBUG and both ACTION_ANSWER_ actions go out through
	 * sendBroadcast, while the app list and app icon actions go out only through
	 * LocalBroadcastManager.
	 */
	public static final String ACTION_WEAR_CONNECTED = "com.drabenix.wearminilauncher.ACTION_WEAR_CONNECTED";
	public static final String ACTION_WEAR_DEBUG = "com.drabenix.wearminilauncher.ACTION_WEAR_DEBUG";
	public static final String ACTION_ANSWER_ACTIVATED = "com.drabenix.wearminilauncher.ACTION_ANSWER_ACTIVATED";
	public static final String ACTION_ANSWER_PREFERENCES = "com.drabenix.wearminilauncher.ACTION_ANSWER_PREFERENCES";
	public static final String ACTION_APP_LIST_RECEIVED = "com.drabenix.wearminilauncher.ACTION_APP_LIST_RECEIVED";
	public static final String ACTION_APP_ICON_RECEIVED = "com.drabenix.wearminilauncher.ACTION_APP_ICON_RECEIVED";

	/**
	 * Extra key that holds the app list JSON in ACTION_APP_LIST_RECEIVED.
	 */
	public static final String APP_LIST = "app_list";

	/**
	 * Connect timeout in milliseconds for the blockingConnect that loadBitmapFromAsset makes for
	 * each icon.
	 */
	private static final long TIMEOUT_MS = 100;
	private static final String TAG = WearableMessageListenerService.class.getSimpleName();

	/**
	 * Pings the current watch; its "/PONG" answer posts PongReceiveEvent, which marks it connected.
	 */
	public static void startConnectionCheck(Context context) {
		WearApiHelper.getInstance(context).sendMessageToCurrentNode(MessagingPathes.PING);
	}

	/**
	 * Sends the phone's battery (the sticky ACTION_BATTERY_CHANGED broadcast) to the current watch
	 * as "/BATTERY_DATA", in the JSON the watch face reads.
	 */
	public static void sendBatteryData(Context context, Intent batteryIntent) {
		// Each field is -1 when the intent lacks that extra, and "volume" carries the charge
		// level; a JSONException is only logged, and then nothing is sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("volume", batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
			jsonObject.put("voltage", batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
			jsonObject.put("temperature", batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
			jsonObject.put("status", batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1));
			jsonObject.put("plugged", batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
			WearApiHelper.getInstance(context).sendMessageToCurrentNode(MessagingPathes.BATTERY_DATA, jsonObject.toString().getBytes(), null);
		} catch (JSONException e) {
			WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
		}
	}

	/**
	 * Handles the commands sent by the wearable
	 */
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		// Every message is reported here first, whatever its path, and a path that matches no
		// branch below gets nothing more. Payloads are decoded with new String(byte[]), which uses
		// the platform default charset.
		WearApiHelperDevice.getInstance().receivedMessage(
				messageEvent.getPath(), new String(messageEvent.getData()));
		
		if (messageEvent.getPath().equals("/IS_ACTIVATED")) {
			// Only the exact text "true" counts as activated; any other payload sends false.
			boolean isEnabled = new String(messageEvent.getData()).equals("true");

			Intent i = new Intent(ACTION_ANSWER_ACTIVATED);
			i.putExtra("activated", isEnabled);
			WearableMessageListenerService.this.sendBroadcast(i);
		} else if (messageEvent.getPath().equals("/PREFERENCES")) {
			Intent i = new Intent(ACTION_ANSWER_PREFERENCES);
			i.putExtra("prefs", new String(messageEvent.getData()));
			WearableMessageListenerService.this.sendBroadcast(i);
		} else if (messageEvent.getPath().equals("/LAUNCH_SETTINGS")) {
			// The settings screen makes this watch the current one.
			EventBus.getDefault().postSticky(new LauncheSettingEvent(messageEvent.getSourceNodeId()));
			Intent intent = new Intent(this, WSettingsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (messageEvent.getPath().equals("/CHANGE_WIFI_STATE")) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// Exactly "true" turns Wi-Fi on, and any other payload turns it off.
			wifiManager.setWifiEnabled(new String(messageEvent.getData())
					.equals("true"));
		} else if (messageEvent.getPath().equals("/PONG")) {
			// The event is posted before the version check, so the watch counts as reachable even
			// when the versions differ; an empty payload skips the check.
			EventBus.getDefault().post(new PongReceiveEvent());
			// The watch answers with its launcher version code; another one than the phone's is reported.
			String watchVersion = new String(messageEvent.getData());
			try {
				if (!watchVersion.isEmpty() && Integer.parseInt(watchVersion)
						!= getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
					EventBus.getDefault().post(new VersionMismatchEvent());
				}
			} catch (PackageManager.NameNotFoundException e) {
				WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
			}
		} else if (messageEvent.getPath().equals("/CHANGE_RINGER_STATE")) {

			AudioManager am = (AudioManager) getBaseContext()
					.getSystemService(Context.AUDIO_SERVICE);
			// The payload runs from 0 to 3. 0 sets the ring stream to half its maximum by integer
			// division (a maximum of 7 gives 3) in normal mode, 1 sets it to full, 2 selects
			// vibrate and 3 selects silent; any other number changes nothing. Flags 0 keep the
			// volume panel hidden.
			switch (Integer.parseInt(new String(messageEvent.getData()))) {
			case 0:
				am.setStreamVolume(AudioManager.STREAM_RING,
						am.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, 0);
				am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
			case 1:
				am.setStreamVolume(AudioManager.STREAM_RING,
						am.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
				am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
			case 2:
				am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				break;
			case 3:
				am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				break;
			}

		} else if (messageEvent.getPath().equals("/PHONE_RING")) {
			// The music volume is saved and raised to its maximum for the sound, and the
			// completion listener puts it back and releases the player.
			final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			MediaPlayer mediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// MediaPlayer.create returns null when the default notification sound cannot be
			// prepared, and the bundled notif sound is used instead.
			if (mediaPlayer == null) {
				mediaPlayer = MediaPlayer.create(this, R.raw.notif);
			}
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
					mp.release();
				}
			});

		}else if (messageEvent.getPath().equals("/GET_QUICK_SETTINGS")) {
			// From now on LocalService pushes the state on every Wi-Fi, hotspot and battery change.
			startService(new Intent(this, LocalService.class));

			// registerReceiver with a null receiver registers nothing and only returns the current
			// sticky battery intent.
			Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// A full battery also counts as charging.
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
					status == BatteryManager.BATTERY_STATUS_FULL;

			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			boolean isActivated = isTetheringOn(wifiManager);
			// Float division gives a percentage: level 3 on scale 5 gives 60.0.
			float batteryLevel = (level / (float) scale) * 100;

			AudioManager am = (AudioManager) getBaseContext()
					.getSystemService(Context.AUDIO_SERVICE);

			JSONObject jsonObject = new JSONObject();
			try
			{
				// wifi is the raw WifiManager state code and ring_type the raw ringer mode.
				jsonObject.put("wifi", ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getWifiState());
				jsonObject.put("ring_type",am.getRingerMode());
				// Volumes are sent as integer percentages, multiplied before dividing: ring 5 of a
				// maximum of 7 gives 500 / 7 = 71.
				jsonObject.put("ring_volume", am.getStreamVolume(AudioManager.STREAM_RING) * 100/ am.getStreamMaxVolume(AudioManager.STREAM_RING));
				jsonObject.put("media_volume", am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				jsonObject.put("battery_level", batteryLevel);
				jsonObject.put("battery_plugged", isCharging);
				jsonObject.put("tethering_on", isActivated);
				
				WearApiHelperDevice.getInstance().sendMessage(
						"/SEND_QUICK_SETTINGS",
						jsonObject.toString().getBytes(), null);

			} catch (JSONException e) {
				WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
			}
		}else if (messageEvent.getPath().equals("/DEBUG_DATA")) {
			Intent i = new Intent(ACTION_WEAR_DEBUG);
			i.putExtra("data", new String(messageEvent.getData()));
			WearableMessageListenerService.this.sendBroadcast(i);
		} else if (messageEvent.getPath().equals("/CHANGE_MEDIA_VOLUME")) {

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The payload is a percentage of the maximum: 50 with a maximum of 15 gives 750 / 100
			// = 7. FLAG_SHOW_UI shows the volume panel on the phone.
			int volume = Integer.parseInt(new String(messageEvent.getData()));

			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume / 100, AudioManager.FLAG_SHOW_UI);

		} else if (messageEvent.getPath().equals("/CHANGE_TETHERING")) {

			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

			boolean isActivated = isTetheringOn(wifiManager);
			WifiConfiguration wifiConfiguration = null;
			// Wi-Fi is switched off in both directions, including when the hotspot is being turned
			// off.
			wifiManager.setWifiEnabled(false);

			try {
				// setWifiApEnabled is reached by reflection and asked for the opposite of the
				// current state, with a null configuration; every reflection failure is only
				// logged.
				Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
				method.invoke(wifiManager, wifiConfiguration, !isActivated);
			} catch (NoSuchMethodException e) {
				WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
			} catch (IllegalArgumentException e) {
				WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
			} catch (IllegalAccessException e) {
				WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
			} catch (InvocationTargetException e) {
				WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e.getCause()));
				WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e.getTargetException()));
			}

		} else if (messageEvent.getPath().equals("/SEND_NAME")) {
			// Kept in "node_names" (node id -> WatchNodeName), where the watch picker reads it.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// A missing key reads as "{}", which is an empty map, and a name already stored for
			// the same node is replaced.
			HashMap<String, WatchNodeName> names = new Gson().fromJson(prefs.getString("node_names", "{}"),
					new TypeToken<HashMap<String, WatchNodeName>>() {}.getType());
			WatchNodeName name = new WatchNodeName();
			name.name = new String(messageEvent.getData());
			name.isFromWatch = true;
			names.put(messageEvent.getSourceNodeId(), name);
			// commit writes synchronously, so the new name is saved before NodeNameReceivedEvent
			// reaches its listeners.
			prefs.edit().putString("node_names", new Gson().toJson(names)).commit();
			EventBus.getDefault().post(new NodeNameReceivedEvent());
		} else if (messageEvent.getPath().equals("/SEND_WATCH_FACE")) {
			EventBus.getDefault().post(new WatchFaceReceivedEvent(new String(messageEvent.getData())));
		} else if (messageEvent.getPath().equals("/GA_SCREEN_NAME")) {
			GAHelper.sendScreenView(this, new String(messageEvent.getData()));
		} else if (messageEvent.getPath().equals("/GA_SEND_EVENT")) {
			try {
				JSONObject event = new JSONObject(new String(messageEvent.getData()));
				// category and action are required, and a missing one throws JSONException so
				// nothing is sent; label falls back to null.
				GAHelper.sendEvent(this, event.getString("category"), event.getString("action"), event.optString("label", null));
			} catch (JSONException e) {
				WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
			}
		} else if (messageEvent.getPath().equals("/OPEN_PHONE_CALL")) {
			// FLAG_ACTIVITY_NEW_TASK is added to every activity started here, because a service
			// has no task of its own to start it in.
			startActivity(new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (messageEvent.getPath().equals("/OPEN_INSTANT_MESSAGE")) {
			startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (messageEvent.getPath().equals("/OPEN_CALENDAR")) {
			startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (messageEvent.getPath().equals("/OPEN_GMAIL")) {
			// getLaunchIntentForPackage returns null when that package has no launcher entry, for
			// example when it is not installed, and the email-category selector is used instead.
			Intent gmail = getPackageManager().getLaunchIntentForPackage("com.google.android.gm");
			if (gmail == null) {
				gmail = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
			}
			startActivity(gmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (messageEvent.getPath().equals("/MUSIC_PLAY_PAUSE")) {
			// Play/pause, next and previous are all handed to MediaUtils.
			MediaUtils.musicPlayPause(this);
		} else if (messageEvent.getPath().equals("/MUSIC_NEXT")) {
			MediaUtils.musicNext(this);
		} else if (messageEvent.getPath().equals("/MUSIC_PREVIOUS")) {
			MediaUtils.musicPrevious(this);
		} else if (messageEvent.getPath().equals("/PHONE_LOCK")) {
			// Needs the launcher's device admin; without it the phone stays unlocked.
			try {
				((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
			} catch (SecurityException e) {
				WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
			}
		} else if (messageEvent.getPath().equals("/UNINSTALL")) {
			// The payload is a bare package name, turned into a package: Uri for the uninstall
			// prompt; /INFO builds the same Uri for the app details screen.
			startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + new String(messageEvent.getData())))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (messageEvent.getPath().equals("/INFO")) {
			startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + new String(messageEvent.getData())))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (messageEvent.getPath().equals("/LOCK_PATTERN_FALLBACK")) {
			// The pattern is forgotten on the watch: the phone at hand unlocks it.
			WearApiHelperDevice.getInstance().sendMessage("/LOCK_PATTERN_UNLOCK", new byte[0], null);
		} else if (messageEvent.getPath().equals("/START")) {
			// The watch face started: it gets the phone's battery now and the weather from LocationService.
			sendBatteryData(this, registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
			startService(new Intent(this, com.renrifen.watchface.miniwatchface.LocationService.class));
		} else if (messageEvent.getPath().equals("/OPEN_WML_GOOGLE_PLAY")) {
			// Opens the store details page of this app's own package.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}

	}

	/**
	 * Calls getWifiApState by reflection and reports the hotspot as on only for the states 12 and
	 * 13; if the call fails, state stays 0 and the result is false.
	 */
	public boolean isTetheringOn(WifiManager wifi) {
		int state=0;
		try {
			final Method method = wifi.getClass().getMethod("getWifiApState");
			state =(Integer) method.invoke(wifi);
		} catch (Exception e) {
			WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
		}
		return (state==13 || state == 12);
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {

		// Only TYPE_CHANGED items are handled, so deleted items and other paths are skipped. The
		// first two branches match a path that contains the name, and the last two a path that
		// starts with it.
		for (DataEvent event  : dataEvents ){
			if ( event .getType() == DataEvent.TYPE_CHANGED && event
					.getDataItem().getUri().getPath().contains("/APP_LIST")) {
				// Reported like a message, with empty data, so WearApiHelperDevice also sees the
				// list arrive.
				WearApiHelperDevice.getInstance().receivedMessage("/APP_LIST","");
				DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
				String apps = dataMapItem.getDataMap().getString("apps_key");
				// Stored where the slot pickers and face settings read it: the default prefs and the
				// sending watch's prefs file.
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString(SharedPreferencesConstants.APP_LIST_STORAGE, apps).apply();
				getSharedPreferences(event.getDataItem().getUri().getHost(), MODE_PRIVATE).edit().putString(SharedPreferencesConstants.APP_LIST_STORAGE, apps).apply();

				Intent intent = new Intent(WearableMessageListenerService.ACTION_APP_LIST_RECEIVED);
				intent.putExtra(WearableMessageListenerService.APP_LIST,apps);
				// The local broadcast reaches ManageAppsActivity, and the EventBus event carries
				// the same JSON to other listeners.
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				EventBus.getDefault().post(new AppsReceivedEvent(apps));

			}else if ( event .getType() == DataEvent.TYPE_CHANGED && event
					.getDataItem().getUri().getPath().contains("/APP_ICONS")) {
				WearApiHelperDevice.getInstance().receivedMessage("/APP_ICONS","");
				DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
				// Each id names an asset keyed by its decimal string; the bitmap is written to
				// <files dir>/<packageActivityName>.png (sent as "<id>_name"). One broadcast follows after all ids.
				long[] ids = dataMapItem.getDataMap().getLongArray("ids");
				for (int i = 0; i < ids.length; i++) {
					Asset iconAsset =dataMapItem.getDataMap().getAsset(String.valueOf(ids[i]));
					// The blocking calls in loadBitmapFromAsset are allowed here because
					// WearableListenerService runs these callbacks off the main thread.
					Bitmap bitmap = loadBitmapFromAsset(WearMiniLauncherApplication.getGoogleApiClient(), iconAsset);
					// No file for an icon that did not load, so it is asked for again.
					if (bitmap != null)
						saveBitmapToFile(bitmap, getFilesDir().getPath() + "/" + dataMapItem.getDataMap().getString(ids[i] + "_name") +	".png");
				}

				Intent intent = new Intent(WearableMessageListenerService.ACTION_APP_ICON_RECEIVED);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				EventBus.getDefault().post(new AppIconReceivedEvent());
			} else if (event.getType() == DataEvent.TYPE_CHANGED
					&& event.getDataItem().getUri().getPath().startsWith("/FORM_FACTOR")) {
				boolean isRound = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getBoolean("value");
				// Stored as "form_factor", true for round. apply updates the in-memory preferences
				// at once, so listeners of the event already read the new value.
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("form_factor", isRound).apply();
				EventBus.getDefault().post(new FormFactorReceivedEvent());
			} else if (event.getType() == DataEvent.TYPE_CHANGED
					&& event.getDataItem().getUri().getPath().startsWith("/ACTIVATE_SERVICE")) {
				// The flag is only passed on in the event and is not stored.
				EventBus.getDefault().post(new DrawerServiceChangeEvent(
						DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getBoolean("value")));
			}
		}

	}

	/**
	 * Connects the given client for up to TIMEOUT_MS, blocks until the asset's descriptor is
	 * ready, and disconnects before decoding. Returns null when the connection fails, the asset is
	 * unknown or BitmapFactory cannot decode the stream; a null asset throws instead.
	 */
	public Bitmap loadBitmapFromAsset(GoogleApiClient mGoogleApiClient,
			Asset asset) {
		if (asset == null) {
			throw new IllegalArgumentException("Asset must be non-null");
		}
		ConnectionResult result =mGoogleApiClient.blockingConnect(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		if (!result.isSuccess()) {
			return null;
		}
		// convert asset into a file descriptor and block until it's ready
		InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
				mGoogleApiClient, asset).await().getInputStream();
		mGoogleApiClient.disconnect();

		if (assetInputStream == null) {
			Log.w(TAG, "Requested an unknown Asset.");
			return null;
		}
		// decode the stream into a bitmap, then close the stream to free its descriptor
		try {
			return BitmapFactory.decodeStream(assetInputStream);
		} finally {
			try {
				assetInputStream.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public void onPeerConnected(Node peer) {
		Intent i = new Intent(ACTION_WEAR_CONNECTED);
		WearableMessageListenerService.this.sendBroadcast(i);
		// Listeners get the node id with connected set to true, and onPeerDisconnected posts the
		// same event with false.
		EventBus.getDefault().post(new WatchConnectedEvent(true, peer.getId()));
		// The watch answers with its name (/SEND_NAME).
		WearApiHelper.getInstance(this).sendMessageToNode(peer.getId(), "/GET_NAME", new byte[0], null);
		super.onPeerConnected(peer);
	}

	@Override
	public void onPeerDisconnected(Node peer) {
		EventBus.getDefault().post(new WatchConnectedEvent(false, peer.getId()));
		super.onPeerDisconnected(peer);
	}

	/**
	 * Gives the external storage root followed by /Android/data/ and the package name, so the
	 * result ends in /Android/data/com.drabenix.wearminilauncher.
	 */
	public static String getDataPath(Context context) {
		return Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Android/data/" +context.getPackageName();
	}


	/**
	 * Writes the bitmap as PNG and overwrites any file of that name; PNG is lossless, so the
	 * quality of 90 is ignored, and every error is only logged.
	 */
	private void saveBitmapToFile(Bitmap bitmap, String fileName) {

		FileOutputStream out = null;

		try {
			out = new FileOutputStream(fileName);

			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

		} catch (Exception e) {
			WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
		} finally {
			try{
				// If the file never opened, out is still null, and the exception from this call is
				// caught and logged as well.
				out.close();
			} catch(Throwable ignore) {
				WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(ignore));
			}
		}
	}




}
