/*
 * Carries one final boolean enabled value, fixed when the event is built.
 */
package com.drabenix.wearminilauncher.core.bus;

/**
 * Toggle WiFi
 */

public class ToggleWifiStateEvent {
	private final boolean enabled;

	public ToggleWifiStateEvent(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
