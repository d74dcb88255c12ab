/*
 * Maps the app's numeric chat type to a chat SDK conversation type.
 */
package com.jalsaza.universitystrategy.utils.chat;

import com.hyphenate.chat.EMConversation;

/**
 * 聊天类型：1单聊，2群聊，3聊天室
 */
public class ChatTypeUtil {

    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 1) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == 2) {
            return EMConversation.EMConversationType.GroupChat;
        } else {
            // Any value other than 1 or 2, including 0, maps to a chat room.
            return EMConversation.EMConversationType.ChatRoom;
        }
    }
}
