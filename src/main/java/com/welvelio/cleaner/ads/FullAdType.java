/*
 * Integer code for the single full-screen ad type, the quick full ad.
 */
package com.welvelio.cleaner.ads;

public class FullAdType {

    public final static int QUICK_FULL_AD = 0;
}
