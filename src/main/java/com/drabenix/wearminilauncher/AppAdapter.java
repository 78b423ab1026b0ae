/*
 * Shows installed-app entries as list rows and keeps them ordered with on-top entries first, then
 * by name. The adapter reads from the caller's list rather than ArrayAdapter's own storage. It
 * sorts that list in place when it is built and again on each notifyDataSetChanged. Each row shows
 * the name, an icon loaded from a PNG in the app's files directory, and one status marker chosen
 * by the AdapterType.
 */
package com.drabenix.wearminilauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenix.wearminilauncher.common.entity.AppEntity;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppAdapter extends ArrayAdapter<AppEntity> {
    private static final String TAG = AppAdapter.class.getSimpleName();

    /**
     * The caller's own list, reordered in place by sort(), so the caller sees the new order too;
     * getCount, getItem and getView all read it.
     */
    private final List<AppEntity> mList;
    private final Context mContext;

    private final AdapterType adapterType;

    public AppAdapter(Context context, List<AppEntity> list, AdapterType adapterType) {
        // No layout id and no list go to the superclass, so ArrayAdapter's own storage stays empty
        // and the overrides below must serve every lookup.
        super(context, 0);
        mList = list;
        sort();
        mContext = context;
        this.adapterType = adapterType;
    }

    /**
     * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class AppAdapterHolder {
        public ImageView appIcon;
        public TextView appName;
        public RelativeLayout container;
        public ImageView onTop;
        public ImageView blocked;
        public ImageView excluded;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppAdapterHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.app_list_item, null);
            holder = new AppAdapterHolder();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.app_name);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.onTop = (ImageView) convertView.findViewById(R.id.is_on_top);
            holder.blocked = (ImageView) convertView.findViewById(R.id.is_blocked);
            holder.excluded = (ImageView) convertView.findViewById(R.id.is_excluded);
            convertView.setTag(holder);
        } else {
            holder = (AppAdapterHolder) convertView.getTag();
        }
        // Position indexes the sorted list, so rows follow the comparator's order, not the
        // caller's original order.
        AppEntity item = mList.get(position);
        holder.appName.setText(item.getName());

        // Only the marker that matches this adapter's type is set; the other two markers are never
        // touched here.
        switch (this.adapterType) {
            case BOOKMARK:
                if (item.isOnTop())
                    holder.onTop.setVisibility(View.VISIBLE);
                else
                    holder.onTop.setVisibility(View.GONE);
                break;
            case BLOCKED:
                if (item.isBlocked())
                    holder.blocked.setVisibility(View.VISIBLE);
                else
                    holder.blocked.setVisibility(View.GONE);
                break;
            case EXCLUDED:
                if (item.isExcluded())
                    holder.excluded.setVisibility(View.VISIBLE);
                else
                    holder.excluded.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Icons are read from the app's files directory as packageActivityName plus ".png". When
        // no such file exists, the image view is cleared, so a recycled row drops its old icon.
        File icon = new File(getContext().getFilesDir().getPath() + "/" + item.getPackageActivityName() + ".png");
        if (icon.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(icon.getPath());
            holder.appIcon.setImageBitmap(bitmap);
        } else {
            holder.appIcon.setImageDrawable(null);
        }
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
     * Sorting before the refresh puts changed on-top flags or names into their new places.
     */
    @Override
    public void notifyDataSetChanged() {
        sort();
        super.notifyDataSetChanged();
    }

    private void sort() {
        Collections.sort(mList, new Comparator<AppEntity>() {

            @Override
            public int compare(AppEntity lhs, AppEntity rhs) {
                // Entries with the on-top flag come first whatever their names: an on-top "Zoo"
                // sorts before a plain "Alarm".
                if (lhs.isOnTop() && !rhs.isOnTop())
                    return -1;
                if (!lhs.isOnTop() && rhs.isOnTop())
                    return 1;
                // String.compareTo is case-sensitive, so "Zoo" sorts before "alarm" because
                // upper-case letters have lower char values.
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    /**
     * Picks which entity flag drives the row's marker: on-top, blocked or excluded.
     */
    public enum AdapterType {
        BOOKMARK,
        BLOCKED,
        EXCLUDED
    }
}
