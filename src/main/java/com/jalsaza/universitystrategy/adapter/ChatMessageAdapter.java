/*
 * Feeds a ListView with the messages of one chat conversation and builds a row view for each
 * message type. The constructor gets the conversation from the chat client, creating it if it is
 * absent. Callers then drive loading and scrolling only through refreshMessages, refreshDelayed
 * and refreshAndScrollTo, which post codes to the handler: 0 reloads and sorts the list, 1 scrolls
 * to the last row, and 2 scrolls to the row in arg1. The handler runs codes in queue order, so a
 * reload always lands before a scroll queued after it. Display settings and the click listener are
 * stored here for rows to read back.
 */
package com.jalsaza.universitystrategy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jalsaza.universitystrategy.utils.chat.ChatTypeUtil;
import com.jalsaza.universitystrategy.widget.ChatRow;
import com.jalsaza.universitystrategy.widget.ChatRowPicture;
import com.jalsaza.universitystrategy.widget.ChatRowText;
import com.jalsaza.universitystrategy.widget.ChatRowVoice;
import com.jalsaza.universitystrategy.widget.EaseChatMessageList;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    /**
     * Stays null until the first code-0 message is handled, so getCount reports 0 and getMessage
     * returns null before then.
     */
    List<EMMessage> messages = null;
    private EMConversation conversation;
    private Context context;
    private ListView listView;
    private boolean showUserNick;
    private boolean showAvatars;
    private Drawable sendBackground;
    private Drawable receiveBackground;
    private EaseChatMessageList.MessageItemClickListener messageListener;
	private String conversationId;

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter, and every list and view update happens there.
     */
    Handler handler = new Handler() {
        private void loadMessages() {
            messages = conversation.getAllMessages();
            // Sorts ascending by local time, so the oldest message is row 0 and the newest is the
            // last row that code 1 scrolls to; equal times compare as 0 and keep their relative
            // order because Collections.sort is stable.
            Collections.sort(messages, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByLocalTime((EMMessage) lhs, (EMMessage) rhs);
                }

                public int compareByLocalTime(EMMessage message, EMMessage message2) {
                    return message.localTime() < message2.localTime() ? -1
                            : (message.localTime() == message2.localTime() ? 0 : 1);
                }
            });
            // Marks the whole conversation read on every reload, then redraws the list from the
            // sorted data.
            conversation.markAllMessagesAsRead();
            notifyDataSetChanged();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadMessages();
                    break;
                case 1:
                    if(messages.size() > 0) {
                        listView.setSelection(messages.size() - 1);
                    }
                    break;
                case 2:
                    // arg1 carries the row index that refreshAndScrollTo put in the message.
                    int index = msg.arg1;
                    listView.setSelection(index);
                    break;
            }
        }
    };


    public ChatMessageAdapter(Context context, String conversationId, int chatType, ListView listView) {
        this.context = context;
        this.listView = listView;
		this.conversationId = conversationId;
        conversation = EMClient.getInstance().chatManager().getConversation(conversationId,
                ChatTypeUtil.getConversationType(chatType), true);
    }

    public void refreshMessages() {
        // Coalesces bursts: if a reload is already queued, another call adds nothing, so many
        // refreshes before the handler runs cost one reload.
        if (!handler.hasMessages(0)) {
            Message msg = handler.obtainMessage(0);
            handler.sendMessage(msg);
        }
    }

    public void refreshDelayed(){
        // Removing pending codes 0 and 1 first restarts the 100 ms window on each call, so
        // repeated calls keep pushing one reload-and-scroll pair later; both use the same delay
        // and are posted in this order, so the reload runs before the scroll to the bottom.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(0, 100);
        handler.sendEmptyMessageDelayed(1, 100);
    }

    public void refreshAndScrollTo(int index){
        // Unlike refreshMessages, this does not check for a queued reload; the reload is queued
        // before the scroll so the index applies to the freshly sorted list.
        handler.sendMessage(handler.obtainMessage(0));
        Message msg = handler.obtainMessage(2);
        msg.arg1 = index;
        handler.sendMessage(msg);
    }

    public EMMessage getMessage(int position) {
        // Returns null when nothing is loaded yet or when the position is at or past the end of
        // the list.
        return messages != null && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every id getItemViewType returns other than -1, and those run from 0 to 13.
        return 14;
    }

    /**
     * Gives each message type two ids, one for received messages and one for all others: text 0/1,
     * big-expression text 13/12, image 5/2, location 4/3, voice 7/6, video 9/8, file 11/10, so a
     * sent image is 2. ListView hands getView only recycled views with the same id, which keeps a
     * reused ChatRow matched to its message kind. Null messages and other types return -1, which
     * ListView treats as a type whose views are not recycled.
     */
    @Override
    public int getItemViewType(int position) {
        EMMessage message = getMessage(position);
        if (message == null) {
            return -1;
        }

        if (message.getType() == EMMessage.Type.TXT) {
            if (message.getBooleanAttribute(
                    "em_is_big_expression", false)) {
                return message.direct() == EMMessage.Direct.RECEIVE ?
                        13 : 12;
            } else {
                return message.direct() == EMMessage.Direct.RECEIVE ?
                        0 : 1;
            }
        }
        if (message.getType() == EMMessage.Type.IMAGE) {
            return message.direct() == EMMessage.Direct.RECEIVE ?
                    5 : 2;

        }
        if (message.getType() == EMMessage.Type.LOCATION) {
            return message.direct() == EMMessage.Direct.RECEIVE ?
                    4 : 3;
        }
        if (message.getType() == EMMessage.Type.VOICE) {
            return message.direct() == EMMessage.Direct.RECEIVE ?
                    7 : 6;
        }
        if (message.getType() == EMMessage.Type.VIDEO) {
            return message.direct() == EMMessage.Direct.RECEIVE ?
                    9 : 8;
        }
        if (message.getType() == EMMessage.Type.FILE) {
            return message.direct() == EMMessage.Direct.RECEIVE ?
                    11 : 10;
        }
        return -1;// invalid
    }

    /**
     * Returns null for any type other than text, image and voice. Each row receives this adapter
     * as its last argument.
     */
    protected ChatRow createMessageView(Context context, EMMessage message, int position) {
        ChatRow chatRow = null;
        switch (message.getType()) {

            case TXT:
                chatRow = new ChatRowText(context, message, position, this);
                break;
            case IMAGE:
                chatRow = new ChatRowPicture(context, message, position, this);
                break;
            case VOICE:
				chatRow = new ChatRowVoice(context, message, position, this);
                break;
        }
        return chatRow;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EMMessage message = getMessage(position);
        ChatRow chatRow = null;
        // A recycled ChatRow is rebound rather than rebuilt; a recycled view that is not a ChatRow
        // leaves chatRow null.
        if (convertView == null) {
                chatRow = createMessageView(context, message, position);
        } else if (convertView instanceof ChatRow) {
            chatRow = (ChatRow) convertView;
        }
        // With no row for this message, the recycled view is returned unchanged or, failing that,
        // an empty View, so the list never receives null.
        if (chatRow == null) {
            return convertView != null ? convertView : new View(context);
        }
        // Binding with the current message, position and listener is what makes reuse of a
        // recycled row show the right content.
        chatRow.bind(message, position, this.messageListener);
        return chatRow;
    }
    
    /**
     * These setters only store values and trigger no redraw of the list.
     */
    public void setShowUserNick(boolean showUserNick){
        this.showUserNick = showUserNick;
    }

    public void setShowAvatars(boolean showAvatars){
        this.showAvatars = showAvatars;
    }

    public void setSendBackground(Drawable sendBackground) {
        this.sendBackground = sendBackground;
    }

    public void setReceiveBackground(Drawable receiveBackground){
        this.receiveBackground = receiveBackground;
    }

    public void setMessageListener(EaseChatMessageList.MessageItemClickListener messageListener){
        this.messageListener = messageListener;
    }

    public boolean getShowUserNick(){
        return showUserNick;
    }

    public boolean getShowAvatars(){
        return showAvatars;
    }

    public Drawable getSendBackground() {
        return sendBackground;
    }

    public Drawable getReceiveBackground() {
        return receiveBackground;
    }
}
