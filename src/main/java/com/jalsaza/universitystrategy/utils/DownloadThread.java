/*
 * Downloads one item's media over HTTP into its lesson_dl_path on its own thread. run finds the
 * total size, from the model or from a separate connection, then opens a ranged request. A 206
 * reply is appended at lesson_dl_finishsize through a RandomAccessFile, and a 200 reply rewrites
 * the file from byte 0. The write loops continue while the thread name equals the model id and the
 * model state is 1; addBytesRead reloads the model from CacheStatusManager every 4 seconds, so a
 * stop stored there ends the loop. Progress is saved in CacheStatusManager, and a finished item is
 * recorded in DownloadChunkDao and DownloadTaskManager before the listener hears of it.
 */
package com.jalsaza.universitystrategy.utils;

import android.text.TextUtils;
import android.util.Log;

import com.jalsaza.universitystrategy.constants.ConfigLimits;
import com.jalsaza.universitystrategy.database.CacheStatusManager;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.database.DownloadTaskManager;
import com.jalsaza.universitystrategy.listener.OnShareListener;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one model's media into lesson_dl_path, resuming at lesson_dl_finishsize. It reports
 * start through onDownloadStart, progress through onDownloadProgress, finish through onDownloadFinish,
 * cancel through onDownloadCancel and errors through onDownloadError.
 */
public class DownloadThread extends Thread {
    private DLPlistSkuModel model;
    private HttpURLConnection connection;
    private OnShareListener listener;
    private int totalSize;
    /**
     * Starts at the model's stored finish size so a resumed download counts the bytes already on
     * disk; writeFullFile sets it back to 0.
     */
    private int downloadedSize;
    /**
     * Both clocks start at construction, so the first progress report and the first model reload
     * come one interval after the thread is created, not after the first byte arrives.
     */
    private long lastReportTime = System.currentTimeMillis();
    private long lastRefreshTime = System.currentTimeMillis();

    public DownloadThread(DLPlistSkuModel model, OnShareListener listener) {

        downloadedSize = 0;
        connection = null;
        this.model = model;
        if (model != null) {
            this.downloadedSize = model.lesson_dl_finishsize;

            LogUtil.info("test", model.title + "   lesson_dl_finishsize==>" + model.lesson_dl_finishsize);
        }
        this.listener = listener;
    }

