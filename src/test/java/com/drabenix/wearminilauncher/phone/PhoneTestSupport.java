package com.drabenix.wearminilauncher.phone;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the phone tests: a connected watch, the settings screen, the stand-in's record. */
final class PhoneTestSupport {

    static final String WATCH = "watch-1";
    static org.robolectric.android.controller.ActivityController<WSettingsActivity> lastController;

    private PhoneTestSupport() {
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * One round watch connected and made current. The stand-in is not cleared: that would also drop
     * the node listener the WearApiHelper singleton registered once; lastSent reads the newest entry.
     */
    static Node connectWatch() {
        Node node = WearableStandIn.connectNode(WATCH, "Moto 360", true);
        WearApiHelper.getInstance(app()).setCurrentNode(node);
        return node;
    }

    static WSettingsActivity startSettings(boolean firstLaunch) {
        connectWatch();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(WSettingsActivity.IS_NOT_FIRST_LAUNCH, !firstLaunch).commit();
        lastController = Robolectric.buildActivity(WSettingsActivity.class).setup();
        WSettingsActivity activity = lastController.get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(WSettingsActivity activity, int position) {
        return (T) activity.getFragmentManager().findFragmentByTag("setting_page:" + R.id.pager + ":" + position);
    }

    /** Payload of the last message sent to the watch on path, or null if none was. */
    static String lastSent(String path) {
        idle();
        String found = null;
        for (WearableStandIn.Sent sent : WearableStandIn.sentMessages()) {
            if (sent.getPath().equals(path) && WATCH.equals(sent.getNodeId())) {
                found = new String(sent.getData());
            }
        }
        return found;
    }
}
