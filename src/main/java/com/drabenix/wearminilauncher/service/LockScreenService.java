/*
 * Keeps a small floating overlay on screen that either holds a bright-screen wake lock (lock mode)
 * or, once an app has been chosen, lets the screen doze and relaunches that app when the screen
 * wakes. The DisplayManager listener and the screen on/off receiver drive this, and they share the
 * flags screenIsOff, appMode, app and currentDisplayState, which gestures on the overlay also
 * change. A tap toggles the mode, a double tap stops the service, and a long tap lets the user
 * drag the overlay to one of four edge positions, which is saved in preferences. The chosen app
 * arrives as a DoubleTappedAppEvent through EventBus.
 */
package com.drabenix.wearminilauncher.service;

import android.animation.Animator;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WMLApplication;
import com.drabenix.wearminilauncher.common.CommonUtils;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.Position;
import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.core.bus.DoubleTappedAppEvent;
import com.drabenix.wearminilauncher.ui.view.GestureDoubleTap;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class LockScreenService extends Service {
    final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {

        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            try {
                // A doze or doze-suspend state releases the wake lock so the screen may dim. Any
                // other state counts as awake: in app mode the saved app is relaunched once per
                // screen-off, otherwise the lock is taken again. A null display surfaces as a
                // NullPointerException and is swallowed by the catch below.
                if (displayManager.getDisplay(displayId).getState() == Display.STATE_DOZE
                        || displayManager.getDisplay(displayId).getState() == Display.STATE_DOZE_SUSPEND) {
                    releaseScreen();
                } else {
                    if (appMode) {
                        if (screenIsOff) {
                            triggerAppClick(app);
                            // Clearing the flag here stops the ACTION_SCREEN_ON receiver from
                            // launching the same app a second time for this wake.
                            screenIsOff = false;

                        }
                    } else {
                        lockScreen();
                    }


                }
                // Stored for the screen-on receiver, which only acts when the last state seen here
                // is STATE_ON.
                currentDisplayState = displayManager.getDisplay(displayId).getState();
            } catch (NullPointerException ignore) {
            }
        }
    };
    private static final String TAG = LockScreenService.class.getSimpleName();
    /**
     * Static so isRunning() can be queried without a service instance; it is set in onCreate and
     * cleared in onDestroy.
     */
    private static boolean running;
    private DisplayManager displayManager;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    /**
     * Set by ACTION_SCREEN_OFF and cleared once a wake has been handled, either by the display
     * listener or by the receiver.
     */
    private boolean screenIsOff;
    /**
     * True while the chosen app's icon is shown and the wake lock is released.
     */
    private boolean appMode;
    private AppEntity app;
    private ImageView lockIcon;
    private WindowManager mWindowManager;
    private View mainView;
    private GestureDoubleTap gestureDoubleTap;
    private GestureDetector gestureDetector;
    /**
     * Starts at 0, the value of Display.STATE_UNKNOWN, so the screen-on receiver does nothing
     * until the display listener has reported a state.
     */
    private int currentDisplayState;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Relaunches only in app mode, and only when the display listener has not already
                // done so for this wake.
                if (currentDisplayState == Display.STATE_ON) {
                    if (appMode && screenIsOff) {
                        triggerAppClick(app);
                    }
                    screenIsOff = false;
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Only marks the screen as off; the flag is consumed on the next wake.
                screenIsOff = true;
            }
        }
    };
    /**
     * Euclidean distance in pixels between a screen point and a touch coordinate, computed in
     * float arithmetic; for example, (0,0) to (3,4) gives 5.
     */
    private double calculateDistance(Point position, PointF coord) {
        return Math.sqrt(
                (position.x - coord.x) * (position.x - coord.x) +
                (position.y - coord.y) * (position.y - coord.y)
        );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and shows the overlay again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is used only in the started state.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.drabenix.wearminilauncher.RETRIEVE_QUICK_SETTINGS");
        intentFilter.addAction("com.drabenix.wearminilauncher.ACTION_APP_LIST_MODIFIED");
        intentFilter.addAction("com.drabenix.wearminilauncher.APPLAUNCHED");
        intentFilter.addAction("com.drabenix.wearminilauncher.APPCLOSED");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(broadcastReceiver, intentFilter);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Created but not acquired here; it is held only through lockScreen().
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WatchFaceWakelockTag");

        // The display listener callbacks are delivered on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        // A main-thread handler puts these callbacks on the same thread as the receiver and the
        // touch handlers, so the shared flags are not touched concurrently.
        displayManager.registerDisplayListener(displayListener, handler);

        running = true;
        //Inflate the floating view layout we created
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Without an inflater no overlay can be built, so the service stops before any view is
        // added.
        if (mLayoutInflater == null) {
            stopSelf();
            return;
        }

        mainView = mLayoutInflater.inflate(R.layout.lock_screen_view, null);
        lockIcon = mainView.findViewById(R.id.lockscreen_icon);
        final View content = mainView.findViewById(R.id.content);

        SharedPreferences sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);

        int lockScreenLearnt = sharedPreferences.getInt("lock_screen_learnt", 0);

        // The hint toast shows on the first three starts (counter 0, 1, 2) and then on every third
        // one: 3 and 6 show it, 4 and 5 do not.
        if (lockScreenLearnt < 3 || lockScreenLearnt % 3 == 0) {
            Toast.makeText(this, getString(R.string.lock_screen_learning), Toast.LENGTH_LONG).show();
        }

        // The counter rises on every start, whether or not the toast was shown.
        sharedPreferences.edit().putInt("lock_screen_learnt", lockScreenLearnt + 1).apply();

        // This is the edge position saved by the drag handler below; it defaults to bottom middle.
        int positionId = sharedPreferences.getInt("lock_screen_position", Position.BOTTOM_MIDDLE.id);
        Position position = Position.fromId(positionId);

        // A wrap-content system alert window, so the overlay takes only the size of its content
        // until a drag enlarges it.
        final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                33620264,
                PixelFormat.TRANSPARENT);


        try {


            // privateFlags is not reachable through the public API, so it is read and ORed through
            // reflection. If that fails, the error is logged and the window is added without it.
            Field field = WindowManager.LayoutParams.class.getField("privateFlags");
            //getting the value
            Integer value = (Integer) field.get(windowParams);
            //setting the value
            field.setInt(windowParams, value | 0x00000040);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            WMLApplication.debug(CommonUtils.getStackTrace(e));
        }

        // The saved Position's gravity pins the window to that edge of the screen.
        windowParams.gravity = position.getGravity();

        mWindowManager.addView(mainView, windowParams);

        // The screen centre in pixels is the reference for the four drop targets and the animation
        // targets.
        final int centerX = Utils.getScreenWidth(this) / 2;
        final int centerY = Utils.getScreenHeight(this) / 2;

        // xMargin shifts the dragged content left of the finger. yMargin is subtracted when the
        // animation target is centred on an edge.
        final int xMargin = Utils.dipToPixel(this, 30);
        final int yMargin = Utils.dipToPixel(this, 24);

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            // Per-listener flag: it is true from the first move until the finger lifts, so the
            // content is enlarged only once per drag.
            public boolean isInMoveMode;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        isInMoveMode = false;
                        Point top = new Point(centerX, 0);
                        Point left = new Point(0, centerY);
                        Point right = new Point(Utils.getScreenWidth(LockScreenService.this), centerY);
                        Point bottom = new Point(centerX, Utils.getScreenHeight(LockScreenService.this));
                        // The touch point is taken minus xMargin so it matches where the content
                        // was drawn during the move.
                        PointF currentCoord = new PointF(event.getRawX() - xMargin, event.getRawY());
                        double distTop = calculateDistance(top, currentCoord);
                        double distLeft = calculateDistance(left, currentCoord);
                        double distRight = calculateDistance(right, currentCoord);
                        double distBottom = calculateDistance(bottom, currentCoord);

                        Position nearestPosition = Position.LEFT_MIDDLE;
                        // Picks the nearest of the four edge midpoints; ties go to top, then
                        // right, then bottom, with left as the fallback. Example: on a 320x320
                        // screen with xMargin at 30 px, a release at (200,300) gives the point
                        // (170,300), about 22.4 from bottom (160,320), so BOTTOM_MIDDLE wins.
                        double smallestDist = Math.min(distBottom, Math.min(distRight, Math.min(distTop, distLeft)));
                        if (smallestDist == distTop) {
                            nearestPosition = Position.TOP_MIDDLE;
                        } else if (smallestDist == distRight) {
                            nearestPosition = Position.RIGHT_MIDDLE;
                        } else if (smallestDist == distBottom) {
                            nearestPosition = Position.BOTTOM_MIDDLE;
                        }

                        // Saved at once so the next start of the service places the window here.
                        sharedPreferences.edit().putInt("lock_screen_position", nearestPosition.id).apply();
                        int xTrans = 0;
                        // The defaults are the left target: x 0 and y centred minus half the
                        // margin; with centerY 160 and yMargin 24 that gives 148.
                        int yTrans = (int) (centerY - (yMargin / 2.0f));
                        switch (nearestPosition) {
                            case TOP_MIDDLE:
                                xTrans = (int) (centerX - (yMargin / 2.0f));
                                yTrans = 0;
                                break;
                            case RIGHT_MIDDLE:
                                // The right target keeps the default y; x is the width minus
                                // yMargin, for example 320 − 24 = 296.
                                xTrans = Utils.getScreenWidth(LockScreenService.this) - yMargin;

                                break;
                            case BOTTOM_MIDDLE:
                                xTrans = (int) (centerX - (yMargin / 2.0f));
                                yTrans = Utils.getScreenHeight(LockScreenService.this) - yMargin;
                                break;
                        }

                        final Position finalPosition = nearestPosition;
                        // Animates the enlarged content from the finger to the edge target. The
                        // window itself only moves in onAnimationEnd.
                        content.animate().setInterpolator(new AccelerateInterpolator()).translationY(yTrans).translationX(xTrans).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // After the animation the content shrinks back and its translation
                                // is reset. The window is then removed and re-added so the new
                                // gravity takes effect. The drag listener is replaced by the
                                // gesture listener, so further touches act as taps until the next
                                // long tap.
                                windowParams.gravity = finalPosition.getGravity();
                                ViewGroup.LayoutParams layoutP = content.getLayoutParams();
                                layoutP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                layoutP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                content.setLayoutParams(layoutP);
                                content.setOnTouchListener(null);
                                content.setTranslationY(0);
                                content.setTranslationX(0);
                                mWindowManager.removeViewImmediate(mainView);
                                mWindowManager.addView(mainView, windowParams);

                                content.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return gestureDetector.onTouchEvent(event);
                                    }
                                });
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });


                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The first move sizes the content to the whole screen, so the
                        // wrap-content window grows with it and the translated content stays
                        // visible.
                        if (!isInMoveMode) {
                            ViewGroup.LayoutParams lp = content.getLayoutParams();
                            lp.width = Utils.getScreenWidth(LockScreenService.this);
                            lp.height = Utils.getScreenHeight(LockScreenService.this);
                            content.setLayoutParams(lp);
                            isInMoveMode = true;
                        }
                        content.setTranslationY(event.getRawY());
                        content.setTranslationX(event.getRawX() - xMargin);


                }
                // Returns false for every event, including the final ACTION_UP.
                return false;
            }
        };
        gestureDoubleTap = new GestureDoubleTap(new GestureDoubleTap.IOnTapEventDetected() {

            @Override
            public void onTap() {
                // A tap toggles between app mode and lock mode. With no chosen app,
                // switchToAppMode only takes the lock again.
                switchToAppMode(!appMode);

            }

            @Override
            public void onDoubleTap() {
                // A double tap releases the lock and ends the service; onDestroy then tears down
                // the overlay.
                stop();
            }

            @Override
            public void onLongTap() {
                // A long tap swaps in the drag listener; onAnimationEnd puts the gesture listener
                // back after the drop.
                content.setOnTouchListener(onTouchListener);
            }
        });

        // This detector is a field so the listener installed after a drag can reuse it.
        gestureDetector = new GestureDetector(this, gestureDoubleTap);

        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });


        // Register myself for events.
        EventBus.getDefault().registerSticky(this);

    }

    private void lockScreen() {
        // The isHeld guard keeps the lock acquired at most once, so a single release in
        // releaseScreen frees it.
        if (!wakeLock.isHeld())
            wakeLock.acquire();
    }

    private void releaseScreen() {
        if (wakeLock.isHeld())
            wakeLock.release();
    }

    private void stop() {
        // The lock is released before stopping, so the screen is not held bright after the overlay
        // is gone.
        releaseScreen();
        stopSelf();
    }

    /**
     * The launch count is saved before launching. If the component no longer resolves, the entity
     * is deleted and the app field is cleared.
     */
    private void triggerAppClick(AppEntity item) {
        // A null item, meaning no app has been chosen, makes this a no-op.
        if (item != null) {
            item.setLaunchCount(item.getLaunchCount() + 1);
            item.save();

            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The component comes from a "package/activity" string built from the entity.
            intent.setComponent(ComponentName.unflattenFromString(item.getPackageName() + "/" + item.getActivityName()));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Utils.isAvailable(this, intent)) {
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.app_not_existing), Toast.LENGTH_LONG).show();
                item.delete();
                app = null;
            }
        }
    }

    public static boolean isRunning() {
        // Reflects only the static flag, which onCreate sets and onDestroy clears.
        return running;
    }

    @Override
    public void onDestroy() {
        // The receiver and the EventBus subscription are dropped first, so no callback runs during
        // teardown.
        unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
        try {
            // An IllegalArgumentException from a view that is not attached is ignored, so teardown
            // continues.
            mWindowManager.removeViewImmediate(mainView);

        } catch (IllegalArgumentException ignore) {
        }
        // The null event below sets app to null, so switchToAppMode acquires the lock;
        // releaseScreen further down frees it again.
        running = false;
        // Reset the current app with an empty event.
        onEvent(new DoubleTappedAppEvent(null));
        if (displayManager != null) {
            // The null check covers the case where displayManager has not been assigned.
            displayManager.unregisterDisplayListener(displayListener);
        }
        releaseScreen();
        super.onDestroy();

    }

    /**
     * Called by EventBus for each posted DoubleTappedAppEvent. Because the registration is sticky,
     * the last posted event is also delivered right at registration, which restores a previously
     * chosen app. A null app means lock mode.
     */
    public void onEvent(DoubleTappedAppEvent event) {
        app = event.getApp();
        switchToAppMode(app != null);
    }

    /**
     * The parameter shadows the field and is stored only when an app exists. App mode shows the
     * app's icon and releases the lock; lock mode shows the lock icon and acquires it.
     */
    private void switchToAppMode(boolean appMode) {
        if (app != null) {
            this.appMode = appMode;
            if (appMode) {
                // Picasso loads the icon asynchronously, so the ImageView can show its old image
                // briefly.
                Picasso.with(this)
                        .load(app.getIconUri())
                        .noFade()
                        .into(lockIcon);
                releaseScreen();

            } else {
                lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_screen_locked));
                lockScreen();


            }
        } else {
            lockScreen();
        }
    }
}
