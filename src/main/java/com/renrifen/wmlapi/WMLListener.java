/*
 * Callback interface receiving Wi-Fi and hotspot state codes from WMLService.
 */
package com.renrifen.wmlapi;

public interface WMLListener
{
	void onWifiStateChanged(int state);

	void onHotspotStateChanged(int state);
}
