/*
 * A plain data holder read and written as JSON. Its fields are public and set directly, with no
 * logic.
 */
package com.drabenix.wearminilauncher.core;

/**
 * A watch's name as kept in the preference "node_names" (JSON map node id → WatchNodeName).
 * isFromWatch: the watch sent it itself.
 */
public class WatchNodeName {
    public String name;
    public boolean isFromWatch;

    public WatchNodeName() {
    }
}
