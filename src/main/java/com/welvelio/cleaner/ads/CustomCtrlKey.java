/*
 * String keys for the quick full-screen ad entries and the app-lock native ad; code that reads
 * them must use these exact strings.
 */
package com.welvelio.cleaner.ads;

public class CustomCtrlKey {

    public final static String QUICK_FULL_AD = "quick_full_ad";
    public final static String QUICK_FULL_COUNT = "quick_full_count";
    public final static String QUICK_FULL_TIME = "quick_full_time";


    public final static String APP_LOCK_NATIVE = "app_lock_native";
}
