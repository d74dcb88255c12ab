/*
 * Stand-in for the Hyphenate chat SDK's EMCmdMessageBody (com.hyphenate.chat), which can't be had
 * here: the action of a command message (not shown, not stored).
 */
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
