package com.drabenix.wearminilauncher.core.bus;

import com.drabenix.wearminilauncher.common.entity.AppEntity;

/**
 * Event triggered when an user double taps on an app
 * 
 * 
 */

public class DoubleTappedAppEvent {

	private final AppEntity app;

	/**
	 * Stores the given AppEntity reference unchanged; it cannot be reassigned afterwards.
	 */
	public DoubleTappedAppEvent(AppEntity item) {
		app = item;
	}

	public AppEntity getApp() {
		return app;
	}

}
