/*
 * Holds one file's display title, icon, path and size, filled field by field through setters. It
 * does no checks of its own.
 */
package com.welvelio.cleaner.entity;

import android.graphics.drawable.Drawable;

/**
 * One big file (APK, archive, music or video) found by CacheCleanUtils.classifyBigFiles.
 */
public class BigFileInfo {
    private String title;
    private Drawable icon;
    private String path;
    private long size;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
