// Stand-in for Google Play services (Google Analytics: GoogleAnalytics), written for this
// project. It is not the real library; it only covers the members the app calls. No network.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide analytics instance. Trackers record every hit they send in one list that a run
 * reads with {@link #sentHits()} and empties with {@link #clearSentHits()}.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private static final List<Map<String, String>> HITS =
            new CopyOnWriteArrayList<Map<String, String>>();

    private volatile boolean dryRun;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by an XML resource; the stand-in keeps only the resource id. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    public void setDryRun(boolean dryRun) {
        // The flag is only stored: trackers record every hit whether it is set or not, while the
        // real library keeps hits from being dispatched in a dry run.
        this.dryRun = dryRun;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    /** Stand-in control: every hit sent by any tracker, oldest first (copies). */
    public static List<Map<String, String>> sentHits() {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> hit : HITS) {
            out.add(new HashMap<String, String>(hit));
        }
        return out;
    }

    /** Stand-in control: forgets the recorded hits. */
    public static void clearSentHits() {
        HITS.clear();
    }

    static void record(Map<String, String> hit) {
        HITS.add(hit);
    }
}
