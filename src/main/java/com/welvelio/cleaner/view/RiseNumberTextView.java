/*
 * Counts a TextView from its last target to a new one by animating a float and writing each frame
 * as text. The withNumber overloads set the target and the display format, setDuration and
 * setOnEnd configure the run, and start runs it. Each run begins where the previous target was, so
 * repeated calls continue from the last number.
 */
package com.welvelio.cleaner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A number that counts from the value it shows to the number given, over the set duration. A
 * whole number is shown without decimals, a float with two.
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

    public interface EndListener {
        void onEndFinish();
    }

    /**
     * Starts at 0, so the first count always begins at 0.
     */
    private float mFromNumber;
    private float mNumber;
    private boolean mIsInt;
    private long mDuration = 1000;
    private EndListener mEndListener;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RiseNumberTextView withNumber(float number) {
        mNumber = number;
        // The last withNumber call decides the format, so a float target shows two decimals.
        mIsInt = false;
        return this;
    }

    @Override
    public RiseNumberTextView withNumber(int number) {
        mNumber = number;
        mIsInt = true;
        return this;
    }

    @Override
    public RiseNumberTextView setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    @Override
    public void setOnEnd(EndListener callback) {
        mEndListener = callback;
    }

    @Override
    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(mFromNumber, mNumber);
        animator.setDuration(mDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writes each intermediate value in the format chosen by withNumber.
                show((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The final text is written from the exact target, so it ends on that number
                // whatever the last frame showed.
                show(mNumber);
                if (mEndListener != null) {
                    mEndListener.onEndFinish();
                }
            }
        });
        // The target becomes the next run's starting point as soon as the animator starts, even if
        // this run is cut short.
        mFromNumber = mNumber;
        animator.start();
    }

    private void show(float value) {
        // Whole numbers are rounded half up, so 2.5 shows "3"; floats always use a dot, as in
        // "3.14".
        setText(mIsInt ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.2f", value));
    }
}
