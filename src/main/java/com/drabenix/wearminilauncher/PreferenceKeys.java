/*
 * Holds the shared preference key string used for the watch model.
 */
package com.drabenix.wearminilauncher;

public class PreferenceKeys {
    public static final String WATCH_MODEL = "WATCH_MODEL";
}
