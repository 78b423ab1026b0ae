/*
 * Mutable holder that pairs two icon resource ids, a boolean flag, a title and an
 * AppManagementActivity.AppManagementEntry; all fields are public and set once by the constructor.
 */
package com.drabenix.wearminilauncher.entities;

import com.drabenix.wearminilauncher.ui.activity.AppManagementActivity;

public class AppManagementItem {
    public int iconRes;
    public int iconAlternative;
    public boolean useAlternative;
    public String title;
    public AppManagementActivity.AppManagementEntry appManagementEntry;

    /**
     * The argument order differs from the field order: title comes third and useAlternative
     * fourth, just before the entry.
     */
    public AppManagementItem(int iconRes, int iconAlternative, String title,
                             boolean useAlternative, AppManagementActivity.AppManagementEntry appManagementEntry) {
        this.iconRes = iconRes;
        this.title = title;
        this.useAlternative = useAlternative;
        this.iconAlternative = iconAlternative;
        this.appManagementEntry = appManagementEntry;
    }
}
