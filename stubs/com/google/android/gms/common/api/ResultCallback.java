// Stand-in for Google Play services (common.api: ResultCallback), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.common.api;

/** Receives the result of a PendingResult. */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
