/*
 * Service that applies phone messages to preferences on the watch. /SWITCH_WATCH_FACE stores the
 * chosen face name, and the sync paths copy JSON entries into either default preferences or a
 * per-face preferences file. A WearableAPIHelper keeps a client whose connection is only recorded;
 * data changes and peer events are only logged.
 */
package com.renrifen.watchface.miniwatchface;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to DataItems and Messages.
 */
public class DataLayerListenerService extends WearableListenerService {
    private static final String TAG = "WearDataLayer";

    private WearableAPIHelper mWearApiHelper;
    private GlobalWearApiHelper mGA;

    /**
     * Stays null until the helper reports a connection; package-visible.
     */
    GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("wear", "DataLayerListenerService onCreate");
        mGA = GlobalWearApiHelper.getInstance(getApplicationContext());
        // Only the connected callback acts; suspension and failure are ignored.
        mWearApiHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {
                mGoogleApiClient = apiClient;
                LOGD(TAG,"onWearableAPIConnected");
            }

            @Override
            public void onWearableAPIConnectionSuspended(int cause) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult result) {

            }
        });
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        LOGD(TAG, "onDataChanged: " + dataEvents);
    }

    @Override
    public void onDestroy() {
        // The helper's connection is released and the reference dropped before the service is torn
        // down.
        mWearApiHelper.onDestroy();
        mWearApiHelper = null;
        Log.d("wear", "DataLayerListenerService onDestroy");
        super.onDestroy();
    }

    /**
     * On /PREFERENCE_SYNC, JSON entries are copied into default preferences (on
     * /<FACE>_PREFERENCES_SYNC into that face's file); /SWITCH_WATCH_FACE sets watch_face. Only int, String and
     * boolean values are written; numbers too large for int, doubles, nested objects and nulls are
     * skipped. Malformed JSON commits nothing.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        LOGD(TAG, "onMessageReceived: " + messageEvent);
        String path = messageEvent.getPath();
        if (path.equals("/SWITCH_WATCH_FACE")) {
            // The payload is decoded with the platform default charset and committed
            // synchronously.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("watch_face", new String(messageEvent.getData())).commit();
        } else if (path.equals("/PREFERENCE_SYNC") || path.endsWith("_PREFERENCES_SYNC")) {
            // A face's settings (/WMW_PREFERENCES_SYNC etc.) go to that face's file, e.g. wmw_settings.
            SharedPreferences sp = path.equals("/PREFERENCE_SYNC") ? PreferenceManager.getDefaultSharedPreferences(this)
                    : getSharedPreferences(path.substring(1, path.indexOf("_PREFERENCES_SYNC")).toLowerCase() + "_settings", MODE_PRIVATE);
            // The file name is the text between the leading slash and the first
            // "_PREFERENCES_SYNC", lowercased: /HUAWEI_PREFERENCES_SYNC writes huawei_settings,
            // the file HuaWeiScene reads.
            SharedPreferences.Editor editor = sp.edit();
            String data = new String(messageEvent.getData());
            JSONObject json;
            try {
                json = new JSONObject(data);
                Iterator<String> keys = json.keys();
                // The editor never clears, so stored keys that are absent from the payload keep
                // their values.
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = json.get(key);
                    if (value instanceof Integer) {
                        editor.putInt(key, (Integer)value);
                    } else if (value instanceof String) {
                        editor.putString(key, (String)value);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean)value);
                    }
                }
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPeerConnected(Node peer) {
        LOGD(TAG, "onPeerConnected: " + peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        LOGD(TAG, "onPeerDisconnected: " + peer);
    }

    /**
     * Logs only when debug logging is enabled for the tag; Log.isLoggable defaults to INFO, so
     * these messages are silent unless the tag's level is raised.
     */
    public static void LOGD(final String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }
}
