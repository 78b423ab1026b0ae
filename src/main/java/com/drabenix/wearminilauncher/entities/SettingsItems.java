/*
 * Mutable pair of an icon resource id and a title, both public fields.
 */
package com.drabenix.wearminilauncher.entities;

public class SettingsItems {

    public int iconRes;
    public String title;

    public SettingsItems(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }
}
