/*
 * Reports whether any installed activity handles ACTION_DIAL by asking PackageManager. The handler
 * argument is not stored.
 */
package com.drabenix.wearminilauncher.core.unread_notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/** Unread calls: a dialer must be installed. */
public class UnreadCall {
    private final Context mContext;

    /** Callers pass a null handler: only the app check is used. */
    public UnreadCall(Context context, Handler handler) {
        mContext = context;
    }

    public boolean isIntentPackageExist() {
        // Flags 0 mean no extra filtering; an empty result means no dialer.
        return !mContext.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_DIAL), 0).isEmpty();
    }
}
