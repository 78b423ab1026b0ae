// Stand-in for Google Play services (common.api: Result), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.common.api;

/** Anything an API call returns: it carries a Status. */
public interface Result {
    Status getStatus();
}
