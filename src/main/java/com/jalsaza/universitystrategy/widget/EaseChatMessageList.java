/*
 * A chat message list that wraps a SwipeRefreshLayout and ListView and binds them to one
 * conversation. setupConversation fetches the conversation through the chat SDK's EMClient and
 * attaches a new ChatMessageAdapter. The refresh, scroll and listener methods only delegate to
 * that adapter and do nothing before setup. Display options from XML attributes or setShowUserNick
 * are copied into the adapter only during setup, so they must be set before it.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ChatMessageAdapter;
import com.jalsaza.universitystrategy.utils.chat.ChatTypeUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * chat message list widget
 */
public class EaseChatMessageList extends RelativeLayout {

    protected String username;
    protected Context context;
    protected int chatType;
    protected ChatMessageAdapter messageAdapter;
    protected EMConversation conversation;

    protected ListView listView;
    protected boolean showUserNick;
    protected boolean showAvatar;
    protected Drawable sendBubbleDrawable;
    protected Drawable receiveBubbleDrawable;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The defStyle value is ignored; construction goes through the two-argument constructor.
     */
    public EaseChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        initView(context);
    }

    /**
     * This constructor skips applyAttributes, so showAvatar and showUserNick stay false and both
     * bubble drawables stay null.
     */
    public EaseChatMessageList(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ease_chat_message_list, this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        listView = (ListView) findViewById(R.id.list);
    }

    /**
     * init widget
     *
     * @param toChatUsername 会话用户名
     * @param chatType       会话类型
     */
    public void setupConversation(final String toChatUsername, final int chatType) {
        this.chatType = chatType;
        this.username = toChatUsername;
        // ChatTypeUtil maps the app's int chatType to the SDK conversation type used for the
        // lookup.
        this.conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, ChatTypeUtil.getConversationType(chatType), true);
        // Each call builds a new adapter, replacing any earlier one, so listeners set through
        // setItemClickListener must be set again afterwards.
        messageAdapter = new ChatMessageAdapter(context, toChatUsername, chatType, listView);
        // set show name property
        messageAdapter.setShowAvatars(showAvatar);
        messageAdapter.setShowUserNick(showUserNick);
        // set bubble background
        messageAdapter.setSendBackground(sendBubbleDrawable);
        messageAdapter.setReceiveBackground(receiveBubbleDrawable);
        listView.setAdapter(messageAdapter);
        // 定位到最后一条消息
        scrollToLast();
    }

    /**
     * 获取属性
     *
     * @param attrs
     */
    protected void applyAttributes(final Context context, final AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.EaseChatMessageList);
        // Both booleans default to true when the attribute is absent; either drawable is null when
        // its attribute is not set.
        showAvatar = a.getBoolean(R.styleable.EaseChatMessageList_msgListShowUserAvatar, true);
        sendBubbleDrawable = a.getDrawable(R.styleable.EaseChatMessageList_msgListMyBubbleBackground);
        receiveBubbleDrawable = a.getDrawable(R.styleable.EaseChatMessageList_msgListOtherBubbleBackground);
        showUserNick = a.getBoolean(R.styleable.EaseChatMessageList_msgListShowUserNick, true);
        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        if (messageAdapter != null) {
            messageAdapter.refreshMessages();
        }
    }

    /**
     * 滚动到末尾
     */
    public void scrollToLast() {
        if (messageAdapter != null) {
            messageAdapter.refreshDelayed();
        }
    }

    /**
     * 刷新可见区域
     */
    public void selectMessage(int position) {
        if (messageAdapter != null) {
            messageAdapter.refreshAndScrollTo(position);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * 获取消息
     */
    public EMMessage getMessage(int position) {
        // Valid only after setupConversation, since messageAdapter is null until then.
        return messageAdapter.getMessage(position);
    }

    // ========================= functions to show or hide message item widgets
    // ===================//

    public void setShowUserNick(boolean showNick) {
        // Takes effect only for an adapter built by a later setupConversation; an existing adapter
        // is not updated.
        showUserNick = showNick;
    }

    /**
     * set item listener
     */
    public void setItemClickListener(MessageItemClickListener listener) {
        // Calls made before setupConversation are dropped without effect.
        if (messageAdapter != null) {
            messageAdapter.setMessageListener(listener);
        }
    }

    public interface MessageItemClickListener {
        /**
         * resend message clicked
         */
        void onResendClick(EMMessage message);

        /**
         * bubble long clicked
         */
        void onBubbleLongClick(EMMessage message);

        /**
         * bubble clicked; returning false lets the row handle the click itself
         */
        boolean onBubbleClick(EMMessage message);

        /**
         * on avatar long pressed
         */
        void onAvatarLongClick(String username);

        /**
         * on avatar clicked
         */
        void onAvatarClick(String username);
    }

}
