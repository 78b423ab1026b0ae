/*
 * Reports whether any installed activity handles a VIEW intent on the calendar provider's time URI
 * by asking PackageManager. The handler argument is not stored.
 */
package com.drabenix.wearminilauncher.core.unread_notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

/** Unread calendar events: a calendar app must be installed. */
public class UnreadCalendar {
    private final Context mContext;

    /** Callers pass a null handler: only the app check is used. */
    public UnreadCalendar(Context context, Handler handler) {
        mContext = context;
    }

    public boolean isIntentPackageExist() {
        // queryIntentActivities returns an empty list when nothing matches, so isEmpty decides the
        // answer.
        return !mContext.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.calendar/time")), 0).isEmpty();
    }
}
