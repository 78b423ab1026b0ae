/*
 * Plays an animated GIF decoded with android.graphics.Movie, either from a raw resource or from a
 * file that ResourceDownloader caches and hands back on the main thread. setMovie swaps in the
 * movie, resets the clock and asks for layout and redraw. onMeasure sizes the view to the movie's
 * pixel size within the measure spec. onDraw maps elapsed uptime to a frame, scales that frame to
 * fit and centres it, and schedules the next draw while playing. mStart and mPausedTime are shared
 * by setPaused and onDraw, so a pause freezes a frame and a resume continues from it.
 */
package com.drabenix.wearminilauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.drabenix.wearminilauncher.core.ResourceDownloader;

import java.io.File;

/**
 * Plays an animated GIF, from a resource or from a URL (downloaded once by ResourceDownloader).
 */
public class GifMovieView extends View {

    private Movie mMovie;
    private boolean mPaused;
    private long mStart;
    /**
     * Position in the movie, in ms, that was last drawn. While playing, each draw recomputes it;
     * while paused, it holds the frozen frame.
     */
    private int mPausedTime;

    public GifMovieView(Context context) {
        super(context);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        setMovie(Movie.decodeStream(getResources().openRawResource(resId)));
    }

    /**
     * The callback runs on the main thread, so it may call setMovie, which touches the view. A
     * failed download keeps whatever movie was shown before.
     */
    public void setRemoteResource(String url) {
        new ResourceDownloader(getContext(), new ResourceDownloader.DownloadCallback() {
            @Override
            public void onProgressUpdated(long current, long total) {
            }

            @Override
            public void onCompleted(boolean success, File file) {
                if (success) {
                    setMovie(Movie.decodeFile(file.getPath()));
                }
            }
        }).start(url);
    }

    public void setPaused(boolean paused) {
        // Only a change from paused to playing moves mStart back. Example: paused at 400 ms and
        // resumed at uptime 10 000 gives mStart 9 600, so the next draw shows 400 ms again.
        if (mPaused != paused && !paused) {
            // Resume from the frame shown when paused.
            mStart = SystemClock.uptimeMillis() - mPausedTime;
        }
        mPaused = paused;
        invalidate();
    }

    private void setMovie(Movie movie) {
        mMovie = movie;
        mStart = SystemClock.uptimeMillis();
        mPausedTime = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null || mMovie.width() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                resolveSize(mMovie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0) return;
        // A movie that reports duration 0 uses 1000 instead, so the modulo below never divides by
        // zero.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        if (!mPaused) {
            // Example: mStart 1 000, now 3 500, duration 1 200 gives (2 500 % 1 200) = 100 ms into
            // the loop.
            mPausedTime = (int) ((SystemClock.uptimeMillis() - mStart) % duration);
        }
        mMovie.setTime(mPausedTime);
        // The smaller ratio keeps the whole frame visible. Example: a 320×320 view and a 160×80
        // movie give min(2, 4) = 2. The frame is drawn 320×160 and shifted down by (320 − 160) / 2
        // = 80.
        float scale = Math.min(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // Redraws chain frame after frame only while playing. When paused, drawing stops until
        // setPaused or setMovie invalidates the view.
        if (!mPaused) {
            postInvalidateOnAnimation();
        }
    }
}
