/*
 * Bitmap node sized by its texture and centred by its 0.5 anchors. Tint and opacity are applied to
 * one Paint at draw time.
 */
package com.renrifen.watchface.nodes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.renrifen.watchface.types.CCColor3B;
import com.renrifen.watchface.types.CCSize;

/**
 * An image centred on its position. setColor multiplies the image by the colour (white = as is);
 * setOpacity takes 0-255 (only the low byte counts, so -1 is opaque).
 */
public class Sprite extends Node {
    private Texture2D texture;
    private CCColor3B color = new CCColor3B(255, 255, 255);
    private int opacity = 255;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public static Sprite sprite(String path) {
        return new Sprite(TextureManager.sharedTextureManager().addImage(path));
    }

    protected Sprite(Texture2D tex) {
        anchorX = 0.5f;
        anchorY = 0.5f;
        texture = tex;
    }

    public void setTexture(Texture2D tex) {
        texture = tex;
    }

    public Texture2D getTexture() {
        return texture;
    }

    @Override
    public CCSize getContentSize() {
        // A null texture, which TextureManager returns for an absent file, gives size 0, so the
        // sprite draws nothing and is placed as a point.
        if (texture == null) {
            return new CCSize(0, 0);
        }
        return new CCSize(texture.getWidth(), texture.getHeight());
    }

    public void setColor(CCColor3B c) {
        color = new CCColor3B(c.r, c.g, c.b);
    }

    public CCColor3B getColor() {
        return color;
    }

    public void setOpacity(int o) {
        opacity = o & 0xFF;
    }

    public int getOpacity() {
        return opacity;
    }

    @Override
    public void draw(Canvas canvas) {
        if (texture == null || texture.getBitmap() == null) {
            return;
        }
        paint.setAlpha(opacity);
        // Pure white skips the filter; any other colour multiplies each pixel, so white parts take
        // the colour and black stays black.
        if (color.r == 255 && color.g == 255 && color.b == 255) {
            paint.setColorFilter(null);
        } else {
            paint.setColorFilter(new PorterDuffColorFilter(Color.rgb(color.r, color.g, color.b), PorterDuff.Mode.MULTIPLY));
        }
        // Drawn at the content origin; the anchor shift in transform centres it on the position.
        canvas.drawBitmap(texture.getBitmap(), 0, 0, paint);
    }
}
