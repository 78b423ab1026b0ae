/*
 * Keeps a floating touch view in a window while the service runs. A tap opens a board view that
 * animates from the touch view's window position; the board is created once and reused after that.
 * A screen receiver hides the touch view and posts ScreenOffEvent when the screen turns off. When
 * the screen turns on, it shows the view again only if enable_assistive_touch is still set.
 * onDestroy removes both views and the receiver.
 */
package com.drabenix.wearminilauncher.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.core.bus.ScreenOffEvent;
import com.drabenix.wearminilauncher.ui.view.AssistiveTouchBoardView;
import com.drabenix.wearminilauncher.ui.view.AssistiveTouchView;

import de.greenrobot.event.EventBus;

public class AssistiveTouchService extends Service {

    private AssistiveTouchView touchView;
    private AssistiveTouchBoardView boardView;
    private BroadcastReceiver mBroadcastReceiver;
    
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null means no client can bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        touchView = new AssistiveTouchView(this);
        touchView.addToWindow();
        touchView.setCallback(new AssistiveTouchView.Callback() {
            @Override
            public void onClick() {
                // The touch view's current window x and y become the starting point of the board's
                // animation.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) touchView.getLayoutParams();
                int x = params.x;
                int y = params.y;
                // The board is built on the first tap and marked reusable, so later taps only
                // restart its animation.
                if (boardView == null) {
                    boardView = new AssistiveTouchBoardView(AssistiveTouchService.this);
                    boardView.setReuseable(true);
                    boardView.addToWindow();
                }

                boardView.startScaleAnimation(x, y);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    touchView.setVisibility(View.GONE);
                    EventBus.getDefault().post(new ScreenOffEvent());
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    SharedPreferences sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

                    if (SharedPreferencesConstants.getPreferenceBooleanValue(sharedPreferences, "enable_assistive_touch")) {
                        touchView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // Starts hidden when the drawer is already showing.
        if (DrawerService.isShow()) {
            touchView.setVisibility(View.GONE);
        }

        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        touchView.removeFromWindow();
        // boardView stays null if the touch view was never tapped.
        if (boardView != null) {
            boardView.removeFromWindow();
        }
        unregisterReceiver(mBroadcastReceiver);

        super.onDestroy();
    }
}
