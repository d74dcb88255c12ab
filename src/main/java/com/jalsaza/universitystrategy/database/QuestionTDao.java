/*
 * Stores per-paper answer state in the SQLite table QuestionT, each row keyed by paper id,
 * question id and the user id from SpUtils. saveQuestions flattens a paper's question list into
 * rows. Each composite question (show_type "2" or "3") adds one row per child, carrying the
 * parent's id and list index and the child's position inside it. Any other question adds one row
 * that is its own parent. All rows go in with question_index 0, and then each one is numbered by
 * its position in what findByPaperId returns. Afterwards updateMyAnswer records answers,
 * findQuestion and findByPaperId read rows back as Question5Bean, and deleteByPaperId removes one
 * paper's rows for the current user.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.model.interfaceModel.ForeQuestionModel;
import com.jalsaza.universitystrategy.model.usuallyModel.Question5Bean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库的每个表都对应了一个 Dao 类
 */

public class QuestionTDao {

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static QuestionTDao instance;
    private GKDatabaseHelper dbHelper;
    public String tableName = "QuestionT";
    public String userIdColumn = "user_id";
    /**
     * Column names shared by the CREATE statement, the inserts, the updates and the cursor reads.
     */
    private String paperIdColumn = "paper_id";
    private String questionIdColumn = "question_id";
    private String parentIdColumn = "parent_id";
    private String parentIndexColumn = "parent_index";
    private String childIndexInParentColumn = "child_index_in_parent";
    private String questionIndexColumn = "question_index";
    private String answerMyColumn = "answer_my";
    private String showTypeColumn = "show_type";
    private String qTypeColumn = "q_type";
    private String isMultiColumn = "is_multi";
    private String answerCorrectColumn = "answer_correct";


    /**
     * Every method but createTable opens its database through the shared GKDatabaseHelper bound
     * here.
     */
    private QuestionTDao() {
        if (dbHelper == null) {
            dbHelper = GKDatabaseHelper.getInstance();
        }
    }

    /**
     * The first call builds the DAO and later calls return that same object.
     */
    public static QuestionTDao getInstance() {
        if (instance == null) {
            instance = new QuestionTDao();
        }
        return instance;
    }


    //创建表
    public void createTable(SQLiteDatabase db) {
        // "if not exists" makes repeat calls a no-op, so an existing table keeps its earlier
        // column set even after this statement changes.
        String sql = "CREATE TABLE if not exists [" + tableName + "] ( " +
                "[id] integer PRIMARY KEY AUTOINCREMENT, " +
                "[" + userIdColumn + "] NTEXT, " +
                "[" + paperIdColumn + "] NTEXT, " +
                "[" + questionIdColumn + "] NTEXT, " +
                "[" + answerMyColumn + "] NTEXT, " +
                "[" + parentIdColumn + "] NTEXT, " +
                "[" + parentIndexColumn + "] INTEGER, " +
                "[" + childIndexInParentColumn + "] INTEGER, " +
                "[" + questionIndexColumn + "] INTEGER, " +
                "[" + showTypeColumn + "] NTEXT, " +
                "[" + qTypeColumn + "] NTEXT, " +
                "[" + isMultiColumn + "] NTEXT, " +
                "[" + answerCorrectColumn + "] INTEGER);";
        db.execSQL(sql);
    }

    //插入记录
    public void insertQuestion(String paperId, String questionId, String showType, String qType, String isMulti,
                               String parentQId, int parentIndex, int childIndexInParent, String my_answer, String correct_answer) {
        // Each call adds one row; callers are expected to go through saveQuestions, which assigns
        // question_index afterwards.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(questionIdColumn, questionId);     //问题ID
        values.put(paperIdColumn, paperId);       //试卷ID
        values.put(parentIdColumn, parentQId);   //该问题的父级ID，如果是独立问题，那么它的父级ID就为自身的 questionId
        values.put(parentIndexColumn, parentIndex);   //parentIndex 独立问题为自身在列表中的索引，子问题为父级在列表中的索引
        values.put(childIndexInParentColumn, childIndexInParent);   //childIndexInParent 独立问题的该值永远为 0，如果是子问题，那么它的索引就是在父级中的索引
        //初始的时候，先全部把它设置为 0，因为后面需要插入所有的问题之后，才可以安排它们的questionIndex
        values.put(questionIndexColumn, 0);
        // Rows belong to whoever is logged in at insert time, and every query in this class
        // filters on this value.
        values.put(userIdColumn, SpUtils.getUserInfo().user_id);
        values.put(answerMyColumn, my_answer);
        values.put(showTypeColumn, showType);
        values.put(qTypeColumn, qType);
        values.put(isMultiColumn, isMulti);
        values.put(answerCorrectColumn, correct_answer);
        // No uniqueness check: the same paper and question inserted twice yields two rows.
        writableDatabase.insert(tableName, null, values);
    }

