package com.drabenix.wearminilauncher.core.bus;

/**
 * Event triggered when a drawer is closed
 */

public class DrawerClosedEvent {
	/**
	 * Holds no state, so any instance is interchangeable with any other.
	 */
	public DrawerClosedEvent() {
		// empty
	}
}
