/*
 * Scene-graph node holding position, rotation, scale, anchor, visibility, children and actions.
 * The Director drives it through recursive passes: onEnter and onExit mark the subtree running,
 * stepActions advances actions by the frame time, and visit transforms the canvas and draws each
 * node before its children. Every pass walks a snapshot copy, so children or actions may be added
 * or removed during the walk. convertToNodeSpace undoes the same transforms to map a scene point
 * into a node.
 */
package com.renrifen.watchface.nodes;

import android.graphics.Canvas;

import com.renrifen.watchface.actions.base.Action;
import com.renrifen.watchface.types.CCRect;
import com.renrifen.watchface.types.CCSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the scene graph. Game units, origin top-left, y grows downward. A node's position is in
 * its parent's space; the node's content box is placed so that its anchor point (a fraction of the
 * content size) sits on the position. Children are drawn after the node itself, in addChild order
 * (later on top), in the node's content space. Rotation is in degrees, positive counter-clockwise
 * on screen (callers pass negative angles for clockwise hands).
 */
public class Node {
    protected float positionX;
    protected float positionY;
    protected float rotation;
    protected float scaleX = 1f;
    protected float scaleY = 1f;
    protected float anchorX;
    protected float anchorY;
    protected boolean visible = true;
    /** Set by a running Blink; hides the node without touching its visible flag. */
    boolean blinkHidden;
    protected CCSize contentSize = new CCSize(0, 0);
    protected Node parent;
    protected final List<Node> children = new ArrayList<>();
    private final List<Action> actions = new ArrayList<>();
    /**
     * True between onEnter and onExit; decides whether addChild enters a new child at once.
     */
    protected boolean running;
    private Object tag;

    public static Node node() {
        return new Node();
    }

    public void addChild(Node child) {
        children.add(child);
        child.parent = this;
        // A child added to a running tree is entered straight away, so its subtree runs without
        // waiting for another replaceScene.
        if (running) {
            child.onEnter();
        }
    }

    public List<Node> getChildren() {
        return children;
    }

    public Node getParent() {
        return parent;
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public float getRotation() {
        return rotation;
    }

    public void setScale(float s) {
        scaleX = s;
        scaleY = s;
    }

    public float getScale() {
        return scaleX;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setContentSize(float w, float h) {
        contentSize = new CCSize(w, h);
    }

    /**
     * Returns a copy, so callers cannot change the stored size; Label and Sprite return their
     * measured size instead and ignore contentSize.
     */
    public CCSize getContentSize() {
        return new CCSize(contentSize.width, contentSize.height);
    }

    public float getWidth() {
        return getContentSize().width;
    }

    public float getHeight() {
        return getContentSize().height;
    }

    /** A fresh copy: origin = top-left of the content box in the parent's space, size = content size. */
    public CCRect getBoundingBox() {
        CCSize s = getContentSize();
        // Position (180, 112), anchor 0.5 and size 100 x 40 give the origin (130, 92).
        return CCRect.make(positionX - anchorX * s.width, positionY - anchorY * s.height, s.width, s.height);
    }

    public void onEnter() {
        running = true;
        // running is set before the children enter, and onExit clears it only after they exit.
        for (Node c : new ArrayList<>(children)) {
            c.onEnter();
        }
    }

    public void onExit() {
        for (Node c : new ArrayList<>(children)) {
            c.onExit();
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Draws this node's own content in its content space; (0,0) is the content's top-left. */
    public void draw(Canvas canvas) {
    }

    /** Applies the transform, draws the node (its clip undone afterwards), then the children. */
    public void visit(Canvas canvas) {
        // A hidden node skips its whole subtree.
        if (!visible || blinkHidden) {
            return;
        }
        canvas.save();
        transform(canvas);
        // The inner save lets draw change the canvas freely; its restore puts back the node's
        // transform before the children are visited.
        canvas.save();
        draw(canvas);
        canvas.restore();
        for (Node c : new ArrayList<>(children)) {
            c.visit(canvas);
        }
        canvas.restore();
    }

    protected void transform(Canvas canvas) {
        CCSize s = getContentSize();
        canvas.translate(positionX, positionY);
        if (rotation != 0) {
            // Canvas rotates clockwise for positive angles, so the sign is flipped to make
            // positive rotation counter-clockwise.
            canvas.rotate(-rotation);
        }
        if (scaleX != 1f || scaleY != 1f) {
            canvas.scale(scaleX, scaleY);
        }
        // The anchor shift comes after rotation and scale, so the node turns and scales about its
        // anchor; a 100-wide node anchored at 0.5 moves left by 50.
        canvas.translate(-anchorX * s.width, -anchorY * s.height);
    }

    /** Converts a point in the scene's space to this node's content space (inverse of visit's transforms). */
    public float[] convertToNodeSpace(float x, float y) {
        // The chain runs root first, so each outer transform is removed before the inner one, the
        // reverse of visit. Input is in game units, because the Director's window scale is not
        // included.
        List<Node> chain = new ArrayList<>();
        for (Node n = this; n != null; n = n.parent) {
            chain.add(0, n);
        }
        for (Node n : chain) {
            CCSize s = n.getContentSize();
            x -= n.positionX;
            y -= n.positionY;
            if (n.rotation != 0) {
                double r = Math.toRadians(n.rotation);
                float nx = (float) (x * Math.cos(r) - y * Math.sin(r));
                float ny = (float) (x * Math.sin(r) + y * Math.cos(r));
                x = nx;
                y = ny;
            }
            x /= n.scaleX;
            y /= n.scaleY;
            x += n.anchorX * s.width;
            y += n.anchorY * s.height;
        }
        return new float[]{x, y};
    }

    /** True when this node and all its ancestors are visible. */
    public boolean isVisibleInTree() {
        // Only the visible flags are checked; a node hidden by a blink still counts as visible.
        for (Node n = this; n != null; n = n.parent) {
            if (!n.visible) {
                return false;
            }
        }
        return true;
    }

    public void runAction(Action action) {
        actions.add(action);
        action.startWithTarget(this);
    }

    public void stopAllActions() {
        for (Action a : new ArrayList<>(actions)) {
            a.stop();
        }
        actions.clear();
    }

    /** Advances this node's actions and its children's by dt seconds (called by the Director per frame). */
    void stepActions(float dt) {
        for (Action a : new ArrayList<>(actions)) {
            a.step(dt);
            // Finished actions are stopped and removed after their last step; a node's own actions
            // step before its children's actions.
            if (a.isDone()) {
                a.stop();
                actions.remove(a);
            }
        }
        for (Node c : new ArrayList<>(children)) {
            c.stepActions(dt);
        }
    }

    /** Used by Blink. */
    public void setBlinkHidden(boolean hidden) {
        blinkHidden = hidden;
    }
}
