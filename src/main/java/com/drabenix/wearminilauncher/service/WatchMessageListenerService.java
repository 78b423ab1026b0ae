/*
 * Routes each Wearable message from the phone by its path. Request paths are answered through
 * WearApiHelper with a reply message or a data item, and setting paths are written into the
 * Constants.PREFS_NAME preferences and announced on the EventBus. Any other all-lowercase path is
 * stored as a preference key through savePreference, which converts the text to the stored type
 * and then starts, stops or restarts the services that depend on that key. Data items at
 * /UPDATE_APP come in through onDataChanged and update the stored AppEntity row. Peer connects and
 * disconnects become bus events.
 */
package com.drabenix.wearminilauncher.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.WMLApplication;
import com.drabenix.wearminilauncher.common.QuickSettingsKeys;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.common.UriDeserializer;
import com.drabenix.wearminilauncher.common.UriSerializer;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.Constants;
import com.drabenix.wearminilauncher.core.UnreadNotification;
import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.AssistiveOptionChangeEvent;
import com.drabenix.wearminilauncher.core.bus.CalendarUnreadEvent;
import com.drabenix.wearminilauncher.core.bus.GmailUnreadEvent;
import com.drabenix.wearminilauncher.core.bus.InstantMessageUnreadEvent;
import com.drabenix.wearminilauncher.core.bus.LockPatternActivatedEvent;
import com.drabenix.wearminilauncher.core.bus.PhoneCallUnreadEvent;
import com.drabenix.wearminilauncher.core.bus.PhoneConnectEvent;
import com.drabenix.wearminilauncher.core.bus.PhoneDisconnectEvent;
import com.drabenix.wearminilauncher.core.bus.ReloadSharedPreferencesEvent;
import com.drabenix.wearminilauncher.core.bus.UnlockPatternUnlockEvent;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renrifen.watchface.miniwatchface.WatchFace;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The watch launcher's end of the phone's messages: each one is handed to the place the watch
 * code reads it ("settings" keys, bus events, the quick-settings broadcast) or answered.
 */
public class WatchMessageListenerService extends WearableListenerService {

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		String path = messageEvent.getPath();
		// Every branch gets the payload as text decoded with the platform default charset. An
		// empty payload gives an empty string, which /LOCK_PATTERN reads as "no pattern".
		String data = new String(messageEvent.getData());
		// Most branches write to this private file. /PING and /GET_WATCH_FACE read the default
		// preferences instead, which are a separate store.
		SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
		WearApiHelper helper = WearApiHelper.getInstance(this);

