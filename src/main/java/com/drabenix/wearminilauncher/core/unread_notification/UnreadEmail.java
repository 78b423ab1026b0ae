/*
 * Reports whether the package com.google.android.gm has any activity answering ACTION_MAIN by
 * asking PackageManager. The handler argument is not stored.
 */
package com.drabenix.wearminilauncher.core.unread_notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/** Unread Gmail: the Gmail app must be installed. */
public class UnreadEmail {
    private final Context mContext;

    /** Callers pass a null handler: only the app check is used. */
    public UnreadEmail(Context context, Handler handler) {
        mContext = context;
    }

    public boolean isIntentPackageExist() {
        // setPackage limits the match to that one package, so any MAIN activity in it counts as
        // installed.
        return !mContext.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).setPackage("com.google.android.gm"), 0).isEmpty();
    }
}
