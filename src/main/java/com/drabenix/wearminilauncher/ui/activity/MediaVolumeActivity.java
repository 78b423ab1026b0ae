/*
 * Keeps a 0-100 seek bar in step with the phone. onCreate registers for the
 * RETRIEVE_QUICK_SETTINGS broadcast and then sends /GET_QUICK_SETTINGS, and the reply's
 * "media_volume" moves the bar. User drags and button taps each send the resulting value as
 * decimal text. The receiver is registered from onCreate until onDestroy.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.WearApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's media volume (0-100) as a screen of its own: the bar and the + / - buttons send
 * /CHANGE_MEDIA_VOLUME; the phone's quick-settings state sets the bar.
 */
public class MediaVolumeActivity extends Activity {

    private SeekBar seekBar;

    /**
     * Setting the bar from code reports fromUser false, so values from the phone are not sent back
     * as a change.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The extra carries the quick-settings JSON; a missing extra or missing key leaves
                // the bar unchanged.
                seekBar.setProgress(new JSONObject(intent.getStringExtra("quick_settings")).getInt("media_volume"));
            } catch (JSONException | NullPointerException e) {
                // no volume in the state
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_volume_activity);
        seekBar = (SeekBar) findViewById(R.id.media_seekbar);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send, and every step of a drag sends its own message.
                if (fromUser) {
                    sendVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.media_volume_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SeekBar clamps to 0..max, so 98 + 5 becomes 100, and the clamped value is
                // what gets sent. This setProgress reports fromUser false, so the listener does
                // not send it a second time.
                seekBar.setProgress(seekBar.getProgress() + 5);
                sendVolume(seekBar.getProgress());
            }
        });
        findViewById(R.id.media_volume_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBar.setProgress(seekBar.getProgress() - 5);
                sendVolume(seekBar.getProgress());
            }
        });
        // Registered before the request goes out, so the reply cannot arrive before anything is
        // listening.
        registerReceiver(receiver, new IntentFilter("com.drabenix.wearminilauncher.RETRIEVE_QUICK_SETTINGS"));
        WearApiHelper.getInstance(this).sendMessageToCurrentNode("/GET_QUICK_SETTINGS");
    }

    private void sendVolume(int volume) {
        WearApiHelper.getInstance(this).sendMessageToCurrentNode("/CHANGE_MEDIA_VOLUME", String.valueOf(volume).getBytes());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
