/*
 * Shows three configurable widget slots (left, center, right) that each either act as a tappable
 * icon or display a live value such as weather, phone battery or fitness figures. updateConfig
 * receives preference changes: a slot key stores the slot's id, copies it into the matching
 * FitnessItem, loads the icon with loadAppIcon and then lets loadAppIconEx choose whether the
 * button or the value item is visible. updateWeatherData, updatePhoneBattery and updateFitnessData
 * cache their input and write it into each FitnessItem whose app id asks for it, so loadAppIcon
 * and onEnter can replay the cached data later. Wifi and hotspot changes swap on/off icons in
 * whichever slots hold those ids.
 */
package com.renrifen.watchface.component;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;

import com.drabenix.wearminilauncher.common.FitnessData;
import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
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

    private Sprite left = Sprite.sprite("icons/launcher.png");
    private Sprite center = Sprite.sprite("icons/ring.png");
    private Sprite right = Sprite.sprite("icons/wifi_on.png");
    private MenuItemSprite leftBtn, centerBtn, rightBtn;
    private Menu menu;
    /**
     * Slot ids are "system."-prefixed built-ins or "app_record#<n>" for a stored app; loadAppIcon
     * changes nothing for ids with neither prefix.
     */
    private String leftApp, rightApp, centerApp;
    /**
     * Marker colour as ARGB; it stays 0 until marker_color arrives, and loadAppIcon tints system
     * icons with it, giving opacity 0 before then.
     */
    private int color;
    private boolean wifiState;
    private boolean hotspotState;
    private String weatherUnit;
    /**
     * Last data received, kept so a slot switched to a data id can be filled at once without
     * waiting for the next update.
     */
    private WeatherData weatherData;
    private BatteryStatus batteryData;
    private FitnessData mFitnessData;
    private FitnessItem mFitnessLeft;
    private FitnessItem mFitnessRight;
    private FitnessItem mFitnessCenter;
    /**
     * Order is left, right, center; the update loops look only at each item's app id, so the order
     * does not change results.
     */
    private FitnessItem[] mItems;

    public static InteractiveLayer node() {
        return new InteractiveLayer();
    }

    protected InteractiveLayer() {
        // Each listener reads its slot id when tapped, so updateConfig changes take effect without
        // rebuilding the button.
        leftBtn = MenuItemSprite.item(left, left, left, this, new TouchEventListener<InteractiveLayer>() {
            @Override
            public void onClick(InteractiveLayer interactiveLayer) {
                EventBus.getDefault().post(new ClickEvent(leftApp, "Left widget", "wmw"));
            }
        });
        leftBtn.setPosition(104, 140);
        centerBtn = MenuItemSprite.item(center, center, center, this, new TouchEventListener<InteractiveLayer>() {
            @Override
            public void onClick(InteractiveLayer interactiveLayer) {
                EventBus.getDefault().post(new ClickEvent(centerApp, "Middle widget", "wmw"));
            }
        });
        centerBtn.setPosition(161.5f, 107);
        rightBtn = MenuItemSprite.item(right, right, right, this, new TouchEventListener<InteractiveLayer>() {
            @Override
            public void onClick(InteractiveLayer interactiveLayer) {
                EventBus.getDefault().post(new ClickEvent(rightApp, "Right widget", "wmw"));
            }
        });
        rightBtn.setPosition(214, 140.5f);

        menu = Menu.menu(leftBtn, centerBtn, rightBtn);
        addChild(menu);
        menu.setPosition(0, 0);

        // Initial slot ids and weather unit come from the shared defaults; the FitnessItems keep
        // empty app ids until updateConfig sets them, so data updates write to none of them before
        // that.
        HashMap<String, Object> pairs = WatchFacePreferenceKeys.WMWDefaults.getPairs();
        leftApp = (String)pairs.get("left_widget");
        rightApp = (String)pairs.get("right_widget");
        centerApp = (String)pairs.get("center_widget");
        weatherUnit = (String)pairs.get("weather_unit");

        // Each slot gets a value item near its button, with a placeholder icon and a one-space
        // label that the update methods overwrite.
        mFitnessLeft = new FitnessItem();
        mFitnessLeft.addIcon(Sprite.sprite("ic_default_weather.png"));
        mFitnessLeft.getIcon().setPosition(108.5F, 127.5F);
        mFitnessLeft.addValue(Label.label(" ", "font.ttf", 14.0F));
        mFitnessLeft.getValue().setPosition(110.5F, 155);
        addChild(mFitnessLeft);

        mFitnessRight = new FitnessItem();
        mFitnessRight.addIcon(Sprite.sprite("ic_default_weather.png"));
        mFitnessRight.getIcon().setPosition(207.5F, 127.5F);
        mFitnessRight.addValue(Label.label(" ", "font.ttf", 14.0F));
        mFitnessRight.getValue().setPosition(209.5F, 155);
        addChild(mFitnessRight);

        mFitnessCenter = new FitnessItem();
        mFitnessCenter.addIcon(Sprite.sprite("ic_default_weather.png"));
        mFitnessCenter.getIcon().setPosition(159, 93.5F);
        mFitnessCenter.addValue(Label.label(" ", "font.ttf", 14.0F));
        mFitnessCenter.getValue().setPosition(161, 121);
        addChild(mFitnessCenter);

        mItems = new FitnessItem[] {
                mFitnessLeft,
                mFitnessRight,
                mFitnessCenter,
        };
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Replays the last data held in WatchFace's static fields so a freshly entered layer shows
        // current values; each call is skipped while its source is still null.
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

    public void updateWeatherData(WeatherData result) {
        weatherData = result;
        // Temperature is shown as Fahrenheit unless weatherUnit is "1", which converts: 68 gives
        // (68 − 32) × 5 / 9 = 20, shown as "20℃". %2.0f rounds to whole degrees and pads to two
        // characters.
        String value = String.format("%2.0f℉", result.temp);
        if (weatherUnit.equals("1")) {
            value = String.format("%2.0f℃", (result.temp - 32) * 5 / 9);
        }

        for (int index = 0; index < this.mItems.length; index += 1) {
            FitnessItem item = this.mItems[index];
            // Only items whose app id is exactly system.weather are written; items without a value
            // label or icon are skipped.
            if (
                    item.getAppId() != null && item.getValue() != null && item.getIcon() != null && item.getAppId().equals("system.weather")
            ) {
                item.getValue().setString(value);
                item.getIcon().setTexture(Utils.parseWeatherIcon(result.icon, "weather"));
            }
        }


    }

    public void updatePhoneBattery(BatteryStatus batteryStatus) {
        batteryData = batteryStatus;
        // The level rounds to a whole percent, e.g. 57.4 gives "57%"; %% emits the literal sign.
        String value = String.format("%.0f%%", batteryStatus.volume);
        Texture2D tex;
        // Only BATTERY_STATUS_CHARGING picks the charging icon; every other status, including
        // full, gets the plain phone icon.
        if (batteryStatus.status == BatteryManager.BATTERY_STATUS_CHARGING) {
            tex = TextureManager.sharedTextureManager().addImage("icons/phone_charge.png");
        } else {
            tex = TextureManager.sharedTextureManager().addImage("icons/phone.png");
        }


        for (int index = 0; index < this.mItems.length; index += 1) {
            FitnessItem item = this.mItems[index];
            if (
                    item.getAppId() != null && item.getValue() != null && item.getIcon() != null && item.getAppId().equals("system.battery")
            ) {
                item.getValue().setString(value);
                item.getIcon().setTexture(tex);
            }
        }
    }

    public void updateFitnessData(FitnessData data) {
        mFitnessData = data;
        // One pass writes each item whose id names a metric; the four ids are distinct, so at most
        // one branch fires per item.
        for (int index = 0; index < this.mItems.length; index += 1) {
            FitnessItem item = this.mItems[index];
            if (item.getAppId() != null && item.getValue() != null && item.getIcon() != null) {
                if (item.getAppId().equals("system.step_count")) {
                    // Appending a space turns the step count into a String.
                    item.getValue().setString(data.steps + " ");
                    item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/step_count.png", 32, 32));
                }

                if (item.getAppId().equals("system.calorie")) {
                    item.getValue().setString(String.format("%.0f", data.calories));
                    item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/calorie.png", 32, 32));
                }

                if (item.getAppId().equals("system.activity_time")) {
                    // times is divided by 60000 and rounded: 90000 gives 1.5, printed as "2"
                    // because Formatter rounds half up.
                    item.getValue().setString(String.format("%.0f", data.times / 1000f / 60f));
                    item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/activity_time.png", 32, 32));
                }

                if (item.getAppId().equals("system.distance_count")) {
                    // distances is divided by 1000 and shown with two decimals, e.g. 1234 gives
                    // "1.23".
                    item.getValue().setString(String.format("%.02f", data.distances / 1000f));
                    item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/distance_count.png", 32, 32));
                }
            }
        }
    }

    public void updateConfig(SharedPreferences sp, String key) {
        // Each slot key follows the same order: store the id, hand it to the FitnessItem, load the
        // icon, then recompute visibility. setAppId must come first because loadAppIcon refills
        // cached data through the update methods, which match on the item's app id.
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
        } else if (key.equals("marker_color")) {
            // Only system icons are tinted; icons loaded for stored apps keep the white, fully
            // opaque setting from loadAppIcon. Opacity comes from the alpha byte, so 0xFFFF0000
            // gives 255.
            int color = sp.getInt("marker_color", Color.RED);
            this.color = color;
            if (leftApp.startsWith("system.")) {
                left.setColor(new CCColor3B(color));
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
            // All value items are tinted, hidden ones included, so they already match when a slot
            // later switches to a data id.
            for (int index = 0; index < this.mItems.length; index += 1) {
                FitnessItem item = this.mItems[index];
                if (item.getValue() != null && item.getIcon() != null) {
                    item.getIcon().setColor(new CCColor3B(color));
                    item.getIcon().setOpacity((color & 0xFF000000) >>> 24);

                    item.getValue().setColor(new CCColor3B(color));
                    item.getValue().setOpacity((color & 0xFF000000) >>> 24);
                }
            }
        } else if (key.equals("weather_unit")) {
            // Recomputes the displayed temperature from the cached reading so the unit switch
            // shows at once.
            weatherUnit = sp.getString(key, "2");
            if (weatherData != null) {
                updateWeatherData(this.weatherData);
            }
        }
    }

    public boolean getWifiState() {
        return wifiState;
    }

    public void changeWifiState(boolean state) {
        wifiState = state;

        // Every slot holding system.wifi swaps between on and off icons; slots with other ids are
        // untouched.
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

    public void changeHotspotState(boolean state) {
        hotspotState = state;
        // Same per-slot swap as changeWifiState, for the system.hotspot id.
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

    private void loadAppIconEx() {
        // Ids whose slot shows a value item instead of a button.
        String[] s = new String[] {"system.step_count", "system.calorie", "system.activity_time", "system.distance_count", "system.battery", "system.weather"};
        // Resets all slots to button mode first, then the loop flips each slot whose id is in the
        // list; e.g. leftApp "system.weather" shows mFitnessLeft and hides leftBtn.
        leftBtn.setVisible(true);
        centerBtn.setVisible(true);
        rightBtn.setVisible(true);

        mFitnessLeft.setVisible(false);
        mFitnessRight.setVisible(false);
        mFitnessCenter.setVisible(false);

        for (int index = 0; index < s.length; index += 1) {
            if (s[index].equals(this.leftApp)) {
                mFitnessLeft.setVisible(true);
                leftBtn.setVisible(false);
            }
            if (s[index].equals(this.centerApp)) {
                mFitnessCenter.setVisible(true);
                centerBtn.setVisible(false);
            }
            if (s[index].equals(this.rightApp)) {
                mFitnessRight.setVisible(true);
                rightBtn.setVisible(false);
            }
        }
    }

    private void loadAppIcon(String id, Sprite sprite) {
        // Stored-app ids must split on '#' into exactly two parts, such as "app_record#12", whose
        // second part is parsed as the record id for the AppEntity lookup.
        if (id.startsWith("app_record#")) {
            String[] kv = id.split("#");
            if (kv.length == 2) {
                AppEntity model = AppEntity.findById(AppEntity.class, Long.parseLong(kv[1]));
                if (model != null) {
                    Utils.AppItem appItem = Utils.getAppInformation(Director.sharedDirector().getContext(), model.getPackageName(), model.getActivityName());
                    if (appItem != null && appItem.icon != null) {
                        // The app icon is converted to a 48×48 bitmap; a null at any step leaves
                        // the sprite unchanged.
                        Bitmap bitmap = Utils.convertAppIcon(appItem.icon, 48, 48);
                        if (bitmap != null) {
                            sprite.setTexture(TextureManager.sharedTextureManager().addImage(bitmap));
                            // Resets colour to white and opacity to 255 so an earlier marker tint
                            // on this sprite is replaced.
                            sprite.setColor(new CCColor3B(255, 255, 255));
                            sprite.setOpacity(255);
                        }
                    }
                }
            }
        } else if (id.startsWith("system.")) {
            // Texture ids set a fixed icon; data ids leave the sprite as it is and refill the
            // value items from cached data instead, since loadAppIconEx hides this button. Unknown
            // system ids keep the previous texture.
            switch (id) {
                case "system.launcher":
                    sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/launcher.png"));
                    break;
                case "system.findmyphone":
                    sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/ring.png"));
                    break;
                case "system.step_count":
                case "system.calorie":
                case "system.activity_time":
                case "system.distance_count":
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
                case "system.wifi":
                    // Shows the last known state at once and posts RefreshWifiStateEvent to ask
                    // for the current one.
                    if (wifiState) {
                        sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_on.png"));
                    } else {
                        sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_off.png"));
                    }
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
            }
            // Every system id, data ids included, ends with the marker tint from the color field.
            sprite.setColor(new CCColor3B(color));
            sprite.setOpacity((color & 0xFF000000) >>> 24);
        }
    }
}
