package com.drabenix.wearminilauncher.core.bus;

/**
 * Event triggered when the lock pattern has been activated
 *
 */

public class LockPatternActivatedEvent {

	/**
	 * Holds no state; the event type alone is the whole message.
	 */
	public LockPatternActivatedEvent() {
	}
}
