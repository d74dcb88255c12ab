/*
 * Keeps one progress record per paper and user in the SQLite table QuestionTU: the time spent and
 * the position of the last finished question. insertPaper creates the record with the parent and
 * child indexes at -1. updateCostTime and updateFinishedIndex change an existing record, and
 * findByPaperId reads it back as a QuestionTUBean. deleteByPaperId removes it. Table and column
 * names are written as literal strings in every statement, so a rename must touch each one.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.model.usuallyModel.QuestionTUBean;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.SpUtils;

/**
 * 数据库的每个表都对应了一个 Dao 类
 */

public class QuestionTUDao {

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static QuestionTUDao instance;
    private GKDatabaseHelper dbHelper;

    /**
     * Every method but createTable opens its database through the shared GKDatabaseHelper bound
     * here.
     */
    private QuestionTUDao() {
        if (dbHelper == null) {
            dbHelper = GKDatabaseHelper.getInstance();
        }
    }

    /**
     * The first call builds the DAO and later calls return the same object.
     */
    public static QuestionTUDao getInstance() {
        if (instance == null) {
            instance = new QuestionTUDao();
        }
        return instance;
    }


    //创建表
    public void createTable(SQLiteDatabase db) {
        // "if not exists" makes a repeat call a no-op, so an existing table keeps its old columns.
        String sql = "CREATE TABLE if not exists [QuestionTU] ( " +
                "[id] integer PRIMARY KEY AUTOINCREMENT, " +
                "[user_id] NTEXT, " +
                "[paper_id] NTEXT, " +
                "[finished_question_index] INTEGER, " +
                "[finished_parent_index] INTEGER, " +
                "[finished_child_index] INTEGER, " +
                "[cost_time] LONG);";
        db.execSQL(sql);
    }

    //插入记录
    public void insertPaper(String paperId, long costTime) {
        // Creates the progress record for one paper and user.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("paper_id", paperId);
        // The record belongs to the user logged in now; the update, read and delete methods filter
        // on the same id.
        values.put("user_id", SpUtils.getUserInfo().user_id);
        values.put("cost_time", costTime);
        // -1 marks that no parent or child question is finished yet; finished_question_index is
        // not set here, so it stays NULL until updateFinishedIndex runs.
        values.put("finished_parent_index", -1);
        values.put("finished_child_index", -1);
        // No duplicate check: a second insert for the same paper adds another row, both rows get
        // every update, and findByPaperId reads only the first.
        writableDatabase.insert("QuestionTU", null, values);
    }

    //更新记录
    public void updateCostTime(String paperId, long costTime) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", SpUtils.getUserInfo().user_id);
        values.put("cost_time", costTime);
        // This only updates an existing row; if insertPaper never ran for this paper and user,
        // nothing is saved.
        writableDatabase.update("QuestionTU", values, "paper_id =? and user_id =? ", new String[]{paperId, SpUtils.getUserInfo().user_id});      //return 值：The number of rows affected
    }

    //更新记录
    public void updateFinishedIndex(String paperId, int finished_question_index, int finished_parent_index, int finished_child_index) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("finished_question_index", finished_question_index);
        values.put("finished_parent_index", finished_parent_index);
        values.put("finished_child_index", finished_child_index);
        // All three indexes are overwritten together; like updateCostTime, this does nothing when
        // no record exists.
        writableDatabase.update("QuestionTU", values, "paper_id =? and user_id =? ", new String[]{paperId, SpUtils.getUserInfo().user_id});      //return 值：The number of rows affected
    }

    //查找整套卷子问题记录
    public QuestionTUBean findByPaperId(String paperId) {
        QuestionTUBean bean = null;
        // A null or empty paperId returns null without querying.
        if (!TextUtils.isEmpty(paperId)) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            Cursor cursor = writableDatabase.query("QuestionTU", null, "user_id = ?  and paper_id  =? ", new String[]{SpUtils.getUserInfo().user_id, paperId}, null, null, null);
            // Only the first matching row is read; null is returned when there is no record.
            if (cursor != null && cursor.moveToFirst()) {
                bean = new QuestionTUBean();
                bean.paper_id = cursor.getString(cursor.getColumnIndex("paper_id"));
                bean.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                bean.cost_time = cursor.getLong(cursor.getColumnIndex("cost_time"));
                bean.finished_question_index = cursor.getInt(cursor.getColumnIndex("finished_question_index"));
                bean.finished_parent_index = cursor.getInt(cursor.getColumnIndex("finished_parent_index"));
                bean.finished_child_index = cursor.getInt(cursor.getColumnIndex("finished_child_index"));
                LogUtil.info("test", bean.toString());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    //清空整张卷子的记录
    public void deleteByPaperId(String paperId) {
        if (!TextUtils.isEmpty(paperId)) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            // Empty ids are ignored; otherwise only the current user's record for this paper is
            // removed.
            writableDatabase.delete("QuestionTU", "paper_id = ? and user_id  =? ", new String[]{paperId, SpUtils.getUserInfo().user_id});
            LogUtil.info("test","QuestionTUDao 的 "+paperId+" 被清空了");
        }
    }
}
