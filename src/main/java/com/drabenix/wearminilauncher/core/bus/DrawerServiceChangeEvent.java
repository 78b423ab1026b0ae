/*
 * An EventBus payload with one public flag, which is true when the service was switched on.
 */
package com.drabenix.wearminilauncher.core.bus;

/**
 * The watch's drawer service was switched on or off.
 */
public class DrawerServiceChangeEvent {
    public boolean mIsEnable;

    public DrawerServiceChangeEvent(boolean isEnable) {
        mIsEnable = isEnable;
    }
}
