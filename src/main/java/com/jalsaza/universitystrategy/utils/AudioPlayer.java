/*
 * Plays a remote audio URL through one MediaPlayer held by a lazily created singleton. A play call
 * stores the optional completion listener and prepares the source on an AsyncTask background
 * thread. onPrepared then starts playback, and onCompletion stops the player and notifies the
 * listener. Since the player and listener are shared, each play call resets the current track and
 * replaces the previous listener.
 */
package com.jalsaza.universitystrategy.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.listener.OnActionListener;

/**
 * 音频播放
 */
public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private MediaPlayer player;
    private OnActionListener listener;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AudioPlayer instance;

    private AudioPlayer() {
        initPlayer();
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            //加锁进行同步
            synchronized (AudioPlayer.class) {
                // Rechecked under the lock because another thread may have created the instance in
                // between.
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    private void initPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnBufferingUpdateListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.reset();
    }

    /**
     * 播放url
     *
     * @param url 远程url
     */
    public void play(String url) {
        playWithListener(url, null);
    }

    /**
     * 播放url
     *
     * @param url 远程url
     */
    public void playWithListener(String url, OnActionListener listener) {
        // play passes null here, so a plain play also clears any earlier completion callback.
        this.listener = listener;
        playAsync(url);
    }

    /**
     * 异步播放
     *
     * @param url
     */
    private void playAsync(final String url) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    prepareSource(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Resets first because setDataSource is only accepted in the idle state. An empty url leaves
     * the player reset and silent. Failures in setDataSource or prepare are only logged, so
     * playback simply does not start.
     */
    private void prepareSource(String url) {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                player.stop();
            }
            player.reset();
        }
        if (player == null) {
            initPlayer();
        }
        if (!TextUtils.isEmpty(url)) {
            try {
                player.setDataSource(GKApplication.getInstance(), Uri.parse(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (player != null) {
                try {
                    player.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.stop();
        if (listener != null) {
            listener.onAction();
        }
    }
}
