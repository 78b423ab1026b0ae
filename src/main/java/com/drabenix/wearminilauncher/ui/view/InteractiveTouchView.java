/*
 * Draws a scaled image with tappable items on top and maps touches back to those items. Items are
 * placed in image coordinates, and scale() turns them into view pixels. onDraw and hit testing
 * both go through itemRect, so drawing and touching always agree. A TouchItem keeps a
 * back-reference to the view while it is added, so changing its bitmap or tint repaints. A tap
 * counts only when the finger goes down and up on the same item.
 */
package com.drabenix.wearminilauncher.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of a watch face on the phone: a background image with touch items (the widget slots)
 * drawn on it. Item centres and sizes are given in the image's own coordinate space (the Size
 * passed with the background) and scale with the view. A tap inside an item calls the listener.
 */
public class InteractiveTouchView extends View {

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** A slot: an icon centred on a point of the image, tinted with the foreground colour (0 = none). */
    public static class TouchItem {
        private final int id;
        private Bitmap bitmap;
        private final Point center;
        private final Size size;
        /**
         * Color.TRANSPARENT is 0, so 0 means no tint, and a fully transparent colour cannot serve
         * as one.
         */
        private int foregroundColor = Color.TRANSPARENT;
        /**
         * Set by addTouchItem and cleared by removeAllTouchItems; while it is null, setter changes
         * show only at the next redraw.
         */
        private InteractiveTouchView owner;

        public TouchItem(int id, Bitmap bitmap, Point center, Size size) {
            this.id = id;
            this.bitmap = bitmap;
            this.center = center;
            this.size = size;
        }

        public int getId() {
            return id;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (owner != null) {
                owner.invalidate();
            }
        }

        public void setForegroundColor(int color) {
            this.foregroundColor = color;
            if (owner != null) {
                owner.invalidate();
            }
        }
    }

    public interface TouchListener {
        void onClick(TouchItem item);
    }

    private Bitmap mBackground;
    /**
     * The 1 by 1 default keeps scale() and onMeasure from dividing by zero before a background is
     * set.
     */
    private Size mImageSize = new Size(1, 1);
    private final List<TouchItem> mItems = new ArrayList<>();
    private TouchListener mListener;
    private TouchItem mPressed;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public InteractiveTouchView(Context context) {
        super(context);
    }

    public InteractiveTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackgroundImage(Bitmap bitmap, Size size) {
        mBackground = bitmap;
        mImageSize = size;
        requestLayout();
        invalidate();
    }

    public void addTouchItem(TouchItem item) {
        item.owner = this;
        mItems.add(item);
        invalidate();
    }

    public void removeAllTouchItems() {
        for (TouchItem item : mItems) {
            item.owner = null;
        }
        mItems.clear();
        invalidate();
    }

    public List<TouchItem> getTouchItems() {
        return mItems;
    }

    public void setClickListener(TouchListener listener) {
        mListener = listener;
    }

    /** Full width; the height keeps the image's aspect ratio. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 1080 with a 400 by 300 image gives a height of 810, which resolveSize then
        // caps to what the parent allows.
        int height = width * mImageSize.height / Math.max(1, mImageSize.width);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private float scale() {
        // The smaller ratio keeps the whole image in view: a 1080 by 700 view and a 400 by 300
        // image give min(2.7, 2.33) = 2.33.
        return Math.min(getWidth() / (float) mImageSize.width, getHeight() / (float) mImageSize.height);
    }

    private RectF itemRect(TouchItem item) {
        float s = scale();
        float cx = item.center.x * s;
        float cy = item.center.y * s;
        float hw = item.size.width * s / 2f;
        float hh = item.size.height * s / 2f;
        // At scale 2.7, an item centred on (200, 150) with size 40 by 40 covers (486, 351) to
        // (594, 459).
        return new RectF(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float s = scale();
        if (mBackground != null) {
            // The background is drawn from the top-left corner at the same scale as the items, so
            // when the view's aspect differs, the spare space is left on the right or at the
            // bottom.
            canvas.drawBitmap(mBackground, null,
                    new RectF(0, 0, mImageSize.width * s, mImageSize.height * s), mPaint);
        }
        for (TouchItem item : mItems) {
            if (item.bitmap == null) {
                continue;
            }
            // Each item gets its own copy of the paint, so one item's tint never stays on mPaint
            // for the background or the next item.
            Paint p = new Paint(mPaint);
            if (item.foregroundColor != Color.TRANSPARENT) {
                // SRC_IN keeps the bitmap's alpha as the shape and fills that shape with the
                // colour.
                p.setColorFilter(new PorterDuffColorFilter(item.foregroundColor, PorterDuff.Mode.SRC_IN));
            }
            canvas.drawBitmap(item.bitmap, new Rect(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight()),
                    itemRect(item), p);
        }
    }

    private TouchItem itemAt(float x, float y) {
        // Searched from last to first: where items overlap, the one drawn last, on top, gets the
        // touch.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (itemRect(mItems.get(i)).contains(x, y)) {
                return mItems.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressed = itemAt(event.getX(), event.getY());
                // Returning false for a down outside every item leaves the touch to the parent,
                // and this view then gets no further events of that gesture.
                return mPressed != null;
            case MotionEvent.ACTION_UP:
                TouchItem item = itemAt(event.getX(), event.getY());
                // Down and up must hit the same item; sliding off the item cancels the click.
                if (item != null && item == mPressed && mListener != null) {
                    mListener.onClick(item);
                }
                mPressed = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPressed = null;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
