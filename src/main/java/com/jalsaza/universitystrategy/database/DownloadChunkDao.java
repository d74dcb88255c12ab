/*
 * Stores finished lessons in a table with the same columns as the download queue, reading rows
 * back through CacheStatusManager.readLessons and first. Rows come back ordered by add_time, which
 * save sets anew on every write.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;

import java.util.List;

/**
 * 已下载完成的课程
 */
public class DownloadChunkDao {
    private static final String TABLE = "TABLE_LESSON_DOWNLOADED";

    private static DownloadChunkDao instance;

    private DownloadChunkDao() {
    }

    public static synchronized DownloadChunkDao getInstance() {
        if (instance == null) {
            instance = new DownloadChunkDao();
        }
        return instance;
    }

    public void createTable(SQLiteDatabase db) {
        // Reuses the queue's column list, so rows can be read by the same reader.
        db.execSQL("CREATE TABLE if not exists [" + TABLE + "] (" + CacheStatusManager.COLUMNS + ");");
    }

    private SQLiteDatabase db() {
        return LessonDownloadDbHelper.getInstance().getWritableDatabase();
    }

    /**
     * 保存下载完成的课程
     */
    public void save(DLPlistSkuModel model, int totalSize) {
        ContentValues values = new ContentValues();
        values.put("id", model.id);
        values.put("sku_id", model.skuId);
        values.put("sku_title", model.skuTitle);
        values.put("title", model.title);
        values.put("media", model.media);
        values.put("lesson_index", model.lesson_dl_index);
        values.put("state", model.lesson_dl_state);
        values.put("total_size", totalSize);
        values.put("finish_size", totalSize);
        values.put("path", model.lesson_dl_path);
        values.put("add_time", System.currentTimeMillis());
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public DLPlistSkuModel findById(String id) {
        // A null id becomes the text "null" through String.valueOf.
        return CacheStatusManager.first(query("id = ?", new String[]{String.valueOf(id)}));
    }

    public DLPlistSkuModel findByUrl(String url) {
        return CacheStatusManager.first(query("media = ?", new String[]{url}));
    }

    public List<DLPlistSkuModel> getLessonsBySkuId(String skuId) {
        return query("sku_id = ?", new String[]{String.valueOf(skuId)});
    }

    public List<DLPlistSkuModel> getLessonList() {
        return query(null, null);
    }

    public void delete(String id) {
        db().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteBySkuId(String skuId) {
        // Removes only lesson rows; the package row in DownloadTaskManager stays until removeSku
        // is called.
        db().delete(TABLE, "sku_id = ?", new String[]{String.valueOf(skuId)});
    }

    public void clear() {
        // A null where clause deletes every finished-lesson row.
        db().delete(TABLE, null, null);
    }

    private List<DLPlistSkuModel> query(String selection, String[] args) {
        return CacheStatusManager.readLessons(db().query(TABLE, null, selection, args, null, null, "add_time"));
    }
}
