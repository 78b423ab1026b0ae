package com.drabenix.wearminilauncher.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v7.graphics.Palette;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WatchViewStub;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewAnimationUtils;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WearableGAHelper;
import com.drabenix.wearminilauncher.common.AssistiveOptions;
import com.drabenix.wearminilauncher.common.MediaUtils;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.QuickSettingsEntryActions;
import com.drabenix.wearminilauncher.core.UnreadNotification;
import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.AssistiveOptionChangeEvent;
import com.drabenix.wearminilauncher.core.bus.AssistiveTouchBoardClosedEvent;
import com.drabenix.wearminilauncher.core.bus.AssistiveTouchBoardOpendEvent;
import com.drabenix.wearminilauncher.core.bus.CalendarUnreadEvent;
import com.drabenix.wearminilauncher.core.bus.DoubleTappedAppEvent;
import com.drabenix.wearminilauncher.core.bus.GmailUnreadEvent;
import com.drabenix.wearminilauncher.core.bus.InstantMessageUnreadEvent;
import com.drabenix.wearminilauncher.core.bus.PhoneCallUnreadEvent;
import com.drabenix.wearminilauncher.core.bus.PhoneVolumeStateChangedEvent;
import com.drabenix.wearminilauncher.core.bus.ScreenOffEvent;
import com.drabenix.wearminilauncher.core.bus.ToggleHotspotStateEvent;
import com.drabenix.wearminilauncher.core.bus.ToggleWifiStateEvent;
import com.drabenix.wearminilauncher.ui.activity.FlashlightActivity;
import com.drabenix.wearminilauncher.ui.activity.MediaVolumeActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AssistiveTouchBoardView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = AssistiveTouchBoardView.class.getSimpleName();
    private static final String DEFAULT_ACTIVITY_NAME[] = {"com.google.android.wearable.fitness.summary.SummaryActivity",
            "com.google.android.clockwork.home.calendar.AgendaActivity",
            "com.google.android.deskclock.SetAlarmActivity"};

    private static int volumeState = 0;
    private static boolean wifiState = false;
    private static boolean isTetherOn = false;

    private WindowManager mWM;
    private WatchViewStub mStub;
    private DisplayMetrics mDM;
    private AssistiveTouchBoardView mRoot;
    private boolean mReuseable;
    private static boolean _show;
    private Map<String, ActionResponse> mActions;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mLastMotionX;
    private VelocityTracker mVelocityTracker;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private boolean mIsRound;
    private int mStartX;
    private int mStartY;

    public AssistiveTouchBoardView(@NonNull Context context) {
        super(context);
        mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        inflate(context, R.layout.assistive_touch_board_view, this);
        mStub = (WatchViewStub) findViewById(R.id.assistive_touch_stub);
        mStub.setOnLayoutInflatedListener(mOnLayoutInflatedListener);
        mDM = new DisplayMetrics();
        mWM.getDefaultDisplay().getMetrics(mDM);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mRoot = this;
        initActionList();

        setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                mIsRound = insets.isRound();
                return insets;
            }
        });
    }


    private WatchViewStub.OnLayoutInflatedListener mOnLayoutInflatedListener = new WatchViewStub.OnLayoutInflatedListener() {
        @Override
        public void onLayoutInflated(WatchViewStub stub) {
            TableLayout table = (TableLayout) stub.getChildAt(0);
            for (int i = 0; i < table.getChildCount(); i++) {
                TableRow row = (TableRow) table.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    View childView = row.getChildAt(j);
                    if (childView instanceof AssistiveTouchBoardSlotView) {
                        childView.setOnClickListener(AssistiveTouchBoardView.this);
                        mSlots.add((AssistiveTouchBoardSlotView) childView);
                    }
                }
            }

            SharedPreferences sp = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
            String optionString = sp.getString("assistive_optins", null);
            if (optionString == null) {
                optionString = AssistiveOptions.getDefaultOptions(mIsRound);
            }
            String noEmptyOptionString = fillAppToEmptyOption(optionString);
            if (!optionString.equals(noEmptyOptionString)) {
                sp.edit().putString("assistive_optins", noEmptyOptionString).apply();

                UnreadNotification.initUnreadNotification(sp.edit(), noEmptyOptionString);
            }
            showOptionIcons(noEmptyOptionString);
            showUnreadNumber();

            int width = Utils.getScreenWidth(getContext());
            int height = Utils.getScreenHeight(getContext());
            if (height < width) {
                table.setPadding(0, Utils.dipToPixel(getContext(), 15), 0, 0);
            }
        }
    };
    private List<AssistiveTouchBoardSlotView> mSlots = new ArrayList<>();

    private void showOptionIcons(String optionString) {
        if (optionString != null) {
            JSONArray arr = null;
            try {
                arr = new JSONArray(optionString);
                for (int i = 0; i < mSlots.size(); i++) {
                    String itemName = arr.getString(i);
                    AssistiveTouchBoardSlotView slot = mSlots.get(i);
                    slot.clearUnreadNumber();
                    slot.getIconImageView().setTag(itemName);
                    if (!itemName.startsWith("app_record#")) {
                        AssistiveOptions.SystemWidget widget = AssistiveOptions.systemWidgets[0];
                        for (AssistiveOptions.SystemWidget w : AssistiveOptions.systemWidgets) {
                            if (itemName.equals(w.appId)) {
                                widget = w;
                                break;
                            }
                        }
                        if (widget.appId.equals("system.wifi")) {
                            if (QuickSettingsEntryActions.getWifiState()) {
                                wifiState = true;
                                slot.setImageResource(R.drawable.at_ic_wifi_on);
                            } else {
                                wifiState = false;
                                slot.setImageResource(R.drawable.at_ic_wifi_off);
                            }
                        } else if (widget.appId.equals("system.hotspot")) {
                            if (QuickSettingsEntryActions.getIsTetherOn()) {
                                isTetherOn = true;
                                slot.setImageResource(R.drawable.at_ic_tethering_on);
                            } else {
                                isTetherOn = false;
                                slot.setImageResource(R.drawable.at_ic_tethering_off);
                            }
                        } else if (widget.appId.equals("system.ringer")) {
                            int state = QuickSettingsEntryActions.getVolumeState();
                            volumeState = state;
                            switch (state) {
                                case PhoneVolumeStateChangedEvent.VOLUME_50:
                                    slot.setImageResource(R.drawable.at_ic_volume_50);
                                    break;
                                case PhoneVolumeStateChangedEvent.VOLUME_100:
                                    slot.setImageResource(R.drawable.at_ic_volume_100);
                                    break;
                                case PhoneVolumeStateChangedEvent.VOLUME_VIBRATE:
                                    slot.setImageResource(R.drawable.at_ic_volume_vibrate);
                                    break;
                                case PhoneVolumeStateChangedEvent.VOLUME_SILENT:
                                    slot.setImageResource(R.drawable.at_ic_volume_mute);
                                    break;
                            }
                        } else {
                            slot.setImageResource(widget.appIcon);
                        }
                        slot.setImagePadding(0, 0, 0, 0);
                        slot.setBackground(null);
                    } else {
                        String[] kv = itemName.split("#");
                        loadAppIcon(getContext(), kv[1], slot);
                        slot.setImagePadding(8, 8, 8, 8);
                    }
                }
                WearApiHelper helper = WearApiHelper.getInstance(getContext());
                helper.sendMessageToCurrentNode("/GET_QUICK_SETTINGS");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void loadAppIcon(@NonNull Context context, @NonNull String appEntityId, @NonNull final AssistiveTouchBoardSlotView slotView) {
        loadAppIcon(context, Long.valueOf(appEntityId), slotView);
    }

    private void loadAppIcon(@NonNull final Context context, @NonNull Long appEntityId, @NonNull final AssistiveTouchBoardSlotView slotView) {
        final AppEntity app = AppEntity.findById(AppEntity.class, appEntityId);
        if (app != null) {
            //late load app icon
            PackageManager pm = context.getPackageManager();

            Intent i = new Intent();
            i.setPackage(app.getPackageName());
            try {
                List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
                if (list.size() > 0) {
                    for (ResolveInfo ri : list) {
                        if (app.getActivityName().equals(ri.activityInfo.name)) {

                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
                            builder.authority(app.getPackageName());
                            builder.appendPath(Integer.toString(ri.getIconResource()));
                            app.setIconUri(builder.build());
                        }
                    }
                }
            } catch (NullPointerException ex) {

            }
            Picasso.with(context).load(app.getIconUri())
                    .noFade().fetch(new Callback() {
                @Override
                public void onSuccess() {
                    Picasso.with(context).load(app.getIconUri())
                            .noFade().into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            ImageView iconImageView = slotView.getIconImageView();
                            iconImageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                            try {
                                CircularBackgroundDrawable c = new CircularBackgroundDrawable();
                                c.setColor(getColor(bitmap));
                                iconImageView.setBackground(c);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                }

                @Override
                public void onError() {

                }
            });
        }
    }


    private int getColor(Bitmap bmp) {
        int result = 0;
        if (bmp != null && !bmp.isRecycled()) {
            Palette palette = Palette.from(bmp).generate();
            Palette.Swatch swatch;
            swatch = palette.getDarkVibrantSwatch();
            if (swatch == null) {
                swatch = palette.getVibrantSwatch();
            }
            if (swatch == null) {
                swatch = palette.getLightVibrantSwatch();
            }
            if (swatch == null) {
                swatch = palette.getDarkMutedSwatch();
            }
            if (swatch == null) {
                swatch = palette.getMutedSwatch();
            }
            if (swatch == null) {
                swatch = palette.getLightMutedSwatch();
            }
            if (swatch != null) {
                result = swatch.getRgb();
            }
        }
        return result;
    }

    public AssistiveTouchBoardView(@NonNull Context context, int startX, int startY) {
        this(context);
        mStartX = startX;
        mStartY = startY;
        startScaleAnimation(startX, startY);
    }

    public void startScaleAnimation(final int startX, final int startY) {


        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mRoot.getLayoutParams();
        // null until the board is added to the window; the retry below runs once it is.
        if (lp != null) {
            lp.x = 0;
            lp.y = 0;
            mWM.updateViewLayout(this, lp);
        }
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, startX, startY);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse("2015-11-1");
                    if (new Date().before(date)) {
                        setBackgroundResource(R.drawable.halloween);
                    } else {
                        setBackgroundResource(R.color.transparent_black);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    setBackgroundResource(R.color.transparent_black);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        _show = true;
        if (isAttachedToWindow()) {
            setBackgroundResource(R.color.transparent_black);

            // Reveal the board in a circle growing from the start point
            int maxSize = Math.max(mRoot.getWidth(), mRoot.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(mRoot, startX, startY, 0, maxSize);
            anim.start();
            setVisibility(VISIBLE);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScaleAnimation(startX, startY);
                }
            }, 100);
        }
        EventBus.getDefault().post(new AssistiveTouchBoardOpendEvent());
    }

    public void addToWindow() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_PHONE);
        params.gravity = Gravity.TOP | Gravity.LEFT;


        /**
         * setup flags
         */
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.TRANSPARENT;
        mWM.addView(this, params);
        EventBus.getDefault().register(this);
    }

    public void removeFromWindow() {
        _show = false;
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new AssistiveTouchBoardClosedEvent());
        try {
            mWM.removeViewImmediate(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        int index = mSlots.indexOf(v);
        SharedPreferences sp = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String optionString = sp.getString("assistive_optins", null);
        Context context = getContext();
        try {
            if (optionString != null) {
                JSONArray arr = new JSONArray(optionString);
                String itemName = arr.getString(index);
                ActionResponse action = mActions.get(itemName);
                if (action != null) {
                    action.onClick((AssistiveTouchBoardSlotView)v);
                } else if (itemName.startsWith("app_record#")) {
                    String[] kv = itemName.split("#");
                    if (kv.length == 2) {
                        long id = Long.parseLong(kv[1]);

                        AppEntity model = AppEntity.findById(AppEntity.class, id);
                        if (model != null) {
                            try {
                                WearableGAHelper.sendEventToPhone(getContext(), "AssistiveOption", model.getActivityName()+"/"+model.getActivityName());
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(model.getPackageName(), model.getActivityName()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                hideTouchBoardView(false);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public void openPhone() {
        Intent intent = new Intent(getContext(), ConfirmationActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION)
                .putExtra(ConfirmationActivity.EXTRA_MESSAGE, "Check your phone");
        getContext().startActivity(intent);

        openWMLGP();
    }

    public void openWMLGP() {
        WearApiHelper helper = WearApiHelper.getInstance(getContext());
        helper.putMessage("/OPEN_WML_GOOGLE_PLAY", new byte[0], null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the drag.
            mIsBeingDragged = false;
            mIsUnableToDrag = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }
            if (mIsUnableToDrag) {
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                final float x = ev.getRawX();
                final float xDiff = Math.abs(x - mLastMotionX);
                final float y = ev.getY();
                final float yDiff = Math.abs(y - mLastMotionY);
                if (xDiff > mTouchSlop && xDiff > yDiff) {
                    mIsBeingDragged = true;
                    mLastMotionX = x;
                } else if (yDiff > mTouchSlop) {
                    // The finger has moved enough in the vertical
                    // direction to be counted as a drag...  abort
                    // any attempt to drag horizontally, to work correctly
                    // with children that have scrolling containers.
                    mIsUnableToDrag = true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch. ACTION_DOWN always refers to pointer index 0.
                 */
                mLastMotionX = mInitialMotionX = ev.getRawX();
                mLastMotionY = ev.getY();

                mIsBeingDragged = false;
                mIsUnableToDrag = false;
                break;
            }
        }

        return mIsBeingDragged;
    }

    private int mTouchSlop;
    private boolean mIsBeingDragged;
    private boolean mIsUnableToDrag;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false; // Don't handle edge touches immediately -- they may actually belong to one of our
            // descendants.
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                mLastMotionX = mInitialMotionX = ev.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    final float x = ev.getRawX();
                    final float xDiff = Math.abs(x - mLastMotionX);
                    final float y = ev.getY();
                    final float yDiff = Math.abs(y - mLastMotionY);

                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        mIsBeingDragged = true;
                        mLastMotionX = x;
                    }
                }

                if (mIsBeingDragged) {
                    // Scroll to follow the motion event
                    final float x = ev.getRawX();
                    final float deltaX = x - mLastMotionX;
                    mLastMotionX = x;
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mRoot.getLayoutParams();
                    float scrollX = lp.x + deltaX;
                    final int rightBound = mDM.widthPixels;
                    final int leftBound = 0;

                    if (scrollX < leftBound) {
                        scrollX = leftBound;
                    } else if (scrollX > rightBound) {
                        scrollX = rightBound;
                    }
                    // Don't lose the rounded component
                    mLastMotionX += (scrollX - (int) scrollX);
                    updatePosition((int) Math.abs(scrollX), 0);
                    setAlpha((mDM.widthPixels - Math.abs(scrollX)) / mDM.widthPixels);
                }

                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, 0);

                    if (Math.abs(initialVelocity) > mMinimumVelocity ||
                            Math.abs(mInitialMotionX - mLastMotionX) >= getWidth() / 2) {
                        if (mLastMotionX > mInitialMotionX) {
                            // A board that is not kept goes at once; sliding it out would move a
                            // removed view.
                            if (mReuseable) {
                                hideTouchBoardView(false);
                            } else {
                                removeFromWindow();
                            }
                        } else {
                            updatePosition(0,0);
                        }
                    } else {
                        updatePosition(0, 0);
                    }
                    setAlpha(1.0f);
                    endDrag();
                }
                break;
        }

        return true;
    }

    private void updatePosition(int x, int y) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mRoot.getLayoutParams();
        lp.x = x;
        lp.y = y;
        mWM.updateViewLayout(mRoot, lp);
    }

    private void hideTouchBoardView(final boolean screenOff) {
        final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mRoot.getLayoutParams();
        final ValueAnimator animator = ValueAnimator.ofInt(lp.x, mDM.widthPixels);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mRoot.getLayoutParams();
                lp.x = (Integer) animation.getAnimatedValue();
                lp.y = 0;
                mWM.updateViewLayout(mRoot, lp);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mRoot.getLayoutParams();
                lp.x = 0;
                mWM.updateViewLayout(mRoot, lp);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration((int) (300 * (lp.x * 1.0f / mDM.widthPixels)));
        animator.start();
        _show = false;
        EventBus.getDefault().post(new AssistiveTouchBoardClosedEvent(screenOff));
    }

    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public void setReuseable(boolean reuseable) {
        this.mReuseable = reuseable;
    }

    public static boolean isShow() {
        return _show;
    }

    public void onEventMainThread(AssistiveOptionChangeEvent event) {
        // refill empty options with default apps
        String optionString = fillAppToEmptyOption(event.mOptionString);
        SharedPreferences sp = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        sp.edit().putString("assistive_optins", optionString).apply();
        showOptionIcons(optionString);
        showUnreadNumber();
    }

    private String fillAppToEmptyOption(String optionString) {
        try {
            JSONArray arr = new JSONArray(optionString);
            for (int i = 0; i < arr.length(); i++) {
                String itemName = arr.getString(i);
                if (itemName.isEmpty() && i < DEFAULT_ACTIVITY_NAME.length) {
                    List<AppEntity> list = AppEntity.find(AppEntity.class, "ACTIVITY_NAME = ?", DEFAULT_ACTIVITY_NAME[i]);
                    if (list.isEmpty()) {
                        list = AppEntity.find(AppEntity.class, "ACTIVITY_NAME = ?", DEFAULT_ACTIVITY_NAME[DEFAULT_ACTIVITY_NAME.length - 1]);
                    }
                    if (!list.isEmpty()) {
                        AppEntity app = list.get(0);
                        arr.put(i, "app_record#" + app.getId());
                    }
                }
            }
            optionString = arr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return optionString;
    }

    public void onEventMainThread(ToggleWifiStateEvent event) {
        wifiState = event.isEnabled();
        if (mSlots != null) {
            for (int i = 0; i < mSlots.size(); i++) {
                ImageView imageView = mSlots.get(i).getIconImageView();
                if ("system.wifi".equals(imageView.getTag())) {
                    if (wifiState) {
                        imageView.setImageResource(R.drawable.at_ic_wifi_on);
                    } else {
                        imageView.setImageResource(R.drawable.at_ic_wifi_off);
                    }
                }
            }
        }
    }

    public void onEventMainThread(ToggleHotspotStateEvent event) {
        isTetherOn = event.isEnabled();
        if (mSlots != null) {
            for (int i = 0; i < mSlots.size(); i++) {
                ImageView imageView = mSlots.get(i).getIconImageView();
                if ("system.hotspot".equals(imageView.getTag())) {
                    if (isTetherOn) {
                        imageView.setImageResource(R.drawable.at_ic_tethering_on);
                    } else {
                        imageView.setImageResource(R.drawable.at_ic_tethering_off);
                    }
                }
            }
        }
    }

    public void onEventMainThread(DoubleTappedAppEvent event) {
        AppEntity app = event.getApp();
        if (app == null) {
            if (mSlots != null) {
                for (int i = 0; i < mSlots.size(); i++) {
                    ImageView imageView = mSlots.get(i).getIconImageView();
                    if ("system.lockscreen".equals(imageView.getTag())) {
                        imageView.setImageResource(R.drawable.at_ic_screen_locked);
                    }
                }
            }
        }
    }

    public void onEventMainThread(PhoneVolumeStateChangedEvent event) {
        volumeState = event.getState();
        if (mSlots != null) {
            for (int i = 0; i < mSlots.size(); i++) {
                ImageView view = mSlots.get(i).getIconImageView();
                if ("system.ringer".equals(view.getTag())) {
                    int state = event.getState();
                    switch (state) {
                        case PhoneVolumeStateChangedEvent.VOLUME_50:
                            view.setImageResource(R.drawable.at_ic_volume_50);
                            break;
                        case PhoneVolumeStateChangedEvent.VOLUME_100:
                            view.setImageResource(R.drawable.at_ic_volume_100);
                            break;
                        case PhoneVolumeStateChangedEvent.VOLUME_VIBRATE:
                            view.setImageResource(R.drawable.at_ic_volume_vibrate);
                            break;
                        case PhoneVolumeStateChangedEvent.VOLUME_SILENT:
                            view.setImageResource(R.drawable.at_ic_volume_mute);
                            break;
                    }
                }
            }
        }
    }

    private void initActionList() {
        mActions = new HashMap<>();
        mActions.put("system.wifi", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                wifiState = !wifiState;
                String ws = String.valueOf(wifiState);
                WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                helper.sendMessageToCurrentNode("/CHANGE_WIFI_STATE", ws.getBytes());
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "/CHANGE_WIFI_STATE", ws);
            }
        });
        mActions.put("system.ringer", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                volumeState += 1;
                if (volumeState > 3) {
                    volumeState = 0;
                }
                String vs = String.valueOf(volumeState);
                WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                helper.sendMessageToCurrentNode("/CHANGE_RINGER_STATE", vs.getBytes());
                switch (volumeState) {
                    case PhoneVolumeStateChangedEvent.VOLUME_50:
                        view.setImageResource(R.drawable.at_ic_volume_50);
                        break;
                    case PhoneVolumeStateChangedEvent.VOLUME_100:
                        view.setImageResource(R.drawable.at_ic_volume_100);
                        break;
                    case PhoneVolumeStateChangedEvent.VOLUME_VIBRATE:
                        view.setImageResource(R.drawable.at_ic_volume_vibrate);
                        break;
                    case PhoneVolumeStateChangedEvent.VOLUME_SILENT:
                        view.setImageResource(R.drawable.at_ic_volume_mute);
                        break;
                }
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "/CHANGE_RINGER_STATE", vs);
            }
        });

        mActions.put("system.findmyphone", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                helper.sendMessageToCurrentNode("/PHONE_RING");
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "/PHONE_RING");
            }
        });
        mActions.put("system.hotspot", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                helper.sendMessageToCurrentNode("/CHANGE_TETHERING");
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "/CHANGE_TETHERING");
                isTetherOn = !isTetherOn;
            }
        });
        mActions.put("system.musicplay", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                boolean isMusicOnWatch = view.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                        .getBoolean("music_play_on_watch", false);
                if (isMusicOnWatch) {
                    AudioManager mAudioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
                    if (mAudioManager.isMusicActive()) {
                        MediaUtils.musicPause(view.getContext());
                    } else {
                        MediaUtils.musicPlay(view.getContext());
                    }
                } else {
                    WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                    helper.sendMessageToCurrentNode("/MUSIC_PLAY_PAUSE");
                }
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "/MUSIC_PLAY_PAUSE", String.valueOf(isMusicOnWatch));
            }
        });
        mActions.put("system.musicnext", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                boolean isMusicOnWatch = view.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                        .getBoolean("music_play_on_watch", false);
                if (isMusicOnWatch) {
                    MediaUtils.musicNext(view.getContext());
                } else {
                    WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                    helper.sendMessageToCurrentNode("/MUSIC_NEXT");
                }
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "/MUSIC_NEXT", String.valueOf(isMusicOnWatch));

            }
        });
        mActions.put("system.musicprev", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                boolean isMusicOnWatch = view.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                        .getBoolean("music_play_on_watch", false);
                if (isMusicOnWatch) {
                    MediaUtils.musicPrevious(view.getContext());
                } else {
                    WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                    helper.sendMessageToCurrentNode("/MUSIC_PREVIOUS");
                }
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "/MUSIC_PREVIOUS", String.valueOf(isMusicOnWatch));
            }
        });
        mActions.put("system.phonelock", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                helper.sendMessageToCurrentNode("/PHONE_LOCK");
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "PHONE_LOCK");
                hideTouchBoardView(false);
            }
        });
        mActions.put("system.flashlight", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                hideTouchBoardView(false);
                Intent i = new Intent(view.getContext(), FlashlightActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(i);
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "FLASHLIGHT");
            }
        });
        mActions.put("system.back2home", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                hideTouchBoardView(false);
                Utils.back2Home(view.getContext());
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "BACK2HOME");
            }
        });
        mActions.put("system.cleanmemory", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                Context context = view.getContext();
                Utils.killBackgroundProcesses(context);
                hideTouchBoardView(false);
                Intent intent = new Intent(context, ConfirmationActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION)
                        .putExtra(ConfirmationActivity.EXTRA_MESSAGE, context.getString(R.string.cleaned));
                context.startActivity(intent);
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "Clear Memory");
            }
        });
        mActions.put("system.changewatchface", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                try {
                    Intent intent = new Intent();
                    intent.setPackage("com.google.android.wearable.app");
                    intent.setClassName("com.google.android.wearable.app", "com.google.android.clockwork.home.HomeActivity");
                    intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    hideTouchBoardView(false);
                    WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "Change WatchFace");
                } catch (Exception e) {

                }
            }
        });

        mActions.put("system.mediavolume", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                Intent intent = new Intent(getContext(), MediaVolumeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                AssistiveTouchBoardView.this.hideTouchBoardView(false);
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "Media Volume");
            }
        });
        mActions.put("system.phonecall", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                Context context = AssistiveTouchBoardView.this.getContext();
                Intent intent = new Intent(context, ConfirmationActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION)
                        .putExtra(ConfirmationActivity.EXTRA_MESSAGE, context.getString(R.string.more_on_phone));
                context.startActivity(intent);
                AssistiveTouchBoardView.this.hideTouchBoardView(false);
                WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                helper.sendMessageToCurrentNode("/OPEN_PHONE_CALL");
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "Phone Call");
            }
        });

        mActions.put("system.instantmessage", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                Context context = AssistiveTouchBoardView.this.getContext();
                Intent intent = new Intent(context, ConfirmationActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION)
                        .putExtra(ConfirmationActivity.EXTRA_MESSAGE, context.getString(R.string.more_on_phone));
                context.startActivity(intent);
                AssistiveTouchBoardView.this.hideTouchBoardView(false);

                WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                helper.sendMessageToCurrentNode("/OPEN_INSTANT_MESSAGE");
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "Instant Message");
            }
        });
        mActions.put("system.calendar", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                Context context = AssistiveTouchBoardView.this.getContext();
                Intent intent = new Intent(context, ConfirmationActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION)
                        .putExtra(ConfirmationActivity.EXTRA_MESSAGE, context.getString(R.string.more_on_phone));
                context.startActivity(intent);
                AssistiveTouchBoardView.this.hideTouchBoardView(false);

                WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                helper.sendMessageToCurrentNode("/OPEN_CALENDAR");
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "Calendar");
            }
        });
        mActions.put("system.gmail", new ActionResponse() {
            @Override
            public void onClick(AssistiveTouchBoardSlotView view) {
                Context context = AssistiveTouchBoardView.this.getContext();
                Intent intent = new Intent(context, ConfirmationActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION)
                        .putExtra(ConfirmationActivity.EXTRA_MESSAGE, context.getString(R.string.more_on_phone));
                context.startActivity(intent);
                AssistiveTouchBoardView.this.hideTouchBoardView(false);

                WearApiHelper helper = WearApiHelper.getInstance(view.getContext());
                helper.sendMessageToCurrentNode("/OPEN_GMAIL");
                WearableGAHelper.sendEventToPhone(view.getContext(), "AssistiveOption", "Gmail");
            }
        });

    }

    public void onEventMainThread(ScreenOffEvent event) {
        hideTouchBoardView(true);
    }

    public void onEventMainThread(PhoneCallUnreadEvent event) {
        int index = UnreadNotification.getPhoneCallIndex(getContext());
        showUnreadNumberOfIndex(index, UnreadNotification.getPhoneCallUnread(getContext()));
    }

    public void onEventMainThread(InstantMessageUnreadEvent event) {
        int index = UnreadNotification.getInstantMessageIndex(getContext());
        showUnreadNumberOfIndex(index, UnreadNotification.getInstantMessageUnread(getContext()));
    }

    public void onEventMainThread(CalendarUnreadEvent event) {
        int index = UnreadNotification.getCalendarIndex(getContext());
        showUnreadNumberOfIndex(index, UnreadNotification.getCalendarUnread(getContext()));
    }

    public void onEventMainThread(GmailUnreadEvent event) {
        int index = UnreadNotification.getGmailIndex(getContext());
        showUnreadNumberOfIndex(index, UnreadNotification.getGmailUnread(getContext()));
    }

    private void showUnreadNumber() {
        Context context = getContext();
        int index = UnreadNotification.getPhoneCallIndex(context);
        showUnreadNumberOfIndex(index, UnreadNotification.getPhoneCallUnread(context));

        index = UnreadNotification.getInstantMessageIndex(context);
        showUnreadNumberOfIndex(index, UnreadNotification.getInstantMessageUnread(context));


        index = UnreadNotification.getCalendarIndex(context);
        showUnreadNumberOfIndex(index, UnreadNotification.getCalendarUnread(context));


        index = UnreadNotification.getGmailIndex(context);
        showUnreadNumberOfIndex(index, UnreadNotification.getGmailUnread(context));
    }

    private void showUnreadNumberOfIndex(int index, int unread) {
        if (!mSlots.isEmpty() && index >= 0 && index < mSlots.size()) {
            AssistiveTouchBoardSlotView slot = mSlots.get(index);
            if (unread <= 0) {
                slot.clearUnreadNumber();
            } else if (unread <= 99) {
                slot.setUnreadNumber(unread);
            } else {
                slot.setUnreadMore();
            }
        }
    }

    private interface ActionResponse {
        void onClick(AssistiveTouchBoardSlotView view);
    }
}
