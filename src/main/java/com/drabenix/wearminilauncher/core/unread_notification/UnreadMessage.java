/*
 * Reports whether any installed activity handles SENDTO on an "smsto:" URI by asking
 * PackageManager. The handler argument is not stored.
 */
package com.drabenix.wearminilauncher.core.unread_notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

/** Unread text messages: an SMS app must be installed. */
public class UnreadMessage {
    private final Context mContext;

    /** Callers pass a null handler: only the app check is used. */
    public UnreadMessage(Context context, Handler handler) {
        mContext = context;
    }

    public boolean isIntentPackageExist() {
        // "smsto:" with no number matches apps that register SENDTO for the smsto scheme, which is
        // how messaging apps are found here.
        return !mContext.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), 0).isEmpty();
    }
}
