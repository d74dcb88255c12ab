/*
 * Keeps per-user system messages in the UserMessage table and deletes them softly. Each row
 * carries a uniqueValue made by joining the user id and message id, and the schema declares it
 * UNIQUE, so one message is stored at most once per user. Inserts, deletions and reads key on the
 * user id and, for single rows, on that joined value. Deleted messages stay in the table with
 * hasDelete set to 1 and are filtered out when reading, while getLastMid still counts them.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.model.interfaceModel.UserSystemMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户系统消息（全局的）
 */
public class UserMessageDao
{
	private static volatile UserMessageDao instance;
	/**
	 * Fetched once in the private constructor and reused by every method.
	 */
	private GKDatabaseHelper dbHelper;
	private static String midColumn = "mid";
	private static String hasDeleteColumn = "hasDelete";
	public static String userIdColumn = "userId";
	private static String typeColumn = "type";
	private static String redirectTypeColumn = "redirect_type";
	private static String titleColumn = "title";
	private static String createTimeColumn = "create_time";
	private static String redirectContentColumn = "redirectContent";
	private static String uniqueValueColumn = "uniqueValue";
	
	public static UserMessageDao getInstance()
	{
		if (instance == null)
		{
			instance = new UserMessageDao();
		}
		return instance;
	}
	
	private UserMessageDao()
	{
		if (dbHelper == null)
		{
			dbHelper = GKDatabaseHelper.getInstance();
		}
	}
	
	public void createTable(SQLiteDatabase db)
	{
		// SQLite does not enforce the declared VARCHAR(30) lengths. The NOT NULL UNIQUE constraint
		// on uniqueValue makes a second insert for the same user and mid fail rather than
		// duplicate the row.
		String createTableSQL = "CREATE TABLE if not exists [UserMessage] ( [id] integer PRIMARY KEY AUTOINCREMENT, ["
				+ midColumn
				+ "] INTEGER, ["
				+ hasDeleteColumn
				+ "] INTEGER, ["
				+ userIdColumn
				+ "] VARCHAR(30), ["
				+ typeColumn
				+ "] VARCHAR(30), ["
				+ redirectTypeColumn
				+ "] VARCHAR(30), ["
				+ titleColumn
				+ "] VARCHAR(30), ["
				+ createTimeColumn
				+ "] VARCHAR(30), ["
				+ redirectContentColumn
				+ "] VARCHAR(30), ["
				+ uniqueValueColumn
				+ "] VARCHAR(30) NOT NULL UNIQUE);";
		db.execSQL(createTableSQL);
	}
	
	/**
	 * 插入消息
	 */
	public void insertMessage(int mid, String userId, String type, String redirectType, String title, String createTime,
			String redirectContent)
	{
		// A blank userId inserts nothing. SQLiteDatabase.insert returns -1 on a constraint failure
		// instead of throwing, so a message already stored is skipped silently.
		try
		{
			if (!TextUtils.isEmpty(userId))
			{
				ContentValues cv = new ContentValues();
				cv.put(midColumn, Integer.valueOf(mid));
				cv.put(userIdColumn, userId);
				cv.put(typeColumn, type);
				cv.put(redirectTypeColumn, redirectType);
				cv.put(titleColumn, title);
				cv.put(createTimeColumn, createTime);
				cv.put(redirectContentColumn, redirectContent);
				// New messages start as not deleted, which getMessages requires before it will
				// show them.
				cv.put(hasDeleteColumn, Integer.valueOf(0));
				// Joined with no separator; for example, userId "42" and mid 7 give "427".
				cv.put(uniqueValueColumn, (userId + mid));
				dbHelper.getWritableDatabase().insert("UserMessage", null, cv);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 标记该用户的消息为删除 hasDelete 0 NO ,1 YES
	 */
	public boolean markAllDeleted(String userId)
	{
		// Sets hasDelete to 1 on every row of the user. true only means the update ran, even if no
		// row matched, and false means a blank id or an exception.
		try
		{
			if (!TextUtils.isEmpty(userId))
			{
				ContentValues cv = new ContentValues();
				cv.put(hasDeleteColumn, Integer.valueOf(1));
				String whereClause = new StringBuilder().append(userIdColumn)
						.append("=?").toString();
				String[] whereArgs = new String[]
				{ userId };
				dbHelper.getWritableDatabase().update("UserMessage", cv,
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
	 * 标记该用户的某条消息为删除
	 */
	public boolean markDeleted(String userId, int mid)
	{
		try
		{
			if (!TextUtils.isEmpty(userId))
			{
				// Built the same way as in insertMessage, so it picks out that one message.
				String uniqueValue = userId + mid;
				ContentValues cv = new ContentValues();
				cv.put(hasDeleteColumn, Integer.valueOf(1));
				String whereClause = new StringBuilder()
						.append(userIdColumn).append("=?")
						.append("and ").append(uniqueValueColumn).append("=?")
						.toString();
				String[] whereArgs = new String[]
				{ userId, uniqueValue };
				dbHelper.getWritableDatabase().update("UserMessage", cv,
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
	 * Returns an empty list for a blank userId or on error. Otherwise it returns the user's
	 * undeleted rows, newest first, ordered by string comparison of the stored create_time values.
	 */
	public List<UserSystemMessage> getMessages(String userId)
	{
		List<UserSystemMessage> list = new ArrayList<UserSystemMessage>();
		Cursor cursor = null;
		try
		{
			if (TextUtils.isEmpty(userId))
			{
				return list;
			}
			String sql = "select * from UserMessage where UserID =?"
					+ " AND " + hasDeleteColumn
					+ " = 0 ORDER BY " + createTimeColumn + "  desc";
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[]
			{ userId });
			while (cursor.moveToNext())
			{
				UserSystemMessage msg = new UserSystemMessage();
				int mid = cursor.getInt(cursor.getColumnIndex(midColumn));
				String type = cursor.getString(cursor
						.getColumnIndex(typeColumn));
				String redirectType = cursor.getString(cursor
						.getColumnIndex(redirectTypeColumn));
				String title = cursor.getString(cursor
						.getColumnIndex(titleColumn));
				String createTime = cursor.getString(cursor
						.getColumnIndex(createTimeColumn));
				String redirectContent = cursor.getString(cursor
						.getColumnIndex(redirectContentColumn));
				// The integer mid becomes the string id of the message object.
				msg.id = String.valueOf(mid);
				msg.type = type;
				msg.redirect_type = redirectType;
				msg.title = title;
				msg.create_time = createTime;
				// redirectContent goes to redirect_url when redirect_type is "0" and to
				// redirect_post when it is "1". For any other type it is dropped.
				if ("0".equals(redirectType))
				{
					msg.redirect_url = redirectContent;
				}
				else if ("1".equals(redirectType))
				{
					msg.redirect_post = redirectContent;
				}
				list.add(msg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns the largest mid stored for the user, deleted rows included. It returns 0 when the
	 * user has none or the query fails.
	 */
	public int getLastMid(String userId)
	{
		int mid = 0;
		try
		{
			String sql = "select "
					+ midColumn
					+ " from UserMessage where userId=?"
					+ " order by mid desc limit 0,1";
			// LIMIT 0,1 keeps only the top row, so the loop body runs at most once.
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[]
			{ userId });
			while (cursor.moveToNext())
			{
				mid = cursor.getInt(cursor.getColumnIndex(midColumn));
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mid;
	}
}
