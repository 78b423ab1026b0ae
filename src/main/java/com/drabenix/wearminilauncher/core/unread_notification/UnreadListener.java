package com.drabenix.wearminilauncher.core.unread_notification;

/**
 * Told the new unread count of one source (mail, calendar, messages, missed calls).
 */
public interface UnreadListener {
    void onUnreadChanged(int count);
}
