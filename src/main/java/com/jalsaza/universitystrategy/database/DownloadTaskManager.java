/*
 * Keeps one row per lesson package in the lesson-download database, keyed by sku_id. getLessonList
 * returns packages in the order they were first saved.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 有已下载课程的课程包（sku）
 */
public class DownloadTaskManager {
    private static final String TABLE = "TABLE_LESSON_SKU";

    private static DownloadTaskManager instance;

    private DownloadTaskManager() {
    }

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists [" + TABLE + "] ([sku_id] NTEXT PRIMARY KEY, [sku_title] NTEXT, [add_time] integer);");
    }

    private SQLiteDatabase db() {
        return LessonDownloadDbHelper.getInstance().getWritableDatabase();
    }

    /**
     * 记录课程包，已有的不重复记录
     */
    public void saveSku(String skuId, String skuTitle) {
        ContentValues values = new ContentValues();
        values.put("sku_id", skuId);
        values.put("sku_title", skuTitle);
        values.put("add_time", System.currentTimeMillis());
        // CONFLICT_IGNORE keeps an existing row untouched. add_time stays at the first save, and a
        // changed title is not written.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeSku(String skuId) {
        // Only the package row goes; its finished lessons are removed separately through
        // DownloadChunkDao.deleteBySkuId.
        db().delete(TABLE, "sku_id = ?", new String[]{String.valueOf(skuId)});
    }

    public void deleteAll() {
        db().delete(TABLE, null, null);
    }

    /**
     * 课程包列表，只填 skuId 和 skuTitle
     */
    public List<DLPlistSkuModel> getLessonList() {
        // This table has only package columns, so models are filled here rather than by
        // CacheStatusManager.readLessons, and lesson fields stay unset.
        List<DLPlistSkuModel> list = new ArrayList<>();
        Cursor cursor = db().query(TABLE, null, null, null, null, null, "add_time");
        try {
            while (cursor.moveToNext()) {
                DLPlistSkuModel model = new DLPlistSkuModel();
                model.skuId = cursor.getString(cursor.getColumnIndex("sku_id"));
                model.skuTitle = cursor.getString(cursor.getColumnIndex("sku_title"));
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
