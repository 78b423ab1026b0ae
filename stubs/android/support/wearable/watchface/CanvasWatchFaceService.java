/*
 * Stand-in for android.support.wearable.watchface.CanvasWatchFaceService (Android Wear support
 * library). This is a small replacement written for this project, not the real library.
 *
 * A WatchFaceService whose Engine draws with a Canvas: invalidate() schedules one frame on the
 * main thread, which locks the SurfaceHolder's canvas, calls onDraw(canvas, surfaceFrame) and
 * posts it. A frame is also drawn when the surface changes, needs a redraw, or becomes visible.
 *
 * Host hooks (public, for driving an engine without a wallpaper surface):
 *  - Engine.drawFrame(Canvas): calls onDraw(canvas, canvas bounds) at once, e.g. with a Canvas
 *    over a Bitmap, and returns nothing; the caller reads the Bitmap.
 *  - Engine.setAmbientMode(boolean) (inherited): enter/leave ambient mode.
 *  - Engine.dispatchTap(int, int, int) (inherited): deliver a tap command.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WatchFaceService.Engine {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private boolean mDrawPending;
        private final Runnable mDrawRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawPending = false;
                drawToSurface();
            }
        };

        /** Draws one frame; bounds is the drawing area. */
        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Schedules a frame on the main thread (several calls before it runs give one frame). */
        public void invalidate() {
            if (!mDrawPending) {
                mDrawPending = true;
                // The library schedules frames through the Choreographer so that a frame lines up
                // with the display refresh. This stub posts a plain Handler message, so the frame
                // runs on the next turn of the main loop.
                mHandler.post(mDrawRunnable);
            }
        }

        /** Same as invalidate(); may be called from any thread. */
        public void postInvalidate() {
            invalidate();
        }

        /** Host hook: draws one frame into the given canvas now. */
        public void drawFrame(Canvas canvas) {
            onDraw(canvas, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
        }

        private void drawToSurface() {
            SurfaceHolder holder = getSurfaceHolder();
            if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, holder.getSurfaceFrame());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        /** Also redraws, so the face shows its ambient/interactive look at once. */
        @Override
        public void setAmbientMode(boolean ambient) {
            boolean changed = ambient != isInAmbientMode();
            super.setAmbientMode(ambient);
            if (changed) {
                invalidate();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            invalidate();
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            super.onSurfaceRedrawNeeded(holder);
            drawToSurface();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                invalidate();
            }
        }

        @Override
        public void onDestroy() {
            mHandler.removeCallbacks(mDrawRunnable);
            mDrawPending = false;
            super.onDestroy();
        }
    }
}
