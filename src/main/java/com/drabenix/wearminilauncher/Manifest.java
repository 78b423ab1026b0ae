/*
 * Holds the name of the app-specific C2D_MESSAGE permission as a constant.
 */
package com.drabenix.wearminilauncher;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.drabenix.wearminilauncher.permission.C2D_MESSAGE";
    }
}
