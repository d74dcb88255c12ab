/*
 * Shows an image message, reusing ChatRowFile's send-status handling and adapter refresh. A
 * received image shows its thumbnail once the thumbnail download is neither pending nor running. A
 * sent image shows the local file. A tap opens EaseImageActivity with either a local file URI or
 * the remote details, after acknowledging unacked one-to-one messages.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.EaseImageActivity;
import com.jalsaza.universitystrategy.utils.ImageUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;

public class ChatRowPicture extends ChatRowFile {

    private EMImageMessageBody imageBody;
    protected ImageView imageView;


    public ChatRowPicture(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateContent() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_picture : R.layout.ease_row_sent_picture, this);
    }

    @Override
    protected void findContentViews() {
        // Only these two views are looked up, and the file name, size and state views stay null.
        // This works only because bindContent is overridden and never touches them.
        percentageView = (TextView) findViewById(R.id.percentage);
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected void bindContent() {
        imageBody = (EMImageMessageBody) message.getBody();

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // While the thumbnail is pending or downloading, the receive callback is registered so
            // completion refreshes the row.
            if (imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING
                    || imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
                setReceiveCallback();
            } else {
                // These views are used without null checks, so the received picture layout must
                // contain progress_bar and percentage.
                progressBar.setVisibility(View.GONE);
                percentageView.setVisibility(View.GONE);
                String thumbPath = imageBody.thumbnailLocalPath();
                // When the downloaded thumbnail file is missing, the path falls back to one that
                // ImageUtils.getThumbPath derives from the full-size local URL.
                if (!new File(thumbPath).exists()) {
                    thumbPath = ImageUtils.getThumbPath(imageBody.getLocalUrl());
                }
                loadImage(thumbPath, imageView);
            }
        } else {
            // Sent images display the full-size local file. updateSendStatus then attaches the
            // send callback and sets the status views.
            loadImage(imageBody.getLocalUrl(), imageView);
            updateSendStatus();
        }
    }

    @Override
    protected void refreshAdapter() {
        // Delegates to ChatRowFile, which calls notifyDataSetChanged.
        super.refreshAdapter();
    }

    @Override
    protected void onContentClick() {
        Intent intent = new Intent(context, EaseImageActivity.class);
        File file = new File(imageBody.getLocalUrl());
        // The viewer gets a file URI when the image is on disk. Otherwise it gets the remote URL,
        // the secret and the intended local path.
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            intent.putExtra("uri", uri);
        } else {
            intent.putExtra("secret", imageBody.getSecret());
            intent.putExtra("remotepath", imageBody.getRemoteUrl());
            intent.putExtra("localUrl", imageBody.getLocalUrl());
        }
        // Same ack rule as file rows, but any exception is caught and printed.
        if (message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()
                && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 跳页
        context.startActivity(intent);
    }

    private void loadImage(String path, ImageView iv) {
        // Glide loads the path into the view asynchronously, showing empty_photo as the
        // placeholder until the image arrives.
        Glide.with(context).load(path).placeholder(R.drawable.empty_photo).into(iv);
    }
}
