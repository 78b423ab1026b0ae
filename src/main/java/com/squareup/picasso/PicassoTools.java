/*
 * Lives in Picasso's own package, so it can reach the package-private cache field that outside
 * code cannot see.
 */
package com.squareup.picasso;

/**
 * Reaches Picasso's package-private memory cache, so changed app icons are loaded again.
 */
public class PicassoTools {

    public static void clearCache(Picasso picasso) {
        // Only the in-memory cache is emptied.
        picasso.cache.clear();
    }
}
