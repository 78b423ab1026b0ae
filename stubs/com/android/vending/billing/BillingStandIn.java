/*
 * Stand-in for the Google Play billing service, written for this project (billing can't be had
 * here). It lists the app's donation SKUs with a title and a price and answers every purchase
 * unpaid (USER_CANCELED). Only a test's own call to setAnswerPaid(true) makes it hand back a buy
 * intent whose result carries purchase data; that data is never signed, so no purchase verifies.
 * The host registers it for the bind intent (Robolectric:
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingStandIn extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private static final Map<String, String[]> SKUS = new LinkedHashMap<>();

    static {
        SKUS.put("small_donation", new String[]{"Small donation", "$0.99"});
        SKUS.put("medium_donation", new String[]{"Medium donation", "$2.99"});
        SKUS.put("huge_donation", new String[]{"Huge donation", "$9.99"});
    }

    private final Context context;
    private boolean answerPaid;
    private final List<String> consumed = new ArrayList<>();

    public BillingStandIn(Context context) {
        this.context = context;
    }

    /** For a test only: the next purchases are answered as paid. */
    public void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public List<String> getConsumedTokens() {
        return consumed;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle out = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (String sku : asked == null ? new ArrayList<String>() : asked) {
            String[] item = SKUS.get(sku);
            if (item == null) continue;
            try {
                // Only four fields are filled in. The Play service's SKU details also carry a
                // description, price_amount_micros and price_currency_code.
                details.add(new JSONObject().put("productId", sku).put("type", type)
                        .put("title", item[0]).put("price", item[1]).toString());
            } catch (JSONException ignored) {
            }
        }
        out.putInt("RESPONSE_CODE", 0);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle out = new Bundle();
        if (!answerPaid || !SKUS.containsKey(sku)) {
            out.putInt("RESPONSE_CODE", 1);
            return out;
        }
        Intent result = new Intent("com.android.vending.billing.PURCHASE");
        try {
            result.putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("productId", sku)
                    .put("packageName", packageName).put("purchaseToken", "token-" + sku)
                    .put("developerPayload", developerPayload).put("purchaseState", 0).toString());
        } catch (JSONException ignored) {
        }
        result.putExtra("INAPP_DATA_SIGNATURE", "");
        result.putExtra("RESPONSE_CODE", 0);
        out.putInt("RESPONSE_CODE", 0);
        out.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, result, PendingIntent.FLAG_IMMUTABLE));
        return out;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Always reports no owned items, even after a purchase answered as paid. The Play service
        // lists owned items that have not been consumed yet.
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", 0);
        out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return out;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Every token is accepted and recorded, including tokens never issued. The Play service
        // refuses to consume an item the user does not own.
        consumed.add(purchaseToken);
        return 0;
    }
}
