/*
 * Carries one int id, set at construction and read through getId.
 */
package com.drabenix.wearminilauncher.core.bus;

public class ClickQuickSettingEvent {
    private int id;
    public ClickQuickSettingEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
