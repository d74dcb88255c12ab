/*
 * Plays a chat voice message from its local file when clicked and animates its icon while playing.
 * Playback state lives in static fields shared by all instances, so a click on any message first
 * stops whatever is playing. Clicking the message that is already playing only stops it.
 * stopPlaying resets the icon, releases the player and refreshes the adapter on the UI thread.
 */
package com.jalsaza.universitystrategy.utils;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.jalsaza.universitystrategy.R;

import java.io.File;

/**
 * 点击语音消息：播放，再点一次停止；同一时间只播放一条
 */
public class VoicePlayClickListener implements View.OnClickListener {
    /**
     * Shared across every listener instance; set by playVoice and cleared by stopPlaying.
     */
    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayer;
    public static String playingMsgId;

    private final EMMessage message;
    private final ImageView voiceIcon;
    private final ImageView unreadIcon;
    private final BaseAdapter adapter;
    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private AnimationDrawable voiceAnimation;

    public VoicePlayClickListener(EMMessage message, ImageView voiceIcon, ImageView unreadIcon, BaseAdapter adapter,
                                  Activity activity) {
        this.message = message;
        this.voiceIcon = voiceIcon;
        this.unreadIcon = unreadIcon;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            // Computed before stopping, because stopPlaying clears playingMsgId.
            boolean same = message.getMsgId().equals(playingMsgId);
            currentPlayer.stopPlaying();
            if (same) {
                return;
            }
        }
        String path = ((EMVoiceMessageBody) message.getBody()).getLocalUrl();
        // Only an existing local file is played; a missing file shows a toast and leaves nothing
        // playing.
        if (path != null && new File(path).exists()) {
            playVoice(path);
        } else {
            CommonUtils.showToast("语音文件不存在");
        }
    }

    public void playVoice(String filePath) {
        // Set before prepare is called; if prepare fails, stopPlaying in the catch clears it
        // again.
        playingMsgId = message.getMsgId();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            isPlaying = true;
            currentPlayer = this;
            mediaPlayer.start();
            showAnimation();
            // Only received messages not yet heard are marked as listened, which hides the unread
            // icon when the row has one.
            if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
                message.setListened(true);
                if (unreadIcon != null) {
                    unreadIcon.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlaying();
        }
    }

    private void showAnimation() {
        voiceIcon.setImageResource(message.direct() == EMMessage.Direct.RECEIVE
                ? R.drawable.voice_from_icon : R.drawable.voice_to_icon);
        // The drawable set above must be an AnimationDrawable, or this cast throws.
        voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
        voiceAnimation.start();
    }

    public void stopPlaying() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        voiceIcon.setImageResource(message.direct() == EMMessage.Direct.RECEIVE
                ? R.drawable.ease_chatfrom_voice_playing : R.drawable.ease_chatto_voice_playing);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        playingMsgId = null;
        // Posted to the UI thread so the list can rebind its rows whichever thread calls this
        // method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
