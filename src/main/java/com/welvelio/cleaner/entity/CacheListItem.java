/*
 * Holds one app's cache row, with the package name, label, icon and cache size all set by the
 * constructor and exposed as public, writable fields.
 */
package com.welvelio.cleaner.entity;

import android.graphics.drawable.Drawable;

/**
 * The system cache of one installed app, as reported by PackageManager.getPackageSizeInfo.
 */
public class CacheListItem {
    public String packageName;
    public String appLabel;
    public Drawable icon;
    /** Cache size in bytes. */
    public long cacheSize;

    public CacheListItem(String packageName, String appLabel, Drawable icon, long cacheSize) {
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.icon = icon;
        this.cacheSize = cacheSize;
    }
}
