package com.drabenix.wearminilauncher.phone;

import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.android.vending.billing.BillingStandIn;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.PongReceiveEvent;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.google.android.gms.wearable.WearableStandIn;

import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts the phone companion as PhoneStart does: a watch connected and answering, the billing stand-in bound. */
final class PhoneRun {

    static BillingStandIn billing;

    private PhoneRun() {
    }

    static WSettingsActivity start() {
        WearableStandIn.clear();
        Application app = RuntimeEnvironment.getApplication();
        WearApiHelper.getInstance(app).setCurrentNode(WearableStandIn.connectNode("watch-1", "Watch 1", true));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(WSettingsActivity.IS_NOT_FIRST_LAUNCH, true).commit();
        billing = new BillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BillingStandIn.BIND_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), billing);
        WSettingsActivity activity = Robolectric.buildActivity(WSettingsActivity.class).setup().get();
        idle();
        // the watch answers the connection check, as the phone's listener reports it
        EventBus.getDefault().post(new PongReceiveEvent());
        idle();
        return activity;
    }

    /** Shows tab index (0 Behavior, 1 Customization, 2 Watch face, 3 About) and returns its page. */
    static <T extends Fragment> T tab(WSettingsActivity activity, int index, Class<T> type) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(index, false);
        idle();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last message (or data item) sent on path; a data item put to the current node has
     * "/<node id>" after the path. Waits a little for the helper's threads; null if none.
     */
    static WearableStandIn.Sent last(boolean dataItem, String path) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            idle();
            WearableStandIn.Sent found = null;
            for (WearableStandIn.Sent s : dataItem ? WearableStandIn.sentDataItems() : WearableStandIn.sentMessages()) {
                if (s.getPath().equals(path) || s.getPath().startsWith(path + "/")) found = s;
            }
            if (found != null) return found;
            Thread.sleep(25);
        }
        return null;
    }

    /** The next started activity with action (others, such as the permission request, skipped). */
    static Intent started(android.app.Activity activity, String action) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }
}
