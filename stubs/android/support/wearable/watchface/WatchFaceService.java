/*
 * Stand-in for android.support.wearable.watchface.WatchFaceService (Android Wear support
 * library). This is a small replacement written for this project, not the real library.
 *
 * A WallpaperService whose Engine adds the watch-face callbacks:
 *  - onTimeTick(): called every minute (ACTION_TIME_TICK, registered while the engine lives).
 *  - onAmbientModeChanged(boolean) / isInAmbientMode(): ambient state. The platform's own
 *    ambient callback for wallpapers (onAmbientModeChanged(boolean, long), sent only to
 *    wallpapers that declare ambient support) is routed here too.
 *  - onTapCommand(tapType, x, y, eventTime): when the current WatchFaceStyle accepts tap events,
 *    touches become TAP_TYPE_TOUCH on down, TAP_TYPE_TAP on an up close to the down point, and
 *    TAP_TYPE_TOUCH_CANCEL otherwise; the wallpaper tap command (WallpaperManager.COMMAND_TAP)
 *    becomes TAP_TYPE_TAP.
 *  - onApplyWindowInsets(WindowInsets): called by the platform with the window insets where it
 *    does so for wallpapers; a host may call it itself.
 *
 * Host hooks (public, for driving an engine without the watch system):
 *  - Engine.setAmbientMode(boolean): enter/leave ambient mode; calls onAmbientModeChanged when
 *    the state changes.
 *  - Engine.dispatchTap(int tapType, int x, int y): delivers a tap command now.
 *  - Engine.getWatchFaceStyle(): the style last set by the face.
 */
package android.support.wearable.watchface;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;
import android.view.WindowInsets;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public abstract class WatchFaceService extends WallpaperService {

    /** The user has put a finger down on the screen. */
    public static final int TAP_TYPE_TOUCH = 0;
    /** The touch that started with TAP_TYPE_TOUCH did not end as a tap. */
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    /** The user has tapped the screen. */
    public static final int TAP_TYPE_TAP = 2;

    /** Marks an int that holds one of the TAP_TYPE_* values. */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
    public @interface TapType {
    }

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WallpaperService.Engine {
        private boolean mAmbient;
        private WatchFaceStyle mStyle;
        private float mDownX;
        private float mDownY;
        private boolean mTouchActive;
        private boolean mTimeTickRegistered;
        private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onTimeTick();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            setTouchEventsEnabled(true);
            registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            mTimeTickRegistered = true;
        }

        @Override
        public void onDestroy() {
            if (mTimeTickRegistered) {
                mTimeTickRegistered = false;
                unregisterReceiver(mTimeTickReceiver);
            }
            super.onDestroy();
        }

        /**
         * The style is only stored here. The library engine passes it on to the watch system,
         * which applies it to peek cards and system UI, so none of that happens with this stub.
         */
        public void setWatchFaceStyle(WatchFaceStyle style) {
            mStyle = style;
        }

        /** Host hook: the style last set by the face, or null. */
        public WatchFaceStyle getWatchFaceStyle() {
            return mStyle;
        }

        /** Called once a minute. */
        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public boolean isInAmbientMode() {
            return mAmbient;
        }

        /** Host hook: enters or leaves ambient mode. */
        public void setAmbientMode(boolean ambient) {
            if (mAmbient != ambient) {
                mAmbient = ambient;
                onAmbientModeChanged(ambient);
            }
        }

        /** The platform's ambient callback for wallpapers (API 28+), routed to setAmbientMode. */
        public void onAmbientModeChanged(boolean inAmbientMode, long animationDuration) {
            setAmbientMode(inAmbientMode);
        }

        /** Receives the window insets (isRound() tells the screen shape). */
        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onTapCommand(@TapType int tapType, int x, int y, long eventTime) {
        }

        /** Host hook: delivers a tap command with the current uptime. */
        public void dispatchTap(@TapType int tapType, int x, int y) {
            onTapCommand(tapType, x, y, SystemClock.uptimeMillis());
        }

        private boolean acceptsTaps() {
            return mStyle != null && mStyle.getAcceptsTapEvents();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (!acceptsTaps() || mAmbient) {
                return;
            }
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mTouchActive = true;
                    onTapCommand(TAP_TYPE_TOUCH, x, y, event.getEventTime());
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTouchActive) {
                        mTouchActive = false;
                        float slop = ViewConfiguration.get(WatchFaceService.this).getScaledTouchSlop();
                        boolean tap = Math.abs(event.getX() - mDownX) <= slop
                                && Math.abs(event.getY() - mDownY) <= slop;
                        onTapCommand(tap ? TAP_TYPE_TAP : TAP_TYPE_TOUCH_CANCEL, x, y, event.getEventTime());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mTouchActive) {
                        mTouchActive = false;
                        onTapCommand(TAP_TYPE_TOUCH_CANCEL, x, y, event.getEventTime());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            if (WallpaperManager.COMMAND_TAP.equals(action) && acceptsTaps() && !mTouchActive) {
                onTapCommand(TAP_TYPE_TAP, x, y, SystemClock.uptimeMillis());
            }
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }
    }
}
