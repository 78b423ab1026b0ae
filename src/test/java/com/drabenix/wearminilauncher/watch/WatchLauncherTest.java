/*
 * Robolectric tests that drive the watch launcher on a 320dp round mdpi screen through its app
 * table, settings list, edge drawers, quick settings and helper activities. Each test begins from
 * reset process state, a connected "phone" node in WearableStandIn and a freshly started
 * WMLApplication. Results are read from views, the "settings" preferences, Robolectric shadows and
 * the messages and data items WearableStandIn records. Every DrawerService a test starts goes
 * through startDrawer, so tearDown can destroy it and drain the looper before the next test.
 * Finding the overlay window and feeding it gestures is left to WatchTestSupport helpers (overlay,
 * swipe, tap, settle, idleFor).
 */
package com.drabenix.wearminilauncher.watch;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WMLApplication;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.service.DrawerService;
import com.drabenix.wearminilauncher.ui.activity.EmptyActivity;
import com.drabenix.wearminilauncher.ui.activity.ExcludeAppAgentActivity;
import com.drabenix.wearminilauncher.ui.activity.FlashlightActivity;
import com.drabenix.wearminilauncher.ui.activity.JuhuaActivity;
import com.drabenix.wearminilauncher.ui.activity.RestartDrawerServiceActivity;
import com.drabenix.wearminilauncher.ui.activity.WearActivity;
import com.drabenix.wearminilauncher.ui.view.UserGuideRelativeLayout;
import com.google.android.gms.wearable.WearableStandIn;

