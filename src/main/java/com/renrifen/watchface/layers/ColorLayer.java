/*
 * Fills a black rectangle the size of the Director's game area, in the layer's own coordinates, as
 * this layer's draw step.
 */
package com.renrifen.watchface.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.types.CCSize;

/** A layer that fills the game area with a colour (black unless set) under its children. */
public class ColorLayer extends Layer {
    private final Paint paint = new Paint();
    private final int color = Color.BLACK;

    public ColorLayer() {
    }

    @Override
    public void draw(Canvas canvas) {
        // The size is read every frame, so a change of game size is followed without rebuilding
        // the layer.
        CCSize s = Director.sharedDirector().getGameSize();
        paint.setColor(color);
        canvas.drawRect(0, 0, s.width, s.height, paint);
    }
}
