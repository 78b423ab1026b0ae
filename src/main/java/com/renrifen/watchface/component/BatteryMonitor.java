/*
 * Fans one battery broadcast out to many listeners. A single receiver is registered on the
 * application context when the first callback arrives and unregistered when the last one leaves.
 * Each battery-changed intent is turned into a BatteryStatus and passed to every callback in
 * registration order. register also reads the sticky battery intent and reports it to the new
 * callback at once, so it need not wait for the next change.
 */
package com.renrifen.watchface.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the watch's own battery (ACTION_BATTERY_CHANGED) for any number of callbacks. A callback
 * gets the current reading when it registers; the receiver is held while any callback is.
 */
public class BatteryMonitor {
    public interface BatteryMonitorCallback {
        void onChanged(BatteryStatus status);
    }

    private static BatteryMonitor sInstance;
    private final List<BatteryMonitorCallback> callbacks = new ArrayList<>();
    /**
     * Non-null exactly while the receiver is registered; it is the context the receiver was
     * registered on, which must also be the one used to unregister it.
     */
    private Context registeredWith;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BatteryStatus s = parse(intent);
            // Iterates a copy so a callback may unregister itself or others from inside onChanged
            // without disturbing the loop.
            for (BatteryMonitorCallback c : new ArrayList<>(callbacks)) {
                c.onChanged(s);
            }
        }
    };

    public static synchronized BatteryMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryMonitor();
        }
        return sInstance;
    }

    public void register(Context context, BatteryMonitorCallback callback) {
        // Duplicate registrations are ignored, so a single unregister always removes a callback
        // completely.
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        Intent sticky;
        if (registeredWith == null) {
            registeredWith = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sticky = registeredWith.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } else {
            // Registering a null receiver only returns the current sticky battery intent; no
            // second receiver is added.
            sticky = registeredWith.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // Only the newly added callback is told here; the existing callbacks get nothing until the
        // next broadcast.
        if (sticky != null) {
            callback.onChanged(parse(sticky));
        }
    }

    /**
     * The context argument is not used; the receiver is released only when the last callback has
     * left.
     */
    public void unregister(Context context, BatteryMonitorCallback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty() && registeredWith != null) {
            registeredWith.unregisterReceiver(receiver);
            registeredWith = null;
        }
    }

    private static BatteryStatus parse(Intent intent) {
        BatteryStatus s = new BatteryStatus();
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Level scaled to a percentage: level 45 of scale 50 gives 90. A missing scale defaults to
        // 100, and a scale of zero or less keeps the raw level.
        s.volume = scale > 0 ? level * 100f / scale : level;
        // Voltage and temperature are passed through raw in BatteryManager's units, millivolts and
        // tenths of a degree Celsius.
        s.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        s.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        s.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        s.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return s;
    }
}
