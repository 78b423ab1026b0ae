/*
 * Base of the frame-stepped animations: a subclass is bound to a node by startWithTarget, then
 * stepped with frame times until isDone reports true, and stop is an empty hook subclasses may
 * override.
 */
package com.renrifen.watchface.actions.base;

import com.renrifen.watchface.nodes.Node;

/** Something a node runs over time; the Director steps it once a frame. */
public abstract class Action {
    protected Node target;

    public void startWithTarget(Node node) {
        target = node;
    }

    /** dt: seconds since the last frame. */
    public abstract void step(float dt);

    public abstract boolean isDone();

    public void stop() {
    }
}
