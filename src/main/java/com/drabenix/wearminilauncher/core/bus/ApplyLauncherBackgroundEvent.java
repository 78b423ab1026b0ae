/*
 * Pairs an enabled flag with a bitmap in public mutable fields; the bitmap may be null, as the
 * constructor does not check it.
 */
package com.drabenix.wearminilauncher.core.bus;

import android.graphics.Bitmap;

public class ApplyLauncherBackgroundEvent {
	public boolean enabled;
	public Bitmap bmp;
	public ApplyLauncherBackgroundEvent(boolean flag, Bitmap bmp) {
		this.enabled = flag;
		this.bmp = bmp;
	}
}
