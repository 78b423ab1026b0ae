package com.drabenix.wearminilauncher.core.bus;

/**
 * Event triggered when the media volume screen needs to be shown
 */
public class MediaVolumeScreenEvent {
    /**
     * Holds no state; the event type alone is the whole message.
     */
    public MediaVolumeScreenEvent() {
        // empty
    }
}
