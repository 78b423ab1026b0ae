/*
 * Shows a digital readout made of hours and minutes, a date, two-digit seconds, an AM/PM icon, and
 * a battery icon with its percentage. draw refreshes every text from the director's current time
 * on each frame. It uses the format codes in time_format and date_format, which start from the
 * default preference pairs and change through updateConfig. updateBattery is driven from outside
 * with a BatteryStatus, and onAmbientModeChanged switches between the full black layout and a
 * larger white layout that shows only the time and date.
 */
package com.renrifen.watchface.component;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.text.format.Time;

import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.renrifen.watchface.actions.base.RepeatForever;
import com.renrifen.watchface.actions.interval.Blink;
import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Label;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;

public class TimeLayer extends Layer {

    public static TimeLayer node() {
        return new TimeLayer();
    }

    protected TimeLayer() {
        // battery
        battery = Sprite.sprite("icons/watch.png");
        battery.setPosition(135.0f, 197.0f);
        addChild(battery);

        // battery volume
        CCColor3B color = new CCColor3B(0x00, 0x00, 0x00);
        batteryVolume = Label.label(" ", "font.ttf", 16.0f);
        batteryVolume.setPosition(106.0f, 198.0f);
        batteryVolume.setColor(color);
        addChild(batteryVolume);

        // time
        time = Label.label(" ", "font.ttf", 26.0f);
        time.setPosition(153.5f, 219.0f);
        time.setColor(color);
        addChild(time);

        // date
        date = Label.label(" ", "font.ttf", 18.0f);
        date.setPosition(153.5f + 4.5f, 219.0f + 22.5f);
        date.setColor(color);
        addChild(date);

        // second
        second = Label.label(" ", "font.ttf", 18.0f);
        second.setPosition(206.0f, 224.0f);
        second.setColor(color);
        addChild(second);
        // am
        am = Sprite.sprite("icons/am.png");
        am.setPosition(210.5f, 205.0f);
        addChild(am);

        // The format codes come from the shared defaults map, cast to String, so draw has a value
        // before any preference change arrives.
        time_format = (String) WatchFacePreferenceKeys.WMWDefaults.getPairs().get("hour_format");
        date_format = (String) WatchFacePreferenceKeys.WMWDefaults.getPairs().get("date_format");
    }

    @Override
    public void draw(Canvas canvas) {
        Time currTime = Director.sharedDirector().getCurrentTime();
        // Always two digits, so second 7 becomes "07".
        second.setString(String.format("%02d", currTime.second));
        // %l gives a 12-hour hour padded with a space, so 14:05 becomes " 2:05"; format "2"
        // replaces it below with the 24-hour %H:%M, which gives "14:05".
        String str = currTime.format("%l:%M");
        // The AM/PM texture follows the 24-hour value whatever the format; in 24-hour mode the
        // icon is hidden by updateConfig instead.
        if (currTime.hour >= 12) {
            am.setTexture(TextureManager.sharedTextureManager().addImage("icons/pm.png"));
        } else {
            am.setTexture(TextureManager.sharedTextureManager().addImage("icons/am.png"));
        }
        if (time_format.equals("2")) {
            str = currTime.format("%H:%M");
        }
        time.setString(str);
        // Codes 1 to 4 give month abbreviation then day, day then month abbreviation, month/day,
        // and day/month; any other code leaves the previous date text in place.
        switch (date_format) {
            case "1":
                date.setString(currTime.format("%b %d"));
                break;
            case "2":
                date.setString(currTime.format("%d %b"));
                break;
            case "3":
                date.setString(currTime.format("%m/%d"));
                break;
            case "4":
                date.setString(currTime.format("%d/%m"));
                break;
        }
        super.draw(canvas);
    }

    public void updateBattery(BatteryStatus status) {
        // The percentage is rounded to a whole number and followed by a literal percent sign, so
        // 87.4 becomes "87%".
        batteryVolume.setString(String.format("%.0f%%", status.volume));
        // 2 = charging
        if (status.status == BatteryManager.BATTERY_STATUS_CHARGING) {
            // Actions are stopped before a new blink starts, so repeated charging updates do not
            // stack blinks, and leaving the charging state stops the blink.
            battery.stopAllActions();
            battery.setTexture(TextureManager.sharedTextureManager().addImage("icons/charge.png"));
            battery.runAction(RepeatForever.action(Blink.action(1, 1)));
        } else {
            battery.stopAllActions();
            battery.setTexture(TextureManager.sharedTextureManager().addImage("icons/watch.png"));
        }
    }

    public void updateConfig(SharedPreferences sp, String key) {
        if (key.equals("hour_format")) {
            // Visibility of the AM/PM icon is set here, because draw only changes its texture.
            time_format = sp.getString("hour_format", "1");
            if (time_format.equals("2")) {
                am.setVisible(false);
            } else {
                am.setVisible(true);
            }
        } else if (key.equals("date_format")) {
            date_format = sp.getString("date_format", "1");
        }
    }

    public void onAmbientModeChanged(boolean isAmbient) {
        // The ambient layout hides everything except the time and date and draws those two larger,
        // in white and at new positions.
        if (isAmbient) {
            batteryVolume.setVisible(false);
            second.setVisible(false);
            am.setVisible(false);
            battery.setVisible(false);

            time.setColor(new CCColor3B(255, 255, 255));
            date.setColor(new CCColor3B(255, 255, 255));
            time.setPosition(158.5f, 171.5f);
            date.setPosition(160.0f, 199.5f);
            time.setSize(39);
            date.setSize(27);
        } else {
            // These values must match the constructor because this branch restores the normal
            // layout; the AM/PM icon again depends on the hour format.
            batteryVolume.setVisible(true);
            second.setVisible(true);
            if (time_format.equals("2")) {
                am.setVisible(false);
            } else {
                am.setVisible(true);
            }
            battery.setVisible(true);

            time.setColor(new CCColor3B(0, 0, 0));
            date.setColor(new CCColor3B(0, 0, 0));
            time.setPosition(153.5f, 219.0f);
            date.setPosition(153.5f + 4.5f, 219.0f + 22.5f);
            time.setSize(26);
            date.setSize(18);
        }
    }

    private String time_format;
    private String date_format;

    private Sprite battery;
    private Label batteryVolume;
    private Label second;
    private Sprite am;
    private Label time;
    private Label date;
}
