/*
 * Robolectric tests for the rules the phone settings screen must keep. A change made while the
 * watch is disconnected shows a not-sent notice, and a /PONG reaching the listener service
 * restores the connection. Each watch node keeps its own preferences, and choosing a watch in the
 * drawer swaps them into the default ones. A square form factor limits the list layouts. The
 * application's start-up fills in a missing layout from stock_style. The exit ad appears only when
 * the screen is finished. The older fragment page maps watch answers back to labels. Every test
 * builds its state through PhoneTestSupport and shares the default preferences and its static
 * lastController.
 */
package com.drabenix.wearminilauncher.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WSettingsFragment;
import com.drabenix.wearminilauncher.WearMiniLauncherApplication;
import com.drabenix.wearminilauncher.core.bus.WatchConnectedEvent;
import com.drabenix.wearminilauncher.service.WearableMessageListenerService;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.google.android.gms.wearable.WearableStandIn;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static com.drabenix.wearminilauncher.phone.PhoneTestSupport.*;
import static org.junit.Assert.*;

/** Rules and branches the phone jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {

    /**
     * Tests use the same default preferences both to seed state before the screen starts and to
     * read back what the screen wrote.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. A view that is
     * not VISIBLE returns false before its children are visited, so a hidden parent hides its
     * whole subtree.
     */
    private static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void changeWhileWatchDisconnectedShowsNotSentUntilPong() {
        WSettingsActivity activity = startSettings(false);
        // Posted after start, so the screen first comes up connected and then flips to
        // disconnected through the bus.
        EventBus.getDefault().post(new WatchConnectedEvent(false, WATCH));
        assertFalse(WSettingsActivity.isConnected());
        PreferenceFragment behavior = page(activity, 0);
        ((TwoStatePreference) behavior.findPreference("haptic")).setChecked(false);
        // The haptic change made while disconnected is what should bring up the not-sent text once
        // the looper has run.
        idle();
        View decor = activity.getWindow().getDecorView();
        String notSent = app().getString(R.string.pref_not_sent);
        assertTrue(showsText(decor, notSent));

        // The connection comes back only through this path: a freshly created listener service
        // receives an empty /PONG from WATCH. No activity method is called directly.
        Robolectric.buildService(WearableMessageListenerService.class).create().get()
                .onMessageReceived(WearableStandIn.messageEvent("/PONG", new byte[0], WATCH));
        idle();
        assertTrue(WSettingsActivity.isConnected());
    }

    @Test
    public void eachWatchKeepsItsOwnSettings() {
        WSettingsActivity activity = startSettings(false);
        PreferenceFragment behavior = page(activity, 0);
        ((TwoStatePreference) behavior.findPreference("large_handle")).setChecked(false);
        // A second node connects, and its own preferences file, named by its node id, is seeded
        // with large_handle true while watch-1's value was just set to false.
        WearableStandIn.connectNode("watch-2", "Gear Live", true);
        app().getSharedPreferences("watch-2", 0).edit().putBoolean("large_handle", true).commit();
        idle();
        lastController.pause().resume();
        idle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The pause and resume cycle above comes first, and after it the test expects a second
        // drawer item. Selecting it must copy watch-2's file into the default preferences.
        activity.onNavigationItemSelected(nav.getMenu().getItem(1));
        idle();
        assertTrue(prefs().getBoolean("large_handle", false));
        // Going back to item 0 must restore watch-1's false, so neither watch's value leaks into
        // the other.
        activity.onNavigationItemSelected(nav.getMenu().getItem(0));
        idle();
        assertFalse(prefs().getBoolean("large_handle", true));
    }

    @Test
    public void squareWatchGetsSquareLayouts() {
        // Seeded before the screen starts: form_factor false with layout "1". The page must offer
        // only "2" and "3", and it must replace the stored "1" with "2".
        prefs().edit().putBoolean("form_factor", false).putString("app_list_layout", "1").commit();
        WSettingsActivity activity = startSettings(false);
        PreferenceFragment custom = page(activity, 1);
        ListPreference layout = (ListPreference) custom.findPreference("app_list_layout");
        // getEntryValues returns CharSequence values, so they are turned into Strings before being
        // compared with the list.
        assertEquals(Arrays.asList("2", "3"), Arrays.asList((Object[]) layout.getEntryValues()).stream()
                .map(Object::toString).collect(java.util.stream.Collectors.toList()));
        assertEquals("2", layout.getValue());
        assertTrue(custom.findPreference("column_count").isEnabled());
    }

    @Test
    public void existingInstallGetsALayoutFromStockStyle() {
        // Calling onCreate again on the already created application re-runs its start-up handling
        // of the stored layout.
        WearMiniLauncherApplication application = (WearMiniLauncherApplication) app();
        // is_not_first_launch true marks an existing install, and "-1" means no layout yet.
        // stock_style true must yield "3", while false yields "2" below.
        prefs().edit().putBoolean("is_not_first_launch", true).putString("app_list_layout", "-1")
                .putBoolean("stock_style", true).commit();
        application.onCreate();
        assertEquals("3", prefs().getString("app_list_layout", null));
        prefs().edit().putString("app_list_layout", "-1").putBoolean("stock_style", false).commit();
        application.onCreate();
        assertEquals("2", prefs().getString("app_list_layout", null));
        // a layout already chosen stays
        application.onCreate();
        assertEquals("2", prefs().getString("app_list_layout", null));
    }

    /**
     * True if any log entry under this tag ends with the exact string the test looks for.
     */
    private static boolean exitAdShown() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Firebase")) {
            if (item.msg.endsWith("show / 退出全屏")) return true;
        }
        return false;
    }

    @Test
    public void exitAdOnlyWhenTheScreenIsLeft() {
        startSettings(false);
        // recreate destroys and rebuilds the activity as a configuration change does, and that
        // must not count as leaving the screen.
        lastController.recreate();
        idle();
        assertFalse(exitAdShown());
        // finish() comes first, so the destroy that follows happens on a finishing activity,
        // unlike the destroy inside recreate.
        lastController.get().finish();
        lastController.pause().stop().destroy();
        assertTrue(exitAdShown());
    }

    @Test
    public void olderSettingsPageShowsEachStyleAndNoStaleTimeout() throws Exception {
        connectWatch();
        // The older settings page is hosted in a plain Activity rather than WSettingsActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WSettingsFragment page = WSettingsFragment.newInstance();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        // the watch connects again before it answers: the first request's timeout must not fire
        host.sendBroadcast(new Intent("com.drabenix.wearminilauncher.ACTION_WEAR_CONNECTED"));
        idle();
        String[] bg = host.getResources().getStringArray(R.array.drawer_style_backgrounds);
        String[] fg = host.getResources().getStringArray(R.array.drawer_style_foregrounds);
        String[] labels = host.getResources().getStringArray(R.array.drawer_style);
        // The answer names the background and foreground entries at index 2 for the drawer and
        // index 3 for quick settings. The page must map each pair back to the label at the same
        // index.
        JSONObject answer = new JSONObject().put("drawer_style_background", bg[2]).put("drawer_style_foreground", fg[2])
                .put("quick_settings_style_background", bg[3]).put("quick_settings_style_foreground", fg[3]);
        host.sendBroadcast(new Intent("com.drabenix.wearminilauncher.ACTION_ANSWER_PREFERENCES")
                .putExtra("prefs", answer.toString()));
        idle();
        ListPreference drawer = (ListPreference) page.findPreference("drawer_style");
        ListPreference quick = (ListPreference) page.findPreference("quick_settings_style");
        assertEquals(labels[2], drawer.getSummary());
        assertEquals(labels[3], quick.getSummary());
        // The listener is called with "4" as if the user picked index 4 for quick settings only.
        // The drawer summary must stay labels[2], which shows the two styles are kept apart.
        quick.getOnPreferenceChangeListener().onPreferenceChange(quick, "4");
        assertEquals(labels[2], drawer.getSummary());
        assertEquals(labels[4], quick.getSummary());
        // A real sleep of 2.2 seconds, followed by idle, gives any timeout left by the first
        // request the time to fire before the not-connected text is checked.
        Thread.sleep(2200);
        idle();
        assertFalse(showsText(host.getWindow().getDecorView(), host.getString(R.string.not_connected)));
    }
}
