/*
 * Serializable record of one app: name, package, size, APK path, SD-card flag, selection and
 * system-app flag.
 */
package com.welvelio.cleaner.entity;

import java.io.Serializable;

public class SoftInfo implements Serializable {
    private static final long serialVersionUID = -6189333496515367080L;

    public String appName;

    public long size;

    public String packageName;

    public String apkPath = "";

    public boolean isInSd;

    public boolean isSelected;

    public boolean isSystemApp;
}
