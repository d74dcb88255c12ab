/*
 * Plays the lessons of one course, whose sku_id comes from the intent, in a video area above a
 * lesson list. onCreate reads the user and token, then loadLesson fetches the course detail;
 * LessonLoadCallback passes it to renderLesson, which builds LessonListAdapter, selects the first
 * lesson and prepares the player through setupPlayer. On Wi-Fi playback starts at once. On mobile
 * data it waits for the play button and a confirm dialog. Play-button, dialog, completion and
 * error starts first pass checkPhonePermission. The activity and adapter share the current
 * videoUrl and detailId. Completion or the trial limit moves on and reports the lesson finished,
 * and back press reports the position reached. Full screen swaps the action bar for the top bar
 * and changes orientation.
 */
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
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.LessonRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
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

import java.util.List;
import java.util.Map;

import static com.jalsaza.universitystrategy.utils.CommonUtils.hideView;
import static com.jalsaza.universitystrategy.utils.CommonUtils.showView;

/**
 * 课程播放列表页面
 */
public class LessonPlayListActivity extends BaseActivity2 implements View.OnClickListener, MediaLessonController.ZoomCallback, VideoTopBar.OnTopBarClickListener, LoadingDialog.OnDialogClickListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {

    /**
     * Course id. It is used in the detail url, as lessonid in progress reports, in the share url,
     * and by the adapter to match downloaded copies.
     */
    private String skuId;
    /**
     * Captured once in onCreate and used as the video width when leaving full screen.
     */
    private int screenWidth;
    /**
     * Set by onZoomClick and cleared by exitFullScreen. While it is true, back press only leaves
     * full screen, and the top bar follows the controller.
     */
    private boolean fullScreen;

    /**
     * Remote url or local file path of the current lesson. It stays null until a lesson with a
     * video is selected, and the play button ignores taps until then.
     */
    private String videoUrl;
    private VideoTopBar topBar;
    /**
     * Created only in setupPlayer, so it stays null when no lesson has been prepared; lifecycle
     * methods check for that.
     */
    private TalMediaControl mediaControl;
    private RelativeLayout videoContainer;
    private MediaLessonController lessonController;
    private ProgressBar progressBar;
    private ImageView playPauseImage;

    private RecyclerView recyclerView;
    LessonListAdapter lessonAdapter;
    private String userId;
    private String gkpToken;
    /**
     * Id of the lesson currently selected. Progress reports and the dialog's setItemStatus use it.
     */
    private String detailId;
    private View videoRoot;
    private ActionBars actionBar;


