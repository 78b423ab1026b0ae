/*
 * Robolectric shadows for system answers the tests need: process memory, taken from a static map,
 * and a refusal when asked to free app caches. A test turns them on through the shadows list in
 * its @Config.
 */
package com.welvelio.cleaner;

import android.app.ActivityManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * What the phone's system server answers and Robolectric does not: the memory (PSS) of running
 * processes, and the reply to a request to free app caches (the system refuses it for a normal
 * app, as a device does).
 */
public class HostShadows {

    /** Process memory in bytes, by pid; set by a test. */
    public static final Map<Integer, Long> PSS = new HashMap<>();

    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Long bytes = PSS.get(pids[i]);
                // PSS is kept in bytes but MemoryInfo takes kilobytes: 5 242 880 bytes gives 5120.
                // A pid not in the map gets 0.
                infos[i].otherPss = bytes == null ? 0 : (int) (bytes / 1024);
            }
            return infos;
        }
    }

    @Implements(PackageManager.class)
    public static class CacheRefusingPackageManager extends ShadowPackageManager {
        @Implementation
        @Override
        protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
            try {
                // The observer is called back at once, with a null package name and success set to
                // false. A RemoteException is rethrown unchecked so the test fails.
                observer.onRemoveCompleted(null, false);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
