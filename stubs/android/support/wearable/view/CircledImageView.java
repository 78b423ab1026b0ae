/*
 * Stand-in for android.support.wearable.view.CircledImageView (Android Wear support library).
 * This is a small replacement written for this project, not the real library.
 *
 * An ImageView that draws a filled circle with an optional border ring, and its image centred
 * on top (scaled down to fit inside the circle when it is larger). While pressed, the circle is
 * drawn with the pressed radius if one was set. With no radius set, the circle fills the view.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mRadiusPressed;
    private float mBorderWidth;

    public CircledImageView(Context context) {
        this(context, null);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircledImageView(Context context, AttributeSet attrs, int defStyle) {
        // The attrs go only to ImageView; the circle colour, radius and border attributes the
        // library class reads from a layout are ignored here, so only the setters change them.
        super(context, attrs, defStyle);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.BLACK);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
    }

    public void setCircleColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setCircleBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setCircleBorderWidth(float width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        requestLayout();
        invalidate();
    }

    public void setCircleRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setCircleRadiusPressed(float radius) {
        mRadiusPressed = radius;
        requestLayout();
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float radius = Math.max(mRadius, mRadiusPressed);
        int circle = (int) Math.ceil(2 * radius + mBorderWidth);
        Drawable d = getDrawable();
        int imageW = d == null ? 0 : Math.max(0, d.getIntrinsicWidth());
        int imageH = d == null ? 0 : Math.max(0, d.getIntrinsicHeight());
        int w = Math.max(circle, imageW) + getPaddingLeft() + getPaddingRight();
        int h = Math.max(circle, imageH) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int w = getWidth() - left - getPaddingRight();
        int h = getHeight() - top - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = left + w / 2f;
        float cy = top + h / 2f;
        float maxRadius = Math.min(w, h) / 2f - mBorderWidth / 2f;
        float radius = mRadius > 0 ? mRadius : maxRadius;
        if (isPressed() && mRadiusPressed > 0) {
            radius = mRadiusPressed;
        }
        radius = Math.min(radius, maxRadius);
        if (radius > 0) {
            canvas.drawCircle(cx, cy, radius, mFillPaint);
            if (mBorderWidth > 0) {
                canvas.drawCircle(cx, cy, radius, mBorderPaint);
            }
        }

        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Largest square inside the circle (side = r * sqrt(2)) when a circle is drawn.
        float limit = radius > 0 ? (float) (radius * Math.sqrt(2)) : Math.min(w, h);
        if (dw <= 0 || dh <= 0) {
            dw = dh = (int) limit;
        }
        float scale = 1f;
        if (dw > limit || dh > limit) {
            scale = Math.min(limit / dw, limit / dh);
        }
        int sw = Math.round(dw * scale);
        int sh = Math.round(dh * scale);
        int l = Math.round(cx - sw / 2f);
        int t = Math.round(cy - sh / 2f);
        d.setBounds(l, t, l + sw, t + sh);
        d.draw(canvas);
    }
}
