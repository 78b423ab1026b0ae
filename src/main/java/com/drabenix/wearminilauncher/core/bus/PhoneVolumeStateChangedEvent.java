/*
 * Carries an int state, meant to be one of the four VOLUME_ constants 0 to 3, although the
 * constructor accepts any int without checking it.
 */
package com.drabenix.wearminilauncher.core.bus;

public class PhoneVolumeStateChangedEvent {
    private int state;

    public PhoneVolumeStateChangedEvent(int s) {
        state = s;
    }

    public int getState() {
        return state;
    }

    public static final int VOLUME_50      = 0;
    public static final int VOLUME_100     = 1 ;
    public static final int VOLUME_VIBRATE = 2 ;
    public static final int VOLUME_SILENT  = 3 ;
}
