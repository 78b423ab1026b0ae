/*
 * Static getters and setters over Prefs, each tied to one fixed key string from ABOUT_SETTING or
 * ABOUT_AD. They cover junk size and time, the last memory clean, two cooling times, memory and
 * storage dialog counts and times, the clean-dialog switch, and a quick-exit ad count and time.
 * Each call goes through Prefs.with and keeps no state of its own. Getters called without a
 * default argument take whatever missing-key value Prefs supplies.
 */
package com.welvelio.cleaner.utils;

import android.content.Context;

/**
 * 工具类，使用了Prefs
 *
 */
public class PreferUtils {

    /**
     * Key strings are stored with the data, so renaming one leaves values already saved under the
     * old name unread.
     */
    public interface ABOUT_SETTING {
        //出现过jusnk的文件大小
        public static final String JUNK_FILE_SIZE = "junk_file_size";
        //最后出现过Junk的时间
        public static final String JUNK_SIZE_LAST_TIME = "junk_size_last_time";

        /**
         * The key strings do not follow the constant names; this one is lastcleanmemorytime.
         */
        public static final String MEMORY_CLEAN_TIME = "lastcleanmemorytime";

        public static final String CPU_LAST_TIME = "cpu_last_time";

        /**
         * A separate key, cpu_last_time_38, so this time is kept apart from cpu_last_time.
         */
        public static final String CPU_LSAT_TIME_38 = "cpu_last_time_38";

        public static final String LAST_DIALOG_MEMORY_COUNT = "lastdialogmemorycount";

        public static final String LAST_DIALOG_MEMORY_TIME = "lastdialogmemorytime";

        public static final String LAST_DIALOG_STORAGE_COUNT = "lastdialogstoragecount";

        public static final String LAST_DIALOG_STORAGE_TIME = "lastdialogstoragetime";

        /**
         * Holds a boolean and is read with a default of true.
         */
        public static final String CLEAN_DIALOG_ENABLE = "clean_dialog_enable";
    }

    /*关于广告的sharefrence信息值*/
    public interface ABOUT_AD {

        /**
         * Holds an int, unlike the long dialog counts.
         */
        public static final String QUICK_FULL_AD_COUNT = "quick_full_ad_count";

        public static final String QUICK_FULL_AD_TIME = "quick_full_ad_time";


    }

    /**
     * 前一次出现过Junk的总文件大小
     *
     * @param context
     * @return
     */
    public static long getJunkFileSize(final Context context) {
        // Passes 0 explicitly, so a missing or removed key reads as 0.
        return Prefs.with(context).readLong(ABOUT_SETTING.JUNK_FILE_SIZE, 0l);
    }

    /**
     * 记录最后出现Junk的时间
     *
     * @param context
     * @param time
     */

    public static void setJunkSizeLastTime(final Context context, final long time) {
        Prefs.with(context).writeLong(ABOUT_SETTING.JUNK_SIZE_LAST_TIME, time);
    }

    public static long getJunkSizeLastTime(final Context context) {
        // Uses the one-argument readLong, so a missing key gives whatever Prefs returns by
        // default.
        return Prefs.with(context).readLong(ABOUT_SETTING.JUNK_SIZE_LAST_TIME);
    }

    public static void setJunkFileSize(final Context context, final long junk) {
        Prefs.with(context).writeLong(ABOUT_SETTING.JUNK_FILE_SIZE, junk);
    }

    /**
     * 清除Junk前记录的文件大小
     *
     * @param context
     */
    public static void removeJunkFileSize(final Context context) {
        // Removing the key, rather than writing 0, lets getJunkFileSize fall back to its default
        // of 0.
        Prefs.with(context).remove(ABOUT_SETTING.JUNK_FILE_SIZE);
    }

    /**
     * 清除Junk的时间
     *
     * @param context
     */

    public static void removeJunkTime(final Context context) {
        // Afterwards getJunkSizeLastTime gets Prefs' missing-key value.
        Prefs.with(context).remove(ABOUT_SETTING.JUNK_SIZE_LAST_TIME);


    }

    /**
     * 设置最后一次清理内存的时间
     *
     * @param c
     * @param timeMillis
     */
    public static void setLastCleanMemoryTime(Context c, long timeMillis) {
        // Stores whatever time base the caller passes; the readers compare nothing.
        Prefs.with(c).writeLong(ABOUT_SETTING.MEMORY_CLEAN_TIME, timeMillis);
    }

    /**
     * 获得最后一次清理内存的时间
     *
     * @param c
     * @return
     */
    public static long getLastCleanMemoryTime(Context c) {
        return Prefs.with(c).readLong(ABOUT_SETTING.MEMORY_CLEAN_TIME);
    }


    /**
     * 设置最后一次降温的时间
     *
     * @param c
     * @param timeMillis
     */
    public static void setLastCpuTime(Context c, long timeMillis) {
        Prefs.with(c).writeLong(ABOUT_SETTING.CPU_LAST_TIME, timeMillis);
    }

    /**
     * 获得最后一次降温的时间
     *
     * @param c
     * @return
     */
    public static long getLastCpuTime(Context c) {
        return Prefs.with(c).readLong(ABOUT_SETTING.CPU_LAST_TIME);
    }

