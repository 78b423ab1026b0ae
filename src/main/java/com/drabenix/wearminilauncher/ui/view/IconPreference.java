/*
 * Shows a bitmap, handed in by the screen, at the end of a preference row.
 */
package com.drabenix.wearminilauncher.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.drabenix.wearminilauncher.R;

/**
 * A preference row that shows an image (the chosen assistive-touch icon) at its end. It keeps no
 * value of its own; the screen stores the choice.
 */
public class IconPreference extends Preference {

    private Bitmap mBitmap;

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.icon_preference_widget);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // notifyChanged makes the list rebind the row, and onBindView then copies the kept bitmap
        // in; holding it in a field lets rebuilt rows show it again.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView image = (ImageView) view.findViewById(R.id.icon_preview);
        // A null bitmap clears the preview.
        if (image != null) {
            image.setImageBitmap(mBitmap);
        }
    }
}
