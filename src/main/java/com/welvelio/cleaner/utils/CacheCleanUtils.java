/*
 * Scans storage for space that can be reclaimed and reports progress to one registered
 * CacheChangeObservor. getAllRubbishFile resets every list and total, then runs three steps on a
 * new thread, all adding into mSumCacheSize: getAllCache queries each app's cache size by
 * reflection, getUninstalledApkFile looks for leftover folders under Android/data, and
 * classifyFiles walks external storage to a limited depth. stopScan clears mBlinker, which
 * getAllCache and classifyFiles check so they can end early. getAllBigFile runs classifyBigFiles
 * on its own thread to collect files over 10 MiB. The getters return the live result fields, and
 * cleanCache asks the package manager to free storage.
 */
package com.welvelio.cleaner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.welvelio.cleaner.entity.ApkInfo;
import com.welvelio.cleaner.entity.BigFileInfo;
import com.welvelio.cleaner.entity.CacheListItem;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 获取所有应用程序缓存信息类
 */
public class CacheCleanUtils {

    /**
     * The reflected getPackageSizeInfo, looked up once by getAllCache and reused after that;
     * getAppCache invokes it without looking it up, so getAllCache must have run first.
     */
    private Method mGetPackageSizeInfoMethod;
    /**
     * Filled by classifyBigFiles and replaced by a new list on each getAllBigFile call.
     */
    private List<BigFileInfo> mBigFileInfos;
    /**
     * Limit in bytes, 1024 * 1024 * 10 = 10485760; a file or directory counts only when strictly
     * larger than this.
     */
    private static int BIG_FILE_SIZE = 1024 * 1024 * 10;

    /**
     * Called on the scanning thread: cacheChange when the running total has moved,
     * scanningFileChange when only mScanningFile has, and scanFinish once the scan ends.
     */
    public interface CacheChangeObservor {
        void cacheChange();

        void scanFinish();

        void scanningFileChange();
    }

    /**
     * Cleared by getAppCache, then written by its observer only when the package reports a
     * non-zero cache; otherwise it stays null.
     */
    private CacheListItem cacheListItem;

    /**
     * Per-package entries built by getAllCache; the list is also the lock its observer holds while
     * writing the totals.
     */
    private ArrayList<CacheListItem> mSystemCacheList;

    /**
     * Result lists of classifyFiles, one per category; getAllRubbishFile recreates them, so
     * classifyFiles needs that call to have run first.
     */
    private ArrayList<File> mLogFileList;
    private ArrayList<File> mEmptyFileList;
    private ArrayList<File> mThumbnailList;
    private ArrayList<File> mCacheFileList;
    private ArrayList<ApkInfo> mUnusedApkList;

    /**
     * Folders under Android/data whose names match no entry in the installed list.
     */
    private List<File> mUnusedDirList;
    private Context mContext;
    /**
     * Every category's adder also adds here, and getCurrentCacheSize returns this grand total.
     */
    private long mSumCacheSize;  //所有垃圾文件总大小
    private long mCacheFileSize; //缓存文件大小
    private long mSystemCacheSize; //系统缓存大小
    private long mLogFileSize;  //日志文件大小
    private long mResidualSize; //apk残余文件大小
    private long mThumbnailSize; //缩略图文件大小
    /**
     * Thread CPU time in ms of the last observer call made by classifyFiles, used to limit those
     * calls to one per 30 ms.
     */
    private long lastCheckTime;
    private CacheChangeObservor mCacheChangeObservor;
    /**
     * The total as last reported; comparing mSumCacheSize against it chooses between cacheChange
     * and scanningFileChange.
     */
    private long currentCacheSize;

    /**
     * classifyFiles runs with deep from 0 to 5; subdirectories found during the deep 5 call are
     * classified by name but never entered.
     */
    private final int mScanDeepth = 5;
    /**
     * The package name or path visited last, returned by getScanningFile.
     */
    private String mScanningFile = null;

    public CacheCleanUtils(Context context) {
        mContext = context;
    }

