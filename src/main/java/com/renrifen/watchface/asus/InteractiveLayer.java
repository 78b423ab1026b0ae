/*
 * Shows three configurable watch-face slots (left, center, right), each either a tappable menu
 * button that posts a ClickEvent on the EventBus or a FitnessItem readout with an icon and a
 * value. updateConfig applies preference changes: it stores the slot's app id, retextures the
 * button sprite through loadAppIcon, and then loadAppIconEx hides the button and shows the readout
 * when the id is one of the data ids. The update*Data methods cache the latest weather, battery
 * and fitness data and write text and textures into each readout whose app id matches. loadAppIcon
 * replays that cached data when a slot switches to a data id, and the stored wifi and hotspot
 * states decide which on/off texture a slot shows.
 */
package com.renrifen.watchface.asus;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.BatteryManager;

import com.drabenix.wearminilauncher.common.FitnessData;
import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.renrifen.watchface.component.BatteryStatus;
import com.renrifen.watchface.component.FitnessItem;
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

public class InteractiveLayer extends Layer
{
	public static InteractiveLayer node()
	{
		return new InteractiveLayer();
	}

	private Menu menu;
	private MenuItemSprite leftBtn;
	private MenuItemSprite centerBtn;
	private MenuItemSprite rightBtn;
	/**
	 * App ids of the three slots, seeded from AsusDefaults in the constructor and replaced by
	 * updateConfig; the icon_color branch and the change*State methods call String methods on
	 * them, so they must not be null by then.
	 */
	private String leftApp;
	private String rightApp;
	private String centerApp;
	/**
	 * Only "1" switches the weather readout to Celsius; any other value keeps Fahrenheit.
	 */
	private String weatherUnit;
	/**
	 * Images shown inside the three buttons; loadAppIcon and the change*State methods swap their
	 * textures in place instead of rebuilding the buttons.
	 */
	private Sprite left = Sprite.sprite("icons/launcher.png");
	private Sprite right = Sprite.sprite("icons/wifi_on.png");
	private Sprite center = Sprite.sprite("icons/ring.png");
	private WeatherData weatherData;
	private BatteryStatus batteryData;
	private FitnessData mFitnessData;
	/**
	 * Iteration order for the update loops is left, right, center.
	 */
	private FitnessItem[] mItems;
	private FitnessItem mFitnessLeft;
	private FitnessItem mFitnessRight;
	private FitnessItem mFitnessCenter;
	/**
	 * ARGB int whose low 24 bits become the tint and whose top byte becomes the opacity; it stays
	 * 0 until an icon_color change arrives, so loadAppIcon on a system id before then sets opacity
	 * 0.
	 */
	private int color;
	private boolean wifiState;
	private boolean hotspotState;