    //更新记录
    private void updateQuestionIndex(String paperId, String questionId, int questionIndex) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(questionIndexColumn, questionIndex);   //现在知道真正的值，以前只是为了占位字段，所以设置为了0
        String whereClause = paperIdColumn + " =? and " + questionIdColumn + " =? and " + userIdColumn + " =? ";
        String[] whereArgs = {paperId, questionId, SpUtils.getUserInfo().user_id};
        writableDatabase.update(tableName, values, whereClause, whereArgs);
        // Each call re-reads and logs the whole paper, so numbering n rows reads the paper n
        // times.
        findByPaperId(paperId);
    }

    //更新记录
    public void updateMyAnswer(String paperId, String questionId, String my_answer) {
        // Stores the user's answer for one question of one paper.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // user_id is set to the value already matched in the where clause, so it does not change.
        values.put(userIdColumn, SpUtils.getUserInfo().user_id);
        values.put(answerMyColumn, my_answer);
        String whereClause = paperIdColumn + " =? and " + questionIdColumn + " =? and " + userIdColumn + " =? ";
        String[] whereArgs = {paperId, questionId, SpUtils.getUserInfo().user_id};
        // If the row doesn't exist, nothing is written and no row is added.
        writableDatabase.update(tableName, values, whereClause, whereArgs);      //return 值：The number of rows affected
        // The re-read logs the paper's rows after the change.
        findByPaperId(paperId);
    }


    //保存问题列表：保存时，提交数据，初始化数据-------------很重要
    public void saveQuestions(String paperId, List<ForeQuestionModel> models) {

        // models must not be null. The outer index i counts every top-level entry, including
        // composite ones with no children, so parent_index always equals the position in models.
        for (int i = 0; i < models.size(); i++) {
            ForeQuestionModel parentModel = models.get(i);
            String parentQId = parentModel.id;
            // Show types 2 and 3 are containers: the container itself gets no row, only its
            // children. Example: [A plain, B with children b0 and b1, C plain] gives A(parent A,
            // 0, 0), b0(parent B, 1, 0), b1(parent B, 1, 1), C(parent C, 2, 0).
            if (parentModel.show_type.equals("2") || parentModel.show_type.equals("3")) {

                // A container with a null or empty child list adds no rows but still takes up its
                // index i.
                if (!AppUtils.isCollectionEmpty(parentModel.child)) {
                    for (int j = 0; j < parentModel.child.size(); j++) {
                        ForeQuestionModel childModel = parentModel.child.get(j);
                        // Children keep their own q_type, while plain questions below get "-1";
                        // every own answer starts as "".
                        insertQuestion(paperId, childModel.id, childModel.show_type, childModel.q_type, childModel.is_multi, parentQId, i, j, "", AppUtils.getOptionLetter(childModel.answer));
                    }
                }
            } else {
                //独立问题
                insertQuestion(paperId, parentModel.id, parentModel.show_type, "-1", parentModel.is_multi, parentQId, i, 0, "", AppUtils.getOptionLetter(parentModel.answer));
            }
        }

        //先是从数据库中查出所有的问题列表，然后遍历来更新所有问题的 questionIndex 字段.
        List<Question5Bean> beans = findByPaperId(paperId);
        // beans is null only when paperId is empty; in that case no numbering happens.
        if (beans != null) {
            for (int i = 0; i < beans.size(); i++) {
                Question5Bean bean = beans.get(i);
                // Numbers follow the row order of findByPaperId, so the example above gets
                // question_index 0 to 3. Saving the same paper again without deleteByPaperId first
                // adds a second copy of every row.
                updateQuestionIndex(bean.paper_id, bean.question_id, i);
            }
        }

        LogUtil.info("test", "------------------------------------------ 修改question index 开始---------------------------------------------------------");
        // The extra read between the two markers logs the paper's rows with their final
        // question_index values.
        findByPaperId(paperId);
        LogUtil.info("test", "------------------------------------------ 修改question index 结束---------------------------------------------------------");
    }


    //查询问题记录
    public Question5Bean findQuestion(String paperId, String questionId) {
        Question5Bean bean = null;
        // A null paperId returns null without querying; an empty string still runs the query.
        if (paperId != null) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            // A row matches only if user, question and paper all match.
            Cursor cursor = writableDatabase.query(tableName, null, userIdColumn + " = ?  and " + questionIdColumn + "  =?  and " + paperIdColumn + " =? ", new String[]{SpUtils.getUserInfo().user_id, questionId, paperId}, null, null, null);
            // Only the first matching row is read; null is returned if none matches.
            if (cursor != null && cursor.moveToFirst()) {
                bean = new Question5Bean();
                bean.paper_id = cursor.getString(cursor.getColumnIndex(paperIdColumn));
                bean.question_id = cursor.getString(cursor.getColumnIndex(questionIdColumn));
                bean.user_id = cursor.getString(cursor.getColumnIndex(userIdColumn));
                bean.answer_my = cursor.getString(cursor.getColumnIndex(answerMyColumn));
                bean.answer_correct = cursor.getString(cursor.getColumnIndex(answerCorrectColumn));
                bean.parent_id = cursor.getString(cursor.getColumnIndex(parentIdColumn));
                bean.parent_index = cursor.getInt(cursor.getColumnIndex(parentIndexColumn));
                bean.child_index_in_parent = cursor.getInt(cursor.getColumnIndex(childIndexInParentColumn));
                bean.question_index = cursor.getInt(cursor.getColumnIndex(questionIndexColumn));
                bean.showType = cursor.getString(cursor.getColumnIndex(showTypeColumn));
                bean.qType = cursor.getString(cursor.getColumnIndex(qTypeColumn));
                bean.is_multi = cursor.getString(cursor.getColumnIndex(isMultiColumn));
                LogUtil.info("test", bean.toString());
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    //查找整套卷子问题记录
    public List<Question5Bean> findByPaperId(String paperId) {
        List<Question5Bean> models = null;
        // A null or empty paperId returns null rather than an empty list, so callers must check
        // for null.
        if (!TextUtils.isEmpty(paperId)) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            // With no ORDER BY, rows come back in whatever order SQLite returns them;
            // saveQuestions numbers them in this order.
            Cursor cursor = writableDatabase.query(tableName, null, paperIdColumn + " =? and " + userIdColumn + " = ? ", new String[]{paperId, SpUtils.getUserInfo().user_id}, null, null, null);
            models = new ArrayList<>();
            // moveToNext from before the first row visits every row; a paper with no rows gives an
            // empty list.
            while (cursor != null && cursor.moveToNext()) {
                Question5Bean bean = new Question5Bean();
                bean.paper_id = cursor.getString(cursor.getColumnIndex(paperIdColumn));
                bean.question_id = cursor.getString(cursor.getColumnIndex(questionIdColumn));
                bean.user_id = cursor.getString(cursor.getColumnIndex(userIdColumn));
                bean.answer_my = cursor.getString(cursor.getColumnIndex(answerMyColumn));
                bean.answer_correct = cursor.getString(cursor.getColumnIndex(answerCorrectColumn));
                bean.parent_id = cursor.getString(cursor.getColumnIndex(parentIdColumn));
                bean.parent_index = cursor.getInt(cursor.getColumnIndex(parentIndexColumn));
                bean.child_index_in_parent = cursor.getInt(cursor.getColumnIndex(childIndexInParentColumn));
                bean.question_index = cursor.getInt(cursor.getColumnIndex(questionIndexColumn));
                bean.showType = cursor.getString(cursor.getColumnIndex(showTypeColumn));
                bean.qType = cursor.getString(cursor.getColumnIndex(qTypeColumn));
                bean.is_multi = cursor.getString(cursor.getColumnIndex(isMultiColumn));
                models.add(bean);
                LogUtil.info("test", bean.toString());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return models;
    }

    //清空整张卷子的记录
    public void deleteByPaperId(String paperId) {
        // Empty ids are ignored; otherwise only the current user's rows for this paper are
        // removed.
        if (!TextUtils.isEmpty(paperId)) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            writableDatabase.delete(tableName, paperIdColumn + " = ? and " + userIdColumn + "  =? ", new String[]{paperId, SpUtils.getUserInfo().user_id});
            LogUtil.info("test", "QuestionTDao 的 " + paperId + " 被清空了");
        }
    }

}
