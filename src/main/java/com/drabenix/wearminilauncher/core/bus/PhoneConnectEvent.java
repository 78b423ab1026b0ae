package com.drabenix.wearminilauncher.core.bus;

/**
 * Event triggered when the phone and watch connect
 * 
 */

public class PhoneConnectEvent {
}