		// The command paths are exact, case-sensitive matches and are tried first. Only a path
		// that matches none of them and is already all lowercase reaches the generic preference
		// branch, so "/POSITION" takes its own branch while "/position" takes the generic one.
		if (path.equals("/PING")) {
			// Replies with the version stored in the default preferences, as decimal text; it is
			// "0" when none was saved.
			helper.sendMessageToCurrentNode("/PONG",
					String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getInt(Constants.CURRENT_VERSION, 0)).getBytes());
		} else if (path.equals("/GET_NAME")) {
			helper.sendMessageToCurrentNode("/SEND_NAME", Build.MODEL.getBytes());
		} else if (path.equals("/GET_PREFERENCES")) {
			// All entries of the settings file go out as one JSON object keyed by preference name.
			helper.sendMessageToCurrentNode("/PREFERENCES",
					new JSONObject(settings.getAll()).toString().getBytes());
		} else if (path.equals("/SEND_QUICK_SETTINGS")) {
			// Rebroadcasts the raw payload unchanged for receivers registered on
			// QuickSettingsKeys.ACTION.
			sendBroadcast(new Intent(QuickSettingsKeys.ACTION).putExtra(QuickSettingsKeys.QUICK_SETTINGS, data));
		} else if (path.equals("/GET_APP_LIST")) {
			DataMap dataMap = WearApiHelper.createDataMap();
			// The "enable_tasks" setting (default true) is passed to AppEntity.listAllWithIcons.
			// Uri fields are written by UriSerializer, so the phone can rebuild them with
			// UriDeserializer.
			dataMap.putString("apps_key", new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create()
					.toJson(AppEntity.listAllWithIcons(this, settings.getBoolean("enable_tasks", true), true)));
			// The list goes out as a data item under "apps_key", not as a message.
			helper.putDataMapFromLocalNode("/APP_LIST", dataMap);
		} else if (path.equals("/GET_APP_ICON")) {
			sendAppIcons(data);
		} else if (path.equals("/POSITION")) {
			// Goes through savePreference with the literal key "position", so it gets the same
			// type conversion and side effects as the generic branch.
			savePreference("position", data);
		} else if (path.equals("/ACTIVATE_SERVICE")) {
			savePreference("service_activated", data);
		} else if (path.equals("/GET_DEBUG_DATA")) {
			helper.sendMessageToCurrentNode("/DEBUG_DATA", WMLApplication.getDebugInfo().getBytes());
		} else if (path.equals("/ENABLE_DEBUG")) {
			// Only the exact text "true" turns debugging on; any other payload, including "TRUE",
			// turns it off. The flag is stored and also applied to the running WMLApplication.
			settings.edit().putBoolean(Constants.DEBUG_ENABLED, data.equals("true")).commit();
			WMLApplication.setDebug(data.equals("true"));
		} else if (path.equals("/GET_WATCH_FACE")) {
			// The "watch_face" value (default "wmw") is reported only while WatchFace.isRunning;
			// otherwise a fixed marker string is sent.
			helper.sendMessageToCurrentNode("/SEND_WATCH_FACE", (WatchFace.isRunning
					? PreferenceManager.getDefaultSharedPreferences(this).getString("watch_face", "wmw") : "unkown").getBytes());
		} else if (path.equals("/LOCK_PATTERN")) {
			// An empty payload clears the pattern and marks the lock inactive. Any non-empty text
			// becomes the pattern and activates the lock. The event is posted after the commit, so
			// subscribers read the new values.
			settings.edit().putString(SharedPreferencesConstants.LOCK_PATTERN, data)
					.putBoolean(Constants.LOCK_PATTERN_ACTIVATED, !data.isEmpty()).commit();
			EventBus.getDefault().post(new LockPatternActivatedEvent());
		} else if (path.equals("/LOCK_PATTERN_UNLOCK")) {
			EventBus.getDefault().post(new UnlockPatternUnlockEvent());
		} else if (path.equals("/SEND_PHONE_CALL_UNREAD")) {
			// The payload must be a decimal integer; otherwise Integer.parseInt throws
			// NumberFormatException before anything is stored or posted. The same commit-then-post
			// order applies to the other three unread counters below.
			settings.edit().putInt(Constants.PHONE_CALL_UNREAD, Integer.parseInt(data)).commit();
			EventBus.getDefault().post(new PhoneCallUnreadEvent());
		} else if (path.equals("/SEND_INSTANT_MESSAGE_UNREAD")) {
			settings.edit().putInt(Constants.INSTANT_MESSAGE_UNREAD, Integer.parseInt(data)).commit();
			EventBus.getDefault().post(new InstantMessageUnreadEvent());
		} else if (path.equals("/SEND_CALENDAR_UNREAD")) {
			settings.edit().putInt(Constants.CALENDAR_UNREAD, Integer.parseInt(data)).commit();
			EventBus.getDefault().post(new CalendarUnreadEvent());
		} else if (path.equals("/SEND_GMAIL_UNREAD")) {
			settings.edit().putInt(Constants.GMAIL_UNREAD, Integer.parseInt(data)).commit();
			EventBus.getDefault().post(new GmailUnreadEvent());
		} else if (path.length() > 1 && path.equals(path.toLowerCase())) {
			// A phone preference: "/<key>" with the value as text (SharedPrefUtils).
			savePreference(path.substring(1), data);
		}
	}

	/**
	 * Stores a preference in "settings" with the type the watch reads it with (its default's type;
	 * colours, which the phone keeps as ints, as "#AARRGGBB"), then applies it.
	 */
	private void savePreference(String key, String value) {
		// Writes to the same private "settings" file that onMessageReceived uses.
		SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit();
		// The default registered for the key decides the stored type. A key with no default gives
		// null, so only the "true"/"false" test or the plain-string fallback can apply to it.
		Object def = SharedPreferencesConstants.DEFAULT_VALUE.get(key);
		// An Integer default requires int text, for example "3" is stored as 3; other text makes
		// parseInt throw.
		if (def instanceof Integer) {
			editor.putInt(key, Integer.parseInt(value));
		} else if (def instanceof Boolean || value.equals("true") || value.equals("false")) {
			editor.putBoolean(key, Boolean.parseBoolean(value));
		} else if (def instanceof String && ((String) def).startsWith("#") && value.matches("-?\\d+")) {
			editor.putString(key, String.format("#%08X", Integer.parseInt(value)));
		} else {
			editor.putString(key, value);
		}
		// commit() writes synchronously, so the value is stored before the services below are
		// started or restarted and before any event is posted.
		editor.commit();

		// The service side effects parse the raw text, not the stored value. Anything other than a
		// case-insensitive "true" stops the drawer service; the assistive-touch branch works the
		// same way.
		if (key.equals(SharedPreferencesConstants.ENABLE_DRAWER)) {
			if (Boolean.parseBoolean(value)) {
				Utils.startService(this);
			} else {
				Utils.stopService(this);
			}
		} else if (key.equals(SharedPreferencesConstants.ENABLE_ASSISTIVE_TOUCH)) {
			if (Boolean.parseBoolean(value)) {
				Utils.startAssistiveTouchService(this);
			} else {
				Utils.stopAssistiveTouchervice(this);
			}
		} else if ((key.equals(SharedPreferencesConstants.POSITION) || key.equals(SharedPreferencesConstants.DRAWER_TYPE)
				|| key.equals(SharedPreferencesConstants.QUICK_SETTINGS_ENTRIES)) && DrawerService.isRunning()) {
			// The overlay's place, drawer order and toggles are set up when the service starts.
			Utils.restartService(this);
		} else if (key.equals(SharedPreferencesConstants.ASSISTIVE_OPTIONS)) {
			// The raw option JSON goes both to UnreadNotification and, through
			// AssistiveOptionChangeEvent, to bus subscribers.
			UnreadNotification.initUnreadNotification(editor, value);
			EventBus.getDefault().post(new AssistiveOptionChangeEvent(value));
		}
		// Posted once for every stored key, after any key-specific handling.
		EventBus.getDefault().post(new ReloadSharedPreferencesEvent());
	}

	/**
	 * Answers the phone's icon request (JSON list of apps) with one data item at /APP_ICONS: the
	 * ids in "ids", each icon as a PNG asset under "<id>" and its file name under "<id>_name".
	 */
	private void sendAppIcons(String json) {
		// Only the id, package name, activity name and package-activity name of each requested
		// entity are used here.
		List<AppEntity> apps = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create()
				.fromJson(json, new TypeToken<List<AppEntity>>() {
				}.getType());
		DataMap dataMap = WearApiHelper.createDataMap();
		// Only apps whose icon was found are listed: the phone reads an asset for every id.
		long[] ids = new long[apps.size()];
		int count = 0;
		for (AppEntity app : apps) {
			try {
				// getActivityIcon throws NameNotFoundException when the component is not
				// installed. That app is logged and skipped, so no asset, name or id is written
				// for it.
				Bitmap icon = Utils.drawableToBitmap(getPackageManager().getActivityIcon(
						new ComponentName(app.getPackageName(), app.getActivityName())));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument has no effect.
				icon.compress(Bitmap.CompressFormat.PNG, 100, out);
				dataMap.putAsset(String.valueOf(app.getId()), Asset.createFromBytes(out.toByteArray()));
				// The name is the base name the phone's screens look up as "<name>.png" in their
				// files directory.
				dataMap.putString(app.getId() + "_name", app.getPackageActivityName());
				ids[count++] = app.getId();
			} catch (PackageManager.NameNotFoundException e) {
				WMLApplication.debug(e.toString());
			}
		}
		// Trims the array to the icons actually added. For example, 5 requested with 1 not
		// installed leaves 4 ids.
		dataMap.putLongArray("ids", java.util.Arrays.copyOf(ids, count));
		WearApiHelper.getInstance(this).putDataMapFromLocalNode("/APP_ICONS", dataMap);
	}

	/**
	 * The phone changed an app's on-top, blocked or excluded flag: the row with its id takes them
	 * and the drawer reloads its list.
	 */
	private void updateApp(String json) {
		// Of the incoming entity, only the id and the three flags are used.
		AppEntity changed = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create()
				.fromJson(json, AppEntity.class);
		// The row is looked up by the id the phone sent. An unknown id changes nothing and sends
		// no broadcast.
		AppEntity app = AppEntity.findById(AppEntity.class, changed.getId());
		if (app != null) {
			app.setOnTop(changed.isOnTop());
			app.setBlocked(changed.isBlocked());
			app.setExcluded(changed.isExcluded());
			app.save();
			// Sent after save(), so receivers that reload the list read the updated row.
			sendBroadcast(new Intent("com.drabenix.wearminilauncher.ACTION_APP_LIST_MODIFIED"));
		}
	}

	/**
	 * /UPDATE_APP comes as a data item (the phone's ManageAppsActivity puts its JSON under "value").
	 */
	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		// Deleted items are skipped. The prefix match also accepts any path that begins with
		// /UPDATE_APP.
		for (DataEvent event : dataEvents) {
			if (event.getType() == DataEvent.TYPE_CHANGED
					&& event.getDataItem().getUri().getPath().startsWith("/UPDATE_APP")) {
				updateApp(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("value"));
			}
		}
	}

	@Override
	public void onPeerConnected(Node peer) {
		// Posted for any peer; the node itself is not passed on to subscribers.
		EventBus.getDefault().post(new PhoneConnectEvent());
	}

	@Override
	public void onPeerDisconnected(Node peer) {
		EventBus.getDefault().post(new PhoneDisconnectEvent());
	}
}
