/*
 * Stand-in for the Hyphenate chat SDK's EMCallStateChangeListener (com.hyphenate.chat), which can't
 * be had here: only its call states and errors are named (by the project's StateChangeHandler).
 */
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState {CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED}

    enum CallError {ERROR_NONE, ERROR_UNAVAILABLE}
}
