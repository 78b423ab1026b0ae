package com.drabenix.wearminilauncher.core.unread_notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Unread count source: text messages.
 */
public class UnreadMessage {

    private final Context mContext;
    private final UnreadListener mListener;

    public UnreadMessage(Context context, UnreadListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** True if an app that handles this source is installed. */
    public boolean isIntentPackageExist() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        return intent.resolveActivity(mContext.getPackageManager()) != null;
    }
}
