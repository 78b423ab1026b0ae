/*
 * Robolectric test that runs the CPU cooler from its scan to its finish screen, using the two fake
 * processes from MemoryBoostTest.runningApps. It waits until the process list shows, presses the
 * remove button, ends the rows' layout animation by hand, then checks the stored cooling time, the
 * start of CpuCoolFinishActivity with the Intent sent to it and that the cooler finished itself.
 */
package com.welvelio.cpucool;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelio.cleaner.HostShadows;
import com.welvelio.cleaner.R;
import com.welvelio.cleaner.utils.PreferUtils;
import com.welvelio.cpucool.activity.CpuCoolActivity;
import com.welvelio.cpucool.activity.CpuCoolFinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P19: the CPU cooler scans the running apps, cools (kills the checked ones) and opens its finish screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = HostShadows.ProcessMemory.class)
public class CpuCoolerTest {

    @Test
    public void scansCoolsAndReachesFinishScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.welvelio.cleaner.MemoryBoostTest.runningApps(app);
        CpuCoolActivity activity = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        // The temperature label must already start with "CPU temperature: 38" right after setup.
        assertTrue(((TextView) activity.findViewById(R.id.tv_show_degress)).getText().toString().startsWith("CPU temperature: 38"));
        View processes = activity.findViewById(R.id.ll_cpu_process);
        // Same polling as MemoryBoostTest.waitFor, about 3 s at most, but with no assert; the row
        // count below fails if the list never appears.
        for (int i = 0; i < 100 && processes.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two rows, one for each process seeded by runningApps.
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_process_cpucool)).getChildCount());

        activity.findViewById(R.id.bt_remove_cpucool).performClick();
        // Robolectric draws no frames, so the rows' leave animation is ended here as the screen would end it.
        ListView list = activity.findViewById(R.id.lv_process_cpucool);
        // Calls the listener with the layout animation's own Animation, the call the real end of
        // the animation would make.
        list.getLayoutAnimationListener().onAnimationEnd(list.getLayoutAnimation().getAnimation());
        shadowOf(Looper.getMainLooper()).idle();

        // The last CPU time must have been stored within the past minute, during this run.
        assertTrue(System.currentTimeMillis() - PreferUtils.getLastCpuTime(app) < 60_000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CpuCoolFinishActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Builds the finish screen from the Intent the cooler started, so any extras it carries
        // reach it.
        CpuCoolFinishActivity finish = Robolectric.buildActivity(CpuCoolFinishActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, finish.findViewById(R.id.iv_cpu_close_show).getVisibility());
        // The view with id cd_cpu_showadv must stay GONE on this finish screen.
        assertEquals(View.GONE, finish.findViewById(R.id.cd_cpu_showadv).getVisibility());
    }
}
