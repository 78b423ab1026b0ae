/*
 * Starts the whole watch launcher under Robolectric on a round 320-dp screen and renders its
 * windows to PNG files. The test starts the application through WatchTestSupport, builds and sets
 * up WearActivity, then creates and starts every service that was asked for. It saves a first
 * image, swipes on the overlay's launcher view, and saves a second. save draws every window the
 * window manager holds at its screen position onto a single bitmap, and prints the texts found in
 * each window.
 */
package com.drabenix.wearminilauncher;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.drabenix.wearminilauncher.ui.activity.WearActivity;
import com.drabenix.wearminilauncher.watch.WatchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command of the watch launcher (mvn -q -o test -Dtest=WatchLauncherStart): a few apps are
 * installed, WMLApplication's first launch fills its app table, WearActivity starts and the host
 * creates the services it starts (DrawerService, AssistiveTouchService). Saves
 * target/watch-launcher.png (the settings list with the drawer overlay, the assistive button and,
 * on this round screen, the user guide) and target/watch-launcher-drawer.png (the app drawer opened
 * by the edge handle), and prints the texts on each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WMLApplication.class, qualifiers = "w320dp-h320dp-round-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WatchLauncherStart {

    @Test
    public void start() throws Exception {
        WMLApplication app = WatchTestSupport.startApplication();
        WearActivity activity = Robolectric.buildActivity(WearActivity.class).setup().get();
        WatchTestSupport.idle();
        Intent started;
        // Pops the started-service intents one by one until none are left, so a service that
        // starts another one during its start command is also picked up.
        while ((started = shadowOf(app).getNextStartedService()) != null) {   // DrawerService, AssistiveTouchService
            // Loads the service class named in the intent's component and checks that it is a
            // Service.
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            // Runs onCreate, then onStartCommand with flags 0 and start id 1, as the system would.
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        }
        // Lets the work that the services posted run before the screen is captured.
        WatchTestSupport.idle();

        // The decor view fixes the size of the saved image.
        View decor = activity.getWindow().getDecorView();
        View overlay = WatchTestSupport.overlay();
        WatchTestSupport.idleFor(1500);   // the round screen's user guide fades in
        save(decor, "target/watch-launcher.png");

        WatchTestSupport.swipe(overlay.findViewById(R.id.launcher), 2, 300, 160);
        WatchTestSupport.settle();
        save(decor, "target/watch-launcher-drawer.png");
    }

    /** Draws the activity and the windows over it where they sit on screen; prints their texts. */
    private static void save(View decor, String file) throws Exception {
        // Sized to the activity's window, so any part of another window outside it is clipped.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Any area no window covers stays black.
        canvas.drawColor(Color.BLACK);
        List<String> texts = new ArrayList<>();
        // Windows are drawn in list order, so a later window paints over an earlier one.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            // save and restore keep each window's translation from carrying over to the next one.
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
            WatchTestSupport.collectTexts(window, texts);
        }
        // The path is relative to the working directory, so the folder is created there first.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the file name followed by the texts collected from all the windows.
        System.out.println(file + ": " + texts);
    }
}
