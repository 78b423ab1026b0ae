package com.welvelio.cleaner;

/**
 * Values shared by the cleaner and CPU-cooler screens.
 */
public class Constant {
    /** CPU temperature in degrees Celsius shown on the CPU-cooler screen (cpu_fever_show). */
    public static int dergress = 38;
}
