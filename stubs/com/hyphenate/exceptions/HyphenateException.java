/*
 * Stand-in for the Hyphenate chat SDK's HyphenateException (com.hyphenate.exceptions), which can't
 * be had here: a failed call to the in-process chat server.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
