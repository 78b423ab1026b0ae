/*
 * Integer codes that tell native ad slots apart: banner is 0 and clean is 1.
 */
package com.welvelio.cleaner.ads;

public class NativeAdType {
    /**
     * 横幅广告
     */
    public final static int BANNER = 0;
    /**
     * 清理广告
     */
    public final static int CLEAN = 1;
}
