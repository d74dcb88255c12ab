/*
 * Renders a voice chat message inside the file-message row it extends. The layout and icon
 * drawables depend on whether the message was received or sent. bindContent shows the length label
 * and picks an animated or a static icon by reading the static playing state on
 * VoicePlayClickListener. For received messages it also shows the unread dot and download
 * progress, and for sent ones it defers to the parent's send status. Tapping the bubble hands
 * playback to a new VoicePlayClickListener, and detaching the row stops the shared player.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.VoicePlayClickListener;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EMLog;

public class ChatRowVoice extends ChatRowFile {

	private ImageView voiceIcon;
	private ImageView unreadIcon;
	private TextView lengthText;

	public ChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void inflateContent() {
		// Received and sent messages use separate layouts, so findContentViews relies on both
		// layouts defining the same three view ids.
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_voice
				: R.layout.ease_row_sent_voice, this);
	}

	@Override
	protected void findContentViews() {
		voiceIcon = (ImageView) findViewById(R.id.iv_voice);
		lengthText = (TextView) findViewById(R.id.tv_length);
		unreadIcon = (ImageView) findViewById(R.id.iv_unread_voice);
	}

	@Override
	protected void bindContent() {
		EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
		// A length of zero or less hides the label with INVISIBLE rather than GONE, so the bubble
		// keeps its width.
		if (voiceBody.getLength() > 0) {
			lengthText.setText(voiceBody.getLength() + "\"");
			lengthText.setVisibility(View.VISIBLE);
		} else {
			lengthText.setVisibility(View.INVISIBLE);
		}

		// Show the animated icon only for the message that is currently playing
		if ((VoicePlayClickListener.playingMsgId != null 
				&& VoicePlayClickListener.playingMsgId.equals(message.getMsgId())) && VoicePlayClickListener.isPlaying) {
			if (message.direct() == EMMessage.Direct.RECEIVE) {
				voiceIcon.setImageResource(R.drawable.voice_from_icon);
			} else {
				voiceIcon.setImageResource(R.drawable.voice_to_icon);
			}
			// The cast only holds because the playing drawables set just above are animation
			// lists; the static icons in the else branch are never cast.
			AnimationDrawable voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
			voiceAnimation.start();
		} else {
			if (message.direct() == EMMessage.Direct.RECEIVE) {
				voiceIcon.setImageResource(R.drawable.ease_chatfrom_voice_playing);
			} else {
				voiceIcon.setImageResource(R.drawable.ease_chatto_voice_playing);
			}
		}

		if (message.direct() == EMMessage.Direct.RECEIVE) {
			// The unread dot follows the message's listened flag, so it disappears once playback
			// marks the message as listened.
			if (message.isListened()) {
				unreadIcon.setVisibility(View.INVISIBLE);
			} else {
				unreadIcon.setVisibility(View.VISIBLE);
			}
			EMLog.d(TAG, "it is receive msg");
			// A download still pending or in progress shows the spinner and registers the parent's
			// receive callback, which can rebind the row when the download finishes.
			if (voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING || voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
				progressBar.setVisibility(View.VISIBLE);
				setReceiveCallback();
			} else {
				progressBar.setVisibility(View.INVISIBLE);
			}
		} else {
			// Sent messages skip the unread dot and show send progress through the parent.
			updateSendStatus();
		}
	}

	@Override
	protected void refreshAdapter() {
		super.refreshAdapter();
	}

	@Override
	protected void onContentClick() {
		// A new listener is built on every tap; shared playback state lives in its static fields,
		// not in this row.
		new VoicePlayClickListener(message, voiceIcon, unreadIcon, adapter, activity).onClick(bubbleView);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Stop playback when the row leaves the window
		if(VoicePlayClickListener.currentPlayer!=null && VoicePlayClickListener.isPlaying ){
			// The check does not compare playingMsgId, so detaching any voice row stops whatever
			// is currently playing.
			VoicePlayClickListener.currentPlayer.stopPlaying();
		}
	}
}
