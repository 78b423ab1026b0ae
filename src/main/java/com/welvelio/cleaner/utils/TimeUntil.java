/*
 * Formats a time as a day key. Because the key runs from year to day, two keys compare correctly
 * as plain strings.
 */
package com.welvelio.cleaner.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings for comparing days.
 */
public class TimeUntil {

    /** The local calendar day of millis as yyyyMMdd, e.g. "20261216". */
    public static String getTimeyyyyMMdd(long millis) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; the day is
        // taken in the default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
    }
}
