/*
 * Keeps a transparent overlay window on the watch from which two panels slide in: an app drawer
 * and a quick-settings panel. Drags on two touch strips drive a drawer state (CLOSED, FIRST_OPEN,
 * LAST_OPEN) held in a static field. The panels follow the finger and snap open or shut when it
 * lifts. Quick-settings values are requested from the phone by message and come back as a JSON
 * broadcast that repaints the toggles, battery text and media volume slider. EventBus events and
 * screen and display callbacks open, close or hide the overlay; a blocked mode removes the window
 * while an excluded app runs. Stored apps are loaded, sorted and bound to one of three adapters
 * picked by a preference.
 */
package com.drabenix.wearminilauncher.service;

import android.animation.Animator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.wearable.DataMap;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WMLApplication;
import com.drabenix.wearminilauncher.WearableGAHelper;
import com.drabenix.wearminilauncher.common.CommonUtils;
import com.drabenix.wearminilauncher.common.DrawableUtils;
import com.drabenix.wearminilauncher.common.QuickSettingsEntry;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.BackgroundImageChooser;
import com.drabenix.wearminilauncher.core.Position;
import com.drabenix.wearminilauncher.core.QuickSettingsEntryActions;
import com.drabenix.wearminilauncher.core.ScreenOn;
import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.ApplyLauncherBackgroundEvent;
import com.drabenix.wearminilauncher.core.bus.AssistiveTouchBoardClosedEvent;
import com.drabenix.wearminilauncher.core.bus.AssistiveTouchBoardOpendEvent;
import com.drabenix.wearminilauncher.core.bus.ClickQuickSettingEvent;
import com.drabenix.wearminilauncher.core.bus.CloseDrawerEvent;
import com.drabenix.wearminilauncher.core.bus.DoubleTappedAppEvent;
import com.drabenix.wearminilauncher.core.bus.DrawerClosedEvent;
import com.drabenix.wearminilauncher.core.bus.DrawerDragEvent;
import com.drabenix.wearminilauncher.core.bus.DrawerOpenedEvent;
import com.drabenix.wearminilauncher.core.bus.DrawerServiceStartedEvent;
import com.drabenix.wearminilauncher.core.bus.LockPatternActivatedEvent;
import com.drabenix.wearminilauncher.core.bus.MediaVolumeScreenEvent;
import com.drabenix.wearminilauncher.core.bus.PhoneConnectEvent;
import com.drabenix.wearminilauncher.core.bus.PhoneDisconnectEvent;
import com.drabenix.wearminilauncher.core.bus.PhoneVolumeStateChangedEvent;
import com.drabenix.wearminilauncher.core.bus.ReloadSharedPreferencesEvent;
import com.drabenix.wearminilauncher.core.bus.ShowDrawerEvent;
import com.drabenix.wearminilauncher.core.bus.ToggleHotspotStateEvent;
import com.drabenix.wearminilauncher.core.bus.ToggleWifiStateEvent;
import com.drabenix.wearminilauncher.core.bus.UserGuideOneCloseEvent;
import com.drabenix.wearminilauncher.ui.activity.AppManagementActivity;
import com.drabenix.wearminilauncher.ui.activity.ExcludeAppAgentActivity;
import com.drabenix.wearminilauncher.ui.activity.HideDrawerEvent;
import com.drabenix.wearminilauncher.ui.activity.RestartDrawerServiceActivity;
import com.drabenix.wearminilauncher.ui.activity.WMLLockActivity;
import com.drabenix.wearminilauncher.ui.adapter.AppAdapter;
import com.drabenix.wearminilauncher.ui.adapter.AppListAdapter;
import com.drabenix.wearminilauncher.ui.adapter.IOnAppClickedListener;
import com.drabenix.wearminilauncher.ui.adapter.ModernAppAdapter;
import com.drabenix.wearminilauncher.ui.view.AssistiveTouchBoardView;
import com.drabenix.wearminilauncher.ui.view.UserGuideRelativeLayout;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view fields stay null until the WatchViewStub callback in onCreate has run, so handlers that
 * can fire earlier either test a view field first or reach code that finds a null panel and does
 * nothing.
 */
public class DrawerService extends Service {

    private static final String TAG = DrawerService.class.getSimpleName();
    /**
     * Static so isRunning() can be asked without an instance; set to true in onCreate before the
     * inflater check and back to false in onDestroy.
     */
    private static boolean running = false;
    /**
     * Static so isShow() can be asked without an instance. FIRST_OPEN means the first panel is
     * open and the left strip is still visible. LAST_OPEN means the second panel is open and the
     * left strip is gone. Which panel counts as first depends on isAppsGridFirst. onCreate resets
     * the value to CLOSED.
     */
    private static STATE currentState = STATE.CLOSED;
    /**
     * Category names sent with events through WearableGAHelper, one for the quick-settings panel
     * and one for the app drawer.
     */
    private static final String DRAWER_SETTINGS_NAME = "drawer_settings";
    private static final String DRAWER_NAME = "drawer";
    /**
     * Set from the debug_enabled preference; when true, onLayoutInflated tints the two strips and
     * the container so their bounds can be seen.
     */
    private boolean colorDebug = false;
    /**
     * Screen edge the panels come from. It supplies the window gravity, the resting panel offset
     * and the strip layouts. Its horizontal and inverted flags choose the axis and direction of
     * every translation below.
     */
    private Position position;
    private WindowManager mWindowManager;
    private LayoutInflater mLayoutInflater;
    private View mainView;
    private GridViewPager mGridViewPager;
    private GridView mAppsGrid;
    private WearableListView mAppsList;
    /**
     * True when a first swipe opens the app drawer and a second swipe opens quick settings; false
     * swaps the two roles. It also picks which app-area ViewStub is inflated and which panel
     * closeDrawerAll and showDrawer treat as first.
     */
    private boolean isAppsGridFirst;
    private LinearLayout mDrawer;
    private View mDrawerSettings;
    private WindowManager.LayoutParams windowParams;
    /**
     * Rebuilt by LoadAppTask and sorted in place by sortApps; the adapters get this same list, so
     * a sort after a launch changes the order they show once notified.
     */
    private List<AppEntity> mApps = new ArrayList<AppEntity>();
    private SharedPreferences sharedPreferences;
    private ImageView brightnessIcon;
    private ImageView phoneIcon;
    private ImageView watchIcon;
    private TextView deviceBattery;
    private TextView wearBattery;
    /**
     * While true, closeDrawerAll removes the overlay window. It is set for blocked apps and
     * screen-off, and cleared by APPCLOSED, any display change and HideDrawerEvent with isHidden
     * false; each of those also re-adds the window.
     */
    private boolean isInBlockedMode;
    private SeekBar mediaSeekBar;
    private ImageView back;
    private CircledImageView mediaVolumePlus;
    private CircledImageView mediaVolumeMinus;
    private RelativeLayout mediaVolumeScreen;
    private LinearLayout quickSettingsContainer;
    /**
     * Last ringer mode from the phone, used directly as an index into the RINGER drawables array,
     * so the PhoneVolumeStateChangedEvent constants must match those indices.
     */
    private int volumeState;
    /**
     * Overlay for the second round-screen guide step; null when absent. Every path that dismisses
     * it hides it, removes it from mMainContainer and nulls the field, so its delayed callbacks
     * can test for null.
     */
    private UserGuideRelativeLayout mUserGuideStep2;
    private LinearLayout quickSettingsToggleContainer;
    /**
     * Left touch strip where a swipe starts. It is stretched to its parent while a finger is down
     * and hidden while the last panel is open.
     */
    private View mLauncher;
    /**
     * Second touch strip, made visible only after a panel opens; a drag from it either closes or,
     * from FIRST_OPEN, pulls in the second panel.
     */
    private View mLauncherRight;
    private RelativeLayout mMainContainer;
    /**
     * Round or square screen, detected once from window insets and then read back from the
     * form_factor preference; only round screens get the two-step guide.
     */
    private boolean mIsRound;
    /**
     * Tint for every quick-settings icon, slider and label; it is also pushed into
     * QuickSettingsEntryActions so icons painted there use the same colour.
     */
    private int foregroundQuickSettingsColor;
    private int foregroundDrawerColor;
    /**
     * When non-null it replaces the background of both panels; set by
     * ApplyLauncherBackgroundEvent.
     */
    private Bitmap mBackgroundBmp;
    /**
     * Translation at which a closed panel rests; 0 means fully open. Drag positions and the
     * open-or-close threshold are measured from it.
     */
    private float originalDrawerPlace;
    /**
     * Phone hotspot state from the last quick-settings reply, shared with
     * QuickSettingsEntryActions.
     */
    private boolean isTetherOn;
    /**
     * Spinner shown while LoadAppTask runs in the background; null until the layout is inflated.
     */
    private ProgressBar mProgress;

    /**
     * Shows the title of a quick-settings toggle or media button in a toast near the row that
     * holds the button, instead of at the screen centre.
     */
    final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Gravity stays CENTER; x and y are offsets from the screen centre and stay 0 when the
            // row is not visible.
            int gravity = Gravity.CENTER;
            int x = 0;
            int y = 0;
            Toast toast;

            Rect gvr = new Rect();
            View parent = ((View) v.getParent());

            // getGlobalVisibleRect fills gvr with the parent's visible bounds in screen
            // coordinates and returns false when none of it is visible.
            if (!parent.getGlobalVisibleRect(gvr)) { //parent is not visible
                //show toast at center of screen instead
            } else {
                View root = v.getRootView();
                // Half the root view's size gives the screen centre that the toast offsets are
                // measured from.
                int halfwayWidth = root.getRight() / 2;
                int halfwayHeight = root.getBottom() / 2;

                // Centre of the parent row on screen; a row spanning x 0..320 and y 200..260 gives
                // (160, 230).
                int parentCenterX = ((gvr.right - gvr.left) / 2) + gvr.left;
                int parentCenterY = ((gvr.bottom - gvr.top) / 2) + gvr.top;

                // Both branches give parentCenterY - halfwayHeight: with centre y 230 and a
                // 320-pixel root (half 160) the toast moves down 70; with centre y 100 it moves up
                // 60.
                if (parentCenterY <= halfwayHeight) {
                    y = -(halfwayHeight - parentCenterY);
                } else {
                    y = parentCenterY - halfwayHeight;
                }

                // Only rows left of centre shift the toast sideways, by a negative amount; a
                // centre x of 160 on a 320-pixel root equals the half and keeps x at 0.
                if (parentCenterX < halfwayWidth) {
                    x = parentCenterX - halfwayWidth;
                }
            }

