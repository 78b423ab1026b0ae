/*
 * Tests of IabHelper against BillingStandIn, which Robolectric returns when the app binds with the
 * store's billing intent. setUp runs startSetup and idles so the service connection completes. The
 * tests then check that inventory lists titles and prices and that an unpaid purchase ends as
 * user-cancelled. They also check that a paid answer without a valid signature fails verification,
 * and that the result is handled only once.
 */
package com.drabenix.wearminilauncher.util;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IabHelperTest {

    private BillingStandIn billing;
    private IabHelper helper;
    /**
     * One-element arrays let the callback lambdas store results that the test reads after they
     * run.
     */
    private final IabResult[] last = new IabResult[1];
    private final Purchase[] bought = new Purchase[1];

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        billing = new BillingStandIn(app);
        Intent bind = new Intent(BillingStandIn.BIND_ACTION).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), billing);
        helper = new IabHelper(app, IAPUtils.getKey());
        helper.startSetup(result -> last[0] = result);
        // Idling runs the service connection callback, which is where startSetup reports its
        // result into last[0].
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsDonationsWithTitleAndPrice() {
        assertTrue(last[0].isSuccess());
        final Inventory[] found = new Inventory[1];
        // true asks for item details as well, which is why titles and prices can be read from the
        // inventory.
        helper.queryInventoryAsync(true, Arrays.asList("small_donation", "huge_donation"), (r, inv) -> found[0] = inv);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Small donation", found[0].getSkuDetails("small_donation").getTitle());
        assertNotNull(found[0].getSkuDetails("huge_donation").getPrice());
    }

    @Test
    public void purchaseIsAnsweredUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.launchPurchaseFlow(activity, "small_donation", 10001, (r, p) -> last[0] = r, "payload");
        // Checked with no idle in between, so the unpaid answer must reach the listener during
        // launchPurchaseFlow itself.
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED, last[0].getResponse());
    }

    @Test
    public void paidAnswerWithoutValidSignatureDoesNotCount() {
        billing.setAnswerPaid(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.launchPurchaseFlow(activity, "medium_donation", 10001, (r, p) -> { last[0] = r; bought[0] = p; }, "payload");
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        // the store's answer to that request, as the host hands it back
        PendingIntent buy = billing.getBuyIntent(3, activity.getPackageName(), "medium_donation", "inapp", "payload")
                .getParcelable("BUY_INTENT");
        Intent answer = shadowOf(buy).getSavedIntent();
        // true means the helper took request code 10001 as its own. The purchase must still fail
        // verification because of the signature.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, answer));
        assertTrue(last[0].isFailure());
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, last[0].getResponse());
        // A second result for the same request is no longer handled, since the first one ended the
        // purchase flow.
        assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, answer));
    }
}
