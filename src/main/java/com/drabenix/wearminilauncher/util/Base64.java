/*
 * Declares a decode(String) call that never returns data, because it always throws
 * Base64DecoderException.
 */
package com.drabenix.wearminilauncher.util;

/**
 * Decoding of the app's own encoded texts is not part of this build: every call fails, and the
 * caller keeps the encoded text.
 */
public class Base64 {

    public static byte[] decode(String source) throws Base64DecoderException {
        throw new Base64DecoderException("decoding is not available");
    }
}
