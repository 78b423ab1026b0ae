/*
 * ArrayAdapter that shows a list of apps as icon rows, styled from the "settings" preferences on
 * every bind: label visibility, label colour and icon size. The superclass is given no items;
 * getCount and getItem read mList instead, and setApps swaps that list and notifies observers.
 * Each bound row gets a fresh GestureDetector that turns single, double and long taps on its
 * container into listener calls carrying that row's app.
 */
package com.drabenix.wearminilauncher.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.ui.view.GestureDoubleTap;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppAdapter extends ArrayAdapter<AppEntity> {

    /**
     * The only data source; the ArrayAdapter's own storage stays empty.
     */
    private List<AppEntity> mList;
    private final Context mContext;
    private final SharedPreferences sharedPreferences;
    /**
     * Must be set before any row is touched, because the tap callbacks call it without a null
     * check.
     */
    private IOnAppClickedListener listener;

    public AppAdapter(Context context, List<AppEntity> apps) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0);
        this.mList = apps;
        this.mContext = context;
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppAdapterHolder viewHolder;
        // New rows inflate app_list_item and cache their child views in a holder stored as the
        // row's tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.app_list_item, null);
            viewHolder = new AppAdapterHolder();
            viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.app_name);
            viewHolder.container = convertView.findViewById(R.id.container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppAdapterHolder) convertView.getTag();
        }

        final AppEntity currentApp = mList.get(position);

        //label
        if (sharedPreferences.getBoolean("show_labels", (Boolean) SharedPreferencesConstants.DEFAULT_VALUE
                .get("show_labels"))) {
            viewHolder.appName.setText(currentApp.getName());
            viewHolder.appName.setVisibility(View.VISIBLE);
        } else {
            viewHolder.appName.setVisibility(View.GONE);
        }


        // A new detector and touch listener are attached on every bind, so a recycled row reports
        // the app it now shows rather than the one it showed before.
        GestureDoubleTap gestureDoubleTap = new GestureDoubleTap(new GestureDoubleTap.IOnTapEventDetected() {
            @Override
            public void onTap() {
                listener.onAppClicked(currentApp);
            }

            @Override
            public void onDoubleTap() {
                listener.onAppDoubleClicked(currentApp);
            }

            @Override
            public void onLongTap() {
                listener.onAppLongClicked(currentApp);
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(this.getContext(), gestureDoubleTap);

        // Final copy of the holder so the anonymous touch listener can reach the container.
        final AppAdapterHolder viewHolder1 = viewHolder;
        viewHolder.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pressed feedback is set by hand from ACTION_DOWN to ACTION_UP or ACTION_CANCEL on
                // the container.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    viewHolder1.container.setPressed(true);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    viewHolder1.container.setPressed(false);
                }
                // The detector's return value decides whether the touch is consumed.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });


        //color
        int color = Color.parseColor(sharedPreferences.getString("drawer_style_foreground", (String) SharedPreferencesConstants
                .DEFAULT_VALUE.get("drawer_style_foreground")));
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed.
        viewHolder.appName.setTextColor(color);

        //icon size
        int size = sharedPreferences.getInt("icon_size", (Integer) SharedPreferencesConstants.DEFAULT_VALUE.get("icon_size"));

        ViewGroup.LayoutParams layoutParams = viewHolder.appIcon.getLayoutParams();

        // Size 0 keeps the icon's current layout size. Sizes 1 and 2 set both sides to 48 or 64
        // dp, converted to pixels by Utils.dipToPixel, and any other value leaves the size
        // untouched.
        switch (size) {
            //small
            case 0:
                break;

            case 1:
                layoutParams.height = Utils.dipToPixel(mContext, 48);
                layoutParams.width = Utils.dipToPixel(mContext, 48);
                viewHolder.appIcon.setLayoutParams(layoutParams);
                break;
            case 2:
                layoutParams.height = Utils.dipToPixel(mContext, 64);
                layoutParams.width = Utils.dipToPixel(mContext, 64);
                viewHolder.appIcon.setLayoutParams(layoutParams);
                break;
        }

        // Picasso loads the icon from the app's URI without a fade, replacing any earlier request
        // on the same recycled ImageView.
        Picasso.with(getContext()).load(currentApp.getIconUri()).noFade().into(viewHolder.appIcon);

        return convertView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AppEntity getItem(int position) {
        return mList.get(position);
    }

    /**
     * Stores the given list by reference and redraws through notifyDataSetChanged.
     */
    public void setApps(List<AppEntity> apps) {
        this.mList = apps;
        notifyDataSetChanged();
    }

    public void setListener(IOnAppClickedListener listener) {
        this.listener = listener;
    }

    /**
     * View cache kept as each row's tag.
     */
    static class AppAdapterHolder {
        public ImageView appIcon;
        public TextView appName;
        public View container;
    }
}
