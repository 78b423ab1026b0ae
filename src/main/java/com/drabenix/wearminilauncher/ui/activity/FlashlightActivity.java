/*
 * Turns the screen into a light by forcing brightness 255 while the activity is in front. The
 * system brightness read at creation is put back on every pause.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.Utils;

public class FlashlightActivity extends Activity {
    private int startBrightness;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.flashlight_activity);

        try {
            // If the setting is missing, the exception is only printed and startBrightness keeps
            // its default of 0, the value onPause later applies.
            startBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        Utils.changeBrightness(this, 255);
    }

    /** Full brightness again on every return, since onPause put the earlier level back. */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.changeBrightness(this, 255);
    }

    @Override
    protected void onPause() {
        Utils.changeBrightness(this, startBrightness);

        super.onPause();
    }
}
