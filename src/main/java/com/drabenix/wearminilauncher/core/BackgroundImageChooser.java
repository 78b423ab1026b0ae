/*
 * Picks a background drawable by looking up Build.MODEL in a static map of model names filled once
 * at class load. Any model not in the map gets the image stored for the first key put into the
 * map.
 */
package com.drabenix.wearminilauncher.core;

import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.ArrayMap;

import com.drabenix.wearminilauncher.R;

public class BackgroundImageChooser {

    final static private ArrayMap<String, Integer> mBackgroundImageMap = new ArrayMap<>();

    static {
        mBackgroundImageMap.put("G Watch", R.drawable.lg_g);
        mBackgroundImageMap.put("G Watch R", R.drawable.lg_r);
        mBackgroundImageMap.put("ASUS ZenWatch", R.drawable.asus);
        mBackgroundImageMap.put("LG Watch Urbane", R.drawable.urban);
        mBackgroundImageMap.put("Moto 360", R.drawable.moto_360q);
        mBackgroundImageMap.put("HUAWEI WATCH", R.drawable.huawie);
    }

    @DrawableRes
    public static int getResourceId() {
        // The match is exact and case-sensitive. "G Watch R" gets its own drawable rather than the
        // fallback.
        Integer res = mBackgroundImageMap.get(Build.MODEL);
        if (res == null) {
            res = mBackgroundImageMap.get("G Watch");
        }
        // The fallback key is always present in the map, so res is non-null here and unboxing is
        // safe.
        return res;
    }
}
