/*
 * Supplies default settings for four watch-face variants, keyed by the string constants at the top
 * and bottom of the class. Each nested class has a static initializer that fills one map of
 * key-to-default values. It also fills four label maps that sort a subset of those keys into
 * interactive, appearance, color and general groups with display text. The shared location and
 * goal keys declared at the end are compile-time constants, so the nested initializers can use
 * them even though they appear later in the source. Each nested class initializes on first use,
 * independently of the others.
 */
package com.drabenix.wearminilauncher.common;

import java.util.HashMap;

/**
 * Group names for the four watch-face variants; each is a plain string and carries no link to the
 * matching defaults class.
 */
public class WatchFacePreferenceKeys {
    public static final String ASUS_SETTINGS = "asus_settings";
	public static final String HUAWEI_SETTINGS = "huawei_settings";
	public static final String MOTO_SETTINGS = "moto_settings";
	public static final String WMW_SETTINGS = "wmw_settings";
	
    /**
     * Defaults for the first variant. pairs holds every default, while the label maps name only
     * the user-facing keys, so the seven location and goal keys have defaults but no label.
     */
    public static class AsusDefaults {

		/**
		 * Values mix String, Integer and Boolean, and many numbers are stored as Strings (e.g.
		 * "6000"), so a reader must cast to the exact type put here.
		 */
		private static HashMap<String, Object> pairs = new HashMap<>();

		/**
		 * Returns the live static map, not a copy: a caller that puts or removes entries changes
		 * the defaults every later caller sees.
		 */
		public static HashMap<String, Object> getPairs() {
			return pairs;
		}

		/**
		 * Label maps from key to display text, public and non-final, assigned only in the static
		 * block below; being HashMaps, iterating them gives entries in no fixed order.
		 */
		public static HashMap<String, String> interactiveOptions;
		public static HashMap<String, String> appearance;
		public static HashMap<String, String> colors;
		public static HashMap<String, String> general;
		
		static {
			pairs.put("bg", "1");
			// Widget slots take identifier strings with a "system." prefix; interactive_options
			// below covers the rest of the face, per its label.
			pairs.put("left_widget", "system.applist");
			pairs.put("center_widget", "system.quicksettings");
			pairs.put("right_widget", "system.findmyphone");
			pairs.put("interactive_options", "system.null");
			pairs.put("icon_color", -5460303);
			pairs.put("weather_unit", "2");
			pairs.put("screen_time", "1");
			pairs.put("update_weather_time", "7");
			pairs.put("launcher_background", false);
			// Location and goal defaults, identical across all four nested classes: custom
			// location off, empty address and woeid, and goals of 6000, 60, 2300 and 5 stored as
			// Strings.
			pairs.put(PREF_USE_CUSTOM_LOCATION, false);
			pairs.put(PREF_KEY_CUSTOM_ADDRESS, "");
			pairs.put(PREF_KEY_CUSTOM_WOEID, "");
			pairs.put(PREF_STEP_COUNT_GOAL, "6000");
			pairs.put(PREF_ACTIVE_TIME_GOAL, "60");
			pairs.put(PREF_CALORIE_GOAL, "2300");
			pairs.put(PREF_DISTANCE_COUNT_GOAL, "5");

			// Every label key here is also a pairs key, so a label and its default can be looked
			// up with the same string.
			interactiveOptions = new HashMap<>();
			interactiveOptions.put("left_widget", "Left widget");
			interactiveOptions.put("center_widget", "Middle widget");
			interactiveOptions.put("right_widget", "Right widget");
			interactiveOptions.put("interactive_options", "All other area");

			appearance = new HashMap<>();
			appearance.put("bg", "Watch face background");

			colors = new HashMap<>();
			colors.put("icon_color", "Color of icons");

			general = new HashMap<>();
			general.put("weather_unit", "Temperature unit");
			general.put("screen_time", "Screen on time");
			general.put("update_weather_time", "Weather update interval");
			general.put("launcher_background", "Apply this background on the launcher");
		}

	}

	/**
	 * Second variant with the same layout, but its widget slots are upper, center and under,
	 * center defaults to "system.battery", and it adds watch_hands, date and hand_color.
	 */
	public static class HuaweiDefaults {

		private static HashMap<String, Object> pairs = new HashMap<>();

		public static HashMap<String, Object> getPairs() {
			return pairs;
		}

