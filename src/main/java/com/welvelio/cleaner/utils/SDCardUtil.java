/*
 * Reads the size and free space of the shared external storage through StatFs. It returns a list
 * that is empty when the storage is not mounted.
 */
package com.welvelio.cleaner.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * Size and free space of the phone's shared storage.
 */
public class SDCardUtil {

    /**
     * A static nested class, so it can be created without an SDCardUtil instance.
     */
    public static class SDCardStat {
        /** Bytes. */
        public long totalSize;
        /** Bytes available to apps. */
        public long freeSize;
    }

    /** One entry for the external (shared) storage when it is mounted; never null. */
    public static List<SDCardStat> getSDCardStats(Context context) {
        List<SDCardStat> stats = new ArrayList<>();
        // Any state other than mounted, including read-only, gives an empty list.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            SDCardStat stat = new SDCardStat();
            stat.totalSize = statFs.getTotalBytes();
            // Available bytes exclude blocks that are reserved from apps, so this can be less than
            // total minus used.
            stat.freeSize = statFs.getAvailableBytes();
            stats.add(stat);
        }
        return stats;
    }
}
