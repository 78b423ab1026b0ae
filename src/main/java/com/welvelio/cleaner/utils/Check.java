/*
 * Treats null and zero-length values alike, so callers need only one test for either.
 */
package com.welvelio.cleaner.utils;

import java.util.Collection;

/**
 * Null-safe emptiness checks.
 */
public class Check {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Both a null reference and a list with no elements give true.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
