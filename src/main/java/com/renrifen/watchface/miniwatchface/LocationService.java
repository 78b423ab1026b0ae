package com.renrifen.watchface.miniwatchface;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Phone-side location and weather service for the watch faces, started by the settings screen.
 * Finding the place and sending its weather to the watch is not part of it yet: it stops at once.
 */
public class LocationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
