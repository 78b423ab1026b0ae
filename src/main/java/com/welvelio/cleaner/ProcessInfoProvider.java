/*
 * Asks ActivityManager for the running processes and looks up each one's label and icon through
 * PackageManager, falling back to the process name and the default icon. It measures each
 * process's memory by pid. getRunningProcessInfos returns one row per process, and getTaskInfos1
 * folds those rows into one per package by adding up their memory. Both query the system anew on
 * every call and share no state.
 */
package com.welvelio.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.welvelio.cleaner.entity.ProcessInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the running apps with their memory use, for the memory boost and the CPU cooler. This
 * app itself is left out.
 */
public class ProcessInfoProvider {

    /** Running apps, one row per package (its processes' memory added up). Used from API 21. */
    public static List<ProcessInfo> getTaskInfos1(Context context) {
        // The linked map keeps packages in the order they are first seen.
        Map<String, ProcessInfo> byPackage = new LinkedHashMap<>();
        for (ProcessInfo info : getRunningProcessInfos(context)) {
            ProcessInfo old = byPackage.get(info.getPackName());
            // A repeat package replaces its row with a new one holding the summed memory, so
            // processes of 30 MB and 20 MB give one 50 MB row. The name and icon come from the
            // later process, and the new row starts checked again.
            byPackage.put(info.getPackName(), old == null ? info : new ProcessInfo(info.getPackName(),
                    info.getAppName(), info.getAppIcon(), old.getMemSize() + info.getMemSize()));
        }
        return new ArrayList<>(byPackage.values());
    }

    /** Running app processes, one row each; never null. */
    public static List<ProcessInfo> getRunningProcessInfos(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<ProcessInfo> infos = new ArrayList<>();
        // The system may return null here, which yields an empty list.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return infos;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Falls back to the process name before any ':' suffix, so "com.x:remote" becomes
            // "com.x".
            String packName = process.pkgList != null && process.pkgList.length > 0
                    ? process.pkgList[0] : process.processName.split(":")[0];
            // Skips this app's own processes, so they never appear in a list.
            if (packName.equals(context.getPackageName())) {
                continue;
            }
            String appName = process.processName;
            Drawable icon = pm.getDefaultActivityIcon();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packName, 0);
                appName = pm.getApplicationLabel(appInfo).toString();
                icon = pm.getApplicationIcon(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // not an installed package: keep the process name and default icon
            }
            Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[]{process.pid});
            // Total PSS is reported in kilobytes; the long multiplication turns it into bytes
            // without int overflow.
            long memSize = memory != null && memory.length > 0 ? memory[0].getTotalPss() * 1024L : 0;
            infos.add(new ProcessInfo(packName, appName, icon, memSize));
        }
        return infos;
    }
}
