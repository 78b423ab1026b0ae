/*
 * Carries one final boolean enabled value, set in the constructor and read through isEnabled.
 */
package com.drabenix.wearminilauncher.core.bus;

/**
* Toggle hotspot
*
*/

public class ToggleHotspotStateEvent {
    private final boolean enabled;

    public ToggleHotspotStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
