/*
 * Downloads audio albums one at a time on a worker thread and keeps two tables in step.
 * MusicDownLoadDao holds every requested album with its progress and file path, and
 * MusicDownTaskDao holds the pending queue. enqueueDownload records the album in both tables. It
 * then either starts a FileDownloader thread when idle or preempts a running download of a
 * different album. A finished download is marked done and removed from the queue, and
 * resumeDownloads then picks the earliest remaining task, so the queue drains itself; service
 * starts and connectivity changes also call resumeDownloads.
 */
package com.jalsaza.universitystrategy.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.database.MusicDownLoadDao;
import com.jalsaza.universitystrategy.database.MusicDownTaskDao;
import com.jalsaza.universitystrategy.listener.OnCheckListener;
import com.jalsaza.universitystrategy.listener.OnEventListener;
import com.jalsaza.universitystrategy.listener.OnSelectListener;
import com.jalsaza.universitystrategy.listener.OnToggleListener;
import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;
import com.jalsaza.universitystrategy.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.FileDownloader;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.io.File;

/**
 * 音频下载服务
 *
 */
public class DownLoadService extends Service {
	
	private OnEventListener listener;
	private FileDownloader downloader;
	private AlbumBean currentAlbum;
	private ConnectivityManager connectivityManager;
	/**
	 * Percent last written to the database; writes are skipped while the percent is unchanged, and
	 * each accepted enqueue resets it to 0.
	 */
	private int lastProgress = 0; // 上一次下载的进度
	/**
	 * enqueueDownload reads this to drop a repeat request for the same album in the gap when the
	 * downloader field is still null or still the old paused one.
	 */
	private volatile boolean starting = false; // 下载线程已启动但尚未创建downloader

	@Override
	public IBinder onBind(Intent arg0) {
		return new DownloadBinder();
	}	
	
	@Override
	public int onStartCommand(Intent intent,int flag,int startId) {
		resumeDownloads();
		return super.onStartCommand(intent,flag,startId);
	}
	
