/*
 * Draws a translucent white area whose top edge is one period of a sine wave across the width. The
 * level, phase and amplitude ratios are set from outside; each setter invalidates the view, and
 * onDraw rebuilds the path from them. Nothing is drawn until setShowWave(true).
 */
package com.welvelio.cleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water with a moving sine wave on top, filled up to a level. WaveHelper animates it through the
 * three ratio setters.
 */
public class WaveView extends View {
    /**
     * Its colour is set to translucent white in the constructor.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw and reset first, so no path is allocated per frame.
     */
    private final Path mPath = new Path();
    private boolean mShowWave;
    /** Horizontal shift of the wave, 0..1 of one wave length. */
    private float mWaveShiftRatio;
    /** Height of the water, 0..1 of the view height. */
    private float mWaterLevelRatio;
    /** Wave amplitude, as a part of the view height. */
    private float mAmplitudeRatio = 0.02f;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
    }

    public void setShowWave(boolean showWave) {
        mShowWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        mWaveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        mWaterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        mAmplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Draws nothing while hidden or before the view has a size.
        if (!mShowWave || w == 0 || h == 0) {
            return;
        }
        // The y of the water line, counted from the top: a ratio of 0.5 in a 200-px view gives
        // 100.
        float level = h * (1f - mWaterLevelRatio);
        // A ratio of 0.02 in a 200-px view gives a crest 4 px above and a trough 4 px below the
        // level.
        float amplitude = h * mAmplitudeRatio;
        mPath.reset();
        // Starts at the bottom-left corner, so the closed path fills everything below the wave.
        mPath.moveTo(0, h);
        // Samples every 4 px; when the width is not a multiple of 4, the last sample falls short
        // of the right edge.
        for (int x = 0; x <= w; x += 4) {
            // One full sine period spans the width; a shift of 0 and a shift of 1 draw the same
            // wave, so animating the shift from 0 to 1 repeats without a jump.
            double angle = 2 * Math.PI * ((double) x / w + mWaveShiftRatio);
            mPath.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        // Goes down the right edge, and close() runs back along the bottom.
        mPath.lineTo(w, h);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
