/*
 * Stores the drawer handle position by letting the user tap a zone on a watch outline. onClick
 * builds the chooser and wires every zone. markZones repaints the zones from the persisted value,
 * so the marks always follow what was actually saved. setSummary() re-reads that value and runs
 * after every accepted pick.
 */
package com.drabenix.wearminilauncher.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;

/**
 * Drawer handle position (int pref "position", default 1). A tap opens a watch outline with nine
 * zones (position_chooser_round when "form_factor" is round, else position_chooser), tagged "0"
 * to "8": left top/middle/bottom, bottom left/middle/right, right bottom/middle/top. Picking a zone
 * stores it at once and marks it; OK closes the picker.
 */
public class DrawerPositionPreference extends Preference {

    private static final int[] ZONE_IDS = {R.id.left_top, R.id.left_middle, R.id.left_bottom,
            R.id.bottom_left, R.id.bottom_middle, R.id.bottom_right,
            R.id.right_bottom, R.id.right_middle, R.id.right_top};

    public DrawerPositionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getPosition() {
        // The default comes from the shared defaults map, so that map must hold an Integer under
        // POSITION.
        return getPersistedInt((Integer) SharedPreferencesConstants.DEFAULT_VALUE.get(SharedPreferencesConstants.POSITION));
    }

    /** Shows the stored position's name. */
    public void setSummary() {
        String[] names = getContext().getResources().getStringArray(R.array.drawer_positions);
        int position = getPosition();
        // An out-of-range value, say 9 with nine names, shows an empty summary.
        setSummary(position >= 0 && position < names.length ? names[position] : "");
    }

    @Override
    protected void onClick() {
        boolean round = getSharedPreferences().getBoolean(SharedPreferencesConstants.FORM_FACTOR,
                (Boolean) SharedPreferencesConstants.DEFAULT_VALUE.get(SharedPreferencesConstants.FORM_FACTOR));
        final View chooser = LayoutInflater.from(getContext()).inflate(
                round ? R.layout.position_chooser_round : R.layout.position_chooser, null);
        for (int id : ZONE_IDS) {
            chooser.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View zone) {
                    // Every zone must carry its index as a string tag; tapping the one tagged "4"
                    // stores 4 and shows names[4].
                    int position = Integer.parseInt((String) zone.getTag());
                    // A change listener can veto the pick, in which case nothing is stored and the
                    // marks stay as they were.
                    if (callChangeListener(position)) {
                        persistInt(position);
                        setSummary();
                        markZones(chooser);
                    }
                }
            });
        }
        markZones(chooser);
        // OK has no handler of its own: each pick is already saved, so OK only dismisses the
        // dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(chooser)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void markZones(View chooser) {
        int position = getPosition();
        for (int id : ZONE_IDS) {
            View zone = chooser.findViewById(id);
            boolean selected = Integer.parseInt((String) zone.getTag()) == position;
            // Only the stored zone gets the darker blue; all the others get blue_light.
            zone.setBackgroundResource(selected ? R.color.blue : R.color.blue_light);
            zone.setSelected(selected);
        }
    }
}
