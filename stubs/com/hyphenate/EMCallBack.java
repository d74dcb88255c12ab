/*
 * Stand-in for the Hyphenate chat SDK's EMCallBack (com.hyphenate), which can't be had here: the
 * callback of a message send or a file download of the in-process chat server.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
