/*
 * Play/pause overlay for an IjkVideoView. It inflates a layout holding a play/pause ImageButton,
 * toggles the attached player on button clicks and media keys, and swaps the button image to match
 * whether the player is playing. togglePlayback returns early while no player is set, so
 * setMediaPlayer must be called before toggling has any effect.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.jalsaza.universitystrategy.R;

import tv.danmaku.ijk.media.IjkVideoView;

public class MediaController2  extends FrameLayout {
    private IjkVideoView player;
    private ImageButton playPauseButton;
    public MediaController2(Context context) {
        this(context,null);
    }
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles first and then shows, so updatePlayState reads the new playing state.
            togglePlayback();
            show();
        }
    };

    public MediaController2(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.media_video_controller, this);
        bindViews(this);
    }

    private void bindViews(View view) {
        playPauseButton = (ImageButton) view.findViewById(R.id.mediacontroller_play_pause);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(clickListener);
        }
    }

    public View getView() {
        return this;
    }

    public void show() {
        if (!isShowing()) {
            setVisibility(View.VISIBLE);
        }
        updatePlayState();
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (isShowing()) {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Consumes every touch, so taps on the overlay never reach the views beneath it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of the headset, play/pause or space key toggles, so a held
        // key or its ACTION_UP cannot toggle again. BACK and MENU hide the overlay and are
        // consumed on both down and up.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
            togglePlayback();
            show();
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (player != null && player.isPlaying()) {
                player.pause();
                updatePlayState();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
        } else {
            show();
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }


    private void updatePlayState() {
        // Needs the layout to contain the play/pause button, because unlike bindViews this method
        // does not check it for null.
        playPauseButton.requestFocus();
        if (player !=null && player.isPlaying()) {
            setPlayState(true);
        } else {
            setPlayState(false);
        }
    }

    private void togglePlayback() {
        if (player == null)  {
            return;
        }
        if (player.isPlaying())  {
            player.pause();
        } else {
            // Paused playback is continued through resume() here, not start().
            player.resume();
        }
    }

    public void setMediaPlayer(IjkVideoView player) {
        this.player = player;
        updatePlayState();
    }

    public void setPlayState(boolean play) {
        playPauseButton.requestFocus();
        if (play) {
            playPauseButton.setImageResource(R.drawable.ic_video_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_video_play);
        }
    }
}
