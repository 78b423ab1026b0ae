/*
 * Shows a weather icon and a temperature label side by side near the top of the face. The last
 * WeatherData is kept, so changing the unit redraws the label without waiting for new data.
 */
package com.renrifen.watchface.moto;

import android.content.SharedPreferences;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.miniwatchface.Utils;
import com.renrifen.watchface.miniwatchface.WeatherData;
import com.renrifen.watchface.nodes.Label;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.types.CCColor3B;

/**
 * Moto weather readout at the top of the 360x360 face: the condition icon and the temperature
 * (data in Fahrenheit; weather_unit "1" shows Celsius), tinted with foreground_color.
 */
public class WeatherWidget extends Layer {
    private final Sprite icon;
    private final Label label;
    /**
     * "1" shows Celsius; every other value, including the default "2", shows Fahrenheit.
     */
    private String type = "2";
    private WeatherData data;

    public static WeatherWidget node() {
        return new WeatherWidget();
    }

    protected WeatherWidget() {
        icon = Sprite.sprite("ic_default_weather.png");
        icon.setPosition(160, 52);
        addChild(icon);
        label = Label.label(" ", "font.ttf", 20.0f);
        label.setPosition(200, 52);
        addChild(label);
    }

    public void setTemperatureType(String weatherUnit) {
        type = weatherUnit;
        // Before any data has arrived, only the unit is stored.
        if (data != null) {
            updateWeatherData(data);
        }
    }

    public void updateWeatherData(WeatherData d) {
        data = d;
        String temp = String.format("%2.0f℉", d.temp);
        if ("1".equals(type)) {
            // Converts from Fahrenheit: 68 gives (68 - 32) * 5 / 9 = 20 and shows "20℃". "%2.0f"
            // pads a one-digit value with a space, which trim removes.
            temp = String.format("%2.0f℃", (d.temp - 32) * 5 / 9);
        }
        label.setString(temp.trim());
        icon.setTexture(Utils.parseWeatherIcon(d.icon, "weather"));
    }

    public void updateConfig(SharedPreferences sp, String key) {
        if (key.equals("foreground_color")) {
            CCColor3B c = new CCColor3B(sp.getInt("foreground_color", 0xFFFFFFFF));
            icon.setColor(c);
            label.setColor(c);
        } else if (key.equals("weather_unit")) {
            setTemperatureType(sp.getString("weather_unit", "2"));
        }
    }
}
