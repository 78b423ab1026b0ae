/*
 * Robolectric tests of phone-to-watch traffic that call
 * WatchMessageListenerService.onMessageReceived and onDataChanged directly with events built by
 * WearableStandIn. They check what the watch stores in the "settings" preferences and the app
 * table, what the running drawer shows, and which replies WearableStandIn records. setUp resets
 * process state, connects the phone node, starts WMLApplication and creates the listener.
 * phoneSays delivers one message and waits for any background drawer reload before the asserts.
 * Drawer services go into a list that tearDown destroys.
 */
package com.drabenix.wearminilauncher.watch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WMLApplication;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.Position;
import com.drabenix.wearminilauncher.service.DrawerService;
import com.drabenix.wearminilauncher.service.WatchMessageListenerService;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WearableStandIn;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.drabenix.wearminilauncher.watch.WatchTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job W12: the phone's messages reach the watch launcher (the phone played by the stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = WMLApplication.class, qualifiers = "w320dp-h320dp-round-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WatchMessagesTest {

    private WMLApplication app;
    private SharedPreferences settings;
    /**
     * Created only, never started; the tests call its callbacks directly.
     */
    private WatchMessageListenerService listener;
    /**
     * Every DrawerService controller a test builds, destroyed in tearDown.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        WatchTestSupport.resetProcessState();
        WearableStandIn.connectNode("phone", "Phone", true);
        app = WatchTestSupport.startApplication();
        settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        listener = Robolectric.buildService(WatchMessageListenerService.class).create().get();
    }

    @After
    public void tearDown() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        idle();
    }

    private View startDrawer() {
        // Start id 1 for the first drawer; idling lets the overlay attach before it is looked up.
        services.add(Robolectric.buildService(DrawerService.class).create().startCommand(0, 1));
        idle();
        return WatchTestSupport.overlay();
    }

    private void phoneSays(String path, String payload) throws InterruptedException {
        listener.onMessageReceived(WearableStandIn.messageEvent(path, payload.getBytes(), "phone"));
        // All-lowercase paths such as "/app_sort" are synced preferences, and they and "/POSITION"
        // set off a background reload that settle waits for. Uppercase command paths such as
        // "/PING" only idle.
        if (path.equals(path.toLowerCase()) || path.equals("/POSITION")) {
            // a synced preference reloads the running drawer's app list in the background: let it finish
            WatchTestSupport.settle();
        }
        idle();
    }

    private static WearableStandIn.Sent last(List<WearableStandIn.Sent> record, String pathStart) {
        // Keeps overwriting found, so the newest match wins; the assert message lists the whole
        // record when nothing matched the prefix.
        WearableStandIn.Sent found = null;
        for (WearableStandIn.Sent sent : record) {
            if (sent.getPath().startsWith(pathStart)) {
                found = sent;
            }
        }
        assertNotNull("nothing sent at " + pathStart + " in " + record, found);
        return found;
    }

    /** W12: a preference the phone changed restyles the running drawer; the drawer moves to the synced position. */
    @Test
    public void w12_preferenceSyncRestylesAndMovesDrawer() throws Exception {
        View drawer = startDrawer().findViewById(R.id.app_list_container);
        // The style arrives as text and is stored as an int; the colour arrives as a signed int
        // and is stored as "#FF0000FF" and applied to the drawer's background.
        phoneSays("/drawer_style", "5");                      // ListPreference value: text
        phoneSays("/drawer_style_background", "-16776961");  // colour picker value: int (0xFF0000FF)
        assertEquals(5, settings.getInt("drawer_style", 0));
        assertEquals("#FF0000FF", settings.getString("drawer_style_background", null));
        assertEquals(0xFF0000FF, ((ColorDrawable) drawer.getBackground()).getColor());

        // A new position is stored and DrawerService stopped, and the test restarts it by hand
        // (start id 2) to check the new overlay's gravity.
        phoneSays("/POSITION", "7");
        assertEquals(7, settings.getInt("position", 1));
        assertEquals(DrawerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // the restarted service places its overlay at the new position
        services.remove(0).destroy();
        services.add(Robolectric.buildService(DrawerService.class).create().startCommand(0, 2));
        idle();
        View overlay = WatchTestSupport.overlay();
        assertEquals(Position.fromId(7).getGravity(), ((WindowManager.LayoutParams) overlay.getLayoutParams()).gravity);
    }

    /** W3, W4, W12: quick syncs: a reload's pages keep their apps while the next reload re-sorts the list. */
    @Test
    public void w12_quickSyncsKeepDrawerPages() throws Exception {
        View overlay = startDrawer();   // a new user's drawer: pages (layout "1"), tutorial not shown
        WatchTestSupport.settle();
        final List<Runnable> reloads = new ArrayList<>();
        // AsyncTask work is captured instead of run, so the two reloads from the two /app_sort
        // messages can be run by hand in a chosen order.
        ShadowPausedAsyncTask.overrideExecutor(reloads::add);
        listener.onMessageReceived(WearableStandIn.messageEvent("/app_sort", "1".getBytes(), "phone"));
        listener.onMessageReceived(WearableStandIn.messageEvent("/app_sort", "0".getBytes(), "phone"));
        // The first reload runs on the test thread; its page building is posted to the main looper
        // and not yet run.
        reloads.get(0).run();   // the first reload has its list; its pages wait for the main thread
        Thread second = new Thread(reloads.get(1));
        // The Picasso singleton is cleared while the test holds the Picasso class lock, so the
        // second reload blocks on that lock partway through.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        synchronized (Picasso.class) {   // the second reload stops after replacing the list, before sorting it
            picasso.set(null, null);
            second.start();
            // Polls every 5 ms until the second thread is BLOCKED, or has ended.
            while (second.isAlive() && second.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            idle();   // the first reload builds its pages
        }
        // Leaving the synchronized block releases the lock; join lets the second reload finish
        // before the first page is read.
        second.join();
        GridView page = (GridView) ((ViewGroup) overlay.findViewById(R.id.viewPager)).getChildAt(0);
        assertTrue(page.getAdapter().getCount() > 0);   // the main thread reads the page again
    }

    /** W12: the app list and its icons answer the phone's requests; /UPDATE_APP (a data item) bookmarks an app. */
    @Test
    public void w12_appListIconsAndBookmark() throws Exception {
        // The reply is an /APP_LIST data item whose "apps_key" holds the app table as a JSON
        // array.
        phoneSays("/GET_APP_LIST", "");
        JSONArray apps = new JSONArray(last(WearableStandIn.sentDataItems(), "/APP_LIST").getDataMap().getString("apps_key"));
        assertTrue(apps.toString(), apps.toString().contains("\"name\":\"Maps\""));
        AppEntity maps = AppEntity.find(AppEntity.class, "name=?", "Maps").get(0);

        // Id 99 names an app with no installed package, so no icon can be loaded for it.
        AppEntity gone = new AppEntity("com.example.gone", "com.example.gone.Main", "Gone");   // uninstalled since
        gone.setId(99L);
        phoneSays("/GET_APP_ICON", new Gson().toJson(java.util.Arrays.asList(maps, gone)));
        // The icon item holds an "ids" array, a "<id>_name" package/activity name and an asset
        // keyed by the id.
        DataMap icons = last(WearableStandIn.sentDataItems(), "/APP_ICONS").getDataMap();
        assertEquals(1, icons.getLongArray("ids").length);   // only icons that exist are announced
        assertEquals(maps.getId().longValue(), icons.getLongArray("ids")[0]);
        assertEquals(maps.getPackageActivityName(), icons.getString(maps.getId() + "_name"));
        assertTrue(icons.getAsset(String.valueOf(maps.getId())).getData().length > 0);

        // Only the local copy changes; the data item carries it as JSON, and handling it must
        // update the stored row and broadcast ACTION_APP_LIST_MODIFIED.
        maps.setOnTop(true);
        DataMap value = new DataMap();
        value.putString("value", new Gson().toJson(maps));
        listener.onDataChanged(WearableStandIn.dataEventBuffer("phone", "/UPDATE_APP/local-node", value));
        idle();
        assertTrue(AppEntity.findById(AppEntity.class, maps.getId()).isOnTop());
        assertTrue(WatchTestSupport.hasBroadcast(app, "com.drabenix.wearminilauncher.ACTION_APP_LIST_MODIFIED"));
    }

    /** W12: requests answered (pong, preferences, debug, face) and state handed on (quick settings, service, lock, unread). */
    @Test
    public void w12_repliesAndHandOns() throws Exception {
        View overlay = startDrawer();
        phoneSays("/PING", "");
        // The reply is the package's versionCode as text.
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
                new String(last(WearableStandIn.sentMessages(), "/PONG").getData()));   // its launcher version
        phoneSays("/GET_PREFERENCES", "");
        assertTrue(new String(last(WearableStandIn.sentMessages(), "/PREFERENCES").getData()).contains("\"enable_assistive_touch\":true"));
        phoneSays("/GET_WATCH_FACE", "");
        assertEquals("unkown", new String(last(WearableStandIn.sentMessages(), "/SEND_WATCH_FACE").getData()));
        // /ENABLE_DEBUG both stores debug_enabled and switches the application's static debug flag
        // on.
        phoneSays("/ENABLE_DEBUG", "true");
        assertTrue(settings.getBoolean("debug_enabled", false));
        assertTrue(WMLApplication.isDebug());
        phoneSays("/GET_DEBUG_DATA", "");
        last(WearableStandIn.sentMessages(), "/DEBUG_DATA");

        // Quick settings sent as a message reach the running drawer just as the broadcast does:
        // battery 64 shows as "64%".
        phoneSays("/SEND_QUICK_SETTINGS", "{\"wifi\":3,\"ring_type\":2,\"ring_volume\":80,\"media_volume\":40,"
                + "\"battery_level\":64,\"battery_plugged\":false,\"tethering_on\":false}");
        assertEquals("64%", ((android.widget.TextView) overlay.findViewById(R.id.device_battery)).getText().toString());

        // Turning the service off through a synced preference also stops DrawerService.
        phoneSays("/service_activated", "false");
        assertFalse(settings.getBoolean("service_activated", true));
        assertEquals(DrawerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        phoneSays("/privacy", "false");   // no default: a switch value stays a boolean
        assertFalse(settings.getBoolean("privacy", true));

        // The pattern is stored as given and marks the lock activated; the unread count is stored
        // as an int.
        phoneSays("/LOCK_PATTERN", "1234");
        assertEquals("1234", settings.getString("lock_pattern", null));
        assertTrue(settings.getBoolean("LOCK_PATTERN_ACTIVATED", false));
        phoneSays("/SEND_GMAIL_UNREAD", "4");
        assertEquals(4, settings.getInt("GMAIL_UNREAD", 0));
    }
}
