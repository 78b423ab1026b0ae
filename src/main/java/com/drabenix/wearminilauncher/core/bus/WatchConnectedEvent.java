/*
 * An EventBus payload whose public fields are set once by the constructor. The node id tells which
 * watch the change concerns.
 */
package com.drabenix.wearminilauncher.core.bus;

/**
 * A watch connected (mIsConnected true) or disconnected; mNodeId is that watch.
 */
public class WatchConnectedEvent {
    public boolean mIsConnected;
    public String mNodeId;

    public WatchConnectedEvent(boolean isConnected, String nodeId) {
        mIsConnected = isConnected;
        mNodeId = nodeId;
    }
}
