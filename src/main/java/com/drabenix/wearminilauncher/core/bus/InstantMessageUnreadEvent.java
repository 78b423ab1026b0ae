package com.drabenix.wearminilauncher.core.bus;

/**
 * Event triggered when there are new unread messages
 * 
 */

public class InstantMessageUnreadEvent {
}
