// Stand-in for Google Play services (common: connection result), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.common;

/** Outcome of a GoogleApiClient connection attempt: an error code, 0 meaning success. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    /** The stand-in never offers a resolution intent. */
    public boolean hasResolution() {
        return false;
    }

    /** There is never a resolution here (see hasResolution), so this always throws. */
    public void startResolutionForResult(android.app.Activity activity, int requestCode)
            throws android.content.IntentSender.SendIntentException {
        throw new android.content.IntentSender.SendIntentException("no resolution");
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
