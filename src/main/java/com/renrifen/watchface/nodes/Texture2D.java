/*
 * Holds one Bitmap for sprites and reports its size; the bitmap may be null, which gives a width
 * and height of 0.
 */
package com.renrifen.watchface.nodes;

import android.graphics.Bitmap;

/** An image that sprites draw. */
public class Texture2D {
    private final Bitmap bitmap;

    public Texture2D(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
