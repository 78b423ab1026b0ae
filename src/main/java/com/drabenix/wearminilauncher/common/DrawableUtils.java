/*
 * Helpers that load a drawable with a colour tint and look up a resource id by name.
 */
package com.drabenix.wearminilauncher.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
    /**
     * MULTIPLY scales each pixel's colour by the given colour, so white areas take the tint and
     * black ones stay black.
     */
    public static Drawable getTintedDrawable(Context context, int resource, int color) {
        Drawable drawable = context.getResources().getDrawable(resource);
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * Returns 0 when no resource matches. For drawables only, a name like "ic_foo_n" is retried as
     * "ic_foo"; a name without that ending is looked up twice under the same name.
     */
    public static int getResourceByName(Context context, String type, String resourceName) {
        int result = context.getResources().getIdentifier(resourceName, type, context.getApplicationContext().getPackageName());
        if (result == 0 && type.equals("drawable")) {
            // Fall back to the name without its trailing "_n"
            result = context.getResources().getIdentifier(resourceName.replaceAll("_n$", ""), type, context.getApplicationContext().getPackageName());
        }
        return result;
    }
}
