/*
 * Plain mutable holder filled by BatteryMonitor.parse; any field whose extra is missing from the
 * intent stays zero.
 */
package com.renrifen.watchface.component;

/** A battery reading: volume = level in percent; status = BatteryManager status (2 = charging). */
public class BatteryStatus {
    public float volume;
    public int voltage;
    public int temperature;
    public int status;
    public int plugged;

    public BatteryStatus() {
    }
}
