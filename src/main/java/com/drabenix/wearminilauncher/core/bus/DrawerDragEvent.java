/*
 * Carries one boolean drag flag, set at construction and read through getDragged.
 */
package com.drabenix.wearminilauncher.core.bus;

public class DrawerDragEvent {
    private boolean dragged;
    public DrawerDragEvent(boolean drag) {
        dragged = drag;
    }

    public boolean getDragged() {
        return dragged;
    }
}
