/*
 * Builds a touch layer with three slots (left, center, right) where each slot shows either a
 * tappable icon button or a FitnessItem readout for steps, calories, active minutes, distance,
 * phone battery or weather. updateConfig receives preference changes: it stores a slot's app id,
 * sets the button icon, and then loadAppIconEx decides whether the button or the readout is
 * visible. updateWeatherData, updatePhoneBattery and updateFitnessData each cache their argument,
 * so a later goal, unit or slot change can redraw from the last data. onEnter pulls the latest
 * values from the static fields on WatchFace. Readouts only fill in after updateConfig has given
 * their slot an app id, because every update loop skips items whose getAppId() returns null.
 */
package com.renrifen.watchface.moto;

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
    private Sprite left, center, right;
    private MenuItemSprite leftBtn, centerBtn, rightBtn;
    private Menu menu;
    private String leftApp, rightApp, centerApp;
    private FitnessItem mFitnessLeft, mFitnessRight, mFitnessCenter;
    private FitnessItem[] mItems;
    private FitnessData mFitnessData;
    private String weatherUnit;
    private WeatherData weatherData;
    private WeatherWidget weatherWidget;
    private BatteryStatus batteryData;
    /**
     * ARGB value from the foreground_color preference; stays 0 until that key arrives. Its low 24
     * bits become the tint and its top byte the opacity.
     */
    private int color;
    private boolean wifiState;
    private boolean hotspotState;
    /**
     * Goals parsed from preference strings by parseInt; 0 means the goal is unset or unreadable,
     * and updateFitnessData then leaves that metric's circle percent untouched.
     */
    private int step_count_goal, active_time_goal,
            calorie_goal, distance_count_goal;

    public static InteractiveLayer node() {
        return new InteractiveLayer();
    }

    /**
     * Lays out the background, the weather widget, three 90x90 buttons and three readouts at the
     * same three anchor points, so each slot's button and readout overlap and only one is shown at
     * a time. Slot app ids and the weather unit start from MotoDefaults; weatherUnit must come out
     * non-null, because updateWeatherData calls equals on it.
     */
    protected InteractiveLayer() {
        Sprite bg = Sprite.sprite("moto/touch.png");
        bg.setPosition(180, 180);
        this.addChild(bg);

        weatherWidget = WeatherWidget.node();
        this.addChild(weatherWidget);
        left = Sprite.sprite("icons/launcher.png");
        center = Sprite.sprite("icons/ring.png");
        right = Sprite.sprite("icons/wifi_on.png");

        // The listener reads leftApp when the tap happens, not when the button is built, so a
        // later updateConfig change is picked up without rebuilding the button; the same holds for
        // the other two slots.
        leftBtn = MenuItemSprite.item(left, left, left, this, new TouchEventListener<InteractiveLayer>() {
            @Override
            public void onClick(InteractiveLayer l) {
                EventBus.getDefault().post(new ClickEvent(leftApp, "Left widget", "moto"));
            }
        });
        leftBtn.setContentSize(90, 90);
        // (73, 198.5) is also where the left readout's circle is placed, so the readout ring lines
        // up with the button it replaces.
        leftBtn.setPosition(73, 180 + 18.5f);

        centerBtn = MenuItemSprite.item(center, center, center, this, new TouchEventListener<InteractiveLayer>() {
            @Override
            public void onClick(InteractiveLayer l) {
                EventBus.getDefault().post(new ClickEvent(centerApp, "Middle widget", "moto"));
            }
        });
        centerBtn.setContentSize(90, 90);
        centerBtn.setPosition(182, 180 + 48);

        rightBtn = MenuItemSprite.item(right, right, right, this, new TouchEventListener<InteractiveLayer>() {
            @Override
            public void onClick(InteractiveLayer l) {
                EventBus.getDefault().post(new ClickEvent(rightApp, "Right widget", "moto"));
            }
        });
        rightBtn.setContentSize(90, 90);
        rightBtn.setPosition(284, 180 + 17);

        menu = Menu.menu(leftBtn, centerBtn, rightBtn);
        this.addChild(menu);
        menu.setPosition(0, 0);

        // Defaults for the slot app ids and the weather unit; these fields are replaced when
        // updateConfig receives the matching keys.
        HashMap<String, Object> pairs = WatchFacePreferenceKeys.MotoDefaults.getPairs();
        leftApp = (String) pairs.get("left_widget");
        rightApp = (String) pairs.get("right_widget");
        centerApp = (String) pairs.get("center_widget");
        weatherUnit = (String) pairs.get("weather_unit");

        // Each readout stacks its parts around one x: the icon and the value share a point, the
        // circle sits 10 units above the icon's y, and the unit sits 25 units above it. For the
        // left slot that is icon and value at y 188.5, circle at 198.5 and unit at 213.5. The
        // labels start as a single space.
        mFitnessLeft = new FitnessItem();
        mFitnessLeft.addIcon(Sprite.sprite("ic_default_weather.png"));
        mFitnessLeft.getIcon().setPosition(73, 180 + 8.5f);
        mFitnessLeft.addValue(Label.label(" ", "font.ttf", 18));
        mFitnessLeft.addUnit(Label.label(" ", "font.ttf", 18));
        mFitnessLeft.getValue().setPosition(73, 180 + 8.5f);
        mFitnessLeft.getUnit().setPosition(73, 180 + 33.5f);
        mFitnessLeft.addCircle(PercentCircle.node("moto/circle.png"));
        mFitnessLeft.getCircle().setPosition(73, 180 + 18.5f);
        this.addChild(mFitnessLeft);

        mFitnessRight = new FitnessItem();
        mFitnessRight.addIcon(Sprite.sprite("ic_default_weather.png"));
        mFitnessRight.getIcon().setPosition(284, 180 + 8.5f);
        mFitnessRight.addValue(Label.label(" ", "font.ttf", 18));
        mFitnessRight.addUnit(Label.label(" ", "font.ttf", 18));
        mFitnessRight.getValue().setPosition(284, 180 + 8.5f);
        mFitnessRight.getUnit().setPosition(284, 180 + 33.5f);
        mFitnessRight.addCircle(PercentCircle.node("moto/circle.png"));
        mFitnessRight.getCircle().setPosition(284, 180 + 18.5f);
        this.addChild(mFitnessRight);

        mFitnessCenter = new FitnessItem();
        mFitnessCenter.addIcon(Sprite.sprite("ic_default_weather.png"));
        mFitnessCenter.getIcon().setPosition(182, 180 + 38);
        mFitnessCenter.addValue(Label.label(" ", "font.ttf", 18));
        mFitnessCenter.addUnit(Label.label(" ", "font.ttf", 18));
        mFitnessCenter.getValue().setPosition(182, 180 + 38);
        mFitnessCenter.getUnit().setPosition(182, 180 + 63);
        mFitnessCenter.addCircle(PercentCircle.node("moto/circle.png"));
        mFitnessCenter.getCircle().setPosition(182, 180 + 48);
        this.addChild(mFitnessCenter);

        // Order is left, right, center; the update loops and the recolor loop walk this array, so
        // a new readout must be added here to receive data.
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
     * Caches the data for later redraws, then formats the temperature, which arrives in
     * Fahrenheit. Weather unit "1" converts it to Celsius; any other value keeps Fahrenheit. For
     * example 68 gives (68 − 32) × 5 / 9 = 20 → "20℃". "%2.0f" pads to two characters, so 5
     * becomes " 5℉".
     */
    public void updateWeatherData(WeatherData data) {
        weatherData = data;
        double t = data.temp;
        String temp = String.format("%2.0f℉", t);

        if (weatherUnit.equals("1")) {
            t = (t - 32) * 5 / 9;
            temp = String.format("%2.0f℃", t);
        }

        for (int i = 0; i < mItems.length; i++) {
            FitnessItem item = mItems[i];
            if (item.getAppId() != null && item.getValue() != null && item.getIcon() != null) {
                if (item.getAppId().equals("system.weather")) {
                    // Moves the value down to the unit label's spot so the temperature sits below
                    // the visible icon; the unit and the circle are then hidden, because weather
                    // has neither a unit string nor a goal.
                    item.getValue().setPosition(item.getUnit().getPositionX(), item.getUnit().getPositionY());
                    item.getValue().setString(temp);
                    item.getIcon().setTexture(Utils.parseWeatherIcon(data.icon, "weather"));

                    item.getValue().setVisible(true);
                    item.getIcon().setVisible(true);
                    item.getUnit().setVisible(false);
                    item.getCircle().setVisible(false);
                }
            }
        }

        // The weather widget gets the data and the current unit on every call, including the rerun
        // after weather_unit changes, so both displays switch units together.
        weatherWidget.updateWeatherData(data);
        weatherWidget.setTemperatureType(weatherUnit);
    }

    /**
     * Caches the status and formats the level with no decimals, e.g. 87.4 → "87%". Only
     * BATTERY_STATUS_CHARGING selects the charging icon; full, discharging and other statuses use
     * the plain phone icon.
     */
    public void updatePhoneBattery(BatteryStatus status) {
        batteryData = status;
        String temp = String.format("%.0f%%", status.volume);
        Texture2D tex;
        if (status.status == BatteryManager.BATTERY_STATUS_CHARGING) {
            tex = TextureManager.sharedTextureManager().addImage("icons/phone_charge.png");
        } else {
            tex = TextureManager.sharedTextureManager().addImage("icons/phone.png");
        }

        for (int i = 0; i < mItems.length; i++) {
            FitnessItem item = mItems[i];
            if (item.getAppId() != null && item.getValue() != null && item.getIcon() != null) {
                if (item.getAppId().equals("system.battery")) {
                    // As with weather, the value takes the unit label's spot under the icon, and
                    // the unit and the circle are hidden.
                    item.getValue().setPosition(item.getUnit().getPositionX(), item.getUnit().getPositionY());
                    item.getValue().setString(temp);
                    item.getIcon().setTexture(tex);

                    item.getValue().setVisible(true);
                    item.getIcon().setVisible(true);
                    item.getUnit().setVisible(false);
                    item.getCircle().setVisible(false);
                }
            }
        }
    }

    /**
     * Fitness readouts place the value where the icon sits and hide the icon. For any
     * metric, the circle percent is only updated when its goal is above 0. With a goal of 0 (unset
     * or unparsable) the circle keeps whatever percent it last had. The percent is not capped at
     * 100 here.
     */
    public void updateFitnessData(FitnessData data) {
        // Cached so that goal changes and slot changes can recompute the readouts. Each item
        // matches at most one branch below, since its app id can equal only one string.
        mFitnessData = data;
        for (int i = 0; i < mItems.length; i++) {
            FitnessItem item = mItems[i];
            if (item.getAppId() != null && item.getValue() != null && item.getIcon() != null) {
                if (item.getAppId().equals("system.step_count")) {
                    item.getValue().setString(data.steps + " ");
                    item.getValue().setPosition(item.getIcon().getPositionX(), item.getIcon().getPositionY());
                    item.getUnit().setString("steps");
                    item.getValue().setVisible(true);
                    item.getIcon().setVisible(false);
                    item.getUnit().setVisible(true);
                    item.getCircle().setVisible(true);
                    if (step_count_goal > 0) {
                        // Multiplying by 100f before dividing keeps the fraction: 4500 steps with
                        // a goal of 6000 gives 75.
                        item.getCircle().setPercent(data.steps * 100f / step_count_goal);
                    }

                }

                if (item.getAppId().equals("system.calorie")) {
                    item.getValue().setString(String.format("%.0f", data.calories));
                    item.getValue().setPosition(item.getIcon().getPositionX(), item.getIcon().getPositionY());
                    item.getUnit().setString("cal");
                    item.getValue().setVisible(true);
                    item.getIcon().setVisible(false);
                    item.getUnit().setVisible(true);
                    item.getCircle().setVisible(true);
                    if (calorie_goal > 0) {
                        item.getCircle().setPercent(data.calories / calorie_goal * 100f);
                    }
                }

                if (item.getAppId().equals("system.activity_time")) {
                    // times is in milliseconds and is shown as whole minutes: 1,800,000 ms → 30
                    // min; with an active_time_goal of 60 the circle gets 50.
                    item.getValue().setString(String.format("%.0f", data.times / 1000f / 60f));
                    item.getValue().setPosition(item.getIcon().getPositionX(), item.getIcon().getPositionY());
                    item.getUnit().setString("min");
                    item.getValue().setVisible(true);
                    item.getIcon().setVisible(false);
                    item.getUnit().setVisible(true);
                    item.getCircle().setVisible(true);
                    if (active_time_goal > 0) {
                        item.getCircle().setPercent(data.times / 1000f / 60f / active_time_goal * 100f);
                    }
                }

                if (item.getAppId().equals("system.distance_count")) {
                    // distances is in meters and is shown in km with two decimals: 2500 → "2.50";
                    // with a distance goal of 5 the circle gets 50.
                    item.getValue().setString(String.format("%.02f", data.distances / 1000f));
                    item.getValue().setPosition(item.getIcon().getPositionX(), item.getIcon().getPositionY());
                    item.getUnit().setString("km");
                    item.getValue().setVisible(true);
                    item.getIcon().setVisible(false);
                    item.getUnit().setVisible(true);
                    item.getCircle().setVisible(true);
                    if (distance_count_goal > 0) {
                        item.getCircle().setPercent(data.distances / 1000f / distance_count_goal * 100f);
                    }
                }
            }
        }
    }

    /**
     * Handles one changed preference key. For a slot key, setAppId must run before loadAppIcon,
     * because loadAppIcon reruns the data updates for readout ids, and those updates find their
     * item by getAppId(). loadAppIconEx then switches the slot between button and readout. Goal
     * and unit keys redraw from cached data when there is any. Every key, handled here or not, is
     * finally passed to the weather widget.
     */
    public void updateConfig(SharedPreferences sp, String key) {
        if (key.equals("left_widget")) {
            leftApp = sp.getString(key, "system.launcher");
            mFitnessLeft.setAppId(leftApp);
            loadAppIcon(leftApp, left);
            loadAppIconEx();
        } else if (key.equals("center_widget")) {
            centerApp = sp.getString(key, "system.findmyphone");
            mFitnessCenter.setAppId(centerApp);
            loadAppIcon(centerApp, center);
            loadAppIconEx();
        } else if (key.equals("right_widget")) {
            rightApp = sp.getString(key, "system.wifi");
            mFitnessRight.setAppId(rightApp);
            loadAppIcon(rightApp, right);
            loadAppIconEx();
        } else if (key.equals("foreground_color")) {
            color = sp.getInt("foreground_color", 0xFFFF0000);
            // Only system.* button icons take the tint; icons of installed apps keep their own
            // colors, which loadAppIcon sets to white at full opacity.
            if (leftApp.startsWith("system.")) {
                left.setColor(new CCColor3B(color));
                // The unsigned shift yields the alpha byte in 0..255: 0x80FFFFFF gives 128. A
                // signed shift would make any alpha of 0x80 or more negative.
                left.setOpacity((color & 0xFF000000) >>> 24);
            }

            if (centerApp.startsWith("system.")) {
                center.setColor(new CCColor3B(color));
                center.setOpacity((color & 0xFF000000) >>> 24);
            }

            if (rightApp.startsWith("system.")) {
                right.setColor(new CCColor3B(color));
                right.setOpacity((color & 0xFF000000) >>> 24);
            }

            // All three readouts are recolored whatever their app id, including hidden ones, so a
            // slot switched to a readout later already has the color.
            for (int i = 0; i < mItems.length; i++) {
                FitnessItem item = mItems[i];
                if (item.getValue() != null && item.getIcon() != null) {
                    item.getIcon().setColor(new CCColor3B(color));
                    item.getIcon().setOpacity((color & 0xFF000000) >>> 24);

                    item.getValue().setColor(new CCColor3B(color));
                    item.getValue().setOpacity((color & 0xFF000000) >>> 24);

                    item.getUnit().setColor(new CCColor3B(color));
                    item.getUnit().setOpacity((color & 0xFF000000) >>> 24);

                    item.getCircle().setColor(new CCColor3B(color));
                    item.getCircle().setOpacity((color & 0xFF000000) >>> 24);
                }
            }
        } else if (key.equals("weather_unit")) {
            // Redraws the cached weather straight away so the shown temperature changes unit
            // without waiting for new data.
            weatherUnit = sp.getString(key, "2");
            if (weatherData != null) {
                updateWeatherData(weatherData);
            }
        } else if (key.equals("step_count_goal")) {
            // A missing key reads as "", which parseInt turns into 0, meaning no goal.
            step_count_goal = parseInt(sp.getString(key, ""));
            if (mFitnessData != null) {
                updateFitnessData(mFitnessData);
            }
        } else if (key.equals("active_time_goal")) {
            active_time_goal = parseInt(sp.getString(key, ""));
            if (mFitnessData != null) {
                updateFitnessData(mFitnessData);
            }
        } else if (key.equals("calorie_goal")) {
            calorie_goal = parseInt(sp.getString(key, ""));
            if (mFitnessData != null) {
                updateFitnessData(mFitnessData);
            }
        } else if (key.equals("distance_count_goal")) {
            distance_count_goal = parseInt(sp.getString(key, ""));
            if (mFitnessData != null) {
                updateFitnessData(mFitnessData);
            }

        }
        weatherWidget.updateConfig(sp, key);
    }

    /**
     * Returns 0 whenever Integer.parseInt throws, which covers null, "", and text such as "8k";
     * "8000" returns 8000.
     */
    private int parseInt(String data) {
        int t = 0;
        try {
            t = Integer.parseInt(data);
        } catch (Exception ignored) {

        }
        return t;
    }

    public boolean getWifiState() {
        return wifiState;
    }

    /**
     * Stores the state and swaps the wifi texture on every slot whose app is system.wifi; several
     * slots can hold the same app. loadAppIcon reads the stored state when a slot is assigned wifi
     * later.
     */
    public void changeWifiState(boolean state) {
        wifiState = state;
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

    public boolean getHotspotState() {
        return hotspotState;
    }

    /**
     * Same pattern as changeWifiState, for slots showing system.hotspot.
     */
    public void changeHotspotState(boolean state) {
        hotspotState = state;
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

    /**
     * First shows every button and hides every readout, then for each slot whose id is one of the
     * six readout ids, shows the readout and hides the button. After the call each slot shows
     * exactly one of the two; launcher, app_record# and other ids keep their button.
     */
    private void loadAppIconEx() {
        String[] s = new String[]{"system.step_count", "system.calorie", "system.activity_time", "system.distance_count", "system.battery", "system.weather"};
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
     * Sets the button sprite for an app id. An id of the form "app_record#42" splits into two
     * parts, and 42 is looked up as an AppEntity whose icon becomes a 48x48 texture. If the
     * lookup, the app info or the bitmap comes back null, the sprite keeps its previous texture. A
     * system.* id selects a bundled icon or a data redraw, and is then tinted with the foreground
     * color.
     */
    private void loadAppIcon(String appId, Sprite sprite) {
        if (appId.startsWith("app_record#")) {
            String[] kv = appId.split("#");
            if (kv.length == 2) {
                AppEntity model = AppEntity.findById(AppEntity.class, Long.parseLong(kv[1]));
                if (model != null) {
                    Utils.AppItem appItem = Utils.getAppInformation(Director.sharedDirector().getContext(), model.getPackageName(), model.getActivityName());
                    if (appItem != null && appItem.icon != null) {
                        Bitmap bitmap = Utils.convertAppIcon(appItem.icon, 48, 48);
                        if (bitmap != null) {
                            sprite.setTexture(TextureManager.sharedTextureManager().addImage(bitmap));
                            // Resets tint and opacity so that a color applied while the slot held
                            // a system.* id does not tint the app's own icon.
                            sprite.setColor(new CCColor3B(255, 255, 255));
                            sprite.setOpacity(255);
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
                    if (wifiState) {
                        sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_on.png"));
                    } else {
                        sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_off.png"));
                    }
                    // The texture chosen just above reflects the last stored wifiState; once
                    // changeWifiState is called again, it replaces the texture with the new state.
                    EventBus.getDefault().post(new RefreshWifiStateEvent());
                    break;
                case "system.hotspot":
                    if (hotspotState) {
                        sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_on.png"));
                    } else {
                        sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_off.png"));
                    }
                    EventBus.getDefault().post(new RefreshWifiStateEvent());
                    break;
                case "system.applist":
                    sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/applist.png"));
                    break;
                case "system.quicksettings":
                    sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/settings.png"));
                    break;
                case "system.step_count":
                case "system.calorie":
                case "system.activity_time":
                case "system.distance_count":
                    // Readout ids change no texture here; the cached data is rerun so the newly
                    // assigned readout shows values immediately, which depends on setAppId having
                    // already been called.
                    if (mFitnessData != null) {
                        updateFitnessData(mFitnessData);
                    }
                    break;
                case "system.battery":
                    if (batteryData != null) {
                        updatePhoneBattery(batteryData);
                    }
                    break;
                case "system.weather":
                    if (weatherData != null) {
                        updateWeatherData(weatherData);
                    }
                    break;
            }
            // The tint applies to every system.* id, including unlisted ones that kept their old
            // texture and readout ids whose button is hidden.
            sprite.setColor(new CCColor3B(color));
            sprite.setOpacity((color & 0xFF000000) >>> 24);
        }
    }
}
