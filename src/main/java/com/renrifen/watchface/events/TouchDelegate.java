/*
 * Callbacks for the began, moved, cancelled and ended touch phases, each taking an Android
 * MotionEvent and returning a boolean.
 */
package com.renrifen.watchface.events;

import android.view.MotionEvent;

public interface TouchDelegate {
    boolean ccTouchesBegan(MotionEvent motionEvent);

    boolean ccTouchesMoved(MotionEvent motionEvent);

    boolean ccTouchesCancelled(MotionEvent motionEvent);

    boolean ccTouchesEnded(MotionEvent motionEvent);
}
