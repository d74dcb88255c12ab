/*
 * Shows a bottom bar that mirrors a bound MusicService: the current album title, a play/pause
 * icon, a circular progress ring, and links to the detail and playlist screens. bindMusicService
 * starts and binds the service. When it connects, a playback listener is registered whose
 * callbacks copy the service's current album and play state into the bar's fields and redraw it
 * through updateBar. A weak-referenced handler resyncs the bar 500 ms after binding and resets the
 * play icon 500 ms after a track completes. Clicks either drive the service through togglePlay or
 * open another activity, and unbindMusicService detaches the listener and unbinds.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.FMDetailActivity;
import com.jalsaza.universitystrategy.activity.FMPlayListActivity;
import com.jalsaza.universitystrategy.listener.OnPlayerListener;
import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;
import com.jalsaza.universitystrategy.service.MusicService;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViewMusicBottomBar extends LinearLayout implements View.OnClickListener {

    private ImageView playButton;


    private ImageView playListButton;
    private TextView titleView;
    private TextView detailView;
    private CircleProgressBar progressBar;
    /**
     * Stays null until onServiceConnected runs, so every service call below is guarded and does
     * nothing before the connection arrives.
     */
    private MusicService musicService;
    /**
     * playingAlbum holds what the service last reported as its current album; currentAlbum is what
     * the bar draws, and the callbacks set the two equal before redrawing.
     */
    private AlbumBean playingAlbum;
    private AlbumBean currentAlbum;
    private List<AlbumBean> playList;
    private boolean playing;
    /**
     * Album id handed to the detail screen. setPlayList sets it only when given a non-empty id,
     * and a click replaces it with the service's current album id when one exists.
     */
    private String fmId;
    /**
     * Only takes effect after bindMusicService calls bindService; onServiceDisconnected leaves
     * musicService as it is.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {

            // The cast requires the binder returned by MusicService to be its MusicBinder.
            musicService = ((MusicService.MusicBinder) service).getService();

            if (musicService != null) {
                musicService.setPlaybackListener(new OnPlayerListener() {


                    // Playback has started, so the bar takes the service's album, marks itself
                    // playing and redraws with the pause icon.
                    @Override
                    public void onPrepared() {
                        if (musicService != null) {
                            playingAlbum = musicService.getCurrentAlbum();
                            currentAlbum = playingAlbum;
                            playing = true;
                            updateBar(currentAlbum, playing);
                        }
                    }

                    @Override
                    public void onPlayPaused() {
                        playing = false;
                        if (musicService != null) {
                            playingAlbum = musicService.getCurrentAlbum();
                        }
                        currentAlbum = playingAlbum;
                        updateBar(currentAlbum, playing);
                    }

                    @Override
                    public void onPlayResumed() {
                        playing = true;
                        if (musicService != null) {
                            currentAlbum = musicService.getCurrentAlbum();
                        }
                        currentAlbum = playingAlbum;
                        updateBar(currentAlbum, playing);
                    }

                    @Override
                    public void onPlayStopped() {
                        if (musicService != null) {
                            currentAlbum = musicService.getCurrentAlbum();
                            currentAlbum = playingAlbum;
                            playing = false;
                            updateBar(currentAlbum, playing);
                        }
                    }

                    // Runs on every progress tick. The percentage goes straight to the ring, then
                    // refreshPlaying re-reads the album so the title stays current while playing.
                    @Override
                    public void onPlayProgress(long currentTime,
                                               long currentDuration, int progress) {
                        if (progressBar != null) {
                            progressBar.setProgress(progress);
                        }

                        if (musicService != null) {
                            currentAlbum = musicService.getCurrentAlbum();
                        }
                        currentAlbum = playingAlbum;
                        refreshPlaying();
                    }

                    @Override
                    public void onComplete() {

                        // Message 404 reaches BarHandler after 500 ms, which clears the playing
                        // flag and shows the play icon.
                        handler.sendEmptyMessageDelayed(404, 500);

                    }
                });
            }
        }

    };
    /**
     * Holds the bar only through a WeakReference, so delayed messages left in the queue do not
     * keep a detached bar alive.
     */
    private BarHandler handler;
    private ImageView picView;
    private LinearLayout centerLayout;
    private Context context;

    public ViewMusicBottomBar(Context context) {
        this(context, null);
    }

    /**
     * init must run before setClickListeners, because the listeners are attached to views that
     * findViews only assigns after inflation.
     */
    public ViewMusicBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setClickListeners();
    }

    private void setClickListeners() {
        playButton.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        playListButton.setOnClickListener(this);
        detailView.setOnClickListener(this);
        picView.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
    }

    private void init(Context context) {
        this.context=context;
        handler = new BarHandler(this);
        inflate(context, R.layout.view_music_bottom_bar, this);
        findViews();
        // At this point currentAlbum is null and playing is false, so the bar shows the play icon,
        // hides the detail link and keeps the layout's own title text.
        updateBar(currentAlbum, playing);
    }

    private void findViews() {
        playButton = (ImageView) findViewById(R.id.ivPlay);
        playListButton = (ImageView) findViewById(R.id.ivPlayList);
        titleView = (TextView) findViewById(R.id.tvFmTitle);
        detailView = (TextView) findViewById(R.id.tvShowDetail);
        progressBar = (CircleProgressBar) findViewById(R.id.mCircleProgressBar);
        picView = (ImageView) findViewById(R.id.ivMusicPic);
        centerLayout=(LinearLayout)findViewById(R.id.llBarCenter);
    }

    /**
     * Pulls the service's current album when connected (otherwise it keeps the last known one) and
     * redraws with the stored playing flag.
     */
    public void refreshPlaying() {
        if (musicService != null) {
            playingAlbum = musicService.getCurrentAlbum();
        }
        currentAlbum = playingAlbum;
        updateBar(currentAlbum, playing);
    }

    /**
     * The title changes only for a non-null album, so a null album leaves the previous title
     * showing. The detail link is visible only when the album has a non-empty id.
     */
    private void updateBar(AlbumBean currentMusic, boolean isPlaying) {
        playButton.setImageResource(isPlaying ? R.drawable.icon_fm_bar_pause
                : R.drawable.icon_fm_bar_play);
        if (currentMusic != null) {
            titleView.setText(currentMusic.title);
        }


        if (currentMusic == null || TextUtils.isEmpty(currentMusic.id)) {
            detailView.setVisibility(View.INVISIBLE);
        } else {
            detailView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The list is stored even while disconnected; togglePlay pushes the stored list to the service
     * again on each tap.
     */
    public void setPlayList(List<AlbumBean> playList, String fmId) {
        this.playList = playList;
        if (musicService != null)
            musicService.setPlaylist(playList);
        if (!TextUtils.isEmpty(fmId))
            this.fmId = fmId;
    }

    /**
     * Before connecting, this does nothing. With no network it shows a notice instead of playing.
     * If the player was released it restarts the current track; otherwise it flips play/pause.
     */
    public void togglePlay() {
        if (musicService != null) {
            musicService.setPlaylist(playList);
            if (AppUtils.isNetworkReady(getContext())) {
                if (musicService.isPlayerReleased()) {
                    musicService.playCurrentTrack();
                } else {
                    musicService.togglePlayPause();
                }
            } else {
                AppUtils.show3gNotice(getContext());
            }
        }
    }

    /**
     * If fm_id matches the album already playing, the current track is restarted or resumed.
     * Otherwise the matching playlist entry is started, and an id not found in playList starts
     * nothing.
     */
    public void playFm(String fm_id) {
        if (musicService != null) {
            AlbumBean bean = findAlbumById(fm_id);
            if (AppUtils.isNetworkReady(getContext())) {
                if (playingAlbum != null && playingAlbum.id.equals(fm_id)) {
                    musicService.setPlaylist(playList);
                    if (musicService.isPlayerReleased()) {
                        musicService.playCurrentTrack();
                    } else {
                        musicService.pauseOrResume(false);
                    }
                } else {
                    if (bean != null) {
                        musicService.startPlayback(bean, true);
                    }
                }
            } else {
                AppUtils.show3gNotice(getContext());
            }
        }
    }

    /**
     * Linear scan that returns the first entry whose id equals fm_id, skipping null entries; a
     * null list or no match yields null.
     */
    private AlbumBean findAlbumById(String fm_id) {
        if (playList != null) {
            for (AlbumBean bean : playList) {
                if (bean != null && bean.id.equals(fm_id)) {
                    return bean;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // The play button and the progress ring both toggle playback.
        switch (v.getId()) {
            case R.id.ivPlay:
            case R.id.mCircleProgressBar:
                togglePlay();
                break;
            case R.id.tvShowDetail:
            case R.id.ivMusicPic:
            case R.id.llBarCenter:
                // The service's current album id takes priority over the stored fmId, so the
                // detail screen opens for what is actually playing.
                if(musicService!=null&&musicService.getCurrentAlbum()!=null){
                    this.fmId=musicService.getCurrentAlbum().id;
                }

                if (!TextUtils.isEmpty(this.fmId)) {
                    getContext().startActivity(
                            new Intent(getContext(),
                                    FMDetailActivity.class).putExtra("fm_id",
                                    fmId).putExtra("isFromOtherPager", true));

                }
                break;
            case R.id.ivPlayList:
                if(musicService!=null){
                    // The service's list replaces the local one. The (ArrayList) cast used for the
                    // parcelable extra needs that list to be an ArrayList at runtime.
                    playList=musicService.getPlaylist();
                }
                if (!AppUtils.isCollectionEmpty(playList)) {
                    getContext().startActivity(
                            new Intent(getContext(),
                                    FMPlayListActivity.class)
                                    .putParcelableArrayListExtra("playList",
                                            (ArrayList) playList)
                                    .putExtra("type", 2));
                } else {
                    // Casting context to Activity means the bar must be created with an Activity
                    // context.
                    CommonUtils.showErrorTip((Activity) context, "播放列表没有音乐哦");
                }
                break;
        }
    }

    /**
     * Starting the service before binding keeps it running after the bar unbinds. Exceptions are
     * only printed. The 500 ms resync message is queued even if binding failed, and it updates
     * nothing unless the connection has arrived by then.
     */
    public void bindMusicService() {
        try {
            Intent intent = new Intent(context, MusicService.class);
            intent.setPackage("com.jalsaza.universitystrategy");
            if (serviceConnection != null) {
                context.startService(intent);
                context.bindService(intent,
                        serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessageDelayed(200, 500);
    }

    /**
     * The listener is cleared first so later playback callbacks no longer touch this view;
     * exceptions such as unbinding a connection that was never bound are caught and printed.
     */
    public void unbindMusicService() {
        try {
            if (musicService != null) {
                musicService.setPlaybackListener(null);
            }
            if (serviceConnection != null) {
                context.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class BarHandler extends Handler {
        WeakReference<ViewMusicBottomBar> barRef;

        public BarHandler(ViewMusicBottomBar bar) {
            barRef = new WeakReference<>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewMusicBottomBar bar = barRef.get();
            if (bar != null) {
                switch (msg.what) {
                    // Resync after binding: it reads both the play state and the album directly
                    // from the service, then redraws.
                    case 200:
                        if (bar.musicService != null) {
                            bar.playing = bar.musicService.isPlaying();
                            bar.playingAlbum = bar.musicService.getCurrentAlbum();
                            bar.currentAlbum = bar.playingAlbum;
                            bar.updateBar(bar.currentAlbum, bar.playing);
                        }
                        break;
                    // After completion only the flag and the icon change; the title and progress
                    // ring keep their last values.
                    case 404:
                        bar.playing = false;
                        bar.playButton.setImageResource(R.drawable.icon_fm_bar_play);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
