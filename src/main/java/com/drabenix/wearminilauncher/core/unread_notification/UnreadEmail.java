package com.drabenix.wearminilauncher.core.unread_notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Unread count source: Gmail.
 */
public class UnreadEmail {

    private final Context mContext;
    private final UnreadListener mListener;

    public UnreadEmail(Context context, UnreadListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** True if an app that handles this source is installed. */
    public boolean isIntentPackageExist() {
        return mContext.getPackageManager().getLaunchIntentForPackage("com.google.android.gm") != null;
    }
}
