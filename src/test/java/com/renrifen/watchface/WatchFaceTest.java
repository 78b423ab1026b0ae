/*
 * Tests the face's jobs end to end: the face runs in a FaceHost, and messages go through
 * WearableStandIn, which records what is sent to the phone node and delivers messages from it.
 * Each test writes the face's own settings file before building the host, because the scene reads
 * those settings when it starts. Assertions read texts() or pixels of drawn frames, or the sent
 * payloads filtered by path. Any host a test leaves running is stopped in tearDown.
 */
package com.renrifen.watchface;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.WMLApplication;
import com.drabenix.wearminilauncher.core.bus.ShowDrawerEvent;
import com.drabenix.wearminilauncher.service.APIService;
import com.google.android.gms.wearable.WearableStandIn;
import com.renrifen.watchface.miniwatchface.DataLayerListenerService;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.wmlapi.WMLService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Jobs F1-F5 of the watch face, through WatchFace as the watch starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WMLApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {
    /**
     * Holds the host a test built last; tests that build several stop the earlier ones themselves,
     * and tearDown stops the last.
     */
    private FaceHost host;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Drops the previous test's recorded messages and nodes, then connects one node "phone" so
        // the face has a target to send to.
        WearableStandIn.clear();
        WearableStandIn.connectNode("phone", "Phone", true);
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Writes one key into a face's private settings file; it must run before FaceHost is built for
     * the scene to pick the value up.
     */
    private void facePrefs(String file, String key, String value) {
        app.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Returns the payloads sent on one path, in send order, decoded with the platform's default
     * charset.
     */
    private List<String> sent(String path) {
        List<String> out = new ArrayList<>();
        for (WearableStandIn.Sent s : WearableStandIn.sentMessages()) {
            if (s.getPath().equals(path)) {
                out.add(new String(s.getData()));
            }
        }
        return out;
    }

    /** F1: each face shows its time/date (set to 10:08, 16 Dec); hands point at 10:08; ambient keeps only time and background. */
    @Test
    public void f1_facesDrawTimeDateHandsAndAmbient() {
        host = new FaceHost("wmw", true);
        // "30" is the seconds label, from the 30 seconds the host sets.
        assertTrue(host.texts().containsAll(List.of("10:08", "16 Dec", "30")));
        host.engine.setAmbientMode(true);
        // In ambient mode only the time and date remain, in that order; the seconds label is gone.
        assertEquals(List.of("10:08", "16 Dec"), host.texts());
        Bitmap ambient = host.draw();
        // (160, 20) is 140 px straight above the centre, on the dial ring that ambient mode
        // removes.
        assertEquals(Color.BLACK, ambient.getPixel(160, 20));   // dial ring gone, black
        host.engine.setAmbientMode(false);
        assertNotEquals(Color.BLACK, host.draw().getPixel(160, 20));
        host.stop();

        host = new FaceHost("moto", true);
        assertTrue(host.texts().containsAll(List.of("10:08", "Wed, Dec 16")));
        host.stop();

        // HuaWei: minute hand at 8 min = 48 degrees clockwise from 12; nothing drawn at 48 degrees counter-clockwise
        host = new FaceHost("huawei", true);
        assertTrue(host.texts().contains("16"));
        Bitmap huawei = host.draw();
        // At 8 minutes the hand is at 48 degrees. Using radius 100, sin 48 ≈ 0.743 and cos 48 ≈
        // 0.669 give 74 px to the right and 67 px up, so the point is (234, 93), with y subtracted
        // because screen y grows downward.
        int onHand = huawei.getPixel(160 + 74, 160 - 67);
        // The same point mirrored about the vertical axis, where a hand turning the wrong way
        // would be drawn.
        int mirrored = huawei.getPixel(160 - 74, 160 - 67);
        // Red and green both above 200 is how the test recognises the hand's light yellow.
        assertTrue(Color.red(onHand) > 200 && Color.green(onHand) > 200);
        assertFalse(Color.red(mirrored) > 200 && Color.green(mirrored) > 200);
        host.engine.setAmbientMode(true);
        // "0%" is the battery widget's text before any phone data arrives, so its absence shows
        // the widgets are hidden.
        assertFalse(host.texts().contains("0%"));   // widgets hidden in ambient
        host.stop();

        host = new FaceHost("asus", false);
        assertTrue(host.texts().contains("16"));
    }

    /** F2: changing watch_face replaces the scene and tells the phone. */
    @Test
    public void f2_switchFace() {
        host = new FaceHost("wmw", true);
        assertEquals("WMWScene", Director.sharedDirector().getRunningScene().getClass().getSimpleName());
        // Only the stored preference changes here; the running face must notice it by itself, and
        // idle() lets it react.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("watch_face", "asus").commit();
        FaceHost.idle();
        assertEquals("AsusScene", Director.sharedDirector().getRunningScene().getClass().getSimpleName());
        List<String> faces = sent("/SEND_WATCH_FACE");
        // The last payload is checked because starting the first face may have sent one too.
        assertEquals("asus", faces.get(faces.size() - 1));
    }

    /** The launcher's own APIService answers the face's bind. */
    private void launcherApi() {
        // Builds the launcher's real APIService and takes the binder it returns.
        IBinder api = Robolectric.buildService(APIService.class).create().get().onBind(new Intent());
        ComponentName cn = new ComponentName(app, APIService.class);
        // Makes any bind to the APIService component get that binder back, so the face's client
        // talks to the real service.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, api);
    }

    /** F3: a tap on the Wi-Fi widget reaches the launcher's APIService (bound through WMLService). */
    @Test
    public void f3_wifiTapReachesApiService() {
        launcherApi();
        facePrefs("wmw_settings", "right_widget", "system.wifi");
        host = new FaceHost("wmw", true);
        // On a 320 px screen the face's coordinates match pixels, so the game position (214,
        // 140.5) rounds down to 140.
        host.tap(214, 140);   // right widget (game 214,140.5 on a 320 px screen)
        FaceHost.idle();
        assertEquals(1, sent("/CHANGE_WIFI_STATE").size());
        // A tap with no widget under it sends nothing, so the count stays at 1.
        host.tap(160, 300);   // no widget there
        FaceHost.idle();
        assertEquals(1, sent("/CHANGE_WIFI_STATE").size());
    }

    /** F3: a tap on Moto's background, outside the widgets, does what "All other area" is set to. */
    @Test
    public void f3_backgroundTapDoesAllOtherAreaAction() {
        launcherApi();
        // Removes sticky events left by earlier tests, so the event read below can only come from
        // this tap.
        EventBus.getDefault().removeAllStickyEvents();
        facePrefs("moto_settings", "interactive_options", "system.applist");
        host = new FaceHost("moto", true);
        host.tap(160, 40);
        FaceHost.idle();
        // getStickyEvent returns the last ShowDrawerEvent posted as sticky, here the app list
        // request.
        assertEquals(ShowDrawerEvent.SHOW_APP_LIST, EventBus.getDefault().getStickyEvent(ShowDrawerEvent.class).getShowType());
    }

    /** A launcher older than the API (versionCode below 40200) counts as not installed. */
    private void olderLauncher() throws Exception {
        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // 40100 is below the 40200 the API requires, so the launcher counts as absent.
        pi.versionCode = 40100;
        // Installing the changed PackageInfo replaces the record the package manager returns for
        // this package.
        Shadows.shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** F3 error path: without the launcher service installed, the tap opens the phone instead. */
    @Test
    public void f3_wifiTapWithoutServiceOpensPhone() throws Exception {
        olderLauncher();
        facePrefs("wmw_settings", "right_widget", "system.wifi");
        host = new FaceHost("wmw", true);
        host.tap(214, 140);
        // Without the service, the tap asks the phone to open the store page and shows a
        // confirmation screen on the watch.
        assertEquals(1, sent("/OPEN_WML_GOOGLE_PLAY").size());
        assertEquals("android.support.wearable.activity.ConfirmationActivity",
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Touch order: on Moto the full-screen background menu (priority 100) lies under the widgets, which are asked first. */
    @Test
    public void widgetTapWinsOverBackgroundMenu() throws Exception {
        olderLauncher();
        facePrefs("moto_settings", "right_widget", "system.wifi");
        host = new FaceHost("moto", true);
        // The 360-space point scaled to 320 px with integer division: 284*320/360 = 252 and
        // 197*320/360 = 175.
        host.tap(284 * 320 / 360, 197 * 320 / 360);   // right widget at game (284,197) in the 360 space
        // One store message means the widget handled the tap; if the background menu had taken it,
        // the configured wifi action would not have run.
        assertEquals(1, sent("/OPEN_WML_GOOGLE_PLAY").size());
    }

    /** F4: /WEATHER_DATA and /BATTERY_DATA from the phone change the widgets they feed. */
    @Test
    public void f4_weatherAndBatteryMessages() {
        facePrefs("huawei_settings", "upper_widget", "system.weather");
        host = new FaceHost("huawei", true);
        // Before any phone battery data the widget shows 0%.
        assertTrue(host.texts().contains("0%"));
        WearableStandIn.deliverMessage("/BATTERY_DATA",
                "{\"volume\":87,\"voltage\":4000,\"temperature\":300,\"status\":2,\"plugged\":1}".getBytes(), "phone");
        WearableStandIn.deliverMessage("/WEATHER_DATA",
                "{\"item\":{\"condition\":{\"code\":\"32\",\"temp\":\"72\",\"text\":\"Sunny\"}}}".getBytes(), "phone");
        FaceHost.idle();
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("87%", "72℉")));
        // A payload that is not JSON leaves the last good weather on screen.
        WearableStandIn.deliverMessage("/WEATHER_DATA", "not json".getBytes(), "phone");   // bad payload keeps the last weather
        FaceHost.idle();
        assertTrue(host.texts().contains("72℉"));
        // A full phone battery draws the middle slot's whole circle (green ring, at 8 o'clock here).
        WearableStandIn.deliverMessage("/BATTERY_DATA",
                "{\"volume\":100,\"voltage\":4000,\"temperature\":300,\"status\":2,\"plugged\":1}".getBytes(), "phone");
        FaceHost.idle();
        // (44, 184) is 116 px left of the centre and 24 px below it, on the ring of the middle
        // slot.
        int ring = host.draw().getPixel(44, 184);
        assertTrue(Integer.toHexString(ring), Color.green(ring) > 150 && Color.red(ring) < 120);
    }

    /** F4: each fitness update reaches a non-WMW face, not only the first. */
    @Test
    public void f4_fitnessUpdatesReachMoto() {
        facePrefs("moto_settings", "right_widget", "system.step_count");
        host = new FaceHost("moto", true);
        // Writing the default preference "fitness_data" alone has to update the step widget, with
        // no message needed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fitness_data", "{\"steps\":5012}").commit();
        FaceHost.idle();
        assertTrue(host.texts().toString(), host.texts().contains("5012"));
        // The phone's /FITNESS_DATA reaches the face and is kept.
        WearableStandIn.deliverMessage("/FITNESS_DATA", "{\"steps\":6120}".getBytes(), "phone");
        FaceHost.idle();
        // A second value replacing the first shows the face takes every update, not just the first
        // one.
        assertTrue(host.texts().toString(), host.texts().contains("6120"));
        // The message's payload is stored unchanged under "fitness_data".
        assertEquals("{\"steps\":6120}", PreferenceManager.getDefaultSharedPreferences(app).getString("fitness_data", ""));
    }

    /** The launcher API client binds once for calls made before the bind connects, and unInit unbinds that bind. */
    @Test
    public void wmlServiceBindsOnceAndUnbindsPending() {
        // The count before the test is the baseline, since other bindings may already exist.
        int bound = Shadows.shadowOf(app).getBoundServiceConnections().size();
        WMLService api = new WMLService(app);
        api.init();
        // A call made before any connection starts the bind, and together with init() it adds
        // exactly one binding.
        api.changeWifiState();
        assertEquals(bound + 1, Shadows.shadowOf(app).getBoundServiceConnections().size());
        // unInit removes the binding even though it never connected, bringing the count back to
        // the baseline.
        api.unInit();
        assertEquals(bound, Shadows.shadowOf(app).getBoundServiceConnections().size());
    }

    /** F5: settings the phone sends for a face reach that face's file and reconfigure the running scene. */
    @Test
    public void f5_phoneSettingsReconfigureFace() {
        host = new FaceHost("wmw", true);
        assertTrue(host.texts().contains("10:08"));
        // The listener is built directly and its onMessageReceived is called with a made-up event,
        // as the wearable layer would call it.
        DataLayerListenerService listener = Robolectric.buildService(DataLayerListenerService.class).create().get();
        listener.onMessageReceived(WearableStandIn.messageEvent("/WMW_PREFERENCES_SYNC",
                "{\"date_format\":\"3\",\"hour_format\":\"2\"}".getBytes(), "phone"));
        FaceHost.idle();
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("10:08", "12/16")));
        // The payload of /SWITCH_WATCH_FACE is the name of the face to run.
        listener.onMessageReceived(WearableStandIn.messageEvent("/SWITCH_WATCH_FACE", "moto".getBytes(), "phone"));
        FaceHost.idle();
        assertEquals("MotoScene", Director.sharedDirector().getRunningScene().getClass().getSimpleName());
    }
}
