/*
 * Stand-in for the Hyphenate chat SDK's EMFileMessageBody (com.hyphenate.chat), which can't be had
 * here: a message body that carries a file. The in-process chat server (EMChatManager) sets the
 * remote address when it takes the file and the download state when it hands the file over.
 */
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus {DOWNLOADING, SUCCESSED, FAILED, PENDING}

    private final String localUrl;
    private final String fileName;
    String remoteUrl;
    String secret = "";
    EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;

    EMFileMessageBody(File localFile) {
        localUrl = localFile.getAbsolutePath();
        fileName = localFile.getName();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return secret;
    }

    public String getFileName() {
        return fileName;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }
}
