/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics kit for Fabric).
 * This is a small replacement written for this project, not the real library.
 *
 * Only a kit object to pass to Fabric.with(...); it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
