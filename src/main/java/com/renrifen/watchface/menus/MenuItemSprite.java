/*
 * Couples a Sprite image with a tap rectangle and a click listener. Menu hit-tests it through
 * contains and fires it through activate. Drawing goes through visit, which renders the wrapped
 * sprite at this item's position, whatever position the sprite itself holds.
 */
package com.renrifen.watchface.menus;

import android.graphics.Canvas;

import com.renrifen.watchface.events.TouchEventListener;
import com.renrifen.watchface.nodes.Node;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.types.CCSize;

/**
 * A tappable image in a Menu. It draws the very Sprite it was given (callers change its texture,
 * colour and visibility later), centred on the item's position and enlarged by scale(). The tap
 * area is the content size centred on the position: the sprite's size unless set.
 */
public class MenuItemSprite extends Node {
    private final Sprite normal;
    private final Object target;
    @SuppressWarnings("rawtypes")
    private final TouchEventListener listener;
    private CCSize tapSize;
    private float imageScale = 1f;

    public static <T> MenuItemSprite item(Sprite normal, Sprite selected, Sprite disabled, T target, TouchEventListener<T> l) {
        return new MenuItemSprite(normal, target, l);
    }

    protected MenuItemSprite(Sprite normal, Object target, TouchEventListener<?> l) {
        this.normal = normal;
        this.target = target;
        this.listener = l;
        anchorX = 0.5f;
        anchorY = 0.5f;
    }

    @Override
    public void setContentSize(float w, float h) {
        // Sets the tap size only; the sprite's own size and its drawing are unchanged.
        tapSize = new CCSize(w, h);
    }

    @Override
    public CCSize getContentSize() {
        if (tapSize != null) {
            // Returns a copy, so callers cannot change the stored tap size through the result.
            return new CCSize(tapSize.width, tapSize.height);
        }
        return normal.getContentSize();
    }

    /** Enlarges the drawn image (not the tap area). */
    public void scale(float s) {
        imageScale = s;
    }

    /** Visible when the item and its sprite are. */
    public boolean isShown() {
        return getVisible() && normal.getVisible();
    }

    /** Whether (x, y) in the menu's space falls in the tap area. */
    boolean contains(float x, float y) {
        CCSize s = getContentSize();
        // Centre-based test with inclusive edges and no anchor applied: a 40 x 20 item at (100,
        // 50) accepts x from 80 to 120 and y from 40 to 60.
        return Math.abs(x - positionX) <= s.width / 2 && Math.abs(y - positionY) <= s.height / 2;
    }

    @SuppressWarnings("unchecked")
    void activate() {
        // Passes the target given at creation back to the listener; with a null listener a tap
        // does nothing.
        if (listener != null) {
            listener.onClick(target);
        }
    }

    @Override
    public void visit(Canvas canvas) {
        if (!getVisible()) {
            return;
        }
        // save and restore keep these transforms from leaking into siblings drawn afterwards.
        canvas.save();
        canvas.translate(positionX, positionY);
        canvas.scale(imageScale, imageScale);
        // Offsetting by the sprite's own position cancels it, so the sprite lands on the item's
        // position and imageScale scales around that point.
        canvas.translate(-normal.getPositionX(), -normal.getPositionY());
        normal.visit(canvas);
        canvas.restore();
    }
}
