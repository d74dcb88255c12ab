/*
 * Runs lesson caching in the background. Bound clients get the service through LessonBinder, start
 * or stop the shared DownloadManager, and receive its progress events through the callback they
 * set. Each start schedules a repeating storage check on the handler and registers the service on
 * the default EventBus to hear a stop-all string. When storage runs low or that string arrives,
 * every cache state is set to 2 through CacheStatusManager, and the stop string also halts the
 * current download.
 */
package com.jalsaza.universitystrategy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.database.CacheStatusManager;
import com.jalsaza.universitystrategy.listener.OnShareListener;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.DownloadManager;
import com.jalsaza.universitystrategy.utils.LogUtil;

import de.greenrobot.event.EventBus;

public class DLLessonService extends Service implements OnShareListener {

	private DownloadManager cacheManager;
	private OnShareListener callback;

	@Override
	public IBinder onBind(Intent arg0) {
		return new LessonBinder();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			if (handler != null) {
				// Removing pending 201 messages first keeps repeated starts from running parallel
				// check chains; the first check then runs one second after the latest start.
				handler.removeMessages(201);
				handler.sendEmptyMessageDelayed(201, 1000);
			}
			// The isRegistered guard lets onStart run many times without registering the service
			// twice.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			handler.removeMessages(201);
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	public void onEvent(String event) {
		LogUtil.info("test", "DLLessonService  收到停止下载所有的课程========");
		// Every posted string is logged, but only the exact value stopLesoonDownload resets the
		// states and stops the download.
		if (!TextUtils.isEmpty(event) && "stopLesoonDownload".equals(event)) {
			CacheStatusManager.getInstance().updateAllStates(2);
			stopDownload();
		}
	}

	// 定时检查缓存空间
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				if (!AppUtils.hasEnoughStorage()) {
					CacheStatusManager.getInstance().updateAllStates(2);
					CommonUtils.showToast("缓存空间不足");
				}
				if (handler != null) {
					// Posting itself again makes the check repeat every four seconds until
					// onDestroy removes message 201.
					handler.sendEmptyMessageDelayed(201, 4000);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void setCallback(OnShareListener callback) {
		this.callback = callback;
	}

	public void startDownload() {
		// The singleton is fetched and this service set as its listener only on the first call;
		// later calls reuse it.
		if (cacheManager == null) {
			cacheManager = DownloadManager.getInstance();
			cacheManager.setListener(this);
		}
		if (cacheManager != null) {
			cacheManager.startDownload();
		} else {
			LogUtil.info("test", "cacheManager   为空");
		}
	}

	public void stopDownload() {
		if (cacheManager != null) {
			cacheManager.stopCurrentDownload();
		} else {
			LogUtil.info("test", "cacheManager   为空");
		}
	}

	@Override
	public void onDownloadStart(String skuId, String id) {
		if (callback != null) {
			callback.onDownloadStart(skuId, id);
		}
	}

	@Override
	public void onDownloadProgress(String id, int percent, int finishedSize,
			int totalSize) {
		if (callback != null) {
			callback.onDownloadProgress(id, percent, finishedSize, totalSize);
		}

	}

	@Override
	public void onDownloadFinish(String skuId, String id) {
		if (callback != null) {
			callback.onDownloadFinish(skuId, id);
		}

	}

	@Override
	public void onDownloadCancel(String skuId, String id) {
		if (callback != null) {
			callback.onDownloadCancel(skuId, id);
		}

	}

	@Override
	public void onDownloadError(String skuId, String id, String msg) {
		if (callback != null) {
			callback.onDownloadError(skuId, id, msg);
		}

	}

	public class LessonBinder extends Binder {

		public DLLessonService getService() {
			return DLLessonService.this;
		}
	}

}
