/*
 * Wraps one named, private preferences file. Every Prefs object reads and writes that same file,
 * and each write is applied on its own.
 */
package com.welvelio.cleaner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over the cleaner's SharedPreferences file. A missing key reads as 0 (or the given
 * default).
 */
public class Prefs {
    /**
     * All instances share this file name, so a key written through one Prefs is visible through
     * any other.
     */
    private static final String FILE = "cleaner_prefs";

    private final SharedPreferences mPrefs;

    private Prefs(Context context) {
        mPrefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; Android returns the same SharedPreferences object for the
     * same name, so the wrappers see the same data.
     */
    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public long readLong(String key) {
        return readLong(key, 0L);
    }

    public long readLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    public void writeLong(String key, long value) {
        // apply saves to disk in the background, while later reads in this process already see the
        // new value.
        mPrefs.edit().putLong(key, value).apply();
    }

    public int readInt(String key) {
        // A missing key reads as 0.
        return mPrefs.getInt(key, 0);
    }

    public void writeInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        // After removal, reads return their default again.
        mPrefs.edit().remove(key).apply();
    }
}
