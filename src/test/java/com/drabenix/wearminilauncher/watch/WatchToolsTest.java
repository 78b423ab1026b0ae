/*
 * Robolectric tests that drive the launcher's watch side from end to end. Each test starts from a
 * reset process, a connected "phone-node" in WearableStandIn and the WMLApplication prepared by
 * WatchTestSupport. It then feeds in touches, bus events, broadcasts or phone messages and checks
 * the result: rows in the app table, overlay views in the window manager, started intents or
 * messages recorded by WearableStandIn. Every service a test builds goes into services, so
 * tearDown can destroy it and its overlays go away before the next test. The helpers at the end
 * find overlays and board slots, build gestures, and briefly wait for messages sent from other
 * threads.
 */
package com.drabenix.wearminilauncher.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WearableListView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabenix.wearminilauncher.IAPIService;
import com.drabenix.wearminilauncher.IAPIServiceListener;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WMLApplication;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.CloseDrawerEvent;
import com.drabenix.wearminilauncher.core.bus.DoubleTappedAppEvent;
import com.drabenix.wearminilauncher.core.bus.GmailUnreadEvent;
import com.drabenix.wearminilauncher.core.bus.ShowDrawerEvent;
import com.drabenix.wearminilauncher.service.APIService;
import com.drabenix.wearminilauncher.service.AssistiveTouchService;
import com.drabenix.wearminilauncher.service.DrawerService;
import com.drabenix.wearminilauncher.service.LockScreenService;
import com.drabenix.wearminilauncher.service.WatchMessageListenerService;
import com.drabenix.wearminilauncher.ui.activity.AppManagementActivity;
import com.drabenix.wearminilauncher.ui.activity.FlashlightActivity;
import com.drabenix.wearminilauncher.ui.activity.MediaVolumeActivity;
import com.drabenix.wearminilauncher.ui.activity.WMLLockActivity;
import com.drabenix.wearminilauncher.ui.activity.WearActivity;
import com.drabenix.wearminilauncher.ui.activity.WearLockPatternActivity;
import com.drabenix.wearminilauncher.ui.view.AssistiveTouchBoardSlotView;
import com.drabenix.wearminilauncher.ui.view.AssistiveTouchBoardView;
import com.drabenix.wearminilauncher.ui.view.AssistiveTouchView;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableStandIn;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * W6-W11 from the watch launcher's start: the drawer's long press and double tap, the assistive
 * board, the pattern lock, the API service and the package receiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WMLApplication.class, qualifiers = "w320dp-h320dp-round-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WatchToolsTest {

    private WMLApplication app;
    /**
     * Every ServiceController a test builds is added here. A test that destroys one itself also
     * removes it, so tearDown never destroys it a second time.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The reset comes before startApplication, so the application created there registers with
        // a new bus and helper instead of instances left over from the previous test.
        WatchTestSupport.resetProcessState();
        Node phone = WearableStandIn.connectNode("phone-node", "Phone", true);
        app = WatchTestSupport.startApplication();
        // The helper's current node is the one phoneSays names as the sender, so messages in both
        // directions use the same node.
        WearApiHelper.getInstance(app).setCurrentNode(phone);
    }

    @After
    public void tearDown() {
        // Destroys in build order, then drains the looper so cleanup posted by onDestroy runs
        // before the next test's reset.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        WatchTestSupport.idle();
    }

    // W6: long press in the drawer opens app management; Bookmark changes the app's row.
    @Test
    public void longPressAppThenBookmarkChangesTable() {
        View cell = openDrawerAndFindFirstApp();
        longPress(cell);
        // getNextStartedActivity takes the oldest start recorded on the application, so the long
        // press must be the first thing in this test to start an activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppManagementActivity.class.getName(), intent.getComponent().getClassName());
        // The row id travels as a long extra. The -1 default would make findById find nothing, and
        // the next line would then fail.
        long id = intent.getLongExtra("id", -1);
        // A row from the first-launch fill starts off the top list, so the true value after
        // Bookmark shows the click changed it.
        assertFalse(AppEntity.findById(AppEntity.class, id).isOnTop());

        AppManagementActivity activity = Robolectric.buildActivity(AppManagementActivity.class, intent).setup().get();
        WatchTestSupport.idle();
        WearableListView list = (WearableListView) activity.findViewById(R.id.sample_list_view);
        // clickRow takes the entry's id as the row position, so the entries' ids must match their
        // order in the list.
        clickRow(list, AppManagementActivity.AppManagementEntry.BOOKMARK.getId());
        assertTrue(AppEntity.findById(AppEntity.class, id).isOnTop());
        clickRow(list, AppManagementActivity.AppManagementEntry.HIDE.getId());
        assertTrue(AppEntity.findById(AppEntity.class, id).isExcluded());

        String pkg = AppEntity.findById(AppEntity.class, id).getPackageName();
        clickRow(list, AppManagementActivity.AppManagementEntry.UNINSTALL.getId());
        // Uninstall and Info carry the package name as the message payload, decoded here with the
        // default charset.
        assertEquals(pkg, new String(lastMessage("/UNINSTALL").getData()));
        clickRow(list, AppManagementActivity.AppManagementEntry.INFO.getId());
        assertEquals(pkg, new String(lastMessage("/INFO").getData()));
    }

    // W7: double tap launches the app and shows the lock overlay; a tap keeps the screen on.
    @Test
    public void doubleTapShowsLockOverlayThatKeepsScreenOn() {
        View cell = openDrawerAndFindFirstApp();
        doubleTap(cell);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launched.getAction());
        // The double tap also starts LockScreenService. The shadow only records that start, so the
        // service is built and started by hand next.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());

        services.add(Robolectric.buildService(LockScreenService.class, service).create().startCommand(0, 1));
        WatchTestSupport.idle();
        assertTrue(LockScreenService.isRunning());
        View overlay = overlayWith(R.id.lockscreen_icon);
        assertNotNull("lock overlay", overlay);
        // The latest wake lock created is the one the lock service holds. In app mode it is not
        // held.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertFalse("app mode lets the screen go off", wakeLock.isHeld());

        // The screen goes off and on again: the app is launched again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        WatchTestSupport.idle();
        // Changing the default display with empty qualifiers is what this test uses to bring the
        // screen back, and the relaunch is checked straight after it, before SCREEN_ON.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "");
        WatchTestSupport.idle();
        assertEquals(launched.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        WatchTestSupport.idle();
        // The SCREEN_ON that follows the display change records no second start.
        assertEquals("once per wake", null, shadowOf(app).getNextStartedActivity());

        // A tap on the overlay's content switches it to lock mode, and the same wake lock is then
        // held.
        WatchTestSupport.tap(overlay.findViewById(R.id.content));
        assertTrue("lock mode keeps the screen on", wakeLock.isHeld());
        // and a wake in lock mode launches nothing
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        WatchTestSupport.idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    // W8: the floating button opens the board; each slot action reaches its result.
    @Test
    public void assistiveBoardSlotsReachTheirResults() throws Exception {
        // The first launch turned assistive touch on; an update of the launcher starts it.
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, app.getPackageName());
        // startedService drains every recorded service start and keeps the last
        // AssistiveTouchService one.
        Intent started = startedService(AssistiveTouchService.class);
        services.add(Robolectric.buildService(AssistiveTouchService.class, started).create().startCommand(0, 1));
        WatchTestSupport.idle();
        View touch = overlayOfClass(AssistiveTouchView.class);
        touch.performClick();
        WatchTestSupport.idleFor(500);
        // While the board is open the floating button is GONE. The 500 ms idle lets the opening
        // run out.
        assertEquals("the button steps aside for the board", View.GONE, touch.getVisibility());
        AssistiveTouchBoardSlotView slot = slots(overlayWith(R.id.assistive_touch_stub)).get(0);
        // The Maps row's id builds the app_record#id option, which is expected to start Maps'
        // launcher activity.
        long maps = AppEntity.find(AppEntity.class, "package_name=?", "com.example.maps").get(0).getId();

        // option -> message sent to the phone, or activity started ("=" class, ">" action)
        String[][] results = {
                {"system.wifi", "/CHANGE_WIFI_STATE"}, {"system.ringer", "/CHANGE_RINGER_STATE"},
                {"system.findmyphone", "/PHONE_RING"}, {"system.hotspot", "/CHANGE_TETHERING"},
                {"system.musicplay", "/MUSIC_PLAY_PAUSE"}, {"system.musicnext", "/MUSIC_NEXT"},
                {"system.musicprev", "/MUSIC_PREVIOUS"}, {"system.phonelock", "/PHONE_LOCK"},
                {"system.phonecall", "/OPEN_PHONE_CALL"}, {"system.instantmessage", "/OPEN_INSTANT_MESSAGE"},
                {"system.calendar", "/OPEN_CALENDAR"}, {"system.gmail", "/OPEN_GMAIL"},
                {"system.flashlight", "=" + FlashlightActivity.class.getName()},
                {"system.mediavolume", "=" + MediaVolumeActivity.class.getName()},
                {"system.cleanmemory", "=" + ConfirmationActivity.class.getName()},
                {"system.changewatchface", ">android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"},
                {"system.back2home", ">" + Intent.ACTION_MAIN},
                {"app_record#" + maps, "=com.example.maps.MapActivity"},
        };
        SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        for (String[] result : results) {
            // The same first slot is clicked every round, so the test expects it to read the
            // stored list at click time. For example, system.wifi is written as ["system.wifi"].
            settings.edit().putString("assistive_optins", "[\"" + result[0] + "\"]").apply();
            // Clearing earlier starts means getNextStartedActivity can only return what this click
            // started.
            shadowOf(app).clearNextStartedActivities();
            slot.performClick();
            // The expected value picks the check. A leading / means a message path. = means
            // compare the started component's class name, and > means compare the intent's action,
            // each after dropping the first character with substring(1).
            if (result[1].startsWith("/")) {
                // lastMessage matches by path only. WearableStandIn's record is cleared in setUp
                // and each path occurs once in the table, so a match comes from this loop's click.
                assertNotNull(result[0], lastMessage(result[1]));
            } else {
                Intent intent = shadowOf(app).getNextStartedActivity();
                assertNotNull(result[0], intent);
                assertEquals(result[0], result[1].substring(1),
                        result[1].startsWith("=") ? intent.getComponent().getClassName() : intent.getAction());
            }
        }

        // The flashlight screen turns the brightness up.
        settings.edit().putString("assistive_optins", "[\"system.flashlight\"]").apply();
        slot.performClick();
        // setup runs the flashlight activity through create, start and resume. 255 is the top of
        // the 0 to 255 range that Settings.System.SCREEN_BRIGHTNESS uses.
        Robolectric.buildActivity(FlashlightActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    // W9: when the screen comes on, the stored pattern lets in only the same pattern; wrong ones
    // end in the unlock options (pattern again, or the phone).
    @Test
    public void storedPatternLetsInOnlyTheSamePattern() {
        // The stored pattern is a string of dot indexes, and the flag turns the lock on for the
        // drawer service started next.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("lock_pattern", "0124678")
                .putBoolean("LOCK_PATTERN_ACTIVATED", true).apply();
        startDrawer();
        // Changing the display is taken as the screen coming on. The 300 ms idle lets the lock
        // activity's delayed start happen.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "");
        WatchTestSupport.idleFor(300);
        Intent lockIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(WMLLockActivity.class.getName(), lockIntent.getComponent().getClassName());
        ActivityController<WMLLockActivity> lock = Robolectric.buildActivity(WMLLockActivity.class, lockIntent).setup();
        WatchTestSupport.idle();

        // The lock activity asks for the pattern with startActivityForResult. The request intent
        // is kept so the result can be matched to it.
        Intent request = shadowOf(lock.get()).getNextStartedActivityForResult().intent;
        WearLockPatternActivity pattern = openPattern(request);
        // Three wrong tries of five dots go to the same pattern activity. Each drawPattern waits
        // out the one-second block after a miss.
        for (int attempt = 0; attempt < 3; attempt++) {
            drawPattern(pattern, new int[]{0, 3, 6, 7, 8});
        }
        // Robolectric does not pass results between activities built separately, so the pattern
        // activity's result code and intent are handed to the lock activity by hand.
        shadowOf(lock.get()).receiveResult(request, shadowOf(pattern).getResultCode(), shadowOf(pattern).getResultIntent());
        assertEquals(View.VISIBLE, lock.get().findViewById(R.id.unlock_with_pattern).getVisibility());
        // After a failed result the lock stays open and shows both unlock options.
        assertFalse(lock.get().isFinishing());
        lock.get().findViewById(R.id.unlock_with_phone).performClick();
        assertNotNull(lastMessage("/LOCK_PATTERN_FALLBACK"));

        lock.get().findViewById(R.id.unlock_with_pattern).performClick();
        request = shadowOf(lock.get()).getNextStartedActivityForResult().intent;
        pattern = openPattern(request);
        // The drawn dots 0, 1, 2, 4, 6, 7, 8 are the stored string's digits in the same order, so
        // the pattern activity sets RESULT_OK.
        drawPattern(pattern, new int[]{0, 1, 2, 4, 6, 7, 8});
        assertEquals(Activity.RESULT_OK, shadowOf(pattern).getResultCode());
        shadowOf(lock.get()).receiveResult(request, shadowOf(pattern).getResultCode(), shadowOf(pattern).getResultIntent());
        assertTrue(lock.get().isFinishing());
    }

    // W10: a bound client calls each method: drawer shown, messages to the phone, Wi-Fi state heard.
    @Test
    public void boundApiServiceShowsDrawerTogglesWifiAndReportsState() throws Exception {
        startDrawer();
        services.add(Robolectric.buildService(APIService.class).create());
        // For a binder from the same process, asInterface returns the Stub itself. The calls below
        // therefore run directly on the test thread, not through IPC.
        IAPIService api = IAPIService.Stub.asInterface(services.get(services.size() - 1).get().onBind(new Intent()));

        api.show();
        WatchTestSupport.idle();
        assertTrue(DrawerService.isShow());
        EventBus.getDefault().post(new CloseDrawerEvent());
        // The idle lets the drawer's close finish before showAppList reopens it.
        WatchTestSupport.idleFor(1000);
        api.showAppList();
        WatchTestSupport.idle();
        // overlayWith returns the window's root, so the container is looked up again to read its
        // own visibility.
        assertEquals(View.VISIBLE, overlayWith(R.id.app_list_container).findViewById(R.id.app_list_container).getVisibility());

        api.changeHotspotState();
        assertNotNull(lastMessage("/CHANGE_TETHERING"));
        api.findMyPhone();
        assertNotNull(lastMessage("/PHONE_RING"));

        // A one-element array lets the anonymous listener write a value the test then reads. -1
        // means the listener has not been called.
        final int[] wifi = {-1};
        IAPIServiceListener listener = new IAPIServiceListener.Stub() {
            @Override
            public void onWifiStateChanged(int state) {
                wifi[0] = state;
            }

            @Override
            public void onHotspotStateChanged(int state) {
            }
        };
        api.addListener(listener);
        api.getWifiState();
        assertNotNull(lastMessage("/GET_QUICK_SETTINGS"));
        // 1 and 3 are WifiManager's disabled and enabled states. The listener receives them as 0
        // and 1.
        phoneAnswers(1); // Wi-Fi off
        assertEquals(0, wifi[0]);

        api.changeWifiState();
        // With Wi-Fi last reported off, the toggle asks the phone for "true", meaning on.
        assertEquals("true", new String(lastMessage("/CHANGE_WIFI_STATE").getData()));
        phoneAnswers(3); // Wi-Fi on
        assertEquals(1, wifi[0]);
        api.removeListener(listener);
        wifi[0] = -1;
        // After removeListener the same state is broadcast again, and the sentinel staying at -1
        // shows the listener was no longer called.
        phoneAnswers(3);
        assertEquals(-1, wifi[0]);
    }

    /** The phone's quick-settings state as the watch receives it. */
    private void phoneAnswers(int wifi) {
        // Only the wifi value changes between calls. The other quick-settings fields stay fixed,
        // so the listener's state comes from wifi alone.
        app.sendBroadcast(new Intent("com.drabenix.wearminilauncher.RETRIEVE_QUICK_SETTINGS").putExtra("quick_settings",
                "{\"wifi\":" + wifi + ",\"ring_type\":2,\"ring_volume\":40,\"media_volume\":50,\"tethering_on\":false,"
                        + "\"battery_level\":0.5,\"battery_plugged\":false}"));
        WatchTestSupport.idle();
    }

    // W11: a package broadcast adds and removes the package's rows in the app table.
    @Test
    public void packageBroadcastsChangeTheTable() {
        // The package must be in the package manager before the broadcast, so the receiver finds a
        // launcher activity to add as a row.
        WatchTestSupport.installApp(shadowOf(app.getPackageManager()), "com.example.notes", "com.example.notes.NotesActivity", "Notes");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertEquals(1, AppEntity.find(AppEntity.class, "package_name=?", "com.example.notes").size());

        // Removal goes the other way: the package leaves the package manager first, then the
        // broadcast removes its row.
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertEquals(0, AppEntity.find(AppEntity.class, "package_name=?", "com.example.notes").size());
    }


    // ------------------------------------------------------------------ rules and error paths

    // LockScreenService: a double tap on the icon stops it; the screen may go off again.
    @Test
    public void doubleTapOnLockIconStopsServiceAndReleasesScreen() {
        // Sticky, and posted before the service exists, so the service receives it when it
        // registers. A null app is what puts the service in lock mode from the start.
        EventBus.getDefault().postSticky(new DoubleTappedAppEvent(null));
        ServiceController<LockScreenService> lock = Robolectric.buildService(LockScreenService.class).create();
        services.add(lock);
        WatchTestSupport.idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue("no app: lock mode", wakeLock.isHeld());

        doubleTap(overlayWith(R.id.lockscreen_icon).findViewById(R.id.content));
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
        // The test destroys the service itself to check the release, and removes it from services
        // so tearDown does not destroy it again.
        lock.destroy();
        services.remove(lock);
        assertFalse(wakeLock.isHeld());
        assertFalse(LockScreenService.isRunning());
        assertEquals(null, overlayWith(R.id.lockscreen_icon));
    }

    // The floating button hides while the drawer is open and after the screen goes off.
    @Test
    public void assistiveButtonStepsAsideForDrawerAndScreenOff() {
        // create alone is enough here. The button overlay appears without startCommand.
        services.add(Robolectric.buildService(AssistiveTouchService.class).create());
        startDrawer();
        View touch = overlayOfClass(AssistiveTouchView.class);
        EventBus.getDefault().post(new ShowDrawerEvent(2));
        WatchTestSupport.idle();
        assertEquals(View.GONE, touch.getVisibility());
        EventBus.getDefault().post(new CloseDrawerEvent());
        // The 1000 ms idle lets the drawer's close run out before the button is expected back.
        WatchTestSupport.idleFor(1000);
        assertEquals(View.VISIBLE, touch.getVisibility());

        // Opening the board first means the screen-off broadcast has both the board and the button
        // to hide.
        touch.performClick();
        WatchTestSupport.idleFor(500);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        WatchTestSupport.idleFor(1000);
        assertFalse(AssistiveTouchBoardView.isShow());
        assertEquals(View.GONE, touch.getVisibility());
    }

    // WMLLockActivity: with no stored pattern there is nothing to compare, only a hint.
    @Test
    public void lockWithoutStoredPatternOnlyShowsHint() {
        // Built with no intent and with the settings from this test's fresh start, so no pattern
        // is stored.
        WMLLockActivity lock = Robolectric.buildActivity(WMLLockActivity.class).setup().get();
        WatchTestSupport.idle();
        // No pattern request is made, and the only reaction is the no_pattern toast.
        assertEquals(null, shadowOf(lock).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.no_pattern), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
    }

    // APIService: with the drawer not running, show() starts it and the drawer opens once it runs.
    @Test
    public void apiShowStartsDrawerServiceThatThenOpens() throws Exception {
        ServiceController<APIService> api = Robolectric.buildService(APIService.class).create();
        services.add(api);
        // The drawer service is not running yet. The call records a start for it and leaves the
        // drawer closed.
        IAPIService.Stub.asInterface(api.get().onBind(new Intent())).showQuickSettings();
        assertNotNull(startedService(DrawerService.class));
        assertFalse(DrawerService.isShow());
        // Once the service is created it opens the drawer on the settings list that
        // showQuickSettings asked for.
        startDrawer();
        assertTrue(DrawerService.isShow());
        assertEquals(View.VISIBLE, overlayWith(R.id.settings_list_container).findViewById(R.id.settings_list_container).getVisibility());
    }

    // AppReceiver: an update of the launcher restarts only the services the settings turn on.
    @Test
    public void launcherUpdateRestartsOnlyEnabledServices() {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("service_activated", false).putBoolean("enable_assistive_touch", false).apply();
        // The return value is ignored. The call only empties the queue of service starts left over
        // from startup.
        startedService(DrawerService.class);
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, app.getPackageName());
        // With both settings off, an update of the launcher starts no service at all.
        assertEquals(null, shadowOf(app).getNextStartedService());

        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("service_activated", true).apply();
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, app.getPackageName());
        assertNotNull(startedService(DrawerService.class));
        // A second update with assistive touch still off. Because startedService drains the queue,
        // the drawer start from this broadcast is discarded and only an assistive start would
        // count.
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, app.getPackageName());
        assertEquals(null, startedService(AssistiveTouchService.class));
    }

    // Board: an empty slot gets a default app; unread counts show on their slot, above 99 as "more".
    @Test
    public void boardFillsEmptySlotAndShowsUnreadBadges() {
        // A saved row for this clock package gives the board a default app for the empty first
        // entry.
        AppEntity alarm = new AppEntity("com.google.android.deskclock", "com.google.android.deskclock.SetAlarmActivity", "Alarm");
        alarm.save();
        SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Eight entries, the first one empty. The gmail option is the eighth and last, so its
        // badge is on slot index 7.
        settings.edit().putString("assistive_optins", "[\"\",\"system.wifi\",\"system.ringer\",\"system.findmyphone\","
                + "\"system.hotspot\",\"system.back2home\",\"system.cleanmemory\",\"system.gmail\"]").apply();
        services.add(Robolectric.buildService(AssistiveTouchService.class).create());
        WatchTestSupport.idle();
        overlayOfClass(AssistiveTouchView.class).performClick();
        WatchTestSupport.idleFor(500);
        // Opening the board rewrote the stored list, putting the saved alarm row's app_record#id
        // into the empty first place.
        assertTrue(settings.getString("assistive_optins", "").startsWith("[\"app_record#" + alarm.getId() + "\""));
        TextView badge = (TextView) slots(overlayWith(R.id.assistive_touch_stub)).get(7).findViewById(R.id.slot_badge);

        settings.edit().putInt("GMAIL_UNREAD", 5).apply();
        EventBus.getDefault().post(new GmailUnreadEvent());
        WatchTestSupport.idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        // 120 is above 99, so the badge shows the unread_more string instead of the number. With
        // 0, the badge goes to GONE.
        settings.edit().putInt("GMAIL_UNREAD", 120).apply();
        EventBus.getDefault().post(new GmailUnreadEvent());
        WatchTestSupport.idle();
        assertEquals(app.getString(R.string.unread_more), badge.getText().toString());
        settings.edit().putInt("GMAIL_UNREAD", 0).apply();
        EventBus.getDefault().post(new GmailUnreadEvent());
        WatchTestSupport.idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    // W8: a new user's start of the launcher shows the assistive-touch button.
    @Test
    public void launcherStartShowsAssistiveButton() {
        // The activity runs with the settings of a new user, and on its first start it starts
        // AssistiveTouchService.
        Robolectric.buildActivity(WearActivity.class).setup();
        Intent started = startedService(AssistiveTouchService.class);
        assertNotNull("assistive touch started", started);
        services.add(Robolectric.buildService(AssistiveTouchService.class, started).create().startCommand(0, 1));
        WatchTestSupport.idle();
        assertEquals(View.VISIBLE, overlayOfClass(AssistiveTouchView.class).getVisibility());
    }

    // W8: a slot the phone picks shows its unread count.
    @Test
    public void phonePickedSlotShowsUnreadCount() {
        services.add(Robolectric.buildService(AssistiveTouchService.class).create());
        WatchTestSupport.idle();
        overlayOfClass(AssistiveTouchView.class).performClick();
        WatchTestSupport.idleFor(500);
        // The phone's list puts system.gmail first, so its badge is on slot 0 once the unread
        // count arrives.
        phoneSays("/assistive_optins", "[\"system.gmail\",\"system.wifi\",\"system.ringer\",\"system.findmyphone\","
                + "\"system.hotspot\",\"system.back2home\",\"system.cleanmemory\",\"system.phonecall\"]");
        phoneSays("/SEND_GMAIL_UNREAD", "7");
        TextView badge = (TextView) slots(overlayWith(R.id.assistive_touch_stub)).get(0).findViewById(R.id.slot_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
    }

    // W8: the ringer slot shows the phone's state and a tap steps on from it (vibrate -> mute).
    @Test
    public void ringerSlotStepsFromPhoneState() {
        startDrawer();
        // ring_type 1 is shown with the vibrate icon. A tap from there sends "3" as the next
        // ringer state.
        phoneSays("/SEND_QUICK_SETTINGS", "{\"wifi\":3,\"ring_type\":1,\"ring_volume\":80,\"media_volume\":40,"
                + "\"battery_level\":64,\"battery_plugged\":false,\"tethering_on\":false}");
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("assistive_optins", "[\"system.ringer\"]").apply();
        services.add(Robolectric.buildService(AssistiveTouchService.class).create());
        WatchTestSupport.idle();
        overlayOfClass(AssistiveTouchView.class).performClick();
        WatchTestSupport.idleFor(500);
        AssistiveTouchBoardSlotView slot = slots(overlayWith(R.id.assistive_touch_stub)).get(0);
        assertEquals(R.drawable.at_ic_volume_vibrate, shadowOf(slot.getIconImageView().getDrawable()).getCreatedFromResId());
        slot.performClick();
        assertEquals("3", new String(lastMessage("/CHANGE_RINGER_STATE").getData()));

        // a later state that the API service reports by event (100 %) is where the next tap starts
        services.add(Robolectric.buildService(APIService.class).create());
        phoneSays("/SEND_QUICK_SETTINGS", "{\"wifi\":3,\"ring_type\":2,\"ring_volume\":80,\"media_volume\":40,"
                + "\"battery_level\":64,\"battery_plugged\":false,\"tethering_on\":false}");
        assertEquals(R.drawable.at_ic_volume_100, shadowOf(slot.getIconImageView().getDrawable()).getCreatedFromResId());
        // From ring_type 2, shown with the 100 icon, a tap sends "2".
        slot.performClick();
        assertEquals("2", new String(lastMessage("/CHANGE_RINGER_STATE").getData()));
    }

    // A board built at a start point (not kept): a small jitter is still a tap; swiped right, it goes.
    @Test
    public void boardFromStartPointTakesJitterAsTapAndSwipesAway() {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("assistive_optins", "[\"system.findmyphone\"]").apply();
        // A board built at start point (10, 10) and added to the window directly, without the
        // floating button or its service.
        AssistiveTouchBoardView board = new AssistiveTouchBoardView(app, 10, 10);
        board.addToWindow();
        WatchTestSupport.idleFor(500);
        View slot = slots(board).get(0);
        int[] at = new int[2];
        slot.getLocationOnScreen(at);
        // getLocationOnScreen fills at with the slot's top-left corner. Adding half the size gives
        // its centre in screen pixels, the same space the touches use.
        float x = at[0] + slot.getWidth() / 2f;
        float y = at[1] + slot.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(board, MotionEvent.ACTION_DOWN, t, t, x, y);
        // A 2 px move is well under the platform touch slop, so down, move and up still count as a
        // tap on the slot.
        touch(board, MotionEvent.ACTION_MOVE, t, t + 20, x + 2, y);
        touch(board, MotionEvent.ACTION_UP, t, t + 40, x + 2, y);
        assertNotNull(lastMessage("/PHONE_RING"));

        // On the 320 px screen of this mdpi configuration, y 160 is the middle row. Going from 20
        // to 260 crosses most of the width and removes the board.
        WatchTestSupport.swipe(board, 20, 260, 160);
        assertFalse(board.isAttachedToWindow());
        assertFalse(AssistiveTouchBoardView.isShow());
    }

    // ------------------------------------------------------------------ helpers

    /** A message from the phone, handed to the watch's listener as the host does. */
    private void phoneSays(String path, String payload) {
        // A new listener service is built for each message and is not added to services. The
        // sender is "phone-node", the node set in setUp.
        Robolectric.buildService(WatchMessageListenerService.class).create().get()
                .onMessageReceived(WearableStandIn.messageEvent(path, payload.getBytes(), "phone-node"));
        WatchTestSupport.idle();
    }

    /** The last start of that service since the previous call, or null. */
    private Intent startedService(Class<?> service) {
        // Empties the whole queue of service starts. Starts of other services are dropped, and the
        // last match wins.
        Intent found = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /** The system's package broadcast, handed to the receivers the manifest declares for it. */
    private void packageBroadcast(String action, String pkg) {
        // The intent carries package:pkg as its data, the form of the system's package broadcasts.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<android.content.BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        // The test fails if no receiver matches. Each matching receiver then gets onReceive
        // synchronously, on the test thread.
        assertFalse(receivers.isEmpty());
        for (android.content.BroadcastReceiver receiver : receivers) {
            receiver.onReceive(app, intent);
        }
        WatchTestSupport.idle();
    }

    private void startDrawer() {
        // create then startCommand, followed by an idle so the drawer's overlay is added before
        // callers look for it.
        services.add(Robolectric.buildService(DrawerService.class).create().startCommand(0, 1));
        WatchTestSupport.idle();
    }

    private View openDrawerAndFindFirstApp() {
        startDrawer();
        EventBus.getDefault().post(new ShowDrawerEvent(2));
        WatchTestSupport.idle();
        // Cells are visible views with id container inside the app list window. The first one in
        // tree order is used.
        View main = overlayWith(R.id.app_list_container);
        List<View> cells = new ArrayList<>();
        find(main, R.id.container, cells);
        assertFalse("apps in the drawer", cells.isEmpty());
        return cells.get(0);
    }

    /**
     * Pre-order and keeps walking under a match, so nested views with the same id are collected
     * too.
     */
    private static void find(View view, int id, List<View> out) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    private List<View> overlays() {
        // The shadow window manager lists the root views added through the application's window
        // manager, which is where services add their overlays.
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Returns the window's root view, not the view with that id, or null when no window contains
     * it.
     */
    private View overlayWith(int id) {
        for (View view : overlays()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    private View overlayOfClass(Class<?> type) {
        for (View view : overlays()) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        return null;
    }

    private static List<AssistiveTouchBoardSlotView> slots(View view) {
        List<AssistiveTouchBoardSlotView> out = new ArrayList<>();
        collectSlots(view, out);
        return out;
    }

    /**
     * Does not go inside a slot view, so the list holds only top-level slots in tree order, which
     * gives the slot indexes the tests use.
     */
    private static void collectSlots(View view, List<AssistiveTouchBoardSlotView> out) {
        if (view instanceof AssistiveTouchBoardSlotView) {
            out.add((AssistiveTouchBoardSlotView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSlots(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void clickRow(WearableListView list, int position) {
        // Header rows come first, and getChildAt counts from the first visible row. For example,
        // with one header, position 2 and first visible 0, the item 3 view is clicked.
        int listPosition = position + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(listPosition - list.getFirstVisiblePosition()), listPosition, listPosition);
        WatchTestSupport.idle();
    }

    /** The last message sent to the phone on that path, or null (waits a little for the sender). */
    private static WearableStandIn.Sent lastMessage(String path) {
        // Retries for up to 3 s, idling the looper each time, because some senders run on other
        // threads. It checks newest first and returns null if interrupted.
        long end = System.currentTimeMillis() + 3000;
        do {
            WatchTestSupport.idle();
            List<WearableStandIn.Sent> sent = WearableStandIn.sentMessages();
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (path.equals(sent.get(i).getPath())) {
                    return sent.get(i);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return null;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private static void touch(View view, int action, long downTime, long eventTime, float x, float y) {
        // One pointer with meta state 0. The event is recycled once dispatch returns.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, t, 5, 5);
        // Holds past the long-press timeout by 100 ms of looper time, so the pending long-press
        // callback runs before the up.
        WatchTestSupport.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        long up = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_UP, t, up, 5, 5);
        WatchTestSupport.idle();
    }

    /**
     * Two taps 120 ms apart, within the platform double-tap timeout, each with a 30 ms press, all
     * at (5, 5).
     */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, t, 5, 5);
        touch(view, MotionEvent.ACTION_UP, t, t + 30, 5, 5);
        touch(view, MotionEvent.ACTION_DOWN, t + 120, t + 120, 5, 5);
        touch(view, MotionEvent.ACTION_UP, t + 120, t + 150, 5, 5);
        WatchTestSupport.idle();
    }

    private static WearLockPatternActivity openPattern(Intent request) {
        assertEquals(WearLockPatternActivity.class.getName(), request.getComponent().getClassName());
        // visible() attaches the activity's window, so the pattern grid has a measured size before
        // drawPattern reads it.
        WearLockPatternActivity activity = Robolectric.buildActivity(WearLockPatternActivity.class, request).setup().visible().get();
        WatchTestSupport.idle();
        return activity;
    }

    /** Draws the dots (0..8, left to right, top to bottom) on the pattern screen's grid. */
    private static void drawPattern(WearLockPatternActivity activity, int[] dots) {
        // The grid is taken by position in the layout: the second child of the first view under
        // android.R.id.content.
        View grid = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Dots sit on a centred square of side min(width, height). With a 320 by 320 grid, left
        // and top are 0.
        float side = Math.min(grid.getWidth(), grid.getHeight());
        float left = (grid.getWidth() - side) / 2f;
        float top = (grid.getHeight() - side) / 2f;
        long t = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Dot centres fall at 1/6, 3/6 and 5/6 of the side. Dot 7 is column 1, row 2, so on a
            // 320 side it is at (160, 266.7).
            x = left + side * ((dots[i] % 3) * 2 + 1) / 6f;
            y = top + side * ((dots[i] / 3) * 2 + 1) / 6f;
            touch(grid, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, t, t + i * 20, x, y);
        }
        // The up comes 20 ms after the last move, at the last dot, which ends the pattern.
        touch(grid, MotionEvent.ACTION_UP, t, t + dots.length * 20, x, y);
        // a wrong pattern blocks input for a second
        WatchTestSupport.idleFor(1100);
    }
}
