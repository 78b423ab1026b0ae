/*
 * Static helpers shared by the phone and the watch. The network half is one chain: getServiceUrl
 * stores a base address, httpGet fetches base plus path as text or null, parsePlaces turns a JSON
 * array into LocationItems, and the three fetch methods combine these. Every failure becomes null
 * or an empty list instead of an exception. The rest turns a weather payload into WeatherData with
 * its icon loaded through the texture manager, looks up an installed activity's label and icon,
 * and draws a Drawable into a bitmap.
 */
package com.renrifen.watchface.miniwatchface;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.R;
import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Watch-face helpers: the weather payload, weather icons and app icons; on the phone, the place
 * and weather look-ups. Those go to one service whose base address is the default preference
 * "weather_service_url" (default: string weather_service_url, a service on this machine):
 * GET base/places?q=text (candidate places), base/places?lat=..&lon=.. (the nearest place),
 * base/weather?woeid=.. (the /WEATHER_DATA payload that parseTemperature reads).
 */
public class Utils {

    /** A place offered by the look-up: its display address and its WOEID. */
    public static class LocationItem {
        public String address;
        public String woeid;
    }

    /**
     * volatile so that an address written on the main thread by the screens and the service is
     * seen by the look-up threads.
     */
    private static volatile String sServiceUrl;

    /** Reads the service base address from the setting and keeps it for the look-ups. */
    public static String getServiceUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("weather_service_url", context.getString(R.string.weather_service_url));
        // One trailing slash is dropped because every appended path starts with "/"; an address
        // ending in two slashes keeps one of them.
        sServiceUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return sServiceUrl;
    }

    private static String httpGet(String pathAndQuery) {
        // Until getServiceUrl has run, every look-up returns null, so the fetch methods give empty
        // or null results.
        if (sServiceUrl == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(sServiceUrl + pathAndQuery).openConnection();
            // Ten seconds each for connecting and reading; a timeout lands in the catch and yields
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any final status other than 200 counts as a failure, and no body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads to the end of the stream, where read returns -1 and the loop stops.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Bad addresses, network errors and decoding errors all end up here as null.
            return null;
        } finally {
            // Runs on every path, the early returns included, and releases the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static List<LocationItem> parsePlaces(String json) {
        List<LocationItem> list = new ArrayList<>();
        // Null text, meaning a failed request, becomes an empty list rather than an error.
        if (json == null) {
            return list;
        }
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                LocationItem item = new LocationItem();
                // Both keys are required; getString throws when either is missing or null.
                item.address = o.getString("address");
                item.woeid = o.getString("woeid");
                list.add(item);
            }
        } catch (Exception e) {
            // All or nothing: one bad entry discards those already parsed, so a three-entry array
            // whose second entry lacks woeid gives an empty list.
            list.clear();
        }
        return list;
    }

    /** The places matching the typed text; empty on no match or failure (never null). Network: call off the main thread. */
    public static List<LocationItem> fetchWOEIDS(String query) {
        try {
            // The typed text is URL-encoded as UTF-8, so a name containing spaces or commas is
            // sent as a single parameter value.
            return parsePlaces(httpGet("/places?q=" + URLEncoder.encode(query, "UTF-8")));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** The place nearest to a position, or null. Network: call off the main thread. */
    public static LocationItem fetchPlace(double latitude, double longitude) {
        List<LocationItem> list = parsePlaces(httpGet("/places?lat=" + latitude + "&lon=" + longitude));
        // The service's first entry is taken as the nearest; the ordering comes from the service
        // itself.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The weather of a place as the /WEATHER_DATA payload, or null. Network: call off the main thread. */
    public static String fetchWeather(String woeid) {
        try {
            return httpGet("/weather?woeid=" + URLEncoder.encode(woeid, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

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
        // Whitespace-only text is treated the same as missing text.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject channel = new JSONObject(json);
            // Accepts either the bare channel or one wrapped in query.results.channel; a wrapper
            // that lacks any of those levels throws and yields null.
            if (channel.has("query")) {
                channel = channel.getJSONObject("query").getJSONObject("results").getJSONObject("channel");
            }
            JSONObject item = channel.getJSONObject("item");
            // condition with code and temp is required; if either is missing, the whole payload
            // gives null.
            JSONObject condition = item.getJSONObject("condition");
            WeatherData data = new WeatherData();
            data.icon = condition.getString("code");
            data.temp = condition.getDouble("temp");
            data.main = condition.optString("text", "");
            data.description = data.main;
            // forecast is optional. An empty array or a first entry that is not an object gives
            // null here, so low and high fall back to the current temperature: temp 70 with no
            // forecast gives min 70 and max 70.
            JSONObject forecast = item.has("forecast") ? item.getJSONArray("forecast").optJSONObject(0) : null;
            data.minTemp = forecast != null ? forecast.optDouble("low", data.temp) : data.temp;
            data.maxTemp = forecast != null ? forecast.optDouble("high", data.temp) : data.temp;
            JSONObject location = channel.optJSONObject("location");
            // A missing location or wind block leaves empty strings rather than null.
            data.cityName = location != null ? location.optString("city", "") : "";
            JSONObject wind = channel.optJSONObject("wind");
            data.windStr = wind != null ? wind.optString("speed", "") : "";
            // An icon that cannot be loaded leaves weatherIcon null; it does not fail the parse.
            Texture2D icon = parseWeatherIcon(data.icon, "weather");
            data.weatherIcon = icon != null ? icon.getBitmap() : null;
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** The icon of a condition code: asset "<folder>/<code>.png" (3200 = not available). */
    public static Texture2D parseWeatherIcon(String code, String folder) {
        // A code with no image retries with the 3200 file, and the result is null only when both
        // loads return null.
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
            // getActivityInfo throws when the component is not installed, and the catch turns that
            // into null.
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
        // w and h must be positive, because createBitmap rejects a size of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the Drawable itself, so the icon keeps these bounds after this call
        // returns.
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }
}
