/*
 * Parses one item's JSON into its sku, title and price text.
 */
package com.drabenix.wearminilauncher.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One item as the billing service lists it. */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Missing fields become empty strings; malformed JSON makes the constructor throw
        // JSONException.
        sku = o.optString("productId");
        title = o.optString("title");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
