package com.drabenix.wearminilauncher.util;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * In-app billing helper (only what the settings screen calls so far). It does not bind the billing
 * service yet: setup finishes with BILLING_UNAVAILABLE and nothing can be queried.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mSetupDone;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        // No connection to the billing service is made yet, so setup always ends unavailable.
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up.");
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "No billing service connection."), new Inventory());
        }
    }

    /**
     * Returns true only for the result of a purchase flow this helper started; none is started
     * yet, so every result is left to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
