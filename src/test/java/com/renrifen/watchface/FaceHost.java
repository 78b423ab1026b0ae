/*
 * Starts the watch face under Robolectric the way a watch would, then draws frames, sends taps and
 * reads the shown label texts. The constructor first fixes the screen shape, the clock, the chosen
 * face and a sticky battery broadcast, because the service and engine built afterwards read them
 * while they start. It then calls the engine callbacks in the order a watch sends them: create,
 * surface created, surface changed, insets, visibility. Every action that may post work to the
 * main looper ends with idle(), so callers see its effects at once.
 */
package com.renrifen.watchface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import com.renrifen.watchface.miniwatchface.WatchFace;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Label;
import com.renrifen.watchface.nodes.Node;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Test host: starts WatchFace as the watch does (service, engine, surface, insets) and draws frames. */
public final class FaceHost {
    public final ServiceController<WatchFace> controller;
    public final WatchFace service;
    public final CanvasWatchFaceService.Engine engine;

    /** Starts the face with "watch_face" = face on a 320x320 round or square screen at 10:08:30, 16 Dec 2026. */
    public FaceHost(String face, boolean round) {
        // Set before the service is built so the configuration it starts under has the chosen
        // shape; the 320 dp at mdpi gives the same 320 px that draw() uses.
        RuntimeEnvironment.setQualifiers("w320dp-h320dp-" + (round ? "round" : "notround") + "-mdpi");
        Calendar c = Calendar.getInstance();
        // Only the fields named here are set; the milliseconds keep the value from getInstance(),
        // so only the clock down to the second is fixed.
        c.set(2026, Calendar.DECEMBER, 16, 10, 8, 30);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        // commit() writes synchronously, so the face choice is stored before the service reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("watch_face", face).commit();
        // The watch's own battery, as the system keeps it (sticky ACTION_BATTERY_CHANGED): 76 %, discharging.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // create() runs the service's onCreate before the engine exists.
        controller = Robolectric.buildService(WatchFace.class).create();
        service = controller.get();
        engine = service.onCreateEngine();
        engine.onCreate(null);
        engine.onSurfaceCreated(null);
        // The 320x320 surface size matches the bitmap draw() renders into, so pixel positions in
        // tests line up.
        engine.onSurfaceChanged(null, 0, 320, 320);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        engine.onVisibilityChanged(true);
        // Runs whatever start-up steps the callbacks posted, so the first scene is running when
        // the constructor returns.
        idle();
    }

    /**
     * Runs every task already queued on the main looper; scene changes and message handling only
     * take effect once this runs.
     */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call renders into a fresh ARGB bitmap by calling drawFrame directly, so no surface is
     * needed and no earlier frame shows through.
     */
    public Bitmap draw() {
        Bitmap bmp = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        engine.drawFrame(new Canvas(bmp));
        return bmp;
    }

    /** A tap at screen pixels (x, y): touch then tap, as the watch sends them. */
    public void tap(int x, int y) {
        // The touch is sent before the tap, so a handler that reacts to either one still sees them
        // in the watch's order.
        engine.dispatchTap(CanvasWatchFaceService.TAP_TYPE_TOUCH, x, y);
        engine.dispatchTap(CanvasWatchFaceService.TAP_TYPE_TAP, x, y);
        idle();
    }

    public void stop() {
        // The engine is destroyed before the service, the same order in which they were created.
        engine.onDestroy();
        controller.destroy();
        idle();
    }

    /** Texts of the labels the running scene shows in a frame drawn now (visible ones, with visible parents). */
    public List<String> texts() {
        draw();
        List<String> out = new ArrayList<>();
        // The Director is shared, so this reads the scene of the face that is running now,
        // whichever host started it.
        collect(Director.sharedDirector().getRunningScene(), out);
        return out;
    }

    private static void collect(Node n, List<String> out) {
        // A hidden node returns before its children are visited, so labels under a hidden parent
        // never count even if they are visible themselves.
        if (n == null || !n.getVisible()) {
            return;
        }
        // Blank labels are dropped and the others are trimmed; a label " 30 " is reported as "30".
        if (n instanceof Label && ((Label) n).getString().trim().length() > 0) {
            out.add(((Label) n).getString().trim());
        }
        for (Node c : n.getChildren()) {
            collect(c, out);
        }
    }

    public static File save(Bitmap bmp, String name) throws Exception {
        // The path is relative to the working directory; FileOutputStream throws if the target
        // folder does not exist. PNG is lossless, so the 100 has no effect.
        File f = new File("target/" + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
