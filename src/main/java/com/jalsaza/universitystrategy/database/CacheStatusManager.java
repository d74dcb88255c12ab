/*
 * Keeps the lesson download queue in a table of the lesson-download database. saveLesson queues a
 * lesson in state 0 with a file path built from its package and lesson ids. Callers then pick rows
 * by state, change states and record sizes. DownloadChunkDao reuses COLUMNS, readLessons and first
 * for its finished-lesson table. Every query is ordered by add_time, so first() always means the
 * earliest-queued match.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.utils.FileUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程下载队列：等待(0)、下载中(1)、暂停(2)的课程，下载完成后移到 DownloadChunkDao
 */
public class CacheStatusManager {
    /**
     * Shared with DownloadChunkDao's table, so both tables hold rows of the same shape. Because id
     * is the primary key, a lesson has at most one row in each table.
     */
    static final String COLUMNS = "[id] NTEXT PRIMARY KEY, [sku_id] NTEXT, [sku_title] NTEXT, [title] NTEXT,"
            + " [media] NTEXT, [lesson_index] NTEXT, [state] integer, [total_size] integer,"
            + " [finish_size] integer, [path] NTEXT, [add_time] integer";
    private static final String TABLE = "TABLE_LESSON_DOWNLOADING";

    private static CacheStatusManager instance;

    private CacheStatusManager() {
    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls still create only one
     * instance.
     */
    public static synchronized CacheStatusManager getInstance() {
        if (instance == null) {
            instance = new CacheStatusManager();
        }
        return instance;
    }

    /**
     * Works on the database passed in rather than db(); "if not exists" makes repeated calls
     * harmless.
     */
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists [" + TABLE + "] (" + COLUMNS + ");");
    }

    /**
     * Asks the helper for the writable database on every call; nothing is cached here.
     */
    private SQLiteDatabase db() {
        return LessonDownloadDbHelper.getInstance().getWritableDatabase();
    }

    /**
     * 加入下载队列，已在队列中的课程不重复加入
     */
    public void saveLesson(String index, String skuId, String skuTitle, PlistSkuModel lesson) {
        // A null lesson, or an id already queued, does nothing, so the insert never meets the
        // primary key. The finished-lesson table is not checked here.
        if (lesson == null || findById(lesson.id) != null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", lesson.id);
        values.put("sku_id", skuId);
        values.put("sku_title", skuTitle);
        values.put("title", lesson.title);
        values.put("media", lesson.media);
        values.put("lesson_index", index);
        values.put("state", 0);
        values.put("total_size", 0);
        values.put("finish_size", 0);
        // For example, skuId "12" and lesson id "345" give the lesson directory followed by
        // 12_345.mp4.
        values.put("path", FileUtils2.getLessonPath() + skuId + "_" + lesson.id + ".mp4");
        // The insert time decides queue order for every query below.
        values.put("add_time", System.currentTimeMillis());
        db().insert(TABLE, null, values);
    }

    public DLPlistSkuModel findById(String id) {
        // String.valueOf turns a null id into the text "null", which matches only a row stored
        // with that id.
        return first(query("id = ?", new String[]{String.valueOf(id)}));
    }

    /**
     * 按视频地址查找
     */
    public DLPlistSkuModel findTask(String url) {
        return first(query("media = ?", new String[]{url}));
    }

    public List<DLPlistSkuModel> getDownloadingLessons() {
        return query(null, null);
    }

    /**
     * 正在下载的课程
     */
    public DLPlistSkuModel getCurrentLesson() {
        // If several rows were ever in state 1, the one added earliest is returned; null when none
        // is downloading.
        return first(query("state = 1", null));
    }

    /**
     * 最早加入、等待下载的课程
     */
    public DLPlistSkuModel getNextDownload() {
        // Paused rows (state 2) are never picked; null when nothing is waiting.
        return first(query("state = 0", null));
    }

    public void remove(String id) {
        db().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteLessons(List<DLPlistSkuModel> lessons) {
        if (lessons != null) {
            for (DLPlistSkuModel lesson : lessons) {
                remove(lesson.id);
            }
        }
    }

    /**
     * 把下载中的课程恢复为等待状态
     */
    public void resetDownloadingState() {
        ContentValues values = new ContentValues();
        values.put("state", 0);
        // Only rows in state 1 change; paused rows stay paused.
        db().update(TABLE, values, "state = 1", null);
    }

    public void updateState(String id, int state) {
        update(id, "state", state);
    }

    public void updateAllStates(int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // A null where clause updates every queued row, including any current download.
        db().update(TABLE, values, null, null);
    }

    public void updateTotalSize(String id, int size) {
        update(id, "total_size", size);
    }

    public void updateFinishSize(String id, int size) {
        update(id, "finish_size", size);
    }

    /**
     * An id that is not in the table updates no row and gives no error.
     */
    private void update(String id, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    private List<DLPlistSkuModel> query(String selection, String[] args) {
        // Sorted by add_time ascending, so position 0 is the oldest match.
        return readLessons(db().query(TABLE, null, selection, args, null, null, "add_time"));
    }

    /**
     * Returns null for an empty list; readLessons never returns null, so no null check is needed.
     */
    static DLPlistSkuModel first(List<DLPlistSkuModel> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Takes ownership of the cursor and closes it in finally, even if a read throws. It expects
     * every COLUMNS column; add_time is not copied into the model.
     */
    static List<DLPlistSkuModel> readLessons(Cursor cursor) {
        List<DLPlistSkuModel> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                DLPlistSkuModel model = new DLPlistSkuModel();
                model.id = cursor.getString(cursor.getColumnIndex("id"));
                model.skuId = cursor.getString(cursor.getColumnIndex("sku_id"));
                model.skuTitle = cursor.getString(cursor.getColumnIndex("sku_title"));
                model.title = cursor.getString(cursor.getColumnIndex("title"));
                model.media = cursor.getString(cursor.getColumnIndex("media"));
                model.lesson_dl_index = cursor.getString(cursor.getColumnIndex("lesson_index"));
                model.lesson_dl_state = cursor.getInt(cursor.getColumnIndex("state"));
                model.lesson_dl_totalsize = cursor.getInt(cursor.getColumnIndex("total_size"));
                model.lesson_dl_finishsize = cursor.getInt(cursor.getColumnIndex("finish_size"));
                model.lesson_dl_path = cursor.getString(cursor.getColumnIndex("path"));
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
