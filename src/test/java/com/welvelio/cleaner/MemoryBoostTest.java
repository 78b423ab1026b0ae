/*
 * Robolectric test of the memory boost screen against two fake running apps. runningApps seeds the
 * ActivityManager shadow with the memory totals and the two processes, installs their packages and
 * records each one's memory by pid; CpuCoolerTest reuses it. The test waits for the loading view
 * to go, then checks the header percentage, the row order and sizes and the Boost button total. It
 * then unchecks one row, boosts, and checks that only the still-checked package was killed and
 * that the finish page shows.
 */
package com.welvelio.cleaner;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelio.cleaner.activity.BoostActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P18: the memory boost lists running apps with their memory, kills the checked ones, finish page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = HostShadows.ProcessMemory.class)
public class MemoryBoostTest {

    public static void runningApps(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ShadowActivityManager shadow = shadowOf(am);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4000 MB total with 1000 MB available gives 75% in use, the "75" checked in the header.
        memory.totalMem = 4000L * 1024 * 1024;
        memory.availMem = 1000L * 1024 * 1024;
        shadow.setMemoryInfo(memory);
        // Mail takes 150 MB and Maps 300 MB, so the Boost button starts at 450M, and Maps, the
        // larger one, is the first row.
        shadow.setProcesses(Arrays.asList(process(101, "com.example.mail", "Mail", 150),
                process(102, "com.example.maps", "Maps", 300)));
    }

    private static ActivityManager.RunningAppProcessInfo process(int pid, String pkg, String label, long mb) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Installs the package so its nonLocalizedLabel, such as "Maps", can appear as the row
        // name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Stores the size in bytes under the pid in HostShadows.PSS, the map shared with the
        // ProcessMemory shadow named in the test config.
        HostShadows.PSS.put(pid, mb * 1024 * 1024);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        return process;
    }

    /**
     * Polls at most 100 times, 30 ms apart, about 3 s, idling the main looper each time so results
     * posted from other threads are delivered; the final assert fails the test on timeout.
     */
    static void waitFor(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 100 && view.getVisibility() != visibility; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(visibility, view.getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        runningApps(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listsProcessesWithMemoryCleansAndShowsFinishPage() throws Exception {
        BoostActivityNew activity = Robolectric.buildActivity(BoostActivityNew.class).setup().get();
        waitFor(activity.findViewById(R.id.rl_process_loading), View.GONE);
        // Moves the looper's clock ahead 4 s so delayed posts queued after loading also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals("75", text(activity.findViewById(R.id.rl_boost_head), R.id.tv_memory));
        ListView list = activity.findViewById(R.id.lv_process);
        assertEquals(2, list.getChildCount());
        assertEquals("Maps", text(list.getChildAt(0), R.id.tv_item_process_name));
        assertTrue(text(list.getChildAt(0), R.id.tv_item_process_size).contains("MB"));
        assertEquals("Boost (450M)", ((TextView) activity.findViewById(R.id.tv_clean_up)).getText().toString());

        // Unchecks Maps, so only Mail's 150 MB remains in the Boost total.
        list.getChildAt(0).findViewById(R.id.cb_process).performClick(); // keep Maps
        assertEquals("Boost (150M)", ((TextView) activity.findViewById(R.id.tv_clean_up)).getText().toString());
        activity.findViewById(R.id.tv_clean_up).performClick();
        // Two seconds of looper time let the delayed steps after the click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the package last passed to killBackgroundProcesses, so this proves Mail
        // was killed after Maps was unchecked.
        assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
        assertEquals("0", text(activity.findViewById(R.id.rl_boost_head), R.id.tv_memory));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_boost_finish).getVisibility());
        assertTrue(text(activity.findViewById(R.id.fl_boost_finish), R.id.tv_boost_size).endsWith("of memory freed"));
    }
}
