/*
 * An immutable EventBus payload. The special values are plain strings, including the spelling
 * "unkown", so compare against them exactly.
 */
package com.drabenix.wearminilauncher.core.bus;

/**
 * Name of the watch face the watch shows ("unkown" when none of ours), or "close" when the
 * watch-face tab is left.
 */
public class WatchFaceReceivedEvent {
    private final String name;

    public WatchFaceReceivedEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
