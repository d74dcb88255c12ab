/*
 * Shows a file message: it picks the sent or received layout and displays the file name and size.
 * Received files also show whether a copy exists locally. Sent files show a progress bar, a
 * percentage and a retry icon driven by the message status, with a send callback attached so that
 * status changes refresh the list. A tap opens the local file when it exists, and sends a read ack
 * for unacked one-to-one messages.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.FileUtils;
import com.hyphenate.util.TextFormater;

import java.io.File;

public class ChatRowFile extends ChatRow {

    /**
     * Assigned in bindContent and read by onContentClick, so a click before the first bind would
     * find it null.
     */
    private EMNormalFileMessageBody fileBody;
    protected TextView fileNameView;
    protected TextView fileSizeView;
    protected TextView fileStateView;

    public ChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateContent() {
        // The message direction chooses the layout, and both layouts must provide the view ids
        // looked up by ChatRow and by findContentViews.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_file : R.layout.ease_row_sent_file, this);
    }

    @Override
    protected void findContentViews() {
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);
        fileStateView = (TextView) findViewById(R.id.tv_file_state);
        // Assigning the field declared in ChatRow lets the shared callbacks write progress into
        // this view.
        percentageView = (TextView) findViewById(R.id.percentage);
    }

    @Override
    protected void bindContent() {
        fileBody = (EMNormalFileMessageBody) message.getBody();
        final String filePath = fileBody.getLocalUrl();
        fileNameView.setText(fileBody.getFileName());
        // The displayed size is getFileSize() formatted by TextFormater.getDataSize.
        fileSizeView.setText(TextFormater.getDataSize(fileBody.getFileSize()));
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            File file = new File(filePath);
            // The received state depends only on whether a file exists at the local URL. The
            // return skips all send-status handling.
            if (file != null && file.exists()) {
                fileStateView.setText("\u5df2\u4e0b\u8f7d");
            } else {
                fileStateView.setText("\u672a\u4e0b\u8f7d");
            }
            return;
        } else {
            updateSendStatus();
        }
    }

    /**
     * Called from bindContent for sent files and reused by ChatRowPicture for sent images.
     */
    protected void updateSendStatus() {
        setSendCallback();
        // CREATE and any other unlisted status fall to the default branch, which behaves like FAIL
        // and shows the retry icon.
        switch (message.status()) {
            case SUCCESS:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null)
                    percentageView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.INVISIBLE);
                break;
            case FAIL:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null)
                    percentageView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
                progressBar.setVisibility(View.VISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(View.VISIBLE);
                    // Shows the current percentage at once; later values come from the send
                    // callback's onProgress.
                    percentageView.setText(message.progress() + "%");
                }
                statusView.setVisibility(View.INVISIBLE);
                break;
            default:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null)
                    percentageView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void refreshAdapter() {
        // Reached through onStatusChanged on the UI thread. Redrawing the list rebinds the visible
        // rows with their new status.
        adapter.notifyDataSetChanged();
    }

    @Override
    @Deprecated
    protected void onContentClick() {
        final String filePath = fileBody.getLocalUrl();
        File file = new File(filePath);
        // When there is no local copy nothing opens, but the ack below is still attempted.
        if (file != null && file.exists()) {
            FileUtils.openFile(file, (Activity) context);
        }
        // The ack goes out only for a received, not yet acked, one-to-one chat message. A failure
        // is only printed.
        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()
                && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

}
