/*
 * Records, per user and notification type, whether a notification is pending and the last user
 * header shown with it, in the UserMessageList table. Rows are keyed by a uniqueValue that joins
 * the user id and type and is declared UNIQUE. saveNotify checks that key through exists and then
 * calls updateNotify or insertNotify. The getters read single columns by the same key and fall
 * back to 0 or an empty string. The check and the write are separate database calls, not one
 * transaction.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * 用户是否有某一类提醒（全局的）
 */
public class UserNotifyDao
{
	private static volatile UserNotifyDao instance;
	private GKDatabaseHelper dbHelper;
	/**
	 * Unlike the other DAOs, these names are instance fields, and every query here builds its SQL
	 * from them.
	 */
	private String tableName = "UserMessageList";
	public String userIdColumn = "userId";
	private String notifyTypeColumn = "notifyType";
	private String hasNotifyColumn = "hasNotify";
	private String lastUserHeaderColumn = "lastuserHeader";
	private String uniqueValueColumn = "uniqueValue";

	private UserNotifyDao()
	{
		if (dbHelper == null)
		{
			dbHelper = GKDatabaseHelper.getInstance();
		}
	}

	public static UserNotifyDao getInstance()
	{
		if (instance == null)
		{
			instance = new UserNotifyDao();
		}
		return instance;
	}

	public void createTable(SQLiteDatabase db)
	{
		// uniqueValue is the lookup key for every read and update, so its UNIQUE constraint
		// guarantees at most one row per user and type.
		String createTableSQL = "CREATE TABLE if not exists [" + tableName
				+ "] ( [id] integer PRIMARY KEY AUTOINCREMENT, ["
				+ userIdColumn + "] VARCHAR(50), [" + notifyTypeColumn
				+ "] INTEGER, [" + hasNotifyColumn + "] INTEGER, ["
				+ lastUserHeaderColumn + "] VARCHAR(300), ["
				+ uniqueValueColumn + "] VARCHAR(30) NOT NULL UNIQUE);";
		db.execSQL(createTableSQL);
	}

	/**
	 * 若表里没有，则插入一条数据 若已存在，则更新数据
	 */
	public void saveNotify(String userId, int notifyType, int hasNotify,
			String lastUserHeader, boolean deleteHistory)
	{
		// exists returns false for a blank userId, and insertNotify then does nothing, so a blank
		// id writes no row. A hasNotify of -1 passed here is stored as -1 on insert, because only
		// updateNotify treats it as "leave unchanged".
		boolean isExisted = exists(userId, notifyType);
		if (isExisted)
		{
			updateNotify(userId, notifyType, hasNotify, lastUserHeader,
					deleteHistory);
		}
		else
		{
			insertNotify(userId, notifyType, hasNotify, lastUserHeader);
		}
	}

	/**
	 * 更新用户的提醒数据，hasNotify 为 -1 时不更新该列
	 */
	public boolean updateNotify(String userId, int notifyType, int hasNotify,
			String lastUserHeader, boolean deleteHistory)
	{
		try
		{
			if (!TextUtils.isEmpty(userId))
			{
				String uniqueValue = userId + notifyType;
				ContentValues cv = new ContentValues();
				// -1 leaves the stored flag as it is; for example, updateNotify(u, 2, -1, "h",
				// false) changes only the header.
				if (-1 != hasNotify)
				{
					cv.put(hasNotifyColumn, Integer.valueOf(hasNotify));
				}
				// 不论是否为空，都进行更新
				if (deleteHistory)
				{
					cv.put(lastUserHeaderColumn, lastUserHeader);
				}
				else
				{
					// 最新的用户哪都不为空，才更新
					if (!TextUtils.isEmpty(lastUserHeader))
					{
						cv.put(lastUserHeaderColumn, lastUserHeader);
					}
				}
				String whereClause = new StringBuilder()
						.append(uniqueValueColumn).append("=?").toString();
				String[] whereArgs = new String[]
				{ uniqueValue };
				// Matches on uniqueValue alone. true is returned whenever the call completes, even
				// if no row matched.
				dbHelper.getWritableDatabase().update(tableName, cv,
						whereClause, whereArgs);
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * id stays -1 unless the query returns a row, and the UNIQUE key allows at most one row. Any
	 * row found therefore means the key exists, while a blank id or an error gives false.
	 */
	public boolean exists(String userId, int notifyType)
	{
		int id = -1;

		try
		{
			if (TextUtils.isEmpty(userId))
			{
				return false;
			}
			String uniqueValue = userId + notifyType;
			String sql = "select id from " + tableName + " where  "
					+ uniqueValueColumn + "=?";
			Cursor localCursor = dbHelper.getWritableDatabase().rawQuery(sql,
					new String[]
					{ uniqueValue });
			while (localCursor.moveToNext())
			{
				id = localCursor.getInt(localCursor
						.getColumnIndex("id"));
			}

			localCursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (id == -1)
		{
			return false;
		}
		return true;
	}

	/**
	 * An insert with a key that already exists fails inside insert, which returns -1 rather than
	 * throwing, so nothing changes.
	 */
	public void insertNotify(String userId, int notifyType, int hasNotify,
			String lastUserHeader)
	{
		try
		{
			if (!TextUtils.isEmpty(userId))
			{

				ContentValues cv = new ContentValues();
				cv.put(userIdColumn, userId);
				cv.put(notifyTypeColumn, Integer.valueOf(notifyType));
				cv.put(hasNotifyColumn, Integer.valueOf(hasNotify));
				cv.put(lastUserHeaderColumn, lastUserHeader);
				cv.put(uniqueValueColumn, (userId + notifyType));
				dbHelper.getWritableDatabase().insert(tableName, null, cv);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the id is blank, when no row exists or when the query fails, which looks the
	 * same as a stored 0.
	 */
	public int getHasNotify(String userId, int notifyType)
	{
		int hasNotify = 0;
		if (!TextUtils.isEmpty(userId))
		{
			try
			{
				String uniqueValue = userId + notifyType;
				String sql = "select " + hasNotifyColumn + " from "
						+ tableName + " where  " + uniqueValueColumn + "=?";
				Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql,
						new String[]
						{ uniqueValue });
				while (cursor.moveToNext())
				{
					hasNotify = cursor.getInt(cursor
							.getColumnIndex(hasNotifyColumn));
				}
				cursor.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return hasNotify;
	}

	/**
	 * Returns "" for a blank id, a missing row or an error. A stored NULL comes back as null from
	 * getString.
	 */
	public String getLastUserHeader(String userId, int notifyType)
	{
		if (TextUtils.isEmpty(userId))
		{
			return "";
		}
		Cursor cursor = null;
		try
		{
			String uniqueValue = userId + notifyType;
			String sql = "select " + lastUserHeaderColumn + " from "
					+ tableName + " where " + uniqueValueColumn + "=?";
			cursor = dbHelper.getWritableDatabase()
					.rawQuery(sql, new String[]
					{ uniqueValue });
			if (cursor.moveToNext())
			{
				return cursor.getString(cursor
						.getColumnIndex(lastUserHeaderColumn));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even after the return inside try, so the cursor is closed on every path.
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return "";
	}
}
