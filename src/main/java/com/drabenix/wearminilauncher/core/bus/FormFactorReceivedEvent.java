package com.drabenix.wearminilauncher.core.bus;

/**
 * The watch told whether its screen is round; "form_factor" was updated.
 */
public class FormFactorReceivedEvent {
}
