// Stand-in for Google Play services (Google Analytics: HitBuilders), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hit parameter maps, keyed by Measurement Protocol parameter names: "&t" hit type,
 * "&ec"/"&ea"/"&el" event category/action/label, "&utc"/"&utv"/"&utt"/"&utl" timing
 * category/variable/time/label.
 */
public class HitBuilders {

    private abstract static class Builder {
        final Map<String, String> params = new HashMap<String, String>();

        Builder(String hitType) {
            params.put("&t", hitType);
        }

        void set(String key, String value) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    /** A screen view hit. */
    public static class AppViewBuilder extends Builder {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends Builder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            set("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            set("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            set("&el", label);
            return this;
        }
    }

    public static class TimingBuilder extends Builder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            set("&utc", category);
            return this;
        }

        /** Timing interval in milliseconds. */
        public TimingBuilder setValue(long value) {
            set("&utt", Long.toString(value));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            set("&utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            set("&utl", label);
            return this;
        }
    }
}
