/*
 * Shows a text message with emoji spans, then updates its status views. Sent messages attach the
 * send callback and set the progress bar and retry icon by status. Received one-to-one messages
 * are acknowledged as read as soon as they are bound. Bubble taps that the listener declines have
 * no effect.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

public class ChatRowText extends ChatRow {

    private TextView textView;

    public ChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateContent() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void findContentViews() {
        textView = (TextView) findViewById(R.id.tv_chatcontent);
    }


    @Override
    public void bindContent() {
        // The body is cast to EMTextMessageBody, so binding a message with another body type
        // throws ClassCastException.
        Spannable span = EmojiSpannableUtils.toEmojiSpannable(((EMTextMessageBody) message.getBody()).getMessage(), true);
        textView.setText(span, TextView.BufferType.SPANNABLE);
        // Runs on every bind, so the callback is re-attached, and an ack is tried each time an
        // unacked received row is shown.
        refreshStatus();
    }

    /**
     * 刷新当前ChatRow 有一些界面变化
     */
    protected void refreshStatus() {
        if (message.direct() == EMMessage.Direct.SEND) {
            setSendCallback();
            switch (message.status()) {
                // CREATE shows the retry icon just like FAIL. Any status not listed leaves both
                // views untouched.
                case CREATE:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            // Binding alone counts as reading. The ack is attempted only when the message is not
            // acked yet, and a failure is only printed.
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                // 聊天室 不用回执已读
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void refreshAdapter() {
        // Reached through onStatusChanged once the send callback reports a result.
        adapter.notifyDataSetChanged();
    }

    /**
     * Left empty, so bubble taps that the listener does not consume do nothing.
     */
    @Override
    protected void onContentClick() {

    }
}
