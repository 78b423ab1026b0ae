/*
 * Returns the user-visible label of an installed app, looked up by package name through
 * PackageManager. The result is an empty string when the name is empty or no such package is
 * installed.
 */
package com.welvelio.cleaner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AndroidUtils {

    public static String getLabelFromPackageName(Context context, String packageName) {
        String str = "";
        if (!Check.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo inf = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                str = pm.getApplicationLabel(inf).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return str;
    }
}
