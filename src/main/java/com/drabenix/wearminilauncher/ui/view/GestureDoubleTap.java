/*
 * Turns GestureDetector callbacks into three plain listener calls, claiming every gesture from its
 * first down.
 */
package com.drabenix.wearminilauncher.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that reports a confirmed single tap, a double tap and a long press of one view.
 */
public class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {

    public interface IOnTapEventDetected {
        void onTap();

        void onDoubleTap();

        void onLongTap();
    }

    private final IOnTapEventDetected listener;

    public GestureDoubleTap(IOnTapEventDetected listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Callers return the detector's result from onTouch: true keeps the gesture coming.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        listener.onTap();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        listener.onLongTap();
    }
}
