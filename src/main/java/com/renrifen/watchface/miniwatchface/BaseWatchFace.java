/*
 * Base class for canvas watch faces that takes weather, phone battery and fitness payloads from
 * the phone, caches the parsed values and keeps the raw strings in default shared preferences.
 * Subclasses get these values through callbacks. The inner Engine drives rendering through the
 * shared Director: it sizes the Director from the display, hands drawing to it, scales taps into
 * game coordinates for the shared TouchDispatcher, and runs a handler redraw timer while the face
 * is visible and not ambient. onCreate reloads the cached values, and the Engine replays them
 * after onLoad and again after shape detection, so a subclass receives data whatever order these
 * events arrive in.
 */
package com.renrifen.watchface.miniwatchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.drabenix.wearminilauncher.common.FitnessData;
import com.renrifen.watchface.component.BatteryStatus;
import com.renrifen.watchface.events.TouchDispatcher;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.types.CCRect;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWatchFace extends CanvasWatchFaceService implements MessageApi.MessageListener {
    private static final String TAG = "BaseWatchFace";

    private boolean mIsRound;
    private TouchDispatcher mDispatcher;
    /**
     * Assigned by onCreateEngine and null before it, so getEngine and setUpdateInterval see no
     * engine until the system has asked for one.
     */
    private Engine mEngine;
    private WeatherData mTemperature;
    private WearableAPIHelper mApiHelper;
    private GoogleApiClient mApiClient;
    private BatteryStatus mPhoneBattery;
    private FitnessData mFitness;

    public BatteryStatus getPhoneBattery() {
        return mPhoneBattery;
    }

    public WeatherData getWeatherData() {
        return mTemperature;
    }

    public void openWMLGP() {
        mApiHelper.putMessage("/OPEN_WML_GOOGLE_PLAY", new byte[0], null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Phone messages reach onMessageReceived only after the helper reports a connection and
        // the listener is added; suspension and failure callbacks do nothing.
        mApiHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {
                mApiClient = apiClient;
                Wearable.MessageApi.addListener(mApiClient, BaseWatchFace.this);
            }

            @Override
            public void onWearableAPIConnectionSuspended(int cause) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult result) {

            }
        });

        // Restores the last raw payloads saved by onMessageReceived, so subclasses have the last
        // known data before the phone sends fresh values; an absent key falls back to an empty
        // string.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String data = sp.getString("weather_data", "");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 18) {
        }
        mTemperature = Utils.parseTemperature(this, data, false);
        data = sp.getString("phone_battery_data", "");
        // An empty string makes JSONObject throw, so parseBatteryData returns a default
        // BatteryStatus and mPhoneBattery is non-null after onCreate.
        mPhoneBattery = parseBatteryData(data);
        data = sp.getString("fitness_data", "");
        mFitness = FitnessData.parse(data);

        // Sent after the caches are restored, with an empty payload, through the helper.
        mApiHelper.putMessage("/START", new byte[0], null);
    }

    /**
     * Called when the phone battery level is updated.
     */
    public void onPhoneBatteryChanged(BatteryStatus status) {
    }

    /**
     * Called when the fitness data is updated from the mobile devices.
     */
    public void onFitnessDataChanged(FitnessData data) {
    }

    @Override
    public void onDestroy() {
        // Releases the helper's connection before the service is torn down.
        mApiHelper.onDestroy();
        super.onDestroy();
    }

    /**
     *  Override this method to handle weather data.
     */
    public abstract void onWeatherData(WeatherData data);

    /**
     * This method is called when the ambient mode changes
     */
    public abstract void onAmbientModeChanged(boolean inAmbientMode);

    /**
     * Called when the watch shape (round or square) is detected
     */
    public abstract void onWatchShapeDetected(boolean isRound);

    /**
     * Called when engine load resources.
     */
    public abstract void onLoad();

    /**
     * Called when engine unload resources.
     */
    public abstract void onUnLoad();

    /**
     * Called when the watchface visibility is changed.
     */
    public abstract void onVisibilityChanged(boolean visible);

    public CanvasWatchFaceService.Engine getEngine() {
        return mEngine;
    }

    /**
     * The interval is used as a modulus divisor in the timer handler, so it must be positive; it
     * takes effect when the next tick is scheduled and is ignored while no engine exists.
     */
    public void setUpdateInterval(int interval) {
        if (mEngine != null) {
            mEngine.INTERACTIVE_UPDATE_RATE_MS = interval;
        }
    }

    public boolean isRound() {
        return mIsRound;
    }

    /**
     * Checks wearOS supports tap mode(com.google.android.wearable.app version > 720000000)
     */
    public boolean isTapSupported() {
        // check installed wearOS app version
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        try {
            // If the package is not installed, the stack trace is printed and tap support is
            // reported as false.
            pi = pm.getPackageInfo("com.google.android.wearable.app", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Strictly greater: a versionCode equal to the threshold returns false.
        if (pi.versionCode > 720000000) {
            return true;
        }
        return false;
    }

    @Override
    public Engine onCreateEngine() {
        // Each call replaces mEngine, so the accessors always refer to the most recently created
        // engine.
        mEngine = new Engine();
        return mEngine;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Payloads are decoded with the platform default charset; paths other than the three
        // handled here are ignored.
        String path = messageEvent.getPath();
        if (path.equals("/WEATHER_DATA")) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 18) {
            }
            // Cache, preferences and callback are updated only when parsing yields a result;
            // otherwise the previous weather stays in place.
            WeatherData w = Utils.parseTemperature(this, new String(messageEvent.getData()), false);
            String data = new String(messageEvent.getData());
            if (w != null) {
                mTemperature = w;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("weather_data", data);
                // The raw string is stored, not the parsed object, so onCreate can parse it again
                // on the next start; commit writes synchronously.
                editor.commit();
                onWeatherData(mTemperature);
            }
        } else if (path.equals("/BATTERY_DATA")) {
            String data = new String(messageEvent.getData());
            BatteryStatus status = parseBatteryData(data);
            if (status != null) {
                // The callback runs before mPhoneBattery is assigned, so getPhoneBattery inside
                // the callback still returns the previous status.
                onPhoneBatteryChanged(status);
                mPhoneBattery = status;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("phone_battery_data", data);
                editor.commit();
            }
        } else if (path.equals("/FITNESS_DATA")) {
            String data = new String(messageEvent.getData());
            // Fitness data is cached, saved and dispatched without a null check on the parse
            // result.
            mFitness = FitnessData.parse(data);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("fitness_data", data);
            editor.commit();
            onFitnessDataChanged(mFitness);
        }
    }

    /**
     * Every listed key must be present and readable as an int, since getInt throws JSONException
     * otherwise. Any such failure swaps in a default BatteryStatus, so this never returns null:
     * {"volume":80} has no voltage and gives a default status.
     */
    private BatteryStatus parseBatteryData(String data) {
        BatteryStatus status;
        try {
            JSONObject json = new JSONObject(data);
            status = new BatteryStatus();
            status.volume = json.getInt("volume");
            status.voltage = json.getInt("voltage");
            status.temperature = json.getInt("temperature");
            status.status = json.getInt("status");
            status.plugged = json.getInt("plugged");
            status.status = json.getInt("status");
        } catch (JSONException e) {
            status = new BatteryStatus();
        }
        return status;
    }

    private class Engine extends CanvasWatchFaceService.Engine {
        private static final int MSG_UPDATE_TIME = 1000;

        /**
         * Update rate in milliseconds for interactive mode.
         */
        private int INTERACTIVE_UPDATE_RATE_MS = 1000;
        private Director mDirector;

        /**
         * Guards against registering twice and against unregistering a receiver that is not
         * registered, which Android rejects with IllegalArgumentException.
         */
        private boolean mRegisteredTimeZoneReceiver = false;

        /**
         * Each tick redraws and, while the timer should run, schedules the next tick on a rate
         * boundary. With rate 1000 and timeMs ending in 345, the delay is 1000 - 345 = 655 ms, so
         * ticks land on whole seconds.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            long delayMs = INTERACTIVE_UPDATE_RATE_MS - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // mDirector is set in onSurfaceCreated; the receiver is registered only while the
                // face is visible.
                mDirector.updateTimeZone(intent.getStringExtra("time-zone"));
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // Tap events must be accepted for onTapCommand to be called, and system time is hidden
            // because the Director draws the face.
            setWatchFaceStyle(new WatchFaceStyle.Builder(BaseWatchFace.this)
                    .setAcceptsTapEvents(true)
                    .setCardPeekMode(1)
                    .setBackgroundVisibility(0)
                    .setShowSystemUiTime(false)
                    .build());
        }

        @Override
        public void onDestroy() {
            // Subclass resources are unloaded before the base engine is destroyed.
            onUnLoad();
            super.onDestroy();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "onSurfaceCreated");
            super.onSurfaceCreated(holder);
            // The actual size keeps the real pixels, while the window size is made square only
            // when the display is wider than tall: 480x400 becomes 480x480, and 360x400 stays as
            // it is.
            mDirector = Director.sharedDirector();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            mDirector.setActualWinSize(CCRect.make(0, 0, screenWidth, screenHeight));
            if (screenWidth > screenHeight) screenHeight = screenWidth;
            mDirector.setWinSize(CCRect.make(0, 0, screenWidth, screenHeight));
            Director.mContext = BaseWatchFace.this;
            mDispatcher = TouchDispatcher.sharedDispatcher();
            // Cached data is replayed after onLoad, so the freshly loaded content receives the
            // current values.
            onLoad();
            if (mTemperature != null) {
                onWeatherData(mTemperature);
            }
            if (mPhoneBattery != null) {
                onPhoneBatteryChanged(mPhoneBattery);
            }
            if (mFitness != null) {
                onFitnessDataChanged(mFitness);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Surface dimensions replace the window size as they are, with no squaring.
            mDirector.setWinSize(CCRect.make(0, 0, width, height));
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // mIsRound is stored before the subclass is told, so isRound is already correct inside
            // onWatchShapeDetected; cached data is replayed after the shape notification.
            mIsRound = insets.isRound();
            onWatchShapeDetected(mIsRound);

            if (mTemperature != null) {
                onWeatherData(mTemperature);
            }

            if (mPhoneBattery != null) {
                onPhoneBatteryChanged(mPhoneBattery);
            }

            if (mFitness != null) {
                onFitnessDataChanged(mFitness);
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            Log.d(TAG, "onAmbientModeChanged");
            super.onAmbientModeChanged(inAmbientMode);
            BaseWatchFace.this.onAmbientModeChanged(inAmbientMode);

            // Stops the timer in ambient mode and restarts it in interactive mode.
            updateTimer();
        }

        @Override
        public void onTapCommand(@WatchFaceService.TapType int tapType, int x, int y, long eventTime) {
            System.out.println("type=" + tapType + ",x=" + x + ",y=" + y);
            // Compound division on an int truncates: x = 300 with scale 1.5 gives 200. super also
            // receives the scaled coordinates.
            x /= Director.sharedDirector().getGameScaleX();
            y /= Director.sharedDirector().getGameScaleY();
            super.onTapCommand(tapType, x, y, eventTime);
            switch (tapType) {
                case TAP_TYPE_TOUCH: {
                    // A touch becomes ACTION_DOWN for touchesBegan. A cancel and a completed tap
                    // both become ACTION_UP, going to touchesCancelled and touchesEnded.
                    MotionEvent ev = MotionEvent.obtain(0, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
                    mDispatcher.touchesBegan(ev);
                }
                break;
                case TAP_TYPE_TOUCH_CANCEL: {
                    MotionEvent ev = MotionEvent.obtain(0, eventTime, MotionEvent.ACTION_UP, x, y, 0);
                    mDispatcher.touchesCancelled(ev);
                }
                break;
                case TAP_TYPE_TAP: {
                    MotionEvent ev = MotionEvent.obtain(0, eventTime, MotionEvent.ACTION_UP, x, y, 0);
                    mDispatcher.touchesEnded(ev);
                }
                break;
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            super.onDraw(canvas, bounds);
            mDirector.onDraw(canvas);
        }

        @Override
        public void onTimeTick() {
            Log.d(TAG, "onTimeTick");
            super.onTimeTick();
            // In ambient mode the handler chain is stopped, so redraws come from this tick.
            invalidate();
        }

        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            BaseWatchFace.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            BaseWatchFace.this.unregisterReceiver(mTimeZoneReceiver);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d(TAG, "onVisibilityChanged");
            super.onVisibilityChanged(visible);
            // Time zone changes are received only while the face is visible.
            if (visible) {
                registerReceiver();
            } else {
                unregisterReceiver();
            }
            BaseWatchFace.this.onVisibilityChanged(visible);

            updateTimer();
        }


        /**
         * Starts/stops the {@link #mUpdateTimeHandler} timer based on the state of the watch face.
         */
        private void updateTimer() {
            // Pending ticks are removed first so only one chain of ticks runs; the immediate
            // message redraws at once and starts the aligned schedule.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }
    }
}
