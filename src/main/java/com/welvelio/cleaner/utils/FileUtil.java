/*
 * Formats byte counts in 1024 steps and deletes or measures files and directories recursively.
 * formatFileSize and formatFileLength share one unit choice and one number format, so the number
 * and the text always agree.
 */
package com.welvelio.cleaner.utils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * File sizes and deletion for the junk cleaner.
 */
public class FileUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Divides by 1024 until the value is below 1024 or the unit is TB: 1536 stops at index 1,
     * while 5 × 1024⁵ stays at index 4 as 5120 TB. A negative size stays at index 0.
     */
    private static int unitIndex(long size) {
        int i = 0;
        double value = size;
        while (value >= 1024 && i < UNITS.length - 1) {
            value /= 1024;
            i++;
        }
        return i;
    }

    private static String number(long size) {
        // Scales the size by the chosen power of 1024, so 1536 / 1024¹ gives 1.5.
        double value = size / Math.pow(1024, unitIndex(size));
        // US symbols force a dot as the decimal separator, which Float.parseFloat in
        // formatFileLength needs under any locale.
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** Two decimals and the unit with no space, in 1024 steps: 0 gives "0.00B", 1536 "1.50KB". */
    public static String formatFileSize(long size) {
        return number(size) + UNITS[unitIndex(size)];
    }

    /** The number of formatFileSize(size) alone: 1536 gives 1.5. */
    public static float formatFileLength(long size) {
        // Parses the rounded text, so 1536 gives 1.5 and 1000 gives 1000.0.
        return Float.parseFloat(number(size));
    }

    /** Deletes a file, or a directory with everything in it. */
    public static void deleteDirectory(File file) throws IOException {
        // Children are removed first because a directory can only be deleted once it is empty.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error; the loop is skipped and the final delete
            // then reports the failure.
            if (children != null) {
                for (File child : children) {
                    deleteDirectory(child);
                }
            }
        }
        // A file that does not exist is treated as already gone and raises no error.
        if (file.exists() && !file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }

    /** Deletes one file (or directory); throws when it stays. */
    public static void forceDelete(File file) throws IOException {
        deleteDirectory(file);
    }

    /** Bytes in a file, or in all files under a directory. */
    public static long getDirSize(File file) {
        if (!file.isDirectory()) {
            // Counts a plain file, and also a missing path, for which File.length gives 0.
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Recurses into every child, so nested directories are added up in full.
                size += getDirSize(child);
            }
        }
        return size;
    }
}
