/*
 * A list row whose icon scales between two factors with its pressed state.
 */
package com.drabenix.wearminilauncher.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.drabenix.wearminilauncher.R;

/**
 * A row of the app list (layout "3"): the app icon (id image, in a LinearLayout) and its name
 * (id text). The icon is drawn at defaultScale; selectedScale is its size while pressed.
 */
public class AppsItemView extends FrameLayout {

    private final View image;
    private final float defaultScale;
    private final float selectedScale;

    public AppsItemView(Context context, float defaultScale, float selectedScale) {
        super(context);
        View.inflate(context, R.layout.apps_item, this);
        image = findViewById(R.id.image);
        this.defaultScale = defaultScale;
        this.selectedScale = selectedScale;
        setPressed(false);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // image is still null while the superclass constructor runs, so any setPressed call from
        // there is skipped; the call at the end of the constructor applies defaultScale. With 0.8
        // and 1.0, the icon grows to full size while pressed.
        if (image != null) {
            float scale = pressed ? selectedScale : defaultScale;
            image.setScaleX(scale);
            image.setScaleY(scale);
        }
    }
}