    /*获取所有缓存信息*/
    public ArrayList<CacheListItem> getAllCache() {
        // A fresh list on each call, so a null return still leaves an empty or partial list in
        // mSystemCacheList.
        mSystemCacheList = new ArrayList<>();
        try {
            // Looked up on the PackageManager's runtime class, so methods of the concrete
            // implementation are found; a NoSuchMethodException makes the whole call return null.
            if (mGetPackageSizeInfoMethod == null) {
                mGetPackageSizeInfoMethod = mContext.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        }
        List<ApplicationInfo> mAppsList = mContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (final ApplicationInfo pkg : mAppsList) {
            try {

                // Checked before each package so that stopScan ends the loop; if this method is
                // called without a running scan, it returns null at the first package.
                if (mBlinker == null) {
                    return null;
                }

                // Results arrive through the observer, which may run on another thread after
                // invoke returns, so the loop waits for each before going on.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                mGetPackageSizeInfoMethod.invoke(mContext.getPackageManager(), pkg.packageName, new IPackageStatsObserver.Stub() {
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                        // The callback thread writes the list and both totals under this lock.
                        synchronized (mSystemCacheList) {
                            if (succeeded) {
                                // A failed query or a zero cache adds nothing, but the latch is
                                // still counted down below.
                                if (pStats.cacheSize > 0) {
                                    try {
                                        mSystemCacheList.add(new CacheListItem(pStats.packageName,
                                                mContext.getPackageManager().getApplicationLabel(mContext.getPackageManager().getApplicationInfo(pStats.packageName, PackageManager.GET_META_DATA)).toString(),
                                                mContext.getPackageManager().getApplicationIcon(pStats.packageName), (pStats.cacheSize)));
                                        mSumCacheSize += (pStats.cacheSize);
                                        mSystemCacheSize += (pStats.cacheSize);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Placed outside the success checks and after the NameNotFoundException
                        // catch, so the waiting loop is released on every outcome.
                        countDownLatch.countDown();
                    }
                });
                countDownLatch.await();
                mScanningFile = pkg.packageName;
                if (mCacheChangeObservor != null) {
                    // For example, a total of 5000 before and after means only the name changed,
                    // so scanningFileChange fires; going from 5000 to 7000 fires cacheChange.
                    if (currentCacheSize != mSumCacheSize) {
                        mCacheChangeObservor.cacheChange();
                    } else {
                        mCacheChangeObservor.scanningFileChange();
                    }
                }
                currentCacheSize = mSumCacheSize;
                // Pauses 30 ms per package, so 100 apps add about 3 seconds to the scan.
                SystemClock.sleep(30);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                handleException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
            }
        }

        return mSystemCacheList;
    }

    private void handleException(Exception e) {
        if (e instanceof InvocationTargetException) {
            Throwable targetEx = ((InvocationTargetException) e).getTargetException();
            if (targetEx != null) {
                targetEx.getMessage();
            }
        } else {
            e.getMessage();
        }
    }

    /*获取某个程序缓存信息*/
    public CacheListItem getAppCache(final ApplicationInfo pkg) {
        // Reset first, so a package with no cache or a failed query gives null rather than the
        // previous call's item.
        cacheListItem = null;
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        try {
            // Relies on getAllCache having already set mGetPackageSizeInfoMethod.
            mGetPackageSizeInfoMethod.invoke(mContext.getPackageManager(), pkg.packageName, new IPackageStatsObserver.Stub() {
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    synchronized (pkg) {
                        if (succeeded) {
                            if (pStats.cacheSize > 0) {
                                try {
                                    cacheListItem =
                                            new CacheListItem(pStats.packageName,
                                                    mContext.getPackageManager().getApplicationLabel(mContext.getPackageManager().getApplicationInfo(pStats.packageName, PackageManager.GET_META_DATA)).toString(),
                                                    mContext.getPackageManager().getApplicationIcon(pStats.packageName), (pStats.cacheSize));
                                    // Adds to the grand total but not to mSystemCacheSize.
                                    mSumCacheSize += cacheListItem.cacheSize;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    countDownLatch.countDown();
                }
            });
            // Blocks the calling thread until onGetStatsCompleted counts the latch down.
            countDownLatch.await();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
        }
        // Null unless the callback stored an item before the latch was released.
        return cacheListItem;
    }

    /*清理所有应用缓存*/
    public void cleanCache() {
        try {
            // freeStorageAndNotify is looked up by reflection on the first call and then reused
            // from mFreeStorageAndNotifyMethod.
            if (mFreeStorageAndNotifyMethod == null) {
                mFreeStorageAndNotifyMethod = mContext.getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The request is the data partition's full capacity: block count times block size, cast to
        // long before multiplying so the int product cannot overflow; 1,000,000 blocks of 4096
        // bytes gives 4,096,000,000.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        //申請很大的緩存空間
        final long targetCacheSize = (long) statFs.getBlockCount() * statFs.getBlockSize();
        try {
            // The observer only releases the latch; packageName and succeeded are not read.
            mFreeStorageAndNotifyMethod.invoke(mContext.getPackageManager(), targetCacheSize, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                    countDownLatch.countDown();
                }
            });
            // Blocks the calling thread until onRemoveCompleted arrives.
            countDownLatch.await();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * The reflected freeStorageAndNotify, set on the first cleanCache call.
     */
    private Method mFreeStorageAndNotifyMethod;

    /*文件扫描独立线程*/
    private volatile Thread mBlinker;

    /*获取所有软件的大文件*/
    public void getAllBigFile() {
        // Root of external storage; the walk runs on a new thread and this method returns at once.
        final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Replaced before the thread starts, so while the scan runs getBigFileInfos returns the
        // new list rather than the earlier results.
        mBigFileInfos = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                classifyBigFiles(filePath);
                // scanFinish fires on the worker thread; classifyBigFiles never reads mBlinker, so
                // stopScan does not stop this walk.
                if (mCacheChangeObservor != null) {
                    mCacheChangeObservor.scanFinish();
                }
            }
        }).start();

    }

    /*获取所有软件的垃圾文件*/
    public void getAllRubbishFile() {
        final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Lists and totals are reset on the caller's thread before the worker starts.
        mLogFileList = new ArrayList<>();
        mEmptyFileList = new ArrayList<>();
        mThumbnailList = new ArrayList<>();
        mCacheFileList = new ArrayList<>();
        mUnusedApkList = new ArrayList<>();
        mUnusedDirList = new ArrayList<>();
        mSumCacheSize = 0;
        mSystemCacheSize = 0;
        mCacheFileSize = 0;
        mLogFileSize = 0;
        mThumbnailSize = 0;
        mResidualSize = 0;

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Marks the worker as the active scan; once stopScan clears it, getAllCache and
                // classifyFiles return early.
                mBlinker = Thread.currentThread();
                lastCheckTime = SystemClock.currentThreadTimeMillis();
                // Order: app caches, then leftover Android/data folders, then the file walk;
                // classifyFiles skips Android/data, so those leftovers are not counted twice.
                getAllCache();
                mUnusedDirList.addAll(getUninstalledApkFile());
                classifyFiles(filePath, 0);
                // Reached even after stopScan, because each step just returns.
                if (mCacheChangeObservor != null) {
                    mCacheChangeObservor.scanFinish();
                }
            }
        };
        thread.start();
    }

    public void stopScan() {
        // Only clears the flag. Work stops at the next check, and getUninstalledApkFile has no
        // check, so it always runs to its end.
        mBlinker = null;
    }

    public String getScanningFile() {
        return mScanningFile;
    }

    public void classifyBigFiles(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // A directory is entered only if its total size is over the limit, since a
                    // smaller one cannot hold a file that large.
                    if (FileUtil.getDirSize(file) > BIG_FILE_SIZE) {
                        classifyBigFiles(file.getAbsolutePath());
                    }
                } else {
                    // Strictly greater, so a file of exactly 10485760 bytes is left out.
                    if (file.length() > BIG_FILE_SIZE) {
                        BigFileInfo bigFileInfo = new BigFileInfo();
                        // Names are lower-cased before the suffix tests, so .APK matches too.
                        if (file.getName().toLowerCase().endsWith(".apk")) {
                            ApkInfo apkInfo = ApkUtils.getApkInfo(mContext, file);
                            bigFileInfo.setTitle(apkInfo.appName);
                            bigFileInfo.setIcon(apkInfo.icon);
                            bigFileInfo.setPath(file.getAbsolutePath());
                            // APK size comes from ApkInfo; the other kinds use file.length().
                            bigFileInfo.setSize(apkInfo.size);
                            mBigFileInfos.add(bigFileInfo);
                        } else {
                            if (file.getName().toLowerCase().endsWith(".zip")) {
                                bigFileInfo.setTitle(file.getName());
                                bigFileInfo.setPath(file.getAbsolutePath());
                                bigFileInfo.setSize(file.length());
                                mBigFileInfos.add(bigFileInfo);
                            } else if (isMusic(file)) {
                                bigFileInfo.setTitle(file.getName());
                                bigFileInfo.setPath(file.getAbsolutePath());
                                bigFileInfo.setSize(file.length());
                                mBigFileInfos.add(bigFileInfo);
                            } else if (isVideo(file)) {
                                bigFileInfo.setTitle(file.getName());
                                bigFileInfo.setPath(file.getAbsolutePath());
                                bigFileInfo.setSize(file.length());
                                mBigFileInfos.add(bigFileInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /*分类遍历所有文件*/
    public void classifyFiles(String path, int deep) {
        // Checked on entry and before each child, so stopScan ends the recursion at the next
        // entry.
        if (mBlinker == null) {
            return;
        }
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            // An empty directory is listed itself and adds nothing to the totals; when listFiles
            // returns null, nothing is added.
            if (files.length == 0) {//是否空文件
                mEmptyFileList.add(dir);
            } else {
                for (File file : files) {
                    if (mBlinker == null) {
                        return;
                    }
                    if (file.isDirectory()) {
                        //过滤掉/Android/data 文件夹
                        if (file.getAbsolutePath().contains("Android/data")) {
                            continue;
                        }
                        // Directories are tested as cache, then thumbnail, then log. A match adds
                        // its whole size and is not entered, so nested matches are not counted
                        // twice; only directories that match nothing are walked.
                        if (isCache(file)) {
                            mCacheFileList.add(file);
                            long size = FileUtil.getDirSize(file);
                            mSumCacheSize += size;
                            mCacheFileSize += size;
                        } else if (isThumbnail(file)) {
                            mThumbnailList.add(file);
                            long size = FileUtil.getDirSize(file);
                            mSumCacheSize += size;
                            mThumbnailSize += size;
                        } else if (isLog(file)) {
                            mLogFileList.add(file);
                            long size = FileUtil.getDirSize(file);
                            mSumCacheSize += size;
                            mLogFileSize += size;
                        } else {
                            if (deep < mScanDeepth) {
                                classifyFiles(file.getAbsolutePath(), deep + 1);
                            }
                        }
                    } else {
                        // Files are tested as log, thumbnail (always false for files), empty,
                        // cache, then apk, and the first match wins; app_cache.log counts as a
                        // log, not a cache file.
                        long size = file.length();
                        if (isLog(file)) {
                            mLogFileList.add(file);
                            mSumCacheSize += size;
                            mLogFileSize += size;
                        } else if (isThumbnail(file)) {
                            mThumbnailList.add(file);
                            mSumCacheSize += size;
                            mThumbnailSize += size;
                        } else if (file.length() == 0) {
                            mEmptyFileList.add(file);
                            // Adds zero; the empty file is only listed.
                            mSumCacheSize += file.length();
                        } else if (isCache(file)) {
                            mCacheFileList.add(file);
                            mSumCacheSize += size;
                            mCacheFileSize += size;
                        } else if (file.getName().contains(".apk")) {
                            ApkInfo apkInfo = ApkUtils.getApkInfo(mContext, file);
                            mUnusedApkList.add(apkInfo);
                            mSumCacheSize += apkInfo.size;
                        }
                    }
                    mScanningFile = file.getAbsolutePath();
                    if (mCacheChangeObservor != null) {
                        // At most one observer call per 30 ms of thread CPU time: with
                        // lastCheckTime 100, a reading of 125 makes no call, and 131 fires and
                        // stores 131.
                        if (SystemClock.currentThreadTimeMillis() - lastCheckTime > 30) {
                            lastCheckTime = SystemClock.currentThreadTimeMillis();
                            if (currentCacheSize != mSumCacheSize) {
                                mCacheChangeObservor.cacheChange();
                                // currentCacheSize moves only when cacheChange fires.
                                currentCacheSize = mSumCacheSize;
                            } else {
                                mCacheChangeObservor.scanningFileChange();
                            }
                        }
                    }
                }
            }
        }
    }

    /*获取缓存文件大小*/
    public long getCacheFileSize() {
        return mCacheFileSize;
    }

    /*获取系统缓存大小*/
    public long getSysCacheSize() {
        return mSystemCacheSize;
    }

    /*获取日志文件大小*/
    public long getLogFileSize() {
        return mLogFileSize;
    }

    /*获取缩略图文件大小*/
    public long getThumbnailSize() {
        return mThumbnailSize;
    }

    /**
     * The total size of the leftover Android/data folders found by getUninstalledApkFile.
     */
    public long getResidualSize() {
        return mResidualSize;
    }

    public void setCacheChangeObservor(CacheChangeObservor changeObservor) {
        mCacheChangeObservor = changeObservor;
    }

    /**
     * Returns the grand total mSumCacheSize, not currentCacheSize.
     */
    public long getCurrentCacheSize() {
        return mSumCacheSize;
    }

    /**
     * Null until getAllBigFile has run.
     */
    public List<BigFileInfo> getBigFileInfos() {
        return mBigFileInfos;
    }

    /**
     * Null until getAllRubbishFile has run.
     */
    public List<File> getAllCacheFile() {
        return mCacheFileList;
    }

    /**
     * Null until getAllCache has run.
     */
    public List<CacheListItem> getAllSysCacheFile() {
        return mSystemCacheList;
    }

    public List<File> getAllLogFile() {
        return mLogFileList;
    }

    public List<File> getAllThumbnailFile() {
        return mThumbnailList;
    }

    public List<ApkInfo> getAllUnusedApk() {
        return mUnusedApkList;
    }

    public List<File> getAllUnusedDir() {
        return mUnusedDirList;
    }

    /**
     * A case-sensitive substring test on the name: webcache and CacheDir match, CACHE does not.
     */
    public boolean isCache(File file) {
        String fileName = file.getName();
        return fileName.contains("Cache") || fileName.contains("cache") || fileName.contains(".temp") || fileName.contains(".Temp");
    }

    /**
     * Directories need an exact name; files match by substring, so catalogs.db counts as a log
     * because it contains logs.
     */
    public boolean isLog(File file) {
        if (file.isDirectory()) {
            return TextUtils.equals(file.getName(), "log") || TextUtils.equals(file.getName(), ".log") || TextUtils.equals(file.getName(), "logs") || TextUtils.equals(file.getName(), "_log");
        }
        return file.getName().contains(".log") || file.getName().contains("log.txt") || file.getName().contains("_log") || file.getName().contains("logs");
    }

    /**
     * Only directories named exactly .thumbnails or .prenew match; files never do.
     */
    public boolean isThumbnail(File file) {
        if (file.isDirectory()) {
            return TextUtils.equals(file.getName(), ".thumbnails") || TextUtils.equals(file.getName(), ".prenew");
        }
        return false;
    }

    /**
     * Suffix tests run after lower-casing, so SONG.MP3 matches.
     */
    public boolean isMusic(File file) {
        String fileName = file.getName().toLowerCase();
        return fileName.endsWith(".mp3") || fileName.endsWith(".mav")
                || fileName.endsWith(".ram") || fileName.endsWith(".au")
                || fileName.endsWith(".aac") || fileName.endsWith(".aif")
                || fileName.endsWith(".wma") || fileName.endsWith(".mmf")
                || fileName.endsWith(".amr") || fileName.endsWith(".flac");
    }

    /**
     * Same lower-cased suffix test as isMusic; .rm also matches any name ending in .rm.
     */
    public boolean isVideo(File file) {
        String fileName = file.getName().toLowerCase();
        return fileName.endsWith(".mp4") || fileName.endsWith(".avi")
                || fileName.endsWith(".rmvb") || fileName.endsWith(".asf")
                || fileName.endsWith(".rm") || fileName.endsWith(".divx")
                || fileName.endsWith(".mpg") || fileName.endsWith(".mpge")
                || fileName.endsWith(".mpe") || fileName.endsWith(".wmv")
                || fileName.endsWith(".mkv") || fileName.endsWith(".vob");
    }

    public List<File> getUninstalledApkFile() {
        // Each child of this folder is compared by its name.
        String filePath = Environment.getExternalStorageDirectory() + "/Android/data";
        // Folder names are looked up in this list with contains.
        List<String> apkList = ApkUtils.getAllInstalledApk(mContext);
        List<File> apkFileList = new ArrayList<>();
        File dirFile = new File(filePath);
        File[] files = dirFile.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                String apkPackageName = file.getName();
                // A folder counts only when its name is absent from apkList, does not start with a
                // dot and starts with com.; com.example.gone qualifies, but org.example.gone never
                // does.
                if (!apkList.contains(apkPackageName) && !apkPackageName.startsWith(".") && apkPackageName.startsWith("com.")) {
                    apkFileList.add(file);
                    // Each hit fires cacheChange at once, with no 30 ms limit, and
                    // currentCacheSize is not updated here.
                    long size = FileUtil.getDirSize(file);
                    mSumCacheSize += size;
                    mResidualSize += size;
                    if (mCacheChangeObservor != null) {
                        mCacheChangeObservor.cacheChange();
                    }
                } else if (mCacheChangeObservor != null) {
                    mCacheChangeObservor.scanningFileChange();
                }
            }
        }
        return apkFileList;
    }
}
