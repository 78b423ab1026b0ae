// Stand-in for Google Play services (Google Analytics: Tracker), written for this project.
// It is not the real library; it only covers the members the app calls. No network.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits: each one is recorded (see GoogleAnalytics.sentHits()) with the screen name set by
 * setScreenName under "&cd" when the hit has none.
 */
public class Tracker {
    /** Measurement-protocol parameter for the screen name. */
    static final String SCREEN_NAME = "&cd";

    private final int configResId;
    private volatile String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        String name = screenName;
        if (name != null && !hit.containsKey(SCREEN_NAME)) {
            hit.put(SCREEN_NAME, name);
        }
        // Goes into the process-wide list read by sentHits, instead of being queued and dispatched
        // to Google Analytics as the real Tracker does.
        GoogleAnalytics.record(hit);
    }

    /** The XML configuration resource this tracker was created from. */
    public int getConfigResId() {
        return configResId;
    }
}
