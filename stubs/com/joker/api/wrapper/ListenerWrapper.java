/*
 * Stand-in for com.joker.api.wrapper.ListenerWrapper (Permissions4M library).
 * This is a small replacement written for this project, not the real library.
 *
 * Holds the listener type that Permissions4M reports permission results to.
 */
package com.joker.api.wrapper;

public interface ListenerWrapper {

    /** Receives, per request code, whether its permission was granted or denied. */
    interface PermissionRequestListener {
        void permissionGranted(int requestCode);

        void permissionDenied(int requestCode);

        /** The user denied it before; called before the permission is asked again. */
        void permissionRationale(int requestCode);
    }
}
