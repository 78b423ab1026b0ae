/*
 * Parses one purchase's JSON and keeps the sku, the token used for consumption, the unchanged JSON
 * text and its signature.
 */
package com.drabenix.wearminilauncher.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it, with its signature. */
public class Purchase {
    private final String sku;
    private final String token;
    private final String originalJson;
    private final String signature;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        // optString gives an empty string when productId is absent; only malformed JSON throws.
        this.sku = o.optString("productId");
        // The token field is read first, then purchaseToken, and then an empty string if neither
        // is present.
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.originalJson = json;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
