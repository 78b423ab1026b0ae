/*
 * Stand-in for com.haibison.android.lockpattern.util.Settings (android-lockpattern library).
 * This is a small replacement written for this project, not the real library.
 *
 * Display settings read by LockPatternActivity, stored in the app's SharedPreferences file
 * "lockpattern_settings": the minimum number of dots a new pattern must connect (default 4,
 * at least 1, at most 9) and the number of wrong attempts allowed when comparing (default 5, at
 * least 1).
 */
package com.haibison.android.lockpattern.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Settings {

    static final String PREFS_NAME = "lockpattern_settings";

    private Settings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static final class Display {
        static final String KEY_MIN_WIRED_DOTS = "min_wired_dots";
        static final String KEY_MAX_RETRIES = "max_retries";
        public static final int DEFAULT_MIN_WIRED_DOTS = 4;
        public static final int DEFAULT_MAX_RETRIES = 5;

        private Display() {
        }

        public static void setMinWiredDots(Context context, int dots) {
            prefs(context).edit().putInt(KEY_MIN_WIRED_DOTS, Math.max(1, Math.min(9, dots))).apply();
        }

        public static int getMinWiredDots(Context context) {
            return prefs(context).getInt(KEY_MIN_WIRED_DOTS, DEFAULT_MIN_WIRED_DOTS);
        }

        public static void setMaxRetries(Context context, int retries) {
            prefs(context).edit().putInt(KEY_MAX_RETRIES, Math.max(1, retries)).apply();
        }

        public static int getMaxRetries(Context context) {
            return prefs(context).getInt(KEY_MAX_RETRIES, DEFAULT_MAX_RETRIES);
        }
    }
}