		public static HashMap<String, String> interactiveOptions;
		public static HashMap<String, String> appearance;
		public static HashMap<String, String> colors;
		public static HashMap<String, String> general;

		static {
			pairs.put("bg", "1");
			pairs.put("watch_hands", "1");
			pairs.put("date", "1");
			pairs.put("icon_color", -1);
			pairs.put("hand_color", -1);
			pairs.put("upper_widget", "system.applist");
			pairs.put("center_widget", "system.battery");
			pairs.put("under_widget", "system.findmyphone");
			pairs.put("interactive_options", "system.null");
			pairs.put("weather_unit", "2");
			pairs.put("screen_time", "1");
			pairs.put("update_weather_time", "7");
			pairs.put("launcher_background", false);
			pairs.put(PREF_USE_CUSTOM_LOCATION, false);
			pairs.put(PREF_KEY_CUSTOM_ADDRESS, "");
			pairs.put(PREF_KEY_CUSTOM_WOEID, "");
			pairs.put(PREF_STEP_COUNT_GOAL, "6000");
			pairs.put(PREF_ACTIVE_TIME_GOAL, "60");
			pairs.put(PREF_CALORIE_GOAL, "2300");
			pairs.put(PREF_DISTANCE_COUNT_GOAL, "5");

			interactiveOptions = new HashMap<>();
			interactiveOptions.put("upper_widget", "Upper widget");
			interactiveOptions.put("center_widget", "Middle widget");
			interactiveOptions.put("under_widget", "Lower widget");
			interactiveOptions.put("interactive_options", "All other area");

			appearance = new HashMap<>();
			appearance.put("bg", "Watch face background");
			appearance.put("watch_hands", "Watch hands");
			appearance.put("date", "Date");

			colors = new HashMap<>();
			colors.put("icon_color", "Color of icons");
			colors.put("hand_color", "Color of hands");

			general = new HashMap<>();
			general.put("weather_unit", "Temperature unit");
			general.put("screen_time", "Screen on time");
			general.put("update_weather_time", "Weather update interval");
			general.put("launcher_background", "Apply this background on the launcher");
		}

	}

	/**
	 * Third variant: adds little_word, foreground and background colors and an hour_format general
	 * setting to the common widget, weather and screen keys.
	 */
	public static class MotoDefaults {

		private static HashMap<String, Object> pairs = new HashMap<>();

		public static HashMap<String, Object> getPairs() {
			return pairs;
		}

		public static HashMap<String, String> interactiveOptions;
		public static HashMap<String, String> appearance;
		public static HashMap<String, String> colors;
		public static HashMap<String, String> general;

		static {
			pairs.put("bg", "1");
			pairs.put("little_word", "1");
			pairs.put("foreground_color", -1);
			pairs.put("background_color", -15285803);
			pairs.put("left_widget", "system.applist");
			pairs.put("center_widget", "system.quicksettings");
			pairs.put("right_widget", "system.findmyphone");
			pairs.put("interactive_options", "system.null");
			pairs.put("weather_unit", "2");
			pairs.put("hour_format", "1");
			pairs.put("screen_time", "1");
			pairs.put("update_weather_time", "7");
			pairs.put("launcher_background", false);
			pairs.put(PREF_USE_CUSTOM_LOCATION, false);
			pairs.put(PREF_KEY_CUSTOM_ADDRESS, "");
			pairs.put(PREF_KEY_CUSTOM_WOEID, "");
			pairs.put(PREF_STEP_COUNT_GOAL, "6000");
			pairs.put(PREF_ACTIVE_TIME_GOAL, "60");
			pairs.put(PREF_CALORIE_GOAL, "2300");
			pairs.put(PREF_DISTANCE_COUNT_GOAL, "5");

			interactiveOptions = new HashMap<>();
			interactiveOptions.put("left_widget", "Left widget");
			interactiveOptions.put("center_widget", "Middle widget");
			interactiveOptions.put("right_widget", "Right widget");
			interactiveOptions.put("interactive_options", "All other area");

			appearance = new HashMap<>();
			appearance.put("bg", "Watch face background");
			appearance.put("little_word", "Little word");

			colors = new HashMap<>();
			colors.put("foreground_color", "Foreground Color");
			colors.put("background_color", "Background color");

			general = new HashMap<>();
			general.put("weather_unit", "Temperature unit");
			general.put("hour_format", "Time format");
			general.put("screen_time", "Screen on time");
			general.put("update_weather_time", "Weather update interval");
			general.put("launcher_background", "Apply this background on the launcher");
		}

	}

