/*
 * A vertical layout that shows or hides its second child when the first child is tapped. It tracks
 * the open state itself and reports taps and each open or close to one listener. It needs at least
 * two children once it is inflated.
 */
package com.welvelio.cleaner.view.expandview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header and whose second child is the content. The
 * content starts hidden; a tap on the header shows or hides it.
 */
public class ExpandableLayout extends LinearLayout {

    /**
     * headerClicked fires on every tap, before openContent or closeContent.
     */
    public interface OnHeaderClickedListener {
        void headerClicked();

        void openContent();

        void closeContent();
    }

    private OnHeaderClickedListener mListener;
    private boolean mOpened;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assumes a second child exists when inflation finishes; the content always starts hidden,
        // whatever the layout file says.
        content().setVisibility(GONE);
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener learns of the tap before the state changes.
                    mListener.headerClicked();
                }
                if (mOpened) {
                    hide();
                } else {
                    show();
                }
            }
        });
    }

    /**
     * The content is always the child at index 1.
     */
    private View content() {
        return getChildAt(1);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void show() {
        // The flag is set before the listener is called, so isOpened already returns true inside
        // openContent.
        mOpened = true;
        content().setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.openContent();
        }
    }

    /**
     * Can be called directly as well; the listener then gets closeContent without headerClicked.
     */
    public void hide() {
        mOpened = false;
        content().setVisibility(GONE);
        if (mListener != null) {
            mListener.closeContent();
        }
    }

    public void setOnHeaderClickedListener(OnHeaderClickedListener listener) {
        mListener = listener;
    }
}
