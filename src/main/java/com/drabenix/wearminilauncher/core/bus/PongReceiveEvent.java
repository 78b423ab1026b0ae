package com.drabenix.wearminilauncher.core.bus;

/**
 * The current watch answered the connection check ("/PONG").
 */
public class PongReceiveEvent {
}
