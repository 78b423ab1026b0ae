/*
 * Stand-in for com.welvelio.adsplugin.daemon.Daemon (the welvelio ad plugin's keep-alive).
 * This is a small replacement written for this project, not the real library.
 *
 * run(Context, Class, int) only records which service asked to be kept alive and at what
 * interval (seconds); it does not restart anything. getInterval(Class) returns the recorded
 * interval, or -1.
 */
package com.welvelio.adsplugin.daemon;

import android.app.Service;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Daemon {

    private static final Map<Class<? extends Service>, Integer> REQUESTS = new HashMap<>();

    private Daemon() {
    }

    public static synchronized void run(Context context, Class<? extends Service> service, int intervalSeconds) {
        if (context == null || service == null) {
            throw new IllegalArgumentException("context and service must not be null");
        }
        REQUESTS.put(service, intervalSeconds);
    }

    public static synchronized int getInterval(Class<? extends Service> service) {
        Integer interval = REQUESTS.get(service);
        return interval == null ? -1 : interval;
    }
}
