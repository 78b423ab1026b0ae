/*
 * An immutable EventBus event that carries the raw JSON string; subscribers parse it themselves.
 */
package com.drabenix.wearminilauncher.core.bus;

/**
 * Posted by the phone's listener when the watch's app list arrives: the list as JSON of
 * List&lt;AppEntity&gt; (Uri fields written with UriSerializer).
 */
public class AppsReceivedEvent {

    private final String apps;

    public AppsReceivedEvent(String apps) {
        this.apps = apps;
    }

    public String getApps() {
        return apps;
    }
}