	//网络状态监听
	private DownLoadNetWorkStateReceiver networkReceiver = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			networkReceiver = new DownLoadNetWorkStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			this.registerReceiver(networkReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			if(networkReceiver != null)
			   this.unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	public void setListener(OnEventListener listener) {
		this.listener = listener;
	}

	public AlbumBean getCurrentAlbum() {
		return currentAlbum;
	}
	
	public boolean isIdle() {
		// Idle means no downloader exists yet or the current one is paused; enqueueDownload and
		// the network receiver use this to choose between starting and preempting.
		return downloader == null || downloader.isPaused();
	}

	/**
	 * 尝试恢复下载
	 */
	public void resumeDownloads() {
		// Only the earliest queued task is restarted; the rest wait until the finish callback
		// calls this again.
		MusicDownBean downAlbum = MusicDownTaskDao.getInstance().findEarliest();
		if (downAlbum != null) {
			AlbumBean album = MusicDownTaskDao.getInstance().toAlbumBean(downAlbum);
			if (album != null) {
				enqueueDownload(album);
			}
		}
	}

	/**
	 * 下载音频
	 * 
	 * @param album
	 */
	public void enqueueDownload(AlbumBean album) {
		enqueueDownload(album, null);
	}

	/**
	 * 下载音频, 并向指定监听回传下载状态
	 * 
	 * @param album
	 * @param listener
	 */
	public void enqueueDownload(AlbumBean album, OnEventListener listener) {
		if (album == null || TextUtils.isEmpty(album.id)) {
			return;
		}

		// 先保存到已下载列表数据库
		if (MusicDownLoadDao.getInstance().findById(album) == null) {
			MusicDownBean down = MusicDownLoadDao.getInstance().toMusicDownBean(album);
			MusicDownLoadDao.getInstance().insert(down);
		}

		// 打开下载队列表
		if (MusicDownTaskDao.getInstance().findById(album) == null) {
			MusicDownBean down = MusicDownLoadDao.getInstance().toMusicDownBean(album);
			// The queue row's downState records whether the request had to wait: 0 while another
			// download runs, 1 when the service is free to start it.
			if (downloader != null && !downloader.isPaused()) {
				// 系统正在下载繁忙状态
				down.downState = 0;
			} else {
				// 系统空闲状态
				down.downState = 1;
			}
			MusicDownTaskDao.getInstance().insert(down);
		} else {
			// An album already in the queue gets its downState refreshed by the same idle-or-busy
			// rule.
			if (downloader == null || downloader != null && downloader.isPaused()) {
				// 系统空闲状态
				MusicDownTaskDao.getInstance().updateDownState(album, 1);
			} else {
				// 系统繁忙
				MusicDownTaskDao.getInstance().updateDownState(album, 0);
			}
		}

		if (downloader == null || downloader != null && downloader.isPaused()) {
			// While a worker is still starting for this same album, the repeat request returns
			// before lastProgress is reset.
			if (starting && currentAlbum != null && album.id.equals(currentAlbum.id)) {
				return;
			}
			starting = true;
			new Thread(new AlbumDownloadTask(album, listener)).start();
			currentAlbum = album;
		} else {
			// 正在下载同一音频
			if (currentAlbum != null && album.id.equals(currentAlbum.id)) {
				return;
			}
			// 停止当前下载, 并下载当前请求
			downloader.pause();
			downloader.cancel();
			new Thread(new AlbumDownloadTask(album, listener)).start();
			currentAlbum = album;
		}
		lastProgress = 0;
	}

	public void cancelCurrentDownload() {
		cancelDownload(currentAlbum);
	}
	
	public void cancelDownload(AlbumBean album) {
		if (downloader != null) {
			downloader.pause();
		}
		if (album != null) {
			MusicDownTaskDao.getInstance().deleteById(album);
		}
	}

	private final class AlbumDownloadTask implements Runnable {
		private AlbumBean album;
		private OnEventListener listener;

		public AlbumDownloadTask(AlbumBean album, OnEventListener listener) {
			this.album = album;
			this.listener = listener;
		}

		public void run() {
			try {
				String path = FileUtils2.getGkbFmPath();
				File file = new File(path);
				if (!file.exists()) {
					// The mkdirs result is only logged; the download goes ahead either way.
					boolean created = file.mkdirs();
					LogUtil.info("test", "创建文件夹==》"+created);
				} 
				LogUtil.info("test", "下载的音乐是==》"+album.title+"       "+album.music);
				
				// The new downloader replaces the shared field before starting is cleared, so from
				// here on isIdle and enqueueDownload see it.
				downloader = new FileDownloader(GKApplication.getInstance(), album.music, file, 1);
				starting = false;
				downloader.download(new OnSelectListener() {
					@Override
					public void onSelected(int progress) {
						// 百分比1-100
						int percent = progress * 100 / downloader.fileSize;
						// Progress goes both to the service-wide listener and to the one passed
						// with this request, and either may be null.
						if (DownLoadService.this.listener != null) {
							DownLoadService.this.listener.onProgress(album.id, 0, 0, percent);
						}
						if (listener != null) {
							listener.onProgress(album.id, 0, 0, percent);
						}

						// 避免重复刷新
						if (lastProgress != percent) {
							// 更新数据库
							updateProgress(album, percent);

							lastProgress = percent;
						}
					}
				}, new OnCheckListener() {

					@Override
					public void onChecked(boolean  finished) {
						if (finished) {
							// 下载完毕, 保存相关记录
							MusicDownBean down = MusicDownLoadDao.getInstance().toMusicDownBean(album);
							// On completion the file path is stored with the finished flag. The
							// task row is then deleted so that resumeDownloads will not pick it
							// again.
							down.cachePath = downloader.targetFile.getAbsolutePath();
							MusicDownLoadDao.getInstance().updateDownFinished(down, true);
							MusicDownBean task = MusicDownTaskDao.getInstance().toMusicDownBean(album);
							MusicDownTaskDao.getInstance().deleteById(album);
							if (DownLoadService.this.listener != null) {
								DownLoadService.this.listener.onFinished(album.id);
							}
							if (listener != null) {
								listener.onFinished(album.id);
							}
							
							downloader.isValid = false;
							
							// 尝试继续下载其他磁道
							resumeDownloads();
						}
					}
				}, new OnToggleListener() {

					@Override
					public void onToggled(boolean toglled) {
						// Any toggle from the downloader marks it invalid, whatever the flag.
						downloader.isValid = false;
					}
				});
			} catch (Exception e) {
				// Clearing starting on failure lets a later enqueue of the same album start a new
				// worker.
				starting = false;
				e.printStackTrace();
			}
		}
	}


	//网络状态监听事件 
	public class DownLoadNetWorkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// The ConnectivityManager is looked up on the first broadcast and cached in the
				// service field.
				if (null == connectivityManager) {
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				}
				// 获取NetworkInfo对象
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (null != networkInfo && networkInfo.isAvailable()) {
						try {
							// On Wi-Fi the queue resumes only when idle. On other networks it
							// resumes unless getFmPlayIn3g returns 1, and that branch skips the
							// isIdle check, so enqueueDownload's busy path decides.
							if(AppUtils.isWifiConnected()){
								if (isIdle()) {
									resumeDownloads();
								}
							}else if(!"1".equals(SpUtils.getFmPlayIn3g())){
								resumeDownloads();
							}
						} catch (Exception e) {	
							e.printStackTrace();
						}
				}
			}
		}
	};
	
	/**
	 * 更新进度到数据库中
	 * 
	 * @param album
	 * @param percent
	 */
	private synchronized void updateProgress(AlbumBean album, int percent) {
		// Synchronized on the service so each call writes both tables as one step; every update
		// also stores the downloader's target file path in both rows.
		MusicDownBean downAlbum = null;
		 //记录当前缓存的MP3的本地存储位置
		downAlbum = MusicDownLoadDao.getInstance().toMusicDownBean(album);
		downAlbum.cachePath = downloader.targetFile.getAbsolutePath();
		MusicDownLoadDao.getInstance().updateProgress(downAlbum, percent);
		downAlbum = MusicDownTaskDao.getInstance().toMusicDownBean(album);
		downAlbum.cachePath = downloader.targetFile.getAbsolutePath();
		MusicDownTaskDao.getInstance().updateProgress(downAlbum, percent);
	}


	public class DownloadBinder extends Binder {
		public DownLoadService getService() {
			return DownLoadService.this;
		}
	}
}
