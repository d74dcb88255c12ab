/*
 * Holds the one SQLiteOpenHelper for gaokaoInfo.db that every DAO here shares, opened with the
 * application context. A fresh install and every upgrade run the same list of createTable calls.
 */
package com.jalsaza.universitystrategy.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalsaza.universitystrategy.GKApplication;

public class GKDatabaseHelper extends SQLiteOpenHelper {
	private static GKDatabaseHelper instance;
	private static String dbName = "gaokaoInfo.db";
	// 数据库版本
	public static int dbVersion = 12;


	public static synchronized GKDatabaseHelper getInstance() {
		if (instance == null) {
			synchronized (GKDatabaseHelper.class) {
				if (instance == null) {
					// Created only once; the method is already synchronized, so the inner block
					// adds no further exclusion.
					instance = new GKDatabaseHelper();
				}
			}
		}
		return instance;
	}
	private GKDatabaseHelper() {
		super(GKApplication.getInstance(), dbName, null, dbVersion);

	}
	@Override
	public void onCreate(SQLiteDatabase database) {
		InterfaceCacheDao.getInstance().createTable(database);
		SchoolSearchHotDao.getInstance().createTable(database);
		UserMessageDao.getInstance().createTable(database);
		UserNotifyDao.getInstance().createTable(database);
		FocusCacheDao.getInstance().createTable(database);
		MusicDownLoadDao.getInstance().createTable(database);
		MusicDownTaskDao.getInstance().createTable(database);
		MusicCacheDao.getInstance().createTable(database);
		LocalDataDao.getInstance().createTable(database);
		Question5Dao.getInstance().createTable(database);
		QuestionTDao.getInstance().createTable(database);
		QuestionTUDao.getInstance().createTable(database);
		UniversityDao.getInstance().createTable(database);
		CountUpdateDao.getInstance().createTable(database);
		FunctionRedDao.getInstance().createTable(database);


	}
	// 升级时只补建缺失的表
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Each createTable uses "if not exists", so a table that already exists keeps its old
		// columns and an edited CREATE statement only reaches new installs.
		onCreate(database);
	}
}
