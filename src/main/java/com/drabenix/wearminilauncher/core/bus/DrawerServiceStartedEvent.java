package com.drabenix.wearminilauncher.core.bus;

/**
 * Event triggered when a DrawerService starts
 *
 */

public class DrawerServiceStartedEvent {
    /**
     * Holds no state; posting any instance is enough to signal the start.
     */
    public DrawerServiceStartedEvent() {
        // empty
    }
}
