/*
 * Draws a digital clock: a large time label, a smaller date label below it, and a battery icon
 * with a percentage at the bottom, all placed in game units. Time and date are rebuilt from the
 * Director's clock on every draw, while the battery changes only when updateBattery is given a
 * status. updateConfig and onAmbientModeChanged share the color field, so leaving ambient mode
 * puts back the last chosen tint.
 */
package com.renrifen.watchface.moto;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.text.format.Time;

import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.renrifen.watchface.actions.base.RepeatForever;
import com.renrifen.watchface.actions.interval.Blink;
import com.renrifen.watchface.component.BatteryStatus;
import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Label;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;

/**
 * Moto digital time (360x360 game space): the time above the divider line (y 152), the date under
 * it and the watch battery at the bottom. Time and date stay in ambient mode (white); the battery
 * is hidden there. hour_format "2" = 24 h; foreground_color tints the text.
 */
public class TimeLayer extends Layer {
    /**
     * "2" selects 24-hour time and any other value 12-hour; it starts from the preset default and
     * is replaced by updateConfig.
     */
    private String time_format;
    /**
     * Last foreground colour chosen, kept so ambient mode can show white and restore it
     * afterwards.
     */
    private int color = 0xFFFFFFFF;
    private final Label time;
    private final Label date;
    private final Label batteryVolume;
    private final Sprite battery;

    public static TimeLayer node() {
        return new TimeLayer();
    }

    protected TimeLayer() {
        time = Label.label(" ", "font.ttf", 64.0f);
        time.setPosition(180, 112);
        addChild(time);

        date = Label.label(" ", "font.ttf", 20.0f);
        date.setPosition(180, 172);
        addChild(date);

        battery = Sprite.sprite("icons/watch.png");
        battery.setPosition(158, 318);
        addChild(battery);

        batteryVolume = Label.label(" ", "font.ttf", 18.0f);
        batteryVolume.setPosition(192, 318);
        addChild(batteryVolume);

        time_format = (String) WatchFacePreferenceKeys.MotoDefaults.getPairs().get("hour_format");
    }

    @Override
    public void draw(Canvas canvas) {
        Time now = Director.sharedDirector().getCurrentTime();
        // %l gives a space-padded 12-hour hour, so " 9:05" is trimmed to "9:05"; %H keeps its
        // leading zero, as in "09:05".
        time.setString(now.format("2".equals(time_format) ? "%H:%M" : "%l:%M").trim());
        date.setString(now.format("%a, %b %d"));
        super.draw(canvas);
    }

    public void updateBattery(BatteryStatus status) {
        // Rounded to a whole percent, so 87.6 shows "88%".
        batteryVolume.setString(String.format("%.0f%%", status.volume));
        // Stops a blink left from an earlier charging status, so a non-charging update does not
        // keep blinking.
        battery.stopAllActions();
        if (status.status == BatteryManager.BATTERY_STATUS_CHARGING) {
            battery.setTexture(TextureManager.sharedTextureManager().addImage("icons/charge.png"));
            battery.runAction(RepeatForever.action(Blink.action(1, 1)));
        } else {
            battery.setTexture(TextureManager.sharedTextureManager().addImage("icons/watch.png"));
        }
    }

    public void updateConfig(SharedPreferences sp, String key) {
        // key is dereferenced, so it must not be null; other keys are ignored.
        if (key.equals("hour_format")) {
            time_format = sp.getString("hour_format", "1");
        } else if (key.equals("foreground_color")) {
            color = sp.getInt("foreground_color", 0xFFFFFFFF);
            applyColor(new CCColor3B(color));
        }
    }

    public void onAmbientModeChanged(boolean isAmbient) {
        battery.setVisible(!isAmbient);
        batteryVolume.setVisible(!isAmbient);
        applyColor(isAmbient ? new CCColor3B(255, 255, 255) : new CCColor3B(color));
    }

    private void applyColor(CCColor3B c) {
        time.setColor(c);
        date.setColor(c);
        batteryVolume.setColor(c);
        battery.setColor(c);
    }
}
