/*
 * A watch face layer with three round widget slots: upper, middle and under. The fields and
 * methods named left, center and right drive the upper, middle and under slots in that order. Each
 * slot shows either a tappable button or a FitnessItem readout. The button posts a ClickEvent
 * carrying the slot's bound app id. The readout shows steps, calories, active minutes, distance,
 * phone or watch battery, or weather. updateConfig takes preference changes, rebinds slots through
 * setAppId and loadAppIcon, and lets loadAppIconEx pick button or readout for every slot. The
 * update methods cache their latest input and write it into each item whose app id matches, so an
 * item shows nothing until updateConfig has bound it.
 */
package com.renrifen.watchface.huawei;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.BatteryManager;

import com.drabenix.wearminilauncher.common.FitnessData;
import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.renrifen.watchface.component.BatteryStatus;
import com.renrifen.watchface.component.FitnessItem;
import com.renrifen.watchface.component.PercentCircle;
import com.renrifen.watchface.events.TouchEventListener;
import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.menus.Menu;
import com.renrifen.watchface.menus.MenuItemSprite;
import com.renrifen.watchface.miniwatchface.ClickEvent;
import com.renrifen.watchface.miniwatchface.RefreshWifiStateEvent;
import com.renrifen.watchface.miniwatchface.Utils;
import com.renrifen.watchface.miniwatchface.WatchFace;
import com.renrifen.watchface.miniwatchface.WeatherData;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Label;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class InteractiveLayer extends Layer {
    /**
     * The upper and under circles share one background texture and the middle circle uses its "_1"
     * variant; the "bg" preference swaps all three with the same naming pattern.
     */
    private Sprite upperCircle = Sprite.sprite("huawei/small_circle/1.png");
    private Sprite underCircle = Sprite.sprite("huawei/small_circle/1.png");
    private Sprite middleCircle = Sprite.sprite("huawei/small_circle/1_1.png");

    /**
     * Button faces for the upper (left), middle (center) and under (right) slots; loadAppIcon,
     * changeWifiState and changeHotspotState replace their textures when a slot is rebound or a
     * toggle changes.
     */
    private Sprite left, center, right;
    private MenuItemSprite leftBtn, centerBtn, rightBtn;
    private Menu menu;
    /**
     * Bound app ids per slot, either "system.*" ids or "app_record#<number>"; they start from the
     * Huawei defaults map and must stay non-null, because updateConfig and the change methods call
     * startsWith and equals on them.
     */
    private String leftApp, rightApp, centerApp;
    /**
     * Latest watch and phone battery inputs, kept so that rebinding a slot in loadAppIcon can
     * redraw at once without waiting for the next update.
     */
    private BatteryStatus batteryData;
    private BatteryStatus phoneBatteryData;

    /**
     * Cached toggle states; loadAppIcon reads them to choose the on or off texture when a slot is
     * bound to wifi or hotspot.
     */
    private boolean wifiState, hotspotState;
    private FitnessData mFitnessData;
    private WeatherData weatherData;

    /**
     * ARGB tint: its low 24 bits become a CCColor3B and its top byte the opacity; it stays 0 until
     * an icon_color change arrives.
     */
    private int color;

    private FitnessItem mFitnessLeft, mFitnessRight, mFitnessCenter;
    /**
     * Order is upper, under, center; every update method loops over this array rather than over
     * the three named fields.
     */
    private FitnessItem[] mItems;

    /**
     * Goals parsed from string preferences; 0 means unset or unparseable, and the fitness update
     * then leaves the progress circle's percent unchanged.
     */
    private int step_count_goal, calorie_goal, active_time_goal, distance_count_goal;

    /**
     * "1" switches weather to Celsius; any other value keeps Fahrenheit.
     */
    private String weatherUnit;

    public static InteractiveLayer node() {
        return new InteractiveLayer();
    }

    /**
     * Builds the whole scene once; slot centers are (200, 107.5) upper, (103, 203) middle and
     * (200, 295.5) under, and every button, circle and item below is placed around them.
     */
    protected InteractiveLayer() {
        upperCircle.setPosition(200, 107.5f);
        underCircle.setPosition(200, 295.5f);
        middleCircle.setPosition(103, 203);

        // Scale overlays share the centers of the upper and under circles despite their left and
        // right names.
        Sprite leftcircle = Sprite.sprite("huawei/small_circle/small_scale.png");
        Sprite rightcircle = Sprite.sprite("huawei/small_circle/small_scale.png");
        leftcircle.setPosition(200, 107.5f);
        rightcircle.setPosition(200, 295.5f);

        addChild(upperCircle);
        addChild(underCircle);
        addChild(middleCircle);
        addChild(leftcircle);
        addChild(rightcircle);

        left = Sprite.sprite("icons/launcher.png");
        center = Sprite.sprite("icons/ring.png");
        right = Sprite.sprite("icons/wifi_on.png");

        // The same sprite serves as normal, selected and disabled image; leftApp is read when the
        // click fires, so rebinding in updateConfig needs no new listener.
        leftBtn = MenuItemSprite.item(left, left, left, this, new TouchEventListener<InteractiveLayer>() {
            @Override
            public void onClick(InteractiveLayer self) {
                EventBus.getDefault().post(new ClickEvent(leftApp, "Upper widget", "huawei"));
            }
        });
        // The content size is set to 1.5 times the sprite before the item is scaled by 1.5, and
        // the position matches the upper circle's center.
        leftBtn.setContentSize(left.getWidth() * 1.5f, left.getHeight() * 1.5f);
        leftBtn.scale(1.5f);
        leftBtn.setPosition(200, 107.5f);

        centerBtn = MenuItemSprite.item(center, center, center, this, new TouchEventListener<InteractiveLayer>() {
            @Override
            public void onClick(InteractiveLayer self) {
                EventBus.getDefault().post(new ClickEvent(centerApp, "Middle widget", "huawei"));
            }
        });
        centerBtn.setContentSize(center.getWidth() * 1.5f, center.getHeight() * 1.5f);
        centerBtn.scale(1.5f);
        centerBtn.setPosition(103, 203);

        rightBtn = MenuItemSprite.item(right, right, right, this, new TouchEventListener<InteractiveLayer>() {
            @Override
            public void onClick(InteractiveLayer self) {
                EventBus.getDefault().post(new ClickEvent(rightApp, "Under widget", "huawei"));
            }
        });
        rightBtn.setContentSize(right.getWidth() * 1.5f, right.getHeight() * 1.5f);
        rightBtn.scale(1.5f);
        rightBtn.setPosition(200, 295.5f);

        // The menu sits at the origin so the button positions above act as layer coordinates,
        // matching the circles.
        menu = Menu.menu(leftBtn, centerBtn, rightBtn);
        addChild(menu);
        menu.setPosition(0, 0);

        // Casts assume the defaults map holds Strings for these keys; these values are in effect
        // until updateConfig receives the matching keys.
        HashMap<String, Object> defaults = WatchFacePreferenceKeys.HuaweiDefaults.getPairs();
        leftApp = (String) defaults.get("upper_widget");

        rightApp = (String) defaults.get("under_widget");

        centerApp = (String) defaults.get("center_widget");

        weatherUnit = (String) defaults.get("weather_unit");

        // Each item stacks an icon above a value and unit that share one spot, over a percent
        // circle on the slot center; the update methods later move the value onto either the
        // unit's spot or the icon's spot.
        mFitnessLeft = new FitnessItem();
        mFitnessLeft.addIcon(Sprite.sprite("ic_default_weather.png"));
        mFitnessLeft.getIcon().setPosition(200, 88);
        mFitnessLeft.getIcon().setScale(1.5f);
        mFitnessLeft.addValue(Label.label(" ", "font.ttf", 24));
        mFitnessLeft.addUnit(Label.label(" ", "font.ttf", 24));
        mFitnessLeft.getValue().setPosition(200, 135);
        mFitnessLeft.getUnit().setPosition(200, 135);
        mFitnessLeft.addCircle(PercentCircle.node("huawei/small_circle/battery_circle.png"));
        mFitnessLeft.getCircle().setPosition(200, 107.5f);
        addChild(mFitnessLeft);

        // The under slot repeats the upper layout shifted down: icon at 277, value and unit at
        // 322.5, circle at 295.5.
        mFitnessRight = new FitnessItem();
        mFitnessRight.addIcon(Sprite.sprite("ic_default_weather.png"));
        mFitnessRight.getIcon().setPosition(200, 277);
        mFitnessRight.getIcon().setScale(1.5f);
        mFitnessRight.addValue(Label.label(" ", "font.ttf", 24));
        mFitnessRight.addUnit(Label.label(" ", "font.ttf", 24));
        mFitnessRight.getValue().setPosition(200, 322.5f);
        mFitnessRight.getUnit().setPosition(200, 322.5f);
        mFitnessRight.addCircle(PercentCircle.node("huawei/small_circle/battery_circle.png"));
        mFitnessRight.getCircle().setPosition(200, 295.5f);
        addChild(mFitnessRight);

        // The middle slot sits at x 103, with icon at 192, value and unit at 232, and circle at
        // 202.
        mFitnessCenter = new FitnessItem();
        mFitnessCenter.addIcon(Sprite.sprite("ic_default_weather.png"));
        mFitnessCenter.getIcon().setPosition(103, 192);
        mFitnessCenter.getIcon().setScale(1.5f);
        mFitnessCenter.addValue(Label.label(" ", "font.ttf", 24));
        mFitnessCenter.addUnit(Label.label(" ", "font.ttf", 24));
        mFitnessCenter.getValue().setPosition(103, 232);
        mFitnessCenter.getUnit().setPosition(103, 232);
        mFitnessCenter.addCircle(PercentCircle.node("huawei/small_circle/battery_circle.png"));
        mFitnessCenter.getCircle().setPosition(103, 202);
        addChild(mFitnessCenter);

        mItems = new FitnessItem[]{mFitnessLeft, mFitnessRight, mFitnessCenter};
    }

    @Override
    public void onEnter() {
        super.onEnter();
        if (WatchFace.weatherData != null) {
            updateWeatherData(WatchFace.weatherData);
        }

        if (WatchFace.phoneBattery != null) {
            updatePhoneBattery(WatchFace.phoneBattery);
        }

        if (WatchFace.fitnessData != null) {
            updateFitnessData(WatchFace.fitnessData);
        }
    }

    /**
     * Formats data.temp as Fahrenheit; for example 68 gives "68℉", and with unit "1" it gives
     * (68-32)*5/9 = 20, so "20℃". "%2.0f" pads single digits, so 5 becomes " 5℉".
     */
    public void updateWeatherData(WeatherData data) {
        weatherData = data;
        String temp = String.format("%2.0f℉", data.temp);
        if (weatherUnit.equals("1")) {
            temp = String.format("%2.0f℃", (data.temp - 32) * 5.0 / 9.0);
        }
        for (int i = 0; i < mItems.length; i++) {
            FitnessItem item = mItems[i];
            // The appId null check keeps unbound items untouched; a weather item hides its unit
            // and circle and shows only icon and value.
            if (item.getAppId() != null && item.getValue() != null && item.getIcon() != null && item.getAppId().equals("system.weather")) {
                // The value is moved onto the unit's spot because the unit is hidden, letting the
                // value take its place.
                item.getValue().setPosition(item.getUnit().getPositionX(), item.getUnit().getPositionY());
                item.getValue().setString(temp);

                // Utils.parseWeatherIcon turns the data's icon code into a texture for the item's
                // icon.
                item.getIcon().setTexture(Utils.parseWeatherIcon(data.icon, "weather"));
                item.getValue().setVisible(true);
                item.getIcon().setVisible(true);
                item.getUnit().setVisible(false);
                item.getCircle().setVisible(false);
            }
        }
    }

    /**
     * The phone battery percentage is rounded without decimals, so 57.6 gives "58%"; volume goes
     * straight into setPercent, so it is read on a 0 to 100 scale.
     */
    public void updatePhoneBattery(BatteryStatus data) {
        phoneBatteryData = data;
        String temp = String.format("%.0f%%", data.volume);
        Texture2D tex = null;
        // The charging status picks the charging phone icon; every other status uses the plain
        // phone icon.
        if (data.status == BatteryManager.BATTERY_STATUS_CHARGING) {
            tex = TextureManager.sharedTextureManager().addImage("icons/phone_charge.png");
        } else {
            tex = TextureManager.sharedTextureManager().addImage("icons/phone.png");
        }
        for (int i = 0; i < mItems.length; i++) {
            FitnessItem item = mItems[i];
            if (item.getAppId() != null && item.getValue() != null && item.getIcon() != null && item.getAppId().equals("system.battery")) {
                item.getValue().setPosition(item.getUnit().getPositionX(), item.getUnit().getPositionY());
                item.getValue().setString(temp);

                item.getIcon().setTexture(tex);
                item.getValue().setVisible(true);
                item.getIcon().setVisible(true);
                item.getUnit().setVisible(false);
                item.getCircle().setVisible(true);
                item.getCircle().setPercent(data.volume);
            }
        }
    }

    /**
     * Watch battery uses the same text and circle as the phone battery, but when not charging it
     * picks an icon by strict thresholds: 95 gives 100.png, 90 gives 80.png, 65 gives 60.png, 45
     * gives 50.png, and 40 or less gives 30.png.
     */
    public void updateBattery(BatteryStatus data) {
        batteryData = data;
        String temp = String.format("%.0f%%", data.volume);
        Texture2D tex = null;
        if (data.status == BatteryManager.BATTERY_STATUS_CHARGING) {
            tex = TextureManager.sharedTextureManager().addImage("icons/phone_charge.png");
        } else {
            tex = TextureManager.sharedTextureManager().addImage("icons/phone.png");
            if (data.volume > 90) {
                tex = TextureManager.sharedTextureManager().addImage("icons/battery/100.png");
            } else if (data.volume > 70) {
                tex = TextureManager.sharedTextureManager().addImage("icons/battery/80.png");
            } else if (data.volume > 60) {
                tex = TextureManager.sharedTextureManager().addImage("icons/battery/60.png");
            } else if (data.volume > 40) {
                tex = TextureManager.sharedTextureManager().addImage("icons/battery/50.png");
            } else if (data.volume > 20) {
                tex = TextureManager.sharedTextureManager().addImage("icons/battery/30.png");
            } else {
                tex = TextureManager.sharedTextureManager().addImage("icons/battery/30.png");
            }
        }
        // Only items bound to "system.watchbattery" change; the circle shows the same percentage
        // as the text.
        for (int i = 0; i < mItems.length; i++) {
            FitnessItem item = mItems[i];
            if (item.getAppId() != null && item.getValue() != null && item.getIcon() != null && item.getAppId().equals("system.watchbattery")) {
                item.getValue().setPosition(item.getUnit().getPositionX(), item.getUnit().getPositionY());
                item.getValue().setString(temp);

                item.getIcon().setTexture(tex);
                item.getValue().setVisible(true);
                item.getIcon().setVisible(true);
                item.getUnit().setVisible(false);
                item.getCircle().setVisible(true);
                item.getCircle().setPercent(data.volume);
            }
        }
    }

    /**
     * Handles four fitness ids with independent ifs; an item matches at most one, since each
     * compares the same appId.
     */
    public void updateFitnessData(FitnessData data) {
        mFitnessData = data;

        for (int i = 0; i < mItems.length; i++) {
            FitnessItem item = mItems[i];
            if (item.getAppId() != null && item.getValue() != null && item.getIcon() != null) {
                if (item.getAppId().equals("system.step_count")) {
                    item.getValue().setString(data.steps + " ");

                    // The middle slot hides the icon and shows unit plus progress circle, with the
                    // value moved up onto the icon's spot; the upper and under slots show the icon
                    // with the value in the unit's place and hide the circle.
                    if (item == mFitnessCenter) {
                        item.getIcon().setVisible(false);
                        item.getUnit().setVisible(true);
                        item.getCircle().setVisible(true);
                        // center position
                        item.getValue().setPosition(item.getIcon().getPositionX(), item.getIcon().getPositionY());
                    } else {
                        item.getValue().setPosition(item.getUnit().getPositionX(), item.getUnit().getPositionY());
                        item.getIcon().setVisible(true);
                        item.getUnit().setVisible(false);
                        item.getCircle().setVisible(false);
                    }

                    item.getUnit().setString("steps");
                    item.getValue().setVisible(true);

                    // The icon texture is loaded at 32 by 32 and is set even on the middle slot,
                    // where it stays hidden.
                    item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/step_count.png", 32, 32));
                    // The goal check avoids dividing by zero; for example, 4500 steps with a goal
                    // of 6000 gives 75 percent.
                    if (step_count_goal > 0)
                        item.getCircle().setPercent(data.steps * 100.0f / step_count_goal);
                }
                if (item.getAppId().equals("system.calorie")) {
                    item.getValue().setString(String.format("%.0f", data.calories));

                    if (item == mFitnessCenter) {
                        item.getIcon().setVisible(false);
                        item.getUnit().setVisible(true);
                        item.getCircle().setVisible(true);
                        // center position
                        item.getValue().setPosition(item.getIcon().getPositionX(), item.getIcon().getPositionY());
                    } else {
                        item.getValue().setPosition(item.getUnit().getPositionX(), item.getUnit().getPositionY());
                        item.getIcon().setVisible(true);
                        item.getUnit().setVisible(false);
                        item.getCircle().setVisible(false);
                    }

                    item.getUnit().setString("cal");
                    item.getValue().setVisible(true);

                    item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/calorie.png", 32, 32));
                    // With calorie_goal 500 and 250 calories, the circle gets 250 / 500 * 100 =
                    // 50.
                    if (calorie_goal > 0)
                        item.getCircle().setPercent(data.calories / calorie_goal * 100f);
                }
                if (item.getAppId().equals("system.activity_time")) {
                    // times is in milliseconds, so 1,800,000 shows "30" minutes; with a goal of
                    // 60, the percent below becomes 50.
                    item.getValue().setString(String.format("%.0f", data.times / 1000f / 60f));

                    if (item == mFitnessCenter) {
                        item.getIcon().setVisible(false);
                        item.getUnit().setVisible(true);
                        item.getCircle().setVisible(true);
                        // center position
                        item.getValue().setPosition(item.getIcon().getPositionX(), item.getIcon().getPositionY());
                    } else {
                        item.getValue().setPosition(item.getUnit().getPositionX(), item.getUnit().getPositionY());
                        item.getIcon().setVisible(true);
                        item.getUnit().setVisible(false);
                        item.getCircle().setVisible(false);
                    }

                    item.getUnit().setString("min");
                    item.getValue().setVisible(true);

                    item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/activity_time.png", 32, 32));
                    if (active_time_goal > 0)
                        item.getCircle().setPercent(data.times / 1000f / 60f / active_time_goal * 100f);
                }

                if (item.getAppId().equals("system.distance_count")) {
                    // distances is in meters, shown as kilometers to two places: 2500 gives
                    // "2.50", and with a goal of 5 the circle gets 50 percent.
                    item.getValue().setString(String.format("%.02f", data.distances / 1000f));

                    if (item == mFitnessCenter) {
                        item.getIcon().setVisible(false);
                        item.getUnit().setVisible(true);
                        item.getCircle().setVisible(true);
                        // center position
                        item.getValue().setPosition(item.getIcon().getPositionX(), item.getIcon().getPositionY());
                    } else {
                        item.getValue().setPosition(item.getUnit().getPositionX(), item.getUnit().getPositionY());
                        item.getIcon().setVisible(true);
                        item.getUnit().setVisible(false);
                        item.getCircle().setVisible(false);
                    }

                    item.getUnit().setString("km");
                    item.getValue().setVisible(true);

                    item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/distance_count.png", 32, 32));
                    if (distance_count_goal > 0)
                        item.getCircle().setPercent(data.distances / 1000f / distance_count_goal * 100f);
                }
            }
        }
    }

    /**
     * Dispatches one changed preference key; keys not listed here are ignored.
     */
    public void updateConfig(SharedPreferences sp, String key) {
        // For widget keys, setAppId must run before loadAppIcon, because for data ids loadAppIcon
        // re-renders cached data that only reaches items whose appId already matches.
        if (key.equals("upper_widget")) {
            leftApp = sp.getString(key, "system.launcher");
            mFitnessLeft.setAppId(leftApp);
            loadAppIcon(leftApp, left);
            // Recomputes button versus readout visibility for all three slots, since any one
            // binding change can flip its slot.
            loadAppIconEx();
        } else if (key.equals("center_widget")) {
            centerApp = sp.getString(key, "system.findmyphone");
            mFitnessCenter.setAppId(centerApp);
            loadAppIcon(centerApp, center);
            loadAppIconEx();
        } else if (key.equals("under_widget")) {
            rightApp = sp.getString(key, "system.wifi");
            mFitnessRight.setAppId(rightApp);
            loadAppIcon(rightApp, right);
            loadAppIconEx();
        } else if (key.equals("icon_color")) {
            // Example 0x80FF0000 gives red at opacity 0x80, which is 128; the unsigned shift keeps
            // opacity within 0 to 255 even though alpha values at or above 0x80 make the int
            // negative.
            color = sp.getInt("icon_color", 0xffff0000);
            // Only system icons are tinted; app icons keep the white tint and full opacity
            // loadAppIcon gave them, so their own colors show.
            if (leftApp.startsWith("system.")) {
                left.setColor(new CCColor3B(color));
                left.setOpacity((color & 0xff000000) >>> 24);
            }

            if (centerApp.startsWith("system.")){
                center.setColor(new CCColor3B(color));
                center.setOpacity((color & 0xff000000) >>> 24);
            }

            if (rightApp.startsWith("system.")) {
                right.setColor(new CCColor3B(color));
                right.setOpacity((color & 0xff000000) >>> 24);
            }

            for (int i = 0; i < mItems.length; i++) {
                FitnessItem item = mItems[i];
                // Every item is recolored whether bound or not, so items bound later already carry
                // the tint.
                if (item.getValue() != null && item.getIcon() != null) {
                    item.getIcon().setColor(new CCColor3B(color));
                    item.getIcon().setOpacity((color & 0xff000000) >>> 24);
                    item.getValue().setColor(new CCColor3B(color));
                    item.getValue().setOpacity((color & 0xff000000) >>> 24);
                    item.getUnit().setColor(new CCColor3B(color));
                    item.getUnit().setOpacity((color & 0xff000000) >>> 24);
                    item.getCircle().setColor(new CCColor3B(color));
                    item.getCircle().setOpacity((color & 0xff000000) >>> 24);
                }
            }
        } else if (key.equals("weather_unit")) {
            // A missing preference falls back to "2", which shows Fahrenheit; cached weather is
            // redrawn so the unit change shows at once.
            weatherUnit = sp.getString(key, "2");
            if (weatherData != null) {
                updateWeatherData(weatherData);
            }
        } else if (key.equals("bg")) {
            // The chosen value names the texture pair; for example "3" loads
            // huawei/small_circle/3.png for the upper and under circles and 3_1.png for the middle
            // one.
            String i = sp.getString("bg", "1");
            String path = String.format("huawei/small_circle/%s.png", i);
            String pathPM = String.format("huawei/small_circle/%s_1.png", i);
            upperCircle.setTexture(TextureManager.sharedTextureManager().addImage(path));
            underCircle.setTexture(TextureManager.sharedTextureManager().addImage(path));
            middleCircle.setTexture(TextureManager.sharedTextureManager().addImage(pathPM));
        } else if (key.equals("step_count_goal")) {
            // An empty or non-numeric goal becomes 0 through parseInt, and cached fitness data is
            // then re-rendered with the new goal.
            String v = sp.getString(key, "");
            step_count_goal = parseInt(v);

            if (mFitnessData != null) {
                updateFitnessData(mFitnessData);
            }
        } else if (key.equals("active_time_goal")) {
            String v = sp.getString(key, "");
            active_time_goal = parseInt(v);

            if (mFitnessData != null) {
                updateFitnessData(mFitnessData);
            }
        } else if (key.equals("calorie_goal")) {
            String v = sp.getString(key, "");
            calorie_goal = parseInt(v);

            if (mFitnessData != null) {
                updateFitnessData(mFitnessData);
            }
        } else if (key.equals("distance_count_goal")) {
            String v = sp.getString(key, "");
            distance_count_goal = parseInt(v);

            if (mFitnessData != null) {
                updateFitnessData(mFitnessData);
            }
        }
    }

    /**
     * Returns 0 for null or unparseable text; for example "10000" gives 10000, while "abc" or "
     * 12" with a leading space give 0.
     */
    private int parseInt(String v) {
        int n = 0;
        try {
            n = Integer.parseInt(v);
        } catch (Exception e) {
        }

        return n;
    }

    /**
     * Read by loadAppIcon to pick the wifi texture when a slot is bound to wifi.
     */
    public boolean getWifiState() {
        return wifiState;
    }

    /**
     * Each slot is checked on its own, so every slot bound to "system.wifi" is updated, even when
     * more than one is.
     */
    public void changeWifiState(boolean opened) {
        wifiState = opened;

        if (leftApp.equals("system.wifi")) {
            if (wifiState) {
                left.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_on.png"));
            } else {
                left.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_off.png"));
            }
        }

        if (rightApp.equals("system.wifi")) {
            if (wifiState) {
                right.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_on.png"));
            } else {
                right.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_off.png"));
            }
        }

        if (centerApp.equals("system.wifi")) {
            if (wifiState) {
                center.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_on.png"));
            } else {
                center.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_off.png"));
            }
        }
    }

    /**
     * Read by loadAppIcon to pick the hotspot texture when a slot is bound to hotspot.
     */
    public boolean getHotspotState() {
        return hotspotState;
    }

    /**
     * Mirrors changeWifiState for slots bound to "system.hotspot".
     */
    public void changeHotspotState(boolean opened) {
        hotspotState = opened;

        if (leftApp.equals("system.hotspot")) {
            if (hotspotState) {
                left.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_on.png"));
            } else {
                left.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_off.png"));
            }
        }

        if (rightApp.equals("system.hotspot")) {
            if (hotspotState) {
                right.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_on.png"));
            } else {
                right.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_off.png"));
            }
        }

        if (centerApp.equals("system.hotspot")) {
            if (hotspotState) {
                center.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_on.png"));
            } else {
                center.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_off.png"));
            }
        }
    }

    // Shows the data item instead of the button for widgets bound to data sources
    private void loadAppIconEx() {
        // All seven ids in this list are shown by a FitnessItem readout; the method first resets
        // all three slots to show buttons, then flips each slot whose bound id appears in the
        // list.
        String[] s = new String[]{"system.step_count", "system.calorie", "system.activity_time", "system.distance_count", "system.battery", "system.weather", "system.watchbattery"};
        leftBtn.setVisible(true);
        centerBtn.setVisible(true);
        rightBtn.setVisible(true);

        mFitnessLeft.setVisible(false);
        mFitnessRight.setVisible(false);
        mFitnessCenter.setVisible(false);


        for (int i = 0; i < s.length; i++) {
            if (s[i].equals(leftApp)) {
                mFitnessLeft.setVisible(true);
                leftBtn.setVisible(false);
            }
            if (s[i].equals(centerApp)) {
                mFitnessCenter.setVisible(true);
                centerBtn.setVisible(false);

            }

            if (s[i].equals(rightApp)) {
                mFitnessRight.setVisible(true);
                rightBtn.setVisible(false);
            }
        }
    }

    /**
     * appId either names a stored app as "app_record#<decimal id>" or a built-in "system.*"
     * widget; any other id leaves the sprite as it is.
     */
    private void loadAppIcon(String appId, Sprite sprite) {
        if (appId.startsWith("app_record#")) {
            // The split must give exactly two parts, and the second must parse as a long; for
            // example "app_record#42" looks up AppEntity 42.
            String[] kv = appId.split("#");
            if (kv.length == 2) {
                long id = Long.parseLong(kv[1]);
                AppEntity model = AppEntity.findById(AppEntity.class, id);
                if (model != null) {
                    // If the record or its app information is missing, the sprite keeps its
                    // previous texture.
                    Utils.AppItem item = Utils.getAppInformation(Director.sharedDirector().getContext(), model.getPackageName(), model.getActivityName());
                    if (item != null && item.icon != null) {
                        // The icon is drawn at 48 by 48, then tinted white at full opacity so the
                        // app's own colors are not altered by the slot tint.
                        Bitmap b = Utils.convertAppIcon(item.icon, 48, 48);
                        if (b != null) {
                            sprite.setTexture(TextureManager.sharedTextureManager().addImage(b));
                            sprite.setColor(new CCColor3B(0xff, 0xff, 0xff));
                            sprite.setOpacity(0xff);
                        }
                    }
                }
            }
        } else if (appId.startsWith("system.")) {
            switch (appId) {
                case "system.launcher":
                    sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/launcher.png"));
                    break;
                case "system.findmyphone":
                    sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/ring.png"));
                    break;
                case "system.wifi":
                    if (getWifiState()) {
                        sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_on.png"));
                    } else {
                        sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_off.png"));
                    }

                    // Asks for a fresh wifi state; until changeWifiState runs, the icon drawn here
                    // reflects the cached flag.
                    EventBus.getDefault().post(new RefreshWifiStateEvent());
                    break;
                case "system.hotspot":
                    if (getHotspotState()) {
                        sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_on.png"));
                    } else {
                        sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_off.png"));
                    }

                    // Hotspot also posts RefreshWifiStateEvent, the same event type wifi uses.
                    EventBus.getDefault().post(new RefreshWifiStateEvent());
                    break;
                case "system.applist":
                    sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/applist.png"));
                    break;
                case "system.quicksettings":
                    sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/settings.png"));
                    break;
                // Data ids leave the button sprite alone, since loadAppIconEx hides that button;
                // they push cached data into the matching item instead.
                case "system.step_count":
                case "system.calorie":
                case "system.activity_time":
                case "system.distance_count":
                    if (mFitnessData != null) {
                        updateFitnessData(mFitnessData);
                    }
                    break;
                case "system.battery":
                    if (phoneBatteryData != null) {
                        updatePhoneBattery(phoneBatteryData);
                    }
                    break;
                case "system.watchbattery":
                    if (batteryData != null) {
                        updateBattery(batteryData);
                    }
                    break;
                case "system.weather":
                    if (weatherData != null) {
                        updateWeatherData(weatherData);
                    }
                    break;
            }
            // Every system id gets the current tint, including data ids whose button stays hidden.
            sprite.setColor(new CCColor3B(color));
            sprite.setOpacity((color & 0xff000000) >>> 24);
        }
    }

}
