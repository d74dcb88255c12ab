/*
 * Keeps each question's answer state in the single SQLite table Question5, with every read and
 * update limited to the user id that SpUtils currently reports. replaceAll loads a question list:
 * it wipes the table, then inserts one row per question with its list position as question_index,
 * an empty own answer and the correct answer as an option letter. updateMyAnswer later fills in
 * the user's answer by question id, and findByQuestionId and findAll read rows back into
 * Question5Bean objects. Every method but createTable goes through the shared GKDatabaseHelper
 * held by the singleton; createTable works on whatever database handle it is given.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitystrategy.model.interfaceModel.ForeQuestionModel;
import com.jalsaza.universitystrategy.model.usuallyModel.Question5Bean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class Question5Dao {

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static Question5Dao instance;
    private GKDatabaseHelper dbHelper;
    public String tableName = "Question5";
    public String userIdColumn = "user_id";
    /**
     * Column names used both in the CREATE statement and in every query, so renaming one here
     * changes both together.
     */
    private String questionIdColumn = "question_id";
    private String answerMyColumn = "answer_my";
    private String answerCorrectColumn = "answer_correct";
    private String showTypeColumn = "show_type";
    private String qTypeColumn = "q_type";
    private String isMultiColumn = "is_multi";
    private String questionIndexColumn = "question_index";

    /**
     * Binds the DAO to the shared GKDatabaseHelper; every method except createTable opens its
     * database through this helper.
     */
    private Question5Dao() {
        if (dbHelper == null) {
            dbHelper = GKDatabaseHelper.getInstance();
        }
    }

    /**
     * The first call builds the DAO and later calls return that same object.
     */
    public static Question5Dao getInstance() {
        if (instance == null) {
            instance = new Question5Dao();
        }
        return instance;
    }


    //创建表
    public void createTable(SQLiteDatabase db) {
        // "if not exists" makes a repeat call a no-op, so an existing table keeps its old columns
        // even if this column list changes. The square brackets quote each identifier.
        String sql = "CREATE TABLE if not exists [" + tableName + "] ( " +
                "[id] integer PRIMARY KEY AUTOINCREMENT, " +
                "[" + userIdColumn + "] NTEXT, " +
                "[" + questionIdColumn + "] NTEXT, " +
                "[" + answerMyColumn + "] NTEXT, " +
                "[" + showTypeColumn + "] NTEXT, " +
                "[" + qTypeColumn + "] NTEXT, " +
                "[" + isMultiColumn + "] NTEXT, " +
                "[" + questionIndexColumn + "] INTEGER, " +
                "[" + answerCorrectColumn + "] INTEGER);";
        db.execSQL(sql);
    }

    //插入记录
    public void insertQuestion(String question_id, int question_index, String show_type, String q_type, String is_multi, String my_answer, String correct_answer) {
        // The user's answer state is written through this helper's writable database, the same one
        // the read methods query.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(questionIdColumn, question_id);
        values.put(questionIndexColumn, question_index);
        values.put(showTypeColumn, show_type);
        values.put(qTypeColumn, q_type);
        values.put(isMultiColumn, is_multi);
        // The owner is whoever is logged in at insert time; every read and update filters on this
        // same value, so another user's rows stay invisible.
        values.put(userIdColumn, SpUtils.getUserInfo().user_id);
        values.put(answerMyColumn, my_answer);
        values.put(answerCorrectColumn, correct_answer);
        // No duplicate check: inserting the same question_id twice gives two rows, and
        // findByQuestionId then returns only the first one the cursor yields.
        writableDatabase.insert(tableName, null, values);
    }

    //更新记录
    public void updateMyAnswer(String question_id, String my_answer) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // user_id is written back with the same value the where clause matches on, so it stays
        // unchanged.
        values.put(userIdColumn, SpUtils.getUserInfo().user_id);
        values.put(answerMyColumn, my_answer);
        // The row is matched on both question id and current user, so an answer can't overwrite
        // another user's row for the same question.
        String whereClause = questionIdColumn + " =? and " + userIdColumn + " =? ";
        String[] whereArgs = {question_id, SpUtils.getUserInfo().user_id};
        // If no row matches, nothing changes and no new row is created.
        writableDatabase.update(tableName, values, whereClause, whereArgs);   //return 值：The number of rows affected
        // Re-reading the user's rows logs each one through findAll.
        findAll();
    }

    //删除上次的记录，存储一份新的
    public void replaceAll(List<ForeQuestionModel> models) {
        // clearAll has no where clause, so rows of every user are removed, not just the current
        // one's; with a null or empty list the table is simply left empty.
        clearAll();
        if (!AppUtils.isCollectionEmpty(models)) {
            for (int i = 0; i < models.size(); i++) {
                ForeQuestionModel bean = models.get(i);
                // List position becomes question_index, so three questions get 0, 1 and 2. q_type
                // is fixed at "-1", the own answer starts as "", and the correct answer goes
                // through AppUtils.getOptionLetter.
                insertQuestion(bean.id, i, bean.show_type, "-1", bean.is_multi, "", AppUtils.getOptionLetter(bean.answer));
            }
            findAll();
        }
    }

    //查询记录
    public Question5Bean findByQuestionId(String questionId) {
        Question5Bean bean = null;
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // Passing null as the column list selects every column, which the getColumnIndex lookups
        // below rely on.
        Cursor cursor = writableDatabase.query(tableName, null, userIdColumn + " = ?  and " + questionIdColumn + "  =? ", new String[]{SpUtils.getUserInfo().user_id, questionId}, null, null, null);
        // Only the first matching row is used; when nothing matches the method returns null.
        if (cursor != null && cursor.moveToFirst()) {
            bean = new Question5Bean();
            bean.question_id = cursor.getString(cursor.getColumnIndex(questionIdColumn));
            bean.user_id = cursor.getString(cursor.getColumnIndex(userIdColumn));
            bean.answer_my = cursor.getString(cursor.getColumnIndex(answerMyColumn));
            bean.answer_correct = cursor.getString(cursor.getColumnIndex(answerCorrectColumn));
            bean.showType = cursor.getString(cursor.getColumnIndex(showTypeColumn));
            bean.question_index = cursor.getInt(cursor.getColumnIndex(questionIndexColumn));
            bean.qType = cursor.getString(cursor.getColumnIndex(qTypeColumn));
            bean.is_multi = cursor.getString(cursor.getColumnIndex(isMultiColumn));
            LogUtil.info("test", bean.toString());
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return bean;
    }

    //查找所有的记录
    public List<Question5Bean> findAll() {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // There is no ORDER BY, so list order is whatever SQLite returns rather than
        // question_index order.
        Cursor cursor = writableDatabase.query(tableName, null, userIdColumn + " = ? ", new String[]{SpUtils.getUserInfo().user_id}, null, null, null);
        List<Question5Bean> models = new ArrayList<>();
        // moveToNext starts before the first row, so the loop visits every row; an empty result
        // gives an empty list, never null.
        while (cursor != null && cursor.moveToNext()) {
            Question5Bean bean = new Question5Bean();
            bean.question_id = cursor.getString(cursor.getColumnIndex(questionIdColumn));
            bean.user_id = cursor.getString(cursor.getColumnIndex(userIdColumn));
            bean.answer_my = cursor.getString(cursor.getColumnIndex(answerMyColumn));
            bean.answer_correct = cursor.getString(cursor.getColumnIndex(answerCorrectColumn));
            bean.showType = cursor.getString(cursor.getColumnIndex(showTypeColumn));
            bean.question_index = cursor.getInt(cursor.getColumnIndex(questionIndexColumn));
            bean.qType = cursor.getString(cursor.getColumnIndex(qTypeColumn));
            bean.is_multi = cursor.getString(cursor.getColumnIndex(isMultiColumn));
            models.add(bean);
            LogUtil.info("test", bean.toString());
        }
        if (cursor != null) {
            cursor.close();
        }
        return models;
    }

    //清空表
    public void clearAll() {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // A null where clause deletes every row, for all users.
        writableDatabase.delete(tableName, null, null);
        LogUtil.info("test", "Question5Dao 表被清空了");
    }
}
