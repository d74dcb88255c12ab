/*
 * Plays a recorded video stream under an overlay of action bar, playback controller and like
 * counter, and lets the viewer send likes to the teacher. onCreate reads the VideoModel from the
 * "video_model" extra and, only when it is present, sets up the bar and starts playing
 * record_stream. Overlay visibility runs on uiHandler messages that onMessage handles: what 1
 * hides the overlay and what 2 shows it, and each show schedules a hide 3 seconds later. onPause
 * cancels both kinds of message and onResume posts a show. Player callbacks switch the buffering
 * spinner, reveal the overlay when the first frame renders, and show it again at completion with
 * the seek bar reset.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.VideoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.MediaRecordController;
import com.jalsaza.universitystrategy.widget.PeriscopeLayout;

import tv.danmaku.ijk.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 录播视频播放
 */
public class RecordVideoActivity extends BaseActivity2 implements
		View.OnClickListener, IMediaPlayer.OnCompletionListener,
		IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {

	private IjkVideoView videoView;
	private MediaRecordController mediaController;
	private ProgressBar loadingBar;

	private ActionBars actionBar;
	private TextView goodNumText;
	private ImageView pauseIcon;

	private VideoModel videoModel;
	/**
	 * The like count shown in goodNumText. It starts from the first teach_stat entry's good_total
	 * and rises by one for each like the server accepts; it stays 0 when that value is missing or
	 * not numeric.
	 */
	private int goodTotal;

	private PeriscopeLayout periscopeLayout;
	private UserInfoModelNew userInfo;
	/**
	 * Carries the overlay messages: what 1 is hide and what 2 is show.
	 */
	private Activity2Handler uiHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = SpUtils.getUserInfo();
		StatusBarUtil.applyStatusBar(this, false);
		AppUtils.loadPlayerLibraries();
		setContentView(R.layout.activity_recordview);

		actionBar = (ActionBars) findViewById(R.id.action_bar);
		findViewById(R.id.fl_video_root).setOnClickListener(this);

		pauseIcon = (ImageView) findViewById(R.id.iv_pause_toplay);
		videoView = (IjkVideoView) findViewById(R.id.video_view);
		periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);

		goodNumText = (TextView) findViewById(R.id.tv_good_nums);
		goodNumText.setOnClickListener(this);

		loadingBar = (ProgressBar) findViewById(R.id.pb_progressbar);

		// Created before the VideoModel check, because onPause and onResume use it whether or not
		// a video was set up.
		uiHandler = new Activity2Handler(this);

		Bundle bundle = getIntent().getExtras();
		videoModel = (VideoModel) bundle.getSerializable("video_model");
		if (videoModel != null) {
			setupActionBar();
			// 视频
			setupVideo();

		}
	}

	private void setupActionBar() {
		actionBar.adjustStatusBarHeight();
		actionBar.setTitle("录播");
		actionBar.setLineVisible(false);
		actionBar.setBackgroundColor(CommonUtils.getAppColor(R.color.color_black_alpha));
		actionBar.setLeftImage(R.drawable.ic_back_white, this);

		TextView titleView = actionBar.getTitleView();
		titleView.setText(videoModel.name);
		titleView.setTextColor(Color.WHITE);
	}

	private void setupVideo() {
		if (!AppUtils.isCollectionEmpty(videoModel.teach_stat)) {
			try {
				// A failed parse is caught and printed, leaving goodTotal at 0, so "0" is still
				// formatted and shown.
				goodTotal = Integer.parseInt(videoModel.teach_stat.get(0).good_total);
			} catch (Exception e) {
				e.printStackTrace();
			}
			goodNumText.setText(CommonUtils.formatCount(goodTotal));
		}

		// The controller is bound to the video view before the listeners are set and playback
		// starts, so its controls drive this player.
		mediaController = (MediaRecordController) findViewById(R.id.mm_control);
		mediaController.setMediaPlayer(videoView);
		mediaController.setEnabled(true);
		videoView.setOnInfoListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setVideoURI(Uri.parse(videoModel.record_stream));
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_video_root:
			// The pending auto-hide is dropped first, so a tap that shows the overlay starts a
			// fresh 3-second timer in toggleControls instead of letting an older hide fire early.
			uiHandler.removeMessages(1);
			// toggle actionbar
			if (actionBar.getVisibility() == View.VISIBLE) {
				toggleControls(false);
			} else {
				toggleControls(true);
			}
			break;
		case R.id.tv_good_nums:
			praise(v);
			break;
		// Clicks on the back image given to setLeftImage land here and leave the screen.
		default:
			onBackPressed();
			break;
		}
	}

	private void praise(View startView) {

		try {
			int[] startLocation = new int[2];
			startView.getLocationInWindow(startLocation);
			// The heart animation starts 20dp right of and 50dp below the like counter's position
			// in the window.
			startLocation[0] += AppUtils.dpToPx(20);
			startLocation[1] += AppUtils.dpToPx(50);
			// Animation errors are caught, so the like request below is still sent.
			AppUtils.animateLikes(periscopeLayout, startLocation, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	    String url = AppConstants.TEACHER_PRAISE_URL;
	    ArrayMap<String, String> params = new ArrayMap<String, String>();
	    params.put("uid", userInfo.user_id);
	    params.put("gkptoken", AppUtils.computeUserToken(userInfo.user_id));
	    params.put("tid", videoModel.teacher_id);
        // Each tap sends exactly one like.
        params.put("gnum", "1");// 点赞次数
	    HttpUtils.getInstance().post(url, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                StrRspModel model = HttpUtils.fromJson(response,
                        StrRspModel.class);
                // An unparseable body or state "0" counts as failure. Any other state adds one to
                // the local count, so the shown number tracks accepted taps rather than being
                // re-read from the server.
                if (model == null || "0".equals(model.state)) {
                    CommonUtils.showErrorTip(RecordVideoActivity.this, "点赞失败！");
                } else {
                    ++goodTotal;
                    goodNumText.setText(CommonUtils.formatCount(goodTotal));
                }
            }

        }).setTag(this.toString());
	}

	/**
	 * 动画显示、隐藏actionbar
	 * 
	 */
	private void animateActionBar(boolean state) {
		// A final copy so the listener below can read the requested state.
		final boolean mState = state;
		TranslateAnimation animation;
		if (state) {
			// Before animating, the layout position is shifted: when showing, by minus its top so
			// the bar sits at the top again; when hiding, up by its full height. Showing slides
			// from one bar-height above to 0, and hiding slides from 0 to one height above.
			actionBar.offsetTopAndBottom(-actionBar.getTop());
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					-1, Animation.RELATIVE_TO_SELF, 0);
		} else {
			actionBar.offsetTopAndBottom(-actionBar.getHeight());
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, -1);
		}
		// Fill-after keeps the end position once the 150 ms animation finishes; visibility is
		// applied only then.
		animation.setFillAfter(true);
		animation.setDuration(150);
		actionBar.startAnimation(animation);
		// The listener is attached after startAnimation; only its end callback does any work, and
		// that fires after the 150 ms.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mState) {
					actionBar.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the bar's space in the layout; the toggles
					// compare against VISIBLE to decide what to do.
					actionBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping both message kinds stops any overlay change from firing while the screen is
		// paused.
		uiHandler.removeMessages(1);
		uiHandler.removeMessages(2);
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoView != null) {
			videoView.resume();
			// Posting a show on resume also schedules the 3-second auto-hide through
			// toggleControls.
			uiHandler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onMessage(Message msg) {
		// Each branch first removes any more messages of its own kind still queued, so duplicates
		// do not toggle again.
		if (msg.what == 1) {
			// 自动隐藏控制栏
			uiHandler.removeMessages(1);
			toggleControls(false);
		} else if (msg.what == 2) {
			uiHandler.removeMessages(2);
			toggleControls(true);
		}
	}

	private void toggleControls(boolean state) {
		if (state) {
			// Each show request reschedules the hide for 3000 ms, but it animates only when the
			// bar is not already visible.
			uiHandler.sendEmptyMessageDelayed(1, 3000);
			if (actionBar.getVisibility() != View.VISIBLE) {
				animateActionBar(true);
				mediaController.show();
				goodNumText.setVisibility(View.VISIBLE);
			}
		} else {
			// Hiding also removes the like counter (GONE) along with the bar and controller.
			if (actionBar.getVisibility() == View.VISIBLE) {
				animateActionBar(false);
				mediaController.hide();
				goodNumText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		LogUtil.debug("infooooooooooooo", what + "                 what");
		// Buffering start and end switch the spinner. The first rendered frame hides the spinner
		// and pause icon, shows the bar and controller directly without animation, and schedules
		// the auto-hide. Every info code returns true.
		if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
			loadingBar.setVisibility(View.VISIBLE);
		} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
			loadingBar.setVisibility(View.GONE);
		} else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			loadingBar.setVisibility(View.GONE);
			pauseIcon.setVisibility(View.GONE);
			actionBar.setVisibility(View.VISIBLE);
			mediaController.show();
			uiHandler.sendEmptyMessageDelayed(1, 3000);
		}
		return true;
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {

		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Playback is stopped both here and in onBackPressed; going back stops it before the
		// activity closes.
		if (videoView != null)
			videoView.stopPlayback();
	}

	@Override
	public void onBackPressed() {
		if (videoView != null)
			videoView.stopPlayback();
		super.onBackPressed();
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		// Posted with runOnUiThread so the view changes run on the UI thread, whichever thread
		// delivers the callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// At the end of playback the bar slides in and the seek bar goes back to 0. No
				// auto-hide is scheduled, so the overlay stays until the user taps.
				animateActionBar(true);
				mediaController.show();
				mediaController.getSeekBar().setProgress(0);
				mediaController.getSeekBar().setSecondaryProgress(0);
			}
		});

	}

}
