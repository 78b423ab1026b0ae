/*
 * Walks from the phone's settings start into Advanced and on to the favourite, blocked and
 * excluded app lists. Each hop is checked by the class named in the started intent, and that
 * activity is then built by hand from the captured intent. The watch's app list arrives as an
 * AppsReceivedEvent whose JSON is written by OUT. Each grid tap is checked by reading the
 * AppEntity back with IN from the /UPDATE_APP/ data item it produced.
 */
package com.drabenix.wearminilauncher.phone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.GridView;

import com.drabenix.wearminilauncher.AppAdapter;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.UriDeserializer;
import com.drabenix.wearminilauncher.common.UriSerializer;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.bus.AppsReceivedEvent;
import com.drabenix.wearminilauncher.ui.activity.AdvancedActivity;
import com.drabenix.wearminilauncher.ui.activity.BlockedAppsActivity;
import com.drabenix.wearminilauncher.ui.activity.ExcludedAppsActivity;
import com.drabenix.wearminilauncher.ui.activity.ManageAppsActivity;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.drabenix.wearminilauncher.ui.fragment.BehaviorSettingFragment;
import com.google.android.gms.wearable.WearableStandIn;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P6 Advanced, P7 favourite apps, P8 blocked / excluded apps, from the phone's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AdvancedAppsTest {

    /**
     * OUT writes app lists in the form the screens receive them; IN parses the sent entity back.
     * Both carry the app's own Uri adapters so Uri fields round-trip the same way the app handles
     * them.
     */
    private static final Gson OUT = new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create();
    private static final Gson IN = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create();

    /**
     * Calls the preference's click listener directly instead of touching a list row; a preference
     * without a listener would throw NullPointerException here.
     */
    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /** Phone start → Behavior tab → Advanced. */
    private static AdvancedActivity openAdvanced() {
        WSettingsActivity main = PhoneRun.start();
        click(PhoneRun.tab(main, 0, BehaviorSettingFragment.class).findPreference("advanced"));
        // Robolectric only records the started intent, so the next screen is built from it
        // explicitly.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdvancedActivity.class.getName(), intent.getComponent().getClassName());
        AdvancedActivity advanced = Robolectric.buildActivity(AdvancedActivity.class, intent).setup().get();
        PhoneRun.idle();
        return advanced;
    }

    /** Opens the list of key from Advanced; the watch's app list arrives as the listener posts it. */
    private static <T extends Activity> T openList(String key, Class<T> type, AppEntity... apps) throws Exception {
        AdvancedActivity advanced = openAdvanced();
        click(((PreferenceFragment) advanced.getFragmentManager().findFragmentById(R.id.content)).findPreference(key));
        Intent intent = shadowOf(advanced).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T list = Robolectric.buildActivity(type, intent).setup().get();
        PhoneRun.idle();
        // The list screen must have asked for /GET_APP_LIST before the reply is posted; on failure
        // the message text shows everything that was sent.
        assertTrue(WearableStandIn.sentMessages().toString(),
                PhoneRun.last(false, "/GET_APP_LIST") != null);
        // Apps are posted in the given order; the favourites test shows the screen reorders them.
        EventBus.getDefault().post(new AppsReceivedEvent(OUT.toJson(Arrays.asList(apps))));
        PhoneRun.idle();
        return list;
    }

    private static AppEntity tap(Activity list, int position) throws Exception {
        GridView grid = (GridView) list.findViewById(R.id.apps);
        // The data-item count before the tap is the index where this tap's update will appear.
        int before = WearableStandIn.sentDataItems().size();
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // The update arrives off the main thread, so the loop idles and sleeps in 25 ms steps for
        // up to 40 rounds (about one second) until a new item is recorded; if none comes,
        // get(before) below throws IndexOutOfBoundsException.
        for (int i = 0; i < 40 && WearableStandIn.sentDataItems().size() == before; i++) {
            PhoneRun.idle();
            Thread.sleep(25);
        }
        WearableStandIn.Sent update = WearableStandIn.sentDataItems().get(before);
        assertTrue(update.getPath(), update.getPath().startsWith("/UPDATE_APP/"));
        return IN.fromJson(update.getDataMap().getString("value"), AppEntity.class);
    }

    private static AppEntity[] twoApps() {
        // Maps is given before Alarm so the sorting is visible: the grid must start with Alarm.
        return new AppEntity[]{new AppEntity("com.b", "com.b.Maps", "Maps"), new AppEntity("com.a", "com.a.Alarm", "Alarm")};
    }

    @Test
    public void advancedOpensEachList() {
        AdvancedActivity advanced = openAdvanced();
        PreferenceFragment fragment = (PreferenceFragment) advanced.getFragmentManager().findFragmentById(R.id.content);
        // Keys and screen classes are paired by index; each click must start the matching
        // activity.
        String[] keys = {"app_management", "blocked_apps", "excluded_apps"};
        Class<?>[] screens = {ManageAppsActivity.class, BlockedAppsActivity.class, ExcludedAppsActivity.class};
        for (int i = 0; i < keys.length; i++) {
            click(fragment.findPreference(keys[i]));
            assertEquals(screens[i].getName(), shadowOf(advanced).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void favouritesGridTogglesOnTopAndSendsIt() throws Exception {
        ManageAppsActivity list = openList("app_management", ManageAppsActivity.class, twoApps());
        AppAdapter adapter = (AppAdapter) ((GridView) list.findViewById(R.id.apps)).getAdapter();
        assertEquals("Alarm", adapter.getItem(0).getName());
        // Position 1 is Maps after sorting; the tap must send it with isOnTop set.
        AppEntity sent = tap(list, 1);
        assertEquals("Maps", sent.getName());
        assertTrue(sent.isOnTop());
        // on-top apps come first
        assertEquals("Maps", adapter.getItem(0).getName());
        View row = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.is_on_top).getVisibility());
    }

    @Test
    public void blockedAndExcludedListsToggleTheirFlag() throws Exception {
        BlockedAppsActivity blocked = openList("blocked_apps", BlockedAppsActivity.class, twoApps());
        // Position 0 is Alarm; on the blocked screen only the blocked flag may be set.
        AppEntity sent = tap(blocked, 0);
        assertTrue(sent.isBlocked() && !sent.isExcluded() && !sent.isOnTop());
        assertEquals(View.VISIBLE, ((GridView) blocked.findViewById(R.id.apps)).getAdapter()
                .getView(0, null, null).findViewById(R.id.is_blocked).getVisibility());

        ExcludedAppsActivity excluded = openList("excluded_apps", ExcludedAppsActivity.class, twoApps());
        sent = tap(excluded, 0);
        assertTrue(sent.isExcluded() && !sent.isBlocked());
        // A second tap on the same app sends the flag cleared, so the screen toggles rather than
        // only setting it.
        sent = tap(excluded, 0);
        assertTrue(!sent.isExcluded());
    }

    @Test
    public void onlyAppsWithoutASavedIconAreAskedFor() throws Exception {
        // An empty file named package_activity.png in the files directory counts as Alarm's saved
        // icon, so the icon request must name Maps only.
        File icon = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "com.a_com.a.Alarm.png");
        assertTrue(icon.createNewFile() || icon.exists());
        openList("app_management", ManageAppsActivity.class, twoApps());
        String asked = new String(PhoneRun.last(false, "/GET_APP_ICON").getData());
        assertTrue(asked, asked.contains("Maps") && !asked.contains("Alarm"));
    }
}
