/*
 * Reads the phone's memory through ActivityManager and reports free bytes, total bytes and the
 * share in use. Each public method runs its own query, so two calls can see different figures.
 */
package com.welvelio.cleaner.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory figures of the phone, from ActivityManager.getMemoryInfo.
 */
public class CleanUtils {

    /**
     * Fills a fresh MemoryInfo on every call; nothing is cached between calls.
     */
    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /** Free memory in bytes. */
    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /** Total memory in bytes. */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    /** Memory in use as a whole percentage, 0 to 100. */
    public static int getUsedPercentValue(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        // Avoids a division by zero when no total is reported.
        if (info.totalMem <= 0) {
            return 0;
        }
        // Long math, then truncation: a total of 4000 with 1000 free gives 3000 × 100 / 4000 = 75,
        // and 74.9 would give 74.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
