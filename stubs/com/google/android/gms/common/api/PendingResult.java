// Stand-in for Google Play services (common.api: PendingResult), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result the stand-in has already computed. await() returns it at once; setResultCallback
 * posts it to the main Looper when there is one (as the real library calls back on the main
 * thread), otherwise calls the callback at once.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        // Returns at once with no main-thread check, unlike the real await, which blocks until the
        // result is ready and must not run on the UI thread.
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        if (callback == null) {
            return;
        }
        runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /** Posts to the main Looper if one exists, else runs at once. */
    static void runOnMainLooper(Runnable runnable) {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(runnable);
        } else {
            runnable.run();
        }
    }
}
