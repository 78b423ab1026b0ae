/*
 * Mutable width and height, reachable both as public fields and through getters that return the
 * same values.
 */
package com.renrifen.watchface.types;

/** A size in game units (or pixels for the Director's window sizes). */
public class CCSize {
    public float width;
    public float height;

    public CCSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the same field that callers may also write directly.
     */
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
