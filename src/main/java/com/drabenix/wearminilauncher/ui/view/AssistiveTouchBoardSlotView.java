/*
 * A board slot pairs an icon with a badge; callers set the icon and its padding, then choose among
 * a count, the "more" text and no badge.
 */
package com.drabenix.wearminilauncher.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;

/**
 * One slot of the assistive board: the option's icon and an unread-count badge.
 */
public class AssistiveTouchBoardSlotView extends FrameLayout {

    private final ImageView icon;
    private final TextView badge;

    public AssistiveTouchBoardSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.assistive_touch_board_slot, this);
        icon = (ImageView) findViewById(R.id.slot_icon);
        badge = (TextView) findViewById(R.id.slot_badge);
    }

    public ImageView getIconImageView() {
        return icon;
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setImagePadding(int left, int top, int right, int bottom) {
        icon.setPadding(left, top, right, bottom);
    }

    /**
     * Any int is shown as digits, zero included; callers that want a limit switch to setUnreadMore
     * themselves.
     */
    public void setUnreadNumber(int unread) {
        badge.setText(String.valueOf(unread));
        badge.setVisibility(VISIBLE);
    }

    public void setUnreadMore() {
        badge.setText(R.string.unread_more);
        badge.setVisibility(VISIBLE);
    }

    public void clearUnreadNumber() {
        // GONE rather than INVISIBLE, so the hidden badge takes no room in the slot.
        badge.setVisibility(GONE);
    }
}
