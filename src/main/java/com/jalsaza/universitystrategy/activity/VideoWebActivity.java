/*
 * Plays the video stream URL passed in the "stream" intent extra in a full-screen player, with an
 * overlaid action bar and media controller that hide on their own. The activity is the player's
 * info, error and completion listener: onInfo toggles the buffering spinner and, when the first
 * frame renders, shows the controls. Showing controls always posts handler message 1, which hides
 * them 3 seconds later; message 2, sent on resume, shows them again. Tapping the video root
 * toggles the controls, and pressing back or reaching the end of the video stops playback and
 * closes the screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.MediaRecordController;

import tv.danmaku.ijk.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放视频链接
 */
public class VideoWebActivity extends BaseActivity2 implements
        View.OnClickListener,IMediaPlayer.OnCompletionListener,IMediaPlayer.OnErrorListener,IMediaPlayer.OnInfoListener{
    private IjkVideoView videoView;
    private MediaRecordController mediaController;
    private ProgressBar progressBar;
    private ActionBars actionBar;
    /**
     * Carries message 1 (hide controls) and message 2 (show controls), both handled in onMessage.
     */
    private Activity2Handler handler;
    /**
     * Pause indicator, hidden once the first video frame renders.
     */
    private ImageView pauseView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyStatusBar(this, false);
        // Runs before setContentView, so it completes before the layout creates the IjkVideoView.
        AppUtils.loadPlayerLibraries();
        setContentView(R.layout.activity_video_web);
        actionBar = (ActionBars) findViewById(R.id.action_bar);
        pauseView = (ImageView) findViewById(R.id.iv_pause_toplay);
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
        // A tap anywhere on the video root toggles the action bar and media controller.
        findViewById(R.id.fl_video_root).setOnClickListener(this);
        handler = new Activity2Handler(this);

        // URL of the video to play, parsed into a Uri in playVideo.
        String stream = getIntent().getStringExtra("stream");

        initActionBar();
        playVideo(stream);
    }

    private void initActionBar() {
        actionBar.adjustStatusBarHeight();
        actionBar.setLineVisible(false);
        actionBar.setBackgroundColor(CommonUtils.getAppColor(R.color.color_black_alpha));
        actionBar.setLeftImage(R.drawable.ic_back_white, this);
        TextView titleView = actionBar.getTitleView();
        titleView.setText("视频播放");
        titleView.setTextColor(Color.WHITE);
    }
    /**
     * Attaches the controller and registers this activity as info, error and completion listener
     * before setting the URI and starting, so buffering and first-frame events reach onInfo from
     * the start of loading.
     */
    private void playVideo(String stream) {
        mediaController = (MediaRecordController) findViewById(R.id.mm_control);
        mediaController.setMediaPlayer(videoView);
        mediaController.setEnabled(true);
        videoView.setOnInfoListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setVideoURI(Uri.parse(stream));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_video_root:
                // Drops any pending auto-hide; showing posts a fresh 3 s hide through
                // showControls, while hiding leaves none queued.
                handler.removeMessages(1);
                if (actionBar.getVisibility()!=View.VISIBLE){
                    showControls(true);
                }else{
                    showControls(false);
                }
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Slides the action bar in from one bar height above or out upward over 150 ms, with
     * fill-after keeping its final position. Visibility only changes in onAnimationEnd, so during
     * those 150 ms showControls still sees the old visibility.
     */
    private void slideActionBar(final boolean show){
        TranslateAnimation animation;
        if (show){
            actionBar.offsetTopAndBottom(-actionBar.getTop());
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, //起始位置
                    Animation.RELATIVE_TO_SELF, 0f); //结束位置
        }else{
            actionBar.offsetTopAndBottom(-actionBar.getHeight());
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, //开始对于自身的x坐标
                    Animation.RELATIVE_TO_SELF, 0f, //结束对于自身的x坐标
                    Animation.RELATIVE_TO_SELF, 0f, //起始位置
                    Animation.RELATIVE_TO_SELF, -1f); //结束位置

        }
        animation.setFillAfter(true);
        animation.setDuration(150);
        actionBar.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (show){
                    actionBar.setVisibility(View.VISIBLE);
                }else{
                    actionBar.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removes both queued messages so no show or hide runs while the screen is paused.
        handler.removeMessages(1);
        handler.removeMessages(2);
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
            // Each resume shows the controls, and showControls then queues their hide 3 s later.
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Each branch first removes its own code, so a duplicate message queued behind it does not
        // repeat the change.
        if (msg.what==1) {
            handler.removeMessages(1);
            showControls(false);
        }else if (msg.what==2) {
            handler.removeMessages(2);
            showControls(true);
        }
    }

    /**
     * Showing always re-posts the 3 s hide, even when the bar is already visible, but animates
     * only if it is not visible. Hiding acts only while the bar is visible, so repeated hide
     * messages do nothing.
     */
    private void showControls(boolean show) {
        if (show) {
            handler.sendEmptyMessageDelayed(1, 3000);
            if (actionBar.getVisibility() !=  View.VISIBLE) {
                slideActionBar(true);
                mediaController.show();
            }
        } else if (actionBar.getVisibility() == View.VISIBLE) {
            slideActionBar(false);
            mediaController.hide();
        }
    }
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        LogUtil.debug("infooooooooooooo",what+"                 what");
        // Buffering start shows the spinner and buffering end hides it. Rendering start also
        // clears the spinner and pause icon, makes the bar visible without sliding, shows the
        // controller and queues the 3 s hide.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START){
            if (progressBar.getVisibility()!=View.VISIBLE){
                progressBar.setVisibility(View.VISIBLE);
            }
        }else if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_END){
            if (progressBar.getVisibility()==View.VISIBLE){
                progressBar.setVisibility(View.GONE);
            }
        }else if(what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
            if (progressBar.getVisibility()==View.VISIBLE){
                progressBar.setVisibility(View.GONE);
            }
            if (pauseView.getVisibility()==View.VISIBLE){
                pauseView.setVisibility(View.GONE);
            }
            if (actionBar.getVisibility()!=View.VISIBLE){
                actionBar.setVisibility(View.VISIBLE);
            }
            mediaController.show();
            handler.sendEmptyMessageDelayed(1, 3000);
        }

        // Every info code is reported as handled, including ones not matched above.
        return true;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Reports every error as not handled by this listener.
        return false;
    }

    @Override
    public void onDestroy() {
        try {
            // Stopping is wrapped in a Throwable catch so that super.onDestroy still runs if the
            // player throws.
            if (videoView != null)
                videoView.stopPlayback();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    /**
     * Stops playback and nulls videoView, so the null checks in onPause, onResume and onDestroy
     * skip the already stopped player as the activity closes.
     */
    @Override
    public void onBackPressed() {
        try {
            if (videoView != null){
                videoView.stopPlayback();
                videoView = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }



    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Reaching the end of the video closes the activity.
        finish();
    }
}
