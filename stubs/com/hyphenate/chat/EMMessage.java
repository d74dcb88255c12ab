/*
 * Stand-in for the Hyphenate chat SDK's EMMessage (com.hyphenate.chat), which can't be had here: one
 * message of the in-process chat server (EMChatManager), with its body, attributes and send state.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    private final Type type;
    private final Direct direct;
    private final String msgId = String.valueOf(lastId.incrementAndGet());
    private final long localTime = System.currentTimeMillis();
    private final Map<String, Object> attributes = new HashMap<>();
    long msgTime = localTime;
    String from;
    String to;
    ChatType chatType = ChatType.Chat;
    EMMessageBody body;
    Status status = Status.CREATE;
    int error;
    int progress;
    boolean acked;
    boolean delivered;
    boolean listened;
    boolean unread;
    EMCallBack callback;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    /**
     * A message the signed-in user sends; add its body and recipient before sending it.
     */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    /**
     * A message another member sends, for EMChatManager.deliverMessage.
     */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMClient.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(to);
        return message;
    }

    /**
     * Null when the recorded file is missing.
     */
    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        EMMessage message = createSendMessage(Type.VOICE);
        message.addBody(new EMVoiceMessageBody(file, timeLength));
        message.setTo(to);
        return message;
    }

    /**
     * Null when the picture file is missing. The picture is always kept whole.
     */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        EMMessage message = createSendMessage(Type.IMAGE);
        message.addBody(new EMImageMessageBody(file));
        message.setTo(to);
        return message;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public long localTime() {
        return localTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name) throws HyphenateException {
        Object value = attributes.get(name);
        if (!(value instanceof String)) {
            throw new HyphenateException("no string attribute " + name);
        }
        return (String) value;
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = attributes.get(name);
        // This stub has only setAttribute(String, String), so no Boolean is ever stored and this
        // always returns defaultValue, unlike the SDK, where a value set with setAttribute(String,
        // boolean) comes back here.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getError() {
        return error;
    }

    public int progress() {
        return progress;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    /**
     * The conversation the message belongs to: the group (or chat room) for group messages,
     * otherwise the other user.
     */
    String conversationId() {
        if (chatType != ChatType.Chat || direct == Direct.SEND) {
            return to;
        }
        return from;
    }
}
