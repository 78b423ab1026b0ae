/*
 * An EventBus payload that carries the SharedPreferences object that was written, so subscribers
 * can read the new values from it.
 */
package com.drabenix.wearminilauncher.core.bus;

import android.content.SharedPreferences;

/**
 * Many preferences were written at once (e.g. copied from a watch's own file); screens reload.
 */
public class PreferenceBatchUpdateEvent {
    public SharedPreferences mSharedPreferences;

    public PreferenceBatchUpdateEvent(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }
}
