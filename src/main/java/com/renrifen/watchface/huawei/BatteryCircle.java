/*
 * Sprite that draws only a pie slice of its image, sized by volume as a percentage. draw builds a
 * clip path from the centre up to 12 o'clock, along the arc clockwise by the sweep and back to the
 * centre, then lets Sprite draw inside it.
 */
package com.renrifen.watchface.huawei;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.renrifen.watchface.miniwatchface.WatchFace;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCRect;

public class BatteryCircle extends Sprite {
    public float volume = 100;

    public static BatteryCircle node(String filename) {
        return new BatteryCircle(TextureManager.sharedTextureManager().addImage(filename));
    }

    protected BatteryCircle(Texture2D texture) {
        super(texture);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void draw(Canvas canvas) {
        final CCRect rect = getBoundingBox();

        // On non-round screens the rectangle is doubled and shifted up and left by half its size,
        // so the arc lies outside the image corners and the slice covers the whole image.
        if (!WatchFace.isRound) {
            rect.origin.x = -rect.size.width / 2F;
            rect.origin.y = -rect.size.height / 2F;
            rect.size.width *= 2F;
            rect.size.height *= 2F;
        } else {
            rect.origin.x = 0;
            rect.origin.y = 0;
        }

        // For example, volume 25 gives a 90-degree sweep, a quarter from 12 to 3 o'clock.
        final float sweep = volume / 100F * 360F;

        RectF rect1 = new RectF(
                rect.origin.x,
                rect.origin.y,
                rect.origin.x + rect.size.width,
                rect.origin.y + rect.size.height);

        Path path = new Path();
        path.reset();
        path.moveTo(rect.origin.x + rect.size.width / 2F, rect.origin.y + rect.size.height / 2F);
        path.lineTo(rect.origin.x + rect.size.width / 2F, rect.origin.y);
        // Starting at -90 degrees puts the arc's start at the top, matching the preceding lineTo.
        path.arcTo(rect1, -90, sweep);
        path.lineTo(rect.origin.x + rect.size.width / 2F, rect.origin.y + rect.size.height / 2F);

        // arcTo takes the sweep mod 360, so a full battery is drawn unclipped.
        if (sweep != 360) {
            canvas.clipPath(path);
        }

        super.draw(canvas);
    }
}
