/*
 * A switch preference whose on/off labels depend on the API level and whose title may wrap onto
 * several lines.
 */
package com.drabenix.wearminilauncher.ui.view;

import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class WSwitchPreference extends SwitchPreference {

    public WSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WSwitchPreference(Context context) {
        super(context);
        init();
    }

    /**
     * Each constructor calls this after the superclass has read its attributes, so these labels
     * replace any switch text set in XML.
     */
    private void init() {
        // Switch text shown below API level 20
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            setSwitchTextOff("OFF");
            setSwitchTextOn("ON");
        } else {
            // No switch text from API level 20 on
            setSwitchTextOff("");
            setSwitchTextOn("");
        }
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        // The superclass has already bound the title here. The null check covers layouts without
        // android.R.id.title, and setSingleLine(false) lets a long title wrap instead of being cut
        // off.
        final TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setSingleLine(false);
        }
    }

}
