/*
 * Binds a list of SettingsItems to the watch's WearableListView, one SettingsItemView per row.
 * Every row view is built with the default and selected circle radii from resources. Binding only
 * swaps the title and icon, so recycled rows keep their sizes.
 */
package com.drabenix.wearminilauncher.ui.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.entities.SettingsItems;
import com.drabenix.wearminilauncher.ui.view.SettingsItemView;

import java.util.List;

/**
 * Rows of the watch settings screen: each SettingsItems shown as icon and title.
 */
public class SettingsAdapter extends WearableListView.Adapter {

    private final Context context;
    private final List<SettingsItems> items;

    public SettingsAdapter(Context context, List<SettingsItems> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored, because all rows share one view class.
        return new WearableListView.ViewHolder(new SettingsItemView(context,
                context.getResources().getDimension(R.dimen.default_settings_circle_radius),
                context.getResources().getDimension(R.dimen.selected_settings_circle_radius)));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        SettingsItemView itemView = (SettingsItemView) holder.itemView;
        SettingsItems item = items.get(position);
        ((TextView) itemView.findViewById(R.id.text)).setText(item.title);
        // image is a field on SettingsItemView, reached directly instead of through an id lookup.
        itemView.image.setImageResource(item.iconRes);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
