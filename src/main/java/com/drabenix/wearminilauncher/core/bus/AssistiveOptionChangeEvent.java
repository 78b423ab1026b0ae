/*
 * An EventBus payload holding the option JSON unparsed, the form
 * UnreadNotification.initUnreadNotification takes.
 */
package com.drabenix.wearminilauncher.core.bus;

/**
 * The assistive board's options changed: a JSON array of option ids, one per slot.
 */
public class AssistiveOptionChangeEvent {
    public String mOptionString;

    public AssistiveOptionChangeEvent(String optionString) {
        mOptionString = optionString;
    }
}
