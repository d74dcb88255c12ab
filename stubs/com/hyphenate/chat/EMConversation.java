/*
 * Stand-in for the Hyphenate chat SDK's EMConversation (com.hyphenate.chat), which can't be had
 * here: the messages of one chat or group on the in-process chat server (EMChatManager), oldest
 * first. The newest ones are "loaded" (what getAllMessages shows); loadMoreMsgFromDB pages older
 * ones in.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final List<EMMessage> messages = new ArrayList<>();
    private int loaded;

    EMConversation() {
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages.subList(messages.size() - loaded, messages.size()));
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    /**
     * Loads up to pageSize messages older than startMsgId (or, with null, older than the loaded
     * ones) and returns them, oldest first; an empty list when there are no more.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size() - loaded;
        for (int i = 0; startMsgId != null && i < end; i++) {
            if (startMsgId.equals(messages.get(i).getMsgId())) {
                end = i;
            }
        }
        int start = Math.max(0, end - pageSize);
        loaded = Math.max(loaded, messages.size() - start);
        return new ArrayList<>(messages.subList(start, end));
    }

    synchronized int unreadCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    synchronized void append(EMMessage message) {
        if (!messages.contains(message)) {
            messages.add(message);
            loaded++;
        }
    }

    /**
     * Drops the loaded window, as a client that signs in anew holds no messages yet.
     */
    synchronized void unload() {
        loaded = 0;
    }
}
