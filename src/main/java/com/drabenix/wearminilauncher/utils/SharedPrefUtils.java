/*
 * Pushes one changed phone preference to the watch selected in WearApiHelper, then tells local
 * subscribers about the change.
 */
package com.drabenix.wearminilauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.OnPreferenceChangedEvent;
import com.google.android.gms.wearable.Node;

import de.greenrobot.event.EventBus;

/**
 * Sends phone-side preference changes to the current watch.
 */
public class SharedPrefUtils {

    /**
     * Sends the value of key as the message "/key" (payload: the value as text, colours as their
     * int) to the current watch, keeps it in that watch's own preference file (named by its node
     * id, copied back when the watch is picked again) and posts OnPreferenceChangedEvent.
     */
    public static void updatePreferenceToWatch(Context context, SharedPreferences sharedPreferences, String key) {
        // Reading through getAll returns the stored value with its own type, so one method serves
        // booleans, ints and strings; when the key is absent the call ends and nothing is sent.
        Object value = sharedPreferences.getAll().get(key);
        if (value == null) return;

        WearApiHelper wearApiHelper = WearApiHelper.getInstance(context);
        Node node = wearApiHelper.getCurrentNode();
        if (node != null) {
            // Each watch has a preference file named by its node id; values are copied there only
            // when a node is selected.
            SharedPreferences.Editor nodePrefs = context.getSharedPreferences(node.getId(), Context.MODE_PRIVATE).edit();
            if (value instanceof Boolean) {
                nodePrefs.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                nodePrefs.putInt(key, (Integer) value);
            } else {
                // Types other than Boolean and Integer, such as Float or Long, are stored as their
                // text.
                nodePrefs.putString(key, value.toString());
            }
            nodePrefs.apply();
        }
        // The payload is the value's text in the default charset, e.g. an int 42 is sent as the
        // bytes of "42"; this call is made even when no node was found above.
        wearApiHelper.sendMessageToCurrentNode(SharedPreferencesConstants.transferPreferenceKeyToMessagePath(key),
                value.toString().getBytes());
        // The event is posted on EventBus's default bus, after the message has been sent.
        EventBus.getDefault().post(new OnPreferenceChangedEvent(key));
    }
}
