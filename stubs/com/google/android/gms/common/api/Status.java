// Stand-in for Google Play services (common.api: Status), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.common.api;

/** Status code of an API call; 0 (or below) is success. */
public final class Status implements Result {
    public static final int SUCCESS_CODE = 0;
    /** The client was not connected when the call was made. */
    public static final int API_NOT_CONNECTED_CODE = 17;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS_CODE;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
