/*
 * Event carrying one flag; WMLLockActivity posts true when it starts and false when it stops.
 */
package com.drabenix.wearminilauncher.ui.activity;

public class HideDrawerEvent {
    private final boolean hide;

    public HideDrawerEvent(boolean hide) {
        this.hide = hide;
    }

    public boolean isHidden() {
        return hide;
    }
}
