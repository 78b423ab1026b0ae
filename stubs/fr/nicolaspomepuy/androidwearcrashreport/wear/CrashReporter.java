/*
 * Stand-in for fr.nicolaspomepuy.androidwearcrashreport.wear.CrashReporter (Android Wear crash
 * report library). This is a small replacement written for this project, not the real library.
 *
 * getInstance(Context) returns the process-wide reporter; start() only records that it was
 * started (isStarted()). No crash is sent to the phone.
 */
package fr.nicolaspomepuy.androidwearcrashreport.wear;

import android.content.Context;

public class CrashReporter {

    private static CrashReporter sInstance;

    private final Context mContext;
    private boolean mStarted;

    private CrashReporter(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CrashReporter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CrashReporter(context);
        }
        return sInstance;
    }

    public synchronized void start() {
        mStarted = true;
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }
}