            int tag = (int) v.getTag(); // an entry id, or the title of a media volume button
            // The media buttons' tags are string resource ids and go straight to makeText; any
            // other tag is a QuickSettingsEntry id whose title is looked up.
            toast = Toast.makeText(DrawerService.this, tag == R.string.media_volume_increase || tag == R.string.media_volume_decrease ? tag : QuickSettingsEntry.getById(tag).getTitle(), Toast.LENGTH_SHORT);
            toast.setGravity(gravity, x, y);
            toast.show();
            // Returning true marks the long click as handled, so the view does not also run its
            // click action when the finger lifts.
            return true;
        }
    };
    /**
     * Handles the phone's quick-settings reply, app-list changes, launches and exits of blocked
     * apps, screen on and off, and the watch's battery changes; the actions are registered in
     * onCreate.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reply to /GET_QUICK_SETTINGS, carried as a JSON string in the quick_settings extra.
            // A malformed string is caught by the outer catch and changes nothing. Each key has
            // its own try, so one missing key skips only that widget.
            if (intent.getAction().equals("com.drabenix.wearminilauncher.RETRIEVE_QUICK_SETTINGS")) {
                try {
                    JSONObject settings = new JSONObject(intent.getExtras().getString("quick_settings"));
                    CircledImageView wifiSetting = null;
                    CircledImageView ringerSetting = null;
                    CircledImageView tetheringSetting = null;
                    // Toggles are found by the entry id stored as their tag; an entry the user has
                    // not put in the panel stays null, and its part is skipped.
                    for (CircledImageView quickSettingsView : quickSettingsViews) {
                        if (quickSettingsView.getTag().equals(QuickSettingsEntry.WIFI.getId())) {
                            wifiSetting = quickSettingsView;
                        } else if (quickSettingsView.getTag().equals(QuickSettingsEntry.RINGER.getId())) {
                            ringerSetting = quickSettingsView;
                        } else if (quickSettingsView.getTag().equals(QuickSettingsEntry.HOTSPOT.getId())) {
                            tetheringSetting = quickSettingsView;
                        }
                    }

                    if (wifiSetting != null) {
                        try {
                            // Disabled or disabling counts as off and shows drawable 1; every
                            // other WifiManager state, enabling and unknown included, counts as on
                            // and shows drawable 0. The shared state and the ToggleWifiStateEvent
                            // keep other listeners in step.
                            if (settings.getInt("wifi") == WifiManager.WIFI_STATE_DISABLED || settings.getInt("wifi") == WifiManager.WIFI_STATE_DISABLING) {
                                wifiSetting.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, QuickSettingsEntry.WIFI.getDrawables()[1], foregroundQuickSettingsColor));
                                QuickSettingsEntryActions.setWifiState(false);
                                EventBus.getDefault().post(new ToggleWifiStateEvent(false));
                            } else {
                                QuickSettingsEntryActions.setWifiState(true);
                                wifiSetting.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, QuickSettingsEntry.WIFI.getDrawables()[0], foregroundQuickSettingsColor));
                                EventBus.getDefault().post(new ToggleWifiStateEvent(true));
                            }
                        } catch (JSONException e) {
                            WMLApplication.debug(CommonUtils.getStackTrace(e));
                        }
                    }

                    if (ringerSetting != null) {
                        try {
                            // Normal ringer mode splits on ring volume: 50 or below maps to
                            // VOLUME_50, 51 and above to VOLUME_100. A ring_type matching none of
                            // the three modes leaves volumeState at its previous value.
                            if (settings.getInt("ring_type") == AudioManager.RINGER_MODE_NORMAL) {
                                if (settings.getInt("ring_volume") < 51) {
                                    volumeState = PhoneVolumeStateChangedEvent.VOLUME_50;
                                } else {
                                    volumeState = PhoneVolumeStateChangedEvent.VOLUME_100;
                                }
                            } else if (settings.getInt("ring_type") == AudioManager.RINGER_MODE_VIBRATE) {
                                volumeState = PhoneVolumeStateChangedEvent.VOLUME_VIBRATE;
                            } else if (settings.getInt("ring_type") == AudioManager.RINGER_MODE_SILENT) {
                                volumeState = PhoneVolumeStateChangedEvent.VOLUME_SILENT;
                            }

                            // The state is stored in QuickSettingsEntryActions before the icon is
                            // repainted, so both hold the same value.
                            QuickSettingsEntryActions.setVolumeState(volumeState);
                            ringerSetting.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, QuickSettingsEntry.RINGER.getDrawables()[volumeState], foregroundQuickSettingsColor));
                        } catch (JSONException e) {
                            WMLApplication.debug(CommonUtils.getStackTrace(e));
                        }
                    }

                    // The phone icon switches to its plugged variant while the phone reports
                    // battery_plugged.
                    if (DrawerService.this.phoneIcon != null) {
                        try {
                            if (settings.getBoolean("battery_plugged")) {
                                phoneIcon.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, R.drawable.ic_phone_plugged, foregroundQuickSettingsColor));
                            } else {
                                phoneIcon.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, R.drawable.ic_phone, foregroundQuickSettingsColor));
                            }
                        } catch (JSONException e) {
                            WMLApplication.debug(CommonUtils.getStackTrace(e));
                        }
                    }

                    if (tetheringSetting != null) {
                        try {
                            // Hotspot drawables are the other way round from Wi-Fi: index 1 means
                            // on. The field and the shared store keep the value so a settings
                            // reload can repaint the toggle without a new reply.
                            isTetherOn = settings.getBoolean("tethering_on");
                            QuickSettingsEntryActions.setIsTetherOn(isTetherOn);
                            if (isTetherOn) {
                                tetheringSetting.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, QuickSettingsEntry.HOTSPOT.getDrawables()[1], foregroundQuickSettingsColor));
                                EventBus.getDefault().post(new ToggleHotspotStateEvent(true));
                            } else {
                                tetheringSetting.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, QuickSettingsEntry.HOTSPOT.getDrawables()[0] , foregroundQuickSettingsColor));
                                EventBus.getDefault().post(new ToggleHotspotStateEvent(false));
                            }
                        } catch (JSONException e) {
                            WMLApplication.debug(CommonUtils.getStackTrace(e));
                        }
                    }

                    if (DrawerService.this.deviceBattery != null) {
                        try {
                            // Phone battery level as a whole percentage; 73 becomes "73%".
                            deviceBattery.setText(settings.getInt("battery_level") + "%");
                        } catch (JSONException e) {
                            WMLApplication.debug(CommonUtils.getStackTrace(e));
                        }
                    }

                    if (DrawerService.this.mediaSeekBar != null) {

                        try {
                            // The listener is detached before setProgress, so writing the phone's
                            // value does not send it straight back as a volume change. setMax(100)
                            // puts the slider on the same scale as the reported media volume.
                            mediaSeekBar.setOnSeekBarChangeListener(null);
                            mediaSeekBar.setMax(100);
                            mediaSeekBar.setProgress(settings.getInt("media_volume"));
                            // Reattached afterwards, this listener sends every later change, from
                            // a drag or from the plus and minus buttons (fromUser is not checked),
                            // as the decimal text of the progress; 35 sends the bytes of "35".
                            mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    WearApiHelper.getInstance(context).sendMessageToCurrentNode("/CHANGE_MEDIA_VOLUME", String.valueOf(progress).getBytes());
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });
                        } catch (JSONException e) {
                            WMLApplication.debug(CommonUtils.getStackTrace(e));
                        }
                    }
                } catch (JSONException e) {
                    WMLApplication.debug(CommonUtils.getStackTrace(e));
                }
            } else if (intent.getAction().equals("com.drabenix.wearminilauncher.ACTION_APP_LIST_MODIFIED")) {
                // The stored app set changed, so the list is loaded and bound again.
                refreshApps();
            } else if (intent.getAction().equals("com.drabenix.wearminilauncher.APPLAUNCHED")) {
                if (intent.getExtras() != null) {
                    // Looks up the launched activity among stored apps. Only the first match is
                    // checked; if it is blocked, onScreenOff closes the panels and removes the
                    // overlay until APPCLOSED arrives.
                    String packageName = intent.getExtras().getString("package", "");
                    String activityName = intent.getExtras().getString("activity", "");

                    List<AppEntity> entities = AppEntity.find(AppEntity.class, "package_name=? AND activity_name=?", packageName, activityName);
                    if (entities.size() > 0) {
                        if (entities.get(0).isBlocked()) {
                            onScreenOff();
                        }
                    }
                }
            } else if (intent.getAction().equals("com.drabenix.wearminilauncher.APPCLOSED")) {
                // A blocked app has exited: blocked mode ends and the overlay window is added
                // back. addView ignores the call if the window is already present.
                if (isInBlockedMode) {
                    isInBlockedMode = false;
                    addView();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // screenIsOff and currentDisplayState let either signal come first. This branch
                // checks the display state, and the display listener checks screenIsOff, so
                // onScreenOff runs once both show the screen off.
                screenIsOff = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenIsOff = true;
                if (currentDisplayState == Display.STATE_OFF) {
                    onScreenOff();
                }
            } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Refreshes the watch battery text and icon; setWearBatteryInfo does nothing until
                // those views exist.
                setWearBatteryInfo();
            }
        }
    };
    /**
     * Keeps the overlay from being added twice. addView sets it with compareAndSet, and removeView
     * clears it only after a removal that succeeds.
     */
    private AtomicBoolean isViewAdded = new AtomicBoolean(false);
    private boolean screenIsOff;
    /**
     * Last state seen by the display listener. It starts as STATE_UNKNOWN, so a SCREEN_OFF
     * broadcast that arrives before any display change does not enter blocked mode.
     */
    private int currentDisplayState = Display.STATE_UNKNOWN;
    /**
     * Registered only after the layout is inflated, on a main-looper handler, so these callbacks
     * run on the main thread and can touch the views.
     */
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
                // Every display change first leaves blocked mode and re-adds the window. If the
                // new state is off and screenIsOff is set, onScreenOff below blocks it again at
                // once.
                if (isInBlockedMode) {
                    isInBlockedMode = false;
                    addView();
                }
                int state;

                // getDisplay returns null for an id with no display; the null lands in the catch
                // below, which drops the change without updating currentDisplayState.
                state = displayManager.getDisplay(displayId).getState();

                if (state == Display.STATE_OFF) {
                    if (screenIsOff) {
                        onScreenOff();
                    }
                } else if (state == Display.STATE_ON) {
                    // Handler() binds to the current thread's looper, here the main one. After 200
                    // ms the pattern lock activity starts if that preference is on.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        // The flag belongs to this one runnable; each display-on change builds a
                        // new runnable with its own flag.
                        public boolean alreadyLaunched;

                        @Override
                        public void run() {
                            if (!alreadyLaunched) {
                                launchPatternLockIfNeeded();
                                alreadyLaunched = true;
                            }
                        }
                    }, 200);

                } else if (state == Display.STATE_DOZE || state == Display.STATE_DOZE_SUSPEND) {
                    // Dozing closes any open panel but does not enter blocked mode, so the window
                    // stays.
                    if (currentState != STATE.CLOSED) {
                        closeDrawerAll();
                    }
                }

                currentDisplayState = state;
            } catch (NullPointerException e) {
            }
        }
    };
    /**
     * Toggle views in display order, each tagged with its QuickSettingsEntry id. The receiver,
     * ClickQuickSettingEvent, DoubleTappedAppEvent and the settings reload look them up by that
     * tag.
     */
    private List<CircledImageView> quickSettingsViews = new ArrayList<CircledImageView>();
    /**
     * Watch brightness slider on a 0..255 scale, matching the SCREEN_BRIGHTNESS system setting it
     * is filled from.
     */
    private SeekBar mBrightness;
    /**
     * Creation time in milliseconds, logged at start and at destroy to tell service instances
     * apart.
     */
    private long serviceId;
    /**
     * Set only once the layout is inflated, which is why onDestroy checks it for null before
     * unregistering.
     */
    private DisplayManager displayManager;

    /**
     * Blocked mode is set before closing, so closeDrawerAll also removes the overlay window;
     * addView puts it back when blocked mode ends.
     */
    private void onScreenOff() {
        isInBlockedMode = true;
        closeDrawerAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // carries nothing this method reads.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sticky registration delivers stored sticky events at once. A ShowDrawerEvent arriving
        // now finds both panels null, so showDrawer does nothing; onLayoutInflated replays it
        // later.
        EventBus.getDefault().registerSticky(this);
        serviceId = System.currentTimeMillis();

        // Watch faces load on a plain background thread, so the main thread can go on building the
        // window.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.loadAllWatchFaces(DrawerService.this);
            }
        }).start();

        WMLApplication.debug("Launch service: " + serviceId);

        // Every action here is handled by broadcastReceiver. The receiver is registered before the
        // inflater check, so even an early return leaves it for onDestroy to unregister.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drabenix.wearminilauncher.RETRIEVE_QUICK_SETTINGS");
        intentFilter.addAction("com.drabenix.wearminilauncher.ACTION_APP_LIST_MODIFIED");
        intentFilter.addAction("com.drabenix.wearminilauncher.APPLAUNCHED");
        intentFilter.addAction("com.drabenix.wearminilauncher.APPCLOSED");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(broadcastReceiver, intentFilter);

        // Private "settings" preferences hold every drawer option read below; only the one-time
        // start timing flag uses the default preferences.
        sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

        if (sharedPreferences.getBoolean("debug_enabled", false)) {
            colorDebug = true;
        }

        // The default stores six entry ids, 0 to 5. The parsed list fixes which toggles appear and
        // in what order.
        final List<QuickSettingsEntry> quickSettingsEntries = QuickSettingsEntry.getListWithString(sharedPreferences.getString("quick_settings_entries", "[0,1,2,3,4,5]"));

        running = true;
        currentState = STATE.CLOSED;

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // No inflater: stop and schedule a restart in 5 seconds
        if (mLayoutInflater == null) {
            WMLApplication.debug("mLayoutInflater null");
            stopSelf();
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, DrawerService.class);

            // RTC_WAKEUP fires at wall-clock now plus 5000 ms even if the watch sleeps. Request
            // code 1 with FLAG_UPDATE_CURRENT reuses one pending intent, so repeated failures keep
            // a single alarm.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5), PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            return;
        }

        // Inflated without a parent because it becomes the root of its own window.
        mainView = mLayoutInflater.inflate(R.layout.main_view, null);
        // Stored drawer_type preference, falling back to the shared default table, fixes which
        // panel is first for the life of this instance.
        isAppsGridFirst = sharedPreferences.getBoolean("drawer_type", (boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("drawer_type"));

        // The stored position id is turned into a Position, which every layout and translation
        // step below depends on.
        position = Position.fromId(sharedPreferences.getInt("position", (int) SharedPreferencesConstants.DEFAULT_VALUE.get("position")));

        // System-alert overlay that takes no key focus. FLAG_NOT_TOUCH_MODAL lets touches outside
        // the window reach the windows behind it. WRAP_CONTENT sizes it to the views, and the
        // transparent format lets the watch face show through.
        windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR, PixelFormat.TRANSPARENT);

        try {
            // privateFlags is a hidden field, so it is reached by reflection and one extra bit is
            // ORed in. When the field is missing or not accessible, the exception is logged and
            // the window keeps only its public flags.
            Field field = WindowManager.LayoutParams.class.getField("privateFlags");
            Integer newValue = (Integer) field.get(windowParams);
            newValue |= 0x40;
            field.setInt(windowParams, newValue);
        } catch (NoSuchFieldException e) {
            WMLApplication.debug(CommonUtils.getStackTrace(e));
        } catch (IllegalAccessException e) {
            WMLApplication.debug(CommonUtils.getStackTrace(e));
        }
        // Gravity from Position anchors the wrap-content window to the edge the panels come from.
        windowParams.gravity = position.getGravity();
        // The window is added before the stub listener is set. WatchViewStub inflates its round or
        // rectangular layout once it has window insets, so onLayoutInflated runs later, and until
        // then every view field is null.
        addView();

        WatchViewStub stub = (WatchViewStub) mainView.findViewById(R.id.stub);
        // Runs once the shape-specific layout exists: finds views, applies colours and
        // backgrounds, builds the toggles, wires the drag listener, then loads apps and starts
        // listening to the display.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                int backgroundQuickSettingsColor;
                int backgroundDrawerColor;

                String defaultQuickSettingBackgroundColor = (String) SharedPreferencesConstants.DEFAULT_VALUE.get("quick_settings_style_background");
                String defaultQuickSettingForegroundColor = (String) SharedPreferencesConstants.DEFAULT_VALUE.get("quick_settings_style_foreground");
                String defaultDrawerBackgroundColor = (String) SharedPreferencesConstants.DEFAULT_VALUE.get("drawer_style_background");
                String defaultDrawerForegroundColor = (String) SharedPreferencesConstants.DEFAULT_VALUE.get("drawer_style_foreground");

                // A background equal to its foreground would hide every icon, so the stored
                // background is reset to the default and saved; the same check follows for the
                // drawer colours.
                backgroundQuickSettingsColor = Color.parseColor(sharedPreferences.getString("quick_settings_style_background", defaultQuickSettingBackgroundColor));
                foregroundQuickSettingsColor = Color.parseColor(sharedPreferences.getString("quick_settings_style_foreground", defaultQuickSettingForegroundColor));
                if (backgroundQuickSettingsColor == foregroundQuickSettingsColor) {
                    sharedPreferences.edit().putString("quick_settings_style_background", defaultQuickSettingBackgroundColor).apply();
                    backgroundQuickSettingsColor = Color.parseColor(defaultQuickSettingBackgroundColor);
                }

                backgroundDrawerColor = Color.parseColor(sharedPreferences.getString("drawer_style_background", defaultDrawerBackgroundColor));
                foregroundDrawerColor = Color.parseColor(sharedPreferences.getString("drawer_style_foreground", defaultDrawerForegroundColor));
                if (backgroundDrawerColor == foregroundDrawerColor) {
                    sharedPreferences.edit().putString("drawer_style_background", defaultDrawerBackgroundColor).apply();
                    backgroundDrawerColor = Color.parseColor(defaultDrawerBackgroundColor);
                }

                // Exactly one of the two app-area stubs is inflated, picked by isAppsGridFirst;
                // the views looked up next come from whichever was inflated.
                if (isAppsGridFirst) {
                    ((ViewStub) mainView.findViewById(R.id.apps_on_top)).inflate();
                } else {
                    ((ViewStub) mainView.findViewById(R.id.apps_on_bottom)).inflate();
                }

                mLauncher = mainView.findViewById(R.id.launcher);
                mLauncherRight = mainView.findViewById(R.id.launcher_right);
                mProgress = (ProgressBar) mainView.findViewById(R.id.progress);
                mProgress.setVisibility(View.GONE);
                mMainContainer = (RelativeLayout) mainView.findViewById(R.id.main_container);
                // Returning false leaves touches on the container unconsumed, so child views keep
                // receiving them.
                mMainContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                mAppsGrid = (GridView) mainView.findViewById(R.id.app_grid);
                mAppsList = (WearableListView) mainView.findViewById(R.id.app_list);
                mGridViewPager = (GridViewPager) mainView.findViewById(R.id.viewPager);
                // Gives app_list_layout a value the first time it is missing. Existing users get 3
                // (list) if stock_style was set, otherwise 2 (grid). New users get 1 (paged grid)
                // when this layout variant has a GridViewPager, otherwise 2. LoadAppTask picks the
                // adapter from this value.
                if (!WMLApplication.isNewUser) {
                    if (sharedPreferences.getString("app_list_layout", "-1").equals("-1")) {
                        boolean stockType = sharedPreferences.getBoolean("stock_style", (boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("stock_style"));
                        if (stockType) {
                            sharedPreferences.edit().putString("app_list_layout", "3").apply();
                        } else {
                            sharedPreferences.edit().putString("app_list_layout", "2").apply();
                        }
                    }
                } else {
                    if (sharedPreferences.getString("app_list_layout", "-1").equals("-1")) {
                        if (mGridViewPager != null) {
                            sharedPreferences.edit().putString("app_list_layout", "1").apply();
                        } else {
                            sharedPreferences.edit().putString("app_list_layout", "2").apply();
                        }
                    }
                }

                mDrawer = (LinearLayout) mainView.findViewById(R.id.app_list_container);
                mDrawerSettings = mainView.findViewById(R.id.settings_list_container);
                mBrightness = (SeekBar) mainView.findViewById(R.id.wear_brightness_seekbar);
                mBrightness.setMax(255);
                Drawable brightnessProgress = mBrightness.getProgressDrawable();
                // SRC_IN repaints the track and thumb in the foreground colour while keeping their
                // shapes.
                brightnessProgress.setColorFilter(foregroundQuickSettingsColor, PorterDuff.Mode.SRC_IN);
                Drawable brightnessThumb = mBrightness.getThumb();
                brightnessThumb.setColorFilter(foregroundQuickSettingsColor, PorterDuff.Mode.SRC_IN);
                watchIcon = (ImageView) mainView.findViewById(R.id.watch_icon);
                phoneIcon = (ImageView) mainView.findViewById(R.id.phone_icon);
                brightnessIcon = (ImageView) mainView.findViewById(R.id.brightness_icon);
                deviceBattery = (TextView) mainView.findViewById(R.id.device_battery);
                wearBattery = (TextView) mainView.findViewById(R.id.wear_battery);

                // The brightness row is only hidden here; the settings reload can show it again.
                if (!sharedPreferences.getBoolean("show_brightness", (boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("show_brightness"))) {
                    mainView.findViewById(R.id.brightness_controller).setVisibility(View.GONE);
                }

                QuickSettingsEntryActions.setForegroundQuickSettingsColor(foregroundQuickSettingsColor);

                quickSettingsToggleContainer = (LinearLayout) mainView.findViewById(R.id.quick_settings_toggle_container);
                LinearLayout toggleRow = null;

                // Sizes converted from dp once: 52 dp square cells, an 18 dp circle growing to 24
                // dp when pressed, and an 8 dp margin used only when every toggle fits on one row.
                int width = Utils.dipToPixel(DrawerService.this, 52);
                int radius = Utils.dipToPixel(DrawerService.this, 18);
                int radiusPressed = Utils.dipToPixel(DrawerService.this, 24);
                int radiusMargin = Utils.dipToPixel(DrawerService.this, 8);
                int fillColor = Color.parseColor("#00000000");
                boolean oneLine = false;
                // With 3 or fewer entries there is a single row, which gets extra top and bottom
                // margin and pushes the container down by the circle radius.
                if (quickSettingsEntries.size() <= 3) {
                    oneLine = true;
                }
                // A new row starts at every index divisible by 3, so 5 entries give rows of 3 and
                // 2. toggleRow is never null in the loop because index 0 always creates one.
                for (int i = 0; i < quickSettingsEntries.size(); i++) {
                    if (i % 3 == 0) { //always 3 per line
                        toggleRow = new LinearLayout(DrawerService.this);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        rowParams.gravity = Gravity.CENTER_HORIZONTAL;
                        if (oneLine) {
                            rowParams.setMargins(0, radiusMargin, 0, radiusMargin);
                        }
                        toggleRow.setLayoutParams(rowParams);
                        quickSettingsToggleContainer.addView(toggleRow);
                    }
                    CircledImageView imageView = new CircledImageView(DrawerService.this);
                    // Drawable 0 is the default look; the lock-screen toggle shows drawable 1
                    // while LockScreenService is running.
                    int drawable = quickSettingsEntries.get(i).getDrawables()[0];
                    if (quickSettingsEntries.get(i) == QuickSettingsEntry.LOCKSCREEN) {
                        if (LockScreenService.isRunning()) {
                            drawable = quickSettingsEntries.get(i).getDrawables()[1];
                        }
                    }
                    imageView.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, drawable, foregroundQuickSettingsColor));
                    imageView.setCircleBorderWidth(Utils.dipToPixel(DrawerService.this, 2));
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                    imageView.setCircleRadius(radius);
                    imageView.setCircleRadiusPressed(radiusPressed);
                    // Each toggle's behaviour comes from QuickSettingsEntryActions. The entry id
                    // tag set below is what every later lookup and the long-click toast rely on.
                    imageView.setOnClickListener(QuickSettingsEntryActions.getClickListener(quickSettingsEntries.get(i)));
                    toggleRow.addView(imageView);
                    imageView.setTag(quickSettingsEntries.get(i).getId());
                    imageView.setOnLongClickListener(onLongClickListener);

                    imageView.setCircleBorderColor(foregroundQuickSettingsColor);
                    // Fully transparent fill, so only the coloured border and icon show.
                    imageView.setCircleColor(fillColor);

                    quickSettingsViews.add(imageView);
                }

                quickSettingsContainer = (LinearLayout) mainView.findViewById(R.id.quick_settings_container);
                if (oneLine) {
                    // All margins of the container are replaced: left, right and bottom become 0,
                    // and the top grows by the circle radius.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) quickSettingsContainer.getLayoutParams();
                    params.setMargins(0, params.topMargin + radius, 0, 0);
                }

                mediaVolumeScreen = (RelativeLayout) mainView.findViewById(R.id.media_volume_screen);
                mediaSeekBar = (SeekBar) mainView.findViewById(R.id.media_seekbar);
                back = (ImageView) mainView.findViewById(R.id.back);
                mediaVolumePlus = (CircledImageView) mainView.findViewById(R.id.media_volume_plus);
                mediaVolumeMinus = (CircledImageView) mainView.findViewById(R.id.media_volume_minus);

                Drawable mediaProgress = mediaSeekBar.getProgressDrawable();
                mediaProgress.setColorFilter(foregroundQuickSettingsColor, PorterDuff.Mode.SRC_IN);
                Drawable mediaThumb = mediaSeekBar.getThumb();
                mediaThumb.setColorFilter(foregroundQuickSettingsColor, PorterDuff.Mode.SRC_IN);

                // The screen shape is detected once. The first insets callback stores shape_detect
                // and form_factor and sends the shape to the phone as /FORM_FACTOR. On a square
                // screen with position 1 it saves position 0 and starts
                // RestartDrawerServiceActivity. Later starts read form_factor from the
                // preferences.
                if (!sharedPreferences.getBoolean("shape_detect", false)) {
                    mMainContainer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("shape_detect", true);
                            mIsRound = insets.isRound();
                            editor.putBoolean("form_factor", mIsRound);

                            DataMap dataMap = new DataMap();
                            dataMap.putBoolean("value", mIsRound);
                            WearApiHelper.getInstance(DrawerService.this).putDataMapFromLocalNode("/FORM_FACTOR", dataMap);

                            if (!mIsRound && SharedPreferencesConstants.getPreferenceIntegerValue(sharedPreferences, "position") == 1) {
                                editor.putInt("position", 0);

                                Intent intent = new Intent(DrawerService.this, RestartDrawerServiceActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                            // apply() runs after the activity start, so all three keys are written
                            // together.
                            editor.apply();
                            return insets;
                        }
                    });
                } else {
                    mIsRound = SharedPreferencesConstants.getPreferenceBooleanValue(sharedPreferences, "form_factor");
                }

                // Position adjusts the right strip's layout params to its edge.
                mLauncherRight.setLayoutParams(position.getCloserLayoutParams(DrawerService.this, (RelativeLayout.LayoutParams) mLauncherRight.getLayoutParams()));

                //Debug color
                if (colorDebug) {
                    mLauncherRight.setBackgroundColor(Color.parseColor("#3300FFFF"));
                    mLauncher.setBackgroundColor(Color.parseColor("#1100FF00"));
                    mMainContainer.setBackgroundColor(Color.parseColor("#33FF0000"));
                }

                try {
                    // When the brightness setting is missing, the slider stays at 0 and the error
                    // is logged.
                    mBrightness.setProgress(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
                } catch (Settings.SettingNotFoundException e) {
                    WMLApplication.debug(CommonUtils.getStackTrace(e));
                }

                mBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags change brightness; setProgress calls from code, such as
                        // when quick settings open, are ignored.
                        if (!fromUser) {
                            return;
                        }
                        // On the device model matched here, values of 17 and below are raised to
                        // 18, so with the +1 below it gets at least 19.
                        if (progress <= 17 && Build.MODEL.equals("G Watch")) {
                            progress = 18;
                        }
                        Utils.changeBrightness(DrawerService.this, progress + 1); // 1 as minimum
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // Screen size is captured once; inverted positions subtract it from the finger
                // position during drags.
                final int screenWidth = Utils.getScreenWidth(DrawerService.this);
                final int screenHeight = Utils.getScreenHeight(DrawerService.this);

                // Both panels start at this resting offset; opening animates them to 0.
                originalDrawerPlace = position.getOriginalDrawerPlace(screenWidth, screenHeight);

                if (position.horizontal) {
                    mDrawer.setTranslationX(originalDrawerPlace);
                } else {
                    mDrawer.setTranslationY(originalDrawerPlace);
                }

                //Detect left to right and right to left swipes
                mLauncher.setLayoutParams(position.getOriginalLauncherParams(DrawerService.this, (RelativeLayout.LayoutParams) mLauncher.getLayoutParams(), false));

                // Background order for each panel: style 0 uses the chooser's resource and any
                // other style the background colour. A launcher bitmap then replaces either, and
                // style 7 replaces even that with a fixed drawable because it is set last.
                if (SharedPreferencesConstants.getPreferenceIntegerValue(sharedPreferences, "drawer_style") == 0) {
                    mDrawer.setBackgroundResource(BackgroundImageChooser.getResourceId());
                } else {
                    mDrawer.setBackgroundColor(backgroundDrawerColor);
                }

                if (mBackgroundBmp != null) {
                    mDrawer.setBackground(new BitmapDrawable(getResources(), mBackgroundBmp));
                }

                if (SharedPreferencesConstants.getPreferenceIntegerValue(sharedPreferences, "quick_settings_style") == 0) {
                    mDrawerSettings.setBackgroundResource(BackgroundImageChooser.getResourceId());
                } else {
                    mDrawerSettings.setBackgroundColor(backgroundQuickSettingsColor);
                }

                if (mBackgroundBmp != null) {
                    mDrawerSettings.setBackground(new BitmapDrawable(getResources(), mBackgroundBmp));
                }

                if (SharedPreferencesConstants.getPreferenceIntegerValue(sharedPreferences, "drawer_style") == 7) {
                    mDrawer.setBackgroundResource(R.drawable.halloween);
                }
                if (SharedPreferencesConstants.getPreferenceIntegerValue(sharedPreferences, "quick_settings_style") == 7) {
                    mDrawerSettings.setBackgroundResource(R.drawable.halloween);
                }

                brightnessIcon.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, R.drawable.ic_brightness, foregroundQuickSettingsColor));
                try {
                    if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        brightnessIcon.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, R.drawable.ic_brightness_auto, foregroundQuickSettingsColor));
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                wearBattery.setTextColor(foregroundQuickSettingsColor);
                deviceBattery.setTextColor(foregroundQuickSettingsColor);
                back.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, R.drawable.ic_back, foregroundQuickSettingsColor));

                mediaVolumePlus.setCircleBorderColor(foregroundQuickSettingsColor);
                mediaVolumePlus.setCircleColor(fillColor);
                mediaVolumePlus.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, R.drawable.ic_plus, foregroundQuickSettingsColor));

                mediaVolumeMinus.setCircleBorderColor(foregroundQuickSettingsColor);
                mediaVolumeMinus.setCircleColor(fillColor);
                mediaVolumeMinus.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, R.drawable.ic_minus, foregroundQuickSettingsColor));

                phoneIcon.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, R.drawable.ic_phone, foregroundQuickSettingsColor));
                watchIcon.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, R.drawable.ic_watch, foregroundQuickSettingsColor));

                // Column count applies to the grid layout only; 3 is the default.
                mAppsGrid.setNumColumns(sharedPreferences.getInt("column_count", 3));

                // One listener serves both strips. A gesture starts with currentDrawer null, moves
                // a panel with the raw finger position, and on release either snaps it open to 0
                // or back to originalDrawerPlace. A change in finger count mid-gesture swaps to
                // the other panel. Every per-gesture field resets at ACTION_UP.
                View.OnTouchListener onTouchListener = new View.OnTouchListener() {

                    // Flips each time extra fingers join. When true at release, the opening path
                    // treats the gesture as a move to the other panel rather than a first open.
                    private boolean isAlternate = false;
                    private int nbPoints = 1;
                    private View currentDrawer;

                    @Override
                    public boolean onTouch(View v, final MotionEvent event) {
                        // While the assistive touch board is shown the strips ignore touches, and
                        // returning false leaves them unconsumed.
                        if (AssistiveTouchBoardView.isShow()) {
                            return false;
                        }

                        boolean fromLauncherLeft = v == mLauncher;
                        // The first event of a gesture takes the first panel and records how many
                        // fingers are down.
                        if (currentDrawer == null) {
                            currentDrawer = isAppsGridFirst ? mDrawer : mDrawerSettings;
                            nbPoints = event.getPointerCount();
                        } else {
                            // A change in finger count asks the phone for fresh quick settings. If
                            // several fingers are now down, the other panel takes the current
                            // translation, the current panel snaps back to rest, and the gesture
                            // carries on with the swapped panel.
                            if (nbPoints != event.getPointerCount()) {
                                checkQuickSettings();
                                nbPoints = event.getPointerCount();
                                if (nbPoints > 1) {
                                    isAlternate = !isAlternate;
                                    final View otherDrawer = (currentDrawer == mDrawer) ? mDrawerSettings : mDrawer;
                                    otherDrawer.setTranslationY(currentDrawer.getTranslationY());
                                    otherDrawer.setTranslationX(currentDrawer.getTranslationX());
                                    if (position.horizontal) {
                                        currentDrawer.setTranslationX(originalDrawerPlace);
                                    } else {
                                        currentDrawer.setTranslationY(originalDrawerPlace);
                                    }
                                    currentDrawer = otherDrawer;
                                }
                            } else if ((v == mLauncher && currentState == STATE.FIRST_OPEN) || (v == mLauncherRight && currentState == STATE.LAST_OPEN)) {
                                currentDrawer = isAppsGridFirst ? mDrawerSettings : mDrawer;
                            }
                        }

                        // getAction is compared as a whole value, so only plain DOWN, MOVE and UP
                        // match. Other values, such as CANCEL or a pointer action carrying an
                        // index, reach no branch and leave the gesture fields as they are.
                        final int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            // Listeners learn a drag has started. The left strip is stretched to
                            // its parent for the drag, and ACTION_UP and closeDrawerAll give it
                            // back its Position layout.
                            EventBus.getDefault().post(new DrawerDragEvent(true));
                            ViewGroup.LayoutParams params = mLauncher.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            mLauncher.setLayoutParams(params);

                            // A 50 ms vibration marks the touch when the haptic preference is on.
                            if (sharedPreferences.getBoolean("haptic", (boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("haptic"))) {
                                Vibrator vibrator = (Vibrator) DrawerService.this.getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(50);
                            }

                            String category = currentDrawer == mDrawer ? DRAWER_NAME : DRAWER_SETTINGS_NAME;
                            // The down event, with raw coordinates as "x" by "y" text, is sent
                            // only for drags that start on the left strip.
                            if (fromLauncherLeft) {
                                WearableGAHelper.sendEventToPhone(DrawerService.this, category, "down", (int)event.getRawX()+"x"+(int)event.getRawY());
                            }
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            // The panel becomes visible on its first move; showing quick settings
                            // also refreshes the watch battery and reads the current brightness
                            // into the slider.
                            if (currentDrawer.getVisibility() != View.VISIBLE) {
                                currentDrawer.setVisibility(View.VISIBLE);
                                if (currentDrawer == mDrawerSettings) {
                                    setWearBatteryInfo();
                                    mBrightness.setProgress(Utils.getBrightness(DrawerService.this));
                                }
                            }

                            // The panel follows the finger from its resting offset: with
                            // originalDrawerPlace -320 and raw x 100 it sits at -220. Inverted
                            // positions subtract the screen size: rest 320, width 320 and raw x
                            // 250 give 250.
                            if (position.horizontal) {
                                float x = originalDrawerPlace + event.getRawX();
                                if (position.inverted) {
                                    currentDrawer.setTranslationX(x - screenWidth);
                                } else {
                                    currentDrawer.setTranslationX(x);
                                }
                            } else {
                                float y = originalDrawerPlace + event.getRawY();
                                if (position.inverted) {
                                    currentDrawer.setTranslationY(y - screenHeight);
                                } else {
                                    currentDrawer.setTranslationY(y);
                                }
                            }
                        } else if (action == MotionEvent.ACTION_UP) {
                            EventBus.getDefault().post(new DrawerDragEvent(false));
                            // The true flag asks Position for the strip layout used while a panel
                            // may be open.
                            mLauncher.setLayoutParams(position.getOriginalLauncherParams(DrawerService.this, (RelativeLayout.LayoutParams) mLauncher.getLayoutParams(), true));

                            // The panel opens once it passes half its resting offset: with rest
                            // -320 the limit is -160, so -100 opens and -200 does not. Inverted
                            // positions flip the result.
                            boolean isTriggered;
                            if (position.horizontal) {
                                isTriggered = currentDrawer.getTranslationX() > (originalDrawerPlace / 2);
                            } else {
                                isTriggered = currentDrawer.getTranslationY() > (originalDrawerPlace / 2);
                            }

                            if (position.inverted) {
                                isTriggered = !isTriggered;
                            }

                            if (isTriggered) {
                                // setListener(null) clears any end listener left on this panel's
                                // animator by an earlier snap back, which would otherwise run
                                // closeDrawerAll when this open ends.
                                currentDrawer.animate().setDuration(100).translationX(0).translationY(0).setListener(null).start();
                                String category = currentDrawer == mDrawer ? DRAWER_NAME : DRAWER_SETTINGS_NAME;
                                WearableGAHelper.sendEventToPhone(DrawerService.this, category, "open");

                                // DrawerOpenedEvent is posted only on the move out of CLOSED, not
                                // when switching between panels.
                                if (currentState == STATE.CLOSED) {
                                    EventBus.getDefault().post(new DrawerOpenedEvent());
                                }

                                // Taken when a panel was already open (from FIRST_OPEN only if the
                                // drag came from the left strip or the app drawer is first) or
                                // when fingers swapped panels. Inside it, only left-strip drags
                                // change anything, moving to LAST_OPEN. Every other successful
                                // open goes to the else branch and becomes FIRST_OPEN.
                                if ((currentState != STATE.CLOSED && (currentState != STATE.FIRST_OPEN || fromLauncherLeft || isAppsGridFirst)) || isAlternate) {
                                    if (fromLauncherLeft) {

                                        // With the left strip hidden only the right strip is left,
                                        // so the next drag works on the open second panel. Any
                                        // round-screen guide overlay is removed here too.
                                        mLauncher.setVisibility(View.GONE);
                                        currentState = STATE.LAST_OPEN;
                                        if (mIsRound && mUserGuideStep2 != null) {
                                            mUserGuideStep2.setVisibility(View.GONE);
                                            mMainContainer.removeView(mUserGuideStep2);
                                            mUserGuideStep2 = null;
                                        }
                                        // The first panel fades out over 150 ms while the second
                                        // stays open. At the end it is hidden and its alpha reset
                                        // to 1 so it shows normally next time.
                                        final View drawerToHide = isAppsGridFirst ? mDrawer : mDrawerSettings;
                                        drawerToHide.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                drawerToHide.setVisibility(View.GONE);
                                                drawerToHide.setAlpha(1);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        }).setDuration(150).start();
                                    }
                                } else {

                                    // With this preference the window is removed and added again
                                    // at once, which stacks it as a newly added window;
                                    // isViewAdded stays true because the window is present before
                                    // and after.
                                    if (sharedPreferences.getBoolean("watchface_compatibility", false)) {
                                        mWindowManager.removeViewImmediate(mainView);
                                        mWindowManager.addView(mainView, windowParams);
                                    }
                                    // The previous state decides below whether the tutorial may
                                    // show; it only does so on a move out of CLOSED.
                                    STATE previousState = currentState;
                                    currentState = STATE.FIRST_OPEN;

                                    // Opening from closed asks the phone for current
                                    // quick-settings values so the panel shows live state.
                                    checkQuickSettings();

                                    // We should display the tuto if : we have no previous state, the tuto hasn't been shown yet on the user device, and there is no opened drawer
                                    if (!sharedPreferences.getBoolean("tuto_shown", false) && previousState == STATE.CLOSED) {
                                        // Round screens run two guide steps, each marked done by
                                        // its own flag; square screens show the single overlay in
                                        // the else branch.
                                        if (mIsRound) {
                                            // user guide one case
                                            if (!sharedPreferences.getBoolean("USER_GUIDE_ONE", false)) {
                                                // The first guide step is marked done and
                                                // UserGuideOneCloseEvent is posted for whatever
                                                // shows that step.
                                                sharedPreferences.edit().putBoolean("USER_GUIDE_ONE", true).apply();
                                                EventBus.getDefault().post(new UserGuideOneCloseEvent());
                                            }

                                            // user guide step two logic
                                            if (!sharedPreferences.getBoolean("USER_GUIDE_TWO", false)) {
                                                // Both flags are saved before the overlay is built,
                                                // so it appears only once even if this drag is
                                                // repeated.
                                                sharedPreferences.edit().putBoolean("tuto_shown", true).apply();
                                                sharedPreferences.edit().putBoolean("USER_GUIDE_TWO", true).apply();
                                                mUserGuideStep2 = (UserGuideRelativeLayout) mLayoutInflater.inflate(R.layout.user_guide_fragment, null);
                                                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                                mUserGuideStep2.setLayoutParams(layoutParams);
                                                TextView tipTextView = (TextView) mUserGuideStep2.findViewById(R.id.tip);
                                                if (tipTextView != null) {
                                                    tipTextView.setText(R.string.user_guide_two);
                                                }

                                                // Inserted just above the current panel in the
                                                // container's child order, so it draws over that
                                                // panel. It starts transparent and fades in after
                                                // one second.
                                                mMainContainer.addView(mUserGuideStep2, mMainContainer.indexOfChild(currentDrawer) + 1);
                                                mUserGuideStep2.setAlpha(0f);
                                                //This to delay the user guide
                                                mUserGuideStep2.postDelayed(new Runnable()
                                                {
                                                    @Override
                                                    public void run() {

                                                        // The null checks matter because moving to the
                                                        // second panel or closing removes and nulls the
                                                        // overlay during the delay or the fade.
                                                        if ( mUserGuideStep2 != null ) {
                                                            mUserGuideStep2.animate().alpha(1f).setDuration(200).setListener(new Animator.AnimatorListener() {
                                                                @Override
                                                                public void onAnimationStart(Animator animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animator animation) {
                                                                    if ( mUserGuideStep2 != null ) {
                                                                        mUserGuideStep2.startAnimation();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onAnimationCancel(Animator animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animator animation) {

                                                                }
                                                            });
                                                        }
                                                    }
                                                }, TimeUnit.SECONDS.toMillis(1));
                                            }
                                        } else {
                                            // tuto_shown is saved first so this shows once. A
                                            // translucent backdrop, an image and a text are added;
                                            // three seconds later all three fade over 200 ms, and
                                            // the image's end callback hides them. They stay in
                                            // the container as GONE views.
                                            sharedPreferences.edit().putBoolean("tuto_shown", true).apply();
                                            final View background = new View(DrawerService.this);
                                            background.setBackgroundColor(Color.parseColor("#88ffffff"));
                                            RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                                            final ImageView tutoImageView = new ImageView(DrawerService.this);

                                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                            // form_factor true means a round screen; there the
                                            // image is centred vertically and the text sits at mid
                                            // height with a 75 dp left margin.
                                            if (sharedPreferences.getBoolean("form_factor", (boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("form_factor"))) {
                                                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                            }

                                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                            tutoImageView.setImageResource(R.drawable.tuto_double_swipe);
                                            tutoImageView.setId(0);


                                            final TextView textView = new TextView(DrawerService.this);
                                            textView.setText(R.string.tuto);

                                            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                                            if (sharedPreferences.getBoolean("form_factor", (boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("form_factor"))) {
                                                textLayoutParams.setMargins(Utils.dipToPixel(DrawerService.this, 75), 0, Utils.dipToPixel(DrawerService.this, 15), Utils.dipToPixel(DrawerService.this, 15));
                                                textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                            } else {
                                                textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                            }

                                            textView.setTextColor(Color.parseColor("#000000"));
                                            textView.setGravity(Gravity.CENTER_HORIZONTAL);
                                            mMainContainer.addView(background, backgroundParams);
                                            mMainContainer.addView(tutoImageView, layoutParams);
                                            mMainContainer.addView(textView, textLayoutParams);
                                            tutoImageView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tutoImageView.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            tutoImageView.setVisibility(View.GONE);
                                                            textView.setVisibility(View.GONE);
                                                            background.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {

                                                        }
                                                    }).start();

                                                    textView.animate().alpha(0).setDuration(200).start();

                                                    background.animate().alpha(0).setDuration(200).start();
                                                }
                                            }, 3000);
                                        }
                                    }
                                }
                                // After any successful open the right strip is shown, so the next
                                // drag can close the panel.
                                mLauncherRight.setVisibility(View.VISIBLE);
                            } else {
                                // Not far enough: the panel slides back to its resting offset in
                                // 100 ms.
                                ViewPropertyAnimator anim2 = currentDrawer.animate().setDuration(100);
                                if (position.horizontal) {
                                    anim2.translationX(originalDrawerPlace);
                                } else {
                                    anim2.translationY(originalDrawerPlace);
                                }
                                // A short left-strip drag is a cancelled open, and it closes
                                // everything only if nothing was open, so an open first panel
                                // stays. Drags from the right strip always end in closeDrawerAll.
                                final boolean isOpening = fromLauncherLeft;
                                anim2.setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (!isOpening || currentState == STATE.CLOSED) {
                                            closeDrawerAll();
                                            if (mIsRound && mUserGuideStep2 != null) {
                                                mUserGuideStep2.setVisibility(View.GONE);
                                                mMainContainer.removeView(mUserGuideStep2);
                                                mUserGuideStep2 = null;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }).start();

                                // A close event is sent only when the drag started on the right
                                // strip, naming the panel that was dragged.
                                if (!fromLauncherLeft) {
                                    if (currentDrawer == mDrawer) {
                                        WearableGAHelper.sendEventToPhone(DrawerService.this, DRAWER_NAME, "close");
                                    } else {
                                        WearableGAHelper.sendEventToPhone(DrawerService.this, DRAWER_SETTINGS_NAME, "close");
                                    }
                                }
                            }

                            // Resetting here makes the next event start a new gesture with the
                            // first panel and one finger.
                            currentDrawer = null;
                            isAlternate = false;
                            nbPoints = 1;
                        }

                        // Consuming every event keeps the rest of the gesture coming to this
                        // listener.
                        return true;
                    }
                };
                mLauncher.setOnTouchListener(onTouchListener);
                mLauncherRight.setOnTouchListener(onTouchListener);

                // Runs only now, because it wires listeners on views that exist only after
                // inflation.
                manageQuickSettings();

                // The first app load runs after the panels and progress view exist, since
                // LoadAppTask touches them.
                refreshApps();

                EventBus.getDefault().post(new DrawerServiceStartedEvent());

                // The display listener gets a main-looper handler so its callbacks can touch
                // views.
                Handler handler = new Handler(Looper.getMainLooper());
                displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
                displayManager.registerDisplayListener(displayListener, handler);

                // A ShowDrawerEvent stored as sticky before the layout was ready is posted again
                // now that the panels exist, then removed so a later registration does not replay
                // it.
                ShowDrawerEvent showDrawerEvent = EventBus.getDefault().getStickyEvent(ShowDrawerEvent.class);
                if ( showDrawerEvent != null ) {
                    setWearBatteryInfo();
                    EventBus.getDefault().post(new ShowDrawerEvent(showDrawerEvent.getShowType()));
                    EventBus.getDefault().removeStickyEvent(showDrawerEvent);
                }

                // Measured once per install: the time from application.startTime to this point is
                // sent as a timing event, and a flag in the default preferences stops later
                // repeats.
                final SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(DrawerService.this);
                if ( !defaultSharedPreference.getBoolean("START_DRAWER_TIME_TEST", false) ) {
                    defaultSharedPreference.edit().putBoolean("START_DRAWER_TIME_TEST", true).apply ();

                    final long endTestTime = new Date().getTime();
                    final WMLApplication application = (WMLApplication) getApplication();
                    long startTestTime = application.startTime;
                    final long resultDiff = endTestTime - startTestTime;
                    WearableGAHelper.sendTimeEvent(DrawerService.this, "START_DRAWER_TIME_TEST", resultDiff, null, null);
                }
            }
        });
    }

    /**
     * Asks the phone for its settings; the reply arrives as RETRIEVE_QUICK_SETTINGS. Detaching the
     * media slider listener means button presses send no volume changes until that reply
     * reattaches it.
     */
    private void checkQuickSettings() {
        WearApiHelper.getInstance(DrawerService.this).sendMessageToCurrentNode("/GET_QUICK_SETTINGS");
        mediaSeekBar.setOnSeekBarChangeListener(null);
    }

    /**
     * Wires the quick-settings controls that are not built from QuickSettingsEntry: the brightness
     * mode icon, the media buttons and the back arrow.
     */
    private void manageQuickSettings() {

        brightnessIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only devices with a light sensor can switch brightness mode; on others the tap
                // does nothing.
                boolean hasLightSensor = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
                if (hasLightSensor) {
                    try {
                        if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            brightnessIcon.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, R.drawable.ic_brightness, foregroundQuickSettingsColor));
                        } else {
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                            brightnessIcon.setImageDrawable(DrawableUtils.getTintedDrawable(DrawerService.this, R.drawable.ic_brightness_auto, foregroundQuickSettingsColor));
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // String resource ids serve as tags here so the shared long-click listener can show them
        // directly.
        mediaVolumePlus.setTag(R.string.media_volume_increase);
        mediaVolumePlus.setOnLongClickListener(onLongClickListener);

        mediaVolumeMinus.setTag(R.string.media_volume_decrease);
        mediaVolumeMinus.setOnLongClickListener(onLongClickListener);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMediaVolumeScreen();
            }
        });

        mediaVolumeMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps of 5 on the 0..100 scale; SeekBar clamps values outside its range. When
                // the slider listener is attached, it sends the new value to the phone.
                mediaSeekBar.setProgress(mediaSeekBar.getProgress() - 5);
            }
        });

        mediaVolumePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaSeekBar.setProgress(mediaSeekBar.getProgress() + 5);
            }
        });
    }

    /**
     * Fades the media volume screen out and quick settings back in over 200 ms. closeDrawerAll
     * calls it on every close, even when the media screen is not showing.
     */
    private void hideMediaVolumeScreen() {
        mediaVolumeScreen.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mediaVolumeScreen.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

        // Quick settings are made visible at alpha 0 and faded in. setListener(null) drops the end
        // listener set by MediaVolumeScreenEvent, which would otherwise hide the container again
        // when this fade ends.
        quickSettingsContainer.setVisibility(View.VISIBLE);
        quickSettingsContainer.setAlpha(0);
        quickSettingsContainer.animate().setListener(null).alpha(1).setDuration(200).start();
    }

    /**
     * After the tutorial, apps load on the calling thread through LoadAppTask.run, with no
     * spinner. Before it, the task runs in the background and shows the spinner.
     */
    private void refreshApps() {
        if (sharedPreferences.getBoolean("tuto_shown", false)) {
            new LoadAppTask().run();
        } else {
            new LoadAppTask().execute();
        }
    }

    /**
     * Panels close before the management screen opens; the app is passed by its stored id.
     */
    private void manageLongClick(AppEntity item) {
        closeDrawerAll();

        Intent i = new Intent(this, AppManagementActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("id", item.getId());
        startActivity(i);
    }

    /**
     * Wakes the screen and counts the launch, saving it before checking that the app still exists.
     * Blocked apps start through ExcludeAppAgentActivity and enter blocked mode, so closeDrawerAll
     * removes the overlay. An app that no longer resolves shows a toast and its stored row is
     * deleted.
     */
    private void triggerAppClick(AppEntity item) {
        ScreenOn.getInstance(this).on();

        item.setLaunchCount(item.getLaunchCount() + 1);
        item.save();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(ComponentName.unflattenFromString(item.getPackageName() + "/" + item.getActivityName()));
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Utils.isAvailable(this, intent)) {
            if (item.isBlocked()) {
                intent = new Intent(this, ExcludeAppAgentActivity.class);
                intent.putExtra("package_name", item.getPackageName());
                intent.putExtra("activity_name", item.getActivityName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                isInBlockedMode = true;
            }
            startActivity(intent);
            closeDrawerAll();
            // Re-sorted because the launch count just changed and may move the app when sorting by
            // launch count.
            sortApps();
        } else {
            Toast.makeText(this, getString(R.string.app_not_existing), Toast.LENGTH_LONG).show();
            item.delete();
        }
    }

    /**
     * Sorts mApps in place. Apps marked on top come first. When app_sort is 1, apps are then
     * ordered by launch count, highest first. Otherwise, and for equal counts, names are compared
     * with String.compareTo, which is case-sensitive. With app_sort 1: a top app with 2 launches,
     * then a non-top app with 9, then one with 4.
     */
    private void sortApps() {
        Collections.sort(mApps, new Comparator<AppEntity>() {
            @Override
            public int compare(AppEntity lhs, AppEntity rhs) {
                if (lhs.isOnTop() && !rhs.isOnTop()) {
                    return -1;
                } else if (!lhs.isOnTop() && rhs.isOnTop()) {
                    return 1;
                } else {
                    // The sort preference is read on every comparison, so all comparisons in one
                    // sort use the value current at that moment.
                    int order = sharedPreferences.getInt("app_sort", (int) SharedPreferencesConstants.DEFAULT_VALUE.get("app_sort"));
                    if (order == 1) {
                        if (lhs.getLaunchCount() > rhs.getLaunchCount()) {
                            return -1;
                        } else if (lhs.getLaunchCount() < rhs.getLaunchCount()) {
                            return 1;
                        }
                    }
                    return lhs.getName().compareTo(rhs.getName());
                }
            }
        });
    }

    /**
     * Resets everything to CLOSED: scroll positions, media screen, strip layout, the open panel's
     * offset, and the visibility of both panels and strips. The open panel is found from
     * currentState, so the state must be read before it is set to CLOSED. It also removes the
     * window in blocked mode, stops a disabled service and posts DrawerClosedEvent last.
     */
    private void closeDrawerAll() {
        EventBus.getDefault().post(new DrawerDragEvent(false));
        mAppsGrid.setSelection(0);
        if (mGridViewPager != null) {
            mGridViewPager.setCurrentItem(0, 0);
        }
        hideMediaVolumeScreen();
        mLauncher.setLayoutParams(position.getOriginalLauncherParams(this, (RelativeLayout.LayoutParams) mLauncher.getLayoutParams(), false));
        final View firstDrawer;
        final View secondDrawer;
        if (isAppsGridFirst) {
            firstDrawer = mDrawer;
            secondDrawer = mDrawerSettings;
        } else {
            firstDrawer = mDrawerSettings;
            secondDrawer = mDrawer;
        }
        // Only the panel that was open goes back to rest; the other one is already there.
        if (position.horizontal) {
            if (currentState == STATE.FIRST_OPEN) {
                firstDrawer.setTranslationX(originalDrawerPlace);
            } else if (currentState == STATE.LAST_OPEN) {
                secondDrawer.setTranslationX(originalDrawerPlace);
            }
        } else {
            if (currentState == STATE.FIRST_OPEN) {
                firstDrawer.setTranslationY(originalDrawerPlace);
            } else if (currentState == STATE.LAST_OPEN) {
                secondDrawer.setTranslationY(originalDrawerPlace);
            }
        }
        mDrawer.setVisibility(View.GONE);
        mDrawerSettings.setVisibility(View.GONE);
        mLauncher.setVisibility(View.VISIBLE);
        mLauncherRight.setVisibility(View.GONE);
        currentState = STATE.CLOSED;

        if (isInBlockedMode) {
            removeView();
        }

        // When service_activated has been turned off, the service stops itself as soon as the
        // panels are closed.
        boolean enable = sharedPreferences.getBoolean("service_activated", true);
        if (!enable) {
            Utils.stopService(this);
        }
        EventBus.getDefault().post(new DrawerClosedEvent());
    }

    /**
     * Same reset as closeDrawerAll, but panel visibility, strips, state, blocked-mode removal and
     * the stop check happen only when isClose is true, and no DrawerClosedEvent is posted.
     */
    private void closeDrawer(boolean isClose) {
        EventBus.getDefault().post(new DrawerDragEvent(false));
        mAppsGrid.setSelection(0);
        if (mGridViewPager != null) {
            mGridViewPager.setCurrentItem(0, 0);
        }
        hideMediaVolumeScreen();
        mLauncher.setLayoutParams(position.getOriginalLauncherParams(this, (RelativeLayout.LayoutParams) mLauncher.getLayoutParams(), false));
        final View firstDrawer;
        final View secondDrawer;
        if (isAppsGridFirst) {
            firstDrawer = mDrawer;
            secondDrawer = mDrawerSettings;
        } else {
            firstDrawer = mDrawerSettings;
            secondDrawer = mDrawer;
        }
        if (position.horizontal) {
            if (currentState == STATE.FIRST_OPEN) {
                firstDrawer.setTranslationX(originalDrawerPlace);
            } else if (currentState == STATE.LAST_OPEN) {
                secondDrawer.setTranslationX(originalDrawerPlace);
            }
        } else {
            if (currentState == STATE.FIRST_OPEN) {
                firstDrawer.setTranslationY(originalDrawerPlace);
            } else if (currentState == STATE.LAST_OPEN) {
                secondDrawer.setTranslationY(originalDrawerPlace);
            }
        }
        if (isClose) {
            mDrawer.setVisibility(View.GONE);
            mDrawerSettings.setVisibility(View.GONE);
            mLauncher.setVisibility(View.VISIBLE);
            mLauncherRight.setVisibility(View.GONE);
            currentState = STATE.CLOSED;

            if (isInBlockedMode) {
                removeView();
            }

            boolean enable = sharedPreferences.getBoolean("service_activated", true);
            if (!enable) {
                Utils.stopService(this);
            }
        }
    }

    /**
     * Opens a panel without a drag, and only from CLOSED. With isAppsGridFirst true,
     * SHOW_QUICK_SETTINGS opens quick settings as LAST_OPEN and hides the left strip,
     * SHOW_APP_LIST opens the apps as FIRST_OPEN, and any other type opens the first panel. Before
     * inflation currentDial is null, so nothing happens.
     */
    private void showDrawer(int showType) {
        if (currentState == STATE.CLOSED) {
            View currentDial = null;

            //showType will tell to the drawer service that we want to show a specific drawer instead of the default one
            if (isAppsGridFirst) {
                currentDial = mDrawer;
            } else {
                currentDial = mDrawerSettings;
            }

            if (currentDial != null) {
                switch (showType) {
                    case ShowDrawerEvent.SHOW_QUICK_SETTINGS:
                        currentDial = mDrawerSettings;
                        currentState = isAppsGridFirst ? STATE.LAST_OPEN : STATE.FIRST_OPEN;
                        break;
                    case ShowDrawerEvent.SHOW_APP_LIST:
                        currentDial = mDrawer;
                        currentState = isAppsGridFirst ? STATE.FIRST_OPEN : STATE.LAST_OPEN;
                        break;
                    default:
                        currentState = STATE.FIRST_OPEN;
                        break;
                }
                currentDial.setVisibility(View.VISIBLE);
                //When on FIRST_OPEN, the left launcher stays visible
                if ( currentState == STATE.LAST_OPEN ) {
                    mLauncher.setVisibility(View.GONE);
                } else {
                    mLauncher.setVisibility(View.VISIBLE);
                }

                mLauncherRight.setVisibility(View.VISIBLE);

                // The strip takes its open-panel layout, the same one ACTION_UP sets.
                mLauncher.setLayoutParams(position.getOriginalLauncherParams(this, (RelativeLayout.LayoutParams) mLauncher.getLayoutParams(), true));

                // Slides the chosen panel from its resting offset to 0 in 100 ms;
                // setListener(null) clears any leftover close listener.
                currentDial.animate().setDuration(100).translationX(0).translationY(0).setListener(null).start();
                String currentType = currentDial == mDrawer ? DRAWER_NAME : DRAWER_SETTINGS_NAME;
                WearableGAHelper.sendEventToPhone(DrawerService.this, currentType, "open");
                // Like a drag open, this asks the phone for current settings and tells listeners a
                // drawer is open.
                checkQuickSettings();
                EventBus.getDefault().post(new DrawerDragEvent(true));
                EventBus.getDefault().post(new DrawerOpenedEvent());
            }
        }
    }

    /**
     * compareAndSet makes adding atomic: only the caller that flips false to true adds the window.
     */
    private void addView() {
        if (isViewAdded.compareAndSet(false, true)) {
            mWindowManager.addView(mainView, windowParams);
        }
    }

    /**
     * Any IllegalArgumentException, such as for a window that is not attached, is swallowed, and
     * isViewAdded is left as it was.
     */
    private void removeView() {
        try {
            mWindowManager.removeViewImmediate(mainView);
            isViewAdded.set(false);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * onEvent runs on the posting thread, so the close is handed to the main looper before
     * touching views.
     */
    public void onEvent(final CloseDrawerEvent event) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                closeDrawerAll();
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Runs on the main thread; showDrawer ignores the event unless the drawer is closed and the
     * layout is ready.
     */
    public void onEventMainThread(ShowDrawerEvent event) {
        showDrawer(event.getShowType());
    }

    /**
     * Calls the toggle's own click listener through performClick, so a remote tap acts like a
     * touch; ids not in the panel are ignored.
     */
    public void onEventMainThread(ClickQuickSettingEvent event) {
        CircledImageView circledImageView = null;
        for (CircledImageView quickSettingsView : quickSettingsViews) {
            if (quickSettingsView.getTag().equals(event.getId())) {
                circledImageView = quickSettingsView;
                break;
            }
        }
        if (circledImageView != null) {
            circledImageView.performClick();
        }
    }

    /**
     * A disabled event counts as no bitmap. When the stored reference changes,
     * ReloadSharedPreferencesEvent makes the reload handler apply the new backgrounds.
     */
    public void onEventMainThread(ApplyLauncherBackgroundEvent event) {
        Bitmap bmp = null;
        if (event.enabled) {
            bmp = event.bmp;
        }
        if (bmp != mBackgroundBmp) { //Reference comparison on purpose
            mBackgroundBmp = bmp;
            EventBus.getDefault().post(new ReloadSharedPreferencesEvent());
        }
    }

    /**
     * Hiding enters blocked mode and closes the panels, which removes the window; showing leaves
     * blocked mode and adds the window back.
     */
    public void onEvent(HideDrawerEvent event) {
        if (event.isHidden()) {
            onScreenOff();
        } else {
            isInBlockedMode = false;
            addView();
        }
    }

    /**
     * The left strip comes back once the board closes; it is hidden while the board is open so it
     * cannot start a drag.
     */
    public void onEventMainThread(AssistiveTouchBoardClosedEvent event) {
        mLauncher.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(AssistiveTouchBoardOpendEvent event) {
        mLauncher.setVisibility(View.GONE);
    }

    /**
     * Applies changed settings to the live views: reloads apps, grid columns, brightness row,
     * backgrounds and every tint, then asks the phone for fresh quick-settings values.
     */
    public void onEventMainThread(ReloadSharedPreferencesEvent event) {
        if (mAppsGrid != null) {  //Prevent null pointer exceptions if you change settings before the service is fully ready
            refreshApps();

            // Column count and a redraw apply only to the grid layout, value 2.
            if (sharedPreferences.getString("app_list_layout", "2").equals("2")) {
                int columnCount = sharedPreferences.getInt("column_count", 3);
                mAppsGrid.setNumColumns(columnCount);
                AppAdapter appAdapter = (AppAdapter) mAppsGrid.getAdapter();
                if (appAdapter != null) {
                    appAdapter.notifyDataSetChanged();
                }
            }
            View brightnessController = mainView.findViewById(R.id.brightness_controller);

            if (!sharedPreferences.getBoolean("show_brightness", (boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("show_brightness"))) {
                brightnessController.setVisibility(View.GONE);
            } else {
                brightnessController.setVisibility(View.VISIBLE);
            }

            int backgroundQuickSettingsColor;
            int backgroundDrawerColor;

            String defaultQuickSettingBackgroundColor = (String) SharedPreferencesConstants.DEFAULT_VALUE.get("quick_settings_style_background");
            String defaultQuickSettingForegroundColor = (String) SharedPreferencesConstants.DEFAULT_VALUE.get("quick_settings_style_foreground");
            String defaultDrawerBackgroundColor = (String) SharedPreferencesConstants.DEFAULT_VALUE.get("drawer_style_background");
            String defaultDrawerForegroundColor = (String) SharedPreferencesConstants.DEFAULT_VALUE.get("drawer_style_foreground");

            backgroundQuickSettingsColor = Color.parseColor(sharedPreferences.getString("quick_settings_style_background", defaultQuickSettingBackgroundColor));
            backgroundDrawerColor = Color.parseColor(sharedPreferences.getString("drawer_style_background", defaultDrawerBackgroundColor));

            // Same background order as in onLayoutInflated: resource or colour, then the launcher
            // bitmap, then the style 7 drawable last.
            if (SharedPreferencesConstants.getPreferenceIntegerValue(sharedPreferences, "drawer_style") == 0) {
                mDrawer.setBackgroundResource(BackgroundImageChooser.getResourceId());
            } else {
                mDrawer.setBackgroundColor(backgroundDrawerColor);
            }

            if (mBackgroundBmp != null) {
                mDrawer.setBackground(new BitmapDrawable(getResources(), mBackgroundBmp));
            }

            if (SharedPreferencesConstants.getPreferenceIntegerValue(sharedPreferences, "quick_settings_style") == 0) {
                mDrawerSettings.setBackgroundResource(BackgroundImageChooser.getResourceId());
            } else {
                mDrawerSettings.setBackgroundColor(backgroundQuickSettingsColor);
            }

            if (mBackgroundBmp != null) {
                mDrawerSettings.setBackground(new BitmapDrawable(getResources(), mBackgroundBmp));
            }
            if (SharedPreferencesConstants.getPreferenceIntegerValue(sharedPreferences, "drawer_style") == 7) {
                mDrawer.setBackgroundResource(R.drawable.halloween);
            }
            if (SharedPreferencesConstants.getPreferenceIntegerValue(sharedPreferences, "quick_settings_style") == 7) {
                mDrawerSettings.setBackgroundResource(R.drawable.halloween);
            }

            // The foreground colour is read again and shared with QuickSettingsEntryActions before
            // any icon is repainted.
            foregroundQuickSettingsColor = Color.parseColor(sharedPreferences.getString("quick_settings_style_foreground", defaultQuickSettingForegroundColor));
            int fillColor = Color.parseColor("#00000000");

            Drawable brightnessProgress = mBrightness.getProgressDrawable();
            brightnessProgress.setColorFilter(foregroundQuickSettingsColor, PorterDuff.Mode.SRC_IN);
            Drawable brightnessThumb = mBrightness.getThumb();
            brightnessThumb.setColorFilter(foregroundQuickSettingsColor, PorterDuff.Mode.SRC_IN);

            QuickSettingsEntryActions.setForegroundQuickSettingsColor(foregroundQuickSettingsColor);

            // Repaints toggles from cached states without waiting for the phone: Wi-Fi off,
            // hotspot on and a running lock-screen service pick drawable 1. Other entries, the
            // ringer included, use drawable 0 until the reply to checkQuickSettings below repaints
            // them.
            for (CircledImageView quickSettingsView : quickSettingsViews) {
                int entry = (int) quickSettingsView.getTag();
                QuickSettingsEntry quickSettingsEntry = QuickSettingsEntry.getById(entry);
                int drawable = quickSettingsEntry.getDrawables()[0];
                if (quickSettingsEntry == QuickSettingsEntry.LOCKSCREEN) {
                    if (LockScreenService.isRunning()) {
                        drawable = quickSettingsEntry.getDrawables()[1];
                    }
                } else if (quickSettingsEntry == QuickSettingsEntry.WIFI) {
                    if (!QuickSettingsEntryActions.getWifiState()) {
                        drawable = quickSettingsEntry.getDrawables()[1];
                    }
                } else if (quickSettingsEntry == QuickSettingsEntry.HOTSPOT) {
                    if (QuickSettingsEntryActions.getIsTetherOn()) {
                        drawable = quickSettingsEntry.getDrawables()[1];
                    }
                }

                quickSettingsView.setImageDrawable(DrawableUtils.getTintedDrawable(this, drawable, foregroundQuickSettingsColor));
                quickSettingsView.setCircleBorderColor(foregroundQuickSettingsColor);
                quickSettingsView.setCircleColor(fillColor);
            }

            Drawable mediaProgress = mediaSeekBar.getProgressDrawable();
            mediaProgress.setColorFilter(foregroundQuickSettingsColor, PorterDuff.Mode.SRC_IN);
            Drawable mediaThumb = mediaSeekBar.getThumb();
            mediaThumb.setColorFilter(foregroundQuickSettingsColor, PorterDuff.Mode.SRC_IN);

            brightnessIcon.setImageDrawable(DrawableUtils.getTintedDrawable(this, R.drawable.ic_brightness, foregroundQuickSettingsColor));
            try {
                if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    brightnessIcon.setImageDrawable(DrawableUtils.getTintedDrawable(this, R.drawable.ic_brightness_auto, foregroundQuickSettingsColor));
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            wearBattery.setTextColor(foregroundQuickSettingsColor);
            deviceBattery.setTextColor(foregroundQuickSettingsColor);
            back.setImageDrawable(DrawableUtils.getTintedDrawable(this, R.drawable.ic_back, foregroundQuickSettingsColor));

            mediaVolumePlus.setCircleBorderColor(foregroundQuickSettingsColor);
            mediaVolumePlus.setImageDrawable(DrawableUtils.getTintedDrawable(this, R.drawable.ic_plus, foregroundQuickSettingsColor));
            mediaVolumePlus.setCircleColor(fillColor);

            mediaVolumeMinus.setCircleBorderColor(foregroundQuickSettingsColor);
            mediaVolumeMinus.setImageDrawable(DrawableUtils.getTintedDrawable(this, R.drawable.ic_minus, foregroundQuickSettingsColor));
            mediaVolumeMinus.setCircleColor(fillColor);

            phoneIcon.setImageDrawable(DrawableUtils.getTintedDrawable(this, R.drawable.ic_phone, foregroundQuickSettingsColor));
            watchIcon.setImageDrawable(DrawableUtils.getTintedDrawable(this, R.drawable.ic_watch, foregroundQuickSettingsColor));

            checkQuickSettings();
        }
    }


    /**
     * A newly connected phone is asked for its settings right away.
     */
    public void onEventMainThread(PhoneConnectEvent event) {
        checkQuickSettings();
    }

    /**
     * On disconnect the phone icon drops its plugged variant and the phone battery text is
     * cleared, since those values are no longer current.
     */
    public void onEventMainThread(PhoneDisconnectEvent event) {
        if (phoneIcon != null) {
            phoneIcon.setImageDrawable(DrawableUtils.getTintedDrawable(this, R.drawable.ic_phone, foregroundQuickSettingsColor));
        }

        if (deviceBattery != null) {
            deviceBattery.setText("");

        }
    }

    public void onEvent(LockPatternActivatedEvent event) {
    }

    /**
     * Started from the display-on callback, and only when the LOCK_PATTERN_ACTIVATED preference is
     * set.
     */
    private void launchPatternLockIfNeeded() {
        if (sharedPreferences.getBoolean("LOCK_PATTERN_ACTIVATED", false)) {
            Intent i = new Intent(this, WMLLockActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * The adapters post this event as sticky with a non-null app; only a null app, from the lock
     * screen, changes anything here. Sticky registration can deliver a stored one when the service
     * starts.
     */
    public void onEvent(DoubleTappedAppEvent event) {
        if (event.getApp() == null) { //Lock screen double tapped
            CircledImageView lockScreen = null;
            for (CircledImageView quickSettingsView : quickSettingsViews) {
                if (quickSettingsView.getTag().equals(QuickSettingsEntry.LOCKSCREEN.getId())) {
                    lockScreen = quickSettingsView;
                    break;
                }
            }

            if (lockScreen != null) { //Lock screen toggle is shown
                // Drawable 1 is the same look the toggle loop uses while LockScreenService runs.
                lockScreen.setImageDrawable(DrawableUtils.getTintedDrawable(this, QuickSettingsEntry.LOCKSCREEN.getDrawables()[1], foregroundQuickSettingsColor));
            }
        }
    }

    /**
     * Stretches the media screen to full screen height, fades quick settings out, and fades the
     * media screen in over 200 ms; hideMediaVolumeScreen reverses this.
     */
    public void onEvent(final MediaVolumeScreenEvent event) {
        ViewGroup.LayoutParams layoutParams = mediaVolumeScreen.getLayoutParams();
        layoutParams.height = Utils.getScreenHeight(this);
        mediaVolumeScreen.setLayoutParams(layoutParams);

        quickSettingsContainer.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                quickSettingsContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

        mediaVolumeScreen.setVisibility(View.VISIBLE);
        mediaVolumeScreen.setAlpha(0);
        // setListener(null) drops the end listener from hideMediaVolumeScreen, which would
        // otherwise set the media screen to GONE when this fade ends.
        mediaVolumeScreen.animate().alpha(1).setListener(null).setDuration(200).start();
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * True whenever either panel is open.
     */
    public static boolean isShow() {
        return currentState != STATE.CLOSED;
    }

    /**
     * Unregistering comes first so no event reaches the service during teardown. Then
     * DrawerClosedEvent is posted, the window is removed, running is cleared, the receiver is
     * unregistered, and the display listener too if it was registered. Finally ScreenOn is
     * released.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new DrawerClosedEvent());

        WMLApplication.debug("Destroy service: " + serviceId);
        removeView();
        running = false;
        unregisterReceiver(broadcastReceiver);

        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
        }
        ScreenOn.getInstance(this).off();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs as a started service.
        return null;
    }

    /**
     * Reads the watch battery and shows its level and plugged state in the quick-settings panel;
     * until those views exist, it only prints which one is missing.
     */
    private void setWearBatteryInfo() {
        if(watchIcon!=null&&wearBattery!=null) {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // With a null receiver, registerReceiver just returns the last sticky battery
            // broadcast.
            Intent batteryStatus = registerReceiver(null, ifilter);
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isCharging = (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);
            int res = isCharging ? R.drawable.ic_watch_plugged : R.drawable.ic_watch;
            watchIcon.setImageDrawable(DrawableUtils.getTintedDrawable(this, res, foregroundQuickSettingsColor));
            float level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            float scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level over scale as a percentage: 45 of 100 gives 45, 3 of 5 gives 60. The float
            // division keeps the fraction before the int cast truncates.
            int batteryLevel = (int)((level/scale)*100);
            wearBattery.setText(batteryLevel + "%");
            System.out.println("batteryLevel = " + batteryLevel);
        } else
            System.out.println("watchIcon = " + watchIcon + ", wearBattery = " + wearBattery);
    }

    /**
     * Loads stored apps, fills the Picasso cache with their icons, sorts them, then binds the list
     * to the adapter chosen by app_list_layout.
     */
    private class LoadAppTask extends AsyncTask<Void, Void, List<AppEntity>> {
        /**
         * Runs both steps on the calling thread without onPreExecute, so no spinner shows, and
         * passes mApps as the result.
         */
        public void run() {
            doInBackground();
            onPostExecute(mApps);
        }

        @Override
        protected void onPreExecute() {
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected List<AppEntity> doInBackground(Void... params) {
            try {
                // The result is written straight into mApps, the same list the adapters and
                // sortApps use.
                mApps = AppEntity.listAllWithIcons(DrawerService.this, sharedPreferences.getBoolean("enable_tasks", (boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("enable_tasks")), false);
                for (AppEntity appEntity : mApps) {
                    //Preload icons in the Picasso cache
                    Picasso.with(DrawerService.this).load(appEntity.getIconUri()).fetch();
                }
                sortApps();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return mApps;
        }

        @Override
        protected void onPostExecute(List<AppEntity> appEntities) {
            // With no apps the method returns early, so the spinner stays visible and the old
            // adapter stays bound.
            if (appEntities == null || appEntities.size() == 0) {
                return;
            }

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            super.onPostExecute(appEntities);
            String layout;

            // Missing layout values fall back to the paged grid when this layout variant has a
            // GridViewPager, otherwise to the plain grid.
            if (mGridViewPager == null) {
                layout = sharedPreferences.getString("app_list_layout", "2");
            } else {
                layout = sharedPreferences.getString("app_list_layout", "1");
            }

            // Value 3 shows the WearableListView; its click handlers re-set the items and notify
            // after each launch because triggerAppClick re-sorts mApps.
            if (layout.equals("3")) {
                if (mAppsList != null) {
                    final AppListAdapter appListAdapter = new AppListAdapter(DrawerService.this, mApps);
                    appListAdapter.setListener(new AppListAdapter.IOnAppClickedListener() {
                        @Override
                        public void onAppClicked(AppEntity item) {
                            triggerAppClick(item);
                            appListAdapter.setItems(mApps);
                            appListAdapter.notifyDataSetChanged();
                            WearableGAHelper.sendEventToPhone(DrawerService.this, DRAWER_NAME, String.format("%s/%s", item.getPackageName(), item.getActivityName()), "trigger");
                        }

                        @Override
                        public void onAppLongClicked(AppEntity item) {
                            manageLongClick(item);
                            WearableGAHelper.sendEventToPhone(DrawerService.this, DRAWER_NAME, String.format("%s/%s", item.getPackageName(), item.getActivityName()), "manage");
                        }

                        @Override
                        public void onAppDoubleClicked(AppEntity item) {
                            startService(new Intent(DrawerService.this, LockScreenService.class));
                            triggerAppClick(item);
                            appListAdapter.setItems(mApps);
                            appListAdapter.notifyDataSetChanged();
                            // Stored as sticky so the lock-screen service started just above can
                            // still receive it after it registers.
                            EventBus.getDefault().postSticky(new DoubleTappedAppEvent(item));
                            WearableGAHelper.sendEventToPhone(DrawerService.this, DRAWER_NAME, String.format("%s/%s", item.getPackageName(), item.getActivityName()), "doubleClick");
                        }
                    });
                    mAppsList.setAdapter(appListAdapter);
                    mAppsList.setVisibility(View.VISIBLE);
                    mAppsGrid.setVisibility(View.GONE);
                    if (mGridViewPager != null) {
                        mGridViewPager.setVisibility(View.GONE);
                    }
                }

            } else if (layout.equals("2")) {
                // Value 2 shows the GridView with AppAdapter and hides the other two containers.
                if (mAppsGrid != null) {
                    final AppAdapter appAdapter = new AppAdapter(DrawerService.this, mApps);
                    appAdapter.setListener(new IOnAppClickedListener() {
                        @Override
                        public void onAppClicked(AppEntity item) {
                            triggerAppClick(item);
                            appAdapter.setApps(mApps);
                            ((AppAdapter) mAppsGrid.getAdapter()).notifyDataSetChanged();
                            WearableGAHelper.sendEventToPhone(DrawerService.this, DRAWER_NAME, String.format("%s/%s", item.getPackageName(), item.getActivityName()), "trigger");
                        }

                        @Override
                        public void onAppLongClicked(AppEntity item) {
                            manageLongClick(item);
                            WearableGAHelper.sendEventToPhone(DrawerService.this, DRAWER_NAME, String.format("%s/%s", item.getPackageName(), item.getActivityName()), "manage");
                        }

                        @Override
                        public void onAppDoubleClicked(AppEntity item) {
                            startService(new Intent(DrawerService.this, LockScreenService.class));
                            triggerAppClick(item);
                            appAdapter.setApps(mApps);
                            ((AppAdapter) mAppsGrid.getAdapter()).notifyDataSetChanged();
                            EventBus.getDefault().postSticky(new DoubleTappedAppEvent(item));
                            WearableGAHelper.sendEventToPhone(DrawerService.this, DRAWER_NAME, String.format("%s/%s", item.getPackageName(), item.getActivityName()), "doubleClick");
                        }
                    });
                    mAppsGrid.setAdapter(appAdapter);
                    mAppsGrid.setVisibility(View.VISIBLE);
                    mAppsList.setVisibility(View.GONE);
                    if (mGridViewPager != null) {
                        mGridViewPager.setVisibility(View.GONE);
                    }
                }

            } else if (layout.equals("1")) {
                // Value 1 shows the GridViewPager with ModernAppAdapter, and only when that view
                // exists in the inflated layout.
                if (mGridViewPager != null) {
                    final ModernAppAdapter appAdapter = new ModernAppAdapter(DrawerService.this, mApps);
                    appAdapter.setListener(new IOnAppClickedListener() {
                        @Override
                        public void onAppClicked(AppEntity item) {
                            triggerAppClick(item);
                            appAdapter.setApps(mApps);
                            WearableGAHelper.sendEventToPhone(DrawerService.this, DRAWER_NAME, String.format("%s/%s", item.getPackageName(), item.getActivityName()), "trigger");
                        }

                        @Override
                        public void onAppLongClicked(AppEntity item) {
                            manageLongClick(item);
                            WearableGAHelper.sendEventToPhone(DrawerService.this, DRAWER_NAME, String.format("%s/%s", item.getPackageName(), item.getActivityName()), "manage");
                        }

                        @Override
                        public void onAppDoubleClicked(AppEntity item) {
                            startService(new Intent(DrawerService.this, LockScreenService.class));
                            triggerAppClick(item);
                            appAdapter.setApps(mApps);
                            EventBus.getDefault().postSticky(new DoubleTappedAppEvent(item));
                            WearableGAHelper.sendEventToPhone(DrawerService.this, DRAWER_NAME, String.format("%s/%s", item.getPackageName(), item.getActivityName()), "doubleClick");
                        }
                    });
                    mGridViewPager.setAdapter(appAdapter);
                    mGridViewPager.setVisibility(View.VISIBLE);
                    mAppsGrid.setVisibility(View.GONE);
                    mAppsList.setVisibility(View.GONE);
                }
            }

            // The app drawer is hidden after every rebind, then shown again only if it is the open
            // panel: FIRST_OPEN when apps come first, LAST_OPEN when they come second.
            if (mDrawer != null) {
                mDrawer.setVisibility(View.INVISIBLE);
                mDrawer.setVisibility(View.GONE);
            }
            if ((isAppsGridFirst && currentState == STATE.FIRST_OPEN)
                    || (!isAppsGridFirst && currentState == STATE.LAST_OPEN)) {
                mDrawer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drawer states, stored in the static currentState.
     */
    private enum STATE {
        CLOSED, FIRST_OPEN, LAST_OPEN
    }
}
