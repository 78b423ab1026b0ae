/*
 * Robolectric test that fakes the device's memory and storage readings, sends the screen-on
 * broadcast and reports which alert screen, if any, was started. setUp creates the service before
 * any broadcast is sent, marks storage mounted and sets readings under both alert thresholds.
 * state rewrites the shared shadow readings, so every test sets them again before calling
 * screenOn. The hourly and daily limits are reached by moving the last-dialog times stored through
 * PreferUtils back, not by waiting. Each alert's clean button is checked to finish the alert and
 * open the matching cleaner screen.
 */
package com.welvelio.cleaner;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.welvelio.cleaner.activity.BoostActivityNew;
import com.welvelio.cleaner.activity.JunkActivityNew;
import com.welvelio.cleaner.activity.MemoryAlertActivity;
import com.welvelio.cleaner.activity.StorageAlertActivity;
import com.welvelio.cleaner.service.LightDetectService;
import com.welvelio.cleaner.utils.PreferUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P20: on screen-on LightDetectService opens the memory or storage alert when low, within its limits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightDetectServiceTest {
    /**
     * One hour in milliseconds, 3,600,000; the long literal keeps the product and the later 25 *
     * HOUR in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set first, because the storage readings are registered against the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(LightDetectService.class).create();
        // Defaults of 50% memory used and 10,000 MB free, so a screen-on here opens nothing unless
        // a test lowers them.
        state(50, 10_000);
    }

    /** Memory in use in percent, and free storage in MB of 32 GB. */
    private void state(int usedPercent, int freeMb) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Total is a fixed 100 MB, so available MB equals 100 minus the percent; usedPercent 80
        // gives 20 MB free, 80% in use.
        memory.totalMem = 100L * 1024 * 1024;
        memory.availMem = (100L - usedPercent) * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Number of StatFs blocks in one MB, so every count below is in MB times this factor.
        int mb = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        // Total is 32 * 1024 MB, 32 GB; free and available are both freeMb, for example 150 MB
        // free out of 32,768 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 32 * 1024 * mb, freeMb * mb, freeMb * mb);
    }

    /** The alert the screen-on opened, or null. */
    private String screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Runs the queued broadcast on the main looper so any startActivity it triggers is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes what it returns, so each screenOn sees only activities
        // started by its own broadcast.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /**
     * Builds the alert through its full lifecycle, clicks bt_clean, requires the alert to finish
     * itself and returns the Intent it started.
     */
    private Intent buttonOpens(Class<? extends android.app.Activity> alert) {
        android.app.Activity activity = Robolectric.buildActivity(alert).setup().get();
        activity.findViewById(R.id.bt_clean).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void screenOnOpensMemoryThenStorageAlertAndTheirButtonsOpenTheCleaners() {
        state(80, 10_000);
        assertEquals(MemoryAlertActivity.class.getName(), screenOn());
        assertEquals(BoostActivityNew.class.getName(), buttonOpens(MemoryAlertActivity.class).getComponent().getClassName());

        // the storage alert keeps its own time, so the memory alert just shown does not hold it back
        state(50, 150);
        assertEquals(StorageAlertActivity.class.getName(), screenOn());
        assertEquals(JunkActivityNew.class.getName(), buttonOpens(StorageAlertActivity.class).getComponent().getClassName());
    }

    @Test
    public void alertsRespectHourCountDayAndSwitch() {
        state(80, 10_000);
        assertEquals(MemoryAlertActivity.class.getName(), screenOn());
        // A second screen-on right away shows nothing, as the last memory dialog was less than an
        // hour ago.
        assertNull(screenOn()); // within the hour
        // Backdating by 25 hours clears both the one-hour gap and the daily count.
        PreferUtils.setLastMemoryDialogTime(app, System.currentTimeMillis() - 25 * HOUR);
        assertEquals(MemoryAlertActivity.class.getName(), screenOn()); // after one dialog, a day later the count starts again too
        PreferUtils.setLastMemoryDialogTime(app, System.currentTimeMillis() - 2 * HOUR);
        // Two hours back passes the hourly gap without reaching a new day, so this is the second
        // dialog of the day.
        assertEquals(MemoryAlertActivity.class.getName(), screenOn());
        PreferUtils.setLastMemoryDialogTime(app, System.currentTimeMillis() - 2 * HOUR);
        // The third attempt in the same day is refused even though the hourly gap is past.
        assertNull(screenOn()); // two dialogs shown: only the notification path
        PreferUtils.setLastMemoryDialogTime(app, System.currentTimeMillis() - 25 * HOUR);
        assertEquals(MemoryAlertActivity.class.getName(), screenOn()); // a day later the count starts again

        // With memory at 80% and only 150 MB free, the storage alert is opened, not the memory
        // alert.
        state(80, 150); // both low: only the storage alert
        assertEquals(StorageAlertActivity.class.getName(), screenOn());
        PreferUtils.setLastStorageDialogTime(app, System.currentTimeMillis() - 2 * HOUR);
        assertEquals(StorageAlertActivity.class.getName(), screenOn());
        PreferUtils.setLastStorageDialogTime(app, System.currentTimeMillis() - 25 * HOUR);
        assertEquals(StorageAlertActivity.class.getName(), screenOn()); // the storage count starts again too

        // With the clean dialog switch off, nothing opens even after the storage times have been
        // moved a day back.
        PreferUtils.setCleanDialogEnable(app, false);
        PreferUtils.setLastStorageDialogTime(app, System.currentTimeMillis() - 25 * HOUR);
        assertNull(screenOn());
    }
}