import com.drabenix.wearminilauncher.core.QuickSettingsEntryActions;
import com.drabenix.wearminilauncher.core.bus.ReloadSharedPreferencesEvent;
import com.drabenix.wearminilauncher.core.bus.ShowDrawerEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.drabenix.wearminilauncher.watch.WatchTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs W1-W5 and W13 of the watch launcher, from its start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WMLApplication.class, qualifiers = "w320dp-h320dp-round-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WatchLauncherTest {

    /**
     * The application started in setUp; its shadow queues the services and activities started or
     * stopped, and assertions pop them in order.
     */
    private WMLApplication app;
    /**
     * The "settings" preferences file the launcher reads; tests write to it to configure the
     * drawer before it starts or before a reload.
     */
    private SharedPreferences settings;
    /**
     * Every service controller a test builds, kept so tearDown can destroy it and no DrawerService
     * overlay outlives its test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The order matters: state is reset first, then the phone node connected, then the
        // application started, so each test runs as a first launch with a phone already connected.
        WatchTestSupport.resetProcessState();
        WearableStandIn.connectNode("phone", "Phone", true);
        app = WatchTestSupport.startApplication();
        settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // onDestroy may post work, so the looper is idled after all services are destroyed.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        idle();
    }

    private DrawerService startDrawer() {
        // create then onStartCommand with flags 0 and start id 1; idling afterwards lets the
        // overlay attach before callers look it up.
        ServiceController<DrawerService> controller = Robolectric.buildService(DrawerService.class).create().startCommand(0, 1);
        services.add(controller);
        idle();
        return controller.get();
    }

    private static List<String> texts(View root) {
        // Texts come back in the order collectTexts visits the views, and some tests compare
        // ordered prefixes of this list.
        List<String> texts = new ArrayList<>();
        WatchTestSupport.collectTexts(root, texts);
        return texts;
    }

    private static boolean sentMessage(String path) {
        // A linear scan of everything sent so far: true if any message has exactly this path,
        // whatever its position or count.
        for (WearableStandIn.Sent sent : WearableStandIn.sentMessages()) {
            if (sent.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void w1_firstLaunchFillsAppTableSetsDefaultsAndHeartbeat() throws Exception {
        // First launch fills the AppEntity table; containsAll leaves room for other installed apps
        // beyond the three checked.
        List<String> names = new ArrayList<>();
        for (AppEntity entity : AppEntity.listAll(AppEntity.class)) {
            names.add(entity.getName());
        }
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Mail", "Maps", "Timer")));
        assertTrue(settings.getBoolean("enable_assistive_touch", false));
        // the style migration lands where the drawer reads it
        assertEquals(-1, settings.getInt("drawer_style", 0));
        assertEquals("#AA000000", settings.getString("drawer_style_background", null));

        // the hourly heartbeat alarm: a day later it counts the launch days
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The test takes the next scheduled alarm to be the hourly heartbeat and checks only its
        // interval.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the first launch's worker thread keeps its own flag
        assertTrue(prefs.getBoolean("task_retrieved", false));
        // Both the first launch day and the last heartbeat day are moved back three days plus one
        // second, so the heartbeat counts more than three whole days since the first launch and
        // stores 3.
        long threeDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3) - 1000;
        prefs.edit().putLong("first_launch_day", threeDaysAgo).putLong("last_hearbeat_day", threeDaysAgo).commit();
        // Sending the alarm's PendingIntent runs the heartbeat without advancing the clock; idle
        // lets the work it starts finish.
        alarm.operation.send();
        idle();
        assertEquals(3, prefs.getInt("launch_days", 0));
    }

    @Test
    public void w2_settingsListTogglesDrawerAndOpensMoreOnPhone() {
        // Setting up WearActivity starts DrawerService, and the list shows exactly two rows.
        WearActivity activity = Robolectric.buildActivity(WearActivity.class).setup().get();
        idle();
        assertEquals(DrawerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        WearableListView list = (WearableListView) activity.findViewById(R.id.sample_list_view);
        assertEquals(java.util.Arrays.asList("Drawer", "More on phone"), texts(list));

        list.performItemClick(list.getChildAt(1), 1, 1); // row 0 below the top empty region
        idle();
        // Turning the drawer off stores false, stops DrawerService and publishes an
        // /ACTIVATE_SERVICE/ data item with value false; only the newest data item is read, since
        // earlier ones may exist.
        assertFalse(settings.getBoolean("service_activated", true));
        assertEquals(DrawerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        WearableStandIn.Sent sent = WearableStandIn.sentDataItems().get(WearableStandIn.sentDataItems().size() - 1);
        assertTrue(sent.getPath(), sent.getPath().startsWith("/ACTIVATE_SERVICE/"));
        assertFalse(sent.getDataMap().getBoolean("value"));

        // The "More on phone" row asks the phone to open its settings and shows a
        // ConfirmationActivity on the watch.
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle();
        assertTrue(sentMessage("/LAUNCH_SETTINGS"));
        assertEquals(ConfirmationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Seven taps on the top empty region (child 0) turn on dev_mode, which adds a "Debug mode"
        // row to the list.
        for (int i = 0; i < 7; i++) {
            list.performItemClick(list.getChildAt(0), 0, 0);
        }
        idle();
        assertTrue(settings.getBoolean("dev_mode", false));
        assertTrue(texts(list).contains("Debug mode"));
    }

    /** W2: on a round screen a new user's settings list gets the user guide, faded in after a second. */
    @Test
    public void w2_roundScreenShowsUserGuide() {
        ActivityController<WearActivity> controller = Robolectric.buildActivity(WearActivity.class).setup();
        WearActivity activity = controller.get();
        // Waiting 1500 ms covers the one-second delay before the guide appears and lets its fade
        // finish at alpha 1.
        WatchTestSupport.idleFor(1500);
        ViewGroup stub = (ViewGroup) activity.findViewById(R.id.watch_view_stub);
        // The guide is expected to be added as the last child of the watch view stub.
        View guide = stub.getChildAt(stub.getChildCount() - 1);
        assertTrue(guide instanceof UserGuideRelativeLayout);
        assertEquals(1f, guide.getAlpha(), 0f);
        // leaving while the guide shows ends its subscription
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void w3_edgeHandleOpensBothDrawersAndClosesThem() throws Exception {
        startDrawer();
        // Brightness is set to 150 so the test can later prove that opening quick settings leaves
        // it unchanged.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150);
        View overlay = WatchTestSupport.overlay();
        View apps = overlay.findViewById(R.id.app_list_container);
        View quick = overlay.findViewById(R.id.settings_list_container);
        View handle = overlay.findViewById(R.id.launcher);

        // The first swipe from the handle slides the app drawer fully in (translationX 0), marks
        // the drawer shown and asks the phone for its quick settings.
        WatchTestSupport.swipe(handle, 2, 300, 160);
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(0f, apps.getTranslationX(), 0.5f);
        assertTrue(DrawerService.isShow());
        assertTrue(sentMessage("/GET_QUICK_SETTINGS"));

        // The same swipe while the app drawer is open brings in the quick settings drawer.
        WatchTestSupport.swipe(handle, 2, 300, 160);
        assertEquals(View.VISIBLE, quick.getVisibility());
        assertEquals(0f, quick.getTranslationX(), 0.5f);
        // the brightness bar shows the level without changing it
        assertEquals(150, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // The reverse swipe on the right-hand handle closes both drawers and sets both containers
        // to GONE.
        WatchTestSupport.swipe(overlay.findViewById(R.id.launcher_right), 300, 10, 160);
        assertFalse(DrawerService.isShow());
        assertEquals(View.GONE, apps.getVisibility());
        assertEquals(View.GONE, quick.getVisibility());
    }

    @Test
    public void w4_appDrawerShowsTheAppTableInEachLayoutAndTapLaunches() throws Exception {
        startDrawer();
        View overlay = WatchTestSupport.overlay();
        View handle = overlay.findViewById(R.id.launcher);
        View drawer = overlay.findViewById(R.id.app_list_container);
        // Each layout is set and reloaded, then the drawer is opened and checked; layout "2" also
        // tests a tap, and the others are closed again so the next round starts closed.
        for (String layout : new String[]{"1", "2", "3"}) {
            // a preference synced from the phone, then the reload it triggers
            settings.edit().putString("app_list_layout", layout).commit();
            EventBus.getDefault().post(new ReloadSharedPreferencesEvent());
            // settle waits for the background reload the event starts, so the swipe opens a drawer
            // built with the new layout.
            WatchTestSupport.settle();
            WatchTestSupport.swipe(handle, 2, 300, 160);
            List<String> shown = texts(drawer);
            assertTrue(layout + " " + shown, shown.containsAll(java.util.Arrays.asList("Mail", "Maps", "Timer")));
            if (layout.equals("2")) {
                // The tap goes to the row holding the label, not the label itself.
                WatchTestSupport.tap((View) WatchTestSupport.findText(drawer, "Maps").getParent());
                Intent launched = shadowOf(app).getNextStartedActivity();
                assertEquals("com.example.maps/com.example.maps.MapActivity", launched.getComponent().flattenToString());
                // The launch count is 1 because each test starts with a fresh table, and launching
                // an app also hides the drawer.
                assertEquals(1, AppEntity.find(AppEntity.class, "name=?", "Maps").get(0).getLaunchCount());
                assertFalse(DrawerService.isShow());
            } else {
                WatchTestSupport.swipe(overlay.findViewById(R.id.launcher_right), 300, 10, 160);
            }
        }
    }

    @Test
    public void w5_quickSettingsToggleGoesToPhoneAndPhoneStateComesBack() throws Exception {
        startDrawer();
        View overlay = WatchTestSupport.overlay();
        // ShowDrawerEvent(3) opens the quick settings container directly, with no swipe.
        EventBus.getDefault().post(new ShowDrawerEvent(3));
        idle();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.settings_list_container).getVisibility());
        ViewGroup toggles = (ViewGroup) overlay.findViewById(R.id.quick_settings_toggle_container);
        // Wifi is the first image in the first toggle row.
        ImageView wifi = (ImageView) ((ViewGroup) toggles.getChildAt(0)).getChildAt(0);

        // The tap sends "false" to the phone and switches the icon to wifi off at once, before any
        // reply arrives.
        wifi.performClick();
        idle();
        WearableStandIn.Sent sent = WearableStandIn.sentMessages().get(WearableStandIn.sentMessages().size() - 1);
        assertEquals("/CHANGE_WIFI_STATE", sent.getPath());
        assertEquals("false", new String(sent.getData()));
        assertEquals(R.drawable.ic_wifi_off, shadowOf(wifi.getDrawable()).getCreatedFromResId());

        // A RETRIEVE_QUICK_SETTINGS broadcast plays the phone's reply. Battery 57 shows as "57%",
        // wifi 3 shows the wifi-on icon, plugged shows the plugged phone icon, tethering sets the
        // static flag and media 40 becomes the seekbar progress.
        app.sendBroadcast(new Intent("com.drabenix.wearminilauncher.RETRIEVE_QUICK_SETTINGS").putExtra("quick_settings",
                "{\"wifi\":3,\"ring_type\":2,\"ring_volume\":80,\"media_volume\":40,\"battery_level\":57,"
                        + "\"battery_plugged\":true,\"tethering_on\":true}"));
        idle();
        assertEquals("57%", ((TextView) overlay.findViewById(R.id.device_battery)).getText().toString());
        assertEquals(R.drawable.ic_wifi_on, shadowOf(wifi.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_phone_plugged, shadowOf(((ImageView) overlay.findViewById(R.id.phone_icon)).getDrawable()).getCreatedFromResId());
        assertTrue(QuickSettingsEntryActions.getIsTetherOn());
        assertEquals(40, ((SeekBar) overlay.findViewById(R.id.media_seekbar)).getProgress());

        // the ringer toggle goes on from the phone's state (100 %) to vibrate
        ((ViewGroup) toggles.getChildAt(0)).getChildAt(1).performClick();
        idle();
        sent = WearableStandIn.sentMessages().get(WearableStandIn.sentMessages().size() - 1);
        assertEquals("/CHANGE_RINGER_STATE", sent.getPath());
        // Payload "2" is the vibrate value the comment above describes.
        assertEquals("2", new String(sent.getData()));

        // the media volume toggle opens the volume screen
        ((ViewGroup) toggles.getChildAt(1)).getChildAt(1).performClick();
        // Waiting 500 ms lets the volume screen finish appearing before its visibility is checked.
        WatchTestSupport.idleFor(500);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.media_volume_screen).getVisibility());
        // A long press on plus answers with the media_volume_increase toast.
        overlay.findViewById(R.id.media_volume_plus).performLongClick();
        assertEquals(app.getString(R.string.media_volume_increase), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void w13_emptyRestartFlashlightAndJuhuaActivities() throws Exception {
        // Setting up EmptyActivity starts DrawerService; after startDrawer the drawer shows with
        // the app list visible.
        Robolectric.buildActivity(EmptyActivity.class).setup();
        assertEquals(DrawerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        startDrawer();
        assertTrue(DrawerService.isShow());
        assertEquals(View.VISIBLE, WatchTestSupport.overlay().findViewById(R.id.app_list_container).getVisibility());

        // RestartDrawerServiceActivity finishes during setup after stopping and starting
        // DrawerService; the shadow keeps stops and starts in separate queues, so their relative
        // order is not checked.
        assertTrue(Robolectric.buildActivity(RestartDrawerServiceActivity.class).setup().get().isFinishing());
        assertEquals(DrawerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(DrawerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Brightness 100 is the level to restore. FlashlightActivity raises it to 255 while
        // resumed, puts back 100 on pause and raises it again on resume.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        ActivityController<FlashlightActivity> flashlight = Robolectric.buildActivity(FlashlightActivity.class).setup();
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        flashlight.pause();
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        flashlight.resume();
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // JuhuaActivity lists the app table; the second build passes flag 2 and recreates the
        // activity before reading its texts.
        JuhuaActivity juhua = Robolectric.buildActivity(JuhuaActivity.class).setup().get();
        assertTrue(texts(juhua.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Mail", "Maps", "Timer")));
        // the pager layout's page survives the activity being recreated
        juhua = Robolectric.buildActivity(JuhuaActivity.class, new Intent().putExtra("flag", 2)).setup().recreate().get();
        assertTrue(texts(juhua.getWindow().getDecorView()).contains("Mail"));
    }

    private static AppEntity entity(String name) {
        // Returns the first row with this name; get(0) throws if no row matches.
        return AppEntity.find(AppEntity.class, "name=?", name).get(0);
    }

    @Test
    public void drawerSortsAppsDetoursBlockedAppsAndDropsRemovedOnes() throws Exception {
        // Timer goes on top, Maps gets 5 launches and Mail is blocked, with layout "2" and
        // app_sort 1 stored before the drawer starts, so the first build already uses them.
        AppEntity timer = entity("Timer");
        timer.setOnTop(true);
        timer.save();
        AppEntity maps = entity("Maps");
        maps.setLaunchCount(5);
        maps.save();
        AppEntity mail = entity("Mail");
        mail.setBlocked(true);
        mail.save();
        settings.edit().putString("app_list_layout", "2").putInt("app_sort", 1).commit();
        startDrawer();
        View overlay = WatchTestSupport.overlay();
        View drawer = overlay.findViewById(R.id.app_list_container);
        WatchTestSupport.settle();
        WatchTestSupport.swipe(overlay.findViewById(R.id.launcher), 2, 300, 160);
        // on top first, then by launch count, then by name
        assertEquals(java.util.Arrays.asList("Timer", "Maps", "Mail"), texts(drawer).subList(0, 3));

        // a touch the grid takes over for scrolling (cancel) leaves no row pressed
        View row = (View) WatchTestSupport.findText(drawer, "Timer").getParent();
        // A DOWN then, 20 ms later, a CANCEL at the same point, as a parent takes over a scroll.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertFalse(row.isPressed());

        // a blocked app opens through the agent while the overlay is away
        WatchTestSupport.tap((View) WatchTestSupport.findText(drawer, "Mail").getParent());
        // Tapping a blocked app starts ExcludeAppAgentActivity with the package name and detaches
        // the overlay. The agent then launches the app's own activity, and its pause and resume
        // bring the overlay back.
        Intent agent = shadowOf(app).getNextStartedActivity();
        assertEquals(ExcludeAppAgentActivity.class.getName(), agent.getComponent().getClassName());
        assertEquals("com.example.mail", agent.getStringExtra("package_name"));
        assertFalse(overlay.isAttachedToWindow());
        ActivityController<ExcludeAppAgentActivity> agentController = Robolectric.buildActivity(ExcludeAppAgentActivity.class, agent).setup();
        assertEquals("com.example.mail/com.example.mail.InboxActivity", shadowOf(app).getNextStartedActivity().getComponent().flattenToString());
        agentController.pause().resume(); // back from the app
        idle();
        assertTrue(overlay.isAttachedToWindow());

        // an app that is gone: a toast, and its row leaves the table
        shadowOf(app.getPackageManager()).removePackage("com.example.maps");
        // The drawer is opened again after the overlay returns; tapping Maps, whose package was
        // just removed, shows the toast and deletes its row.
        WatchTestSupport.swipe(overlay.findViewById(R.id.launcher), 2, 300, 160);
        WatchTestSupport.tap((View) WatchTestSupport.findText(drawer, "Maps").getParent());
        assertEquals(app.getString(R.string.app_not_existing), ShadowToast.getTextOfLatestToast());
        assertTrue(AppEntity.find(AppEntity.class, "name=?", "Maps").isEmpty());
    }

    /** W3: the handle at the top middle lies flat along the top and pulls the drawer down from above. */
    @Test
    public void topMiddleHandlePullsDrawerDown() {
        // Position 9 is the top-middle handle the doc comment describes; it must be stored before
        // the drawer starts.
        settings.edit().putInt("position", 9).commit();
        startDrawer();
        View overlay = WatchTestSupport.overlay();
        View handle = overlay.findViewById(R.id.launcher);
        View apps = overlay.findViewById(R.id.app_list_container);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, handle.getLayoutParams().width);
        // Hidden above the screen: 320dp at mdpi is 320 px, so translationY starts at -320.
        assertEquals(-320f, apps.getTranslationY(), 0.5f);
        assertEquals(0f, apps.getTranslationX(), 0.5f);
        long t = SystemClock.uptimeMillis();
        // Four events at x 160, 20 ms apart: DOWN at y 2, MOVEs at 101 and 200, UP at 299 (2 + i *
        // 99), a pull down almost the full height.
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            handle.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 160, 2 + i * 99, 0));
        }
        // 500 ms lets the drawer settle at translationY 0.
        WatchTestSupport.idleFor(500);
        assertTrue(DrawerService.isShow());
        assertEquals(0f, apps.getTranslationY(), 0.5f);
    }

    @Test
    public void phoneStateMapsRingerAndWifiValues() throws Exception {
        startDrawer();
        View overlay = WatchTestSupport.overlay();
        ViewGroup row = (ViewGroup) ((ViewGroup) overlay.findViewById(R.id.quick_settings_toggle_container)).getChildAt(0);
        ImageView wifi = (ImageView) row.getChildAt(0);
        ImageView ringer = (ImageView) row.getChildAt(1);
        // {wifi, ring_type, ring_volume} -> wifi icon, ringer icon
        Object[][] cases = {
                {1, 2, 50, R.drawable.ic_wifi_off, R.drawable.ic_volume_50},
                {0, 1, 80, R.drawable.ic_wifi_off, R.drawable.ic_volume_vibrate},
                {2, 0, 80, R.drawable.ic_wifi_on, R.drawable.ic_volume_mute},
        };
        // media_volume, battery and tethering are held fixed, so only wifi and ringer change from
        // case to case.
        for (Object[] c : cases) {
            app.sendBroadcast(new Intent("com.drabenix.wearminilauncher.RETRIEVE_QUICK_SETTINGS").putExtra("quick_settings",
                    "{\"wifi\":" + c[0] + ",\"ring_type\":" + c[1] + ",\"ring_volume\":" + c[2]
                            + ",\"media_volume\":0,\"battery_level\":5,\"battery_plugged\":false,\"tethering_on\":false}"));
            idle();
            assertEquals(c[3], shadowOf(wifi.getDrawable()).getCreatedFromResId());
            assertEquals(c[4], shadowOf(ringer.getDrawable()).getCreatedFromResId());
            // The static wifi state must agree with the icon: true only when the wifi-on icon is
            // shown.
            assertEquals(c[3].equals(R.drawable.ic_wifi_on), QuickSettingsEntryActions.getWifiState());
        }
    }
}
