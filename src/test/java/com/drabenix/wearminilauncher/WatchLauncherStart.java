package com.drabenix.wearminilauncher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.drabenix.wearminilauncher.service.DrawerService;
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
 * creates the DrawerService it starts. Saves target/watch-launcher.png (the settings list with the
 * drawer overlay) and target/watch-launcher-drawer.png (the app drawer opened by the edge handle),
 * and prints the texts on each.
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
        Intent drawerIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DrawerService.class, drawerIntent).create().startCommand(0, 1);
        WatchTestSupport.idle();

        View decor = activity.getWindow().getDecorView();
        View overlay = WatchTestSupport.overlay();
        save(decor, overlay, "target/watch-launcher.png");

        WatchTestSupport.swipe(overlay.findViewById(R.id.launcher), 2, 300, 160);
        WatchTestSupport.settle();
        save(decor, overlay, "target/watch-launcher-drawer.png");
    }

    /** Draws the activity and the overlay window where they sit on screen; prints their texts. */
    private static void save(View decor, View overlay, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        int[] at = new int[2];
        overlay.getLocationOnScreen(at);
        canvas.translate(at[0], at[1]);
        overlay.draw(canvas);
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        WatchTestSupport.collectTexts(decor, texts);
        WatchTestSupport.collectTexts(overlay, texts);
        System.out.println(file + ": " + texts);
    }
}
