/*
 * Carries a screenOff flag, which is false when the no-argument constructor is used; otherwise it
 * is the value passed to the other constructor.
 */
package com.drabenix.wearminilauncher.core.bus;

public class AssistiveTouchBoardClosedEvent {
	private boolean screenOff;
	public AssistiveTouchBoardClosedEvent() {
		screenOff = false;
	}
	public AssistiveTouchBoardClosedEvent(boolean off) {
		screenOff = off;
	}
	
	public boolean isScreenOff() {
		return screenOff;
	}
}
