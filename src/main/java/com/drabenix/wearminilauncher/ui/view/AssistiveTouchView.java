/*
 * Runs the floating assistive-touch button as its own overlay window and relays taps to a
 * callback. addToWindow and removeFromWindow pair up through mAdded, and the EventBus registration
 * follows the same span. Visibility events are therefore handled only while the button is on
 * screen; drawer and board events hide it and show it again.
 */
package com.drabenix.wearminilauncher.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.core.bus.AssistiveTouchBoardClosedEvent;
import com.drabenix.wearminilauncher.core.bus.AssistiveTouchBoardOpendEvent;
import com.drabenix.wearminilauncher.core.bus.DrawerClosedEvent;
import com.drabenix.wearminilauncher.core.bus.DrawerOpenedEvent;

import de.greenrobot.event.EventBus;

/**
 * The floating assistive-touch button, an overlay window of its own; a tap calls the callback
 * (which opens the board). It steps aside while the drawer or the board is open, and stays hidden
 * when the board closes because the screen went off.
 */
public class AssistiveTouchView extends ImageView {

    public interface Callback {
        void onClick();
    }

    private final WindowManager mWM;
    private Callback mCallback;
    private boolean mAdded;

    public AssistiveTouchView(Context context) {
        super(context);
        mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setImageResource(R.drawable.ic_assistive_touch);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onClick();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void addToWindow() {
        // A view can sit in only one window, so repeated calls return early.
        if (mAdded) {
            return;
        }
        int size = Utils.dipToPixel(getContext(), 40);
        // TYPE_SYSTEM_ALERT needs the overlay permission. The two flags keep the button from
        // taking key focus and let touches outside its 40 dp square reach the windows below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // Left edge, vertically centred: if size comes out as 60 px on a 320 px tall screen, y =
        // 160 - 30 = 130.
        params.y = Utils.getScreenHeight(getContext()) / 2 - size / 2;
        mWM.addView(this, params);
        mAdded = true;
        EventBus.getDefault().register(this);
    }

    public void removeFromWindow() {
        if (mAdded) {
            EventBus.getDefault().unregister(this);
            mWM.removeViewImmediate(this);
            mAdded = false;
        }
    }

    public void onEventMainThread(DrawerOpenedEvent event) {
        setVisibility(GONE);
    }

    public void onEventMainThread(DrawerClosedEvent event) {
        setVisibility(VISIBLE);
    }

    public void onEventMainThread(AssistiveTouchBoardOpendEvent event) {
        setVisibility(GONE);
    }

    public void onEventMainThread(AssistiveTouchBoardClosedEvent event) {
        if (!event.isScreenOff()) {
            setVisibility(VISIBLE);
        }
    }
}
