/*
 * Tests the junk cleaner against real files on Robolectric's external storage: each test starts
 * with a cache file, an APK and a leftover app folder, plus a document that must survive. Because
 * the scan runs on its own thread and posts its results to the main looper, the wait helpers
 * alternate between sleeping and idling until a screen text or a file's deletion shows the work is
 * done. Tests then check the sizes shown for each row and the total, which files cleaning removes
 * or keeps, and the finish screen. Two further tests check the per-app cache query and that
 * restarting the wave animation stops the previous animator.
 */
package com.welvelio.cleaner;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelio.cleaner.activity.JunkActivityNew;
import com.welvelio.cleaner.entity.CacheListItem;
import com.welvelio.cleaner.utils.CacheCleanUtils;
import com.welvelio.cleaner.view.WaveHelper;
import com.welvelio.cleaner.view.WaveView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P17: the junk cleaner scans the storage, shows what it found with sizes and cleans it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = HostShadows.CacheRefusingPackageManager.class)
public class JunkCleanerTest {

    /**
     * Rebuilt before every test by makeStorage, so each test sees the same files.
     */
    private File cacheDir;
    private File apk;
    private File leftover;
    private File keep;

    @Before
    public void makeStorage() throws IOException {
        File ext = Environment.getExternalStorageDirectory();
        cacheDir = new File(ext, "someapp/cache");
        // The sizes are chosen to be told apart: 3000 B of cache, 5000 B of APK, 7000 B of
        // leftover data and 1000 B that must be kept.
        write(new File(cacheDir, "img.tmp"), 3000);
        apk = new File(ext, "Download/old.apk");
        write(apk, 5000);
        // An Android/data folder whose package is not installed, which the scan treats as
        // leftover.
        leftover = new File(ext, "Android/data/com.gone.app");
        write(new File(leftover, "files/state.bin"), 7000);
        keep = new File(ext, "Documents/notes.txt");
        write(keep, 1000);
    }

