/*
 * Prepares a Robolectric watch for the launcher tests and gives them ways to drive and read it.
 * startApplication registers the APPS rows as launcher activities, takes the WMLApplication, polls
 * until the first-launch fill has sent its broadcast, posts a sticky battery state and drains the
 * main looper. idle, idleFor and settle move the main looper along, while swipe and tap send fixed
 * MotionEvent sequences. overlay, findText and collectTexts walk windows and view trees.
 * resetProcessState clears static singletons by reflection, and the tests' setUp calls it before
 * startApplication so the new application starts from a blank process.
 */
package com.drabenix.wearminilauncher.watch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WMLApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the watch-launcher tests: apps installed on the watch before the launcher's
 * first start, the start itself, and reading what is on screen.
 */
public final class WatchTestSupport {

    /**
     * Each row is package, launcher activity class and label, read as app[0], app[1] and app[2] by
     * startApplication.
     */
    public static final String[][] APPS = {
            {"com.example.mail", "com.example.mail.InboxActivity", "Mail"},
            {"com.example.maps", "com.example.maps.MapActivity", "Maps"},
            {"com.example.timer", "com.example.timer.TimerActivity", "Timer"},
    };

    /**
     * Only static helpers, so no instances.
     */
    private WatchTestSupport() {
    }

    /** Installs APPS (launcher activities), then creates WMLApplication and waits for its first-launch fill. */
    public static WMLApplication startApplication() throws InterruptedException {
        // The packages go in through the system context's package manager. Under the test class's
        // lazy application loading, the getApplication call below is what creates WMLApplication,
        // so installing first means the first-launch fill already sees these apps.
        PackageManager pm = ((Context) ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager();
        ShadowPackageManager spm = shadowOf(pm);
        for (String[] app : APPS) {
            installApp(spm, app[0], app[1], app[2]);
        }
        WMLApplication application = (WMLApplication) RuntimeEnvironment.getApplication();
        // The first-launch table fill runs on a thread and ends with this broadcast.
        long end = System.currentTimeMillis() + 120000;
        // Polls every 20 ms for at most 120 s. Only the action is compared, so any recorded
        // broadcast with this action ends the wait.
        while (!hasBroadcast(application, "com.drabenix.wearminilauncher.ACTION_APP_LIST_MODIFIED")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the first launch did not fill the app table");
            }
            Thread.sleep(20);
        }
        // The watch's own battery, a sticky broadcast the system keeps.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        // Drains the main looper so the sticky battery intent and anything posted when the fill
        // finished are delivered before a test begins.
        idle();
        return application;
    }

    /**
     * Looks at every broadcast the shadow application has recorded, so once an intent with the
     * action has been sent this stays true. The context must be an Application, or the cast
     * throws.
     */
    static boolean hasBroadcast(Context context, String action) {
        for (Intent intent : shadowOf((android.app.Application) context).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes pkg visible twice: as an installed package carrying the label, and as an activity
     * answering MAIN with CATEGORY_LAUNCHER, the query a launcher uses to list apps. Both labels
     * are nonLocalized, so no string resource is needed.
     */
    public static void installApp(ShadowPackageManager spm, String pkg, String activity, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        spm.installPackage(pi);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(pkg, activity);
        ActivityInfo act = spm.addActivityIfNotPresent(cn);
        act.nonLocalizedLabel = label;
        spm.addIntentFilterForActivity(cn, filter);
    }

    /**
     * Runs only tasks already due, without moving the clock, so delayed posts such as animations
     * and gesture timeouts stay queued until idleFor.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations and gesture timeouts run out. */
    public static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The drawer's overlay window (DrawerService's main_view), once its layout is inflated. */
    public static View overlay() {
        // WindowManagerGlobal holds the root of every window added in the process. The first root
        // containing main_container is returned.
        for (View view : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.findViewById(R.id.main_container) != null) {
                return view;
            }
        }
        throw new AssertionError("no drawer overlay window");
    }

    /** A one-finger swipe on the edge handle from its place to x (screen pixels). */
    public static void swipe(View handle, float fromX, float toX, float y) {
        // All four events share one downTime and are 20 ms apart, with a move at the midpoint. For
        // example, 20 to 260 gives moves at 140 and 260. The 500 ms idle lets the resulting
        // animation finish.
        long t = android.os.SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, y, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        idleFor(500);
    }

    /** A finger tap (down, up) on a view, then the double-tap timeout runs out. */
    public static void tap(View view) {
        // Touches at (5, 5) in the view's own coordinates. The 1000 ms idle is longer than the
        // platform double-tap timeout, so a listener waiting to rule out a second tap gets its
        // single-tap callback.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(1000);
    }

    /** Lets background loads (AsyncTask, threads) finish and their results reach the main thread. */
    public static void settle() throws InterruptedException {
        // Alternates real sleeps with looper time for ten rounds, about 300 ms of wall time and
        // 500 ms of looper time. Other threads get to run, and their posts to the main thread then
        // get drained.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idleFor(50);
        }
    }

    /** The visible TextView under root showing text, or null. */
    public static TextView findText(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree. The search is depth-first and
        // returns the first exact text match, or null.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Forgets the process-wide singletons the program keeps (event bus, data-layer helper, screen
     * keeper) and the stand-in's record, as a new process would.
     */
    public static void resetProcessState() throws Exception {
        // EventBus.getDefault builds a new bus when defaultInstance is null, so subscribers
        // registered by services of earlier tests are dropped. The other fields go back to null,
        // or to 0 for the int volumeState.
        setStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        setStatic(com.drabenix.wearminilauncher.core.WearApiHelper.class, "mSingleInstance", null);
        setStatic(com.drabenix.wearminilauncher.core.ScreenOn.class, "instance", null);
        setStatic(com.drabenix.wearminilauncher.WMLApplication.class, "googleApiClient", null);
        setStatic(com.drabenix.wearminilauncher.ui.view.AssistiveTouchBoardView.class, "volumeState", 0);
        com.google.android.gms.wearable.WearableStandIn.clear();
    }

    /**
     * getDeclaredField finds only fields declared on cls itself, and a renamed field throws
     * NoSuchFieldException. The null receiver works only for static fields.
     */
    private static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Texts of the visible TextViews under root, in tree order. */
    public static void collectTexts(View view, List<String> out) {
        // Pre-order walk that skips subtrees that are not VISIBLE and TextViews with null or empty
        // text. The list order is therefore parent before children, and children by index.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
