/*
 * Shows a weather icon with a temperature label and converts the value to Celsius when the type is
 * 2. The last WeatherData is kept so that a change of unit can redraw without new data.
 */
package com.renrifen.watchface.component;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.miniwatchface.WeatherData;
import com.renrifen.watchface.nodes.Label;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCRect;

public class WeatherWidget extends Layer {

	/**
	 * The children are created in init and not in the constructor, so instances must come from
	 * this factory.
	 */
	public static WeatherWidget node() {
		WeatherWidget n = new WeatherWidget();
		n.init();
		return n;
	}

	protected void init() {
		mWeather = Sprite.sprite("ic_default_weather.png");
		mLabel = Label.label("   ", "Arial", 16.0f);
		addChild(mWeather);
		addChild(mLabel);
		
		mType = 1; // fahrenheit

		CCRect rect = mWeather.getBoundingBox();
		// The label sits half the icon's height plus 8 from the origin, so a 48-pixel icon puts it
		// at 32.
		mLabel.setPosition(0, rect.size.getHeight() / 2.0f + 8);
	}

	public void setTemperatureType(int type) {
		// Changing the unit re-renders the stored data at once; before any data arrives, it only
		// takes effect on the next update.
		mType = type;
		if (mWeatherData != null) {
			updateWeatherData(mWeatherData);
		}
	}
	
	
	public void updateWeatherData(WeatherData data) {
		mWeatherData = data;
		mWeather.setTexture(TextureManager.sharedTextureManager().addImage(data.weatherIcon));
		String temp = String.format("%2.0f℉", data.temp);
		if(mType == 2) {
			// The data arrives in Fahrenheit, so 68 becomes (68 − 32) × 5 / 9 = 20 and is shown as
			// "20℃".
			temp = String.format("%2.0f℃", (data.temp - 32) * 5 / 9);
		}
		mLabel.setString(temp);
	}

	private WeatherData mWeatherData;
	private int mType;
	
	private Sprite mWeather;
	private Label mLabel;
}
