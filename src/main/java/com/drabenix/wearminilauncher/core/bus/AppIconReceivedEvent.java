package com.drabenix.wearminilauncher.core.bus;

/**
 * Posted by the phone's listener after app icons from the watch were saved as
 * "&lt;packageActivityName&gt;.png" in the files dir.
 */
public class AppIconReceivedEvent {
}
