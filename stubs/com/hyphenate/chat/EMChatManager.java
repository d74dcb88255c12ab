/*
 * Stand-in for the Hyphenate chat SDK's EMChatManager (com.hyphenate.chat), which can't be had here
 * (no chat server can be reached). It is a small in-process chat server: it keeps the conversations,
 * stores the messages sent to them, takes over their files (they stay where they are; the remote
 * address is the file's own), and tells the message listeners, on the caller's thread.
 */
package com.hyphenate.chat;

import android.net.Uri;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    /**
     * Error code of a message whose file is gone, and of a failed download.
     */
    public static final int FILE_NOT_FOUND = 400;

    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation();
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the message in its conversation (once, so a resend does not double it), takes its
     * file if it has one, reports the result to the message's status callback and tells the
     * listeners that the message changed.
     */
    public void sendMessage(EMMessage message) {
        message.from = EMClient.getInstance().getCurrentUser();
        message.status = EMMessage.Status.INPROGRESS;
        getConversation(message.conversationId(), null, true).append(message);
        if (message.body instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.body;
            File file = new File(body.getLocalUrl());
            if (!file.exists()) {
                message.error = FILE_NOT_FOUND;
                message.status = EMMessage.Status.FAIL;
                if (message.callback != null) {
                    message.callback.onError(FILE_NOT_FOUND, "file not found: " + file);
                }
                notifyChanged(message);
                return;
            }
            body.remoteUrl = Uri.fromFile(file).toString();
            body.downloadStatus = EMFileMessageBody.EMDownloadStatus.SUCCESSED;
        }
        message.msgTime = System.currentTimeMillis();
        message.error = 0;
        message.progress = 100;
        message.status = EMMessage.Status.SUCCESS;
        if (message.callback != null) {
            message.callback.onProgress(100, null);
            message.callback.onSuccess();
        }
        notifyChanged(message);
    }

    /**
     * The server's delivery of a message another member sent (made with
     * EMMessage.createReceiveMessage): a command message is only passed to onCmdMessageReceived;
     * any other is stored unread in its conversation and passed to onMessageReceived. Its file, if
     * any, is handed over where it lies.
     */
    public void deliverMessage(EMMessage message) {
        List<EMMessage> messages = Collections.singletonList(message);
        message.status = EMMessage.Status.SUCCESS;
        if (message.getType() == EMMessage.Type.CMD) {
            for (EMMessageListener listener : listeners) {
                listener.onCmdMessageReceived(messages);
            }
            return;
        }
        if (message.body instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.body;
            boolean exists = new File(body.getLocalUrl()).exists();
            body.remoteUrl = Uri.fromFile(new File(body.getLocalUrl())).toString();
            body.downloadStatus = exists ? EMFileMessageBody.EMDownloadStatus.SUCCESSED
                    : EMFileMessageBody.EMDownloadStatus.FAILED;
        }
        message.unread = true;
        getConversation(message.conversationId(), null, true).append(message);
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }

    /**
     * Marks the message read for its sender.
     */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        EMConversation conversation = getConversation(to);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                if (message.getMsgId().equals(messageId)) {
                    message.acked = true;
                    return;
                }
            }
        }
        throw new HyphenateException("no message " + messageId + " from " + to);
    }

    /**
     * Copies the file at remoteUrl (a file or http address) to localPath on a worker thread,
     * reporting progress and the result to the callback. Headers are sent with http requests.
     */
    public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
                             final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(remoteUrl).openConnection();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    long total = connection.getContentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(localPath);
                    try {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                callback.onProgress((int) (done * 100 / total), null);
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onError(FILE_NOT_FOUND, e.toString());
                }
            }
        }).start();
    }

    /**
     * The number of unread messages in all conversations.
     */
    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.unreadCount();
        }
        return count;
    }

    synchronized void unloadAll() {
        for (EMConversation conversation : conversations.values()) {
            conversation.unload();
        }
    }

    private void notifyChanged(EMMessage message) {
        for (EMMessageListener listener : listeners) {
            listener.onMessageChanged(message, message.status);
        }
    }
}
