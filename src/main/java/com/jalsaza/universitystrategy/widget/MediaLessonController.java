/*
 * Bottom control bar for lesson videos, with a play/pause button, a zoom button, a seek bar on a
 * 0–1000 scale and current/total time labels. A ControllerHandler drives it with two messages: 4
 * refreshes progress about once a second and reschedules itself, and 3 hides the bar, queued 5000
 * ms after each show or seek. Unless freeLook is set, once playback reaches 299000 ms the bar
 * hides and ZoomCallback.onNearEnd fires. setMediaPlayer must be called before the seek listener
 * runs. show and hide slide the bar in and out with 150 ms animations, and the visible flag
 * records which state it is in.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

import tv.danmaku.ijk.media.IjkVideoView;

public class MediaLessonController extends LinearLayout implements View.OnClickListener{
    private IjkVideoView player;
    public boolean freeLook; //是否允许自由观看，为false时播放到限定时长后隐藏控制栏并回调
    /**
     * Starts true, so the first show() skips the slide-in animation.
     */
    private boolean visible = true;
    /**
     * Last duration in ms seen by updateProgress. Seeking multiplies it by the seek-bar fraction,
     * so before the first refresh it is 0 and every seek goes to position 0.
     */
    private long duration;
    /**
     * Written only by togglePlayback, so a pause from the media stop key leaves it unchanged.
     */
    private boolean paused;
    private TextView currentTime,totalTime;
    /**是否正在seek**/
    private boolean seeking;
    private ControllerHandler handler;
    private ZoomCallback zoomCallback;
    private SeekBar seekBar;
    private View zoomButton;
    private View playPauseButton;
    /**
     * Host hooks for a zoom-button click, the end of a hide, and reaching the time limit while
     * freeLook is false.
     */
    public interface ZoomCallback {
        void onZoomClick(View v);
        void onHidden();
        void onNearEnd();
    }
    /**
     * Holds the controller weakly so queued messages do not keep it alive. Messages arriving after
     * the controller is collected, or while it has no player, are dropped.
     */
    private static class ControllerHandler extends  Handler {
        private WeakReference<MediaLessonController> controllerRef;
        private ControllerHandler(MediaLessonController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaLessonController controller = controllerRef.get();
            if (controller != null && controller.player != null) {
                if (msg.what == 4) {
                    // show() can queue message 4 while one is already pending; clearing the queue
                    // here keeps a single refresh loop running.
                    if (hasMessages(4)) {
                        removeMessages(4);
                    }
                    int currentPosition = controller.player.getCurrentPosition();
                    // Past the limit the loop ends without rescheduling, so onNearEnd fires once
                    // per loop until show() restarts it.
                    if(currentPosition>=299000&&controller.zoomCallback!=null&&!controller.freeLook) {
                        controller.hide();
                        controller.zoomCallback.onNearEnd();
                    }
                    else if (!controller.seeking) {
                        int duration = controller.player.getDuration();
                        // The delay is the time left, capped at 1000 ms: with duration 60000 and
                        // position 59600, the next refresh comes in 400 ms. While seeking nothing
                        // is queued, and onStopTrackingTouch restarts the loop.
                        long l = Math.min(1000, duration - currentPosition);
                        sendMessageDelayed(obtainMessage(4), l);
                        // The loop keeps running while the bar is hidden but does not touch the
                        // seek bar or labels.
                        if (controller.visible) {
                            controller.updateProgress(duration, currentPosition);
                        }
                    }
                } else if (msg.what == 3) {
                    controller.hide();
                }
            }
        }
    }
    public MediaLessonController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.media_lesson_controller,this);
        initViews();
        handler = new ControllerHandler(this);
    }

    public MediaLessonController(Context context) {
        this(context, null);
    }
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops both the refresh loop and the auto-hide, so neither moves nor hides the bar
            // during the drag.
            seeking = true;
            handler.removeMessages(4);
            handler.removeMessages(3);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                // Maps the 0–1000 scale to ms: duration 200000 and progress 250 seek to 50000.
                player.seekTo((int) (duration * seekBar.getProgress() / 1000));
            }
            seeking = false;
            handler.sendEmptyMessage(4);
            if (handler.hasMessages(3)) {
                handler.removeMessages(3);
            }
            // Restarts the refresh loop at once and replaces any pending hide with a fresh 5000 ms
            // one.
            handler.sendEmptyMessageDelayed(3,5000);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LogUtil.debug("setProgress","progress : "+progress);
            // Also runs for the setProgress calls made by updateProgress, so the limit is checked
            // on every refresh too. The player must already be set here.
            int currentPosition = player.getCurrentPosition();
            if(!freeLook&&currentPosition>=299000&&zoomCallback!=null) {
                hide();
                zoomCallback.onNearEnd();
            }
            else if (seeking) {
                // While dragging, the current-time label follows the thumb rather than the player.
                String position = formatTime(duration * progress / 1000);
                currentTime.setText(position);
            }
        }
    };
    private void initViews() {
        playPauseButton = findViewById(R.id.mediacontroller_play_pause);
        zoomButton = findViewById(R.id.mediacontroller_play_zoom);
        zoomButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        seekBar.setPadding(0,0,0,0);
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setThumbOffset(1);
        // Progress is stored in thousandths of the duration.
        seekBar.setMax(1000);
        totalTime = (TextView)findViewById(R.id.mediacontroller_time_total);
        currentTime = (TextView)findViewById(R.id.mediacontroller_time_current);
    }
    public void show() {
        setVisibility(VISIBLE);
        // Cancels a pending hide before queuing a new one below, so repeated shows push the hide
        // back to 5000 ms after the latest call.
        handler.removeMessages(3);
        if (!visible) {
            offsetTopAndBottom(0);
            // Slides up from one own-height below into place.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF, 0);
            animation.setFillAfter(true);
            animation.setDuration(150);
            startAnimation(animation);
            visible = true;
        }
        updatePlayButton();
        // Restarts the refresh loop immediately; handleMessage drops any duplicate.
        handler.sendEmptyMessage(4);
        handler.sendEmptyMessageDelayed(3, 5000);
    }

    public boolean isShowing() {
        return visible;
    }

    public void hide() {
        if (!visible)return;
        handler.removeMessages(3);
        // Slides down by the bar's own height, and fillAfter keeps it there after the animation
        // ends while the view itself stays VISIBLE.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0
                , Animation.RELATIVE_TO_SELF, 0
                , Animation.RELATIVE_TO_SELF, 0
                , Animation.RELATIVE_TO_SELF, 1);
        animation.setFillAfter(true);
        animation.setDuration(150);
        startAnimation(animation);
        if (zoomCallback != null)zoomCallback.onHidden();
        visible = false;
    }
    private void updateProgress(int _duration,int _currentPosition) {
        // An active drag or a seek bar disabled through setEnabled freezes the display.
        if (seeking || !seekBar.isEnabled()) return;
        if (_duration > 0) {
            // Computed in long because 1000 times a position in ms overflows int beyond about
            // 2147483 ms; position 30000 of 120000 gives 250.
            long progress = 1000L * _currentPosition / _duration;
            seekBar.setProgress((int)progress);
            LogUtil.debug("setProgress","progress : "+progress);
        }
        duration = _duration;
        currentTime.setText(formatTime(_currentPosition));
        totalTime.setText(formatTime(duration));
    }
    private String formatTime(long millis) {
        // Rounds to the nearest second and clamps negative input to 0: 59600 ms becomes 60 s,
        // shown as 01:00, and 3725000 ms shows as 01:02:05.
        int t = (int) (Math.max(millis, 0) / 1000D + 0.5);
        int secondsLeft = t % 60;
        int hours = t / 3600;
        int minutesLeft = (t / 60) % 60;
        return hours > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutesLeft, secondsLeft) : String.format(Locale.CHINA, "%02d:%02d", minutesLeft, secondsLeft);
    }
    /**
     * Consumes all touches so they do not fall through to the views below.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a play/pause-type key toggles. BACK and MENU hide the bar
        // and are consumed, and any other key shows the bar before normal dispatch.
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
        boolean playing = player != null && player.isPlaying();
        // The selected state stands for playing.
        playPauseButton.setSelected(playing);
    }

    private void togglePlayback() {
        if (player == null) return;
        if (player.isPlaying())  {
            player.pause();
            playPauseButton.setSelected(false);
            paused = true;
        } else {
            player.start();
            playPauseButton.setSelected(true);
            paused = false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling resets both labels to 00:00 and clears both progress values; after that,
        // updateProgress skips all updates until the bar is re-enabled.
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
        super.setEnabled(enabled);
    }

    public void setMediaPlayer(IjkVideoView mediaplayer) {
        player = mediaplayer;
        updatePlayButton();
    }

    public void setZoomViewCallBack(ZoomCallback callback){
        this.zoomCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Besides zoom, initViews attaches this listener only to the play/pause button, which
        // reaches the default branch.
        switch (v.getId()){
            case R.id.mediacontroller_play_zoom:
                if(zoomCallback != null){
                    this.zoomCallback.onZoomClick(v);
                }
                break;
            default:
                this.togglePlayback();
                break;
        }
    }
    public void resetZoomButton() {
        zoomButton.setSelected(false);
    }

    public boolean isPaused() {
        return paused;
    }
    /**
     * 设置视频流类型
     */
    public void setStreamType(boolean isLive) {
        // When isLive is true, the seek bar is shown and both labels read 00:00. Otherwise the
        // seek bar becomes INVISIBLE, keeping its layout space, and both labels are emptied.
        if (isLive) {
            if (seekBar.getVisibility() != View.VISIBLE) {
                seekBar.setVisibility(View.VISIBLE);
            }
            totalTime.setText(formatTime(0));
            currentTime.setText(formatTime(0));
        } else {
            if (seekBar.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.INVISIBLE);
            }
            totalTime.setText(null);
            currentTime.setText(null);
        }
    }

    /**
     * 设置是否允许超过限定时长继续观看
     */
    public void setFreeLook(boolean freeLook) {
        this.freeLook = freeLook;
    }
}
