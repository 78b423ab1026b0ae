package com.drabenix.wearminilauncher.core.bus;

/** Posted by SelectWidgetActivity once Google Fit is connected for a fitness widget. */
public class ConnectWithFitEvent {
}
