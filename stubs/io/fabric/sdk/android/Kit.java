/*
 * Stand-in for the kit base type of io.fabric.sdk.android (Fabric SDK).
 * This is a small replacement written for this project, not the real library.
 *
 * A kit is something Fabric.with(...) starts; this replacement only keeps the kits it was given.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
