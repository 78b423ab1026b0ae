/*
 * Pairs a CCPoint and a CCSize into one rectangle, both created fresh by the constructor.
 */
package com.renrifen.watchface.types;

/** A rectangle: origin (top-left, y grows downward) and size. Mutable. */
public class CCRect {
    /**
     * The point and size objects are owned by this rectangle, and callers change them in place
     * through their public fields.
     */
    public CCPoint origin;
    public CCSize size;

    public CCRect(float x, float y, float w, float h) {
        origin = new CCPoint(x, y);
        size = new CCSize(w, h);
    }

    /**
     * Static factory with the same arguments as the constructor.
     */
    public static CCRect make(float x, float y, float w, float h) {
        return new CCRect(x, y, w, h);
    }
}
