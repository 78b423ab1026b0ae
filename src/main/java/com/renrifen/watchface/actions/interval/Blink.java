/*
 * Hides and shows a node in equal slices of an interval's progress, through the node's
 * blink-hidden flag rather than its visible flag.
 */
package com.renrifen.watchface.actions.interval;

/**
 * Blinks the target: each of the `blinks` periods of the duration shows it for the first half and
 * hides it for the second. The node's own visible flag is left alone, so setVisible keeps working
 * while it blinks and the node shows again when the action stops.
 */
public class Blink extends IntervalAction {
    private final int blinks;

    public static Blink action(float duration, int blinks) {
        return new Blink(duration, blinks);
    }

    protected Blink(float duration, int blinks) {
        super(duration);
        this.blinks = blinks;
    }

    @Override
    protected void update(float t) {
        if (target == null) {
            return;
        }
        // With blinks 4 the slice is 0.25: at t 0.3 the remainder is 0.05, so the node shows, and
        // at t 0.4 it is 0.15, so it hides. At t 1 the node is always shown, so a finished blink
        // leaves it visible.
        float slice = 1.0f / blinks;
        float m = t % slice;
        target.setBlinkHidden(t < 1 && m > slice / 2);
    }

    @Override
    public void stop() {
        if (target != null) {
            target.setBlinkHidden(false);
        }
    }
}
