package com.drabenix.wearminilauncher.util;

/**
 * Holds the billing public key handed to IabHelper. The key is not part of this tree; an empty key
 * makes no purchase verifiable.
 */
public class IAPUtils {
    public static String getKey() {
        return "";
    }
}
