/*
 * Owns a separate SQLite file, dl_lesson.db, at version 1, opened with the application instance as
 * its context. Creating the database is delegated to the createTable methods of
 * DownloadTaskManager, DownloadChunkDao and CacheStatusManager, in that order.
 */
package com.jalsaza.universitystrategy.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalsaza.universitystrategy.GKApplication;

/**
 * 课程下载数据库
 */

class LessonDownloadDbHelper extends SQLiteOpenHelper {

    private static LessonDownloadDbHelper instance;

    /**
     * The method is synchronized and also re-checks inside a block, so only one helper is ever
     * constructed.
     */
    public static synchronized LessonDownloadDbHelper getInstance() {
        if (instance == null) {
            synchronized (GKDatabaseHelper.class) {
                if (instance == null) {
                    instance = new LessonDownloadDbHelper();
                }
            }
        }
        return instance;
    }

    private LessonDownloadDbHelper() {
        super(GKApplication.getInstance(), "dl_lesson.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DownloadTaskManager.getInstance().createTable(db);
        DownloadChunkDao.getInstance().createTable(db);
        CacheStatusManager.getInstance().createTable(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only repeats the table creation calls and drops nothing first.
        onCreate(db);
    }

}
