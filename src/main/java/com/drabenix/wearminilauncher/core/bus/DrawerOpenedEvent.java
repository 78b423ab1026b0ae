package com.drabenix.wearminilauncher.core.bus;

/**
 * Event triggered when a drawer is opened
 */

public class DrawerOpenedEvent {
	/**
	 * Holds no state, so any instance is interchangeable with any other.
	 */
	public DrawerOpenedEvent() {
		// empty
	}
}