    /**
     * Opens a connection only to read the Content-Length header. It returns -1 when the server
     * sends no length and 0 when the connection fails; run treats both as an error.
     */
    private int getContentLength(String url) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so a 3xx answer yields the length of the redirect
            // response itself.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(20 * 1000);
            urlConnection.setReadTimeout(20 * 1000);
            return urlConnection.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return 0;
    }

    @Override
    public synchronized void run() {
        setPriority(MAX_PRIORITY);
        if (this.model == null) {
            return;
        }
        totalSize = model.lesson_dl_totalsize;


        // A stored total below 1 means the size is unknown and must be fetched from the server.
        if (totalSize < 1) {
            totalSize = getContentLength(this.model.media);
        }
        if (totalSize <= 0) {
            LogUtil.info("test", "文件的长度小于等于0");
            // notifyError also sends a cancel, so the listener gets an error followed by a cancel,
            // and never a start.
            notifyError("文件的长度小于等于0");
            return;
        }
        try {
            Log.d("test", "------- run () ---------" + model.title + "         " + model.media);
            // The write loops require state 1; handleResponse also stores this state in
            // CacheStatusManager.
            model.lesson_dl_state = 1;
            connection = (HttpURLConnection) new URL(model.media)
                    .openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            setRangeHeader(connection);

            int code = connection.getResponseCode();
            Log.d("test", "--------- run () ----------" + code);
            switch (code) {

                case HttpURLConnection.HTTP_PARTIAL:
                case HttpURLConnection.HTTP_OK:
                    handleResponse(connection, code);
                    break;
                // Any other status, such as a redirect or 416 for a range past the end, removes
                // the item from CacheStatusManager and reports an error.
                default:
                    if (model != null && !TextUtils.isEmpty(model.id)) {
                        CacheStatusManager.getInstance().remove(model.id);
                        if (listener != null) {
                            listener.onDownloadError(model.skuId, model.id, "--default--");
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (model != null && !TextUtils.isEmpty(model.id)) {
                CacheStatusManager.getInstance().remove(model.id);
                if (listener != null) {
                    listener.onDownloadError(model.skuId, model.id, e.toString());
                }
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Always asks for a byte range that ends at totalSize - 1. Example: a stored finish size of
     * 4096 with a total of 10000 gives bytes=4096-9999, and a fresh download gives bytes=0-9999. A
     * server that honours ranges answers 206 in both cases, so fresh downloads usually go through
     * writeResumableFile too. A server that ignores Range answers 200, and writeFullFile starts
     * over.
     */
    private void setRangeHeader(HttpURLConnection connection) {
        if (model != null && model.lesson_dl_finishsize > 0) {
            connection.setRequestProperty("Range", "bytes="
                    + model.lesson_dl_finishsize + "-" + (totalSize - 1));
            LogUtil.info("test", "Range============>bytes="
                    + model.lesson_dl_finishsize + "-" + (totalSize - 1));
        } else {
            connection.addRequestProperty("Range", "bytes=0-"
                    + (totalSize - 1));
            LogUtil.info("test", "Range============>bytes=0-"
                    + (totalSize - 1));
        }
    }

    /**
     * Creates an empty file when needed and records state 1 and the total size. notifyStart then
     * sets the manager's downloading flag before any byte is written.
     */
    private void handleResponse(HttpURLConnection connection, int code) {
        if (model == null || connection == null) {
            return;
        }
        File localFile = new File(model.lesson_dl_path);
        if (!localFile.exists()) {
            // The lesson folder may not be there yet: only the downloads screen made it before.
            localFile.getParentFile().mkdirs();
            boolean isCreate = false;
            try {
                isCreate = localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isCreate) {
                LogUtil.info("test", "文件创建成功！");
            }
        }
        CacheStatusManager.getInstance().resetDownloadingState();
        CacheStatusManager.getInstance().updateState(model.id, 1);
        CacheStatusManager.getInstance().updateTotalSize(model.id, totalSize);
        notifyStart();
        switch (code) {
            case HttpURLConnection.HTTP_OK:
                writeFullFile(connection);
                break;
            case HttpURLConnection.HTTP_PARTIAL:
                writeResumableFile(connection);
                break;
        }

    }

    /**
     * Appends a 206 body to the existing file at the stored offset.
     */
    private void writeResumableFile(
            HttpURLConnection connection) {
        if (model == null || connection == null) {
            return;
        }
        InputStream in = null;
        RandomAccessFile raf = null;
        try {
            // "rwd" makes each write reach storage synchronously. Seeking to lesson_dl_finishsize
            // matches the downloadedSize the constructor took from the same field, so the counted
            // bytes and the file offset agree.
            raf = new RandomAccessFile(model.lesson_dl_path, "rwd");
            raf.seek(model.lesson_dl_finishsize);
            in = connection.getInputStream();

            byte[] buffer = new byte[1024 * 4];
            int len = 0;

            // The loop ends when the name no longer matches, when the state leaves 1 after a
            // reload in addBytesRead, when reset has cleared the model, at end of stream, or once
            // more than totalSize bytes are counted.
            while (model != null && getName().equals(String.valueOf(model.id)) && model.lesson_dl_state == 1) {
                if (downloadedSize > totalSize) {
                    break;
                }

                len = in.read(buffer);

                if (len == -1) {
                    break;
                }
                raf.write(buffer, 0, len);
                addBytesRead(len);
            }
            // Only state 2 counts as cancelled. Every other exit, end of stream included, goes to
            // onFinished, which does nothing if reset has cleared the model.
            if (model != null && model.lesson_dl_state == 2) {
                notifyCancelled();
            } else {
                onFinished();
            }
        } catch (IOException e) {
            // A read or write failure is reported as a cancel, not an error, and the manager posts
            // no message on cancel.
            notifyCancelled();
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    private void writeFullFile(HttpURLConnection connection) {

        if (model == null || connection == null) {
            return;
        }
        LogUtil.info("test", "下载开始！！！！！！！！！！！");
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = connection.getInputStream();
            // FileOutputStream truncates any partial file, because a 200 body starts at byte 0;
            // this is also why downloadedSize restarts at 0.
            out = new FileOutputStream(model.lesson_dl_path);
            downloadedSize = 0;
            int len = 0;
            byte[] buffer = new byte[1024 * 4];


            while (getName().equals(String.valueOf(model.id)) && model.lesson_dl_state == 1) {
                if (downloadedSize > totalSize) {
                    break;
                }
                len = in.read(buffer);

                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
                addBytesRead(len);
            }
            LogUtil.info("test", "下载完成！！！！！！！！！！！");
            if (model.lesson_dl_state == 2) {
                notifyCancelled();
            } else {
                onFinished();
            }

        } catch (Exception e) {
            // This catches every Exception, not only I/O failures, and reports each one as a
            // cancel.
            notifyCancelled();
            e.printStackTrace();
        } finally {
            try {

                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notifyStart() {
        if (model != null && listener != null) {
            listener.onDownloadStart(model.skuId, model.id);
        }
    }

    /**
     * startDownloadTask later checks the DownloadChunkDao record saved here to skip finished
     * lessons. The CacheStatusManager entry is removed before the listener hears of the finish.
     */
    private void onFinished() {
        if (model != null) {
            CacheStatusManager.getInstance().remove(model.id);
            DownloadChunkDao.getInstance().save(model, totalSize);
            DownloadTaskManager.getInstance().saveSku(model.skuId, model.skuTitle);
            if (listener != null) {
                listener.onDownloadFinish(model.skuId, model.id);
            }
        }
    }

    private void notifyCancelled() {
        if (listener != null && model != null) {
            listener.onDownloadCancel(model.skuId, model.id);
        }
    }

    private void notifyError(String error) {
        if (listener != null && model != null) {
            listener.onDownloadError(model.skuId, model.id, error);
            notifyCancelled();
        }
    }

    /**
     * Progress and the persisted finish size are updated at most once per
     * ConfigLimits.progressInterval ms. A resume can therefore restart up to that much data early. Example: 2,500,000 of
     * 10,000,000 bytes gives 25 percent.
     */
    public synchronized void addBytesRead(int len) {
        long curtime = System.currentTimeMillis();
        // reload the stored state every 4 seconds so an external stop is noticed
        if (curtime - lastRefreshTime >= 4000) {
            if (model != null) {
                // The reloaded object replaces the field, so a state stored elsewhere, such as 2
                // from stopDownload, is seen here and by the write loops.
                model = CacheStatusManager.getInstance().findById(model.id);
            }
            lastRefreshTime = curtime;
        }

        // Bytes are counted only in state 1, so after a reload to any other state the count stops
        // growing.
        if (model != null && model.lesson_dl_state == 1) {
            downloadedSize = downloadedSize + len;
            if (downloadedSize <= totalSize) {
                long reportTime = System.currentTimeMillis();
                // The time must be strictly greater than the interval, measured from the last
                // report or, before the first one, from construction.
                if ((reportTime - lastReportTime) > ConfigLimits.progressInterval) {
                    Log.d("test", getName() + "   " + model.title + "      " + downloadedSize + "<--------->" + totalSize);

                    float v = (float) downloadedSize / totalSize;
                    // The float fraction is truncated by the cast: 1,234,567 of 10,000,000 bytes
                    // gives 12.
                    int percent = (int) (v * 100);
                    LogUtil.info("test", getName() + "   " + model.title + "      下载进度==》" + percent);
                    CacheStatusManager.getInstance().updateFinishSize(model.id, downloadedSize);
                    if (listener != null) {
                        listener.onDownloadProgress(model.id, percent, downloadedSize, totalSize);
                    }
                    lastReportTime = reportTime;
                }
            } else {
                // Past totalSize nothing is reported, and the raised downloadedSize makes the
                // write loops stop at their next check.
                LogUtil.info("test", "文件长度超过！！！！！！" + downloadedSize + "<--------->" + totalSize);
            }


        }

    }

    /**
     * Clearing model and listener stops the write loops, the notify helpers and the reload in
     * addBytesRead from acting for this item.
     */
    public void reset() {
        model = null;
        downloadedSize = 0;
        totalSize = 0;
        listener = null;
        connection = null;
    }
}
