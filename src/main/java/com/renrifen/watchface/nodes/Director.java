/*
 * Singleton that holds the running scene, the window and game sizes, the clock's time zone and the
 * frame timer. The service sets mContext and the sizes, hands a scene to runWithScene or
 * replaceScene, and calls onDraw once per frame. onDraw derives the time step from the previous
 * frame and scales the canvas from game units to window pixels before visiting the scene.
 */
package com.renrifen.watchface.nodes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.format.Time;

import com.renrifen.watchface.types.CCRect;
import com.renrifen.watchface.types.CCSize;

/**
 * Runs one scene and draws it on a Canvas. The scene is laid out in a square "game" area
 * (setGameSize) that is scaled to the window (setWinSize): getGameScaleX/Y = win / game. Every
 * frame clears to black, steps the running actions, then visits the scene.
 */
public class Director {
    private static Director sInstance;
    /** The watch-face service; textures and fonts are loaded through it. */
    public static Context mContext;

    private CCSize actualWinSize = new CCSize(0, 0);
    private CCSize winSize = new CCSize(0, 0);
    private CCSize gameSize = new CCSize(320, 320);
    private Scene runningScene;
    private String timeZone;
    private long lastFrame = -1;

    public static synchronized Director sharedDirector() {
        if (sInstance == null) {
            sInstance = new Director();
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setActualWinSize(CCRect rect) {
        actualWinSize = new CCSize(rect.size.width, rect.size.height);
    }

    public CCSize getActualWinSize() {
        return actualWinSize;
    }

    public void setWinSize(CCRect rect) {
        winSize = new CCSize(rect.size.width, rect.size.height);
    }

    public CCSize getWinSize() {
        return winSize;
    }

    public void setGameSize(CCRect rect) {
        gameSize = new CCSize(rect.size.width, rect.size.height);
    }

    public CCSize getGameSize() {
        return gameSize;
    }

    /**
     * A 400-pixel window with the default 320 game width gives 1.25; a zero game size falls back
     * to 1 instead of dividing by zero.
     */
    public float getGameScaleX() {
        return gameSize.width == 0 ? 1f : winSize.width / gameSize.width;
    }

    public float getGameScaleY() {
        return gameSize.height == 0 ? 1f : winSize.height / gameSize.height;
    }

    /** null returns to the device's default zone. */
    public void updateTimeZone(String tz) {
        timeZone = tz;
    }

    /** Now, in the current time zone. */
    public Time getCurrentTime() {
        // A new Time on each call, set to now in the chosen zone or, when the zone is null, the
        // device default.
        Time t = timeZone == null ? new Time() : new Time(timeZone);
        t.setToNow();
        return t;
    }

    public Scene getRunningScene() {
        return runningScene;
    }

    public void runWithScene(Scene scene) {
        replaceScene(scene);
    }

    /** Exits the running scene (if any), then enters the new one; the same scene may be passed. */
    public void replaceScene(Scene scene) {
        // Only a running scene is exited, so onExit is not called twice; passing the running scene
        // again exits it and then enters it again.
        if (runningScene != null && runningScene.isRunning()) {
            runningScene.onExit();
        }
        runningScene = scene;
        if (scene != null) {
            scene.onEnter();
        }
    }

    public void end() {
        if (runningScene != null && runningScene.isRunning()) {
            runningScene.onExit();
        }
        runningScene = null;
        // Resetting lastFrame makes the first frame after a restart step actions by 0 instead of
        // by the whole gap.
        lastFrame = -1;
    }

    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        long now = SystemClock.uptimeMillis();
        // The first frame gets dt 0, and frames 16 ms apart give 0.016 seconds; lastFrame advances
        // even while no scene runs.
        float dt = lastFrame < 0 ? 0 : (now - lastFrame) / 1000f;
        lastFrame = now;
        Scene scene = runningScene;
        if (scene == null) {
            return;
        }
        scene.stepActions(dt);
        // save and restore keep the game scale out of the caller's canvas.
        canvas.save();
        canvas.scale(getGameScaleX(), getGameScaleY());
        scene.visit(canvas);
        canvas.restore();
    }
}
