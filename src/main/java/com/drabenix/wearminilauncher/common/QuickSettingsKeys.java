/*
 * Holds shared string constants of two kinds. Three are dot-qualified names carrying the package
 * prefix (ACTION, APP_LAUNCHED_ACTION and APP_CLOSED_ACTION), and eight are short lowercase keys.
 */
package com.drabenix.wearminilauncher.common;

public class QuickSettingsKeys {
	
	public static final String ACTION					 	= "com.drabenix.wearminilauncher.RETRIEVE_QUICK_SETTINGS";
	public static final String WIFI							= "wifi";
	public static final String RING_TYPE					= "ring_type";
	public static final String RING_VOLUME					= "ring_volume";
	public static final String MEDIA_VOLUME					= "media_volume";
	public static final String TETHERING_ON					= "tethering_on";
	public static final String BATTERY_LEVEL				= "battery_level";
	public static final String BATTERY_PLUGGED				= "battery_plugged";
	public static final String QUICK_SETTINGS				= "quick_settings";
	public static final String APP_LAUNCHED_ACTION			= "com.drabenix.wearminilauncher.APPLAUNCHED";
	public static final String APP_CLOSED_ACTION			= "com.drabenix.wearminilauncher.APPCLOSED";
}
