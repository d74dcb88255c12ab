/*
 * Stand-in for the Hyphenate chat SDK's EMImageMessageBody (com.hyphenate.chat), which can't be had
 * here: the body of a picture message. The picture itself serves as its thumbnail.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }

    public String thumbnailLocalPath() {
        return getLocalUrl();
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return downloadStatus();
    }
}
