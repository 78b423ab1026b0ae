/*
 * Holds the string keys used for SharedPreferences entries across the app, plus the name of the
 * "settings" preference file. The values are the literal keys stored on disk, so changing one
 * leaves data saved under the old key unreachable.
 */
package com.drabenix.wearminilauncher.core;

public class Constants {

    public static final String CURRENT_VERSION = "current_version";
    public static final String DEV_MODE = "dev_mode";
    public static final String USER_GUIDE_ONE = "USER_GUIDE_ONE";
    public static final String USER_GUIDE_TWO = "USER_GUIDE_TWO";
    public static final String LOCK_PATTERN_ACTIVATED = "LOCK_PATTERN_ACTIVATED";
    /**
     * This is a file name rather than a key. Other classes open it with
     * getSharedPreferences(PREFS_NAME, MODE_PRIVATE) to read user options such as enable_tasks and
     * privacy.
     */
    public static final String PREFS_NAME = "settings";
    /**
     * The application reads this with a default of true and writes false once its first-launch
     * setup has been queued.
     */
    public static final String FIRST_LAUNCH = "first_launch";
    public static final String FIRST_LAUNCH_DAY = "first_launch_day";
    public static final String LAUNCH_DAYS = "launch_days";
    public static final String LAST_HEARTBEAT_DAY = "last_hearbeat_day";
    public static final String TASK_RETRIEVED = "task_retrieved";
    public static final String DISABLER_APP_RETRIEVED = "disabler_app_retrieved";
    public static final String DEBUG_ENABLED = "debug_enabled";
    public static final String PHONE_CALL_UNREAD_INDEX = "PHONE_CALL_UNREAD_INDEX";
    public static final String INSTANT_MESSAGE_UNREAD_INDEX = "INSTANT_MESSAGE_UNREAD_INDEX";
    public static final String CALENDAR_UNREAD_INDEX = "CALENDAR_UNREAD_INDEX";
    public static final String GMAIL_UNREAD_INDEX = "GMAIL_UNREAD_INDEX";
    public static final String PHONE_CALL_UNREAD = "PHONE_CALL_UNREAD";
    public static final String INSTANT_MESSAGE_UNREAD = "INSTANT_MESSAGE_UNREAD";
    public static final String CALENDAR_UNREAD = "CALENDAR_UNREAD";
    public static final String GMAIL_UNREAD = "GMAIL_UNREAD";
    public static final String LOCK_SCREEN_POSITION = "lock_screen_position";
    public static final String SHAPE_DETECT = "shape_detect";
    public static final String LOCK_SCREEN_LEARNT = "lock_screen_learnt";
    public static final String TUTO_SHOWN = "tuto_shown";
    /**
     * When this key is true, the application leaves startTime at 0.
     */
    public static final String START_DRAWER_TIME_TEST = "START_DRAWER_TIME_TEST";
    public static final String PHONE_NODE_ID = "PHONE_NODE_ID";
}
