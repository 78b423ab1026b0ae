/*
 * Serializable record of one APK file on local storage: path, size, version, app name and icon, a
 * damaged flag, and a selection flag that starts true.
 */
package com.welvelio.cleaner.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 只适合用于查看本地的apk
 */
public class ApkInfo implements Serializable {
    private static final long serialVersionUID = 5060115008558096445L;
    public String packageName = "";
    public Drawable icon;
    public String appName;
    public long size;
    public int versionCode;
    public String versionName;
    public String apkPath;
    public boolean isDamaged;
    public boolean isSelected = true;
}
