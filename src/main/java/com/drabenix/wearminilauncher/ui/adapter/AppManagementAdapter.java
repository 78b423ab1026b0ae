/*
 * WearableListView adapter that shows AppManagementItem rows in settings-style circle views, sized
 * by the default and selected circle radius dimensions. Each bind sets the row title and shows
 * iconAlternative instead of iconRes when useAlternative is set. The list passed in or set later
 * is held by reference, and getItems returns that same list.
 */
package com.drabenix.wearminilauncher.ui.adapter;

import android.content.Context;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.entities.AppManagementItem;
import com.drabenix.wearminilauncher.ui.view.SettingsItemView;

import java.util.List;

public class AppManagementAdapter extends WearableListView.Adapter {

    private final Context context;

    private List<AppManagementItem> items;

    public AppManagementAdapter(Context context, List<AppManagementItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int index) {
        return new WearableListView.ViewHolder(new SettingsItemView(context, context.getResources().getDimension(R.dimen
                .default_settings_circle_radius), context.getResources().getDimension(R.dimen.selected_settings_circle_radius)));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        SettingsItemView itemView = (SettingsItemView) holder.itemView;

        final AppManagementItem currentItem = items.get(position);

        TextView textView = (TextView) itemView.findViewById(R.id.text);
        textView.setText(currentItem.title);

        CircledImageView imageView = (CircledImageView) itemView.findViewById(R.id.image);
        // For example, an item with useAlternative true shows iconAlternative, and one with it
        // false shows iconRes.
        imageView.setImageResource(currentItem.useAlternative ? currentItem.iconAlternative : currentItem.iconRes);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<AppManagementItem> getItems() {
        return items;
    }

    /**
     * Swaps the reference without notifying the list, so redrawing is up to the caller.
     */
    public void setItems(List<AppManagementItem> items) {
        this.items = items;
    }
}
