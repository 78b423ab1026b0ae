package com.drabenix.wearminilauncher.phone;

import android.app.Fragment;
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

    /**
     * The node id that connectWatch connects and that lastSent filters on.
     */
    static final String WATCH = "watch-1";
    /**
     * Holds only the controller from the latest startSettings call. Tests drive pause, resume,
     * recreate and destroy through it.
     */
    static org.robolectric.android.controller.ActivityController<WSettingsActivity> lastController;

    private PhoneTestSupport() {
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Exactly one round watch connected and made current. Nodes left by other test classes are
     * disconnected first (the WearApiHelper singleton hears it), and the helper's node listener,
     * which another class's WearableStandIn.clear() may have dropped, is added again. The record is
     * kept: lastSent reads the newest entry.
     */
    static Node connectWatch() {
        final WearApiHelper helper = WearApiHelper.getInstance(app());
        com.google.android.gms.wearable.Wearable.NodeApi.addListener(helper.getGoogleApiClient(), helper);
        for (Node stale : WearableStandIn.connectedNodes()) {
            WearableStandIn.disconnectNode(stale.getId());
        }
        helper.fetchConnectedNodesAsync(new WearApiHelper.IWearApiConnectedNodesListener() {
            @Override
            public void onSucceeded(java.util.List<Node> nodes) {
                if (nodes == null) return;   // no watch known yet
                // The list is copied first because onPeerDisconnected may change the list it was
                // handed.
                for (Node stale : new java.util.ArrayList<>(nodes)) helper.onPeerDisconnected(stale);
            }

            @Override
            public void onFailed() {
            }
        });
        idle();
        Node node = WearableStandIn.connectNode(WATCH, "Moto 360", true);
        idle();
        // Set after idle, so the helper has processed the connect event before it is told which
        // node is current.
        helper.setCurrentNode(node);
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
        // Advancing the looper clock by 200 ms runs delayed posts due within that time, and the
        // final idle then runs whatever they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(WSettingsActivity activity, int position) {
        // Pages are looked up by the tag "setting_page:<pager id>:<position>". The result is null
        // if that page was never created, and a wrong T fails at the caller with a
        // ClassCastException.
        return (T) activity.getFragmentManager().findFragmentByTag("setting_page:" + R.id.pager + ":" + position);
    }

    /** Payload of the last message sent to the watch on path, or null if none was. */
    static String lastSent(String path) {
        idle();
        String found = null;
        // Scans the whole record, not just what came after a mark, and keeps the last match. Only
        // messages addressed to WATCH count, and the payload is decoded with the platform's
        // default charset.
        for (WearableStandIn.Sent sent : WearableStandIn.sentMessages()) {
            if (sent.getPath().equals(path) && WATCH.equals(sent.getNodeId())) {
                found = new String(sent.getData());
            }
        }
        return found;
    }
}
