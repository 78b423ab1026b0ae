/*
 * Holds three strings set once in the constructor; getAction returns the value passed as id.
 */
package com.renrifen.watchface.miniwatchface;

/**
 * Class represents a click event
 */
public class ClickEvent {

    private String appId;
    private String position;
    private String watchface;
    public String getAction() { return appId; }
    public String getPosition() { return position; }
    public String getWatchface() { return watchface; }

    public ClickEvent(String id, String position, String watchface) {
        appId = id;
        this.position = position;
        this.watchface = watchface;
    }

}
