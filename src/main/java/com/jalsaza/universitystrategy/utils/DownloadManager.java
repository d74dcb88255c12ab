/*
 * Runs a queue of lesson downloads one at a time: startDownload takes the next item from
 * CacheStatusManager and hands it to a DownloadThread, with this manager acting as the thread's
 * listener. The thread's callbacks keep the downloading flag current and are passed on to the
 * outside listener. A finish posts message 1, which calls startDownload again a second later, so
 * the queue advances by itself. When a model was already started, the old thread is stopped and
 * message 2 starts the new one 300 ms later. The flag, the current model and the thread field are
 * read and written from the caller, the worker thread and the handler's looper thread.
 */
package com.jalsaza.universitystrategy.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalsaza.universitystrategy.constants.ConfigLimits;
import com.jalsaza.universitystrategy.database.CacheStatusManager;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.listener.OnShareListener;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;

import java.lang.ref.WeakReference;

public class DownloadManager implements OnShareListener {
    private static volatile DownloadManager instance;
    private DLPlistSkuModel currentModel;
    private DownloadThread downloadThread;
    /**
     * Handler's no-argument constructor binds to the looper of the thread that first calls
     * getInstance, so that thread must have one; messages 1 and 2 are handled there.
     */
    private DownloadHandler handler = new DownloadHandler(this);
    private OnShareListener listener;
    /**
     * Only onDownloadStart sets this true, and the thread calls it after the server has answered
     * 200 or 206, so the flag stays false while a new thread is still connecting.
     */
    private boolean downloading = false;

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }

    public synchronized void startDownload() {

        if (!AppUtils.isNetworkReady((Context) null)) {
            return;
        }
        if (downloading) {

            LogUtil.info("test", "==正在下载 ruturn==");
            return;
        }

        DLPlistSkuModel dLPlistSkuModel = CacheStatusManager.getInstance().getNextDownload();
        if (dLPlistSkuModel == null) {

            LogUtil.info("test", "==需要下载的数据为空==");
            return;
        }
        // currentModel is set on every start and never set back to null, so after the first
        // download every call takes the stop-and-delay branch below.
        if (currentModel == null) {
            startDownloadTask(dLPlistSkuModel);
            // Assigned after startDownloadTask returns, even when that call found the file already
            // on disk and reported it finished at once.
            currentModel = dLPlistSkuModel;
        } else {
            // stop the running task first, then start the new one after a short delay
            stopDownload(currentModel);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = dLPlistSkuModel;
            handler.sendMessageDelayed(msg, 300);
        }

    }

    /**
     * If a finished record exists and its file is still on disk, this is treated as a completed
     * download. onDownloadFinish then queues the next item. If the file is gone, the record is
     * deleted and the lesson downloads again.
     */
    private synchronized void startDownloadTask(DLPlistSkuModel model) {
        DLPlistSkuModel dLPlistSkuModel = DownloadChunkDao.getInstance().findById(model.id);
        if (dLPlistSkuModel != null) {
            LogUtil.info("test", "==该视屏已经下载过了        数据库里面有==");
            if (FileUtils2.isExistingPath(dLPlistSkuModel.lesson_dl_path)) {
                LogUtil.info("test", "==该视屏已经下载过了==");
                onDownloadFinish(dLPlistSkuModel.skuId, dLPlistSkuModel.id);
                return;
            } else {
                DownloadChunkDao.getInstance().delete(model.id);
            }
        }

        LogUtil.info("test", "==开始下载==-----------------------===》" + model.id + "   " + model.title);
        CacheStatusManager.getInstance().resetDownloadingState();
        downloadThread = new DownloadThread(model, this);
        // The worker's write loops keep running only while the thread name equals its model's id,
        // so this name is what ties the running thread to the item.
        downloadThread.setName(String.valueOf(model.id));
        downloadThread.start();
    }

    /**
     * The state change happens only while the downloading flag is set. The thread is reset in
     * every case, also while it is still connecting, and the flag is cleared.
     */
    public void stopDownload(DLPlistSkuModel model) {


        if (downloading) {
            if (model != null) {
                // State 2 is what the worker's write loops look for; the worker reloads this state
                // from CacheStatusManager every 4 seconds.
                model.lesson_dl_state = 2;
                CacheStatusManager.getInstance().updateState(model.id, 2);
                LogUtil.info("test", "结束" + model.id + "   " + model.title);
            }
        }
        if (downloadThread != null) {
            // reset clears the worker's model and listener, so once it has run, the worker's
            // notify helpers find no listener and send nothing more to this manager.
            downloadThread.reset();
            downloadThread = null;
        }
        downloading = false;
    }

    public void stopCurrentDownload() {
        stopDownload(currentModel);
    }

    @Override
    public void onDownloadStart(String skuId, String id) {
        downloading = true;
        if (listener != null) {
            listener.onDownloadStart(skuId, id);
        }
    }


    long lastProgressTime;

    @Override
    public void onDownloadProgress(String id, int percent, int curFinishedSize,
                               int totalSize) {
        final long curTime = System.currentTimeMillis();
        // Progress is dropped while fewer than ConfigLimits.progressInterval ms have passed since
        // lastProgressTime. A zero lastProgressTime lets every update through.
        if (lastProgressTime != 0
                && curTime - lastProgressTime < ConfigLimits.progressInterval) {
            return;
        }
        if (listener != null) {
            listener.onDownloadProgress(id, percent, curFinishedSize, totalSize);
        }
    }

    @Override
    public void onDownloadFinish(String skuId, String id) {
        downloading = false;
        if (listener != null) {
            listener.onDownloadFinish(skuId, id);
        }
        // Message 1 calls startDownload after 1000 ms to pick the next queued item;
        // startDownloadTask also reaches this method directly for items already downloaded.
        handler.sendEmptyMessageDelayed(1, 1000);

    }

    @Override
    public void onDownloadCancel(String skuId, String id) {
        // Cancel and error clear the flag but post no message, so the queue waits until
        // startDownload is called again from outside.
        downloading = false;
        if (listener != null) {
            listener.onDownloadCancel(skuId, id);
        }
    }

    @Override
    public void onDownloadError(String skuId, String id, String msg) {
        downloading = false;
        if (listener != null) {
            listener.onDownloadError(skuId, id, msg);
        }
    }

    static class DownloadHandler extends Handler {
        private WeakReference<DownloadManager> ownerRef;

        public DownloadHandler(DownloadManager owner) {
            ownerRef = new WeakReference<DownloadManager>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are dropped once the manager is no longer reachable through the weak
            // reference.
            DownloadManager download = ownerRef.get();
            if (download != null) {

                switch (msg.what) {
                    case 1:
                        download.startDownload();
                        break;
                    case 2:
                        Object obj = msg.obj;
                        if (obj != null && obj instanceof DLPlistSkuModel) {
                            download.startDownloadTask((DLPlistSkuModel) obj);
                            // Made current after its task starts, in the same order as the direct
                            // path in startDownload.
                            download.currentModel = (DLPlistSkuModel) obj;
                        }
                        break;
                }
            }

        }
    }
}