	/**
	 * Each button passes the same sprite for all three of its states and is placed at fixed
	 * coordinates; the readouts sit near the same spots and are shown in place of a button by
	 * loadAppIconEx.
	 */
	protected InteractiveLayer()
	{
		// Add three menu items
		leftBtn = MenuItemSprite.item(left, left, left, this, new TouchEventListener<InteractiveLayer>()
		{
			@Override
			public void onClick(InteractiveLayer target)
			{
				// leftApp is read at click time, so a click always reports the slot's current app
				// id even after updateConfig has changed it.
				EventBus.getDefault().post(new ClickEvent(leftApp, "Left widget", "asus"));
			}
		});
		leftBtn.setContentSize(90, 90);
		leftBtn.scale(1.5f);
		leftBtn.setPosition(75 + 43.f, 200.0f);

		centerBtn = MenuItemSprite.item(center, center, center, this, new TouchEventListener<InteractiveLayer>()
		{
			@Override
			public void onClick(InteractiveLayer target)
			{
				EventBus.getDefault().post(new ClickEvent(centerApp, "Middle widget", "asus"));
			}
		});
		centerBtn.setContentSize(90, 90);
		centerBtn.scale(1.5f);
		centerBtn.setPosition(200.0f, 75 + 39.5f);

		rightBtn = MenuItemSprite.item(right, right, right, this, new TouchEventListener<InteractiveLayer>()
		{
			@Override
			public void onClick(InteractiveLayer target)
			{
				EventBus.getDefault().post(new ClickEvent(rightApp, "Right widget", "asus"));
			}
		});
		rightBtn.setContentSize(90, 90);
		rightBtn.scale(1.5f);
		rightBtn.setPosition(282.0f, 200.0f);

		menu = Menu.menu(leftBtn, centerBtn, rightBtn);

		addChild(menu);
		menu.setPosition(0, 0);

		// Values are cast to String, so a missing key leaves the matching field null.
		HashMap<String, Object> pairs = WatchFacePreferenceKeys.AsusDefaults.getPairs();
		leftApp = (String) pairs.get("left_widget");
		rightApp = (String) pairs.get("right_widget");
		centerApp = (String) pairs.get("center_widget");
		weatherUnit = (String) pairs.get("weather_unit");
		mFitnessLeft = new FitnessItem();
		mFitnessLeft.addIcon(Sprite.sprite("ic_default_weather.png"));
		mFitnessLeft.getIcon().setPosition(119.f, 186.f);
		mFitnessLeft.getIcon().setScale(1.5f);
		mFitnessLeft.addValue(Label.label(" ", "font.ttf", 24.f));
		// The value label sits 33.5 along y and 0.5 along x from its icon; the other two readouts
		// repeat this offset.
		mFitnessLeft.getValue().setPosition(119.5f, 186.f + 33.5f);
		addChild(mFitnessLeft);

		mFitnessRight = new FitnessItem();
		mFitnessRight.addIcon(Sprite.sprite("ic_default_weather.png"));
		mFitnessRight.getIcon().setPosition(281.f, 186.f);
		mFitnessRight.getIcon().setScale(1.5f);
		mFitnessRight.addValue(Label.label(" ", "font.ttf", 24.f));
		mFitnessRight.getValue().setPosition(281.5f, 186.f + 33.5f);
		addChild(mFitnessRight);

		mFitnessCenter = new FitnessItem();
		mFitnessCenter.addIcon(Sprite.sprite("ic_default_weather.png"));
		mFitnessCenter.getIcon().setPosition(200.f, 100.f);
		mFitnessCenter.getIcon().setScale(1.5f);
		mFitnessCenter.addValue(Label.label(" ", "font.ttf", 24.f));
		mFitnessCenter.getValue().setPosition(200.f + 0.5f, 100.f + 33.5f);
		addChild(mFitnessCenter);

		mItems = new FitnessItem[]
				{ mFitnessLeft, mFitnessRight, mFitnessCenter };
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		// Replays the globally cached WatchFace data so the readouts are filled as soon as the
		// layer is entered rather than on the next update.
		if (WatchFace.weatherData != null)
			this.updateWeatherData(WatchFace.weatherData);
		if (WatchFace.phoneBattery != null)
			this.updatePhoneBattery(WatchFace.phoneBattery);
		if (WatchFace.fitnessData != null)
			this.updateFitnessData(WatchFace.fitnessData);
	}

	public void updateWeatherData(WeatherData weatherData)
	{
		this.weatherData = weatherData;
		// Example: temp 77 gives "77℉", and with unit "1", (77 − 32) × 5 / 9 = 25 gives "25℃"; the
		// width 2 pads small values, so 5 becomes " 5℉".
		String val = String.format("%2.0f℉", weatherData.temp);
		if (weatherUnit.equals("1"))
		{
			val = String.format("%2.0f℃", (weatherData.temp - 32.0) * 5.0 / 9.0);
		}

		for (int i = 0; i < mItems.length; i++)
		{
			FitnessItem item = mItems[i];

			// Skips readouts that lack an app id, value or icon; more than one slot set to
			// system.weather is updated.
			if (item.getAppId() != null && item.getValue() != null && item.getIcon() != null)
			{
				if (item.getAppId().equals("system.weather"))
				{
					item.getValue().setString(val);
					item.getIcon().setTexture(Utils.parseWeatherIcon(weatherData.icon, "weather"));
					item.getIcon().setScale(1.5f);
				}
			}
		}
	}

	public void updatePhoneBattery(BatteryStatus status)
	{
		this.batteryData = status;
		// Example: a volume of 57.6 formats as "58%".
		String val = String.format("%.0f%%", status.volume);
		Texture2D tex;

		// The charge icon is chosen only for BATTERY_STATUS_CHARGING; every other status, full
		// included, gets the plain phone icon.
		if (status.status == BatteryManager.BATTERY_STATUS_CHARGING)
			tex = TextureManager.sharedTextureManager().addImage("icons/phone_charge.png");
		else
			tex = TextureManager.sharedTextureManager().addImage("icons/phone.png");

		for (int i = 0; i < mItems.length; i++)
		{
			FitnessItem item = mItems[i];

			if (item.getAppId() != null && item.getValue() != null && item.getIcon() != null)
			{
				if (item.getAppId().equals("system.battery"))
				{
					item.getValue().setString(val);
					item.getIcon().setTexture(tex);
					item.getIcon().setScale(1.5f);
				}
			}
		}
	}

