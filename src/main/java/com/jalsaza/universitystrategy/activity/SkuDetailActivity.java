/*
 * Shows one course's detail page: it fetches the course JSON, builds the list adapter from it and,
 * when the course is on sale and at least one lesson has media, wires an IjkVideoView to a
 * MediaLessonController and selects the first lesson. Playback timing runs through the handler
 * with three message codes: show the controls, start playing once the loading overlay has been up
 * for 3000 ms, and move to the next lesson after a lesson ends. The loading, complete and error
 * overlays act as shared state: while any of them is visible, taps on the video, the buffering
 * spinner and automatic resume are suppressed. Comments are loaded page by page on swipe-up. Watch
 * progress is posted when a lesson ends and when the user leaves, and the adapter marks a lesson
 * complete once the server confirms it.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.SkuDetailAdapter;
import com.jalsaza.universitystrategy.adapter.SkuDetailAdapter.LessonItem;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SkuCommentsBean;
import com.jalsaza.universitystrategy.model.interfaceModel.SkuDetailRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.MediaLessonController;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.VideoTopBar;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import tv.danmaku.ijk.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 课程详情页:处理视频播放，评论分页等逻辑
 * 列表视图及头部视图，adapter实现
 *
 * @See SkuDetailAdapter
 */
public class SkuDetailActivity extends BaseActivity2 implements View.OnClickListener, MediaLessonController.ZoomCallback, VideoTopBar.OnTopBarClickListener,
        OnLoadMoreListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {

    /**
     * Read from the "sku_id" intent extra; every request URL and the share URL are built from it.
     */
    public String skuId;
    /**
     * notOnSale and hasNoMedia are set from the detail response and block the player setup and the
     * play button; vipUser is true only when the stored setting equals "2", and setCurrentLesson
     * reads it to decide whether to auto-play off wifi.
     */
    public boolean notOnSale, hasNoMedia, vipUser;
    /**
     * Set by setCurrentLesson; playLesson and onPlaybackFinished read its fields, so a lesson must
     * be set before either runs.
     */
    public LessonItem currentLesson;//当前要播放的课程
    private View videoRoot;
    private IjkVideoView videoView;
    private ImageView loadingImage;//页面加载时显示
    private RecyclerView recyclerView;
    /**
     * Wall-clock time of the last playLesson call, used by onInfo to keep the loading overlay up
     * for at least 3000 ms.
     */
    private long lastPlayStartTime;
    public SwipeToLoadLayout swipeLayout;
    private MediaLessonController mediaController;
    private VideoTopBar topBar;
    private ActionBars actionBar;
    private SkuDetailAdapter adapter;
    private View loadingLayout, completeLayout, errorLayout, pauseToPlayView;
    private ProgressBar progressBar;//缓冲视频时显示
    private TextView buyButton, completeText, videoTitle;
    /**
     * normalVideoWidth is the screen width, restored when full screen ends; commentPage grows by
     * one on each successful comment response, refreshes included.
     */
    private int normalVideoWidth, commentPage;
    private String userId;
    /**
     * resumePlayPending and resumeCompletePending record a play or auto-advance timer that was
     * cancelled while paused, so onResume can post it again; noMoreComments stops further paging
     * once a page comes back empty; notReadyToastShown limits the not-ready snackbar to once until
     * a video renders.
     */
    private boolean resumePlayPending, resumeCompletePending, noMoreComments, fullScreen, paused, notReadyToastShown;
    /**
     * The what codes below are handled in onMessage; each has its own value, so hasMessages and
     * removeMessages can target one timer without touching the others.
     */
    public Activity2Handler handler;
    private final int controlMessageWhat = 2000;
    private final int playMessageWhat = 3000;
    private final int completeMessageWhat = 4000;//视频播放完成后，通过handler定时进入下一条播放逻辑使用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that onEvent receives the "refreshUserInfo" string event.
        EventBus.getDefault().register(this);
        StatusBarUtil.applyStatusBar(this, true);
        AppUtils.loadPlayerLibraries();
        skuId = getIntent().getStringExtra("sku_id");
        // Must be set before initViews, because initViews ends with loadDetail, which builds its
        // URL from userId.
        userId = SpUtils.getUserInfo().user_id;
        normalVideoWidth = AppUtils.getScreenWidth();
        // Created before the views so that any callback that posts messages finds it ready.
        handler = new Activity2Handler(this);
        setContentView(R.layout.activity_lesson_detail);
        initActionBar();
        initViews();
        vipUser = "2".equals(SpUtils.getFmPlayIn3g());

    }


    /**
     * Binds the views and their click listeners, then starts the detail request as its last step,
     * so every view exists when the response fills them.
     */
    public void initViews() {
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        videoRoot = findViewById(R.id.fl_video_root);
        videoRoot.setOnClickListener(this);
        topBar = (VideoTopBar) findViewById(R.id.vtb_bar);
        topBar.setClickCallBack(this);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setRefreshEnabled(false);//不需要下拉刷新
        swipeLayout.setLoadMoreEnabled(false);//默认不开启上拉加载
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_datas);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.setItemAnimator(null);//不需要启用动画
        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
        pauseToPlayView = findViewById(R.id.iv_pause_toplay);
        findViewById(R.id.tv_lesson_relook).setOnClickListener(this);
        buyButton = (TextView) findViewById(R.id.tv_lesson_buy);
        completeText = (TextView) findViewById(R.id.tv_lesson_complete);
        videoTitle = (TextView) findViewById(R.id.tv_video_title);
        findViewById(R.id.tv_video_error).setOnClickListener(this);
        pauseToPlayView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        loadingLayout = findViewById(R.id.ll_video_loading);
        errorLayout = findViewById(R.id.ll_video_error);
        completeLayout = findViewById(R.id.ll_video_complete);
        loadDetail();
    }


    /**
     * 加载评论列表
     *
     */
    public void loadComments(final boolean refresh) {
        //页码每一页逻辑条数，当前列表显示的条目位置偏移量
        int offset = refresh ? 0 : (commentPage + 1) * AppConstants.PAGE_SIZE;
        // Example: commentPage starts at 0, so the first load-more asks for offset 1*PAGE_SIZE;
        // after that response commentPage is 1 and the next asks for 2*PAGE_SIZE. A refresh asks
        // for offset 0 but still increments the counter.
        String url = HttpUtils.formatUrl(AppConstants.SKU_COMMENTS_URL, userId, AppUtils.computeUserToken(userId), skuId, offset);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The load-more indicator is stopped on both success and failure, so the swipe
                // layout accepts another pull.
                swipeLayout.setLoadingMore(false);
                commentPage += 1;
                onCommentsLoaded(refresh, response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Keeps the base listener's error handling before stopping the indicator.
                super.onErrorResponse(error);
                swipeLayout.setLoadingMore(false);
            }
        }).setTag(toString());
    }

    /**
     * A parse failure shows the JSON error tip; state "0" shows the server message; an empty
     * result sets noMoreComments so onLoadMore stops asking; otherwise the page goes to the
     * adapter, replacing the list when refresh is true. The adapter from onDetailLoaded must
     * already exist.
     */
    private void onCommentsLoaded(boolean refresh, String string) {
        SkuCommentsBean model = HttpUtils.parseJson(string, SkuCommentsBean.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else {
            if ("0".equals(model.state)) {
                CommonUtils.showErrorTip(this, model.errmsg);
            } else {
                if (AppUtils.isCollectionEmpty(model.res)) {
                    noMoreComments = true;
                } else {
                    adapter.updateCommentList(refresh, model.res);
                }
            }
        }
    }

    private void initActionBar() {
        actionBar = (ActionBars) findViewById(R.id.action_bar);
        // The status bar height is adjusted only on API 19 and above.
        if (Build.VERSION.SDK_INT > 18) {
            actionBar.adjustStatusBarHeight();
        }
        actionBar.setLeftImgBack(this);
        // The right-hand image becomes the share button; its clicks arrive in onClick under
        // right_image.
        ImageView img = actionBar.getRightImage();
        img.setImageResource(R.drawable.ic_share_black);
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(this);
        actionBar.setTitle("课程详情");
    }

    /**
     * Also re-run from onEvent, so a second response builds a new adapter and picks the first
     * lesson again.
     */
    protected void loadDetail() {
        // The loading animation runs until either callback stops it.
        CommonUtils.setAnimationPlaying(loadingImage, true);
        final String url = HttpUtils.formatUrl(AppConstants.SKU_DETAIL_URL, userId, AppUtils.computeUserToken(userId), skuId);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                CommonUtils.setAnimationPlaying(loadingImage, false);
                onDetailLoaded(response);
                // Non-empty responses are saved in InterfaceCacheDao under the request URL.
                if (!TextUtils.isEmpty(response)) {
                    InterfaceCacheDao.getInstance().saveJson(url, response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.setAnimationPlaying(loadingImage, false);
                CommonUtils.showErrorTip(SkuDetailActivity.this, R.string.connect_server_fail);
            }
        }).setTag(toString());
    }

    /**
     * 解析课程详情，初始化列表及播放器
     */
    private void onDetailLoaded(String string) {
        SkuDetailRspModel model = HttpUtils.parseJson(string, SkuDetailRspModel.class);
        // A missing body is treated the same as a parse failure.
        if (model == null || model.res == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else {
            if ("0".equals(model.state)) {
                CommonUtils.showErrorTip(this, model.errmsg);
            } else {
                adapter = new SkuDetailAdapter(this, model.res);
                recyclerView.setAdapter(adapter);
                topBar.setTitle(model.res.title);
                // allowbuy_status 1 marks the course as not on sale, which blocks both the player
                // setup and the play button.
                notOnSale = (model.res.allowbuy_status == 1);
                hasNoMedia = hasNoMedia(model.res.detail_info);
                adapter = new SkuDetailAdapter(this, model.res);
                recyclerView.setAdapter(adapter);
                // The player is built only for a course that is on sale and has media; otherwise
                // videoView and mediaController stay null, which is why playLesson and the
                // video-area tap check them.
                if (!notOnSale && !hasNoMedia) {
                    initVideoPlayer();
                    // 可以观看
                    if (1==model.res.is_buy) {
                        mediaController.setFreeLook(true);
                    } else {
                        // For pay_type "1" the buy button stays unselected, so openBuyPage goes to
                        // the payment chooser.
                        if ("1".equals(model.res.pay_type)) {
                            buyButton.setText("付费观看");
                            completeText.setText("试看结束，购买后可免费观看");
                        } else if ("1".equals(model.res.vip_type) && !AppUtils.isCurrentUserTopVip()) {
                            // 会员可免费观看
                            buyButton.setText("开通会员");
                            completeText.setText("试看结束，会员可免费观看");
                            // Selected state tells openBuyPage to open the VIP page instead of the
                            // payment chooser.
                            buyButton.setSelected(true);
                        } else {
                            // 可免费观看
                            mediaController.setFreeLook(true);
                        }
                    }

                    // The first lesson gets position 0, so playLesson titles it "第1讲".
                    if (!AppUtils.isCollectionEmpty(model.res.detail_info)) {
                        PlistSkuModel firstItem = model.res.detail_info.get(0);
                        setCurrentLesson(new LessonItem(firstItem.media, firstItem.id, firstItem.title, 0));
                    }
                }
            }
        }
    }

    /**
     * 判断是否有课程视频播放
     */
    private boolean hasNoMedia(ArrayList<PlistSkuModel> list) {
        // Example: an empty list, or one holding only null items and items with empty media,
        // returns true; the first item with non-empty media makes it false.
        boolean result = true;
        if (!AppUtils.isCollectionEmpty(list)) {
            for (PlistSkuModel item : list) {
                if (item != null && !TextUtils.isEmpty(item.media)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Looked up only when playback is allowed; the info, error and completion events and the zoom
     * callback all come back to this activity.
     */
    private void initVideoPlayer() {
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        mediaController = (MediaLessonController) findViewById(R.id.mm_control);
        videoView.setOnClickListener(this);
        mediaController.setMediaPlayer(videoView);
        mediaController.setEnabled(true);
        mediaController.setZoomViewCallBack(this);
        videoView.setOnInfoListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
            case R.id.right_image:
                MobclickAgent.onEvent(getApplicationContext(), "share_lesson");
                showShareDialog();
                break;
            case R.id.fl_video_root:
                // Taps on the video area are ignored while an overlay is up or when no player was
                // built.
                if (completeLayout.getVisibility() == View.VISIBLE || loadingLayout.getVisibility() == View.VISIBLE || errorLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (mediaController == null) {
                    return;
                }
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    // Showing goes through the handler, where onMessage drops duplicate queued
                    // show requests.
                    handler.sendEmptyMessage(controlMessageWhat);
                }
                break;
            case R.id.iv_pause_toplay:
                if (hasNoMedia) {
                    return;
                }
                if (notOnSale) {
                    CommonUtils.showSnackbar(this, "尚未开售，敬请期待", PromptType.WARNING);
                    return;
                }
                if (currentLesson != null && currentLesson.mediaPath != null) {
                    // Off wifi the play button shows the mobile-data notice instead of playing.
                    if (AppUtils.isWifiConnected()) {
                        playLesson();
                    } else {
                        AppUtils.show3gNotice(this);
                    }
                }
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.tv_lesson_relook:
                // The pending auto-advance is cancelled first, so the replay is not cut short by
                // the next lesson.
                handler.removeMessages(completeMessageWhat);
                playLesson();
                break;
            case R.id.tv_lesson_buy:
                // The selected state set in onDetailLoaded picks the VIP page or the payment
                // chooser.
                openBuyPage(v.isSelected());
                break;
            case R.id.tv_video_error:
                playLesson();
                break;
        }
    }

    private void showShareDialog() {
        // Uses the title that onDetailLoaded put on the top bar.
        String title = topBar.getTitle();
        new ShareDialog(this).setShareUrl(AppConstants.SKU_SHARE_URL + skuId).setTitle(title).setText(title).setImageUrl(null).show();
    }

    /**
     * Does nothing when no player was built.
     */
    public void playLesson() {
        if (videoView == null) {
            return;
        }
        // The loading overlay stays up until onInfo or a delayed play message calls
        // showPlaybackUi.
        loadingLayout.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // Example: position 2 and title "X" give "第3讲：X".
        videoTitle.setText("第" + (currentLesson.position + 1) + "讲：" + currentLesson.title);
        lastPlayStartTime = System.currentTimeMillis();
        pauseToPlayView.setVisibility(View.GONE);
        // A downloaded copy with a stored path is played in place of the remote media path.
        DLPlistSkuModel lesson = DownloadChunkDao.getInstance().findById(currentLesson.lessonId);
        if (lesson != null && !TextUtils.isEmpty(lesson.lesson_dl_path)) {
            videoView.setVideoURI(Uri.parse(lesson.lesson_dl_path));
        } else {
            // A null media path becomes an empty URI; if the player reports an error for it,
            // onError skips to the next lesson.
            videoView.setVideoURI(Uri.parse(currentLesson.mediaPath == null ? "" : currentLesson.mediaPath));
        }
        videoView.requestFocus();
        videoView.start();
        // The play report is sent only for lessons that have a remote media path, even when the
        // local copy is what plays.
        if (!TextUtils.isEmpty(currentLesson.mediaPath)) {
            reportLessonStart(currentLesson.lessonId);
        }
    }

    /**
     * The response is ignored.
     */
    private void reportLessonStart(String lessonId) {
        String url = HttpUtils.formatUrl(AppConstants.LESSON_PLAY_REPORT_URL, userId, AppUtils.computeUserToken(userId), skuId, lessonId);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
            }
        }).setTag(toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // When a delayed play message is queued, the loading hold is still running: it is
        // cancelled and marked for onResume to post again.
        if (handler.hasMessages(playMessageWhat)) {
            handler.removeMessages(playMessageWhat);
            if (videoView != null) {
                videoView.pause();
            }
            resumePlayPending = true;
        } else {
            resumePlayPending = false;
            // Otherwise any pending auto-advance is saved and cancelled, and queued control-show
            // messages are dropped.
            resumeCompletePending = handler.hasMessages(completeMessageWhat);
            if (resumeCompletePending) {
                handler.removeMessages(completeMessageWhat);
            }
            handler.removeMessages(controlMessageWhat);
            if (videoView != null) {
                videoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Saved timers are posted again with the full 3000 ms, not the time they had left.
        if (resumeCompletePending) {
            handler.sendEmptyMessageDelayed(completeMessageWhat, 3000);
        }
        if (resumePlayPending) {
            handler.sendEmptyMessageDelayed(playMessageWhat, 3000);
        }

        // With an overlay up, the player is left paused and the controls stay hidden.
        if (completeLayout.getVisibility() == View.VISIBLE || loadingLayout.getVisibility() == View.VISIBLE || errorLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (videoView != null && mediaController != null) {
            // Playback resumes unless the user had paused it through the controller.
            if (!mediaController.isPaused()) {
                videoView.start();
            }
            handler.sendEmptyMessage(controlMessageWhat);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case controlMessageWhat:
                // Drops any further queued show requests so the controller is shown once.
                handler.removeMessages(controlMessageWhat);
                toggleControls(true);
                break;
            case playMessageWhat:
                // Reached when the loading hold from onInfo ends or a saved play timer fires after
                // onResume.
                videoView.requestFocus();
                videoView.start();
                showPlaybackUi();
                break;
            case completeMessageWhat:
                // The adapter moves on to the next lesson.
                adapter.playNextLesson();
                break;
        }
    }

    /**
     * The top bar is shown together with the controls only in full screen, but is hidden with them
     * in both modes.
     */
    private void toggleControls(boolean show) {
        if (show) {
            if (!mediaController.isShowing()) {
                mediaController.show();
                if (fullScreen) {
                    topBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mediaController.isShowing()) {
                mediaController.hide();
                topBar.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        LogUtil.debug("infooooooooooooo", what + "    ");
        // The buffering spinner is not shown over an overlay that is already visible.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (completeLayout.getVisibility() == View.VISIBLE || loadingLayout.getVisibility() == View.VISIBLE || errorLayout.getVisibility() == View.VISIBLE) {
                return true;
            }
            progressBar.setVisibility(View.VISIBLE);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            progressBar.setVisibility(View.GONE);
        } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // A rendered frame ends a run of not-ready lessons, so the next one may show the
            // snackbar again.
            notReadyToastShown = false;
            // When rendering starts in the background the video is held, and onResume posts the
            // play message.
            if (paused) {
                resumePlayPending = true;
                videoView.pause();
            } else {
                // Example: rendering starts 1200 ms after playLesson, so the video pauses and the
                // play message is posted in 1800 ms; at 3500 ms the overlay is hidden at once.
                long delay = System.currentTimeMillis() - lastPlayStartTime;
                if (delay >= 3000) {
                    showPlaybackUi();
                } else {
                    videoView.pause();
                    LogUtil.debug("infooooooooooooo", 3000 - delay + "   delated Time");
                    handler.sendEmptyMessageDelayed(playMessageWhat, 3000 - delay);
                }
            }
        }
        // Every info event is reported as handled.
        return true;
    }

    /**
     * Hides all overlays and the spinner and shows the controller, which is the single way back
     * from the loading state.
     */
    private void showPlaybackUi() {
        progressBar.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        mediaController.show();
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        onPlaybackFinished();
    }

    @Override
    public void onNearEnd() {
        // Stops playback before the natural end, then follows the same finish path as a
        // completion.
        videoView.stopPlayback();
        onPlaybackFinished();
    }

    private void onPlaybackFinished() {
        // A full-access lesson advances at once; a trial shows the trial-ended overlay with the
        // buy button and advances after 3000 ms unless relook or cancelCompleteTimer removes the
        // message.
        if (mediaController.freeLook) {
            handler.sendEmptyMessage(completeMessageWhat);
        } else {
            // 显示播放完成提示
            completeLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(completeMessageWhat, 3000);
        }
        // Reported as finished with duration 0; when the server confirms, the adapter marks this
        // position complete.
        reportWatchProgress(0, true, currentLesson.lessonId, currentLesson.position);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // The error overlay's retry button calls playLesson again.
        errorLayout.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        pauseToPlayView.setVisibility(View.GONE);
        // A lesson with no media path shows the snackbar once per run of such lessons and is
        // skipped.
        if (currentLesson != null && TextUtils.isEmpty(currentLesson.mediaPath)) {
            if (!notReadyToastShown) {
                CommonUtils.showSnackbar(this, "课程还未准备好，请等待更新", PromptType.WARNING);
                notReadyToastShown = true;
            }
            adapter.playNextLesson();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The player is stopped before super, and any exception is only logged so super.onDestroy
        // still runs.
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
            videoView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen and resets the zoom button.
        if (fullScreen) {
            mediaController.resetZoomButton();
            exitFullScreen();
        } else {
            try {
                if (videoView != null) {
                    // The position is read before stopPlayback and reported as unfinished.
                    int position = videoView.getCurrentPosition();
                    if (currentLesson != null) {
                        reportWatchProgress(position, false, currentLesson.lessonId, currentLesson.position);
                    }
                    videoView.stopPlayback();
                    videoView = null;
                }
            } catch (Exception e) {
                // The reference is cleared even when stopping fails.
                videoView = null;
            }
            super.onBackPressed();
        }
    }

    /**
     * Posts the progress with "lessonid" holding the course id and "detailid" the lesson id;
     * status is "1" for finished and "0" otherwise.
     */
    private void reportWatchProgress(final int duration, final boolean finished, String detailId, final int position) {
        String url = AppConstants.LESSON_PROGRESS_URL;
        android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>(6);
        params.put("uid", userId);
        params.put("gkptoken", AppUtils.computeUserToken(userId));
        params.put("lessonid", skuId);
        params.put("detailid", detailId);
        params.put("duration", String.valueOf(duration));
        params.put("status", finished ? "1" : "0");
        HttpUtils.getInstance().post(url, params, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                StrRspModel model = HttpUtils.parseJson(response, StrRspModel.class);
                if (model == null) {
                    return;
                }
                // Only a "1" result for a finished lesson marks it, and only while the activity is
                // not finishing.
                if ("1".equals(model.res)) {
                    if (!isFinishing() && finished) {
                        adapter.markLessonComplete(position);
                    }
                }
            }
        }).setTag(toString());
    }


    @Override
    public void onZoomClick(View view) {
        // Entering full screen swaps the action bar for the top bar, stretches the video root to
        // MATCH_PARENT and locks landscape with the sensor; the zoom view's selected state tracks
        // the mode.
        if (!fullScreen) {
            actionBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            view.setSelected(true);
            fullScreen = true;
            CommonUtils.hideKeyboard(getCurrentFocus());
            ViewGroup.LayoutParams params = videoRoot.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoRoot.setLayoutParams(params);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            view.setSelected(false);
            exitFullScreen();
        }
    }

    @Override
    public void onHidden() {
        if (fullScreen) {
            topBar.setVisibility(View.GONE);
        }
    }

    private void exitFullScreen() {
        // Restores the screen-width by 200 dp video box in portrait and shows the controls again
        // after 200 ms through the handler.
        fullScreen = false;
        handler.sendEmptyMessageDelayed(controlMessageWhat, 200);
        topBar.setVisibility(View.GONE);
        actionBar.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = videoRoot.getLayoutParams();
        params.width = normalVideoWidth;
        params.height = AppUtils.dpToPx(200f);
        videoRoot.setLayoutParams(params);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onTopBarClick(boolean isBack) {
        // The top bar's back and share actions reuse the same paths as the action bar.
        if (isBack) {
            onBackPressed();
        } else {
            showShareDialog();
        }
    }

    /**
     * Off wifi, with vipUser false and no downloaded copy, the play button is shown instead of
     * starting playback; in every other case the lesson plays at once.
     */
    public void setCurrentLesson(LessonItem lesson){
        currentLesson = lesson;
        DLPlistSkuModel local = DownloadChunkDao.getInstance().findById(currentLesson.lessonId);
        boolean cached = (local != null && !TextUtils.isEmpty(local.lesson_dl_path));
        if (!AppUtils.isWifiConnected() && !vipUser && !cached) {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            completeLayout.setVisibility(View.GONE);
            pauseToPlayView.setVisibility(View.VISIBLE);
        } else {
            playLesson();
        }
    }
    /**
     * The VIP branch opens the adapter's vip_url in BrowserActivity; the other starts
     * PayChooseActivity for the course with request code 99.
     */
    public void openBuyPage(boolean isVipBuy) {
        if (isVipBuy) {
            startActivity(new Intent(this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", adapter.skuDetail.vip_url));
        } else {
            startActivityForResult(new Intent(this, PayChooseActivity.class).putExtra("lessonid", skuId), 99);
        }
    }

    @Override
    public void onLoadMore() {
        if (noMoreComments) {
            CommonUtils.showSnackbar(this, "已加载全部评论", PromptType.SUCCESS);
            swipeLayout.setLoadingMore(false);
        } else {
            if (AppUtils.isNetworkConnected()) {
                loadComments(false);
            } else {
                CommonUtils.showSnackbar(this, "网络无连接", PromptType.WARNING);
                swipeLayout.setLoadingMore(false);
            }
        }
    }

    /**
     * Lets callers cancel a pending auto-advance to the next lesson.
     */
    public void cancelCompleteTimer() {
        if (handler.hasMessages(completeMessageWhat)) {
            handler.removeMessages(completeMessageWhat);
        }
    }

    public void onEvent(String s) {
        // Any other string event is ignored; this one reloads the course detail.
        if ("refreshUserInfo".equals(s)) {
            loadDetail();
        }
    }
}
