/*
 * An EventBus payload naming the changed preference key, so subscribers can react to that key
 * alone.
 */
package com.drabenix.wearminilauncher.core.bus;

/**
 * A preference was changed on the phone and sent to the current watch.
 */
public class OnPreferenceChangedEvent {
    public String mKey;

    public OnPreferenceChangedEvent(String key) {
        mKey = key;
    }
}
