/*
 * Draws a white gauge arc with an optional filled dot at its end, inside a square sized from the
 * value given at construction. onMeasure keeps the view square, and onDraw derives every
 * coordinate from the width.
 */
package com.welvelio.cpucool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The arc gauge on the CPU-cooler screen: a 270-degree arc with a small circle at its end.
 */
public class HomeArcView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Preferred width and height in pixels. */
    private final int mSize;
    /**
     * When true, onDraw skips the dot.
     */
    private boolean mGoneSmallCircle;

    public HomeArcView(Context context, int size) {
        super(context);
        mSize = size;
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(10);
    }

    /** Hides the small circle at the end of the arc. */
    public void setGoneSamllCir(boolean gone) {
        mGoneSmallCircle = gone;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller of the two resolved sizes, so the view is always square.
        int size = Math.min(resolveSize(mSize, widthMeasureSpec), resolveSize(mSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 20-px inset leaves room for the dot of radius 12 and the stroke.
        float r = getWidth() / 2f - 20;
        if (r <= 0) {
            return;
        }
        float c = getWidth() / 2f;
        // Reset on every draw, because the dot leaves the paint in fill mode and a filled arc
        // would otherwise follow.
        mPaint.setStyle(Paint.Style.STROKE);
        // With y growing downward, 135° is lower left; a 270° clockwise sweep ends at 405° (the
        // same as 45°, lower right), leaving the gap at the bottom.
        canvas.drawArc(c - r, c - r, c + r, c + r, 135, 270, false, mPaint);
        if (!mGoneSmallCircle) {
            mPaint.setStyle(Paint.Style.FILL);
            // 405° puts the dot at the arc's lower-right end.
            double end = Math.toRadians(135 + 270);
            canvas.drawCircle(c + r * (float) Math.cos(end), c + r * (float) Math.sin(end), 12, mPaint);
        }
    }
}