	/**
	 * Fourth variant, with the most keys: dial, needle, border and widget-background appearance
	 * choices, two Boolean toggles, three colors, and hour and date formats.
	 */
	public static class WMWDefaults {

		private static HashMap<String, Object> pairs = new HashMap<>();

		public static HashMap<String, Object> getPairs() {
			return pairs;
		}

		public static HashMap<String, String> interactiveOptions;
		public static HashMap<String, String> appearance;
		public static HashMap<String, String> colors;
		public static HashMap<String, String> general;

		static {
			pairs.put("bg", "9");
			pairs.put("bg_widget", "2");
			pairs.put("marker", "3");
			pairs.put("needle", "1");
			pairs.put("border", "2");
			// show_analog_time is labeled under appearance and show_outer_dial under general,
			// though both are Booleans stored side by side here.
			pairs.put("show_analog_time", false);
			pairs.put("show_outer_dial", true);
			pairs.put("needle_color", -11076948);
			pairs.put("marker_color", -16662903);
			pairs.put("background_color", -5648985);
			pairs.put("left_widget", "system.applist");
			pairs.put("center_widget", "system.quicksettings");
			pairs.put("right_widget", "system.findmyphone");
			pairs.put("interactive_options", "system.null");
			pairs.put("weather_unit", "2");
			pairs.put("hour_format", "1");
			pairs.put("date_format", "2");
			pairs.put("screen_time", "1");
			pairs.put("update_weather_time", "7");
			pairs.put("launcher_background", false);
			pairs.put(PREF_USE_CUSTOM_LOCATION, false);
			pairs.put(PREF_KEY_CUSTOM_ADDRESS, "");
			pairs.put(PREF_KEY_CUSTOM_WOEID, "");
			pairs.put(PREF_STEP_COUNT_GOAL, "6000");
			pairs.put(PREF_ACTIVE_TIME_GOAL, "60");
			pairs.put(PREF_CALORIE_GOAL, "2300");
			pairs.put(PREF_DISTANCE_COUNT_GOAL, "5");

			interactiveOptions = new HashMap<>();
			interactiveOptions.put("left_widget", "Left widget");
			interactiveOptions.put("center_widget", "Middle widget");
			interactiveOptions.put("right_widget", "Right widget");
			interactiveOptions.put("interactive_options", "All other area");

			appearance = new HashMap<>();
			appearance.put("bg", "Watch face background");
			appearance.put("bg_widget", "Widget background");
			appearance.put("marker", "Dial");
			appearance.put("needle", "Watch hand");
			appearance.put("border", "Watch face border");
			appearance.put("show_analog_time", "Analog watch hand");

			// Color labels reuse the text of the appearance labels ("Watch hand", "Dial") but
			// point at different keys, so lookups must go by key, not label.
			colors = new HashMap<>();
			colors.put("needle_color", "Watch hand");
			colors.put("marker_color", "Dial");
			colors.put("background_color", "Digital display background");

			general = new HashMap<>();
			general.put("show_outer_dial", "Show outer dial");
			general.put("weather_unit", "Temperature unit");
			general.put("hour_format", "Time format");
			general.put("date_format", "Date format");
			general.put("screen_time", "Screen on time");
			general.put("update_weather_time", "Weather update interval");
			general.put("launcher_background", "Apply this background on the launcher");
		}

	}
    
    /**
     * Shared key names. The custom location and goal keys feed every pairs map; PREF_KEY_WOEID and
     * the current address, current location and weather data keys get no default in any of them.
     */
    public static final String PREF_KEY_WOEID = "woeid";
    public static final String PREF_KEY_CUSTOM_WOEID = "custom_woeid";
    public static final String PREF_KEY_CUSTOM_ADDRESS = "custom_address";
    public static final String PREF_USE_CUSTOM_LOCATION = "use_custom_location";
	public static final String PREF_KEY_CURRENT_ADDRESS = "current_address";
	public static final String PREF_KEY_CURRENT_LOCATION = "current_location";
	public static final String PREF_KEY_WEATHER_DATA = "weather_data";
    public static final String PREF_STEP_COUNT_GOAL = "step_count_goal";
    public static final String PREF_ACTIVE_TIME_GOAL = "active_time_goal";
    public static final String PREF_CALORIE_GOAL = "calorie_goal";
    public static final String PREF_DISTANCE_COUNT_GOAL = "distance_count_goal";
}
