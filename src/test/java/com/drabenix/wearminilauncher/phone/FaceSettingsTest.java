/*
 * Exercises the watch-face settings screens and LocationService on the phone, checking what they
 * store in their preference files and what they send to the watch. Each test starts a
 * PlaceWeatherServer, points the weather_service_url preference at it and records how many
 * messages WearableStandIn already holds; sent() reads only messages after that mark. Much of the
 * work runs on background threads, so waitFor polls a condition while draining the main looper,
 * and lastSync uses it to wait for a sync. Screens are opened from the phone's tabs or built
 * directly, and widget picks go through SelectWidgetActivity with a simulated app list from the
 * watch.
 */
package com.drabenix.wearminilauncher.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.service.WearableMessageListenerService;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.drabenix.wearminilauncher.ui.fragment.WatchFaceFragment;
import com.drabenix.wearminilauncher.ui.view.InteractiveTouchView;
import com.renrifen.watchface.miniwatchface.AsusSettingActivity;
import com.renrifen.watchface.miniwatchface.HuaWeiSettingActivity;
import com.renrifen.watchface.miniwatchface.LocationService;
import com.renrifen.watchface.miniwatchface.MotoSettingActivity;
import com.renrifen.watchface.miniwatchface.SelectWidgetActivity;
import com.renrifen.watchface.miniwatchface.Utils;
import com.renrifen.watchface.miniwatchface.WMWSettingActivity;
import com.renrifen.watchface.miniwatchface.WeatherData;
import com.google.android.gms.wearable.WearableStandIn;
import com.renrifen.watchface.nodes.Director;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.weather.PlaceWeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs P13 (the four watch-face settings screens) and P16 (LocationService weather). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class FaceSettingsTest {
    private Application app;
    private PlaceWeatherServer server;
    /** Messages recorded before this test (the record is not cleared: WearApiHelper's node listener lives in it). */
    private static int mark;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlaceWeatherServer.start(0);
        // The server's url is stored before any screen or service starts, so place and weather
        // lookups in these tests reach it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weather_service_url", server.url()).commit();
        // mark skips earlier messages instead of clearing the record, which the field note above
        // requires.
        mark = WearableStandIn.sentMessages().size();
        // Every test has a connected current node with id watch-1, the same node the simulated
        // /APP_LIST data events come from.
        WearApiHelper.getInstance(app).setCurrentNode(WearableStandIn.connectNode("watch-1", "Watch", true));
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, since each setUp starts a new one.
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for at most ten seconds, idling the main looper between 20 ms sleeps so work
        // posted from threads can run; the assertion fails the test on timeout. The last idle runs
        // whatever the final check's work posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Payloads of the messages sent on a path, as JSON. */
    private static List<JSONObject> sent(String path) throws Exception {
        // Only messages from index mark onward are read, so a test that moves mark sees just its
        // own sends; a payload that is not JSON makes the constructor throw JSONException.
        List<JSONObject> out = new ArrayList<>();
        List<WearableStandIn.Sent> all = WearableStandIn.sentMessages();
        for (WearableStandIn.Sent s : all.subList(mark, all.size())) {
            if (s.getPath().equals(path)) {
                out.add(new JSONObject(new String(s.getData())));
            }
        }
        return out;
    }

    private static JSONObject lastSync(final String path) throws Exception {
        // Waits until one message exists on the path, then takes the newest, since each change
        // sends a whole snapshot again.
        waitFor(() -> !sent(path).isEmpty());
        List<JSONObject> all = sent(path);
        return all.get(all.size() - 1);
    }

    private static PreferenceFragment fragment(Activity activity) {
        // All four settings screens host their PreferenceFragment in R.id.container.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens a list preference's dialog and picks the entry with this value. */
    private static void choose(PreferenceFragment f, String key, String value) {
        ListPreference p = (ListPreference) f.findPreference(key);
        // The dialog is opened through the screen's onItemClick at the preference's adapter row,
        // the same path a real row tap takes.
        f.getPreferenceScreen().onItemClick(null, null, position(f, key), 0);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The index comes from findIndexOfValue, so value must be one of the list's entry values;
        // otherwise i is -1 and the adapter lookup fails.
        int i = p.findIndexOfValue(value);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // the pick posts the dialog's dismissal to its decor view, which the host runs on the next frame
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x, float y) {
        // ACTION_DOWN and ACTION_UP at one point, 50 ms apart, make a short tap on the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a slot of the preview at its point in the 720 x 453 image. */
    private static void tapSlot(Activity activity, int x, int y) {
        InteractiveTouchView v = activity.findViewById(R.id.interactiveTouchView);
        // Image points are mapped with the smaller of the two ratios: in a 360 x 300 view, s =
        // min(0.5, 0.662) = 0.5, so image point (304, 224) is tapped at (152, 112).
        float s = Math.min(v.getWidth() / 720f, v.getHeight() / 453f);
        tap(v, x * s, y * s);
    }

    /** The next activity the phone started with this class (others, such as permission requests, skipped). */
    private static Intent startedFrom(Activity from, String className) {
        // Drains the started-activity queue until the class matches; intents without a component
        // are skipped, and every intent before the match is consumed.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + className);
    }

    private static int centrePixel(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static Bitmap slotBitmap(Activity activity, int index) {
        InteractiveTouchView v = activity.findViewById(R.id.interactiveTouchView);
        return v.getTouchItems().get(index).getBitmap();
    }

    /** The watch answers /GET_APP_LIST with its /APP_LIST data item, which the phone's listener receives. */
    private static void watchSendsAppList(String appsJson) throws Exception {
        // The picker must have asked for the list before the reply is delivered.
        assertNotNull(PhoneRun.last(false, "/GET_APP_LIST"));
        listenerGetsAppList(appsJson);
    }

    /** The phone's listener receives the watch's /APP_LIST data item. */
    private static void listenerGetsAppList(String appsJson) {
        // The list goes under apps_key in a DataMap at /APP_LIST from node watch-1, and is handed
        // to onDataChanged of a freshly created listener service.
        com.google.android.gms.wearable.DataMap map = new com.google.android.gms.wearable.DataMap();
        map.putString("apps_key", appsJson);
        Robolectric.buildService(WearableMessageListenerService.class).create().get()
                .onDataChanged(WearableStandIn.dataEventBuffer("watch-1", "/APP_LIST", map));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the picker the slot tap asked for, hands it the watch's app list and picks row `name`. */
    private static Intent pickWidget(Activity settings, String appsJson, String name) throws Exception {
        // The slot tap started the picker for a result; its intent builds the picker and later
        // routes the result back.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        SelectWidgetActivity picker = Robolectric.buildActivity(SelectWidgetActivity.class, request).setup().get();
        watchSendsAppList(appsJson);
        ListView list = picker.findViewById(R.id.appListView);
        // Rows are matched by their shown name; when no row matches, nothing is clicked and the
        // isFinishing assertion fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.appName)).getText().toString())) {
                list.performItemClick(row, i, i);
                break;
            }
        }
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // receiveResult hands the picker's result to the settings screen, whose storing and
        // syncing the callers then check.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    // ------------------------------------------------------------------ jobs

    /** P13: WMW settings: a change syncs; a slot takes a widget and shows its icon; a typed place is looked up, picked and stored; reset. */
    @Test
    public void p13_faceSettingsSyncWidgetPlaceAndReset() throws Exception {
        WSettingsActivity phone = PhoneRun.start();
        // mark moves past the messages of the phone's start, so only this screen's syncs count.
        mark = WearableStandIn.sentMessages().size();
        View tab = PhoneRun.tab(phone, 2, WatchFaceFragment.class).getView();
        tab.findViewById(R.id.wmwSettingIcon).performClick();
        ActivityController<WMWSettingActivity> c = Robolectric.buildActivity(WMWSettingActivity.class,
                startedFrom(phone, WMWSettingActivity.class.getName())).setup();
        Activity a = c.get();
        PreferenceFragment f = fragment(a);

        // Choosing value 1 for weather_unit must update the summary and send a sync carrying the
        // new value.
        choose(f, "weather_unit", "1");
        assertEquals("Celsius (°C)", f.findPreference("weather_unit").getSummary().toString());
        assertEquals("1", lastSync("/WMW_PREFERENCES_SYNC").getString("weather_unit"));

        // Image point (304, 224) hits the slot whose key is left_widget, as the result extra
        // confirms.
        tapSlot(a, 304, 224);
        // An empty watch list still offers the built-in phone widgets.
        Intent result = pickWidget(a, "[]", "Cell phone WiFi toggle");
        assertEquals("left_widget", result.getStringExtra("PREFERENCE_KEY"));
        // Alpha is forced opaque before comparing, so only the colour channels of the drawn icon
        // count.
        assertEquals(0xFF2196F3, centrePixel(slotBitmap(a, 0)) | 0xFF000000); // ic_wifi
        assertEquals("system.wifi", lastSync("/WMW_PREFERENCES_SYNC").getString("left_widget"));

        // The custom_address preference opens an input dialog; OK starts a lookup against the
        // server while a progress dialog shows.
        f.getPreferenceScreen().onItemClick(null, null, position(f, "custom_address"), 0);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.edit)).setText("san");
        input.findViewById(R.id.okBtn).performClick();
        // The wait ends once the latest dialog is neither the input nor a progress dialog and
        // holds a list of candidate places.
        waitFor(() -> ShadowDialog.getLatestDialog() != input
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && findList(ShadowDialog.getLatestDialog()) != null);
        ListView candidates = findList(ShadowDialog.getLatestDialog());
        assertEquals(1, candidates.getAdapter().getCount()); // "san" matches San Francisco only
        candidates.performItemClick(candidates.getAdapter().getView(0, null, candidates), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the candidate stores address and id in wmw_settings and also copies the id into
        // the default preferences, where LocationService reads custom_woeid.
        SharedPreferences face = a.getSharedPreferences("wmw_settings", Context.MODE_PRIVATE);
        assertEquals("San Francisco, CA, United States", face.getString("custom_address", ""));
        assertEquals("2487956", face.getString("custom_woeid", ""));
        assertEquals("2487956", PreferenceManager.getDefaultSharedPreferences(app).getString("custom_woeid", ""));
        assertEquals("San Francisco, CA, United States", f.findPreference("custom_address").getSummary());

        // Reset restores the defaults (weather_unit 2, left_widget system.applist) and syncs them
        // again, but keeps the stored place.
        a.findViewById(R.id.resetBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", face.getString("weather_unit", ""));
        assertEquals("system.applist", face.getString("left_widget", ""));
        assertEquals("2487956", face.getString("custom_woeid", "")); // the place survives a reset
        assertEquals("2", lastSync("/WMW_PREFERENCES_SYNC").getString("weather_unit"));
        // The controller is taken through pause, stop and destroy so the screen's lifecycle ends
        // within the test.
        c.pause().stop().destroy();
    }

    /** P16: with a position known, LocationService finds the nearest place and sends its weather as /WEATHER_DATA. */
    @Test
    public void p16_locationServiceSendsWeatherOfNearestPlace() throws Exception {
        // The last known network position is set before the phone starts, so the LocationService
        // it starts finds a position.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.4);
        here.setLongitude(-0.2);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        WSettingsActivity phone = PhoneRun.start();
        mark = WearableStandIn.sentMessages().size();
        Intent service;
        do { // the phone's start also starts the cleaner's LightDetectService
            service = shadowOf(app).getNextStartedService();
        } while (service.getComponent() == null || !LocationService.class.getName().equals(service.getComponent().getClassName()));
        // Only the intent is recorded, so the service is built from it and onStartCommand runs
        // with start id 1.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);

        // Director.mContext must point at the app before Utils.parseTemperature is called.
        Director.mContext = app;
        // The newest /WEATHER_DATA payload is parsed as the watch would read it: the server's
        // nearest place to (51.4, -0.2) is London with temp 54, and the full address is kept as
        // current_address.
        WeatherData w = Utils.parseTemperature(app, lastSync("/WEATHER_DATA").toString(), false);
        assertEquals("London", w.cityName);
        assertEquals(54.0, w.temp, 0.01);
        assertEquals("London, England, United Kingdom",
                PreferenceManager.getDefaultSharedPreferences(app).getString("current_address", ""));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    /** Each face saves into its own file and syncs the full snapshot on its own path; Moto's colour follows its background. */
    @Test
    public void eachFaceSavesToItsFileAndSyncsOnItsPath() throws Exception {
        // Each row holds the screen class, its own preference file and its sync path.
        Object[][] faces = {
                {MotoSettingActivity.class, "moto_settings", "/MOTO_PREFERENCES_SYNC"},
                {HuaWeiSettingActivity.class, "huawei_settings", "/HUAWEI_PREFERENCES_SYNC"},
                {AsusSettingActivity.class, "asus_settings", "/ASUS_PREFERENCES_SYNC"}};
        for (Object[] face : faces) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) face[0]).setup().get();
            // screen_time 3 must reach both the screen's own file and the newest sync on that
            // face's path.
            choose(fragment(a), "screen_time", "3");
            assertEquals("3", a.getSharedPreferences((String) face[1], Context.MODE_PRIVATE).getString("screen_time", ""));
            JSONObject sync = lastSync((String) face[2]);
            assertEquals("3", sync.getString("screen_time"));
            // The default find-my-phone widget sits under under_widget on Huawei and under
            // right_widget on the others; the snapshot carries it although only screen_time
            // changed.
            assertEquals("system.findmyphone", sync.getString(face[1].equals("huawei_settings") ? "under_widget" : "right_widget"));
            if (face[1].equals("moto_settings")) {
                // On the Moto screen, bg value 2 disables background_color.
                choose(fragment(a), "bg", "2");
                assertFalse(fragment(a).findPreference("background_color").isEnabled());
            }
        }
    }

    /** A slot takes a watch app from the list the phone stored (its cached icon, untinted); Huawei's centre offers only battery and Fit widgets, Fit ones after Fit connects. */
    @Test
    public void slotsTakeWatchAppsAndHuaweiCentreOnlyBatteryAndFit() throws Exception {
        // Two watch apps with ids 7 and 8; Alarm is the one picked below.
        String apps = "[{\"id\":7,\"packageName\":\"com.example.clock\",\"activityName\":\"com.example.clock.AlarmActivity\",\"name\":\"Alarm\"},"
                + "{\"id\":8,\"packageName\":\"com.drabenix.wearminilauncher\",\"activityName\":\"com.drabenix.wearminilauncher.ui.activity.WearActivity\",\"name\":\"Launcher\"}]";
        listenerGetsAppList(apps);   // the watch's list, kept by the phone's listener where the screens read it
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFF112233);
        // An 8 x 8 single-colour PNG saved as package_activity.png is the cached icon; the slot's
        // centre pixel must equal it exactly, so no tint may be applied.
        try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/com.example.clock_com.example.clock.AlarmActivity.png")) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity asus = Robolectric.buildActivity(AsusSettingActivity.class).setup().get();
        tapSlot(asus, 287, 249);
        Intent result = pickWidget(asus, apps, "Alarm");
        // A watch app is stored as app_record# plus its id, with package/short-activity as the
        // extra.
        assertEquals("app_record#7", result.getStringExtra("PREFERENCE_VALUE"));
        assertEquals("com.example.clock/.AlarmActivity", result.getStringExtra("PREFERENCE_EXTRA"));
        assertEquals(0xFF112233, centrePixel(slotBitmap(asus, 0)));
        assertEquals("app_record#7", asus.getSharedPreferences("asus_settings", Context.MODE_PRIVATE).getString("left_widget", ""));

        Activity huawei = Robolectric.buildActivity(HuaWeiSettingActivity.class).setup().get();
        // This point hits the Huawei centre slot, whose picker offers only the widgets checked
        // below.
        tapSlot(huawei, 272, 253);
        Intent request = shadowOf(huawei).getNextStartedActivityForResult().intent;
        SelectWidgetActivity picker = Robolectric.buildActivity(SelectWidgetActivity.class, request).setup().get();
        watchSendsAppList(apps);
        ListView list = picker.findViewById(R.id.appListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.appName)).getText().toString());
        }
        // Only the two battery widgets and four Fit widgets are offered, in this order; neither
        // watch app is listed.
        assertEquals(java.util.Arrays.asList("Cell phone battery indicator", "Watch battery indicator", "Daily calories expended",
                "Daily steps count", "Daily activity total duration", "Daily distance covered"), names);
        // Row 3 is the steps widget; the picker may finish after a delay, so waitFor polls
        // isFinishing.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        waitFor(picker::isFinishing);
        assertEquals("system.step_count", shadowOf(picker).getResultIntent().getStringExtra("PREFERENCE_VALUE"));
    }

    /** Re-created with saved state (e.g. after process death), each settings screen stays open with one fragment and its three slots. */
    @Test
    public void settingsScreensSurviveRecreation() throws Exception {
        for (Class<?> face : new Class<?>[]{WMWSettingActivity.class, MotoSettingActivity.class,
                HuaWeiSettingActivity.class, AsusSettingActivity.class}) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) face).setup();
            // recreate destroys the activity and builds it again with saved state; each screen
            // must stay open with one fragment in its container and three touch slots.
            c.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(face.getSimpleName(), c.get().isFinishing());
            assertNotNull(fragment(c.get()));
            assertEquals(3, ((InteractiveTouchView) c.get().findViewById(R.id.interactiveTouchView)).getTouchItems().size());
        }
    }

    /** The picker opened without extras lists the widgets when the watch's list arrives, and ignores taps. */
    @Test
    public void pickerWithoutKeyListsAndIgnoresTaps() throws Exception {
        // Built without the extras a slot tap supplies, so no preference key is known.
        SelectWidgetActivity picker = Robolectric.buildActivity(SelectWidgetActivity.class).setup().get();
        watchSendsAppList("[]");
        ListView list = picker.findViewById(R.id.appListView);
        assertTrue(list.getAdapter().getCount() > 0);
        // A tap on the first row must not finish the picker.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(picker.isFinishing());
    }

    /** A place text with no match shows the failure toast and keeps the stored place. */
    @Test
    public void placeWithNoMatchShowsFailureAndKeepsThePlace() throws Exception {
        Activity a = Robolectric.buildActivity(MotoSettingActivity.class).setup().get();
        fragment(a).getPreferenceScreen().onItemClick(null, null, position(fragment(a), "custom_address"), 0);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.edit)).setText("Atlantis");
        // Atlantis matches nothing on the server; the test waits for any toast, then checks it is
        // fetch_address_failed.
        input.findViewById(R.id.okBtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.fetch_address_failed), ShadowToast.getTextOfLatestToast());
        // custom_woeid stays empty and the input dialog stays open for another try.
        assertEquals("", a.getSharedPreferences("moto_settings", Context.MODE_PRIVATE).getString("custom_woeid", ""));
        assertTrue(input.isShowing());
    }

    /** With "use custom location" set, the custom place's weather is sent, not the position's. */
    @Test
    public void customLocationWinsOverThePosition() throws Exception {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.4);
        here.setLongitude(-0.2);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // use_custom_location with a stored custom_woeid must make the service send the custom
        // place's weather; the city is read from the raw query.results.channel.location JSON,
        // although a position near London is also known.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_location", true)
                .putString("custom_woeid", "1118370").commit();
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        assertEquals("Tokyo", lastSync("/WEATHER_DATA").getJSONObject("query").getJSONObject("results")
                .getJSONObject("channel").getJSONObject("location").getString("city"));
    }

    /**
     * Finds the preference's row in the root adapter, the index onItemClick expects; a missing key
     * throws AssertionError naming it.
     */
    private static int position(PreferenceFragment f, String key) {
        android.preference.PreferenceScreen s = f.getPreferenceScreen();
        for (int i = 0; i < s.getRootAdapter().getCount(); i++) {
            Object o = s.getRootAdapter().getItem(i);
            if (o instanceof Preference && key.equals(((Preference) o).getKey())) {
                return i;
            }
        }
        throw new AssertionError(key);
    }

    private static ListView findList(Dialog d) {
        // A missing dialog or one without a window gives null, which waitFor treats as not ready
        // yet.
        if (d == null || d.getWindow() == null) {
            return null;
        }
        return findList(d.getWindow().getDecorView());
    }

    /**
     * Depth-first search returning the first ListView in child order, or null when the tree has
     * none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
