/*
 * Runs a main-thread Handler loop. Each start cancels the pending tick and runs one at once, and
 * every tick runs an update, then schedules the next from the current interval setting. An update
 * reads the device position on the calling thread, then does the place and weather look-ups on a
 * new thread. It saves the results to preferences and sends the payload to the watch.
 */
package com.renrifen.watchface.miniwatchface;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.drabenix.wearminilauncher.core.WearApiHelper;

import de.greenrobot.event.EventBus;

/**
 * Phone-side weather for the watch faces, started with the settings screen. It finds the place
 * (the custom place when "use_custom_location" is set, otherwise the phone's last known position
 * looked up as the nearest place, otherwise the last place found), fetches its weather and sends
 * it to the watch as /WEATHER_DATA. It repeats every "update_weather_time" interval and again when
 * the place changes (AddressChangeEvent).
 */
public class LocationService extends Service {

    /** update_weather_time "1".."7", in minutes. */
    private static final int[] INTERVAL_MINUTES = {15, 30, 60, 120, 180, 360, 720};

    /**
     * Bound to the main looper, so ticks and event-triggered updates always run on the main
     * thread, whatever thread posted them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            update();
            // Rescheduled after every tick, so a change of the interval setting takes effect from
            // the next tick on.
            schedule();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.getServiceUrl(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps exactly one tick pending, however often the service is started.
        mHandler.removeCallbacks(mUpdate);
        mUpdate.run();
        // Sticky: the system recreates the service after killing it, and onStartCommand restarts
        // the loop; the intent is not read, so a null one is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mUpdate);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Posted before the new place is committed (EditLocation), so the update runs after that. */
    public void onEvent(AddressChangeEvent event) {
        // Posting defers the update to a later turn of the main thread. The event's fields are not
        // read, and this extra update does not reschedule the periodic tick.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    private void schedule() {
        String v = PreferenceManager.getDefaultSharedPreferences(this).getString("update_weather_time", "7");
        int index;
        try {
            // Clamped into 1..7, then made a zero-based index: "3" gives 60 minutes, "0" gives 15
            // and "12" gives 720.
            index = Math.max(1, Math.min(INTERVAL_MINUTES.length, Integer.parseInt(v))) - 1;
        } catch (NumberFormatException e) {
            // Unparsable text falls back to the longest interval, the same as the default "7".
            index = INTERVAL_MINUTES.length - 1;
        }
        // Minutes to milliseconds: 30 minutes gives a delay of 1,800,000 ms.
        mHandler.postDelayed(mUpdate, INTERVAL_MINUTES[index] * 60L * 1000L);
    }

    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        // Providers are tried in the order network, GPS, passive; the first non-null fix wins,
        // however old it is.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    return l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: try the next one
            }
        }
        return null;
    }

    private void update() {
        final Context context = getApplicationContext();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The position is read here on the calling thread; when a custom place is set, no position
        // is read at all.
        final Location location = sp.getBoolean(WatchFacePreferenceKeys.PREF_USE_CUSTOM_LOCATION, false) ? null : lastKnownLocation();
        // Each update gets its own thread, because the look-ups block on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String woeid;
                // Custom mode with no saved custom WOEID falls through to the position path; since
                // location is null then, that ends up with the last stored WOEID.
                if (sp.getBoolean(WatchFacePreferenceKeys.PREF_USE_CUSTOM_LOCATION, false)
                        && !TextUtils.isEmpty(sp.getString(WatchFacePreferenceKeys.PREF_KEY_CUSTOM_WOEID, ""))) {
                    woeid = sp.getString(WatchFacePreferenceKeys.PREF_KEY_CUSTOM_WOEID, "");
                } else {
                    Utils.LocationItem place = location == null ? null : Utils.fetchPlace(location.getLatitude(), location.getLongitude());
                    if (place != null) {
                        // The found place is stored so the settings screens can show it and later
                        // updates can fall back to it.
                        sp.edit().putString(WatchFacePreferenceKeys.PREF_KEY_CURRENT_ADDRESS, place.address)
                                .putString(WatchFacePreferenceKeys.PREF_KEY_WOEID, place.woeid).apply();
                    }
                    // With no position or a failed look-up, the last place found is reused; the
                    // string is empty if there has never been one.
                    woeid = place != null ? place.woeid : sp.getString(WatchFacePreferenceKeys.PREF_KEY_WOEID, "");
                }
                if (TextUtils.isEmpty(woeid)) {
                    // With no place known at all, nothing is fetched or sent.
                    return;
                }
                String weather = Utils.fetchWeather(woeid);
                // A failed fetch leaves both the stored weather and the watch's copy unchanged.
                if (weather != null) {
                    sp.edit().putString(WatchFacePreferenceKeys.PREF_KEY_WEATHER_DATA, weather).apply();
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    WearApiHelper.getInstance(context).putMessage("/WEATHER_DATA", weather.getBytes());
                }
            }
        }).start();
    }
}
