/*
 * Builds the view for one chat message row from a Hyphenate EMMessage and keeps it in step with
 * that message's status. The constructor inflates the subclass layout and looks up the shared
 * header views. bind() then refreshes the timestamp, avatar, name, receipt markers and bubble
 * background, lets the subclass fill in its content, and attaches click handlers that forward to a
 * MessageItemClickListener. Subclasses supply the layout, content lookup, content binding, click
 * handling and adapter refresh. Send and receive callbacks are created lazily, one of each per
 * row, and re-attached to whichever message is bound. Their results reach the UI thread through
 * onStatusChanged.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ChatMessageAdapter;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;

import java.util.Date;

public abstract class ChatRow extends LinearLayout {

    protected static final String TAG = ChatRow.class.getSimpleName();

    protected LayoutInflater inflater;
    /**
     * Supplies the previous message for timestamp spacing, and display settings when it is a
     * ChatMessageAdapter. Subclasses refresh it after a status change.
     */
    protected BaseAdapter adapter;

    /**
     * The same object as context, cast in the constructor. It is used to post callback work onto
     * the UI thread.
     */
    protected Activity activity;

    protected Context context;
    protected EMMessage message;
    protected int position;
    /**
     * Created on first use and kept for the row's lifetime, so rebinding the row to another
     * message reuses this same instance.
     */
    protected EMCallBack sendCallback;
    protected EMCallBack receiveCallback;

    protected NetImageView2 avatarView;
    protected View bubbleView;
    protected TextView timeView;
    protected TextView deliveredView;
    protected TextView ackView;
    protected TextView nameView;
    /**
     * Left null in this class. Only subclasses that look it up get progress text, and the
     * callbacks null-check it.
     */
    protected TextView percentageView;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected EaseChatMessageList.MessageItemClickListener listener;


    public ChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        // The context must be an Activity; any other Context throws ClassCastException here.
        this.activity = (Activity) context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        // Must be set before initViews, because the subclass's inflateContent uses it.
        inflater = LayoutInflater.from(context);
        // The subclass hooks run from inside this superclass constructor, before the subclass's
        // own field initializers and constructor body. They may only use fields set above, and any
        // field they assign must have no initializer in the subclass, or it would be overwritten
        // afterwards.
        initViews();
    }

    private void initViews() {
        // Content has to be inflated into this layout first, since every findViewById below
        // searches the inflated children and would return null otherwise.
        inflateContent();
        timeView = (TextView) findViewById(R.id.timestamp);
        avatarView = (NetImageView2) findViewById(R.id.iv_userhead);
        // avatarView is used without null checks here and in updateHeader, so every row layout
        // must contain iv_userhead.
        avatarView.setOval(true);
        avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
        bubbleView = findViewById(R.id.bubble);
        nameView = (TextView) findViewById(R.id.tv_userid);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = (ImageView) findViewById(R.id.msg_status);
        ackView = (TextView) findViewById(R.id.tv_ack);
        deliveredView = (TextView) findViewById(R.id.tv_delivered);
        findContentViews();
    }

    /**
     * Stores message and position before the three steps, because all of them read these fields.
     * The click handlers read message and listener when the click happens, not when they are
     * attached.
     */
    public void bind(EMMessage message, int position, EaseChatMessageList.MessageItemClickListener listener) {
        this.message = message;
        this.position = position;
        this.listener = listener;
        updateHeader();
        bindContent();
        setClickListeners();
    }


    @SuppressWarnings("ConstantConditions")
    private void updateHeader() {

        TextView tv = ((TextView) findViewById(R.id.timestamp));
        if (tv != null) {
            // The first row always shows its time, formatted by DateUtils. Later rows use
            // CommonUtils.formatDate instead.
            if (position == 0) {
                tv.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                tv.setVisibility(VISIBLE);
            } else {
                // show time stamp unless the previous message is close in time
                EMMessage prevMessage = (EMMessage) adapter.getItem(position - 1);
                // For example, position 4 is compared with adapter item 3. The header is shown
                // when there is no previous item or when isWithinFiveMinutes returns false for the
                // two message times.
                if (prevMessage == null || !CommonUtils.isWithinFiveMinutes(message.getMsgTime(), prevMessage.getMsgTime())) {
                    tv.setText(CommonUtils.formatDate(new Date(message.getMsgTime())));
                    tv.setVisibility(VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }

            }
        }

        if (message.direct() == EMMessage.Direct.SEND) {
            // Own messages take the avatar stored through SpUtils; the name view is not set on
            // this path.
            avatarView.setImageUrl(SpUtils.getAvatar());
        } else {
            // The avatar and nickname attributes share one try block. If reading the avatar
            // throws, the nickname is never read and the fixed fallback name is shown.
            try {
                avatarView.setImageUrl(message.getStringAttribute(
                        "avatar"));
                nameView.setText(message.getStringAttribute("nickname"));
            } catch (HyphenateException e) {
                e.printStackTrace();
                nameView.setText("\u67d0\u540c\u5b66");
            }
        }

        // Layouts without these receipt views leave them null, and they are skipped.
        if (deliveredView != null) {
            if (message.isDelivered()) {
                deliveredView.setVisibility(View.VISIBLE);
            } else {
                deliveredView.setVisibility(View.INVISIBLE);
            }
        }

        // This block runs after the delivered block so that a read ack overrides it: an acked
        // message shows only ackView, even when it was also delivered.
        if (ackView != null) {
            if (message.isAcked()) {
                if (deliveredView != null) {
                    deliveredView.setVisibility(View.INVISIBLE);
                }
                ackView.setVisibility(View.VISIBLE);
            } else {
                ackView.setVisibility(View.INVISIBLE);
            }
        }

        // The avatar, nickname and bubble settings apply only for a ChatMessageAdapter; with any
        // other adapter the layout defaults stay.
        if (adapter instanceof ChatMessageAdapter) {
            if (((ChatMessageAdapter) adapter).getShowAvatars()) {
                avatarView.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.GONE);
            }
            if (nameView != null) {
                if (((ChatMessageAdapter) adapter).getShowUserNick()) {
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    nameView.setVisibility(View.GONE);
                }
            }

            if (message.direct() == EMMessage.Direct.SEND) {
                // A null drawable from the adapter keeps the layout's own bubble background.
                if (((ChatMessageAdapter) adapter).getSendBackground() != null) {
                    bubbleView.setBackgroundDrawable(((ChatMessageAdapter) adapter).getSendBackground());
                }
            } else if (message.direct() == EMMessage.Direct.RECEIVE) {
                if (((ChatMessageAdapter) adapter).getReceiveBackground() != null) {
                    bubbleView.setBackgroundDrawable(((ChatMessageAdapter) adapter).getReceiveBackground());
                }
            }
        }
    }

    /**
     * Must run on each bind (subclasses call it from bindContent), because the callback is
     * attached to the message and the row may now hold a different message.
     */
    protected void setSendCallback() {
        if (sendCallback == null) {
            sendCallback = new EMCallBack() {

                @Override
                public void onSuccess() {
                    onStatusChanged();
                }

                @Override
                public void onProgress(final int progress, String status) {
                    // Progress text is set inside runOnUiThread, so the view is touched only on
                    // the UI thread, whatever thread calls onProgress.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (percentageView != null) {
                                percentageView.setText(progress + "%");
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, String error) {
                    // Success and failure both go to onStatusChanged, which shows a toast only
                    // when the message status is FAIL.
                    onStatusChanged();
                }
            };
        }
        message.setMessageStatusCallback(sendCallback);
    }

    /**
     * Mirrors setSendCallback, but keeps its own field, so one row can hold both callbacks at the
     * same time.
     */
    protected void setReceiveCallback() {
        if (receiveCallback == null) {
            receiveCallback = new EMCallBack() {

                @Override
                public void onSuccess() {
                    onStatusChanged();
                }

                @Override
                public void onProgress(final int progress, String status) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (percentageView != null) {
                                percentageView.setText(progress + "%");
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, String error) {
                    onStatusChanged();
                }
            };
        }
        message.setMessageStatusCallback(receiveCallback);
    }

    private void setClickListeners() {
        if (bubbleView != null) {
            bubbleView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener gets the first chance to handle the tap. onContentClick runs
                    // only when a listener exists and returns false, so with no listener a tap
                    // does nothing.
                    if (listener != null && !listener.onBubbleClick(message)) {
                        onContentClick();
                    }
                }

            });

            bubbleView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onBubbleLongClick(message);
                        return true;
                    }
                    return true;
                }
            });
        }

        if (statusView != null) {
            // Tapping the status icon asks the listener to resend the bound message.
            statusView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onResendClick(message);
                    }
                }
            });
        }

        if (avatarView != null) {
            avatarView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Own messages report the logged-in user from EMClient; received messages
                        // report the sender id.
                        if (message.direct() == EMMessage.Direct.SEND) {
                            listener.onAvatarClick(EMClient.getInstance().getCurrentUser());
                        } else {
                            listener.onAvatarClick(message.getFrom());
                        }
                    }
                }
            });
            avatarView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        if (message.direct() == EMMessage.Direct.SEND) {
                            listener.onAvatarLongClick(EMClient.getInstance().getCurrentUser());
                        } else {
                            listener.onAvatarLongClick(message.getFrom());
                        }
                        return true;
                    }
                    // With no listener the long press is not consumed.
                    return false;
                }

            });
        }
    }

    /**
     * 填充message
     */
    protected abstract void inflateContent();

    /**
     * 找到控件 初始化控件
     */
    protected abstract void findContentViews();

    /**
     * 刷新adapter
     */
    protected abstract void refreshAdapter();

    /**
     * 显示数据
     */
    protected abstract void bindContent();

    /**
     * 控件的点击事件
     */
    protected abstract void onContentClick();

    /**
     * Hops to the UI thread before touching the toast or the list. On FAIL, error codes 501 and
     * 602 each get their own toast text, and any other code gets a general one. refreshAdapter
     * runs in every case, so the row redraws with its new status.
     */
    protected void onStatusChanged() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.status() == EMMessage.Status.FAIL) {
                    if (message.getError() == 501) {
                        CommonUtils.showToast("\u53d1\u9001\u5931\u8d25\uff0c\u4f60\u53d1\u7684\u6d88\u606f\u4e0d\u5408\u89c4\u5219");
                    } else if (message.getError() == 602) {
                        CommonUtils.showToast("\u53d1\u9001\u5931\u8d25\uff0c\u4f60\u5df2\u7ecf\u4e0d\u5728\u6b64\u7fa4\u4e86");
                    } else {
                        CommonUtils.showToast("\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u6216\u7a0d\u5019\u91cd\u8bd5");
                    }
                }
                refreshAdapter();
            }
        });
    }
}
