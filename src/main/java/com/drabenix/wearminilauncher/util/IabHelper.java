/*
 * Wraps the Play in-app billing service (version 3) for one-time items. startSetup binds the
 * service and checks billing support. queryInventoryAsync, launchPurchaseFlow and consumeAsync
 * work only after that check returns OK; before that they throw IllegalStateException. A purchase
 * started by launchPurchaseFlow finishes when the activity passes its result to
 * handleActivityResult. That method matches the stored request code, parses the data into a
 * Purchase and checks it with verifyPurchase. Listeners receive IabResult objects, and dispose
 * unbinds the service and resets the helper.
 */
package com.drabenix.wearminilauncher.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3): setup, item query, purchase flow and
 * consumption. A purchase counts only when its signature verifies against the app's public key.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";
    /**
     * Codes 0–3 are billing service answers; the negative IABHELPER codes are produced only by
     * this class.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * The Async methods post their service calls to this main-thread handler, so those calls run
     * later on the UI thread, not on a worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mSetupDone;
    /**
     * These hold the request code and listener of the single pending purchase flow; a new launch
     * replaces both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Binding and unbinding both use the application context, so the binding does not depend
        // on the calling activity.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup runs once per helper; after dispose clears mSetupDone, startSetup may be called
        // again.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Version 3 support for inapp items decides setup: a null interface counts as
                    // billing unavailable (3), and a RemoteException counts as -1001.
                    response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only an OK answer marks setup done; any other code leaves every gated call
                // throwing.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                if (listener != null) listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Billing v3 not available."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When bindService returns false the connection callback never runs, so the listener is
        // told here with code 3; with a null listener, nothing reports the failure.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE) && listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        if (mServiceConn != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection is not bound,
                // e.g. after a failed bind; that case needs no action.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException ignored) {
            }
        }
        mSetupDone = false;
        mService = null;
        mServiceConn = null;
        mPurchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /** Queries the owned purchases and, when asked, the details of the given items; answers on the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    // Owned purchases arrive as two parallel lists, data and signatures, matched
                    // by index.
                    Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    for (int i = 0; data != null && i < data.size(); i++) {
                        // A purchase whose signature does not verify is left out of the inventory
                        // without any error in the result.
                        if (verifyPurchase(data.get(i), signatures.get(i))) {
                            Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                            // Purchases are keyed by sku, so a later entry for the same sku
                            // replaces an earlier one.
                            inventory.purchaseMap.put(purchase.getSku(), purchase);
                        }
                    }
                    // Item details are fetched only when asked for and given a sku list; otherwise
                    // skuMap stays empty.
                    if (querySkuDetails && moreSkus != null) {
                        Bundle ask = new Bundle();
                        ask.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreSkus));
                        Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, ask);
                        int response = details.getInt("RESPONSE_CODE");
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            // A non-OK details answer fails the whole query, so the listener gets
                            // a null inventory even though the owned purchases were read.
                            result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
                        } else {
                            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                                SkuDetails sku = new SkuDetails(json);
                                inventory.skuMap.put(sku.getSku(), sku);
                            }
                        }
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // The listener is called with no null check, so this method needs a non-null
                // listener.
                listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // These fields are set only after a good buy intent, so a refused buy request leaves
            // any earlier pending flow untouched.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The purchase UI's result comes back through the activity's onActivityResult, which
            // must call handleActivityResult with the same request code.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Takes the purchase flow's result; false when the request code is not the flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, or results with no flow pending, are left to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so the flow finishes once and a repeated
        // delivery returns false.
        mPurchaseListener = null;
        // A missing intent, or any result other than RESULT_OK, is reported as a user cancel
        // (-1005).
        if (data == null || resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // An OK code without purchase data becomes -1002 so that the result is a failure; a
            // non-OK code passes through, e.g. 5 is reported as 5.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Problem purchasing item."), null);
            return true;
        }
        try {
            // The purchase is parsed before the check, so a failed check can still name the sku
            // and hand the purchase to the listener.
            Purchase purchase = new Purchase(purchaseData, signature);
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase token identifies what to consume, and the service's response
                    // code becomes the result as it is.
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                if (listener != null) listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** True only when the signature is a valid SHA1withRSA signature of the data under the app's key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty key or an empty signature fails at once, before any crypto runs.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key text is Base64 of an X.509 SubjectPublicKeyInfo RSA key.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(android.util.Base64.decode(mSignatureBase64, android.util.Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset (UTF-8 on Android) to turn the data into
            // the bytes that are checked.
            sig.update(signedData.getBytes());
            return sig.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT));
        } catch (Exception e) {
            // Any exception, such as malformed Base64 or an unusable key, counts as not verified.
            Log.e(TAG, "Purchase verification failed.", e);
            return false;
        }
    }
}