    View loadingLayout;
    ImageView loadingImage;
    /**
     * The only message what that onMessage acts on.
     */
    private final int showControlsMessage = 2;
    private Activity2Handler handler;

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * userId and gkpToken must be set before initViews, because initViews ends with loadLesson,
     * which formats them into the request url.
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
        // The translucent action bar is applied only above SDK 18.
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
        // Arguments in format order: user id, token, course id.
        String url = String.format(AppConstants.lessonDetailUrl, userId, gkpToken, skuId);
        HttpUtils.getInstance().get(url, new LessonLoadCallback(this, url)).setTag(this);
    }

    /**
     * Success here means state "1". Only the first lesson_info entry is used, and nothing is shown
     * when it is null or has no detail_info. setFreeLook receives whether is_buy equals 1.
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
                lessonController.setFreeLook(1 == model.is_buy);
                recyclerView.setAdapter(lessonAdapter);
                // fromUser is false, so selectItem only marks the row; playback is prepared here.
                // If lesson 0 has no video, null comes back, the play button gets no listener and
                // no player is created; later pages of the list do not take its place.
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
     * On SDK 23 and above without READ_PHONE_STATE, this asks for it with request code 300 and
     * returns false, so the caller does not start. onRequestPermissionsResult then starts playback
     * if the permission is granted. Below SDK 23 it returns true.
     */
    private boolean checkPhonePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 300);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 300 is the request code used in checkPhonePermission.
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // startPlayback reads the current videoUrl, so the lesson that was selected when
                // permission was asked is the one played.
                startPlayback();
            } else {
                CommonUtils.showErrorTip(this, "高考君没用授权获取状态信息，无法播放此视频");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creates the player once, hands it to the controller and renders it centered in
     * videoContainer. On Wi-Fi it clears the play image and starts if permission allows. Otherwise
     * it shows the play image, hides the spinner and waits for a tap.
     */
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
            // Tapping the video hides a visible controller. Showing it goes through the handler,
            // so it merges with any show already queued.
            case R.id.video_view:
                if (lessonController.isShowing()) {
                    lessonController.hide();
                } else {
                    handler.sendEmptyMessage(showControlsMessage);
                }
                break;
            case R.id.iv_pause_toplay:
                // Ignored until a lesson with a video has been selected.
                if (videoUrl == null) return;
                if (AppUtils.isWifiConnected()) {
                    playPauseImage.setImageBitmap(null);
                    if (checkPhonePermission()) {
                        startPlayback();
                    }
                } else {//移动网络执行下面操作
                    // On mobile data, play starts directly only when the adapter already allows
                    // it, which happens after the dialog was confirmed. Otherwise the dialog is
                    // shown.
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
        // Only the confirm button is wired to this activity, through onClick(LoadingDialog, int).
        LoadingDialog dialog = new LoadingDialog(this, 3);
        dialog.setContent("提示", "你当前处在移动网络下，播放可能会消耗流量")
                .setConfirmText("继续看").setConfirmListener(this)
                .setCancelText("不看了").show();
    }

    /**
     * Confirming sets the adapter's flag to true, so later selections and play taps on this page
     * skip the dialog. It also marks the current lesson as playing. The adapter is updated only
     * when permission is already granted.
     */
    @Override
    public void onClick(LoadingDialog dialog, int which) {
        dialog.dismiss();
        playPauseImage.setImageBitmap(null);
        if (checkPhonePermission()) {
            if (lessonAdapter != null) {
                lessonAdapter.setWifiConnected(true);
                lessonAdapter.setItemStatus(detailId, LessonListAdapter.STATUS_PLAYING);
            }
            startPlayback();
        }
    }


    private void share() {
        // The title is the course title that renderLesson put on the top bar.
        String title = topBar.getTitle();
        new ShareDialog(this).setShareUrl(AppConstants.SKU_SHARE_URL + skuId).setTitle(title).setText(title).setImageUrl(null).show();
    }

    public void startPlayback() {
        showView(progressBar);
        // The "http" prefix also matches https urls. A downloaded copy has a file path, so
        // setStreamType gets false for it.
        lessonController.setStreamType(videoUrl.startsWith("http"));
        // Always starts from position 0, including when an error triggers a restart.
        mediaControl.setVideoURI(Uri.parse(videoUrl), 0L);
        videoContainer.requestFocus();
        mediaControl.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending show messages are dropped so the controller is not shown while the page is
        // paused.
        handler.removeMessages(showControlsMessage);
        if (mediaControl != null) {
            mediaControl.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaControl != null && lessonController != null) {
            // Resumes only if the user had not paused through the controller. Either way the
            // controller is shown again.
            if (!lessonController.isPaused()) {
                mediaControl.start();
            }
            handler.sendEmptyMessage(showControlsMessage);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what == showControlsMessage) {
            // Clears queued duplicates so several posts of showControlsMessage from resume, tap and
            // exiting full screen collapse into one showControls call.
            handler.removeMessages(showControlsMessage);
            showControls();
        }
    }

    /**
     * In full screen the top bar is shown together with the controller; onHidden hides it again.
     */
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
        // Only codes 701, 702 and 3 are acted on, and every info event is reported handled by
        // returning true.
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
     * reportProgress must run before setDetailId, so the finished report carries the lesson that
     * just ended; a finished lesson is reported with duration 0. nextItem also marks that lesson
     * complete and may wrap back to the start.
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

    /**
     * A lesson of a course not bought plays up to the controller's trial limit; then the next one
     * starts.
     */
    @Override
    public void onNearEnd() {
        // Stops the trial clip before the next lesson starts, which also reports the current one
        // as finished.
        mediaControl.stopPlayback();
        playNext();
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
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
        // In full screen, back only resets the zoom button and leaves full screen. Otherwise it
        // reports the current position as not finished, stops the player and closes the page.
        if (fullScreen) {
            lessonController.resetZoomButton();
            exitFullScreen();
        } else {
            if (mediaControl != null) {
                reportProgress(mediaControl.getCurrentPosition(), false, detailId);
                mediaControl.stopPlayback();
            }
            super.onBackPressed();
        }
    }

    /**
     * POSTs six form fields; status is "1" for finished and "0" otherwise. The callback receives
     * detailId so it can mark that lesson studied.
     */
    private void reportProgress(final int duration, boolean finished, final String detailId) {
        String url = AppConstants.progressUrl;
        Map<String, String> params = new ArrayMap<>(6);
        params.put("uid", userId);
        params.put("gkptoken", gkpToken);
        params.put("lessonid", skuId);
        params.put("detailid", detailId);
        params.put("duration",String.valueOf(duration));
        params.put("status", finished ? "1" : "0");
        HttpUtils.getInstance().post(url, params, new LessonProgressCallback(this, detailId));
    }

    @Override
    public void onZoomClick(View v) {
        // Entering full screen hides the action bar, shows the top bar, stretches the video root
        // to match its parent and turns to sensor landscape. The selected state of v tracks the
        // mode.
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
    public void onHidden() {
        if (fullScreen && lessonController.isShowing()) {
            hideView(topBar);
        }
    }

    // 退出全屏模式
    private void exitFullScreen() {
        // Restores a screenWidth x 200dp video area in portrait and posts a controller show after
        // 200 ms.
        fullScreen = false;
        handler.sendEmptyMessageDelayed(showControlsMessage, 200L);
        hideView(topBar);
        showView(actionBar);
        ViewGroup.LayoutParams params = videoRoot.getLayoutParams();
        params.width = screenWidth;
        params.height = AppUtils.dpToPx(200.0F);
        videoRoot.setLayoutParams(params);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onTopBarClick(boolean exit) {
        if (exit) {
            onBackPressed();
        } else {
            share();
        }
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    /**
     * 课程详情的回调：解析并显示课节列表，返回内容按地址缓存
     */
    private static class LessonLoadCallback extends ResponseListener {
        private final LessonPlayListActivity activity;
        private final String url;

        LessonLoadCallback(LessonPlayListActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void onResponse(String response) {
            // The loading layer is hidden before rendering. Any non-empty reply is then cached
            // under its url, whatever its state.
            CommonUtils.setAnimationPlaying(activity.loadingImage, false);
            hideView(activity.loadingLayout);
            activity.renderLesson(response);
            if (!TextUtils.isEmpty(response)) {
                InterfaceCacheDao.getInstance().saveJson(url, response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            CommonUtils.setAnimationPlaying(activity.loadingImage, false);
            hideView(activity.loadingLayout);
            CommonUtils.showErrorTip(activity, R.string.connect_server_fail);
        }
    }

    /**
     * 学习进度上报的回调：上报为学完的课节在列表中标为已学
     */
    private static class LessonProgressCallback extends ResponseListener {
        private final LessonPlayListActivity activity;
        private final String detailId;

        LessonProgressCallback(LessonPlayListActivity activity, String detailId) {
            this.activity = activity;
            this.detailId = detailId;
        }

        @Override
        public void onResponse(String response) {
            InterfaceResponseBase base = HttpUtils.parseJson(response, InterfaceResponseBase.class);
            // Any parsed reply whose state is not "0" marks the lesson studied in the list.
            if (base != null && !"0".equals(base.state) && activity.lessonAdapter != null) {
                activity.lessonAdapter.markStudied(detailId);
            }
        }
    }

    /**
     * 播放列表：课节序号、标题，正在播放的一课高亮、学过的置灰；点击切换播放的课节。
     * 本地已缓存的课节播放缓存文件，不受移动网络限制。
     */
    static class LessonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * 选中课节的状态：1 选中等待播放（移动网络下等用户确认），2 正在播放
         */
        private static final int STATUS_SELECTED = 1;
        /**
         * While the selected row has this status, its number is hidden, its playing icon is shown,
         * and tapping it again does nothing.
         */
        private static final int STATUS_PLAYING = 2;

        private final LessonPlayListActivity activity;
        private final List<PlistSkuModel> lessons;
        private final List<LessonRspModel.ProgressInfo> progressInfo;
        private String skuId;
        private boolean wifiConnected;
        /**
         * -1 until a lesson is selected. nextItem steps forward from it.
         */
        private int selectedIndex = -1;
        private int selectedStatus;

        LessonListAdapter(LessonPlayListActivity activity, List<PlistSkuModel> lessons, List<LessonRspModel.ProgressInfo> progressInfo) {
            this.activity = activity;
            this.lessons = lessons;
            this.progressInfo = progressInfo;
        }

        /**
         * The course title is shown by the page itself; the course id ties local copies to it.
         */
        void setLessonInfo(String title, String skuId) {
            this.skuId = skuId;
        }

        /**
         * Set from the Wi-Fi check in renderLesson and forced to true when the mobile-data dialog
         * is confirmed.
         */
        void setWifiConnected(boolean wifiConnected) {
            this.wifiConnected = wifiConnected;
        }

        /**
         * 在Wi-Fi下，或用户已同意用移动网络观看
         */
        boolean isPlayAllowed() {
            return wifiConnected;
        }

        /**
         * Selects the lesson at position and returns its video (the local copy when there is one)
         * and id, or null when it has nothing to play. A lesson picked by the user also starts
         * playing, or waits for the play button when mobile data is not allowed yet.
         */
        Pair<String, String> selectItem(int position, boolean fromUser, boolean wifi) {
            // A lesson is playable at once on Wi-Fi, after the dialog was confirmed, or when its
            // video is a local path. For example, on mobile data before confirming, a remote url
            // gets STATUS_SELECTED and shows the play image, while a downloaded copy gets
            // STATUS_PLAYING.
            PlistSkuModel lesson = lessons.get(position);
            String video = lesson == null ? null : findVideo(lesson);
            if (TextUtils.isEmpty(video)) {
                return null;
            }
            boolean playable = wifi || wifiConnected || !video.startsWith("http");
            selectedIndex = position;
            selectedStatus = playable ? STATUS_PLAYING : STATUS_SELECTED;
            notifyDataSetChanged();
            if (fromUser) {
                activity.setVideoUrl(video);
                activity.setDetailId(lesson.id);
                // When lesson 0 had no video, no player exists yet, so the first lesson the user
                // picks creates it through setupPlayer, which decides whether to start.
                if (activity.mediaControl == null) {
                    activity.setupPlayer(video);
                } else if (playable) {
                    activity.startPlayback();
                } else {
                    showView(activity.playPauseImage);
                }
            }
            return Pair.create(video, lesson.id);
        }

        /**
         * Marks the selected lesson studied and selects the next one that has a video, wrapping to
         * the start; it can be the same lesson when no other has one.
         */
        Pair<String, String> nextItem(boolean fromUser) {
            // With 5 lessons and selectedIndex 3, the indexes tried are 4, 0, 1, 2 and finally 3.
            // With selectedIndex -1 they run from 0 to 4.
            if (selectedIndex >= 0) {
                lessons.get(selectedIndex).isComplete = true;
            }
            int size = lessons.size();
            for (int i = 1; i <= size; i++) {
                int index = (selectedIndex + i) % size;
                PlistSkuModel lesson = lessons.get(index);
                if (lesson != null && !TextUtils.isEmpty(findVideo(lesson))) {
                    return selectItem(index, fromUser, wifiConnected);
                }
            }
            return null;
        }

        /**
         * Selects the lesson with this id and sets its status. Nothing changes when detailId is
         * null or not found.
         */
        void setItemStatus(String detailId, int status) {
            for (int i = 0; i < lessons.size(); i++) {
                if (lessons.get(i) != null && detailId != null && detailId.equals(lessons.get(i).id)) {
                    selectedIndex = i;
                    selectedStatus = status;
                    notifyDataSetChanged();
                    return;
                }
            }
        }

        /**
         * Every lesson with this id is marked, and the list always refreshes.
         */
        void markStudied(String detailId) {
            for (PlistSkuModel lesson : lessons) {
                if (lesson != null && detailId != null && detailId.equals(lesson.id)) {
                    lesson.isComplete = true;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * A downloaded copy is used only when its record exists, it belongs to this course (or
         * skuId is not set yet) and its file exists. Otherwise lesson.media is returned, and an
         * empty value there counts as nothing to play. This runs on every bind and selection.
         */
        private String findVideo(PlistSkuModel lesson) {
            DLPlistSkuModel local = DownloadChunkDao.getInstance().findById(lesson.id);
            if (local != null && (skuId == null || skuId.equals(local.skuId)) && FileUtils2.isExistingPath(local.lesson_dl_path)) {
                return local.lesson_dl_path;
            }
            return lesson.media;
        }

        /**
         * A lesson counts as studied if it was completed on this page, or if the server's progress
         * list has its id with study_status 1.
         */
        private boolean isStudied(PlistSkuModel lesson) {
            if (lesson.isComplete) {
                return true;
            }
            if (progressInfo != null) {
                for (LessonRspModel.ProgressInfo info : progressInfo) {
                    if (info != null && info.detail_id != null && info.detail_id.equals(lesson.id) && info.study_status == 1) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LessonHolder(LayoutInflater.from(activity).inflate(R.layout.view_lesson_detailitem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LessonHolder h = (LessonHolder) holder;
            PlistSkuModel lesson = lessons.get(position);
            h.nameView.setText(lesson == null ? null : lesson.title);
            // Numbering starts at 1 for position 0.
            h.indexView.setText(AppUtils.twoDigits(position + 1));
            // Checks run in order: a row with nothing to play is greyed even if selected; then the
            // selected row is blue, with the playing icon replacing its number while it plays; any
            // other row is grey if studied and dark if not.
            if (lesson == null || TextUtils.isEmpty(findVideo(lesson))) {
                //没有媒体地址的课节置灰
                h.nameView.setTextColor(Color.rgb(204, 204, 204));
                h.indexView.setVisibility(View.VISIBLE);
                h.playingIcon.setVisibility(View.GONE);
            } else if (position == selectedIndex) {
                h.nameView.setTextColor(Color.rgb(71, 166, 255));
                h.indexView.setVisibility(selectedStatus == STATUS_PLAYING ? View.GONE : View.VISIBLE);
                h.playingIcon.setVisibility(selectedStatus == STATUS_PLAYING ? View.VISIBLE : View.GONE);
            } else {
                h.nameView.setTextColor(isStudied(lesson) ? Color.rgb(153, 153, 153) : Color.rgb(51, 51, 51));
                h.indexView.setVisibility(View.VISIBLE);
                h.playingIcon.setVisibility(View.GONE);
            }
            // The tag carries the bound position to onClick, and it is set again on every bind.
            h.itemView.setTag(position);
            h.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return lessons == null ? 0 : lessons.size();
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // A lesson that is selected but still waiting can be tapped again to retry.
            if (position == selectedIndex && selectedStatus == STATUS_PLAYING) {
                return;
            }
            // Uses a live Wi-Fi check. A null result means the lesson has nothing to play.
            if (selectItem(position, true, AppUtils.isWifiConnected()) == null) {
                CommonUtils.showToast("课程还未准备好，请等待更新");
            }
        }

        private static class LessonHolder extends RecyclerView.ViewHolder {
            private final TextView indexView;
            private final TextView nameView;
            private final View playingIcon;

            LessonHolder(View itemView) {
                super(itemView);
                indexView = (TextView) itemView.findViewById(R.id.tv_lesson_index);
                nameView = (TextView) itemView.findViewById(R.id.tv_lesson_name);
                playingIcon = itemView.findViewById(R.id.iv_lesson_playing);
                // The shared item layout has an evaluation view, which this list hides.
                itemView.findViewById(R.id.tv_evaluation).setVisibility(View.GONE);
            }
        }
    }
}
