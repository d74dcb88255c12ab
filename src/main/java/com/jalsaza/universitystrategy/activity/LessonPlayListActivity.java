package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.LessonListAdapter;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.model.interfaceModel.LessonRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.MediaLessonController;
import com.jalsaza.universitystrategy.widget.VideoTopBar;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.tal.media.player.IMediaPlayer;
import com.tal.media.widget.TalMediaControl;

import java.util.Map;

/**
 * 课程播放列表页面
 */
public class LessonPlayListActivity extends BaseActivity2 implements View.OnClickListener, MediaLessonController.LessonControllerListener, VideoTopBar.TopBarListener, LoadingDialog.OnDialogClickListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {

    private String skuId;
    private int screenWidth;
    private boolean fullScreen;

    private String videoUrl;
    private VideoTopBar topBar;
    private TalMediaControl mediaControl;
    private RelativeLayout videoContainer;
    private MediaLessonController lessonController;
    private ProgressBar progressBar;
    private ImageView playPauseImage;

    private RecyclerView recyclerView;
    LessonListAdapter lessonAdapter;
    private String userId;
    private String gkpToken;
    private String detailId;
    private View videoRoot;
    private ActionBars actionBar;


    View loadingLayout;
    ImageView loadingImage;
    private final int playMessage = 2;
    private Activity2Handler handler;

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * The user id and token are read once here and reused for the lesson, progress and playback
     * requests.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        StatusBarUtil.applyStatusBar(this, true);
        skuId = getIntent().getStringExtra("sku_id");
        UserInfoModelNew infoModelNew = SpUtils.getUserInfo();
        userId = infoModelNew.user_id;
        gkpToken = AppUtils.computeUserToken(userId);
        screenWidth = AppUtils.getScreenWidth();
        setContentView(R.layout.activity_lesson_playlist);
        handler = new Activity2Handler(this);
        initActionBar();
        initViews();
    }

    public void initViews() {
        loadingLayout = findViewById(R.id.fl_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        videoRoot = findViewById(R.id.fl_video_root);
        recyclerView = (RecyclerView) findViewById(R.id.rv_datas);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        topBar = (VideoTopBar) findViewById(R.id.vtb_bar);
        topBar.setClickCallBack(this);
        lessonController = (MediaLessonController) findViewById(R.id.mm_control);
        videoContainer = (RelativeLayout) findViewById(R.id.video_view);
        playPauseImage = (ImageView) findViewById(R.id.iv_pause_toplay);
        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
        loadLesson();
    }

    private void initActionBar() {
        actionBar = (ActionBars) findViewById(R.id.action_bar);
        // A translucent action bar is only applied on API 19 and above.
        if (Build.VERSION.SDK_INT > 18) {
            actionBar.setTranslucent();
        }
        ImageView mLeftView = actionBar.getLeftImage();
        mLeftView.setImageResource(R.drawable.ic_back);
        mLeftView.setVisibility(View.VISIBLE);
        mLeftView.setOnClickListener(this);
        ImageView mRightView = actionBar.getRightImage();
        mRightView.setImageResource(R.drawable.ic_share_black);
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setOnClickListener(this);
        actionBar.setTitle("课程学习");
    }

    protected void loadLesson() {
        CommonUtils.setAnimationPlaying(loadingImage, true);
        String url = String.format(AppConstants.lessonDetailUrl, userId, gkpToken, skuId);
        HttpUtils.getInstance().get(url, new LessonLoadCallback(this, url)).bindTo(this);
    }

    /**
     * Success here is state "1". Only the first lesson_info entry is shown.
     */
    final void renderLesson(String json) {
        LessonRspModel rspModel = HttpUtils.fromJson(json, LessonRspModel.class);
        if (rspModel == null || rspModel.res == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"1".equals(rspModel.state)) {
            CommonUtils.showErrorTip(this, rspModel.errmsg);
        } else if (!AppUtils.isCollectionEmpty(rspModel.res.lesson_info)) {
            PlistSkuModel model = rspModel.res.lesson_info.get(0);
            if (model != null && !AppUtils.isCollectionEmpty(model.detail_info)) {
                topBar.setTitle(model.title);
                lessonAdapter = new LessonListAdapter(this, model.detail_info, rspModel.res.progress_info);
                lessonAdapter.setLessonInfo(model.title, skuId);
                lessonAdapter.setWifiConnected(AppUtils.isWifiConnected());
                recyclerView.setAdapter(lessonAdapter);
                // The first lesson is selected without auto-playing. A null result means nothing
                // is playable, so the play button is detached and videoUrl stays null.
                Pair<String, String> videoInfo = lessonAdapter.selectItem(0, false, AppUtils.isWifiConnected());
                if (videoInfo != null) {
                    setDetailId(videoInfo.second);
                    setupPlayer(videoInfo.first);
                } else {
                    playPauseImage.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Returns false while the permission request is pending. Playback then continues from
     * onRequestPermissionsResult. Below API 23 it always returns true.
     */
    private boolean checkPhonePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 300 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 300);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPlayback();
            } else {
                CommonUtils.showErrorTip(this, "高考君没用授权获取状态信息，无法播放此视频");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setupPlayer(String videoUrl) {
        mediaControl = new TalMediaControl(this);
        videoContainer.setOnClickListener(this);
        playPauseImage.setOnClickListener(this);
        lessonController.setMediaPlayer(mediaControl);
        lessonController.setEnabled(true);
        lessonController.setZoomViewCallBack(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mediaControl.setRenderView(videoContainer, params);
        videoContainer.setOnClickListener(this);
        mediaControl.setOnInfoListener(this);
        mediaControl.setOnErrorListener(this);
        mediaControl.setOnCompletionListener(this);
        this.videoUrl = videoUrl;
        // On Wi-Fi playback starts at once. On mobile data only the play button is shown, and the
        // user has to tap it.
        if (AppUtils.isWifiConnected()) {
            playPauseImage.setImageBitmap(null);
            if (checkPhonePermission()) {
                startPlayback();
            }
        } else {
            showView(playPauseImage);
            hideView(progressBar);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_view:
                if (lessonController.isShowing()) {
                    lessonController.hide();
                } else {
                    handler.sendEmptyMessage(playMessage);
                }
                break;
            case R.id.iv_pause_toplay:
                // videoUrl is null when no lesson was playable, so the tap is ignored.
                if (videoUrl == null) return;
                if (AppUtils.isWifiConnected()) {
                    playPauseImage.setImageBitmap(null);
                    if (checkPhonePermission()) {
                        startPlayback();
                    }
                } else {//移动网络执行下面操作
                    // On mobile data, play directly only if the adapter already allows it.
                    // Otherwise ask through the data-usage dialog.
                    if (lessonAdapter != null && lessonAdapter.isPlayAllowed()) {
                        playPauseImage.setImageBitmap(null);
                        if (checkPhonePermission()) {
                            startPlayback();
                        }
                    } else {
                        showMobileDataDialog();
                    }
                }
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.right_button:
            case R.id.right_image:
                share();
                break;
        }
    }

    private void showMobileDataDialog() {
        LoadingDialog dialog = new LoadingDialog(this, 3);
        dialog.setTitleAndMessage("提示", "你当前处在移动网络下，播放可能会消耗流量")
                .setPositiveText("继续看").setPositiveListener(this)
                .setNegativeText("不看了").show();
    }

    /**
     * Choosing to continue on mobile data marks the adapter as connected before playback starts.
     */
    @Override
    public void onClick(LoadingDialog dialog, int which) {
        dialog.dismiss();
        playPauseImage.setImageBitmap(null);
        if (checkPhonePermission()) {
            if (lessonAdapter != null) {
                lessonAdapter.setWifiConnected(true);
                lessonAdapter.setItemStatus(detailId, 2);
            }
            startPlayback();
        }
    }


    private void share() {
        String title = topBar.getTitle();
        new ShareDialog(this).setShareUrl(AppConstants.SKU_SHARE_URL + skuId).setTitle(title).setText(title).setImageUrl(null).show();
    }

    /**
     * Requires setupPlayer to have run, so that mediaControl is created, and a non-null videoUrl.
     * The stream flag is true for http and https URLs.
     */
    public void startPlayback() {
        showView(progressBar);
        lessonController.setStreamType(videoUrl.startsWith("http"));
        mediaControl.setVideoURI(Uri.parse(videoUrl), 0L);
        videoContainer.requestFocus();
        mediaControl.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending show-controls message so the controller is not shown while paused.
        handler.removeMessages(playMessage);
        if (mediaControl != null) {
            mediaControl.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaControl != null && lessonController != null) {
            // Resumes only if the user had not paused. The controls are shown either way.
            if (!lessonController.isUserPaused()) {
                mediaControl.start();
            }
            handler.sendEmptyMessage(playMessage);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == playMessage) {
            // Clears queued duplicates so several posts of playMessage from resume, tap and
            // exiting full screen collapse into one showControls call.
            handler.removeMessages(playMessage);
            showControls();
        }
    }

    private void showControls() {
        if (!lessonController.isShowing()) {
            lessonController.show();
            if (fullScreen) {
                showView(topBar);
            }
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        LogUtil.debug("infooooooooooooo", what + "                 what");
        if (what == 701) {
            showView(progressBar);
        } else if (what == 702) {
            hideView(progressBar);
        } else if (what == 3) {
            hideView(progressBar);
            hideView(playPauseImage);
            lessonController.show();
            handler.sendEmptyMessageDelayed(1, 3000L);
        }
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        playNext();
    }

    /**
     * The finished lesson is reported under the old detailId before setDetailId switches to the
     * next one. Swapping these lines would report the wrong lesson.
     */
    private void playNext() {
        Pair<String, String> pair = lessonAdapter.nextItem(false);
        reportProgress(0, true, detailId);
        setDetailId(pair.second);
        videoUrl = pair.first;
        if (checkPhonePermission()) {
            startPlayback();
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // An error restarts the current videoUrl, subject to the same permission check.
        if (checkPhonePermission()) {
            startPlayback();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaControl != null) {
            mediaControl.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen. Otherwise the current position is reported
        // as unfinished before the player stops and the page closes.
        if (fullScreen) {
            lessonController.reset();
            exitFullScreen();
        } else {
            if (mediaControl != null) {
                reportProgress(mediaControl.getCurrentPosition(), false, detailId);
                mediaControl.stopPlayback();
            }
            super.onBackPressed();
        }
    }

    private void reportProgress(final int duration, boolean finished, final String detailId) {
        String url = AppConstants.progressUrl;
        // The capacity of 6 matches the six parameters put below.
        Map<String, String> params = new ArrayMap<>(6);
        params.put("uid", userId);
        params.put("gkptoken", gkpToken);
        params.put("lessonid", skuId);
        params.put("detailid", detailId);
        params.put("duration",String.valueOf(duration));
        // A status of "1" marks the lesson complete, "0" a partial watch. playNext sends duration
        // 0 with "1".
        params.put("status", finished ? "1" : "0");
        HttpUtils.getInstance().post(url, params, new LessonProgressCallback(this, detailId));
    }

    @Override
    public void onZoomClick(View v) {
        // Full screen hides the action bar, lets the video root fill the parent and forces sensor
        // landscape. exitFullScreen reverses each of these steps.
        if (!fullScreen) {
            hideView(actionBar);
            showView(topBar);
            v.setSelected(true);
            fullScreen = true;
            CommonUtils.hideKeyboard(getCurrentFocus());
            ViewGroup.LayoutParams params = videoRoot.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoRoot.setLayoutParams(params);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            v.setSelected(false);
            exitFullScreen();
        }
    }

    @Override
    public void onControllerShown() {
        if (fullScreen && lessonController.isShowing()) {
            hideView(topBar);
        }
    }

    // 退出全屏模式
    private void exitFullScreen() {
        fullScreen = false;
        // The controls are re-shown 200 ms later, not immediately.
        handler.sendEmptyMessageDelayed(playMessage, 200L);
        hideView(topBar);
        showView(actionBar);
        ViewGroup.LayoutParams params = videoRoot.getLayoutParams();
        // Restores the portrait size: the screen width captured in onCreate, and 200dp in height.
        params.width = screenWidth;
        params.height = AppUtils.dpToPx(200.0F);
        videoRoot.setLayoutParams(params);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onTopBarAction(boolean exit) {
        if (exit) {
            onBackPressed();
        } else {
            share();
        }
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }
}
