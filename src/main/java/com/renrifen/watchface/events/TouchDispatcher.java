/*
 * Routes each touch sequence to a single owner. On touch-down it offers the event to the delegates
 * in ascending priority order and remembers the first one that accepts. Move, up and cancel then
 * go only to that delegate. One shared instance keeps the ordered handler list and the claimed
 * delegate between calls, so began must come before the other three.
 */
package com.renrifen.watchface.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands touches (in game units) to the registered delegates, lowest priority value first. The
 * delegate that returns true from began gets the matching ended/cancelled.
 */
public class TouchDispatcher {
    public static final int DEFAULT_PRIORITY = 0;
    private static TouchDispatcher sInstance;

    private static class Handler {
        final TouchDelegate delegate;
        int priority;

        Handler(TouchDelegate d, int p) {
            delegate = d;
            priority = p;
        }
    }

    private final List<Handler> handlers = new ArrayList<>();
    /**
     * The delegate that accepted the current touch; null between touches and whenever no delegate
     * accepted.
     */
    private TouchDelegate claimed;

    public static synchronized TouchDispatcher sharedDispatcher() {
        if (sInstance == null) {
            sInstance = new TouchDispatcher();
        }
        return sInstance;
    }

    public void addDelegate(TouchDelegate d, int priority) {
        // Removing first keeps each delegate in the list at most once, so adding a delegate again
        // only moves it to its new place.
        removeDelegate(d);
        Handler h = new Handler(d, priority);
        int i = 0;
        // Inserts after every handler of equal priority, so equal priorities keep their adding
        // order: adding B at 0 after A at 0 gives A, B.
        while (i < handlers.size() && handlers.get(i).priority <= priority) {
            i++;
        }
        handlers.add(i, h);
    }

    public void removeDelegate(TouchDelegate d) {
        for (int i = 0; i < handlers.size(); i++) {
            if (handlers.get(i).delegate == d) {
                handlers.remove(i);
                break;
            }
        }
        if (claimed == d) {
            claimed = null;
        }
    }

    /**
     * Only a delegate that is already registered is moved; an unknown delegate is not added.
     */
    public void setPriority(int priority, TouchDelegate d) {
        for (Handler h : handlers) {
            if (h.delegate == d) {
                // Returning straight away matters, because addDelegate changes the very list this
                // loop iterates.
                addDelegate(d, priority);
                return;
            }
        }
    }

    public boolean touchesBegan(MotionEvent ev) {
        claimed = null;
        // Iterates a copy so a delegate may add or remove delegates from inside its began handler.
        for (Handler h : new ArrayList<>(handlers)) {
            if (h.delegate.ccTouchesBegan(ev)) {
                claimed = h.delegate;
                return true;
            }
        }
        return false;
    }

    public boolean touchesMoved(MotionEvent ev) {
        return claimed != null && claimed.ccTouchesMoved(ev);
    }

    public boolean touchesEnded(MotionEvent ev) {
        TouchDelegate d = claimed;
        // Cleared before the delegate runs, so the sequence is over even if the delegate
        // re-registers while handling the end.
        claimed = null;
        return d != null && d.ccTouchesEnded(ev);
    }

    public boolean touchesCancelled(MotionEvent ev) {
        TouchDelegate d = claimed;
        claimed = null;
        return d != null && d.ccTouchesCancelled(ev);
    }
}
