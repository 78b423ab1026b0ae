/*
 * Caches one decoded copy of the watch_face_setting_bg drawable for the whole process.
 * preloadWatchFaceSettingBg starts a thread that calls the same synchronized getter the screens
 * use. Whichever call comes first does the decoding, and a call that arrives during it waits and
 * then gets the same Bitmap.
 */
package com.drabenix.wearminilauncher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drabenix.wearminilauncher.R;

/**
 * Keeps the bundled background of the watch-face settings screens decoded once, so the four
 * settings screens can show it at once while the remote one loads.
 */
public final class BitmapHolder {

    private static Bitmap sWatchFaceSettingBg;

    private BitmapHolder() {
    }

    /** Decodes the default background ahead of time, off the main thread. */
    public static void preloadWatchFaceSettingBg(Context context) {
        // Only the application context is handed to the thread, so the thread keeps no activity
        // alive.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDefaultWatchFaceSettingBg(app);
            }
        }).start();
    }

    public static synchronized Bitmap getDefaultWatchFaceSettingBg(Context context) {
        // If decodeResource returns null, the next call tries again.
        if (sWatchFaceSettingBg == null) {
            sWatchFaceSettingBg = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.watch_face_setting_bg);
        }
        return sWatchFaceSettingBg;
    }
}
