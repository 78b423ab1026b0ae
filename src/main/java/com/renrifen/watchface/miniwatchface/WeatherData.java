/*
 * Plain holder for one weather report, stored by the watch face and passed to each scene's
 * interactive layer.
 */
package com.renrifen.watchface.miniwatchface;

import android.graphics.Bitmap;

public class WeatherData {
    public String description;
    public String main;
    public String windStr;
    public Bitmap weatherIcon;
    public String cityName;
    public double temp;
    public double minTemp;
    public double maxTemp;
    public String icon;
}
