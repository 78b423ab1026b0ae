/*
 * Renders each of the four faces on a round and a square screen and writes each frame to a PNG
 * under target/ so it can be looked at. Each pass builds its own FaceHost, draws one frame, prints
 * the class of the scene the shared Director is running, and stops the host before the next one
 * starts.
 */
package com.renrifen.watchface;

import com.drabenix.wearminilauncher.WMLApplication;
import android.graphics.Bitmap;

import com.renrifen.watchface.nodes.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command of the watch face: creates WatchFace and its engine on a 320x320 surface, round
 * and square, draws one frame per face into target/watchface-<face>[-square].png and prints which
 * face (scene) each shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WMLApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceStart {
    @Test
    public void start() throws Exception {
        // Each value is stored as "watch_face" before the service starts, which selects the scene
        // that draws.
        for (String face : new String[]{"wmw", "moto", "huawei", "asus"}) {
            for (boolean round : new boolean[]{true, false}) {
                // A new host per pass, so every face starts from the same state and the same fixed
                // time.
                FaceHost host = new FaceHost(face, round);
                Bitmap frame = host.draw();
                // The round frame has no suffix: "wmw" round gives watchface-wmw.png and square
                // gives watchface-wmw-square.png.
                String name = "watchface-" + face + (round ? "" : "-square") + ".png";
                FaceHost.save(frame, name);
                System.out.println(name + ": watch_face=" + face + " shows "
                        + Director.sharedDirector().getRunningScene().getClass().getSimpleName()
                        + (round ? " (round)" : " (square)"));
                // Stopping here keeps two engines from running at once, since the next host's
                // scene replaces the shared Director's.
                host.stop();
            }
        }
    }
}
