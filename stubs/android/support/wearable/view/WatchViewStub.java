/*
 * Stand-in for android.support.wearable.view.WatchViewStub (Android Wear support library).
 * This is a small replacement written for this project, not the real library.
 *
 * The stub inflates one of two layouts, the round one on a round screen and the rect one
 * otherwise, as its first child, then calls the OnLayoutInflatedListener.
 * The shape comes from the first WindowInsets the stub receives. If no insets have arrived by
 * the time the stub is attached and the first frame is laid out (an activity's content root fits
 * system windows and consumes them before they reach its children), the window's own insets
 * (API 23+) are dispatched to the stub, through its OnApplyWindowInsetsListener as on a watch;
 * Configuration.isScreenRound() (API 23+) is the last resort.
 *
 * Layout ids: the XML attributes rectLayout and roundLayout are read by name from the
 * AttributeSet (e.g. app:rectLayout="@layout/rect_activity_wear"), so the app must declare them
 * in an attrs.xml, e.g. <attr name="rectLayout" format="reference"/> and
 * <attr name="roundLayout" format="reference"/>. Code can set them with setRectLayout(int) and
 * setRoundLayout(int) before the stub is attached.
 */
package android.support.wearable.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    /** Called once the stub has inflated its layout. */
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private int mRectLayout;
    private int mRoundLayout;
    private boolean mInflated;
    private OnLayoutInflatedListener mListener;

    public WatchViewStub(Context context) {
        this(context, null);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchViewStub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("rectLayout".equals(name)) {
                    mRectLayout = attrs.getAttributeResourceValue(i, 0);
                } else if ("roundLayout".equals(name)) {
                    mRoundLayout = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
    }

    public void setRectLayout(int layoutRes) {
        mRectLayout = layoutRes;
    }

    public void setRoundLayout(int layoutRes) {
        mRoundLayout = layoutRes;
    }

    /**
     * Sets the listener. If the layout has already been inflated, the listener is called at once.
     */
    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
        if (mInflated && listener != null) {
            listener.onLayoutInflated(this);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (!mInflated) {
            inflateFor(insets.isRound());
        }
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mInflated) {
            // Insets are dispatched during the first traversal; this runs after it.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!mInflated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getRootWindowInsets() != null) {
                        dispatchApplyWindowInsets(getRootWindowInsets());
                    }
                    if (!mInflated) {
                        inflateFor(isScreenRound());
                    }
                }
            });
        }
    }

    private boolean isScreenRound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getConfiguration().isScreenRound();
        }
        return false;
    }

    private void inflateFor(boolean round) {
        int layout = round ? mRoundLayout : mRectLayout;
        if (layout == 0) {
            layout = round ? mRectLayout : mRoundLayout;
        }
        if (layout == 0) {
            throw new IllegalStateException("WatchViewStub: set rectLayout and/or roundLayout");
        }
        mInflated = true;
        View content = LayoutInflater.from(getContext()).inflate(layout, this, false);
        addView(content, 0);
        if (mListener != null) {
            mListener.onLayoutInflated(this);
        }
    }
}
