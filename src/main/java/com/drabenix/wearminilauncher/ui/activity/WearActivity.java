/*
 * Watch settings screen that lists a drawer toggle, a shortcut to open settings on the phone and,
 * once developer mode is on, a debug toggle, all backed by the private "settings" preferences.
 * onCreate starts the drawer and assistive touch services when their preferences ask for it, then
 * waits for the WatchViewStub to inflate before building the list through refreshAdapter. Row taps
 * reach onClick, whose positions must match the order in which refreshAdapter adds items. On round
 * screens a first-run user guide is overlaid, and the activity stays subscribed to EventBus until
 * a UserGuideOneCloseEvent removes the guide.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.wearable.DataMap;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WearableGAHelper;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.UserGuideOneCloseEvent;
import com.drabenix.wearminilauncher.entities.SettingsItems;
import com.drabenix.wearminilauncher.service.DrawerService;
import com.drabenix.wearminilauncher.ui.adapter.SettingsAdapter;
import com.drabenix.wearminilauncher.ui.view.SettingsItemView;
import com.drabenix.wearminilauncher.ui.view.UserGuideRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the WearableListView click listener, so it receives both row taps and taps on the top
 * empty region.
 */
public class WearActivity extends Activity implements WearableListView.ClickListener {

    /**
     * Picks the round or square layout, and is also the parent that the user guide overlay is
     * added to and removed from.
     */
    private WatchViewStub stub;
    private SharedPreferences sharedPreferences;

