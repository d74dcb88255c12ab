/*
 * Stand-in for the Hyphenate chat SDK's EMNormalFileMessageBody (com.hyphenate.chat), which can't be
 * had here: the body of a file message.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMNormalFileMessageBody extends EMFileMessageBody {
    private final long fileSize;

    public EMNormalFileMessageBody(File localFile) {
        super(localFile);
        fileSize = localFile.length();
    }

    public long getFileSize() {
        return fileSize;
    }
}
