package com.drabenix.wearminilauncher.core.bus;

/**
 * Event triggered when there are new unread calendar
 * 
 */

public class CalendarUnreadEvent {
}
