/*
 * Keeps the queue of pending music downloads in TABLE_MUSICDOWNTASK, which has the same columns as
 * Table_MusicDownLoad. insert stamps each row with the current time in downOrder, and findEarliest
 * reads rows sorted by that stamp, so the oldest task comes first. updateDownState and
 * updateProgress change a task found by fm_id, and deleteById removes it. Unlike MusicDownLoadDao,
 * insert does not check for an existing row, and only findEarliest decodes cachePath when it
 * reads.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;
import com.jalsaza.universitystrategy.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitystrategy.utils.AppUtils;

/**
 * 用于下载任务的管理
 */
public class MusicDownTaskDao {

	private static MusicDownTaskDao instance;
	private GKDatabaseHelper dbHelper;

	private MusicDownTaskDao() {
		if (dbHelper == null) {
			dbHelper = GKDatabaseHelper.getInstance();
		}
	}

	public static MusicDownTaskDao getInstance() {
		if (instance == null) {
			instance = new MusicDownTaskDao();
		}
		return instance;
	}

	public void createTable(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase
				.execSQL("CREATE TABLE if not exists [TABLE_MUSICDOWNTASK] ( [id] integer PRIMARY KEY AUTOINCREMENT, "
						+ "[fm_id] NTEXT, [title] NTEXT, [pic] NTEXT, [music] NTEXT,"
						+ "[duration] NTEXT,[cachePath] NTEXT,[datCachePath] NTEXT,[datCacheProgress] integer,"
						+ "[datCacheHasWrittend] NTEXT,[isDownFinished] integer,[downState] integer,[downOrder] number,[size] NTEXT);");
	}

