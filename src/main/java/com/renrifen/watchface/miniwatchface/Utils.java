package com.renrifen.watchface.miniwatchface;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;

import org.json.JSONObject;

/**
 * Watch-face helpers: the weather payload, weather icons and app icons.
 */
public class Utils {

    /** An installed app's details; icon may be null. */
    public static class AppItem {
        public String packageName;
        public String activityName;
        public String name;
        public Drawable icon;
    }

    /**
     * Parses the /WEATHER_DATA payload, a Yahoo-weather style channel (optionally wrapped in
     * query.results.channel): location.city, wind.speed, item.condition {code, temp, text} and
     * item.forecast[0] {low, high}, temperatures in Fahrenheit. Returns null for empty or bad
     * input. isNight is not used.
     */
    public static WeatherData parseTemperature(Context context, String json, boolean isNight) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject channel = new JSONObject(json);
            if (channel.has("query")) {
                channel = channel.getJSONObject("query").getJSONObject("results").getJSONObject("channel");
            }
            JSONObject item = channel.getJSONObject("item");
            JSONObject condition = item.getJSONObject("condition");
            WeatherData data = new WeatherData();
            data.icon = condition.getString("code");
            data.temp = condition.getDouble("temp");
            data.main = condition.optString("text", "");
            data.description = data.main;
            JSONObject forecast = item.has("forecast") ? item.getJSONArray("forecast").optJSONObject(0) : null;
            data.minTemp = forecast != null ? forecast.optDouble("low", data.temp) : data.temp;
            data.maxTemp = forecast != null ? forecast.optDouble("high", data.temp) : data.temp;
            JSONObject location = channel.optJSONObject("location");
            data.cityName = location != null ? location.optString("city", "") : "";
            JSONObject wind = channel.optJSONObject("wind");
            data.windStr = wind != null ? wind.optString("speed", "") : "";
            Texture2D icon = parseWeatherIcon(data.icon, "weather");
            data.weatherIcon = icon != null ? icon.getBitmap() : null;
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** The icon of a condition code: asset "<folder>/<code>.png" (3200 = not available). */
    public static Texture2D parseWeatherIcon(String code, String folder) {
        Texture2D t = TextureManager.sharedTextureManager().addImage(folder + "/" + code + ".png");
        if (t == null) {
            t = TextureManager.sharedTextureManager().addImage(folder + "/3200.png");
        }
        return t;
    }

    /** The installed activity's label and icon, or null when it is not installed. */
    public static AppItem getAppInformation(Context context, String packageName, String activityName) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName cn = new ComponentName(packageName, activityName);
            AppItem item = new AppItem();
            item.packageName = packageName;
            item.activityName = activityName;
            item.name = String.valueOf(pm.getActivityInfo(cn, 0).loadLabel(pm));
            item.icon = pm.getActivityIcon(cn);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /** Draws the icon into a w x h bitmap; null when there is no icon. */
    public static Bitmap convertAppIcon(Drawable icon, int w, int h) {
        if (icon == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }
}