    private WearableListView listView;
    /**
     * Overlay shown on first run. It is null when not shown or after it has been closed, which
     * both the delayed fade-in and the close handler check.
     */
    private UserGuideRelativeLayout mUserGuideRelativeLayout;
    /**
     * Editor shared by onClick and the guide close handler; each write through it is followed by
     * apply.
     */
    private SharedPreferences.Editor editor;
    /**
     * Set by the insets listener and false until insets are delivered.
     */
    private boolean mIsround;
    /**
     * Counts taps on the top empty region since the last dev mode switch; it is reset to 0 on the
     * seventh.
     */
    private int nbClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear);

        stub = (WatchViewStub) findViewById(R.id.watch_view_stub);

        //get the preferences
        sharedPreferences = getSharedPreferences(
                "settings", Context.MODE_PRIVATE);

        // The drawer service is started here only when it isn't already running and
        // "service_activated" is true, with the shared default table supplying the value when the
        // key is unset.
        if (!DrawerService.isRunning()
                && sharedPreferences.getBoolean("service_activated", (Boolean) SharedPreferencesConstants.DEFAULT_VALUE
                        .get("service_activated"))) {
             Utils.startService(this);
        }
        if (SharedPreferencesConstants.getPreferenceBooleanValue(sharedPreferences, "enable_assistive_touch")) {
            Utils.startAssistiveTouchService(this);
        }

        // The list view exists only after the stub inflates its round or square layout, so list
        // setup and the guide both run in this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(final WatchViewStub stub) {
                listView = (WearableListView) stub.findViewById(R.id.sample_list_view);
                refreshAdapter();

                // The guide is skipped on non-round screens, or when either flag shows it was
                // already seen; mIsround holds whatever the insets listener last recorded.
                if (!mIsround || sharedPreferences.getBoolean("USER_GUIDE_ONE", false) ||
                        sharedPreferences.getBoolean("tuto_shown", false))
                    return;

                //Inflate user guide
                mUserGuideRelativeLayout = (UserGuideRelativeLayout) View.inflate(WearActivity.this, R.layout.user_guide_fragment, null);
                stub.addView(mUserGuideRelativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

                // Added fully transparent so nothing shows during the one-second wait before the
                // 200 ms fade-in.
                mUserGuideRelativeLayout.setAlpha(0f);
                mUserGuideRelativeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the guide may have been closed and the field
                        // cleared during the delay.
                        if (mUserGuideRelativeLayout != null) {
                            mUserGuideRelativeLayout.animate().alpha(1f).setDuration(200).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (mUserGuideRelativeLayout != null) {
                                        // The guide's own animation starts only once the fade-in
                                        // has finished.
                                        mUserGuideRelativeLayout.startAnimation();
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
                }, TimeUnit.SECONDS.toMillis(1l));

                // Subscribes for UserGuideOneCloseEvent; the isRegistered check keeps a repeated
                // inflation from registering the same activity twice.
                if (!EventBus.getDefault().isRegistered(WearActivity.this))
                    EventBus.getDefault().register(WearActivity.this);
            }

        });

        stub.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Records the screen shape for the inflation callback, then passes the insets on
                // unchanged.
                mIsround = insets.isRound();
                return v.onApplyWindowInsets(insets);
            }
        });

        // Clicks and the guide close event are delivered on the main thread after onCreate
        // returns, so this editor is ready before either uses it.
        editor = sharedPreferences.edit();

        // Reports this screen's class name to the phone as a screen view.
        WearableGAHelper.sendScreenViewToPhone(this, this.getClass().getSimpleName());
    }

    /**
     * Refresh and display the settings list
     */
    private void refreshAdapter() {
        // Rebuilds the whole list from preferences each call. The order sets the positions onClick
        // switches on: 0 is the drawer, 1 is more on phone, and 2 is debug, present only in dev
        // mode.
        List<SettingsItems> items = new ArrayList<>();

        //service activation
        items.add(new SettingsItems(sharedPreferences.getBoolean("service_activated", (Boolean) SharedPreferencesConstants.DEFAULT_VALUE
                .get("service_activated")) ? R.drawable.ic_check : R.drawable.ic_unchecked, getString(R.string.drawer)));

        //more on phone
        items.add(new SettingsItems(R.drawable.ic_more, getString(R.string.more_on_phone)));

        //debug mode
        if (sharedPreferences.getBoolean("dev_mode", false)) {
            items.add(new SettingsItems(sharedPreferences.getBoolean("debug_enabled", false) ? R.drawable.ic_check
                    : R.drawable.ic_unchecked, "Debug mode"));
        }

        //set the list adapter
        SettingsAdapter mAdapter = new SettingsAdapter(this, items);
        // A new adapter replaces any previous one on every call.
        listView.setAdapter(mAdapter);

        //listener
        listView.setClickListener(this);
    }

    /**
     * Handles a row tap by position. Position 2 exists only while dev_mode is true, so case 2
     * cannot fire otherwise.
     */
    public void onClick(WearableListView.ViewHolder viewHolder) {
        //get the current position and view
        int position = viewHolder.getPosition();
        // The row view is updated in place, so the icon changes without rebuilding the adapter.
        SettingsItemView settingsItemView = (SettingsItemView) viewHolder.itemView;

        DataMap valueDataMap;
        switch (position) {
            //service activation
            case 0:
                //Get preference to update
                boolean isChecked = sharedPreferences.getBoolean("service_activated", true);

                // Flips the stored value. An unset preference reads as true here, so the first tap
                // turns the drawer off.
                isChecked = !isChecked;

                //update UI
                if (isChecked) {
                    Utils.startService(this);
                    settingsItemView.image.setImageResource(R.drawable.ic_check);

                } else {
                    Utils.stopService(this);
                    settingsItemView.image.setImageResource(R.drawable.ic_unchecked);
                }

                // The new state is persisted and then sent to the phone as a data item at
                // "/ACTIVATE_SERVICE" under the key "value", followed by an analytics event.
                editor.putBoolean("service_activated", isChecked);
                editor.apply();

                //send to phone
                valueDataMap = new DataMap();
                valueDataMap.putBoolean("value", isChecked);
                WearApiHelper.getInstance(this).putDataMapFromLocalNode("/ACTIVATE_SERVICE", valueDataMap);

                WearableGAHelper.sendEventToPhone(this, this.getClass().getSimpleName(), "service_activated", String.valueOf(isChecked));

                break;

            //more on phone
            case 1:
                //ask the phone to open the settings
                WearApiHelper.getInstance(this).sendMessageToCurrentNode("/LAUNCH_SETTINGS");

                WearableGAHelper.sendEventToPhone(this, this.getClass().getSimpleName(), "/LAUNCH_SETTINGS");

                //display the confirmation
                Intent intent = new Intent(this, ConfirmationActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                                ConfirmationActivity.OPEN_ON_PHONE_ANIMATION)
                        .putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.more_on_phone));
                // The confirmation is shown right after the message is sent and does not wait for
                // any reply from the phone.
                startActivity(intent);

                break;

            //debug mode
            case 2:

                //Update the boolean
                boolean isDebugChecked = sharedPreferences.getBoolean("debug_enabled", false);

                // Same toggle pattern as case 0, but an unset flag reads as false.
                isDebugChecked = !isDebugChecked;

                //update UI
                settingsItemView.image.setImageResource(isDebugChecked ? R.drawable.ic_check : R.drawable.ic_unchecked);

                editor.putBoolean("debug_enabled", isDebugChecked);
                editor.apply();

                //restart service
                if (sharedPreferences.getBoolean("service_activated", (Boolean) SharedPreferencesConstants.DEFAULT_VALUE.get
                        ("service_activated"))) {
                    // After the debug flag changes, the drawer service is restarted, but only when
                    // the drawer is activated.
                    Utils.restartService(this);
                }

                break;
        }
    }

    /**
     * Hidden developer switch: every seventh tap toggles "dev_mode". For example, taps 1 to 6 only
     * count, tap 7 flips the flag, rebuilds the list and resets the count, and tap 14 flips it
     * back.
     */
    public void onTopEmptyRegionClick() {
        nbClick++;

        if (nbClick == 7) {
            boolean devMode = sharedPreferences.getBoolean("dev_mode", false);

            if (devMode) {
                Toast.makeText(this, "Leaving Dev mode", Toast.LENGTH_LONG).show();
                // Leaving dev mode also clears debug_enabled, so the flag cannot stay on once its
                // row is gone; the drawer service then restarts if it is activated.
                sharedPreferences.edit().putBoolean("debug_enabled", false).apply();
                if (sharedPreferences.getBoolean("service_activated", (Boolean) SharedPreferencesConstants.DEFAULT_VALUE
                        .get("service_activated"))) {
                    Utils.restartService(this);
                }
            } else {
                Toast.makeText(this, "Entering Dev mode", Toast.LENGTH_LONG).show();
            }

            // The new value is the negation of the one read before the branch.
            sharedPreferences.edit().putBoolean("dev_mode", !devMode).apply();

            // The rebuild adds or removes the debug row to match the new dev_mode.
            refreshAdapter();

            nbClick = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving while the guide is shown ends its subscription too.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //Called by EventBus when the user guide is closed
    @SuppressWarnings("unused")
    public void onEventMainThread(UserGuideOneCloseEvent event) {
        // Ignores the event when no guide is on screen.
        if (mUserGuideRelativeLayout == null)
            return;
        stub.removeView(mUserGuideRelativeLayout);
        mUserGuideRelativeLayout = null;
        // Unsubscribes and stores "USER_GUIDE_ONE", so later launches skip the guide.
        EventBus.getDefault().unregister(this);
        editor.putBoolean("USER_GUIDE_ONE", true).apply();
    }
}
