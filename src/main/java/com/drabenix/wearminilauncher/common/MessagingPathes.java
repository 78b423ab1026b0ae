/*
 * Gathers path strings as public static final constants in one place so that both sides of a
 * message exchange can refer to the same values. Each value is a slash followed by the constant's
 * own name, apart from two that omit the slash, so all values are distinct. Names often come in
 * related sets, such as GET_x and SEND_x, or OPEN_x, GET_x_UNREAD and SEND_x_UNREAD. Every field
 * is a compile-time constant, so callers get the literal inlined and can use the fields as switch
 * case labels. Changing a value means recompiling every class that reads it.
 */
package com.drabenix.wearminilauncher.common;

/**
 * Only static fields are declared, so members are read through the class name; the implicit public
 * constructor gives an instance nothing extra.
 */
public class MessagingPathes {
    public static final String PING = "/PING";
    public static final String PONG = "/PONG";
    public static final String INFO = "/INFO";
    public static final String POSITION = "/POSITION";
    public static final String WEATHER_DATA = "/WEATHER_DATA";
    public static final String EXCEPTION = "/EXCEPTION";
    public static final String OPEN_INSTANT_MESSAGE = "/OPEN_INSTANT_MESSAGE";
    /**
     * GET_ and SEND_ versions of the same topic are separate strings, so a handler that checks for
     * one never matches the other.
     */
    public static final String GET_INSTANT_MESSAGE_UNREAD = "/GET_INSTANT_MESSAGE_UNREAD";
    public static final String SEND_INSTANT_MESSAGE_UNREAD = "/SEND_INSTANT_MESSAGE_UNREAD";
    public static final String OPEN_PHONE_CALL = "/OPEN_PHONE_CALL";
    public static final String GET_PHONE_CALL_UNREAD = "/GET_PHONE_CALL_UNREAD";
    public static final String SEND_PHONE_CALL_UNREAD = "/SEND_PHONE_CALL_UNREAD";
    public static final String PHONE_CALL_STARTED = "/PHONE_CALL_STARTED";
    public static final String PHONE_CALL_ENDED = "/PHONE_CALL_ENDED";
    public static final String OPEN_GMAIL = "/OPEN_GMAIL";
    public static final String GET_GMAIL_UNREAD = "/GET_GMAIL_UNREAD";
    public static final String SEND_GMAIL_UNREAD = "/SEND_GMAIL_UNREAD";
    public static final String OPEN_CALENDAR = "/OPEN_CALENDAR";
    public static final String GET_CALENDAR_UNREAD = "/GET_CALENDAR_UNREAD";
    public static final String SEND_CALENDAR_UNREAD = "/SEND_CALENDAR_UNREAD";
    public static final String OPEN_LINK = "/OPEN_LINK";
    public static final String APP_LIST = "/APP_LIST";
    public static final String APP_ICONS = "/APP_ICONS";
    public static final String UNINSTALL = "/UNINSTALL";
    /**
     * Paths must be compared as whole strings, because several share prefixes, such as LAUNCH with
     * LAUNCH_SETTINGS and LAUNCH_FINISH. A startsWith test on "/LAUNCH" would match all three.
     */
    public static final String LAUNCH = "/LAUNCH";
    public static final String LAUNCH_SETTINGS = "/LAUNCH_SETTINGS";
    public static final String LOCK_PATTERN = "/LOCK_PATTERN";
    public static final String LOCK_PATTERN_FALLBACK = "/LOCK_PATTERN_FALLBACK";
    public static final String LOCK_PATTERN_UNLOCK = "/LOCK_PATTERN_UNLOCK";
    public static final String LAUNCH_FINISH = "/LAUNCH_FINISH";
    public static final String PREFERENCES = "/PREFERENCES";
    public static final String GET_PREFERENCES = "/GET_PREFERENCES";
    public static final String UPDATE_PREFS = "/UPDATE_PREFS";
    public static final String UPDATE_PREFS_CUSTOM = "/UPDATE_PREFS_CUSTOM";
    public static final String APP_SORT = "/APP_SORT";
    public static final String STOCK_STYLE = "/STOCK_STYLE";
    public static final String SHOW_LABELS = "/SHOW_LABELS";
    public static final String ASSISTIVE_OPTIONS = "/ASSISTIVE_OPTIONS";
    public static final String DEBUG_DATA = "/DEBUG_DATA";
    /**
     * PHONE_LOCK is a prefix of PHONE_LOCK_RESULT two lines below, which is exactly the case the
     * whole-string rule guards against.
     */
    public static final String PHONE_LOCK = "/PHONE_LOCK";
    public static final String PHONE_RING = "/PHONE_RING";
    public static final String PHONE_LOCK_RESULT = "/PHONE_LOCK_RESULT";
    public static final String GET_DEBUG_DATA = "/GET_DEBUG_DATA";
    public static final String ENABLE_DEBUG = "/ENABLE_DEBUG";
    public static final String UPDATE_APP = "/UPDATE_APP";
    public static final String MUSIC_PLAY_PAUSE = "/MUSIC_PLAY_PAUSE";
    public static final String MUSIC_PREVIOUS = "/MUSIC_PREVIOUS";
    public static final String MUSIC_NEXT = "/MUSIC_NEXT";
    public static final String ACTIVATE_SERVICE = "/ACTIVATE_SERVICE";
    /**
     * The four *_PREFERENCES_SYNC paths share a suffix and differ only in their leading token;
     * each is still its own exact string.
     */
    public static final String HUAWEI_PREFERENCES_SYNC = "/HUAWEI_PREFERENCES_SYNC";
    public static final String MOTO_PREFERENCES_SYNC = "/MOTO_PREFERENCES_SYNC";
    public static final String ASUS_PREFERENCES_SYNC = "/ASUS_PREFERENCES_SYNC";
    public static final String WMW_PREFERENCES_SYNC = "/WMW_PREFERENCES_SYNC";
    public static final String DRAWER_BACKGROUND = "/DRAWER_BACKGROUND";
    public static final String DRAWER_FOREGROUND = "/DRAWER_FOREGROUND";
    public static final String DRAWER_TYPE = "/DRAWER_TYPE";
    public static final String DRAWER_STYLE = "/DRAWER_STYLE";
    public static final String ICON_SIZE = "/ICON_SIZE";
    public static final String COLUMN_COUNT = "/COLUMN_COUNT";
    public static final String HAPTIC = "/HAPTIC";
    public static final String GET_NAME = "/GET_NAME";
    public static final String SEND_NAME = "/SEND_NAME";
    public static final String GET_WATCH_MODEL = "/GET_WATCH_MODEL";
    public static final String SEND_WATCH_MODEL = "/SEND_WATCH_MODEL";
    public static final String FORM_FACTOR = "/FORM_FACTOR";
    public static final String GA_SCREEN_NAME = "/GA_SCREEN_NAME";
    public static final String GA_SEND_EVENT = "/GA_SEND_EVENT";
    public static final String LOST_PHONE_VIBRATION_PATTERN = "/LOST_PHONE_VIBRATION_PATTERN";
    public static final String LOST_PHONE_SCREEN = "/LOST_PHONE_SCREEN";
    public static final String NOTIFY_MESSAGE = "/NOTIFY_MESSAGE";
    public static final String ENABLE_LOST_PHONE = "/ENABLE_LOST_PHONE";
    public static final String QUICK_SETTINGS_STYLE = "/QUICK_SETTINGS_STYLE";
    public static final String GET_QUICK_SETTINGS = "/GET_QUICK_SETTINGS";
    public static final String SEND_QUICK_SETTINGS = "/SEND_QUICK_SETTINGS";
    public static final String CHANGE_RINGER_STATE = "/CHANGE_RINGER_STATE";
    public static final String CHANGE_MEDIA_VOLUME = "/CHANGE_MEDIA_VOLUME";
    public static final String CHANGE_WIFI_STATE = "/CHANGE_WIFI_STATE";
    public static final String CHANGE_TETHERING = "/CHANGE_TETHERING";
    public static final String QUICK_SETTINGS_BACKGROUND = "/QUICK_SETTINGS_BACKGROUND";
    public static final String QUICK_SETTINGS_FOREGROUND = "/QUICK_SETTINGS_FOREGROUND";
    public static final String LARGE_HANDLE = "/LARGE_HANDLE";
    public static final String FITNESS_DATA = "/FITNESS_DATA";
    public static final String BATTERY_DATA = "/BATTERY_DATA";
    public static final String QUICK_SETTINGS_ENTRIES = "/QUICK_SETTINGS_ENTRIES";
    public static final String SWITCH_WATCH_FACE = "/SWITCH_WATCH_FACE";
    public static final String ENABLE_TASKS = "/ENABLE_TASKS";
    /**
     * This value and the next have no leading slash, so they match only a path built from these
     * same constants or written without the slash.
     */
    public static final String SEND_WATCH_FACE_PREFERENCE = "SEND_WATCH_FACE_PREFERENCE";
    public static final String GET_WATCH_FACE_PREFERENCE = "GET_WATCH_FACE_PREFERENCE";
    public static final String GET_WATCH_FACE = "/GET_WATCH_FACE";
    public static final String SEND_WATCH_FACE = "/SEND_WATCH_FACE";
    public static final String GET_APP_LIST = "/GET_APP_LIST";
    public static final String GET_APP_ICON = "/GET_APP_ICON";
    /**
     * ENABLE_LOCK_PHONE and PHONE_LOCK use the same words in a different order and are distinct
     * strings, so word order matters in every comparison.
     */
    public static final String ENABLE_LOCK_PHONE = "/ENABLE_LOCK_PHONE";
}
