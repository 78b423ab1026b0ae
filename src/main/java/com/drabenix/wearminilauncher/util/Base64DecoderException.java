/*
 * A checked exception that carries a message about failed Base64 decoding.
 */
package com.drabenix.wearminilauncher.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
