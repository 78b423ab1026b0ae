/*
 * Lists the ten screen-edge spots where the launcher handle and drawer can sit. Each has a numeric
 * id, an axis flag and a direction flag. The flags drive getOriginalDrawerPlace, while
 * per-constant switches build the RelativeLayout parameters for the handle and the closer view and
 * pick a matching Gravity. Handle size comes from the "large_handle" and "form_factor" booleans in
 * the "settings" file, so every layout method needs a Context that can read it. fromId maps a
 * stored id back to its constant.
 */
package com.drabenix.wearminilauncher.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;

public enum Position {
    LEFT_TOP(0, true, false),
    LEFT_MIDDLE(1, true, false),
    LEFT_BOTTOM(2, true, false),
    BOTTOM_LEFT(3, false, true),
    BOTTOM_MIDDLE(4, false, true),
    BOTTOM_RIGHT(5, false, true),
    RIGHT_BOTTOM(6, true, true),
    RIGHT_MIDDLE(7, true, true),
    RIGHT_TOP(8, true, true),
    /**
     * TOP_MIDDLE slides along y from the negative side, so it starts at -screenHeight.
     */
    TOP_MIDDLE(9, false, false);

    /**
     * id equals the ordinal for every constant, but fromId matches on id, so reordering the
     * constants would not change lookups.
     */
    public final int id;
    /**
     * True for the LEFT and RIGHT positions, whose drawer slides along x. False for the BOTTOM
     * positions and TOP_MIDDLE, which slide along y.
     */
    public final boolean horizontal;
    /**
     * True for the BOTTOM and RIGHT positions, so their drawer starts at a positive offset.
     */
    public final boolean inverted;

    Position(int id, boolean horizontal, boolean inverted) {
        this.id = id;
        this.horizontal = horizontal;
        this.inverted = inverted;
    }

    /**
     * Off-screen start offset for the drawer. On a 320x320 screen, LEFT_* and TOP_MIDDLE give
     * -320, BOTTOM_* gives 320 (vertical, inverted), and RIGHT_* give 320.
     */
    public float getOriginalDrawerPlace(float screenWidth, float screenHeight) {
        if (horizontal) {
            if (inverted) {
                return screenWidth;
            } else {
                return -screenWidth;
            }
        } else {
            if (inverted) {
                return screenHeight;
            } else {
                return -screenHeight;
            }
        }
    }

    /**
     * All six alignment rules are cleared first, so a reused lp carries no stale rule from an
     * earlier call or another position. removeRule needs API 17 or higher.
     */
    public RelativeLayout.LayoutParams getOriginalLauncherParams(Context context, RelativeLayout.LayoutParams lp, boolean isOpened) {
        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);

