/*
 * Draws a white outline circle and then a two-stroke check mark, both driven by a single progress
 * value from 0 to 1. The first time the view is shown, a one-second animator moves that value and
 * invalidates the view on each frame, and onDraw turns it into geometry. When the animator ends,
 * the listener is told once.
 */
package com.welvelio.cleaner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle with a check mark that draws itself the first time the view becomes visible, and then
 * tells the listener.
 */
public class DrawHookView extends View {

    /**
     * Called with true when the drawing ends.
     */
    public interface MyCheckListener {
        void Check(boolean ischeck);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;
    /**
     * Set before the animator starts, so later visibility changes never start it a second time.
     */
    private boolean mStarted;
    private MyCheckListener mListener;

    public DrawHookView(Context context) {
        this(context, null);
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8);
    }

    public void setMycheckListener(MyCheckListener listener) {
        mListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown is true only when this view and all its ancestors are visible and attached, so a
        // hidden parent delays the start.
        if (isShown() && !mStarted) {
            mStarted = true;
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the new progress and asks for a redraw; onDraw reads it.
                    mProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mListener != null) {
                        mListener.Check(true);
                    }
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the smaller side, so the circle stays round in a view that is not square.
        float size = Math.min(getWidth(), getHeight());
        if (size == 0) {
            return;
        }
        // Insets by 6 so the 8-px stroke is not clipped at the edge: a 100-px view gives r = 44.
        float r = size / 2 - 6;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // first half of the progress draws the circle, the second half the hook
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360 * Math.min(1f, mProgress * 2), false, mPaint);
        if (mProgress > 0.5f) {
            // Maps progress 0.5..1 onto t 0..1 for the hook.
            float t = (mProgress - 0.5f) * 2;
            // The hook's left end, bottom corner and right end, placed relative to the centre and
            // scaled by r.
            float x1 = cx - r / 2, y1 = cy, x2 = cx - r / 8, y2 = cy + r / 3, x3 = cx + r / 2, y3 = cy - r / 3;
            // The first 40% of t draws the short stroke, so t = 0.2 draws half of it.
            if (t < 0.4f) {
                canvas.drawLine(x1, y1, x1 + (x2 - x1) * t / 0.4f, y1 + (y2 - y1) * t / 0.4f, mPaint);
            } else {
                // The remaining 60% draws the long stroke, with u running from 0 to 1 while the
                // short stroke stays complete.
                float u = (t - 0.4f) / 0.6f;
                canvas.drawLine(x1, y1, x2, y2, mPaint);
                canvas.drawLine(x2, y2, x2 + (x3 - x2) * u, y2 + (y3 - y2) * u, mPaint);
            }
        }
    }
}
