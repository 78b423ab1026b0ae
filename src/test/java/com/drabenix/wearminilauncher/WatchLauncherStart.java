package com.drabenix.wearminilauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.service.DrawerService;
import com.drabenix.wearminilauncher.ui.activity.WearActivity;
import com.drabenix.wearminilauncher.watch.WatchTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Start command of the watch launcher: WMLApplication's first launch, then WearActivity with the
 * DrawerService overlay running. Saves target/watch-launcher.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WMLApplication.class, qualifiers = "w320dp-h320dp-round-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WatchLauncherStart {

    @Test
    public void start() throws Exception {
        WMLApplication app = WatchTestSupport.startApplication();
        ActivityController<WearActivity> controller = Robolectric.buildActivity(WearActivity.class).setup();
        WatchTestSupport.idle();
        // The activity starts the drawer service; the host creates it.
        Robolectric.buildService(DrawerService.class).create().startCommand(0, 1);
        WatchTestSupport.idle();

        View decor = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/watch-launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        WatchTestSupport.collectTexts(decor, texts);
        for (AppEntity e : AppEntity.listAll(AppEntity.class)) System.out.println("App: " + e.getName() + " " + e.getPackageName() + "/" + e.getActivityName() + " " + e.getIconUri());
        System.out.println("Screen texts: " + texts);
    }
}
