package com.drabenix.wearminilauncher.core.bus;

/**
 * Event triggered when there are new unread phone calls
 * 
 */

public class PhoneCallUnreadEvent {
}
