/*
 * Runs each phone settings job through real activities and preference fragments under Robolectric,
 * then checks the value saved in the app's default preferences and the payload sent to the watch
 * on the matching path. The helpers at the top act like a user's tap: toggle and pick run a row's
 * change listener before saving, and clickItem fires a list click on a freshly inflated row. The
 * statics from PhoneTestSupport (app, startSettings, page, lastSent, idle, connectWatch) set up
 * the screens and read back what was sent. Each test builds its own screens, and it calls idle
 * after any step that posts work to the main looper, so pending sends finish before the asserts
 * run.
 */
package com.drabenix.wearminilauncher.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WearMiniLauncherApplication;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.service.WearableMessageListenerService;
import com.drabenix.wearminilauncher.ui.activity.AdvancedActivity;
import com.drabenix.wearminilauncher.ui.activity.InteractiveOptionsActivity;
import com.drabenix.wearminilauncher.ui.activity.OtherSettingActivity;
import com.drabenix.wearminilauncher.ui.activity.QuickSettingsTogglesActivity;
import com.drabenix.wearminilauncher.ui.activity.SelectInteractiveOptionsActivity;
import com.drabenix.wearminilauncher.ui.activity.SelectTouchIconActivity;
import com.drabenix.wearminilauncher.ui.activity.UserGuideActivity;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.drabenix.wearminilauncher.ui.view.SlidingTabLayout;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableStandIn;
import com.welvelio.cleaner.service.LightDetectService;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static com.drabenix.wearminilauncher.phone.PhoneTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test per phone job of the settings part (P1–P5, P9, P10, P21), from the phone's start. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    /**
     * This is the default store the settings fragments write to, so asserts here read exactly what
     * a screen saved.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** What a tap on a switch row does. */
    private static void toggle(TwoStatePreference pref) {
        // Passes the opposite of the current state, so the change listener sees the new value
        // before it is saved, just as it would for a real tap.
        pick(pref, !pref.isChecked());
    }

    /** What picking an entry of a list row does. */
    private static void pick(Preference pref, Object value) {
        Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
        // A listener that returns false vetoes the value and nothing is saved. With no listener,
        // the value is always saved.
        if (listener != null && !listener.onPreferenceChange(pref, value)) return;
        // List values must be passed as strings such as "2". Any other row is cast to
        // TwoStatePreference with a Boolean value, so passing a different type throws
        // ClassCastException.
        if (pref instanceof ListPreference) ((ListPreference) pref).setValue((String) value);
        else ((TwoStatePreference) pref).setChecked((Boolean) value);
    }

    private static void clickItem(AbsListView list, int position) {
        // A null convertView makes the adapter inflate a new row. The position is also passed as
        // the id, so listeners that read either one see the same index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void p1_applicationStartSeedsDefaultsAndStartsLightDetect() {
        // The defaults are checked before any screen opens: app_list_layout must already be "1"
        // and enable_assistive_touch already true.
        assertTrue(app() instanceof WearMiniLauncherApplication);
        assertEquals("1", prefs().getString("app_list_layout", null));
        assertTrue(prefs().getBoolean("enable_assistive_touch", false));
        // getNextStartedService takes the earliest unread started service, so LightDetectService
        // must be the first service the application starts.
        assertEquals(LightDetectService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void p2_tabsWatchPickerAndConnectionCheck() {
        // The argument is false here. p21 passes true and then expects the user guide to open.
        WSettingsActivity activity = startSettings(false);
        SlidingTabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Tab labels come from the tab_text view inside each tab. Clicking tab 2 must move the
        // pager to page 2 and send a /GET_WATCH_FACE request.
        assertEquals("Customization", ((TextView) tabs.getTab(1).findViewById(R.id.tab_text)).getText().toString());
        tabs.getTab(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(lastSent("/GET_WATCH_FACE"));

        // a second watch, with settings kept from an earlier session, picked in the nav drawer
        Node second = WearableStandIn.connectNode("watch-2", "Gear Live", true);
        app().getSharedPreferences("watch-2", 0).edit().putBoolean("show_labels", false).commit();
        idle();
        // Pausing and resuming makes the activity rebuild its watch list, so the drawer then holds
        // two entries: the first watch and watch-2.
        lastController.pause().resume();
        idle();
        android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(2, nav.getMenu().size());
        // Item 1 is the second watch. Choosing it must make it the current node and load its saved
        // settings.
        activity.onNavigationItemSelected(nav.getMenu().getItem(1));
        idle();
        assertEquals(second, WearApiHelper.getInstance(app()).getCurrentNode());
        assertFalse(prefs().getBoolean("show_labels", true));
        // Scans the whole send log with |=, so a /GET_PREFERENCES sent to watch-2 counts wherever
        // it appears in the log.
        boolean asked = false;
        for (WearableStandIn.Sent sent : WearableStandIn.sentMessages()) {
            asked |= sent.getPath().equals("/GET_PREFERENCES") && sent.getNodeId().equals("watch-2");
        }
        assertTrue(asked);

        // ping → pong marks the watch connected
        WearableMessageListenerService.startConnectionCheck(activity);
        idle();
        // The connection check must send /PING to the current node, which is now watch-2.
        boolean pinged = false;
        for (WearableStandIn.Sent sent : WearableStandIn.sentMessages()) {
            pinged |= sent.getPath().equals("/PING") && sent.getNodeId().equals("watch-2");
        }
        assertTrue(pinged);
        // A separate service instance receives the reply. WSettingsActivity.isConnected is static,
        // so it still reflects what this instance records.
        WearableMessageListenerService service = Robolectric.buildService(WearableMessageListenerService.class).create().get();
        // The /PONG carries an empty payload here and still marks the watch connected.
        service.onMessageReceived(WearableStandIn.messageEvent("/PONG", new byte[0], "watch-2"));
        idle();
        assertTrue(WSettingsActivity.isConnected());
    }

    @Test
    public void p3_behaviorPrefsGoToTheWatch() {
        WSettingsActivity activity = startSettings(false);
        // Page 0 of the pager is the behaviour fragment.
        PreferenceFragment behavior = page(activity, 0);
        // Each switch is flipped once. The payload sent to "/" + key must equal its new checked
        // state as text, and the key is used as the assert message so a failure names the row.
        for (String key : new String[]{"service_activated", "large_handle", "haptic", "enable_lost_phone",
                "lost_phone_screen", "enable_assistive_touch", "show_unread_notification"}) {
            TwoStatePreference pref = (TwoStatePreference) behavior.findPreference(key);
            toggle(pref);
            assertEquals(key, String.valueOf(pref.isChecked()), lastSent("/" + key));
        }
        // List values are strings, so the payload on /assistive_icon_size is "2".
        pick((ListPreference) behavior.findPreference("assistive_icon_size"), "2");
        assertEquals("2", lastSent("/assistive_icon_size"));
        // drawer_type2 is the list form of the boolean drawer_type the watch reads
        pick((ListPreference) behavior.findPreference("drawer_type2"), "1");
        // Worked example: picking "1" in drawer_type2 sends "false" on /drawer_type.
        assertEquals("false", lastSent("/drawer_type"));

        // drawer position: the picker's right-top zone
        behavior.findPreference("position").performClick(behavior.getPreferenceScreen());
        // Clicking the position row opens an AlertDialog. Its right_top zone saves the int 8 and
        // sends "8".
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.right_top).performClick();
        assertEquals(8, prefs().getInt("position", -1));
        assertEquals("8", lastSent("/position"));

        // assistive icon: SelectTouchIconActivity returns the picked index
        behavior.findPreference("assistive_icon").performClick(behavior.getPreferenceScreen());
        // This consumes the SelectTouchIconActivity intent, so the row loop below sees only the
        // intents started after it.
        Intent pickIcon = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectTouchIconActivity.class.getName(), pickIcon.getComponent().getClassName());
        // The picker is built from the same intent the fragment started, so it sees any extras the
        // fragment sent.
        SelectTouchIconActivity icons = Robolectric.buildActivity(SelectTouchIconActivity.class, pickIcon).setup().get();
        clickItem((AbsListView) icons.findViewById(R.id.icons), 3);
        // The result is handed to the fragment by hand with request code 1000. Choosing index 3
        // must send "3".
        behavior.onActivityResult(1000, Activity.RESULT_OK, shadowOf(icons).getResultIntent());
        assertEquals("3", lastSent("/assistive_icon"));

        // Each row must start its own activity. One intent is consumed per row, so the rows are
        // checked in the order they are clicked.
        for (String[] row : new String[][]{{"others", OtherSettingActivity.class.getName()},
                {"advanced", AdvancedActivity.class.getName()},
                {"interactive_options", InteractiveOptionsActivity.class.getName()}}) {
            behavior.findPreference(row[0]).performClick(behavior.getPreferenceScreen());
            assertEquals(row[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** P3: the watch's echo of the drawer state the switch already shows does not swallow the next change. */
    @Test
    public void p3_drawerStateEchoKeepsTheNextChangeSynced() throws Exception {
        PreferenceFragment behavior = page(startSettings(false), 0);
        // Builds a watch echo whose value equals the current service_activated switch state.
        DataMap state = new DataMap();
        state.putBoolean("value", ((TwoStatePreference) behavior.findPreference("service_activated")).isChecked());
        // Delivered as a data change on "/ACTIVATE_SERVICE/" + WATCH, the same path form the watch
        // uses.
        Robolectric.buildService(WearableMessageListenerService.class).create().get()
                .onDataChanged(WearableStandIn.dataEventBuffer(WATCH, "/ACTIVATE_SERVICE/" + WATCH, state));
        // The echo is delivered before this point. The assert below needs PhoneRun.last to find a
        // /large_handle send from the toggle that follows.
        PhoneRun.mark();
        toggle((TwoStatePreference) behavior.findPreference("large_handle"));
        assertNotNull(PhoneRun.last(false, "/large_handle"));
    }

    @Test
    public void p4_customizationLayoutStylesColoursAndToggles() {
        WSettingsActivity activity = startSettings(false);
        // Page 1 of the pager is the customization fragment.
        PreferenceFragment custom = page(activity, 1);
        ListPreference layout = (ListPreference) custom.findPreference("app_list_layout");
        // Layout "3" must disable show_labels. Switching back to "2" must enable column_count,
        // which the column_count pick below depends on.
        pick(layout, "3");
        assertFalse(custom.findPreference("show_labels").isEnabled());
        assertEquals("3", lastSent("/app_list_layout"));
        pick(layout, "2");
        assertTrue(custom.findPreference("column_count").isEnabled());

        pick((ListPreference) custom.findPreference("app_sort"), "2");
        assertEquals("2", lastSent("/app_sort"));
        // show_labels starts checked here, so one toggle sends "false". The same holds for
        // show_brightness.
        toggle((TwoStatePreference) custom.findPreference("show_labels"));
        assertEquals("false", lastSent("/show_labels"));
        pick((ListPreference) custom.findPreference("icon_size"), "1");
        assertEquals("1", lastSent("/icon_size"));
        pick((ListPreference) custom.findPreference("column_count"), "4");
        assertEquals("4", lastSent("/column_count"));
        toggle((TwoStatePreference) custom.findPreference("show_brightness"));
        assertEquals("false", lastSent("/show_brightness"));

        // a preset copies its colours; a manual colour makes the style custom ("6")
        pick((ListPreference) custom.findPreference("drawer_style"), "4");
        // Preset "4" sends the style itself, then its colour pair: WHITE for the background and
        // BLACK for the foreground.
        assertEquals("4", lastSent("/drawer_style"));
        assertEquals(String.valueOf(Color.WHITE), lastSent("/drawer_style_background"));
        assertEquals(String.valueOf(Color.BLACK), lastSent("/drawer_style_foreground"));
        pick((ListPreference) custom.findPreference("quick_settings_style"), "2");
        assertEquals(String.valueOf(Color.BLACK), lastSent("/quick_settings_style_background"));
        ColorPickerPreference qsFg = (ColorPickerPreference) custom.findPreference("quick_settings_style_foreground");
        // Setting a colour directly sends that colour and also switches the style to "6", the
        // custom style.
        qsFg.setValue(Color.RED);
        assertEquals(String.valueOf(Color.RED), lastSent("/quick_settings_style_foreground"));
        assertEquals("6", lastSent("/quick_settings_style"));

        // a colour equal to its partner is refused
        ColorPickerPreference background = (ColorPickerPreference) custom.findPreference("drawer_style_background");
        // BLACK equals the foreground that preset 4 set, so the change is refused. Both the picker
        // value and the stored int stay WHITE.
        background.setValue(Color.BLACK);
        assertEquals(Color.WHITE, background.getValue());
        assertEquals(Color.WHITE, prefs().getInt("drawer_style_background", 0));

        // The toggles row opens QuickSettingsTogglesActivity.
        custom.findPreference("toggles").performClick(custom.getPreferenceScreen());
        assertEquals(QuickSettingsTogglesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void p5_quickSettingsTogglesReorderRemoveUndoAdd() {
        // No settings activity runs in this test, so a watch is connected directly for the sends
        // to have a target.
        connectWatch();
        QuickSettingsTogglesActivity activity = Robolectric.buildActivity(QuickSettingsTogglesActivity.class).setup().get();
        idle();
        com.nhaarman.listviewanimations.itemmanipulation.DynamicListView list = activity.findViewById(R.id.dynamiclistview);
        // An exact 1080x1920 measure and layout creates the child rows with real positions.
        // Without it, getChildAt(0) has no row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // drag the first toggle below the second
        View first = list.getChildAt(0);
        // Starts at the middle of the first row.
        float x = 540, y = first.getTop() + first.getHeight() / 2f;
        // ACTION_DOWN must come before startDragging so the list has a touch to track.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.startDragging(0);
        // Ten moves of 0.15 row height each carry the finger 1.5 rows down, below the second row.
        // Dropping there turns the order [0,1,...] into [1,0,2,3,4,5].
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x, y + i * first.getHeight() * 0.15f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        idle();
        // The new order is both saved and sent.
        assertEquals("[1,0,2,3,4,5]", prefs().getString("quick_settings_entries", null));
        assertEquals("[1,0,2,3,4,5]", lastSent("/quick_settings_entries"));

        // swipe away the first row, undo, then swipe it again and let the undo time out
        list.dismiss(0);
        // Lets the 500 ms swipe animation run. The list is then laid out again so the undo row
        // exists at child 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.layout(0, 0, 1080, 1920);
        // Undo restores the row, so the saved order is unchanged.
        list.undo(list.getChildAt(0));
        idle();
        assertEquals("[1,0,2,3,4,5]", prefs().getString("quick_settings_entries", null));
        list.dismiss(0);
        // Five seconds outlasts the undo window, so the removal becomes final: entry 1 is dropped,
        // leaving [0,2,3,4,5].
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[0,2,3,4,5]", prefs().getString("quick_settings_entries", null));

        // add one back from the menu
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The add submenu's first item is the removed entry 1, titled with R.string.volume_phone.
        SubMenu add = toolbar.getMenu().findItem(R.id.menu_add).getSubMenu();
        MenuItem wifi = add.getItem(0);
        assertEquals(app().getString(R.string.volume_phone), wifi.getTitle().toString());
        ((MenuBuilder) add).performItemAction(wifi, 0);
        assertEquals("[0,2,3,4,5,1]", lastSent("/quick_settings_entries"));
    }

    @Test
    public void p9_othersScreenSendsCrashAndPrivacy() {
        connectWatch();
        OtherSettingActivity activity = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
        // The preferences fragment is hosted in R.id.content.
        PreferenceFragment others = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        toggle((TwoStatePreference) others.findPreference("crash_opt_out"));
        toggle((TwoStatePreference) others.findPreference("privacy"));
        assertEquals("false", lastSent("/crash_opt_out"));
        assertEquals("false", lastSent("/privacy"));
        // The switch starts checked, so one toggle saves false as well as sending "false".
        assertFalse(prefs().getBoolean("crash_opt_out", true));
    }

    @Test
    public void p10_interactiveOptionsPickASlot() {
        connectWatch();
        // the watch's app list reaches the phone's listener
        DataMap apps = new DataMap();
        // One watch app, with id 3, arrives on the /APP_LIST path without a node suffix.
        apps.putString("apps_key", "[{\"id\":3,\"packageName\":\"com.example.maps\",\"activityName\":\"Map\",\"name\":\"Maps\"}]");
        Robolectric.buildService(WearableMessageListenerService.class).create().get()
                .onDataChanged(WearableStandIn.dataEventBuffer(WATCH, "/APP_LIST", apps));
        InteractiveOptionsActivity activity = Robolectric.buildActivity(InteractiveOptionsActivity.class).setup().get();
        // Slot 0 starts a selection for result. The intent is taken from the started-for-result
        // record and reused to build the picker.
        clickItem((AbsListView) activity.findViewById(R.id.slots), 0);
        Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectInteractiveOptionsActivity picker = Robolectric.buildActivity(SelectInteractiveOptionsActivity.class, select).setup().get();
        AbsListView rows = picker.findViewById(R.id.listview);
        // The watch's Maps entry appears as the picker's last row, after the built-in entries.
        View last = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals("Maps", ((TextView) last.findViewById(R.id.appName)).getText().toString());
        // Row 0 is a built-in entry whose result carries APP_ID "system.musicplay".
        clickItem((AbsListView) picker.findViewById(R.id.listview), 0);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("system.musicplay", result.getStringExtra("APP_ID"));
        // Handing the result back makes the activity send the slot list as a JSON array, with the
        // chosen id first and "system.changewatchface" next. The exact same string is saved under
        // assistive_optins.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, result);
        String sent = lastSent("/assistive_optins");
        assertTrue(sent, sent.startsWith("[\"system.musicplay\",\"system.changewatchface\""));
        assertEquals(sent, prefs().getString("assistive_optins", null));
    }

    @Test
    public void p21_firstLaunchOpensTheUserGuide() {
        // The argument is true here, so the settings screen is expected to start the user guide.
        WSettingsActivity activity = startSettings(true);
        Intent guide;
        // Skips intents that have no component or target another class. If the guide never starts,
        // the loop ends on null and assertNotNull fails.
        do {
            guide = shadowOf(activity).getNextStartedActivity();
        } while (guide != null && (guide.getComponent() == null
                || !guide.getComponent().getClassName().equals(UserGuideActivity.class.getName())));
        assertNotNull(guide);
        // the guide's slides loop for ever: frames only when the clock moves
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.android.controller.ActivityController<UserGuideActivity> guideRun =
                Robolectric.buildActivity(UserGuideActivity.class, guide).setup();
        UserGuideActivity shown = guideRun.get();
        assertNotNull(shown.findViewById(R.id.image_animate1));
        // the caption is typed once; a pause and resume after that leave it whole
        TextView typed = shown.findViewById(R.id.user_guide_4_text);
        // Eight one-second clock steps give the typing enough time to write the whole caption.
        for (int i = 0; i < 8; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String text = shown.getString(R.string.user_guide_4_text);
        assertEquals(text, typed.getText().toString());
        // After a pause and resume plus 500 ms, the caption must still match the full string
        // rather than being typed again.
        guideRun.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(text, typed.getText().toString());
        View done = shown.findViewById(R.id.user_guide_done);
        assertEquals(View.INVISIBLE, done.getVisibility());
        // the animation view posts this once the last slide group has been shown
        de.greenrobot.event.EventBus.getDefault().post(new com.drabenix.wearminilauncher.core.bus.AnimateFinishEvent());
        // The post is delivered at once on the posting thread, so done is visible with no idle
        // step.
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // Clicking done must finish the guide and save IS_NOT_FIRST_LAUNCH as true, so later
        // launches skip the guide.
        assertTrue(shown.isFinishing());
        assertTrue(prefs().getBoolean(WSettingsActivity.IS_NOT_FIRST_LAUNCH, false));
    }
}
