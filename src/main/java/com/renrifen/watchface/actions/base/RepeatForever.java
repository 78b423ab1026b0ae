/*
 * Loops an interval action without end. It steps the inner action and, whenever that action
 * finishes, restarts it on the same node and feeds it the time it ran over. No frame time is lost
 * at a loop boundary, so the loop keeps pace with the clock however uneven the frames are.
 */
package com.renrifen.watchface.actions.base;

import com.renrifen.watchface.actions.interval.IntervalAction;
import com.renrifen.watchface.nodes.Node;

/** Restarts the inner action each time it ends; never done. */
public class RepeatForever extends Action {
    private final IntervalAction inner;

    public static RepeatForever action(IntervalAction action) {
        return new RepeatForever(action);
    }

    protected RepeatForever(IntervalAction action) {
        inner = action;
    }

    @Override
    public void startWithTarget(Node node) {
        super.startWithTarget(node);
        inner.startWithTarget(node);
    }

    @Override
    public void step(float dt) {
        inner.step(dt);
        // Carries leftover time across restarts: with duration 1, elapsed 0.9 and dt 0.3, the
        // fresh run starts with 0.2. A dt spanning several durations loops several times in one
        // call. A duration of zero or less would never stop being done, hence the break.
        while (inner.isDone()) {
            float over = inner.getElapsed() - inner.getDuration();
            inner.startWithTarget(target);
            if (inner.getDuration() <= 0) {
                break;
            }
            inner.step(over);
        }
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public void stop() {
        inner.stop();
    }
}