	public void updateFitnessData(FitnessData fitnessData)
	{
		mFitnessData = fitnessData;
		for (int i = 0; i < mItems.length; i++)
		{
			FitnessItem item = mItems[i];

			if (item.getAppId() == null || item.getValue() == null || item.getIcon() == null)
				continue;

			// The four checks are separate ifs on one id, so at most one of them matches; steps
			// gets a trailing space appended.
			if (item.getAppId().equals("system.step_count"))
			{
				item.getValue().setString(fitnessData.steps + " ");
				item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/step_count.png", 32, 32));
				item.getIcon().setScale(1.5f);
			}
			if (item.getAppId().equals("system.calorie"))
			{
				item.getValue().setString(String.format("%.0f", fitnessData.calories));
				item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/calorie.png", 32, 32));
				item.getIcon().setScale(1.5f);
			}
			// Example: times 5400000 ms gives 5400000 / 1000 / 60 = 90, shown as "90".
			if (item.getAppId().equals("system.activity_time"))
			{
				// milliseconds to minutes
				item.getValue().setString(String.format("%.0f", fitnessData.times / 1000f / 60f));
				item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/activity_time.png", 32, 32));
				item.getIcon().setScale(1.5f);
			}
			// Example: distances 2340 gives 2.34 km, shown with two decimals as "2.34".
			if (item.getAppId().equals("system.distance_count"))
			{
				// metres to kilometres
				item.getValue().setString(String.format("%.02f", fitnessData.distances / 1000f));
				item.getIcon().setTexture(TextureManager.sharedTextureManager().addImage("icons/distance_count.png", 32, 32));
				item.getIcon().setScale(1.5f);
			}
		}
	}

	/**
	 * Slot keys set the app id, pass it to the readout before loadAppIcon so that any data replay
	 * can find it, then recompute visibility for all three slots; keys not listed here are
	 * ignored.
	 */
	public void updateConfig(SharedPreferences sp, String key)
	{
		if (key.equals("left_widget"))
		{
			leftApp = sp.getString(key, "system.launcher");
			mFitnessLeft.setAppId(leftApp);
			this.loadAppIcon(leftApp, left);
			this.loadAppIconEx();
		}
		else if (key.equals("center_widget"))
		{
			centerApp = sp.getString(key, "system.findmyphone");
			mFitnessCenter.setAppId(centerApp);
			this.loadAppIcon(centerApp, center);
			this.loadAppIconEx();
		}
		else if (key.equals("right_widget"))
		{
			rightApp = sp.getString(key, "system.wifi");
			mFitnessRight.setAppId(rightApp);
			this.loadAppIcon(rightApp, right);
			this.loadAppIconEx();
		}
		else if (key.equals("icon_color"))
		{
			// The int is the fallback used when no icon_color preference is stored.
			color = sp.getInt("icon_color", -5460303);
			// Slots holding app_record bitmaps keep the white, fully opaque reset applied in
			// loadAppIcon.
			if (leftApp.startsWith("system.")) // icon not a picture
			{
				left.setColor(new CCColor3B(color));
				// The unsigned shift keeps alpha in 0..255 for negative ints; for example,
				// 0x80FFFFFF yields 128, where a signed shift would give a negative value.
				left.setOpacity((color & 0xff000000) >>> 24);
			}
			if (centerApp.startsWith("system.")) // icon not a picture
			{
				center.setColor(new CCColor3B(color));
				center.setOpacity((color & 0xff000000) >>> 24);
			}
			if (rightApp.startsWith("system.")) // icon not a picture
			{
				right.setColor(new CCColor3B(color));
				right.setOpacity((color & 0xff000000) >>> 24);
			}
			// The readouts are recolored whatever their app id, including hidden ones.
			for (int i = 0; i < mItems.length; i++)
			{
				FitnessItem item = mItems[i];
				if (item.getValue() != null && item.getIcon() != null)
				{
					// update icons and values
					item.getIcon().setColor(new CCColor3B(color));
					item.getIcon().setOpacity((color & 0xff000000) >>> 24);
					item.getValue().setColor(new CCColor3B(color));
					item.getValue().setOpacity((color & 0xff000000) >>> 24);

				}
			}

		}
		else if (key.equals("weather_unit"))
		{
			// The default "2" keeps Fahrenheit; cached weather is redrawn at once so the unit
			// change shows without waiting for new data.
			weatherUnit = sp.getString(key, "2");
			if (weatherData != null)
				updateWeatherData(weatherData);

		}

	}

	public boolean getWifiState()
	{
		return wifiState;
	}

	/**
	 * Every slot whose id is system.wifi is updated, and the stored state is also read by
	 * loadAppIcon when a slot later switches to wifi.
	 */
	public void changeWifiState(boolean value)
	{
		this.wifiState = value;
		if (leftApp.equals("system.wifi"))
		{
			if (wifiState)
				left.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_on.png"));
			else
				left.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_off.png"));
		}

		if (rightApp.equals("system.wifi"))
		{
			if (wifiState)
				right.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_on.png"));
			else
				right.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_off.png"));
		}

		if (centerApp.equals("system.wifi"))
		{
			if (wifiState)
				center.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_on.png"));
			else
				center.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_off.png"));
		}
	}

