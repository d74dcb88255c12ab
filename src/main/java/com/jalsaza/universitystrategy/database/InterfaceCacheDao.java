/*
 * Caches JSON responses keyed by request URL. saveJson stores or replaces the text under the URL
 * passed through AppUtils.md5, and getJson looks it up with the same function, so both sides must
 * transform the URL identically. Nothing is written when storage is reported as too low.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;

public class InterfaceCacheDao {
	private GKDatabaseHelper dbHelper;
	private String tableName = "InterFaceCache";
	private String urlColumn = "interfaceURL";
	private String jsonColumn = "jsonText";
	String userIdColumn = "userID";

	private static volatile InterfaceCacheDao instance;

	private InterfaceCacheDao() {
		if (dbHelper == null) {
			dbHelper = GKDatabaseHelper.getInstance();
		}
	}

	public static InterfaceCacheDao getInstance() {
		if (instance == null) {
			instance = new InterfaceCacheDao();
		}
		return instance;
	}

	public void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE if not exists [" + tableName
				+ "] ( [id] integer PRIMARY KEY AUTOINCREMENT, [" + urlColumn
				+ "] VARCHAR(50), [" + jsonColumn + "] NTEXT, [" + userIdColumn
				+ "] INTEGER);");
	}

	/**
	 * Runs as one transaction: it queries for the hashed URL, then updates jsonColumn when a row
	 * exists and otherwise inserts a new row. Exceptions are printed and swallowed, and when
	 * setTransactionSuccessful was not reached, endTransaction rolls the write back.
	 */
	public void saveJson(String url, String json) {
		if (!AppUtils.hasEnoughStorage()) {
			CommonUtils.showToast("缓存空间不足");
			return;
		}
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		try {
			database.beginTransaction();
			url = AppUtils.md5(url);
			ContentValues values = new ContentValues();
			values.put(jsonColumn, json);
			cursor = database.query(tableName, null, urlColumn + " = ?",
					new String[] { url }, null, null, null);
			/*
			 * 表中已存在该url则更新数据，反之则插入新记录。
			 */
			if (cursor.moveToFirst()) {
				database.update(tableName, values, urlColumn + " = ?",
						new String[] { url });
			} else {
				// The URL column is set only on insert, so an update leaves the existing key as it
				// is.
				values.put(urlColumn, url);
				database.insert(tableName, null, values);

			}
			cursor.close();
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getJson(String url) {
		String json = null;

		if (TextUtils.isEmpty(url)) {
			return null;
		}
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Rows are ordered by id descending, so if several rows share a hash the one inserted last
		// is returned; no match yields null.
		Cursor cursor = database.query(tableName, null, urlColumn + " = ? ",
				new String[] { AppUtils.md5(url) }, null, null, "id desc");
		if (cursor.moveToFirst()) {
			json = cursor.getString(cursor.getColumnIndex(jsonColumn));
		}
		cursor.close();
		return json;
	}
}
