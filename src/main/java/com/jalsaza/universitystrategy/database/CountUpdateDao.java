/*
 * Caches, per topic and per logged-in user, a post count and an update count in the SQLite table
 * TABLE_COUNTUPDATE, reached through the shared GKDatabaseHelper. Every lookup, update and delete
 * matches on a unique id built by prefixing the current user id from SpUtils to the topic id, so
 * one topic keeps a separate row for each account. createTable must have run on the database
 * before any other method is used. Callers either insert directly, or go through upsertCount,
 * which reads first and then updates or inserts.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitystrategy.model.interfaceModel.TopicInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.CountUpdate;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.List;

/**
 * 用于缓存每个话题的跟帖数和更新数
 */
public class CountUpdateDao {

    /**
     * Column names used both in the CREATE TABLE statement and in every ContentValues and where
     * clause below.
     */
    public static String COLUMN_TOPIC_ID = "topicid";
    public static String COLUMN_UNIQUE_ID = "uniqueid";
    public static String COLUMN_USER_ID = "userid";
    public static String COLUMN_UPDATE_COUNT = "updatecount";
    public static String COLUMN_POST_NUM = "postnum";

    /**
     * Lazily created single instance, returned by getInstance.
     */
    private static CountUpdateDao instance;
    private GKDatabaseHelper dbHelper;

    public static CountUpdateDao getInstance() {
        if (instance == null) {
            instance = new CountUpdateDao();
        }
        return instance;
    }

    private CountUpdateDao() {
        if (this.dbHelper == null)
            this.dbHelper = GKDatabaseHelper.getInstance();
    }

    public void createTable(SQLiteDatabase db) {
        // Column names are bracket-quoted, and the table name is the literal TABLE_COUNTUPDATE.
        // "if not exists" makes repeated calls harmless.
        db.execSQL("CREATE TABLE if not exists "
                + "[" + "TABLE_COUNTUPDATE" + "]"
                + " ( [id] integer PRIMARY KEY AUTOINCREMENT, "
                + "[" + COLUMN_TOPIC_ID + "]" + " NTEXT, "
                + "[" + COLUMN_UNIQUE_ID + "]" + " NTEXT, "
                + "[" + COLUMN_USER_ID + "]" + " NTEXT, "
                + "[" + COLUMN_POST_NUM + "]" + " INTEGER, "
                + "[" + COLUMN_UPDATE_COUNT + "]" + " INTEGER" + ");");
    }

    // 插入时带当前的userid
    public void insertCount(String topicId, int postNum, int updateCount) {
        // Adds a new row without checking for an existing one, so calling it twice for the same
        // topic and user stores two rows.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TOPIC_ID, topicId);
        cv.put(COLUMN_UNIQUE_ID, buildUniqueId(topicId));
        cv.put(COLUMN_USER_ID, SpUtils.getUserId());
        cv.put(COLUMN_POST_NUM, postNum);
        cv.put(COLUMN_UPDATE_COUNT, updateCount);
        db.insert("TABLE_COUNTUPDATE", null, cv);
    }

    /**
     * diffStr becomes the update count and countStr the post number; a non-numeric string throws
     * NumberFormatException before anything is written.
     */
    public void insertCountFromStrings(String topicId, String countStr, String diffStr) {
        int update = Integer.parseInt(diffStr);
        int num = Integer.parseInt(countStr);
        insertCount(topicId, num, update);
    }

    /**
     * Parses both strings before the lookup, so bad input fails without touching the table.
     * Passing "-1" as diffStr for an existing row updates only the post number and keeps the
     * stored update count.
     */
    public void upsertCount(String topicId, String countStr, String diffStr) {
        int num = Integer.parseInt(countStr);
        int update = Integer.parseInt(diffStr);
        CountUpdate countUpdate = getCountUpdate(topicId);
        if (countUpdate != null) {
            updateCountRow(topicId, num, update);
        } else {
            insertCount(topicId, num, update);
        }
    }

    /**
     * 根据topicId 删除话题跟贴数
     *
     * @param topicId
     */
    public int deleteCount(String topicId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = COLUMN_UNIQUE_ID + " = ?";
        String[] whereArgs = {buildUniqueId(topicId)};
        // Returns the number of rows removed, which is 0 when the current user has no row for this
        // topic.
        return db.delete("TABLE_COUNTUPDATE", whereClause, whereArgs);
    }

    /**
     * An updateCount of -1 keeps the stored update count.
     */
    private void updateCountRow(String topicId, int postNum, int updateCount) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = COLUMN_UNIQUE_ID + " =?";
        String[] whereArgs = {buildUniqueId(topicId)};
        ContentValues updateValues = new ContentValues();
        updateValues.put(COLUMN_POST_NUM, postNum);
        if (updateCount != -1) {
            updateValues.put(COLUMN_UPDATE_COUNT, updateCount);
        }
        // The row is matched by the unique id, so only the current user's copy of the topic
        // changes.
        db.update("TABLE_COUNTUPDATE", updateValues, whereClause, whereArgs);
    }

    public CountUpdate getCountUpdate(String topicId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selection = COLUMN_UNIQUE_ID + " = ? ";
        String[] selectionArgs = {buildUniqueId(topicId)};
        // Null columns selects every column; the fields are then read by name through
        // getColumnIndex.
        Cursor c = db.query("TABLE_COUNTUPDATE", null, selection, selectionArgs, null, null, null);

        CountUpdate diff = null;

        // Returns null when no row matches. If duplicate rows exist, the first one the cursor
        // returns is used.
        if (c != null && c.moveToFirst()) {
            diff = new CountUpdate();
            diff.topicid = c.getString(c.getColumnIndex(COLUMN_TOPIC_ID));
            diff.updatecount = c.getInt(c.getColumnIndex(COLUMN_UPDATE_COUNT));
            diff.postNum = c.getInt(c.getColumnIndex(COLUMN_POST_NUM));
        }

        if (c != null) {
            c.close();
        }
        return diff;
    }


    public boolean hasCounts() {
        // Counts rows across the whole table for all users, not only the current one.
        String sql = "select count(id) as counts from " + "TABLE_COUNTUPDATE";
        SQLiteDatabase db = GKDatabaseHelper.getInstance().getWritableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{});
        boolean hasCounts = false;
        if (c.moveToNext()) {
            String count = c.getString(c.getColumnIndex("counts"));
            // The count is read as a string, so any value other than "0" means at least one row
            // exists.
            if (!"0".equals(count)) {
                hasCounts = true;
            }
        }

        c.close();
        return hasCounts;
    }

    /**
     * 拼接userid和topicid 生成唯一id
     *
     * @param topicId
     * @return
     */
    private String buildUniqueId(String topicId) {
        // Plain string concatenation: for example, user id "12" and topic id "345" give "12345".
        return SpUtils.getUserId() + topicId;
    }

    public void saveCounts(List<TopicInfoModel> topicslist) {
        // A null or empty list writes nothing.
        if (AppUtils.isCollectionEmpty(topicslist))
            return;

        // Each topic is inserted unconditionally rather than upserted, with its post_num string
        // parsed as the post count.
        for (TopicInfoModel item : topicslist) {
            // 保留当前更新帖子数，初始更新帖子数为0
            insertCountFromStrings(item.id, item.post_num, "0");
        }
    }
}
