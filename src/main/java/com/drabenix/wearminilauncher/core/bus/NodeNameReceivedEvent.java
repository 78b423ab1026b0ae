package com.drabenix.wearminilauncher.core.bus;

/**
 * A watch sent its name; the stored "node_names" changed.
 */
public class NodeNameReceivedEvent {
}
