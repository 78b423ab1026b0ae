/*
 * Holds the preference key strings used across the launcher, a default value for most of them, and
 * typed readers that pair each key with its default. Each reader first looks the key up in
 * DEFAULT_VALUE. It asks SharedPreferences only when that default has the matching Java type, and
 * otherwise returns a sentinel without touching the preferences. Keys also become message paths by
 * prefixing a slash.
 */
package com.drabenix.wearminilauncher.common;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesConstants {

	public static final String ENABLE_DRAWER = "service_activated";
	public static final String WATCH_FACE = "watch_face";
	public static final String LOCK_PATTERN = "lock_pattern";
	public static final String ICON_SIZE = "icon_size";
	public static final String SHOW_LABELS = "show_labels";
	public static final String COLUMN_COUNT = "column_count";
	public static final String POSITION = "position";
	public static final String FORM_FACTOR = "form_factor";
	public static final String APP_SORT = "app_sort";
	public static final String ENABLE_TASKS = "enable_tasks";
	public static final String STOCK_STYLE = "stock_style";
	public static final String DRAWER_STYLE_FOREGROUND = "drawer_style_foreground";
	public static final String DRAWER_STYLE_BACKGROUND = "drawer_style_background";
	public static final String DRAWER_STYLE = "drawer_style";
	public static final String QUICK_SETTINGS_STYLE_FOREGROUND = "quick_settings_style_foreground";
	public static final String QUICK_SETTINGS_STYLE_BACKGROUND = "quick_settings_style_background";
	public static final String QUICK_SETTINGS_STYLE = "quick_settings_style";
	public static final String LARGE_HANDLE = "large_handle";
	public static final String ENABLE_LOST_PHONE = "enable_lost_phone";
	public static final String LOST_PHONE_VIBRATION_PATTERN = "lost_phone_vibration_pattern";
	public static final String LOST_PHONE_SCREEN = "lost_phone_screen";
	public static final String CRASH_OPT_OUT = "crash_opt_out";
	public static final String WATCHFACE_COMPATIBILITY = "watchface_compatibility";
	public static final String ENABLE_HAPTIC = "haptic";
	public static final String SHOW_BRIGHTNESS = "show_brightness";
	public static final String MUSIC_PLAY_ON_WATCH = "music_play_on_watch";
	public static final String LAUNCH_NB = "launch_nb";
	public static final String DRAWER_TYPE = "drawer_type";
	public static final String APP_LIST_LAYOUT = "app_list_layout";
	public static final String VERSION = "version";
	public static final String APP_LIST_STORAGE = "app_list_storage";
	public static final String QUICK_SETTINGS_ENTRIES = "quick_settings_entries";
	public static final String ENABLE_ASSISTIVE_TOUCH = "enable_assistive_touch";
	public static final String ASSISTIVE_ICON = "assistive_icon";
	public static final String ASSISTIVE_ICON_SIZE = "assistive_icon_size";
	public static final String DRAWER_TYPE2 = "drawer_type2";
	public static final String HALLOWEEN_2015 = "halloween_2015";
	public static final String SHOW_UNREAD_NOTIFICATION = "show_unread_notification";

	public static final String PRIVACY = "privacy";
	public static final String Others = "others";

	public static final String ASSISTIVE_OPTIONS = "assistive_optins";

	/**
	 * Key-to-default map read by the three getters; the boxed type of the value (Integer, Boolean
	 * or String) decides which getter can read a key. Keys absent here, such as WATCH_FACE,
	 * LOCK_PATTERN, LAUNCH_NB, PRIVACY or ASSISTIVE_OPTIONS, get only sentinels from every getter.
	 */
	public static final Map<String, Object> DEFAULT_VALUE = new HashMap<>();

	static {
		// Filled once during class initialization, so the map is complete before any getter can
		// run.
		DEFAULT_VALUE.put(SharedPreferencesConstants.ICON_SIZE, 0);
		DEFAULT_VALUE.put(SharedPreferencesConstants.SHOW_LABELS, true);
		DEFAULT_VALUE.put(SharedPreferencesConstants.COLUMN_COUNT, 3);
		DEFAULT_VALUE.put(SharedPreferencesConstants.POSITION, 1);
		DEFAULT_VALUE.put(SharedPreferencesConstants.FORM_FACTOR, true);
		DEFAULT_VALUE.put(SharedPreferencesConstants.APP_SORT, 0);
		DEFAULT_VALUE.put(SharedPreferencesConstants.ENABLE_TASKS, true);
		DEFAULT_VALUE.put(SharedPreferencesConstants.STOCK_STYLE, false);
		DEFAULT_VALUE.put(SharedPreferencesConstants.DRAWER_STYLE_FOREGROUND, "#FFFFFFFF");
		DEFAULT_VALUE.put(SharedPreferencesConstants.DRAWER_STYLE_BACKGROUND, "#AA000000");
		DEFAULT_VALUE.put(SharedPreferencesConstants.QUICK_SETTINGS_STYLE_FOREGROUND, "#FFFFFFFF");
		DEFAULT_VALUE.put(SharedPreferencesConstants.QUICK_SETTINGS_STYLE_BACKGROUND, "#AA000000");
		DEFAULT_VALUE.put(SharedPreferencesConstants.LARGE_HANDLE, true);
		DEFAULT_VALUE.put(SharedPreferencesConstants.ENABLE_LOST_PHONE, false);
		DEFAULT_VALUE.put(SharedPreferencesConstants.LOST_PHONE_VIBRATION_PATTERN, 0);
		DEFAULT_VALUE.put(SharedPreferencesConstants.LOST_PHONE_SCREEN, true);
		DEFAULT_VALUE.put(SharedPreferencesConstants.WATCHFACE_COMPATIBILITY, false);
		DEFAULT_VALUE.put(SharedPreferencesConstants.ENABLE_DRAWER, true);
		DEFAULT_VALUE.put(SharedPreferencesConstants.ENABLE_HAPTIC, true);
		DEFAULT_VALUE.put(SharedPreferencesConstants.SHOW_BRIGHTNESS, true);
		DEFAULT_VALUE.put(SharedPreferencesConstants.MUSIC_PLAY_ON_WATCH, false);
		DEFAULT_VALUE.put(SharedPreferencesConstants.DRAWER_TYPE, true);
		// APP_LIST_LAYOUT and ASSISTIVE_ICON_SIZE below default to numeric-looking Strings, not
		// ints: getPreferenceIntegerValue returns Integer.MIN_VALUE for them, so they must be read
		// with getPreferenceStringValue.
		DEFAULT_VALUE.put(SharedPreferencesConstants.APP_LIST_LAYOUT, "2");
		DEFAULT_VALUE.put(SharedPreferencesConstants.VERSION, 0);
		DEFAULT_VALUE.put(SharedPreferencesConstants.DRAWER_STYLE, 0);
		DEFAULT_VALUE.put(SharedPreferencesConstants.QUICK_SETTINGS_STYLE, 0);
		DEFAULT_VALUE.put(SharedPreferencesConstants.ASSISTIVE_ICON, 0);
		DEFAULT_VALUE.put(SharedPreferencesConstants.ENABLE_ASSISTIVE_TOUCH, false);
		DEFAULT_VALUE.put(SharedPreferencesConstants.ASSISTIVE_ICON_SIZE, "0");
		DEFAULT_VALUE.put(SharedPreferencesConstants.SHOW_UNREAD_NOTIFICATION, true);
	}

	/**
	 * Returns the stored String or the key's String default. For a key whose default is not a
	 * String, e.g. ICON_SIZE (default 0), it returns null and never reads preferences. A value of
	 * another type stored under a String-default key makes SharedPreferences.getString throw
	 * ClassCastException.
	 */
	public static String getPreferenceStringValue(SharedPreferences preferences, String key) {
		Object value = DEFAULT_VALUE.get(key);

		if (value instanceof String) {
			return preferences.getString(key, (String) value);
		} else {
			return null;
		}
	}

	/**
	 * Integer.MIN_VALUE marks a key with no Integer default, e.g. SHOW_LABELS, and cannot be told
	 * apart from a stored MIN_VALUE; compare against it before using the result as a count or
	 * index.
	 */
	public static int getPreferenceIntegerValue(SharedPreferences preferences, String key) {
		Object value = DEFAULT_VALUE.get(key);

		if (value instanceof Integer) {
			return preferences.getInt(key, (Integer) value);
		} else {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * false comes back both for keys without a Boolean default and for a real stored or default
	 * false, so the result alone cannot tell them apart; e.g. COLUMN_COUNT yields false.
	 */
	public static boolean getPreferenceBooleanValue(SharedPreferences preferences, String key) {
		Object value = DEFAULT_VALUE.get(key);

		if (value instanceof Boolean) {
			return preferences.getBoolean(key, (Boolean) value);
		} else {
			return false;
		}
	}

	/**
	 * Builds a message path by prefixing a slash, e.g. "icon_size" becomes "/icon_size"; a null
	 * key yields "/null".
	 */
	public static String transferPreferenceKeyToMessagePath(String prefferenceKey) {
		return String.format("/%s", prefferenceKey);
	}
}