	public boolean getHotspotState()
	{
		return hotspotState;
	}

	/**
	 * Same pattern as changeWifiState for slots set to system.hotspot.
	 */
	public void changeHotspotState(boolean value)
	{
		this.hotspotState = value;
		if (leftApp.equals("system.hotspot"))
		{
			if (hotspotState)
				left.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_on.png"));
			else
				left.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_off.png"));
		}

		if (rightApp.equals("system.hotspot"))
		{
			if (hotspotState)
				right.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_on.png"));
			else
				right.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_off.png"));
		}

		if (centerApp.equals("system.hotspot"))
		{
			if (hotspotState)
				center.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_on.png"));
			else
				center.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_off.png"));
		}
	}

	/**
	 * Resets all three slots to button mode, then flips to readout mode each slot whose id appears
	 * in the list. Example: left = system.battery shows mFitnessLeft and hides leftBtn; ids
	 * outside the list, such as system.launcher, keep the button.
	 */
	private void loadAppIconEx()
	{
		String[] s = { "system.step_count", "system.calorie", "system.activity_time", "system.distance_count", "system.battery",
				"system.weather" };

		leftBtn.setVisible(true);
		centerBtn.setVisible(true);
		rightBtn.setVisible(true);

		mFitnessLeft.setVisible(false);
		mFitnessRight.setVisible(false);
		mFitnessCenter.setVisible(false);

		for (int i = 0; i < s.length; ++i)
		{
			if (s[i].equals(leftApp))
			{
				mFitnessLeft.setVisible(true);
				leftBtn.setVisible(false);
			}
			if (s[i].equals(centerApp))
			{
				mFitnessCenter.setVisible(true);
				centerBtn.setVisible(false);
			}
			if (s[i].equals(rightApp))
			{
				mFitnessRight.setVisible(true);
				rightBtn.setVisible(false);
			}
		}
	}

	private void loadAppIcon(String appId, Sprite sprite)
	{
		// Example: "app_record#12" splits into two parts, and 12 is looked up through
		// AppEntity.findById; a non-numeric id makes Long.parseLong throw, and any other miss on
		// the way leaves the sprite's texture as it was.
		if (appId.startsWith("app_record#"))
		{
			String[] kv = appId.split("#");
			if (kv.length == 2)
			{
				long id = Long.parseLong(kv[1]);
				AppEntity model = AppEntity.findById(AppEntity.class, id);
				if (model != null)
				{

					Utils.AppItem appItem = Utils.getAppInformation(Director.sharedDirector().getContext(), model.getPackageName(), model.getActivityName());
					if (appItem != null && appItem.icon != null)
					{
						// The launcher icon is scaled to a 48×48 bitmap before becoming a texture.
						Bitmap bitmap = Utils.convertAppIcon(appItem.icon, 48, 48);
						if (bitmap != null)
						{
							sprite.setTexture(TextureManager.sharedTextureManager().addImage(bitmap));
							// reset color
							sprite.setColor(new CCColor3B(255, 255, 255));
							sprite.setOpacity(0xff);
						}
					}
				}
			}
		}
		else if (appId.startsWith("system."))
		{
			switch (appId)
			{
			case "system.launcher":
				sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/launcher.png"));
				break;
			case "system.findmyphone":
				sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/ring.png"));
				break;
			case "system.wifi":
				if (wifiState)
					sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_on.png"));
				else
					sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/wifi_off.png"));
				// The texture set here reflects the cached wifiState; the posted event lets
				// listeners report the current state, which then reaches this layer through
				// changeWifiState.
				EventBus.getDefault().post(new RefreshWifiStateEvent());
				break;
			case "system.hotspot":
				if (hotspotState)
					sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_on.png"));
				else
					sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/hotspot_off.png"));
				EventBus.getDefault().post(new RefreshWifiStateEvent());
				break;
			case "system.applist":
				sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/applist.png"));
				break;
			case "system.quicksettings":
				sprite.setTexture(TextureManager.sharedTextureManager().addImage("icons/settings.png"));
				break;

			// Data ids leave the button texture alone, because the button is hidden for them, and
			// only refill the readouts from cached data.
			case "system.step_count":
			case "system.calorie":
			case "system.activity_time":
			case "system.distance_count":
				if (mFitnessData != null)
					updateFitnessData(mFitnessData);
				break;

			case "system.battery":
				if (batteryData != null)
					updatePhoneBattery(batteryData);
				break;
			case "system.weather":
				if (weatherData != null)
				{
					updateWeatherData(weatherData);
				}
			}
			// The tint is applied for every system id, including ids that match no case and so
			// keep their old texture.
			sprite.setColor(new CCColor3B(color));
			sprite.setOpacity((color & 0xff000000) >>> 24);
		}
	}
}
