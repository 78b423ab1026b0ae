/*
 * Turns a touch sequence into a click on one of its items. At touch-down it hit-tests the items
 * and, if one is hit, claims the sequence through the dispatcher. At touch-up it activates that
 * item only if the finger is still on it.
 */
package com.renrifen.watchface.menus;

import android.view.MotionEvent;

import com.renrifen.watchface.events.TouchDelegate;
import com.renrifen.watchface.events.TouchDispatcher;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Node;
import com.renrifen.watchface.types.CCSize;

/**
 * Holds MenuItemSprites and turns taps on them into clicks. It sits at the centre of the game area
 * unless moved, registers with the TouchDispatcher while entered (default priority 0; lower goes
 * first), and a hidden menu or item takes no touch. A click is a touch that begins and ends on
 * the same item.
 */
public class Menu extends Node implements TouchDelegate {
    private MenuItemSprite selected;

    public static Menu menu(MenuItemSprite... items) {
        return new Menu(items);
    }

    protected Menu(MenuItemSprite... items) {
        CCSize game = Director.sharedDirector().getGameSize();
        // The game size is read at construction, so the Director must be set up before any menu is
        // built.
        setPosition(game.width / 2, game.height / 2);
        for (MenuItemSprite item : items) {
            addChild(item);
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        TouchDispatcher.sharedDispatcher().addDelegate(this, TouchDispatcher.DEFAULT_PRIORITY);
    }

    @Override
    public void onExit() {
        // Unregistering and dropping the selection means a touch still in progress when the menu
        // leaves can never click an item later.
        TouchDispatcher.sharedDispatcher().removeDelegate(this);
        selected = null;
        super.onExit();
    }

    private MenuItemSprite itemAt(MotionEvent ev) {
        if (!isVisibleInTree()) {
            return null;
        }
        // Event coordinates are converted into the menu's own space, where the item positions
        // live.
        float[] p = convertToNodeSpace(ev.getX(), ev.getY());
        // Walks the children from last to first, so where items overlap, the one added later wins.
        for (int i = children.size() - 1; i >= 0; i--) {
            Node n = children.get(i);
            if (n instanceof MenuItemSprite) {
                MenuItemSprite item = (MenuItemSprite) n;
                if (item.isShown() && item.contains(p[0], p[1])) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent ev) {
        // Returning false leaves the touch to the lower-ranked delegates.
        selected = itemAt(ev);
        return selected != null;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent ev) {
        // Moving never changes the selection; whether the touch still counts is decided at
        // touch-up.
        return selected != null;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent ev) {
        boolean had = selected != null;
        selected = null;
        return had;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent ev) {
        MenuItemSprite item = selected;
        selected = null;
        // Hit-tests again at the lift point: pressing item A and lifting over item B or over empty
        // space gives no click.
        if (item != null && itemAt(ev) == item) {
            item.activate();
            return true;
        }
        return false;
    }
}
