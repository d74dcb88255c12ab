/*
 * Shows one FM album's detail page: it fetches the album's detail JSON by id, renders the HTML
 * body in a WebView added at runtime, and drives a bound music service and a bound download
 * service from the bottom player controls. Control starts in initView, or in a later onResume for
 * a push launch that went through login first; both build the views and call loadFmDetail. A
 * successful response is cached and parsed into currentAlbum, and a background task then hands the
 * playlist to the music service and sets the play and download icons. Services are bound in each
 * onResume and unbound in each onPause, and their callbacks (onPrepared, onPlayProgress,
 * onFinished) write back into the same fields. fmId tracks the album on screen; when the service
 * reports another album, fmId is reassigned and the detail reloaded, with isRequesting allowing
 * one request at a time.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseBrowserActivity;
import com.jalsaza.universitystrategy.database.MusicDownLoadDao;
import com.jalsaza.universitystrategy.database.MusicDownTaskDao;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.listener.OnStringListener;
import com.jalsaza.universitystrategy.listener.OnEventListener;
import com.jalsaza.universitystrategy.listener.OnPlayerListener;
import com.jalsaza.universitystrategy.model.MyInterface.StringResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;
import com.jalsaza.universitystrategy.model.interfaceModel.FmDetailResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitystrategy.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.service.DownLoadService;
import com.jalsaza.universitystrategy.service.MusicService;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.PermissionManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.PeriscopeLayout;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.constants.ConfigLimits;
import com.jalsaza.universitystrategy.AppConstants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FMDetailActivity extends BaseBrowserActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnStringListener, OnEventListener, OnPlayerListener {
    /**
     * Background task started by each successful parse to finish setup once the music service is
     * bound; onStop cancels it.
     */
    private AsyncTask loadTask;
    /**
     * fmId is the album shown or about to be shown, and is reassigned by the playlist result and
     * by service callbacks; goodNum keeps the server's like count as a string so it can be
     * incremented locally after a like.
     */
    private String fmId, goodNum, fmTitle;
    private List<AlbumBean> albumList;
    private UserInfoModelNew userInfo;
    private MusicService musicService;
    private DownLoadService downLoadService;
    /**
     * currentAlbum is rebuilt from every parsed detail response; playingAlbum is the last album
     * the music service reported, which can differ while the user browses another album.
     */
    private AlbumBean currentAlbum, playingAlbum;
    private BaseActivity.ActivityHandler handler;
    private TaskShareBean shareParams;
    private RelativeLayout rootLayout;
    private WebView webView;
    private ImageView playImage, preImage, nextImage, downloadImage, playListImage;
    private SeekBar seekBar;
    private TextView totalTimeText, playTimeText, goodNumberText;
    private PeriscopeLayout periscopeLayout;
    private LoadingDialog progressDialog;
    /**
     * Launch flags from the intent, plus initialized, which stops initViews from running twice.
     */
    private boolean isPush, isFromOtherPager, initialized, needPlay;
    /**
     * isRequesting blocks overlapping detail loads; skipNextUpdate swallows one album sync after
     * the playlist screen returns; isFirstResume separates the first onResume from later ones;
     * isProgressSynced records whether the play clock was anchored to real progress for the
     * current album.
     */
    private boolean isRequesting = false, skipNextUpdate = false, isFirstResume = true, isProgressSynced = false;
    /**
     * The two click times feed the prev and next throttles, where zero means never clicked;
     * playPosition is the estimated play position in milliseconds shown in playTimeText.
     */
    private long lastPrevClickTime = 0, lastNextClickTime = 0, playPosition;
    /**
     * Counters of refused rapid clicks for each skip button, and the timeout handed to the loading
     * dialog each time it is shown.
     */
    private int prevClickCount = 0, nextClickCount = 0, loadingTimeout = 10000;

    @Override
    protected int setContentView() {
        return R.layout.activity_fm_detail;
    }

    /**
     * Reads the launch extras and registers with EventBus so that a posted "finish" string closes
     * this page through onEvent.
     */
    @Override
    protected void initData() {
        MobclickAgent.onEvent(this, "fm_detail");
        de.greenrobot.event.EventBus.getDefault().register(this);
        setActionBarEnabled(true);
        fmId = getIntent().getStringExtra("fm_id");
        isPush = getIntent().getBooleanExtra("isPush", false);
        needPlay = getIntent().getBooleanExtra("needPlay", false);
        isFromOtherPager = getIntent().getBooleanExtra("isFromOtherPager", false);
        shareParams = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
    }

    /**
     * Builds the page once and sets initialized, so a later onResume does not build it again.
     * userInfo is read here and is needed to build every detail URL.
     */
    private void initViews() {
        initialized = true;
        handler = new BaseActivity.ActivityHandler(this);
        userInfo = SpUtils.getUserInfo();
        actionBars.setLeftImgBack(this);
        actionBars.getRightImage().setVisibility(View.VISIBLE);
        actionBars.getRightImage().setImageResource(R.drawable.ic_share_0);
        actionBars.getRightImage().setOnClickListener(this);
        // The WebView is created in code and placed above the bottom control bar with 14dp side
        // margins; onDestroy removes it from rootLayout before destroying it.
        webView = new WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(AppUtils.dpToPx(14), 0, AppUtils.dpToPx(14), 0);
        params.addRule(RelativeLayout.ABOVE, R.id.llBottom);
        webView.setLayoutParams(params);
        initWebView(webView, this);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_fm_root);
        // Index 1 puts the WebView right after the root's first child in drawing order, so later
        // children draw on top of it.
        rootLayout.addView(webView, 1);
        playImage = (ImageView) findViewById(R.id.ivPlay);
        preImage = (ImageView) findViewById(R.id.ivMusicPre);
        nextImage = (ImageView) findViewById(R.id.ivMusicNext);
        downloadImage = (ImageView) findViewById(R.id.ivMusicDown);
        seekBar = (SeekBar) findViewById(R.id.mSeekBar);
        playListImage = (ImageView) findViewById(R.id.ivMusicList);
        totalTimeText = (TextView) findViewById(R.id.tvTotalTime);
        playTimeText = (TextView) findViewById(R.id.tvPlayTime);
        goodNumberText = (TextView) findViewById(R.id.tvGoodNumber);
        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);
        // The first load shows the inline loading state and syncs the play state. It also starts
        // playback at once when the caller passed needPlay.
        loadFmDetail(fmId, true, false, true, needPlay);
        bindListeners();
    }


    private void bindListeners() {
        playImage.setOnClickListener(this);
        playListImage.setOnClickListener(this);
        preImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        goodNumberText.setOnClickListener(this);
        downloadImage.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * A push launch without a login opens the login screen and skips building the views; onResume
     * builds them when the user comes back.
     */
    @Override
    public void initView(Bundle bundle) {
        if (isPush && !AppUtils.isUserLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class).putExtra("isPush", true));
        } else {
            initViews();
        }
        // playListImage is set only if initViews ran. When the views exist but there is no
        // network, the page closes itself after 2 seconds.
        if (playListImage != null && !AppUtils.isNetworkConnected()) {
            playListImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 2000);
        }
    }

    /**
     * Handles three self-sent codes: 220 advances the play clock, 120 syncs the page with the
     * service's album, and 530 refreshes the play button icon.
     */
    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            // While the service plays, the shown time moves on by 1000 ms each second and the
            // message reschedules itself. This only estimates the position between the anchors
            // that onPlayProgress sets, and the loop stops by itself once playback stops.
            case 220:
                if (musicService != null && musicService.isPlaying()) {
                    playTimeText.setText(AppUtils.formatDuration(playPosition));
                    playPosition += 1000;
                    handler.sendEmptyMessageDelayed(220, 1000);
                } else {
                    playTimeText.setText(AppUtils.formatDuration(0));
                }
                break;
            case 120:
                syncPlayingAlbum();
                break;
            case 530:
                // The play icon shows only when the shown album is loaded in the service but
                // paused; in every other case, including another album playing or none, the pause
                // icon shows.
                playImage.setImageResource(isCurrentAlbumPaused() ? R.drawable.icon_fm_item_play : R.drawable.icon_fm_item_pause);
                break;
        }
        super.onMessage(msg);
    }

    /**
     * Consumes a pending skipNextUpdate once. Otherwise, if the service's current album differs
     * from the shown one, the page switches to that album without a loading UI, play sync or
     * autoplay. An empty fmId skips the switch.
     */
    private void syncPlayingAlbum() {
        if (skipNextUpdate) {
            skipNextUpdate = false;
        } else if (musicService != null) {
            AlbumBean album = musicService.getCurrentAlbum();
            if (album != null && !TextUtils.isEmpty(fmId) && !album.id.equals(fmId)) {
                fmId = album.id;
                loadFmDetail(album.id, false, false, false, false);
            }
        }
    }

    /**
     * Called by EventBus for posted strings; only "finish" has an effect.
     */
    @SuppressWarnings("unused")
    public void onEvent(String event) {
        if ("finish".equals(event)) {
            finish();
        }
    }

    /**
     * Creates the dialog lazily, once per activity, using a double-checked lock on the dialog
     * class.
     */
    public LoadingDialog getProgressDialog() {
        if (progressDialog == null) {
            synchronized (LoadingDialog.class) {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(this);
                }
            }
        }
        return progressDialog;
    }

    /**
     * The dialog closes 2 seconds after the call, not at once.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissDelayed(2000);
        }
    }

    /**
     * On connect, keeps the service reference and registers this activity as its playback
     * listener. Disconnect does nothing, so the old reference stays set.
     */
    ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.MusicBinder) service).getService();
            attachMusicService(musicService);
        }
    };

    /**
     * Same pattern as the music connection, for the download service's event listener.
     */
    ServiceConnection downLoadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downLoadService = ((DownLoadService.DownloadBinder) service).getService();
            attachDownLoadService(downLoadService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void attachMusicService(MusicService musicService) {
        if (musicService != null) {
            musicService.setPlaybackListener(this);
        }
    }

    private void attachDownLoadService(DownLoadService downLoadService) {
        if (downLoadService != null) {
            downLoadService.setListener(this);
        }
    }

    /**
     * showLoading wins over showLoadingDialog. When offline the call only shows a toast, and while
     * another request is in flight it is dropped, not queued. needSyncState and needPlay are
     * passed through to updatePlayState after parsing.
     */
    private void loadFmDetail(String id, boolean showLoading, boolean showLoadingDialog, boolean needSyncState, boolean needPlay) {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showToast("当前网络不可用，请检查网络！");
        } else if (!isRequesting) {
            isRequesting = true;
            // The URL carries the user id, a token computed from that id, and the album id; the
            // same string is the cache key.
            final String url = HttpUtils.formatUrl(AppConstants.FM_DETAIL_URL, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id), id);
            if (!AppUtils.isNetworkConnected()) {
                loadFmDetailFromCache(url, needSyncState, needPlay);
            } else {
                if (showLoading) {
                    setLoading(true);
                } else if (showLoadingDialog && getProgressDialog() != null && !getProgressDialog().isShowing()) {
                    getProgressDialog().showLoading(80000, false, loadingTimeout);
                }
                HttpUtils.getInstance().request(url, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingDelayed();
                        dismissProgressDialog();
                        if (!TextUtils.isEmpty(response)) {
                            // Only non-empty responses are cached, and caching happens before
                            // parsing, so a body that fails to parse is still stored.
                            InterfaceCacheDao.getInstance().saveJson(url, response);
                        }
                        try {
                            parseFmDetail(response, needSyncState, needPlay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        hideLoadingDelayed();
                        dismissProgressDialog();
                        // On error isRequesting is released here; on success parseFmDetail
                        // releases it as its first step.
                        isRequesting = false;
                    }
                });
            }
        }
    }

    /**
     * Hides the inline loading state 1.5 seconds after a response, whether the response succeeded
     * or failed.
     */
    private void hideLoadingDelayed() {
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                });
            }
        }, 1500);
    }

    /**
     * Reads the JSON that an earlier successful request stored under the same URL. isRequesting is
     * released here when nothing is cached or parsing throws; otherwise parseFmDetail releases it.
     */
    private void loadFmDetailFromCache(String url, boolean needSyncState, boolean needPlay) {
        String json = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(json)) {
            try {
                parseFmDetail(json, needSyncState, needPlay);
            } catch (Exception e) {
                e.printStackTrace();
                isRequesting = false;
            }
        } else {
            isRequesting = false;
        }
    }

    /**
     * Releasing isRequesting first lets follow-up loads start even if parsing fails later.
     * Clearing isProgressSynced makes the next progress callback re-anchor the play clock.
     */
    private void parseFmDetail(String json, boolean needSyncState, boolean needPlay) {
        isRequesting = false;
        isProgressSynced = false;
        FmDetailResModel mResModel = HttpUtils.fromJson(json, FmDetailResModel.class);
        if (mResModel != null && mResModel.res != null) {
            FmDetailResModel.ResBean detailResBean = mResModel.res;
            // A fresh AlbumBean is built on every parse, copying six fields from the response; all
            // album id comparisons in this class read its id.
            currentAlbum = new AlbumBean();
            currentAlbum.id = detailResBean.id;
            currentAlbum.duration = detailResBean.duration;
            currentAlbum.music = detailResBean.music;
            currentAlbum.pic = detailResBean.pic;
            currentAlbum.size = detailResBean.size;
            currentAlbum.title = detailResBean.title;
            goodNum = detailResBean.good_num;
            fmTitle = detailResBean.title;
            actionBars.setTitleText(fmTitle);
            goodNumberText.setText(CommonUtils.formatCount(goodNum));
            // The detail's HTML body is loaded with a null base URL and UTF-8 encoding.
            webView.loadDataWithBaseURL(null, detailResBean.content, "text/html", "UTF-8", null);
            // The playlist is replaced only when the response carries a non-empty list, so a
            // detail without one keeps the previous playlist.
            if (!AppUtils.isCollectionEmpty(detailResBean.album)) {
                albumList = detailResBean.album;
            }
            // Binding starts in onResume and completes asynchronously, so the background step
            // waits once for 2 seconds if the service is still unbound. The UI-thread step then
            // pushes the playlist, updates the play state and the download icon. Any error there
            // is printed and dropped.
            loadTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return waitForMusicService((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    onLoadFinished((Void) result);
                }

                protected Void waitForMusicService(Void... params) {
                    if (musicService == null) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                protected void onLoadFinished(Void result) {
                    super.onPostExecute(result);
                    try {
                        if (musicService != null && !AppUtils.isCollectionEmpty(albumList)) {
                            musicService.setPlaylist(albumList);
                        }
                        updatePlayState(needSyncState, needPlay);
                        updateDownloadState();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * needPlay restarts playback with the shown album. Otherwise, with needSyncState and
     * AppUtils.isWifiConnected() true, a page opened from elsewhere plays its album unless the
     * service already plays that same album. With isWifiConnected() false, a different album that
     * is playing is stopped and the shown album set as current, so nothing streams without a tap.
     * The icon refresh is always scheduled 300 ms later, even when the service is unbound.
     */
    private void updatePlayState(boolean needSyncState, boolean needPlay) {
        if (musicService != null) {
            if (needPlay) {
                playAlbum();
            } else if (needSyncState) {
                playingAlbum = musicService.getPlayingAlbum();
                if (AppUtils.isWifiConnected()) {
                    if (isFromOtherPager) {
                        if (!musicService.isPlaying()) {
                            playAlbum();
                        } else {
                            if (playingAlbum != null) {
                                if (currentAlbum != null && !currentAlbum.id.equals(playingAlbum.id)) {
                                    playAlbum();
                                }
                            } else {
                                playAlbum();
                            }
                        }
                    }
                } else {
                    if (musicService.getPlayingAlbum() != null && !musicService.getPlayingAlbum().id.equals(fmId) && musicService.isPlaying()) {
                        musicService.stopPlayback();
                        musicService.setCurrentAlbum(currentAlbum);
                        playImage.setImageResource(R.drawable.icon_fm_item_play);
                    }
                }
            }
        }
        handler.sendEmptyMessageDelayed(530, 300);
    }

    /**
     * Stops any current playback before starting the shown album; callers must have checked that
     * musicService is non-null.
     */
    private void playAlbum() {
        musicService.stopPlayback();
        musicService.startPlayback(currentAlbum, true);
    }

    /**
     * The Boolean under tag_first is the downloaded flag that the download button reads; it starts
     * false on each call. It turns true only when the cache path is non-empty and the file exists,
     * so a stored record whose file is gone counts as not downloaded.
     */
    private void updateDownloadState() {
        downloadImage.setImageResource(R.drawable.icon_fm_download);
        downloadImage.setTag(R.id.tag_first, false);
        String path = MusicDownLoadDao.getInstance().getCachePath(currentAlbum);
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            downloadImage.setImageResource(R.drawable.icon_fm_download_finish);
            downloadImage.setTag(R.id.tag_first, true);
        }
    }

    /**
     * A push launch may have no app screen below it, so back starts the main screen and finishes
     * this one instead of popping.
     */
    @Override
    public void onBackPressed() {
        if (isPush) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Throttle for the previous-track button. The first click is always allowed. A click within
     * ConfigLimits.trackClickInterval ms of the last one is refused until trackClickMaxRefusals
     * refusals pile up; the next click then passes and the count resets. Every click, allowed or
     * not, restarts the window. If trackClickMaxRefusals were 3, rapid tapping would let one press
     * in four through.
     */
    private boolean isPrevClickAllowed() {
        boolean isAllowed = true;
        long time = System.currentTimeMillis();
        // A zero timestamp means the button was never pressed, so the first press passes without a
        // time comparison.
        if (lastPrevClickTime == 0) {
            prevClickCount = 0;
            lastPrevClickTime = time;
        } else {
            if (time - lastPrevClickTime < ConfigLimits.trackClickInterval && prevClickCount < ConfigLimits.trackClickMaxRefusals) {
                isAllowed = false;
                lastPrevClickTime = time;
                prevClickCount++;
            } else {
                lastPrevClickTime = time;
                prevClickCount = 0;
            }
        }
        return isAllowed;
    }

    /**
     * Same throttling rule as isPrevClickAllowed, with its own timestamp and counter, so the two
     * buttons are throttled independently.
     */
    private boolean isNextClickAllowed() {
        boolean isAllowed = true;
        long time = System.currentTimeMillis();
        if (lastNextClickTime == 0) {
            lastNextClickTime = time;
            nextClickCount = 0;
        } else {
            if (time - lastNextClickTime < ConfigLimits.trackClickInterval && nextClickCount < ConfigLimits.trackClickMaxRefusals) {
                isAllowed = false;
                lastNextClickTime = time;
                nextClickCount++;
            } else {
                lastNextClickTime = time;
                nextClickCount = 0;
            }
        }
        return isAllowed;
    }

    /**
     * Most controls first check connectivity and show a toast when there is none; the share button
     * checks it in showShareDialog and the like count in praise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.right_image:
                MobclickAgent.onEvent(this, "fm_share");
                showShareDialog();
                break;
            case R.id.tvGoodNumber:
                praise();
                break;
            case R.id.ivMusicList:
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils.showToast("当前网络不可用，请检查网络！");
                    break;
                }
                // Any running download is cancelled before the playlist opens. An empty playlist
                // shows an error tip instead of opening the list.
                if (downLoadService != null) {
                    downLoadService.cancelCurrentDownload();
                }
                if (AppUtils.isCollectionEmpty(albumList)) {
                    CommonUtils.showErrorTip(this, "播放列表为空！！！");
                } else {
                    Intent intent = new Intent(this, FMPlayListActivity.class);
                    intent.putExtra("type", 1);
                    intent.putParcelableArrayListExtra("playList", (ArrayList) albumList);
                    // Request code 200 is matched in onActivityResult, which reads the chosen
                    // album id.
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.ivMusicPre:
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils.showToast("当前网络不可用，请检查网络！");
                    break;
                }

                // A refused rapid click does nothing. An allowed one shows the loading dialog
                // before asking the service for the previous track, or shows a notice instead when
                // AppUtils.isNetworkReady refuses.
                if (isPrevClickAllowed()) {
                    if (musicService != null) {
                        if (AppUtils.isNetworkReady(this)) {
                            getProgressDialog().showLoading(80000, false, loadingTimeout);
                            musicService.playPrevious();
                        } else {
                            AppUtils.show3gNotice(this);
                        }
                    }
                }
                break;
            case R.id.ivPlay:
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils.showToast("当前网络不可用，请检查网络！");
                    break;
                }
                MobclickAgent.onEvent(this, "fm_play");
                // When isNetworkReady refuses, nothing is toggled; the notice appears only if the
                // service is bound and idle, so a playing track keeps playing.
                if (AppUtils.isNetworkReady(this)) {
                    togglePlay();
                } else if (musicService != null && !musicService.isPlaying()) {
                    AppUtils.show3gNotice(this);
                }
                break;
            case R.id.ivMusicNext:
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils.showToast("当前网络不可用，请检查网络！");
                    break;
                }
                LogUtil.info("test", "疯狂点击 next music！！");
                if (isNextClickAllowed()) {
                    if (musicService != null) {
                        if (AppUtils.isNetworkReady(this)) {
                            getProgressDialog().showLoading(80000, false, loadingTimeout);
                            musicService.playNext();
                        } else {
                            AppUtils.show3gNotice(this);
                        }
                    }
                }
                break;
            case R.id.ivMusicDown:
                // The download starts only when the permission call returns true and the tag says
                // not yet downloaded. A grant made later through the prompt does not start it, so
                // the user taps again.
                if (PermissionManager.getInstance().requestStoragePermission(this, PermissionManager.getInstance().storageRequestCode)) {
                    if (downloadImage != null && downloadImage.getTag(R.id.tag_first) != null) {
                        Object tag = downloadImage.getTag(R.id.tag_first);
                        if ((tag instanceof Boolean) && !(boolean) tag) {
                            startDownload();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Three cases: the shown album is playing, so pause; it is loaded but paused, so resume, or
     * restart if the player was released or the service holds another album; otherwise start it
     * fresh. Icons are set before the service calls, and the 530 refresh from service callbacks
     * corrects them later.
     */
    private void togglePlay() {
        if (musicService != null) {
            if (isCurrentAlbumPlaying()) {
                playImage.setImageResource(R.drawable.icon_fm_item_play);
                musicService.pausePlayback();
            } else if (isCurrentAlbumPaused()) {
                if (musicService.isPlayerReleased()) {
                    musicService.startPlayback(currentAlbum, true);
                } else {
                    if (musicService.getPlayingAlbum() != null && musicService.getPlayingAlbum().id.equals(fmId)) {
                        musicService.resumePlayback();
                    } else {
                        musicService.startPlayback(currentAlbum, true);
                    }
                }
                playImage.setImageResource(R.drawable.icon_fm_item_pause);
            } else if (currentAlbum != null) {
                playImage.setImageResource(R.drawable.icon_fm_item_pause);
                musicService.startPlayback(currentAlbum, true);
            }
        }
    }

    /**
     * True only when the service's current album has the shown album's id and the service reports
     * playing.
     */
    private boolean isCurrentAlbumPlaying() {
        boolean isPlaying = false;
        if (currentAlbum != null || musicService != null) {
            AlbumBean album = musicService.getCurrentAlbum();
            if (album != null && currentAlbum != null && currentAlbum.id.equals(album.id) && musicService.isPlaying()) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    /**
     * Compares against the service's playing album rather than its current album. Returns false
     * when the service is unbound, nothing is loaded, or another album is loaded.
     */
    private boolean isCurrentAlbumPaused() {
        boolean isPaused = false;
        if (currentAlbum != null) {
            AlbumBean playingAlbum = null;
            if (musicService != null) {
                playingAlbum = musicService.getPlayingAlbum();
            }
            if (playingAlbum != null && currentAlbum != null && currentAlbum.id.equals(playingAlbum.id) && !musicService.isPlaying()) {
                isPaused = true;
            }
        }
        return isPaused;
    }

    /**
     * Does nothing when the download service is not bound; otherwise it follows the same network
     * gate as the play controls.
     */
    private void startDownload() {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showToast("当前网络不可用，请检查网络！");
        } else if (downLoadService != null) {
            if (AppUtils.isNetworkReady(this)) {
                downloadCurrentAlbum();
            } else {
                AppUtils.show3gNotice(this);
            }
        }
    }

    /**
     * The task table decides the case. With no task, a record with downState 0 is inserted into
     * both the download table and the task table, and an idle service is told to resume so the
     * queue starts; a busy service just gets the item queued. An existing task shows either a
     * finished or an in-progress message.
     */
    private void downloadCurrentAlbum() {
        MusicDownBean model = MusicDownTaskDao.getInstance().findById(currentAlbum);
        if (model == null) {
            MusicDownBean downloadItem = MusicDownLoadDao.getInstance().toMusicDownBean(currentAlbum);
            downloadItem.downState = 0;
            MusicDownLoadDao.getInstance().insert(downloadItem);
            MusicDownBean taskItem = MusicDownLoadDao.getInstance().toMusicDownBean(currentAlbum);
            taskItem.downState = 0;
            MusicDownTaskDao.getInstance().insert(taskItem);
            if (downLoadService != null && downLoadService.isIdle()) {
                if (currentAlbum != null) {
                    CommonUtils.showSnackbar(this, "开始下载：" + currentAlbum.title, PromptType.WARNING);
                }
                downLoadService.resumeDownloads();
            } else if (currentAlbum != null) {
                CommonUtils.showSnackbar(this, currentAlbum.title + "已经添加到下载队列", PromptType.WARNING);
            }
        } else if (model.isDownFinished) {
            CommonUtils.showSnackbar(this, "当前文件已经下载完成，可到我的FM查看", PromptType.SUCCESS);
        } else {
            CommonUtils.showSnackbar(this, "正在下载，请耐心等待", PromptType.WARNING);
        }
    }

    /**
     * The share URL is built from fmId, and the text is the album title, or empty before any
     * detail has loaded. shareParams comes from the launch intent and may be absent.
     */
    private void showShareDialog() {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showToast("当前网络不可用，请检查网络！");
        } else {
            new ShareDialog(this)
                    .setImageUrl(null)
                    .setTitle("学途APP高考电台，最棒的高中生电台").setText(TextUtils.isEmpty(fmTitle) ? "" : fmTitle)
                    .setShareUrl(HttpUtils.formatUrl(AppConstants.FM_SHARE_URL, fmId))
                    .setTaskShareInfo(ShareDialog.ShareType.Task, shareParams)
                    .show();
        }
    }

    /**
     * The like animation runs before the request, and its failures are swallowed so the request is
     * still sent. The count changes only after the callback reports success.
     */
    private void praise() {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showToast("当前网络不可用，请检查网络！");
        } else {
            try {
                //点赞动画
                int[] location = new int[2];
                goodNumberText.getLocationInWindow(location);
                AppUtils.animateLikes(periscopeLayout, location, AppUtils.dpToPx(50));
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppUtils.likeComment(this, userInfo, fmId, new StringResulCallback() {
                @Override
                public void onStringResul(String objectId, boolean isSuccess) {
                    if (isSuccess) {
                        updateGoodNumber(true);
                    } else {
                        CommonUtils.showErrorTip(FMDetailActivity.this, "点赞失败！");
                    }
                }
            });
        }
    }

    /**
     * With needAdd, "41" becomes 42, formatted and stored back as "42". An empty count becomes
     * "0", not 1. A non-numeric count shows "0" but leaves goodNum as it was. Without needAdd the
     * stored count is just shown again.
     */
    private void updateGoodNumber(boolean needAdd) {
        if (needAdd) {
            try {
                if (TextUtils.isEmpty(goodNum)) {
                    goodNumberText.setText("0");
                    goodNum = "0";
                } else {
                    int count = Integer.parseInt(goodNum);
                    count++;
                    goodNumberText.setText(CommonUtils.formatCount(String.valueOf(count)));
                    goodNum = String.valueOf(count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                goodNumberText.setText("0");
            }
        } else {
            if (TextUtils.isEmpty(goodNum)) {
                goodNumberText.setText("0");
            } else {
                goodNumberText.setText(CommonUtils.formatCount(goodNum));
            }
        }
    }

    /**
     * Later resumes of a push launch build the views if login delayed them. Every other resume
     * asks for an album sync through message 120; on a push launch's first resume no handler
     * exists yet, so that is skipped. Services are bound on each resume because onPause unbinds
     * them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isPush && !isFirstResume) {
            if (!initialized) {
                initViews();
            }
            isProgressSynced = false;
        } else {
            isProgressSynced = false;
            if (handler != null) {
                handler.sendEmptyMessageAtTime(120, 500);
            }
        }
        bindServices();
        isFirstResume = false;
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Each service is started before it is bound, so it keeps running after onPause unbinds. The
     * listener is registered in the connection callback, not here. Failures are printed and do not
     * stop the other binding.
     */
    private void bindServices() {
        try {
            Intent musicServiceIntent = new Intent(this, MusicService.class);
            musicServiceIntent.setPackage("com.jalsaza.universitystrategy");
            if (musicServiceConnection != null) {
                startService(musicServiceIntent);
                bindService(musicServiceIntent, musicServiceConnection, Service.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent downLoadIntent = new Intent(this, DownLoadService.class);
            downLoadIntent.setPackage("com.jalsaza.universitystrategy");
            if (downLoadServiceConnection != null) {
                startService(downLoadIntent);
                bindService(downLoadIntent, downLoadServiceConnection, Service.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Unbinding first detaches this activity as the services' listener, so no callbacks arrive
        // while the page is paused.
        unbindServices();
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Listeners are cleared before unbinding. Unbind errors, such as unbinding a connection that
     * was never bound, are printed and ignored.
     */
    private void unbindServices() {
        if (musicService != null) {
            musicService.setPlaybackListener((OnPlayerListener) null);
        }
        if (downLoadService != null) {
            downLoadService.setListener((OnEventListener) null);
        }
        try {
            if (musicServiceConnection != null) {
                unbindService(musicServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (downLoadServiceConnection != null) {
                unbindService(downLoadServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling with interruption can wake the 2-second wait, and a cancelled AsyncTask skips
     * onPostExecute, so the play-state and download-icon updates are dropped.
     */
    @Override
    protected void onStop() {
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * The WebView was added in code, so it is removed from rootLayout before teardown. Both fields
     * stay null when the views were never built, and the catch absorbs that case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            rootLayout.removeView(webView);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onPageLoadEnded(String url) {

    }

    /**
     * Request 200 is the playlist screen. skipNextUpdate stops the sync that the coming onResume
     * sends from overriding the choice. A new album id reloads with the dialog and a play-state
     * sync and then reaches super; the same id, a missing id or no result returns without calling
     * super. Other codes go straight to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case 200:
                if (result != null) {
                    skipNextUpdate = true;
                    String id = result.getStringExtra("fm_id");
                    isFromOtherPager = result.getBooleanExtra("isFromOtherPager", false);
                    if (!TextUtils.isEmpty(id)) {
                        isProgressSynced = false;
                        if (!fmId.equals(id)) {
                            fmId = id;
                            loadFmDetail(fmId, false, true, true, false);
                            break;
                        }
                        return;
                    }
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * Only warns when storage permission is missing; a grant does not start the download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionManager.getInstance().storageRequestCode) {
            if (!PermissionManager.getInstance().hasStoragePermission(this)) {
                CommonUtils.showErrorTip(this, "没有读取sd卡权限，无法为您下载！");
            }
        }
    }

    /**
     * Reacts only to user drags. The album duration string is parsed to milliseconds T, and the
     * bar value is used as a percent: T = 300000 at 40 gives 120000 ms, which is shown and sought
     * to. A value of 100 or more skips to the next track behind the loading dialog.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && musicService != null) {
            int percent = progress;
            if (percent < 100) {
                try {
                    long time = AppUtils.parseDurationMillis(currentAlbum == null ? "0" : currentAlbum.duration);
                    int position = (int) (time * percent / 100);
                    playPosition = time * percent / 100;
                    if (playTimeText != null) {
                        playTimeText.setText(AppUtils.formatDuration(playPosition));
                    }
                    musicService.seekTo(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!getProgressDialog().isShowing()) {
                    getProgressDialog().showLoading(80000, false, loadingTimeout);
                }
                musicService.playNext();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A newly prepared track resets the clock and schedules an icon refresh. If the service
     * prepared an album other than the shown one, for example after next or previous, the page
     * follows it with a dialog load. isFromOtherPager is cleared so a later sync does not restart
     * playback.
     */
    @Override
    public void onPrepared() {
        playPosition = 0;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(530, 300);
        }
        if (musicService != null) {
            playingAlbum = musicService.getPlayingAlbum();
        }
        if (currentAlbum != null && playingAlbum != null && !playingAlbum.id.equals(currentAlbum.id)) {
            isFromOtherPager = false;
            fmId = playingAlbum.id;
            loadFmDetail(playingAlbum.id, false, true, false, false);
        }
    }

    @Override
    public void onProgress(String albumId, long current, long total, int percentage) {

    }

    @Override
    public void onPlayPaused() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(530, 300);
        }
    }

    @Override
    public void onPlayResumed() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(530, 300);
        }
    }

    @Override
    public void onPlayStopped() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(530, 300);
        }
    }

    /**
     * Runs only while playing, and the bar follows every callback even for another album. The
     * first callback after isProgressSynced is cleared re-anchors the clock: a parsed duration of
     * 200000 ms at 25 gives 50000 ms, and the 220 loop restarts from there.
     */
    @Override
    public void onPlayProgress(long time, long length, int percentage) {
        if (musicService != null && musicService.isPlaying()) {
            playingAlbum = musicService.getPlayingAlbum();
            seekBar.setProgress(percentage);
            if (currentAlbum != null && playingAlbum != null && currentAlbum.id.equals(playingAlbum.id)) {
                if (!TextUtils.isEmpty(currentAlbum.duration)) {
                    long totalTime = AppUtils.parseDurationMillis(currentAlbum.duration);
                    if (!isProgressSynced) {
                        playPosition = totalTime * percentage / 100;
                        handler.removeMessages(220);
                        handler.sendEmptyMessageDelayed(220, 0);
                        totalTimeText.setText(currentAlbum.duration);
                        playTimeText.setText(AppUtils.formatDuration(playPosition));
                        isProgressSynced = true;
                    }
                    // fmId can already point elsewhere while the shown detail still matches the
                    // playing album. In that case fmId is pulled back to the playing album and its
                    // detail is reloaded.
                    if (!fmId.equals(playingAlbum.id)) {
                        isProgressSynced = false;
                        fmId = playingAlbum.id;
                        isFromOtherPager = false;
                        loadFmDetail(playingAlbum.id, false, true, true, false);
                    }
                }
            }
        }
    }

    /**
     * Only the icon is reset here; the 220 clock loop stops by itself once the service no longer
     * reports playing.
     */
    @Override
    public void onComplete() {
        playImage.setImageResource(R.drawable.icon_fm_item_play);
    }

    @Override
    public void onFinished(String albumId) {
        // albumId must not be null. Download callbacks may come off the UI thread, hence
        // runOnUiThread. Only the album on screen is marked.
        if (albumId.equals(fmId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Setting the tag to true makes later taps on the download button do nothing
                    // for this album.
                    downloadImage.setImageResource(R.drawable.icon_fm_download_finish);
                    downloadImage.setTag(R.id.tag_first, true);
                    CommonUtils.showSnackbar(FMDetailActivity.this, "完成下载，快去听听", PromptType.SUCCESS);
                }
            });
        }
    }
}
