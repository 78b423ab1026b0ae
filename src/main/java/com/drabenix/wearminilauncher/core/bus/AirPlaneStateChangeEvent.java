/*
 * Carries one boolean state, set at construction and read through getState.
 */
package com.drabenix.wearminilauncher.core.bus;

public class AirPlaneStateChangeEvent {
    private boolean state;
    public AirPlaneStateChangeEvent(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