	/**
	 * dBean must be non-null. Besides progress and the finished flag (1 only when progress is
	 * 100), this also rewrites music, storing "" when it is empty.
	 */
	public void updateProgress(MusicDownBean dBean, int progress) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("music", TextUtils.isEmpty(dBean.music) ? "" : dBean.music);
		values.put("cachePath", AppUtils.base64Encode(dBean.cachePath));
		values.put("isDownFinished", progress == 100 ? 1 : 0);
		values.put("datCacheProgress", progress);
		database.update("TABLE_MUSICDOWNTASK", values,
				"fm_id = ? ", new String[]{dBean.id});
	}

	/**
	 * 增加数据
	 */
	public void insert(MusicDownBean dBean) {
		// A null bean inserts nothing. Calling this twice for the same id adds two rows, and both
		// match fm_id lookups.
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (dBean != null) {
			values.put("fm_id", dBean.id);
			values.put("title", dBean.title);
			values.put("pic", TextUtils.isEmpty(dBean.pic) ? "" : dBean.pic);
			values.put("music", TextUtils.isEmpty(dBean.music) ? "" : dBean.music);
			values.put("duration", TextUtils.isEmpty(dBean.duration) ? "" : dBean.duration);
			values.put("size", TextUtils.isEmpty(dBean.size) ? "" : dBean.size);
			values.put("cachePath", AppUtils.base64Encode(dBean.cachePath));
			values.put("isDownFinished", 0);
			values.put("downState", 0);
			// The insertion time in milliseconds orders the queue. For example, a task inserted at
			// 1000 sorts before one inserted at 2000 in findEarliest.
			values.put("downOrder", System.currentTimeMillis());
			database.insert("TABLE_MUSICDOWNTASK", null, values);
		}
	}

	/**
	 * 更新下载状态
	 */
	public void updateDownState(AlbumBean albumBean, int downState) {
		// downState is stored exactly as given. findUnfinishedById selects rows where it is 0,
		// matching MusicDownLoadDao, which uses 0 for active and 1 for paused.
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (albumBean != null) {
			values.put("downState", downState);
			database.update("TABLE_MUSICDOWNTASK", values,
					"fm_id = ? ", new String[]{albumBean.id});
		}
	}

	/**
	 * Copies the six descriptive fields only; state, order and cachePath are dropped.
	 */
	public AlbumBean toAlbumBean(MusicDownBean musicDownBean) {
		if (musicDownBean == null) return null;
		AlbumBean albumBean = new AlbumBean();
		albumBean.id = musicDownBean.id;
		albumBean.title = musicDownBean.title;
		albumBean.pic = musicDownBean.pic;
		albumBean.music = musicDownBean.music;
		albumBean.duration = musicDownBean.duration;
		albumBean.size = musicDownBean.size;
		return albumBean;
	}

	/**
	 * Reverse copy of the same six fields.
	 */
	public MusicDownBean toMusicDownBean(AlbumBean albumBean) {
		if (albumBean == null) return null;
		MusicDownBean bean = new MusicDownBean();
		bean.id = albumBean.id;
		bean.title = albumBean.title;
		bean.pic = albumBean.pic;
		bean.music = albumBean.music;
		bean.duration = albumBean.duration;
		bean.size = albumBean.size;
		return bean;
	}

	/**
	 * 按 id 查找 downState 为 0 的数据
	 */
	public MusicDownBean findUnfinishedById(AlbumBean albumBean) {
		// albumBean must be non-null. The query matches fm_id and downState 0 together, so a task
		// whose downState is 1 returns null even though its row exists.
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query("TABLE_MUSICDOWNTASK", null,
				"fm_id = ? and downState = ?", new String[]{albumBean.id, String.valueOf(0)}, null, null, null);
		MusicDownBean dBean = null;
		if (cursor != null && cursor.moveToFirst()) {
			dBean = new MusicDownBean();
			dBean.id = cursor.getString(cursor.getColumnIndex("fm_id"));
			dBean.title = cursor.getString(cursor.getColumnIndex("title"));
			dBean.pic = cursor.getString(cursor.getColumnIndex("pic"));
			dBean.music = cursor.getString(cursor.getColumnIndex("music"));
			dBean.duration = cursor.getString(cursor.getColumnIndex("duration"));
			dBean.size = cursor.getString(cursor.getColumnIndex("size"));
			// cachePath is returned as stored, still base64-encoded, and downState, downOrder and
			// progress are not read.
			dBean.cachePath = cursor.getString(cursor.getColumnIndex("cachePath"));
			dBean.isDownFinished = cursor.getInt(cursor.getColumnIndex("isDownFinished")) == 1;
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dBean;
	}

	/**
	 * Same read as findUnfinishedById without the state filter. The first matching row is used,
	 * and null means no task exists for this id.
	 */
	public MusicDownBean findById(AlbumBean albumBean) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query("TABLE_MUSICDOWNTASK", null,
				"fm_id = ? ", new String[]{albumBean.id}, null, null, null);
		MusicDownBean dBean = null;
		if (cursor != null && cursor.moveToFirst()) {
			dBean = new MusicDownBean();
			dBean.id = cursor.getString(cursor.getColumnIndex("fm_id"));
			dBean.title = cursor.getString(cursor.getColumnIndex("title"));
			dBean.pic = cursor.getString(cursor.getColumnIndex("pic"));
			dBean.music = cursor.getString(cursor.getColumnIndex("music"));
			dBean.duration = cursor.getString(cursor.getColumnIndex("duration"));
			dBean.size = cursor.getString(cursor.getColumnIndex("size"));
			// As above, cachePath comes back in its stored encoded form.
			dBean.cachePath = cursor.getString(cursor.getColumnIndex("cachePath"));
			dBean.isDownFinished = cursor.getInt(cursor.getColumnIndex("isDownFinished")) == 1;
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dBean;
	}

	/**
	 * 查找最先加入进来的数据
	 */
	public MusicDownBean findEarliest() {
		// The bean is created before the query, so an empty table returns a bean with a null id
		// rather than null. Ascending downOrder then puts the oldest insert first.
		MusicDownBean dBean = new MusicDownBean();
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query(
				"TABLE_MUSICDOWNTASK", null, null, null, null, null,
				"downOrder asc");
		if (cursor != null && cursor.moveToFirst()) {
			dBean.id = cursor.getString(cursor.getColumnIndex("fm_id"));
			dBean.title = cursor.getString(cursor.getColumnIndex("title"));
			dBean.pic = cursor.getString(cursor.getColumnIndex("pic"));
			dBean.music = cursor.getString(cursor.getColumnIndex("music"));
			dBean.duration = cursor.getString(cursor.getColumnIndex("duration"));
			dBean.size = cursor.getString(cursor.getColumnIndex("size"));
			dBean.isDownFinished = cursor.getInt(cursor.getColumnIndex("isDownFinished")) == 1;
			dBean.datCacheProgress = cursor.getInt(cursor.getColumnIndex("datCacheProgress"));
			// This read decodes cachePath, so this bean holds the plain path, unlike the beans
			// from findById.
			dBean.cachePath = AppUtils.base64Decode(cursor.getString(cursor.getColumnIndex("cachePath")));
			dBean.downState = cursor.getInt(cursor.getColumnIndex("downState"));
			dBean.downOrder = cursor.getLong(cursor.getColumnIndex("downOrder"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return dBean;
	}

	/**
	 * Empties the whole queue; the table itself stays.
	 */
	public void clearTable() {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.delete("TABLE_MUSICDOWNTASK", null, null);
	}

	/**
	 * 通过 id 删除一条数据
	 */
	public void deleteById(AlbumBean albumBean) {
		// Removes every task row with this fm_id, including duplicates left by repeated insert
		// calls.
		if (albumBean == null) return;
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.delete("TABLE_MUSICDOWNTASK", "fm_id = ? ", new String[]{albumBean.id});
	}
}