        switch (this) {
            case LEFT_TOP:
                // LEFT positions always get their alignment rules, whereas BOTTOM, RIGHT and
                // TOP_MIDDLE positions get them only when isOpened is true.
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // LEFT and RIGHT handles are thin vertical strips: the width is the 20 or 30 dp
                // handle width, and the height is 70 dp or the full side. BOTTOM and TOP_MIDDLE
                // swap the two values.
                lp.width = Utils.dipToPixel(context, getHandleWidth(context));
                lp.height = getHandleHeightInPixel(context);
                break;
            case LEFT_MIDDLE:
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.width = Utils.dipToPixel(context, getHandleWidth(context));
                lp.height = getHandleHeightInPixel(context);
                break;
            case LEFT_BOTTOM:
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.width = Utils.dipToPixel(context, getHandleWidth(context));
                lp.height = getHandleHeightInPixel(context);
                break;
            case BOTTOM_LEFT:
                // When closed, no parent alignment is set, so the view falls back to
                // RelativeLayout's default top-left placement.
                if (isOpened) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                lp.width = getHandleHeightInPixel(context);
                lp.height = Utils.dipToPixel(context, getHandleWidth(context));
                break;
            case BOTTOM_MIDDLE:
                if (isOpened) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else {
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                lp.width = getHandleHeightInPixel(context);
                lp.height = Utils.dipToPixel(context, getHandleWidth(context));
                break;
            case BOTTOM_RIGHT:
                if (isOpened) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                lp.width = getHandleHeightInPixel(context);
                lp.height = Utils.dipToPixel(context, getHandleWidth(context));
                break;
            case RIGHT_BOTTOM:
                if (isOpened) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                lp.width = Utils.dipToPixel(context, getHandleWidth(context));
                lp.height = getHandleHeightInPixel(context);
                break;
            case RIGHT_MIDDLE:
                if (isOpened) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.removeRule(RelativeLayout.CENTER_VERTICAL);
                }
                lp.width = Utils.dipToPixel(context, getHandleWidth(context));
                lp.height = getHandleHeightInPixel(context);
                break;
            case RIGHT_TOP:
                if (isOpened) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                lp.width = Utils.dipToPixel(context, getHandleWidth(context));
                lp.height = getHandleHeightInPixel(context);
                break;
            // There is no else branch here, but the result matches the others because the rules
            // were already cleared above.
            case TOP_MIDDLE:
                if (isOpened) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                lp.width = getHandleHeightInPixel(context);
                lp.height = Utils.dipToPixel(context, getHandleWidth(context));
                break;
        }
        return lp;
    }

    /**
     * Corners share a gravity whichever edge they belong to. For example, BOTTOM_LEFT and
     * LEFT_BOTTOM both give BOTTOM|LEFT.
     */
    public int getGravity() {
        int gravity = Gravity.TOP | Gravity.LEFT;
        switch (this) {
            case LEFT_TOP:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case LEFT_MIDDLE:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case LEFT_BOTTOM:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case BOTTOM_LEFT:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case BOTTOM_MIDDLE:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case BOTTOM_RIGHT:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case RIGHT_BOTTOM:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case RIGHT_MIDDLE:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case RIGHT_TOP:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case TOP_MIDDLE:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
        }
        return gravity;
    }

    /**
     * The width is first set to the handle thickness. LEFT positions and TOP_MIDDLE keep that
     * width with the caller's height and rules. BOTTOM positions become a full-width strip of that
     * thickness, with ALIGN_PARENT_TOP added alongside any rules already present. RIGHT positions
     * move from the right edge to the left.
     */
    public RelativeLayout.LayoutParams getCloserLayoutParams(Context context, RelativeLayout.LayoutParams layoutParams) {
        layoutParams.width = Utils.dipToPixel(context, getHandleWidth(context));
        switch (this) {
            case LEFT_TOP:
            case LEFT_MIDDLE:
            case LEFT_BOTTOM:
                break;
            case BOTTOM_LEFT:
            case BOTTOM_MIDDLE:
            case BOTTOM_RIGHT:
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = Utils.dipToPixel(context, getHandleWidth(context));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case RIGHT_BOTTOM:
            case RIGHT_MIDDLE:
            case RIGHT_TOP:
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case TOP_MIDDLE:
                break;
        }
        return layoutParams;

    }

    /**
     * Returns dp, not pixels: 30 when large_handle is set and 20 otherwise. Callers convert the
     * result with Utils.dipToPixel.
     */
    private int getHandleWidth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        if (SharedPreferencesConstants.getPreferenceBooleanValue(prefs, "large_handle")) {
            return 30;
        } else {
            return 20;
        }
    }

    /**
     * Returns either pixels or MATCH_PARENT. With form_factor set, the handle spans the whole
     * side; otherwise it is 70 dp. MATCH_PARENT is a negative constant, so the result must not be
     * converted again.
     */
    private int getHandleHeightInPixel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        if (SharedPreferencesConstants.getPreferenceBooleanValue(prefs, "form_factor")) {
            return RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            return Utils.dipToPixel(context, 70);
        }
    }

    /**
     * A linear scan over values(), which returns a fresh array on each call. An unknown id such as
     * 10 or -1 returns null, so callers must handle null.
     */
    public static Position fromId(int id) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].id == id)
                return values()[i];
        }
        return null;
    }
}
