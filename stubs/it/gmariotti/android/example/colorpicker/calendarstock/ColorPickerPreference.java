/*
 * Stand-in for it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerPreference
 * (colour picker sample code). This is a small replacement written for this project, not the
 * original code. It is built in code and needs no resources.
 *
 * A Preference holding an int colour. The row shows a round swatch of the current colour in the
 * preference's widget frame. A click opens a dialog with a grid of round colour swatches (the
 * current one ringed); picking one calls setValue(colour) and closes the dialog.
 * setValue(int) asks the change listener first (callChangeListener) and, when accepted, stores
 * and persists the colour (persistInt). getValue() returns the current colour.
 * An XML default may be an integer/colour or a colour string such as "#FF000000". A persisted
 * String colour (from older data) is read with Color.parseColor.
 */
package it.gmariotti.android.example.colorpicker.calendarstock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class ColorPickerPreference extends Preference {

    private static final int[] PALETTE = {
            0xFF000000, 0xFF424242, 0xFF9E9E9E, 0xFFFFFFFF,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7,
            0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722,
    };
    private static final int COLUMNS = 4;

    private int mValue = Color.BLACK;
    private SwatchView mRowSwatch;
    private AlertDialog mDialog;

    public ColorPickerPreference(Context context) {
        super(context);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int color) {
        if (callChangeListener(color)) {
            mValue = color;
            persistInt(color);
            notifyChanged();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        TypedValue value = a.peekValue(index);
        if (value != null && value.type == TypedValue.TYPE_STRING) {
            return parse(a.getString(index), Color.BLACK);
        }
        return a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            mValue = readPersisted(mValue);
        } else if (defaultValue instanceof Integer) {
            mValue = (Integer) defaultValue;
            persistInt(mValue);
        } else if (defaultValue instanceof String) {
            mValue = parse((String) defaultValue, mValue);
            persistInt(mValue);
        }
    }

    private int readPersisted(int fallback) {
        try {
            return getPersistedInt(fallback);
        } catch (ClassCastException notAnInt) {
            try {
                return parse(getPersistedString(null), fallback);
            } catch (ClassCastException notAString) {
                return fallback;
            }
        }
    }

    private static int parse(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Color.parseColor(text.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View frame = view.findViewById(android.R.id.widget_frame);
        if (frame instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) frame;
            if (mRowSwatch != null && mRowSwatch.getParent() instanceof ViewGroup) {
                ((ViewGroup) mRowSwatch.getParent()).removeView(mRowSwatch);
            }
            group.removeAllViews();
            int size = dp(32);
            mRowSwatch = new SwatchView(getContext(), mValue, false);
            group.addView(mRowSwatch, new ViewGroup.LayoutParams(size, size));
            group.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(COLUMNS);
        int pad = dp(16);
        grid.setPadding(pad, pad, pad, pad);
        int size = dp(48);
        int margin = dp(6);
        for (final int color : PALETTE) {
            SwatchView swatch = new SwatchView(getContext(), color, color == mValue);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    setValue(color);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        mDialog = new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        mDialog.show();
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    /** A filled circle of one colour, ringed when selected; grey outline so white shows. */
    private static final class SwatchView extends View {
        private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final boolean mSelected;

        SwatchView(Context context, int color, boolean selected) {
            super(context);
            mSelected = selected;
            mFill.setColor(color);
            mFill.setStyle(Paint.Style.FILL);
            mOutline.setStyle(Paint.Style.STROKE);
            mOutline.setColor(Color.GRAY);
            mOutline.setStrokeWidth(context.getResources().getDisplayMetrics().density * (selected ? 3 : 1));
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float stroke = mOutline.getStrokeWidth();
            float r = Math.min(w, h) / 2f - stroke;
            float inner = mSelected ? r - 2 * stroke : r;
            canvas.drawCircle(w / 2f, h / 2f, inner, mFill);
            canvas.drawCircle(w / 2f, h / 2f, r, mOutline);
        }
    }
}
