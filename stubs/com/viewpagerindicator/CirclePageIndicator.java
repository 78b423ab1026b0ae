/*
 * Stand-in for com.viewpagerindicator.CirclePageIndicator (ViewPagerIndicator library).
 * This is a small replacement written for this project, not the real library.
 *
 * Draws one circle per page of its ViewPager in a centred horizontal row: the current page's
 * circle filled, the others as outlines. It follows page changes and adapter data changes.
 * Compiles against android.support.v4.view.ViewPager (support library viewpager 28.0.0).
 */
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private PagerAdapter mObservedAdapter;
    private int mCurrentPage;

    /**
     * Only a page selection moves the filled circle here, so it jumps between pages; the library's
     * indicator also follows onPageScrolled and slides the fill during a swipe unless snap is set.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;
            invalidate();
        }
    };

    /**
     * Adapter changes reach this stub through its own registered observer; the library's indicator
     * registers none and is refreshed by calling its notifyDataSetChanged method.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs and defStyle are only passed on to View here: the library reads its styled attributes
     * (radius, colours, stroke width, centring, orientation) from them, while this stub always
     * draws a 3dp radius, white fill and light grey outline.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(Color.LTGRAY);
        mStrokePaint.setStrokeWidth(density);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mDataObserver);
            mObservedAdapter = null;
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = viewPager;
        mObservedAdapter = viewPager.getAdapter();
        mObservedAdapter.registerDataSetObserver(mDataObserver);
        viewPager.addOnPageChangeListener(mPageListener);
        mCurrentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float stroke = mStrokePaint.getStrokeWidth();
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mRadius + stroke);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + stroke);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        float spacing = 3 * mRadius;
        float rowWidth = (count - 1) * spacing;
        float contentLeft = getPaddingLeft();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float startX = contentLeft + contentWidth / 2f - rowWidth / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * spacing;
            if (i == mCurrentPage) {
                canvas.drawCircle(cx, cy, mRadius, mFillPaint);
            } else {
                canvas.drawCircle(cx, cy, mRadius, mStrokePaint);
            }
        }
    }
}
