/*
 * Keeps one shared MediaPlayer behind a lazily created singleton and plays an album either from a
 * local file or from its music URL. The play call stores the album, and an AsyncTask then chooses
 * the source, resets the player and starts asynchronous preparation. onPrepared starts playback,
 * starts a repeating progress message, tells the listener, and attaches the completion listener.
 * ProgressHandler reports position, duration and percent to playbackListener about once a second
 * until stop, a recognised completion or a failed tick ends the loop. Every step reads the shared
 * currentAlbum, so its duration drives both the progress percentage and the end-of-track check.
 */
package com.jalsaza.universitystrategy.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.listener.OnPlayerListener;
import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private volatile static MusicPlayer instance;

	/**
	 * 进度的handler
	 */
	public ProgressHandler progressHandler = new ProgressHandler(this);

	/**
	 * Receives prepared, progress and stopped events; set directly or through setPlaybackListener,
	 * and null disables callbacks.
	 */
	public OnPlayerListener playbackListener;

	/**
	 * Written by play and read in the background for the URL and on callbacks for the duration.
	 */
	private AlbumBean currentAlbum;

	// 音乐播放器
	private MediaPlayer mediaPlayer;

	private MusicPlayer() {
		initPlayer();
	}

	public static MusicPlayer getInstance() {
		if (instance == null) {
			synchronized (MusicPlayer.class) {
				if (instance == null) {
					instance = new MusicPlayer();
				}
			}
		}
		return instance;
	}

	// 初始化播放器
	private void initPlayer() {
		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		// Completion is left unhandled until onPrepared attaches it, so a reset player does not
		// report completion.
		mediaPlayer.setOnCompletionListener(null);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.reset();
	}

	// 重置播放器
	private void resetPlayer() {
		// The completion listener is detached before stopping, so this stop is not handled as the
		// end of a track.
		mediaPlayer.setOnCompletionListener(null);
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
	}

	private void reinitPlayer() {
		// The constructor always runs initPlayer and nothing sets mediaPlayer back to null, so
		// later calls take the reset branch.
		if (mediaPlayer == null) {
			initPlayer();
		} else {
			resetPlayer();
		}
	}


	public void setPlaybackListener(OnPlayerListener playbackListener) {
		this.playbackListener = playbackListener;
	}


	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public AlbumBean getCurrentAlbum() {
		return currentAlbum;
	}

	public synchronized void play(AlbumBean currentAlbum) {
		this.currentAlbum = currentAlbum;
        LogUtil.debug("test","playMusic=====>是不是主线程："+(Looper.myLooper() == Looper.getMainLooper()));

        // Source selection, reset and prepare run on an AsyncTask worker thread.
        playInBackground(this.currentAlbum);

	}

	private synchronized void playInBackground(final AlbumBean album) {
		new AsyncTask<AlbumBean, Void, Void>() {
			@Override
			protected Void doInBackground(AlbumBean... albums) {
				if (albums != null && albums.length >= 1) {
					String playPath = AppUtils.getAlbumLocalPath(albums[0]);

					try {
						// A non-empty local path wins; otherwise the network URL in
						// currentAlbum.music is used.
						if (!TextUtils.isEmpty(playPath)) {
							playLocalMusic(playPath);
						} else {
							playNetMusic();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

		}.execute(album);
	}

	/**
	 * 播放在线音乐
	 */
	private synchronized void playNetMusic() {

        LogUtil.debug("test","playNetMusic=====>是不是主线程："+(Looper.myLooper() == Looper.getMainLooper()));

		reinitPlayer();
		// With an empty URL no source is set and nothing is prepared, so no callbacks follow.
		if (!TextUtils.isEmpty(currentAlbum.music)) {
			try {
				mediaPlayer.setDataSource(GKApplication.getInstance(), Uri.parse(currentAlbum.music));
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (mediaPlayer != null)
					mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	private synchronized void playLocalMusic(String playPath) {
        LogUtil.debug("test","playLocalMusic=====>是不是主线程："+(Looper.myLooper() == Looper.getMainLooper()));

		reinitPlayer();
		try {
			final File file = new File(playPath);
			// When the file is missing no data source is set before prepareAsync; errors from
			// either step are printed and swallowed.
			if (file.exists()) {
				if (mediaPlayer != null)
					mediaPlayer.setDataSource(GKApplication.getInstance(), Uri.fromFile(file));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mediaPlayer != null)
				mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {

        LogUtil.debug("test","stop=====>是不是主线程："+(Looper.myLooper() == Looper.getMainLooper()));

        // Removing message 123 ends the progress loop.
        progressHandler.removeMessages(123);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

    }


	public void seekTo(int position) {

        LogUtil.debug("test","seekTo=====>是不是主线程："+(Looper.myLooper() == Looper.getMainLooper()));

        // Progress resumes 500 ms after a seek.
        progressHandler.removeMessages(123);
        progressHandler.sendEmptyMessageDelayed(123, 500);

        if(mediaPlayer != null){
            mediaPlayer.seekTo(position);
        }
    }

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

        LogUtil.debug("test","onPrepared=====>是不是主线程："+(Looper.myLooper() == Looper.getMainLooper()));

		mediaPlayer.start();
        progressHandler.removeMessages(123);
		progressHandler.sendEmptyMessageDelayed(123, 500);
		if (playbackListener != null)
			playbackListener.onPrepared();
		// Attached only now, after playback has started, so completion is handled for prepared
		// tracks only.
		this.mediaPlayer.setOnCompletionListener(this);

	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {

        LogUtil.debug("test","onCompletion=====>是不是主线程："+(Looper.myLooper() == Looper.getMainLooper()));

		// The track counts as finished only past 85% of the album duration, e.g. a duration of
		// 200000 ms needs position 170000 or more; an earlier completion is ignored.
		if (mediaPlayer != null && mediaPlayer.getCurrentPosition() >= AppUtils.parseDurationMillis(getCurrentAlbum() == null ? "0" : getCurrentAlbum().duration) * 0.85) {
            if (playbackListener != null) {
                playbackListener.onPlayStopped();
            }
            mediaPlayer.stop();
            progressHandler.removeMessages(123);
            this.mediaPlayer.setOnCompletionListener(null);
        }

	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

        LogUtil.debug("test","onError=====>是不是主线程："+(Looper.myLooper() == Looper.getMainLooper()));

		// Returning false makes MediaPlayer call the completion listener next, if one is attached.
		return false;
	}

	/**
	 * The weak reference keeps pending messages from holding the player alive; the no-argument
	 * Handler binds to the looper of the thread that builds the player.
	 */
	private static class ProgressHandler extends Handler {
		private WeakReference<MusicPlayer> playerRef;

		public ProgressHandler(MusicPlayer player) {
			this.playerRef = new WeakReference<>(player);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MusicPlayer weakRefPlayer = playerRef.get();
			switch (msg.what) {
				case 123:
					if (weakRefPlayer != null) {
						try {
							int mCurPostion = weakRefPlayer.getMediaPlayer() == null ? 0 : weakRefPlayer.getMediaPlayer().getCurrentPosition();// 当前的歌曲的播放位置
							// Percent comes from integer division, e.g. 30000 of 120000 ms gives
							// 25; a zero duration throws here, which skips the reschedule and ends
							// the loop.
							long percent = mCurPostion * 100 / AppUtils.parseDurationMillis(weakRefPlayer.getCurrentAlbum() == null ? "0" : weakRefPlayer.getCurrentAlbum().duration);
                            if (weakRefPlayer.playbackListener != null)
								weakRefPlayer.playbackListener.onPlayProgress(mCurPostion, AppUtils.parseDurationMillis(weakRefPlayer.getCurrentAlbum().duration), (int) percent);
							// Each tick queues the next, so updates arrive about every 1000 ms
							// until message 123 is removed.
							weakRefPlayer.progressHandler.sendEmptyMessageDelayed(123, 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
			}
		}
	}

    /**
     * Restarts the progress loop with its first tick one second later.
     */
    public void resetHandler(){
        LogUtil.debug("test","resetHandler=====>是不是主线程："+(Looper.myLooper() == Looper.getMainLooper()));

        if(progressHandler != null){
            progressHandler.removeMessages(123);
            progressHandler.sendEmptyMessageDelayed(123, 1000);
        }
    }
}
