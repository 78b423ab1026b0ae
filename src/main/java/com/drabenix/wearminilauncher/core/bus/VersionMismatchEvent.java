package com.drabenix.wearminilauncher.core.bus;

/**
 * The watch runs another version of the launcher than the phone.
 */
public class VersionMismatchEvent {
}
