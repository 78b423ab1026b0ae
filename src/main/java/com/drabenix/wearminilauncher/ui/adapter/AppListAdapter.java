/*
 * WearableListView adapter for app drawer rows, each an AppsItemView built with the values 1f and
 * 1.1f. Binding reads the "settings" preferences for label colour and the form_factor icon margin,
 * loads the icon with Picasso, and attaches a GestureDetector whose single, double and long taps
 * call the listener with that row's app. setItems only swaps the list reference and sends no
 * change notification itself.
 */
package com.drabenix.wearminilauncher.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.wearable.view.WearableListView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.ui.view.AppsItemView;
import com.drabenix.wearminilauncher.ui.view.GestureDoubleTap;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppListAdapter extends WearableListView.Adapter {

    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor editor;
    private final Context context;

    /**
     * Must be set before any row is touched, because the tap callbacks call it directly.
     */
    private IOnAppClickedListener listener;
    private List<AppEntity> items;

    public AppListAdapter(Context context, List<AppEntity> apps) {
        this.context = context;
        this.items = apps;
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new WearableListView.ViewHolder(new AppsItemView(context, 1f, 1.1f));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int i) {
        AppsItemView appsItemView = (AppsItemView) holder.itemView;

        final AppEntity currentApp = items.get(i);

        // The text and image children are looked up by id on each bind.
        TextView textView = (TextView) appsItemView.findViewById(R.id.text);

        //label
        if (sharedPreferences.getBoolean("show_labels", (Boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("show_labels"))) {
            textView.setText(currentApp.getName());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText(currentApp.getName());
            textView.setVisibility(View.VISIBLE);
        }

        //color
        int color = Color.parseColor(sharedPreferences.getString("drawer_style_foreground", (String) SharedPreferencesConstants
                .DEFAULT_VALUE.get("drawer_style_foreground")));
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed.
        textView.setTextColor(color);

        ImageView imageView = (ImageView) appsItemView.findViewById(R.id.image);

        //load image
        Picasso.with(context).load(currentApp.getIconUri()).noFade().into(imageView);

        //shift the icon when form_factor is set
        if (sharedPreferences.getBoolean("form_factor", (Boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("form_factor"))) {
            // With form_factor on, the icon gets a 20 dp left margin, converted to pixels by
            // Utils.dipToPixel, by changing the image's existing layout params object.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.setMargins(Utils.dipToPixel(context, 20), 0, 0, 0);
        }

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

        // A fresh detector on each bind keeps taps on a recycled row tied to the app it now shows.
        final GestureDetector gestureDetector = new GestureDetector(context, gestureDoubleTap);
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Whether the touch is consumed follows the detector's return value.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    /**
     * Nested listener type that adds no members. setListener accepts only this type, so callers
     * must implement it rather than the top-level interface alone.
     */
    public interface IOnAppClickedListener extends com.drabenix.wearminilauncher.ui.adapter.IOnAppClickedListener {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(IOnAppClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Only replaces the reference; a caller that needs the list redrawn must notify the adapter
     * itself.
     */
    public void setItems(List<AppEntity> apps) {
        this.items = apps;
    }
}
