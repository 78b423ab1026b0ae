package com.drabenix.wearminilauncher.util;

/**
 * Store listing of one product: title and formatted price.
 */
public class SkuDetails {
    private final String mSku;
    private final String mTitle;
    private final String mPrice;

    public SkuDetails(String sku, String title, String price) {
        mSku = sku;
        mTitle = title;
        mPrice = price;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }
}
