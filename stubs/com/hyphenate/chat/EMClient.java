/*
 * Stand-in for the Hyphenate chat SDK's EMClient (com.hyphenate.chat), which can't be had here: the
 * client of the in-process chat server (EMChatManager). The user the app has cached (SpUtils) is
 * signed in when first needed, or by login; logout signs out and drops the loaded messages.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.jalsaza.universitystrategy.utils.SpUtils;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public synchronized String getCurrentUser() {
        if (TextUtils.isEmpty(currentUser)) {
            currentUser = SpUtils.getUserId();
        }
        return currentUser;
    }

    /**
     * Signs the user in (the in-process server takes any password) and reports success.
     */
    public void login(String userName, String password, EMCallBack callback) {
        synchronized (this) {
            currentUser = userName;
        }
        callback.onSuccess();
    }

    public synchronized void logout(boolean unbindToken) {
        currentUser = null;
        chatManager.unloadAll();
    }
}
