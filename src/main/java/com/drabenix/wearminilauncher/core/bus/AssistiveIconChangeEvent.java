/*
 * Carries one int index, set once in the constructor and never changed.
 */
package com.drabenix.wearminilauncher.core.bus;

public class AssistiveIconChangeEvent {
	public final int mIndex;
	public AssistiveIconChangeEvent(int index) {
		mIndex = index;
	}
}
