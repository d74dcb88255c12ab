/*
 * Playback control bar for recorded video: a play/pause ImageButton, a seek bar on a 0–1000 scale
 * with the buffered amount as secondary progress, and current/total time labels, all bound to the
 * IjkVideoView passed to setMediaPlayer. While the bar is shown and not seeking, message 2 on
 * progressHandler refreshes everything and reschedules itself on the next whole second of
 * playback. show and hide move the bar with offsetTopAndBottom plus a 150 ms slide animation, and
 * appliedOffset records how far hide pushed it down. Nothing here hides the bar on a timer; only
 * hide(), which BACK and MENU call, hides it.
 */
package com.jalsaza.universitystrategy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.HttpUtils;

import java.util.Locale;

import tv.danmaku.ijk.media.IjkVideoView;

/**
 * 一套播放控制界面，可以使用在不同地方
 *
 */
public class MediaRecordController extends FrameLayout {
    private IjkVideoView player;
    /**
     * Starts false, so the first show() runs the slide-in and starts the refresh loop.
     */
    private boolean shown;
    private int hiddenOffset;
    /**
     * Total pixels the bar has been shifted down by hide; show shifts it back by this amount and
     * resets it to zero.
     */
    private int appliedOffset;
    /**
     * Duration in ms from the last refresh, used to convert seek-bar positions into times.
     */
    private long duration;
    private ImageButton playPauseButton;
    private ProgressBar seekBar;
    private TextView currentTime;
    private TextView totalTime;
    /** 是否正在seek */
    private boolean seeking;

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    long pos;
                    pos = updateProgress();
                    if (!seeking && shown) {
                        // The next refresh lands on the next whole second of playback: at position
                        // 12345 the delay is 1000 - 345 = 655 ms. When updateProgress returns 0
                        // the delay is a full 1000 ms. The loop stops once seeking starts or the
                        // bar is hidden.
                        sendMessageDelayed(obtainMessage(2), 1000-pos%1000);
                        updatePlayButton();
                    }
                    break;
            }
        }
    }; // message that update progress bar per second
    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayback();
            // Any tap on the button also brings the bar back into view.
            show();
        }
    };
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            seeking = true;
            // show() queues a refresh, and removing message 2 afterwards cancels it, so nothing
            // updates the bar during the drag.
            show();
            progressHandler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only user drags update the label; the setProgress calls from updateProgress arrive
            // with fromuser false.
            if (fromuser) {
                long time = duration * progress / 1000;
                String position = formatTime(time);
                if (currentTime != null)
                    currentTime.setText(position);
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (player != null) {
                // Converts thousandths to ms: duration 90000 and progress 500 seek to 45000.
                int time = (int) (duration * bar.getProgress() / 1000);
                player.seekTo(time);
            }
            show();
            // Cancels the refresh that show() just queued, so the first refresh after a seek runs
            // 1000 ms later, once seeking is false.
            progressHandler.removeMessages(2);
            seeking = false;
            progressHandler.sendEmptyMessageDelayed(2, 1000);
        }
    };

    public MediaRecordController(Context context) {
        this(context, null);
    }

    public MediaRecordController(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.media_record_controller, this);
        bindViews(this);
    }

    public ProgressBar getSeekBar() {
        return seekBar;
    }

    private void bindViews(View view) {
        playPauseButton = (ImageButton) view.findViewById(R.id.mediacontroller_play_pause);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(playClickListener);
        }

        seekBar = (SeekBar) view.findViewById(R.id.mediacontroller_seekbar);
        seekBar.setPadding(0, 0, 0, 0);
        if (seekBar != null) {
            // The listener and thumb offset apply only when the view is a SeekBar; setMax works on
            // any ProgressBar.
            if (seekBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) seekBar;
                seeker.setOnSeekBarChangeListener(seekListener);
                seeker.setThumbOffset(1);
            }
            seekBar.setMax(1000);
        }

        totalTime = (TextView) view.findViewById(R.id.mediacontroller_time_total);
        currentTime = (TextView) view.findViewById(R.id.mediacontroller_time_current);
    }

    public View getView() {
        return this;
    }

    public void show() {
        if (!shown) {
            // Moves the bar back up by the total distance hide pushed it down, then clears that
            // total.
            offsetTopAndBottom(-appliedOffset);
            appliedOffset = 0;

            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF, 0);
            animation.setFillAfter(true);
            animation.setDuration(150);
            startAnimation(animation);
            shown = true;
        }
        updatePlayButton();
        progressHandler.sendEmptyMessage(2);
    }

    public void hide() {
        if (!shown) {
            return;
        }

        try {
            if (hiddenOffset == 0) {
                hiddenOffset = getTop() + getHeight();
            }
            progressHandler.removeMessages(2);

            // Each hide pushes the bar down by its current height and adds that height to
            // appliedOffset.
            appliedOffset += this.getHeight();
            offsetTopAndBottom(this.getHeight());

            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0
                    , Animation.RELATIVE_TO_SELF, 0
                    , Animation.RELATIVE_TO_SELF, 0
                    , Animation.RELATIVE_TO_SELF, 1);
            animation.setFillAfter(true);
            animation.setDuration(150);
            startAnimation(animation);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        shown = false;

    }

    private long updateProgress() {
        // Returns 0 without updating anything when there is no player, during a drag, or after
        // setEnabled(false).
        if (player == null || seeking || !seekBar.isEnabled()) {
            return 0;
        }

        int position = player.getCurrentPosition();
        int _duration = player.getDuration();
        if (seekBar != null) {
            if ( _duration > 0) {
                // long arithmetic keeps 1000 * position from overflowing int on long videos; 30000
                // of 120000 gives 250.
                long pos = 1000L * position / _duration;
                seekBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // Scales the 0–100 buffer percentage by 10 to fit the seek bar's 0–1000 range.
            seekBar.setSecondaryProgress(percent * 10);
        }

        duration = _duration;

        if (totalTime != null) {
            totalTime.setText(formatTime(duration));
        }
        if (currentTime != null) {
            currentTime.setText(formatTime(position));
        }
        return position;
    }

    private String formatTime(long millis) {
        // Rounds to the nearest second: 59600 ms shows as 01:00, and 3725000 ms shows as 01:02:05.
        int t = (int) (millis/1000.0+0.5);

        int seconds = t % 60;
        int minutes = (t / 60) % 60;
        int hours = t / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Consumes all touches so they do not reach the views behind the bar.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a play/pause-type key toggles, so a held key cannot toggle
        // repeatedly. BACK and MENU hide the bar, and any other key shows it before normal
        // dispatch.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
            togglePlayback();
            show();
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }
        } else if (keyCode== KeyEvent.KEYCODE_MEDIA_STOP) {
            if (player != null && player.isPlaying()) {
                player.pause();
                updatePlayButton();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
        } else {
            show();
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    public void updatePlayButton() {
        if (playPauseButton != null) {
            // The image reflects only the player's current state, so it can lag behind when the
            // player changes state outside this bar and no refresh runs.
            if (player != null && player.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_video_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_video_play);
            }
        }
    }

    private void togglePlayback() {
        if (player == null) {
            return;
        }

        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayButton();
    }

    @Override
    public void setEnabled(boolean enabled) {

        if (seekBar != null) {
            // Disabling zeroes both labels and both progress values, and the disabled seek bar
            // then makes updateProgress return 0 until the bar is re-enabled.
            if (!enabled) {
                if (totalTime != null) {
                    totalTime.setText(formatTime(0));
                }
                if (currentTime != null) {
                    currentTime.setText(formatTime(0));
                }
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
            }
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * 必须传入media player，不然收不到事件。
     */
    public void setMediaPlayer(IjkVideoView player) {
        this.player = player;
        updatePlayButton();
    }
}