    /**
     * Writes a zero-filled file of exactly the given size, creating its folders first, so the
     * sizes shown can be worked out beforehand.
     */
    private static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets the scan thread and the main looper run until the scan is complete. */
    private static void waitForScan(JunkActivityNew activity) throws InterruptedException {
        // Tries up to 200 times with 50 ms waits, about 10 s in all. The sleep lets the scan
        // thread work, and idle() runs the UI updates it posts.
        for (int i = 0; i < 200 && !text(activity.getWindow().getDecorView(), R.id.tv_scan_dir).equals("Scan complete"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the loop ran out of time this assertion reports it.
        assertEquals("Scan complete", text(activity.getWindow().getDecorView(), R.id.tv_scan_dir));
    }

    private static void waitUntilGone(File file) throws InterruptedException {
        // Waits up to about 5 s and does not assert; callers check the files afterwards.
        for (int i = 0; i < 100 && file.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void findsCachesApkAndLeftoverWithSizesAndCleansThem() throws Exception {
        ActivityController<JunkActivityNew> controller = Robolectric.buildActivity(JunkActivityNew.class).setup();
        JunkActivityNew activity = controller.get();
        waitForScan(activity);

        ViewGroup rows = activity.findViewById(R.id.llyt_clean_item);
        // Rows come in a fixed order: cache, thumbnails, leftover, APKs. 3000 B / 1024 = 2.93 KB.
        assertEquals("2.93KB", text(rows.getChildAt(0), R.id.tv_clean_junk_size)); // cache
        assertEquals("0.00B", text(rows.getChildAt(1), R.id.tv_clean_junk_size)); // thumbnails
        // 7000 B / 1024 = 6.836, shown as 6.84KB.
        assertEquals("6.84KB", text(rows.getChildAt(2), R.id.tv_clean_junk_size)); // leftover folder
        ListView apks = rows.getChildAt(3).findViewById(R.id.lv_junk_details);
        assertEquals(1, apks.getAdapter().getCount());
        // The total is 3000 + 5000 + 7000 = 15000 B, and 15000 / 1024 = 14.648, shown as 14.65
        // with its unit in a separate view. The kept 1000 B are not counted.
        assertEquals("14.65", text(activity.getWindow().getDecorView(), R.id.tv_clean_size));
        assertEquals("KB", text(activity.getWindow().getDecorView(), R.id.tv_clean_size_type));

        activity.findViewById(R.id.btn_junk_clean).performClick();
        // The APK's deletion is the sign that cleaning has run; the following idleFor lets the
        // delayed finish screen appear.
        waitUntilGone(apk);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(cacheDir.exists());
        assertFalse(apk.exists());
        assertFalse(leftover.exists());
        assertTrue(keep.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_junk_finish).getVisibility());
        assertEquals("14.65KB of junk cleaned", text(activity.getWindow().getDecorView(), R.id.tv_junk_size));
    }

    @Test
    public void uncheckedRowAndApkAreKept() throws Exception {
        JunkActivityNew activity = Robolectric.buildActivity(JunkActivityNew.class).setup().get();
        waitForScan(activity);
        ViewGroup rows = activity.findViewById(R.id.llyt_clean_item);
        // Clicking the checkbox unchecks the cache row, so its files must stay.
        rows.getChildAt(0).findViewById(R.id.cb_clean_junk).performClick();
        // Opening the APK row's header shows its list of APKs.
        rows.getChildAt(3).findViewById(R.id.rl_clean_junk_header).performClick();
        ListView apks = rows.getChildAt(3).findViewById(R.id.lv_junk_details);
        // The list makes its item views only after it is measured and laid out; otherwise
        // getChildAt(0) would be null.
        apks.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        apks.layout(0, 0, 800, 600);
        CheckBox apkBox = apks.getChildAt(0).findViewById(R.id.cb_junk_details);
        assertTrue(apkBox.isChecked());
        apkBox.performClick();
        // Unchecking the only APK brings the row to zero, which this row shows as "0 B", not as
        // "0.00B".
        assertEquals("0 B", text(rows.getChildAt(3), R.id.tv_clean_junk_size));

        activity.findViewById(R.id.btn_junk_clean).performClick();
        waitUntilGone(leftover);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(leftover.exists());
        assertTrue(cacheDir.exists());
        assertTrue(apk.exists());
        // Only the leftover folder's 7000 B are cleaned, shown as 6.84KB.
        assertEquals("6.84KB of junk cleaned", text(activity.getWindow().getDecorView(), R.id.tv_junk_size));
    }

    @Test
    public void cleanStorageShowsAlreadyCleanAndDoneCloses() throws Exception {
        // Empties the external storage, so the scan finds nothing and shows the finished screen
        // straight away.
        com.welvelio.cleaner.utils.FileUtil.deleteDirectory(Environment.getExternalStorageDirectory());
        JunkActivityNew activity = Robolectric.buildActivity(JunkActivityNew.class).setup().get();
        waitForScan(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_junk_finish).getVisibility());
        assertEquals("Your phone is already clean", text(activity.getWindow().getDecorView(), R.id.tv_junk_show));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_junk_clean).getVisibility());
        activity.findViewById(R.id.btn_junk_clean_comp).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Asks on another thread; the host answers size queries on the main looper, idled here. */
    private static CacheListItem appCache(CacheCleanUtils utils, ApplicationInfo app) throws Exception {
        // The query runs on another thread so the main looper can be idled here while it waits;
        // item.get() rethrows any failure as an ExecutionException.
        FutureTask<CacheListItem> item = new FutureTask<>(() -> utils.getAppCache(app));
        new Thread(item).start();
        for (int i = 0; i < 100 && !item.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return item.get();
    }

    @Test
    public void appCacheIsTheAskedPackagesOwn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo cached = new PackageInfo();
        cached.packageName = "com.example.cached";
        cached.applicationInfo = new ApplicationInfo();
        cached.applicationInfo.packageName = cached.packageName;
        cached.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(cached.packageName);
        stats.cacheSize = 4096;
        // Registers the package together with its stats, so a size query for it reports the
        // 4096-byte cache.
        shadowOf(app.getPackageManager()).addPackage(cached, stats);
        shadowOf(app.getPackageManager()).setApplicationIcon(cached.packageName, new ColorDrawable());
        CacheCleanUtils utils = new CacheCleanUtils(app);
        utils.getAllCache(); // finds the size query, as a scan does first

        assertEquals(4096, appCache(utils, cached.applicationInfo).cacheSize);
        // The app's own package was never given stats, so the query returns null for it.
        assertNull(appCache(utils, app.getApplicationInfo())); // no cache reported for this one
    }

    /** Counts the wave shifts the animators draw. */
    public static class CountingWave extends WaveView {
        int shifts;

        public CountingWave(Context context) {
            super(context);
        }

        @Override
        public void setWaveShiftRatio(float waveShiftRatio) {
            // Counts every call, including calls from animators still running.
            shifts++;
            super.setWaveShiftRatio(waveShiftRatio);
        }
    }

    @Test
    public void restartedWaveLeavesNoEarlierAnimatorRunning() {
        CountingWave wave = new CountingWave(RuntimeEnvironment.getApplication());
        WaveHelper helper = new WaveHelper(wave);
        // Two starts in a row, then cancel: any animator left over from the first start would keep
        // shifting the wave during the idle below.
        helper.startAnimation(); // the scan raises the level twice
        helper.startAnimation();
        helper.cancel();
        wave.shifts = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No shift in a second of looper time means neither start left an animator running.
        assertEquals(0, wave.shifts);
    }
}
