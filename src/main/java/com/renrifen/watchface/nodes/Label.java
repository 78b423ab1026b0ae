/*
 * Text node drawn with an Android Paint and centred on its position by its 0.5 anchors. Typefaces
 * are cached in a static map by font name and shared by all labels. Size and colour are set on the
 * paint at each measure and draw.
 */
package com.renrifen.watchface.nodes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.renrifen.watchface.types.CCColor3B;
import com.renrifen.watchface.types.CCSize;

import java.util.HashMap;
import java.util.Map;

/**
 * One line of text centred on its position. The font is an asset file ("font.ttf"), a family name
 * ("Arial") or "" for the default; the size is in game units.
 */
public class Label extends Node {
    /**
     * Filled on first use of each name and never cleared; for a name whose asset fails, the
     * family-name fallback is what gets cached.
     */
    private static final Map<String, Typeface> sFonts = new HashMap<>();

    private String text;
    private float size;
    private CCColor3B color = new CCColor3B(255, 255, 255);
    private int opacity = 255;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static Label label(String text, String fontName, float size) {
        return new Label(text, fontName, size);
    }

    protected Label(String text, String fontName, float size) {
        anchorX = 0.5f;
        anchorY = 0.5f;
        this.text = text;
        this.size = size;
        paint.setTypeface(typeface(fontName));
    }

    private static Typeface typeface(String name) {
        if (name == null || name.isEmpty()) {
            return Typeface.DEFAULT;
        }
        Typeface tf = sFonts.get(name);
        if (tf == null) {
            Context context = Director.mContext;
            // A name containing a dot is tried as an asset first; when that fails or no context is
            // set, the name is passed to Typeface.create as a family name.
            if (name.contains(".") && context != null) {
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), name);
                } catch (RuntimeException e) {
                    tf = null;
                }
            }
            if (tf == null) {
                tf = Typeface.create(name, Typeface.NORMAL);
            }
            sFonts.put(name, tf);
        }
        return tf;
    }

    public void setString(String s) {
        text = s;
    }

    public String getString() {
        return text;
    }

    public void setSize(float s) {
        size = s;
    }

    public void setColor(CCColor3B c) {
        color = new CCColor3B(c.r, c.g, c.b);
    }

    public void setOpacity(int o) {
        // Only the low byte is kept, so 256 becomes 0 and -1 becomes 255.
        opacity = o & 0xFF;
    }

    @Override
    public CCSize getContentSize() {
        paint.setTextSize(size);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Text width and ascent-to-descent height at the current size; null text measures as
        // empty.
        return new CCSize(paint.measureText(text == null ? "" : text), fm.descent - fm.ascent);
    }

    @Override
    public void draw(Canvas canvas) {
        if (text == null) {
            return;
        }
        paint.setTextSize(size);
        paint.setColor(Color.argb(opacity, color.r, color.g, color.b));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline sits at -ascent, so with ascent -18 and descent 5 the glyphs span 0 to 23,
        // which matches the content height used for centring.
        canvas.drawText(text, 0, -fm.ascent, paint);
    }
}
