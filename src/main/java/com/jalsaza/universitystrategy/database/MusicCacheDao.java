/*
 * Owns Table_MusicCache: createTable defines it during GKDatabaseHelper.onCreate, and clearTable
 * deletes every row through the shared helper.
 */
package com.jalsaza.universitystrategy.database;

import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitystrategy.utils.LogUtil;

/**
 * 缓存音乐
 */
public class MusicCacheDao {

	private static MusicCacheDao instance;
	private GKDatabaseHelper dbHelper;

	private MusicCacheDao() {
		if (dbHelper == null) {
			dbHelper = GKDatabaseHelper.getInstance();
		}
	}

	public static MusicCacheDao getInstance() {
		if (instance == null) {
			instance = new MusicCacheDao();
		}
		return instance;
	}

	/**
	 * Every media column is NTEXT, including duration and size. The log line is written on each
	 * run, which includes every upgrade because onUpgrade calls onCreate.
	 */
	public void createTable(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase
				.execSQL("CREATE TABLE if not exists [Table_MusicCache] ( [id] integer PRIMARY KEY AUTOINCREMENT, "
						+ "[fm_id] NTEXT, [title] NTEXT, [pic] NTEXT, [music] NTEXT,"
						+ "[duration] NTEXT,[cachePath] NTEXT,[size] NTEXT);");
		LogUtil.info("test1", "创建了表==》MusicCacheDao");
	}


	public void clearTable() {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.delete("Table_MusicCache", null, null);
	}
}
