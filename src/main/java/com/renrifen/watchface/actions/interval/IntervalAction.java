/*
 * Turns frame time into normalised progress for timed actions: startWithTarget resets the clock
 * and applies progress 0, and each step adds dt and passes elapsed over duration, clamped to 1, to
 * the subclass's update.
 */
package com.renrifen.watchface.actions.interval;

import com.renrifen.watchface.actions.base.Action;
import com.renrifen.watchface.nodes.Node;

/** An action lasting a fixed number of seconds; update(t) gets the progress 0..1. */
public abstract class IntervalAction extends Action {
    protected final float duration;
    private float elapsed;

    protected IntervalAction(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    public float getElapsed() {
        return elapsed;
    }

    @Override
    public void startWithTarget(Node node) {
        super.startWithTarget(node);
        elapsed = 0;
        update(0);
    }

    @Override
    public void step(float dt) {
        elapsed += dt;
        // A duration of zero or less jumps straight to the end state; with duration 2 and elapsed
        // 3 the progress is still 1.
        update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
    }

    @Override
    public boolean isDone() {
        // elapsed may pass duration; RepeatForever reads that overshoot to start the next run.
        return elapsed >= duration;
    }

    protected abstract void update(float t);
}
