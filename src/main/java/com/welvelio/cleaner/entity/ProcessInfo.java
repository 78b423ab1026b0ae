/*
 * Holds one row of a running app: its package, label, icon and memory in bytes. The checked flag
 * is the only part that can change.
 */
package com.welvelio.cleaner.entity;

import android.graphics.drawable.Drawable;

/**
 * One running app in the boost and CPU-cooler lists. Rows start checked, so a clean includes them
 * unless the user unticks them.
 */
public class ProcessInfo {
    /**
     * The data fields are final, so a different memory figure needs a new object, as the package
     * merge in ProcessInfoProvider creates.
     */
    private final String packName;
    private final String appName;
    private final Drawable appIcon;
    private final long memSize;
    /**
     * Defaults to true for every new object, including rows that are rebuilt by a merge.
     */
    private boolean checked = true;

    public ProcessInfo(String packName, String appName, Drawable appIcon, long memSize) {
        this.packName = packName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.memSize = memSize;
    }

    public String getPackName() {
        return packName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    /** Memory in use by the app, in bytes. */
    public long getMemSize() {
        return memSize;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
