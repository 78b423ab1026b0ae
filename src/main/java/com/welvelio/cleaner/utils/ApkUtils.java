/*
 * Helpers around app packages. They list installed package names and build SoftInfo entries for
 * non-system apps. They compare a version with the installed one and parse an APK file into
 * ApkInfo. readQuaryRecord and updateQuaryRecord share one text file at PATH, holding one package
 * name per line. contrastRecord reads that file to pick out apps from a given list that it doesn't
 * yet name.
 */
package com.welvelio.cleaner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.welvelio.cleaner.R;
import com.welvelio.cleaner.entity.ApkInfo;
import com.welvelio.cleaner.entity.SoftInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApkUtils {
    /**
     * Status codes returned by getInstalledStatus.
     */
    private static final int INSTALLED = 0;

    private static final int INSTALLED_UPDATE = 1;

    private static final int UNINSTALLED = 2;

    /**
     * The record file is on shared external storage, and its path is fixed when the class loads.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + "com.drabenix.wearminilauncher" + "/file/installApk.txt";

    /**
     * Title: getAllInstalledApk <BR>
     * Description: 获取当前手机已安装的apk，通过包管理器获取<BR>
     */
    public static List<String> getAllInstalledApk(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks only for basic info about each installed package.
        List<PackageInfo> infos = packageManager.getInstalledPackages(0);
        List<String> installedApkList = new ArrayList<String>();
        for (PackageInfo info : infos) {
            installedApkList.add(info.packageName);
        }
        return installedApkList;
    }

    /**
     * Title: findAllApks <BR>
     * Description: 获取所有安装过的APK文件(未卸载)<BR>
     */
    public static List<SoftInfo> findAllApks(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> infos = pm.getInstalledPackages(0);
        List<SoftInfo> list = new ArrayList<SoftInfo>();
        SoftInfo info = null;
        for (PackageInfo item : infos) {
            info = new SoftInfo();
            info.packageName = item.packageName;
            //必须使用这个loadLabel才能获取软件的名字
            info.appName = item.applicationInfo.loadLabel(pm).toString();
            info.apkPath = item.applicationInfo.sourceDir;
            File temp = new File(info.apkPath);
            // Size is the length of the base APK at sourceDir; File.length gives 0 if it can't be
            // read.
            info.size = temp.length();
            if ((item.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                info.isInSd = true;
            } else {
                info.isInSd = false;
            }
            // A SoftInfo is built for system apps too but never added, so only non-system apps are
            // returned.
            if ((item.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                info.isSystemApp = true;
            } else {
                info.isSystemApp = false;
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Title: readQuaryRecord<BR>
     * Description: 本地读取已安装apk记录<BR>
     */
    public static HashMap<String, Boolean> readQuaryRecord() {
        HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
        FileReader fr = null;
        BufferedReader bufr = null;
        File file = new File(PATH);
        try {
            fr = new FileReader(file);
            bufr = new BufferedReader(fr);
            String tempStr = "";
            // readLine gives null at end of file, which TextUtils.isEmpty treats as empty. So
            // reading stops at the end or at the first blank line, and names after a blank line
            // are not read.
            while (!TextUtils.isEmpty(tempStr = bufr.readLine())) {
                hashMap.put(tempStr, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps, so the FileReader is
            // closed on its own only when the wrapper was never created.
            if (bufr != null) {
                try {
                    bufr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return hashMap;
    }

    /**
     * Title: updateQuaryRecord<BR>
     * Description:终端覆盖写入记录<BR>
     */
    public static void updateQuaryRecord(List<SoftInfo> list) throws Exception {
        File file = new File(PATH);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileWriter fw = null;
        BufferedWriter bufw = null;
        try {
            // FileWriter opened without append replaces the whole file, so the record holds only
            // the names in this list.
            fw = new FileWriter(file);
            bufw = new BufferedWriter(fw);
            for (int i = 0; i < list.size(); i++) {
                // Null entries are skipped, so they leave no blank line that would cut reading
                // short.
                if (list.get(i) == null) {
                    continue;
                }
                bufw.write(new String(list.get(i).packageName.getBytes(), "UTF-8"));
                bufw.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufw != null) {
                try {
                    bufw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Title: contrastRecord<BR>
     * Description:对比已安装应用查询记录文件，获取未查询过的应用<BR>
     */
    public static ArrayList<SoftInfo> contrastRecord(List<SoftInfo> list, Context context) {
        String packageName = context.getPackageName();
        ArrayList<SoftInfo> new_list = new ArrayList<SoftInfo>();
        HashMap<String, Boolean> tempmap = readQuaryRecord();
        for (int i = 0; i < list.size(); i++) {
            // A package is kept only if the record doesn't name it and it isn't this app's own
            // package; input order is kept.
            if (!tempmap.containsKey(list.get(i).packageName)) {
                // 跳过本应用自身
                if (!list.get(i).packageName.equals(packageName)) {
                    new_list.add(list.get(i));
                }
            }
        }
        return new_list;
    }

    /**
     * Returns INSTALLED on an equal version and INSTALLED_UPDATE when the given version is newer.
     * For example, if 5 is installed, 7 gives INSTALLED_UPDATE. When the installed version is
     * newer, the loop goes on and ends with UNINSTALLED, so asking about 3 with 5 installed gives
     * UNINSTALLED.
     */
    public int getInstalledStatus(PackageManager manager, String packageName, int versionCode) {
        // This flag also lists packages that were uninstalled but kept their data.
        List<PackageInfo> pakageinfos = manager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo pi : pakageinfos) {
            String pi_packageName = pi.packageName;
            int pi_versionCode = pi.versionCode;
            if (packageName.equals(pi_packageName)) {
                if (versionCode == pi_versionCode) {
                    return INSTALLED;
                } else if (versionCode > pi_versionCode) {
                    return INSTALLED_UPDATE;
                }
            }
        }
        return UNINSTALLED;
    }

    public static ApkInfo getApkInfo(Context context, File file) {
        String apk_path = file.getAbsolutePath();
        PackageManager packageManager = context.getPackageManager();
        // Returns null when the file can't be parsed as a package, which marks it as damaged
        // below.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apk_path, PackageManager.GET_ACTIVITIES);
        ApkInfo apkInfo = new ApkInfo();
        if (packageInfo == null) {
            //解析错误
            apkInfo.isDamaged = true;
        } else {
            apkInfo.isDamaged = false;
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon and getApplicationLabel read
            // resources from the uninstalled file.
            appInfo.sourceDir = apk_path;
            appInfo.publicSourceDir = apk_path;
            Drawable apk_icon;
            try {
                apk_icon = appInfo.loadIcon(packageManager);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                apk_icon = context.getResources().getDrawable(R.drawable.ic_android);
            }
            apkInfo.icon = apk_icon;
            apkInfo.packageName = packageInfo.packageName;
            apkInfo.versionName = packageInfo.versionName;
            apkInfo.versionCode = packageInfo.versionCode;
            apkInfo.appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
        }
        // These fields are set for damaged files too, so a damaged APK still shows as selected,
        // with its size and path.
        apkInfo.isSelected = true;
        apkInfo.size = file.length();
        apkInfo.apkPath = file.getAbsolutePath();
        return apkInfo;
    }
}
