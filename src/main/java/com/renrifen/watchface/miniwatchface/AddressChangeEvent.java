/*
 * Immutable pair of strings. LocationService's handler reads neither field; it only reruns its
 * update, which takes the place from preferences instead.
 */
package com.renrifen.watchface.miniwatchface;

/**
 * Posted when the watch-face place changes (a settings screen opens, or a place is picked in
 * EditLocation); LocationService fetches that place's weather.
 */
public class AddressChangeEvent {
    public final String address;
    public final String woeid;

    public AddressChangeEvent(String address, String woeid) {
        this.address = address;
        this.woeid = woeid;
    }
}
