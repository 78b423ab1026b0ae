/*
 * Holds the DataMap key under which the app list is exchanged.
 */
package com.drabenix.wearminilauncher.common;

public class DataMapKeys {
    public static final String APPS_KEY = "apps_key";

}
