/*
 * Stand-in for the Hyphenate chat SDK's EMVoiceMessageBody (com.hyphenate.chat), which can't be had
 * here: the body of a voice message, with its length in seconds.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    public EMVoiceMessageBody(File voiceFile, int length) {
        super(voiceFile);
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