    /**
     * 设置最后一次降温的时间
     *
     * @param c
     * @param timeMillis
     */
    public static void setLastCpuTime38(Context c, long timeMillis) {
        // Writes cpu_last_time_38, so it never changes what getLastCpuTime reads.
        Prefs.with(c).writeLong(ABOUT_SETTING.CPU_LSAT_TIME_38, timeMillis);
    }

    /**
     * 获得最后一次降温的时间
     *
     * @param c
     * @return
     */
    public static long getLastCpuTime38(Context c) {
        return Prefs.with(c).readLong(ABOUT_SETTING.CPU_LSAT_TIME_38);
    }


    /**
     * 设置最后一次内存对话框弹出时的个数
     *
     * @param c
     * @param count
     */
    public static void setLastMemoryDialogCount(Context c, long count) {
        // Count is stored as a long, while the ad count uses an int.
        Prefs.with(c).writeLong(ABOUT_SETTING.LAST_DIALOG_MEMORY_COUNT, count);
    }

    /**
     * 获得最后一次内存对话框弹出时的个数
     *
     * @param c
     * @return
     */
    public static long getLastMemoryDialogCount(Context c) {
        return Prefs.with(c).readLong(ABOUT_SETTING.LAST_DIALOG_MEMORY_COUNT);
    }

    /**
     * 设置最后一次内存对话框弹出的时间
     *
     * @param c
     * @param time
     */
    public static void setLastMemoryDialogTime(Context c, long time) {
        Prefs.with(c).writeLong(ABOUT_SETTING.LAST_DIALOG_MEMORY_TIME, time);
    }

    /**
     * 获得最后一次内存对话框弹出的时间
     *
     * @param c
     * @return
     */
    public static long getLastMemoryDialogTime(Context c) {
        return Prefs.with(c).readLong(ABOUT_SETTING.LAST_DIALOG_MEMORY_TIME);
    }

    /**
     * 设置最后一次存储空间对话框弹出时的个数
     *
     * @param c
     * @param count
     */
    public static void setLastStorageDialogCount(Context c, long count) {
        Prefs.with(c).writeLong(ABOUT_SETTING.LAST_DIALOG_STORAGE_COUNT, count);
    }

    /**
     * 获得最后一次存储空间对话框弹出时的个数
     *
     * @param c
     * @return
     */
    public static long getLastStorageDialogCount(Context c) {
        return Prefs.with(c).readLong(ABOUT_SETTING.LAST_DIALOG_STORAGE_COUNT);
    }

    /**
     * 设置最后一次存储空间对话框弹出的时间
     *
     * @param c
     * @param time
     */
    public static void setLastStorageDialogTime(Context c, long time) {
        Prefs.with(c).writeLong(ABOUT_SETTING.LAST_DIALOG_STORAGE_TIME, time);
    }

    /**
     * 获得最后一次存储空间对话框弹出的时间
     *
     * @param c
     * @return
     */
    public static long getLastStorageDialogTime(Context c) {
        return Prefs.with(c).readLong(ABOUT_SETTING.LAST_DIALOG_STORAGE_TIME);
    }

    /**
     * 设置用户是否同意了清理对话框开启
     *
     * @param c
     * @param enable
     */
    public static void setCleanDialogEnable(Context c, boolean enable) {
        // Written as a boolean; read it back only through getCleanDialogEnable.
        Prefs.with(c).writeBoolean(ABOUT_SETTING.CLEAN_DIALOG_ENABLE, enable);
    }

    /**
     * 获取用户是否同意了清理对话框开启
     *
     * @param c
     * @return 默认返回true
     */
    public static boolean getCleanDialogEnable(Context c) {
        // A user who never set this reads as enabled.
        return Prefs.with(c).readBoolean(ABOUT_SETTING.CLEAN_DIALOG_ENABLE, true);
    }


    /**
     * 设置点击快速退出结果弹出插屏广告的个数
     *
     * @param c
     * @param count
     */
    public static void setQuickFullAdCount(Context c, int count) {
        // Written with writeInt, so the key must be read back with readInt, as getQuickFullAdCount
        // does.
        Prefs.with(c).writeInt(ABOUT_AD.QUICK_FULL_AD_COUNT, count);
    }

    /**
     * 获取点击快速退出结果弹出插屏广告的个数
     *
     * @param c
     * @return
     */
    public static int getQuickFullAdCount(Context c) {
        return Prefs.with(c).readInt(ABOUT_AD.QUICK_FULL_AD_COUNT);
    }

    /**
     * 获得点击快速退出结果弹出插屏广告的最新时间
     *
     * @param c
     * @return
     */

    public static long getQuickFullAdTime(Context c) {
        // Read as a long, matching setQuickFullAdTime.
        return Prefs.with(c).readLong(ABOUT_AD.QUICK_FULL_AD_TIME);
    }

    /**
     * 设置广告点击的时间
     *
     * @param c
     * @param time
     */
    public static void setQuickFullAdTime(Context c, long time) {
        Prefs.with(c).writeLong(ABOUT_AD.QUICK_FULL_AD_TIME, time);
    }

}
