/*
 * Holds one accessor that returns the billing public key string.
 */
package com.drabenix.wearminilauncher.util;

public class IAPUtils {

    /** The app's billing public key. None is shipped in this build, so no purchase verifies. */
    public static String getKey() {
        return "";
    }
}
