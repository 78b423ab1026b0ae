/*
 * Stand-in for com.google.firebase.FirebaseApp (Firebase SDK).
 * This is a small replacement written for this project, not the real library.
 *
 * initializeApp(Context) creates the one default app for the process and returns it (later calls
 * return the same one). Nothing is contacted; isInitialized() lets a run see that it happened.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sDefault;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * This stub never reads options and never returns null; the real call returns null when the
     * app's resources hold no Firebase options.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefault == null) {
            sDefault = new FirebaseApp(context);
        }
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("FirebaseApp.initializeApp(Context) has not been called");
        }
        return sDefault;
    }

    public static synchronized boolean isInitialized() {
        return sDefault != null;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
