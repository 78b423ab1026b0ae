/*
 * Counts displayed text from a start value to an end value. start shows the first value and posts
 * a Runnable that adds the increment, redraws and posts itself again until the end is reached. The
 * last value is clamped to the end, and then the listener is called once. Values change only on
 * the UI thread through the view's own message queue, and the count starts by itself when the view
 * is attached to a window.
 */
package com.welvelio.cleaner.view.countview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A number that steps from the start value towards the end value by the increment every time
 * interval, and tells the listener when it gets there. Its text is made by the Formatter.
 */
public class CounterView extends TextView {

    public interface OnTextFinishChange {
        void finishChange();
    }

    private boolean mAutoStart = true;
    private float mStartValue;
    private float mEndValue;
    private float mIncrement = 1f;
    /**
     * Milliseconds between steps.
     */
    private long mTimeInterval = 5;
    private float mCurrentValue;
    private String mPrefix = "";
    private String mSuffix = "";
    private OnTextFinishChange mOnTextFinishChange;
    /**
     * Every shown value uses two decimals with a dot, as in "12.50".
     */
    private final Formatter mFormatter = new Formatter() {
        @Override
        public String format(String prefix, String suffix, float progress) {
            return prefix + String.format(Locale.US, "%.2f", progress) + suffix;
        }
    };

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            mCurrentValue += mIncrement;
            // The increment's sign picks the direction; a zero increment ends on the first step.
            // An increment pointing away from the end also ends at once: start 10, end 0,
            // increment 1 gives 11 ≥ 0 and jumps straight to 0.
            boolean reached = mIncrement == 0 || (mIncrement > 0 ? mCurrentValue >= mEndValue : mCurrentValue <= mEndValue);
            if (reached) {
                // Clamps the overshoot: start 0, end 1, step 0.3 shows 0.30, 0.60, 0.90, then 1.00
                // rather than 1.20.
                mCurrentValue = mEndValue;
            }
            setText(mFormatter.format(mPrefix, mSuffix, mCurrentValue));
            if (!reached) {
                // Reposts itself until the end is reached; the listener runs only after the final
                // value is shown.
                postDelayed(this, mTimeInterval);
            } else if (mOnTextFinishChange != null) {
                mOnTextFinishChange.finishChange();
            }
        }
    };

    public CounterView(Context context) {
        super(context);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With auto start the count begins when the view is attached to a window. */
    public void setAutoStart(boolean autoStart) {
        mAutoStart = autoStart;
    }

    public void setStartValue(float startValue) {
        mStartValue = startValue;
    }

    public void setEndValue(float endValue) {
        mEndValue = endValue;
    }

    public void setIncrement(float increment) {
        mIncrement = increment;
    }

    public void setTimeInterval(long timeInterval) {
        mTimeInterval = timeInterval;
    }

    public void setOnTextFinishChange(OnTextFinishChange onTextFinishChange) {
        mOnTextFinishChange = onTextFinishChange;
    }

    public void start() {
        // Clears any pending step so that a second start does not run two chains at once.
        removeCallbacks(mStep);
        mCurrentValue = mStartValue;
        setText(mFormatter.format(mPrefix, mSuffix, mCurrentValue));
        // The first increment comes one interval after the start value is shown.
        postDelayed(mStep, mTimeInterval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Equal start and end values never count automatically; a call to start is then needed.
        if (mAutoStart && mStartValue != mEndValue) {
            start();
        }
    }
}
