package com.drabenix.wearminilauncher.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Products found by an inventory query, by SKU.
 */
public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
