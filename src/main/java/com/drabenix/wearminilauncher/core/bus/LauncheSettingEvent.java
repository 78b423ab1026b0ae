/*
 * An EventBus payload. Because it is posted sticky, a subscriber that registers later still
 * receives the last one.
 */
package com.drabenix.wearminilauncher.core.bus;

/**
 * A watch asked to open the settings on the phone; mNodeId is that watch. Posted sticky.
 */
public class LauncheSettingEvent {
    public String mNodeId;

    public LauncheSettingEvent(String nodeId) {
        mNodeId = nodeId;
    }
}
