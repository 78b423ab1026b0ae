/*
 * Plays the watch's side toward the phone: messages and data changes go straight into one
 * WearableMessageListenerService instance. Results are read from system services, started intents,
 * broadcasts, preferences, files, the messages WearableStandIn records, and events on the default
 * EventBus. setUp connects watch-1 as the current node, seeds an 80% sticky battery broadcast, and
 * registers a Screens subscriber that collects every event. tearDown unregisters it so the bus
 * does not keep it after the test. watchSays sends a message and then idles, so posted work runs
 * before the asserts.
 */
package com.drabenix.wearminilauncher.phone;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WearMiniLauncherApplication;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.AppIconReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.AppsReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.DrawerServiceChangeEvent;
import com.drabenix.wearminilauncher.core.bus.FormFactorReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.LauncheSettingEvent;
import com.drabenix.wearminilauncher.core.bus.VersionMismatchEvent;
import com.drabenix.wearminilauncher.core.bus.WatchConnectedEvent;
import com.drabenix.wearminilauncher.core.bus.WatchFaceReceivedEvent;
import com.drabenix.wearminilauncher.receiver.WifiStateReceiver;
import com.drabenix.wearminilauncher.service.LocalService;
import com.drabenix.wearminilauncher.service.WearableMessageListenerService;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.renrifen.watchface.miniwatchface.LocationService;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableStandIn;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs P14 and P15: the phone answers the watch's messages (the watch played by the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PhoneMessagesTest {

    /**
     * The same id marks where incoming messages come from and filters which outgoing sends last()
     * accepts.
     */
    private static final String WATCH = "watch-1";

    private Application app;
    private WearableMessageListenerService listener;
    /**
     * Events are kept in arrival order, so event() returns the earliest one of a type.
     */
    private final List<Object> events = new ArrayList<>();

    /** Stands for the open phone screens: hears every bus event. */
    public class Screens {
        /**
         * A single Object parameter lets this method receive every event type posted on the
         * default bus.
         */
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    private final Screens screens = new Screens();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Node watch = WearableStandIn.connectNode(WATCH, "Moto 360", true);
        // Making this node current sends the phone's replies to WATCH, where last() looks for
        // them.
        WearApiHelper.getInstance(app).setCurrentNode(watch);
        // the phone's battery, a sticky broadcast the system keeps
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        WearMiniLauncherApplication.getGoogleApiClient();   // the running app's Wearable client connects
        // Registered before the service is created, so events posted during its create are
        // captured too.
        EventBus.getDefault().register(screens);
        listener = Robolectric.buildService(WearableMessageListenerService.class).create().get();
        idle();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(screens);
    }

    private static void idle() {
        // 200 ms of clock is enough to run work the handlers post with short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void watchSays(String path, String payload) {
        // The payload is turned into bytes with the platform default charset.
        listener.onMessageReceived(WearableStandIn.messageEvent(path, payload.getBytes(), WATCH));
        idle();
    }

    /**
     * Returns the first event of that type. If there is none, it throws an AssertionError listing
     * every event received.
     */
    private <T> T event(Class<T> type) {
        for (Object e : events) {
            if (type.isInstance(e)) {
                return type.cast(e);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + events);
    }

    private static JSONObject lastQuickSettings() throws Exception {
        return last("/SEND_QUICK_SETTINGS");
    }

    private static JSONObject last(String path) throws Exception {
        // Keeps the latest matching send, because later matches overwrite found. Sends to other
        // nodes are skipped, and a payload that is not a JSON object makes the JSONObject
        // constructor throw.
        String found = null;
        for (WearableStandIn.Sent sent : WearableStandIn.sentMessages()) {
            if (sent.getPath().equals(path) && WATCH.equals(sent.getNodeId())) {
                found = new String(sent.getData());
            }
        }
        assertNotNull("no " + path + " sent", found);
        return new JSONObject(found);
    }

    /** P14: the watch's requests change the phone's Wi-Fi, ringer and volume, ring it, open its settings and get the quick-settings state. */
    @Test
    public void p14_watchRequestsActOnThePhone() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        wifi.setWifiEnabled(true);
        // "false" turns Wi-Fi off, and "2" must give RINGER_MODE_VIBRATE.
        watchSays("/CHANGE_WIFI_STATE", "false");
        assertFalse(wifi.isWifiEnabled());
        watchSays("/CHANGE_RINGER_STATE", "2");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // "50" sets music to half its maximum using integer division, so a maximum of 15 gives 7.
        watchSays("/CHANGE_MEDIA_VOLUME", "50");
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Gives the default notification sound a 500 ms duration so the media player can play it
        // and complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        watchSays("/PHONE_RING", "");
        // While the ring plays, music volume is raised to its maximum. After 1000 ms the 500 ms
        // sound has ended and the earlier half volume is back.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));   // the sound ends: volume back
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        watchSays("/LAUNCH_SETTINGS", "");
        // Opening settings also posts a LauncheSettingEvent carrying the node id of the watch that
        // asked.
        assertEquals(WSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WATCH, event(LauncheSettingEvent.class).mNodeId);

        watchSays("/OPEN_GMAIL", "");   // no Gmail on this phone: its mail app
        // With no Gmail installed, the started intent's selector must ask for the
        // CATEGORY_APP_EMAIL category.
        assertTrue(shadowOf(app).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_EMAIL));
        watchSays("/LOCK_PATTERN_FALLBACK", "");
        // The fallback request is answered by sending /LOCK_PATTERN_UNLOCK.
        assertTrue(WearableStandIn.sentMessages().stream().anyMatch(m -> m.getPath().equals("/LOCK_PATTERN_UNLOCK")));

        watchSays("/GET_QUICK_SETTINGS", "");
        // The state sent back reflects the earlier changes in this test: Wi-Fi disabled and the
        // ringer on vibrate.
        JSONObject state = lastQuickSettings();
        assertEquals(WifiManager.WIFI_STATE_DISABLED, state.getInt("wifi"));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, state.getInt("ring_type"));
        List<String> started = new ArrayList<>();
        // Drains every started service. LocalService must be among them, in any order.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(LocalService.class.getName()));
    }

    /** P14: the watch's answers reach the open screens as bus events; app icons are saved where the screens read them. */
    @Test
    public void p14_watchAnswersReachTheScreens() throws Exception {
        // Marking this as not the first launch keeps the user guide from starting with the
        // settings screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(WSettingsActivity.IS_NOT_FIRST_LAUNCH, true).commit();
        WSettingsActivity settings = Robolectric.buildActivity(WSettingsActivity.class).setup().get();
        idle();
        // A /PONG whose payload is the app's own versionCode marks the watch connected and posts
        // no VersionMismatchEvent. The payload "1" differs, so it does post one.
        watchSays("/PONG", String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode));
        assertTrue(WSettingsActivity.isConnected());
        assertFalse(events.toString(), events.stream().anyMatch(e -> e instanceof VersionMismatchEvent));
        watchSays("/PONG", "1");   // another launcher version on the watch
        event(VersionMismatchEvent.class);
        // The watch's name must show up in the drawer menu and also be saved in node_names.
        watchSays("/SEND_NAME", "My watch");
        Menu watches = ((NavigationView) settings.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < watches.size(); i++) {
            titles.add(watches.getItem(i).getTitle().toString());
        }
        assertTrue(titles.toString(), titles.contains("My watch"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("node_names", "").contains("My watch"));
        watchSays("/DEBUG_DATA", "watch log");   // to the About tab's "send debug" mail
        // The debug data is rebroadcast, so the last broadcast must carry it in the "data" extra.
        Intent debug = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(WearableMessageListenerService.ACTION_WEAR_DEBUG, debug.getAction());
        assertEquals("watch log", debug.getStringExtra("data"));
        watchSays("/SEND_WATCH_FACE", "moto");
        assertEquals("moto", event(WatchFaceReceivedEvent.class).getName());

        DataMap list = new DataMap();
        // This app entry has no id, unlike p10's list, and is delivered on the node-suffixed path.
        list.putString("apps_key", "[{\"packageName\":\"com.example.maps\",\"activityName\":\"Map\",\"name\":\"Maps\"}]");
        listener.onDataChanged(WearableStandIn.dataEventBuffer(WATCH, "/APP_LIST/" + WATCH, list));
        assertTrue(event(AppsReceivedEvent.class).getApps().contains("Maps"));

        // A 4x4 PNG is sent as the asset under key "7". The ids array lists 7, and "7_name" gives
        // the file name, so the icon is saved as com.example.maps_Map.png in the files directory.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        DataMap icons = new DataMap();
        icons.putLongArray("ids", new long[]{7});
        icons.putAsset("7", Asset.createFromBytes(png.toByteArray()));
        icons.putString("7_name", "com.example.maps_Map");
        listener.onDataChanged(WearableStandIn.dataEventBuffer(WATCH, "/APP_ICONS/" + WATCH, icons));
        assertTrue(new File(app.getFilesDir(), "com.example.maps_Map.png").exists());
        event(AppIconReceivedEvent.class);

        // One DataMap with value=false serves both the form-factor change and the
        // service-activation change.
        DataMap round = new DataMap();
        round.putBoolean("value", false);
        listener.onDataChanged(WearableStandIn.dataEventBuffer(WATCH, "/FORM_FACTOR/" + WATCH, round));
        event(FormFactorReceivedEvent.class);
        // The form factor is also saved, as false, under form_factor.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("form_factor", true));
        listener.onDataChanged(WearableStandIn.dataEventBuffer(WATCH, "/ACTIVATE_SERVICE/" + WATCH, round));
        assertFalse(event(DrawerServiceChangeEvent.class).mIsEnable);

        // A peer connection posts a WatchConnectedEvent with connected true once the looper idles.
        listener.onPeerConnected(WearableStandIn.node(WATCH, "Moto 360", true));
        idle();
        assertTrue(event(WatchConnectedEvent.class).mIsConnected);
    }

    /** F4 from the phone: the face's /START is answered with the phone's battery, and LocationService starts for the weather. */
    @Test
    public void p14_faceStartGetsBatteryAndWeather() throws Exception {
        watchSays("/START", "");
        // The battery level comes from setUp's sticky broadcast (80 of 100) and is sent under the
        // key "volume".
        assertEquals(80, last("/BATTERY_DATA").getInt("volume"));
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> LocationService.class.getName().equals(i.getComponent().getClassName())));
    }

    /** W8 / face "open on phone": /OPEN_WML_GOOGLE_PLAY opens this app's store listing. */
    @Test
    public void p14_openOnPhoneShowsTheStoreListing() {
        watchSays("/OPEN_WML_GOOGLE_PLAY", "");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store listing link is built from this app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
    }

    /** P15: a hotspot or battery change pushes the phone's quick-settings state to the watch. */
    @Test
    public void p15_stateChangesArePushed() throws Exception {
        // Replaces the sticky battery state with 30 of 100 before the hotspot change, so the
        // pushed state must report 30.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100));
        new WifiStateReceiver().onReceive(app, new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        idle();
        assertEquals(30, lastQuickSettings().getInt("battery_level"));

        // Once LocalService is created, a new charging broadcast at 45 must be pushed both as
        // quick-settings state, with battery_plugged true, and as /BATTERY_DATA.
        Robolectric.buildService(LocalService.class).create();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        JSONObject state = lastQuickSettings();
        assertEquals(45, state.getInt("battery_level"));
        assertTrue(state.getBoolean("battery_plugged"));
        assertEquals(45, last("/BATTERY_DATA").getInt("volume"));   // and to the watch face
    }
}
