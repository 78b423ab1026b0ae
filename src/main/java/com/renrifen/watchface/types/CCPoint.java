/*
 * Mutable pair of coordinates, set once by the constructor and changed directly afterwards.
 */
package com.renrifen.watchface.types;

/** A point in game units. */
public class CCPoint {
    public float x;
    public float y;

    public CCPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
