/*
 * Plain holder for one colour, built either from three separate parts or from a packed ARGB int,
 * with the parts kept as public mutable fields.
 */
package com.renrifen.watchface.types;

/** An RGB colour, each part 0-255. */
public class CCColor3B {
    public int r;
    public int g;
    public int b;

    public CCColor3B(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /** Takes the RGB bytes of an ARGB int; alpha is ignored. */
    public CCColor3B(int argb) {
        // Shifts bring each byte to the bottom and the mask keeps it: 0xFF336699 gives r 0x33, g
        // 0x66, b 0x99.
        this((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF);
    }
}
