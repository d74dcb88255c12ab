/*
 * Downloads one URL into a single file with several threads. Each thread fills its own byte range
 * and records its progress in the filedownlog table, keyed by URL and thread id. download asks the
 * server for the length, loads the saved lengths, sizes the file and starts the threads. It then
 * polls them every half second to report progress and to choose between the finished and stopped
 * callbacks. pause and cancel set a volatile flag that each thread checks between reads.
 */
package com.jalsaza.universitystrategy.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitystrategy.database.FileDownlogDbHelper;
import com.jalsaza.universitystrategy.listener.OnCheckListener;
import com.jalsaza.universitystrategy.listener.OnSelectListener;
import com.jalsaza.universitystrategy.listener.OnToggleListener;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分段断点下载：文件按线程数分段，每段已下载的长度记在 filedownlog 表中，暂停后可续传
 */
public class FileDownloader {
    /**
     * Content length from the server; it stays 0 until download runs.
     */
    public int fileSize;
    public File targetFile;
    public boolean isValid = true;

    private final FileDownlogDbHelper logHelper;
    private final String downloadUrl;
    private final int threadNum;
    /**
     * Bytes already written by each thread, indexed by thread id.
     */
    private int[] downLengths;
    private volatile boolean paused;
    private boolean cancelled;

    public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
        this.logHelper = new FileDownlogDbHelper(context);
        this.downloadUrl = downloadUrl;
        // At least one thread, so the block size never divides by zero.
        this.threadNum = Math.max(1, threadNum);
        // The last path segment without its query, e.g. ".../app.apk?id=5" gives "app.apk".
        String name = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        if (name.contains("?")) {
            name = name.substring(0, name.indexOf('?'));
        }
        this.targetFile = new File(saveDir, name);
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    /**
     * 放弃下载：删除断点记录和已下载的部分
     */
    public void cancel() {
        paused = true;
        // Setting cancelled under the lock keeps saveLength from inserting new rows once the old
        // ones are deleted.
        synchronized (this) {
            cancelled = true;
            logHelper.getWritableDatabase().delete("filedownlog", "downpath = ?", new String[]{downloadUrl});
        }
        targetFile.delete();
    }

    /**
     * 阻塞下载到完成或暂停
     *
     * @param progress 已下载的字节数
     * @param finished 下载完成时回调true
     * @param stopped  暂停或出错时回调
     */
    public void download(OnSelectListener progress, OnCheckListener finished, OnToggleListener stopped) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        conn.setConnectTimeout(15000);
        fileSize = conn.getContentLength();
        conn.disconnect();
        // A length of -1 (unknown) or 0 cannot be split, so the stopped callback runs at once.
        if (fileSize <= 0) {
            stopped.onToggled(false);
            return;
        }
        loadLengths();
        RandomAccessFile raf = new RandomAccessFile(targetFile, "rw");
        // Sizing the file first lets every thread seek straight to its own offset.
        raf.setLength(fileSize);
        raf.close();
        // Block size rounded up: 1000 bytes over 3 threads gives 334, i.e. ranges 0-333, 334-667
        // and 668-999.
        final int block = (fileSize + threadNum - 1) / threadNum;
        // A one-element array, so the anonymous threads can flag a failure.
        final boolean[] failed = new boolean[1];
        Thread[] threads = new Thread[threadNum];
        for (int i = 0; i < threadNum; i++) {
            final int id = i;
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadPart(id, block);
                    } catch (Exception e) {
                        e.printStackTrace();
                        failed[0] = true;
                    }
                }
            });
            threads[i].start();
        }
        boolean running = true;
        while (running) {
            running = false;
            for (Thread thread : threads) {
                // Waiting at most 500 ms per thread keeps progress reports coming while parts are
                // still running.
                thread.join(500);
                running |= thread.isAlive();
            }
            progress.onSelected(downloaded());
        }
        // Success needs no pause, no thread error and every byte counted. The log rows are then
        // deleted, so a later download of this URL starts from zero.
        if (!paused && !failed[0] && downloaded() >= fileSize) {
            logHelper.getWritableDatabase().delete("filedownlog", "downpath = ?", new String[]{downloadUrl});
            finished.onChecked(true);
        } else {
            stopped.onToggled(false);
        }
    }

    private void downloadPart(int id, int block) throws Exception {
        // Resumes after the bytes this thread saved earlier.
        int start = block * id + downLengths[id];
        // The last block is cut at the file end, e.g. thread 2 above ends at 999.
        int end = Math.min(block * (id + 1), fileSize) - 1;
        // A finished part, or a block that starts past the end, sends no request.
        if (start > end) {
            return;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        conn.setConnectTimeout(15000);
        // Both ends of an HTTP Range are inclusive.
        conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
        InputStream in = conn.getInputStream();
        // Mode "rwd" writes the file content through to storage on every write.
        RandomAccessFile raf = new RandomAccessFile(targetFile, "rwd");
        raf.seek(start);
        byte[] buffer = new byte[8192];
        int len;
        try {
            // The pause flag is checked before each read, so a pause stops the loop after the
            // current buffer.
            while (!paused && (len = in.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                synchronized (this) {
                    downLengths[id] += len;
                }
                // Saving after each write keeps the stored length equal to the bytes already in
                // the file.
                saveLength(id, downLengths[id]);
            }
        } finally {
            raf.close();
            in.close();
            conn.disconnect();
        }
    }

    private synchronized int downloaded() {
        int sum = 0;
        for (int length : downLengths) {
            sum += length;
        }
        return sum;
    }

    private void loadLengths() {
        downLengths = new int[threadNum];
        Cursor cursor = logHelper.getReadableDatabase().query("filedownlog", new String[]{"threadid", "downlength"},
                "downpath = ?", new String[]{downloadUrl}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                // Rows whose thread id is outside the current thread count are ignored.
                if (id >= 0 && id < threadNum) {
                    downLengths[id] = cursor.getInt(1);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private synchronized void saveLength(int id, int length) {
        if (cancelled) {
            return;
        }
        SQLiteDatabase db = logHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("downlength", length);
        int rows = db.update("filedownlog", values, "downpath = ? and threadid = ?",
                new String[]{downloadUrl, String.valueOf(id)});
        // No row yet for this URL and thread, so the first save inserts one.
        if (rows == 0) {
            values.put("downpath", downloadUrl);
            values.put("threadid", id);
            db.insert("filedownlog", null, values);
        }
    }
}
