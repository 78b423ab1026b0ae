/*
 * Stand-in for android.support.wearable.watchface.WatchFaceStyle (Android Wear support
 * library). This is a small replacement written for this project, not the real library.
 *
 * An immutable set of style values a watch face engine passes to setWatchFaceStyle. Only
 * acceptsTapEvents changes behaviour here (WatchFaceService.Engine turns touches into
 * onTapCommand calls only when it is true); the others are kept for a host to read.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

/**
 * Only five of the library's style values are kept here. The library class also carries others,
 * such as status bar gravity, hotword indicator gravity and view protection. It is also Parcelable
 * so it can be sent to the system, which this class is not.
 */
public class WatchFaceStyle {

    private final ComponentName mComponent;
    private final boolean mAcceptsTapEvents;
    private final int mCardPeekMode;
    private final int mBackgroundVisibility;
    private final boolean mShowSystemUiTime;

    WatchFaceStyle(ComponentName component, boolean acceptsTapEvents, int cardPeekMode,
                   int backgroundVisibility, boolean showSystemUiTime) {
        mComponent = component;
        mAcceptsTapEvents = acceptsTapEvents;
        mCardPeekMode = cardPeekMode;
        mBackgroundVisibility = backgroundVisibility;
        mShowSystemUiTime = showSystemUiTime;
    }

    public ComponentName getComponent() {
        return mComponent;
    }

    public boolean getAcceptsTapEvents() {
        return mAcceptsTapEvents;
    }

    public int getCardPeekMode() {
        return mCardPeekMode;
    }

    public int getBackgroundVisibility() {
        return mBackgroundVisibility;
    }

    public boolean getShowSystemUiTime() {
        return mShowSystemUiTime;
    }

    public static class Builder {
        private final ComponentName mComponent;
        private boolean mAcceptsTapEvents;
        private int mCardPeekMode;
        private int mBackgroundVisibility;
        private boolean mShowSystemUiTime = true;

        public Builder(Service service) {
            mComponent = new ComponentName(service, service.getClass());
        }

        public Builder setAcceptsTapEvents(boolean accepts) {
            mAcceptsTapEvents = accepts;
            return this;
        }

        public Builder setCardPeekMode(int mode) {
            mCardPeekMode = mode;
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            mBackgroundVisibility = visibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            mShowSystemUiTime = show;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(mComponent, mAcceptsTapEvents, mCardPeekMode,
                    mBackgroundVisibility, mShowSystemUiTime);
        }
    }
}
