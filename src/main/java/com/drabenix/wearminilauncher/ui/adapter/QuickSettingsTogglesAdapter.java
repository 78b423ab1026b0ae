/*
 * Shows quick-settings entries in a list whose rows can be swiped away with an undo option and
 * reordered, then saves the remaining order. getView builds a row with the entry's title and first
 * drawable, reusing a ViewHolder stored in the row's tag. getUndoView and getUndoClickView give
 * the library the row shown after a swipe and the button that restores it. saveShownEntries stores
 * the ids of the entries still in the adapter, in display order, as a JSON array under
 * "quick_settings_entries", then passes that key to SharedPrefUtils.updatePreferenceToWatch.
 */
package com.drabenix.wearminilauncher.ui.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.QuickSettingsEntry;
import com.drabenix.wearminilauncher.utils.SharedPrefUtils;

import java.util.List;

import org.json.JSONArray;

public class QuickSettingsTogglesAdapter extends ArrayAdapter<QuickSettingsEntry> implements UndoAdapter {

    private static final String TAG = QuickSettingsTogglesAdapter.class.getSimpleName();

    private final Activity activity;

    public QuickSettingsTogglesAdapter(Activity activity, List<QuickSettingsEntry> entries) {
        this.activity = activity;
        // Entries are added to the adapter's own list, so the removals and swaps made through the
        // adapter are what saveShownEntries later sees.
        addAll(entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A holder is built only when a row is inflated and kept as the view's tag, so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.quick_settings_item, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.setting_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.setting_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final QuickSettingsEntry entry = getItem(position);

        holder.title.setText(activity.getString(entry.getTitle()));
        // Only index 0 of the drawables array is used, so every entry needs at least one drawable.
        holder.icon.setImageDrawable(activity.getResources().getDrawable(entry.getDrawables()[0]));

        return convertView;
    }

    protected class ViewHolder {
        public TextView title;
        public ImageView icon;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids let the list follow rows across swaps and dismissals; ids come from hashCode,
        // so two entries with equal hashes would share an id.
        return true;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    @NonNull
    public View getUndoView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        // A recycled undo row is returned as is; it holds no per-item data.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.undo_row, parent, false);
        }

        return view;
    }

    @Override
    @NonNull
    public View getUndoClickView(@NonNull View view) {
        // The undo_row layout must contain R.id.undo, or this returns null.
        return view.findViewById(R.id.undo);
    }

    @Override
    public void swapItems(int x, int y) {
        super.swapItems(x, y);
    }

    public void saveShownEntries() {
        JSONArray array = new JSONArray();
        for (int i = 0 ; i < getCount(); i++) {
            // Order follows the current adapter positions: entries with ids X, Y, Z after
            // swapItems(0, 2) are saved as [Z, Y, X].
            array.put(getItem(i).getId());
        }
        String json = array.toString();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putString("quick_settings_entries", json).apply();
        // apply writes to disk later but updates the in-memory preferences at once, so this call
        // already reads the new list from prefs.
        SharedPrefUtils.updatePreferenceToWatch(activity, prefs, "quick_settings_entries");
    }
}
