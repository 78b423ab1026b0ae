/*
 * Builds one settings row by inflating its layout into this FrameLayout, then sizes the image's
 * circle for the normal and the pressed state.
 */
package com.drabenix.wearminilauncher.ui.view;

import android.content.Context;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.widget.FrameLayout;

import com.drabenix.wearminilauncher.R;

/**
 * A row of the watch settings lists: a circled icon (id image) and a title (id text).
 */
public class SettingsItemView extends FrameLayout {

    public final CircledImageView image;

    public SettingsItemView(Context context, float defaultRadius, float selectedRadius) {
        super(context);
        // Inflating with this view as root attaches the layout's views as children, which is what
        // lets findViewById below find the image.
        View.inflate(context, R.layout.settings_item, this);
        image = (CircledImageView) findViewById(R.id.image);
        image.setCircleRadius(defaultRadius);
        image.setCircleRadiusPressed(selectedRadius);
    }
}
