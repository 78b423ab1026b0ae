/*
 * Holds the sku details and the verified owned purchases that IabHelper fills in, keyed by sku; a
 * lookup for an unknown sku returns null.
 */
package com.drabenix.wearminilauncher.util;

import java.util.HashMap;
import java.util.Map;

/** The items and the owned purchases found by a query. */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<>();
    final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
