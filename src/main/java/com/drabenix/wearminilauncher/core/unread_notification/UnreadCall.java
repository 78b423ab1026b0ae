package com.drabenix.wearminilauncher.core.unread_notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Unread count source: missed calls.
 */
public class UnreadCall {

    private final Context mContext;
    private final UnreadListener mListener;

    public UnreadCall(Context context, UnreadListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** True if an app that handles this source is installed. */
    public boolean isIntentPackageExist() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        return intent.resolveActivity(mContext.getPackageManager()) != null;
    }
}
