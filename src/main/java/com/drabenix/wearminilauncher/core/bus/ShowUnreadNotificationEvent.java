package com.drabenix.wearminilauncher.core.bus;

/**
 * Event triggered when detail unread notifications need to be shown
 * 
 */

public class ShowUnreadNotificationEvent {
}
