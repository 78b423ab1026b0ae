package com.drabenix.wearminilauncher.core.bus;

/**
 * Event triggered when screen off
 */
public class ScreenOffEvent {
    /**
     * Holds no state; the event type alone is the whole message.
     */
    public ScreenOffEvent() {
        // empty
    }
}
