/*
 * Converts an angle from radians to degrees, in float math.
 */
package com.renrifen.watchface.types;

public class CCMacros {
    public static float CC_RADIANS_TO_DEGREES(float radians) {
        // π/2 gives 90; the result is not wrapped, so 4π gives 720.
        return radians * 180f / (float) Math.PI;
    }
}
