/*
 * Keeps in the AttentionList table, for the logged-in user (my_user_id), which users or subjects
 * they follow, plus the last known post id and a has_new flag. Follows of type 2 are keyed by
 * subject_id; every other type is keyed by user_id. saveFocus inserts a new follow with has_new 0,
 * or marks an existing one as updated when the post id changes. The string variants parse raw
 * values into a FocusCacheID and delegate to saveFocus and removeFocus. All of them read the
 * current user from SpUtils and use the shared GKDatabaseHelper.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitystrategy.model.interfaceModel.FocusCenterResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.SpUtils;

/**
 * 缓存当前用户的关注状态及是否有更新
 */

public class FocusCacheDao {

    /**
     * Lazily created single instance, returned by getInstance.
     */
    private static FocusCacheDao instance;
    private GKDatabaseHelper dbHelper;

    private FocusCacheDao() {
        if (this.dbHelper == null)
            this.dbHelper = GKDatabaseHelper.getInstance();
    }

    public static FocusCacheDao getInstance() {
        if (instance == null) {
            instance = new FocusCacheDao();
        }
        return instance;
    }

    public void createTable(SQLiteDatabase db) {
        // Creates the table if absent. No uniqueness constraint exists, so one row per follow
        // depends on saveFocus checking before it inserts.
        db.execSQL("CREATE TABLE if not exists [AttentionList] ( [id] integer PRIMARY KEY AUTOINCREMENT, [user_id] INTEGER, [my_user_id] INTEGER, [type] INTEGER, [post_id] INTEGER,[subject_id] INTEGER,[has_new] INTEGER);");
    }

    /***
     * 保存对该用户的关注状态,新插入时默认无更新,
     * 已存在时根据post_id判断是否有更新
     * @param saveBean
     * @return 保存数据是否成功
     */
    public boolean saveFocus(FocusCenterResModel.FocusCacheID saveBean) {

        UserInfoModelNew userInfo = SpUtils.getUserInfo();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long opFlag = 0;
        // If the database is not open, nothing is written and the method returns false.
        if (db.isOpen()) {

            //先查询对该用户是否已加至关注
            Cursor cursor;
            //加个type 进行区分
            if (saveBean.type == 2) {
                cursor = db.query("AttentionList", new String[]{"post_id", "has_new"}, "my_user_id= ? and subject_id= ?", new String[]{userInfo.user_id, saveBean.subject_id + ""}, null, null,
                        null);
            } else {
                cursor = db.query("AttentionList", new String[]{"post_id", "has_new"}, "my_user_id= ? and user_id= ?", new String[]{userInfo.user_id, saveBean.user_id + ""}, null, null,
                        null);
            }


            ContentValues values = new ContentValues();
            values.put("post_id", saveBean.post_id);
            if (saveBean.type == 2) {
                values.put("subject_id", saveBean.subject_id);
            } else {
                values.put("user_id", saveBean.user_id);
            }
            values.put("type", saveBean.type);
            values.put("my_user_id", userInfo.user_id);
            values.put("post_id", saveBean.post_id);
            // Only the first matching row is considered.
            if (cursor.moveToNext()) {
                //如果已关注,判断下是否有更新
                int new_post_id = cursor.getInt(0);
                int has_new_before = cursor.getInt(1);
                // A flag that is already set stays set without another write. A stored post_id of
                // 0 never counts as an update. For example, stored post_id 15 with has_new 0 and
                // incoming post_id 20 writes has_new 1 and post_id 20, then returns true. Any
                // other existing row is left untouched and the method returns false.
                if (has_new_before == 0 && new_post_id != saveBean.post_id && new_post_id != 0) {
                    values.put("has_new", 1);
                    //更新
                    if (saveBean.type == 2) {
                        opFlag = db.update("AttentionList", values,
                                "my_user_id= ? and subject_id= ?", new String[]{userInfo.user_id, saveBean.subject_id + ""});
                    } else {
                        opFlag = db.update("AttentionList", values,
                                "my_user_id= ? and user_id= ?", new String[]{userInfo.user_id, saveBean.user_id + ""});
                    }
                }

            } else {
                // A first-time follow always starts as having no update, whatever post id it
                // carries.
                values.put("has_new", 0);
                //插入默认无更新
                opFlag = db.insert("AttentionList", null, values);
            }
            cursor.close();
        }
        // opFlag holds the row id from insert or the row count from update, so it is positive only
        // when a row was actually written.
        return opFlag > 0L;
    }


    /***
     * 由字符串解析后保存关注状态,解析失败时使用默认值
     * type为2时按subject_id保存,否则按user_id保存
     * @return 保存数据是否成功
     */
    public boolean saveFocusByStrings(String type, String subject_id, String post_id) {
        // The subject_id string fills both subject_id and user_id, so saveFocus can match on
        // whichever one the type selects.
        FocusCenterResModel.FocusCacheID cacheFocus = new FocusCenterResModel.FocusCacheID();
        cacheFocus.post_id = 0;

        try {
            // Each field is parsed in its own try block. An unparsable type falls back to 1, which
            // makes the follow user-keyed, and unparsable ids fall back to 0.
            cacheFocus.type = Integer.parseInt(type);
        } catch (Exception e1) {
            e1.printStackTrace();
            cacheFocus.type = 1;
        }
        try {
            cacheFocus.post_id = Integer.parseInt(post_id);
        } catch (Exception e1) {
            e1.printStackTrace();
            cacheFocus.post_id = 0;
        }
        try {
            cacheFocus.subject_id = Integer.parseInt(subject_id);
            cacheFocus.user_id = Integer.parseInt(subject_id);
        } catch (Exception e1) {
            e1.printStackTrace();
            cacheFocus.subject_id = 0;
            cacheFocus.user_id = 0;
        }
        return saveFocus(cacheFocus);
    }


    /***
     * 删除对该用户的关注状态
     * true删除成功，false删除失败
     */
    public boolean removeFocus(FocusCenterResModel.FocusCacheID removeBean) {

        boolean isSuccess = false;
        // A null bean returns false without opening the database.
        if (removeBean != null) {

            UserInfoModelNew userInfo = SpUtils.getUserInfo();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                //加个type 进行区分
                if (removeBean.type == 2) {
                    // Deletes every row for this subject and the current user, including
                    // duplicates, and succeeds when at least one row was removed.
                    int delete = db.delete("AttentionList", "subject_id = ? and my_user_id = ?",
                            new String[]{removeBean.subject_id + "",
                                    userInfo.user_id});
                    if (delete > 0)
                        isSuccess = true;
                } else {
                    int delete = db.delete("AttentionList", "user_id = ? and my_user_id = ?", new String[]{removeBean.user_id
                            + "",
                            userInfo.user_id});
                    if (delete > 0)
                        isSuccess = true;

                }


            }
        }
        return isSuccess;
    }


    /***
     * 去除对该用户的关注状态
     * type为2时按subject_id删除,否则按user_id删除
     */
    public boolean removeFocusByStrings(String type, String subject_id) {

        FocusCenterResModel.FocusCacheID cacheFocus = new FocusCenterResModel.FocusCacheID();

        // All three parses share one try block. If type fails to parse, user_id and subject_id are
        // not set and keep the values the new object starts with. If subject_id fails, type has
        // already been set.
        try {
            cacheFocus.type = Integer.parseInt(type);
            cacheFocus.user_id = Integer.parseInt(subject_id);
            cacheFocus.subject_id = Integer.parseInt(subject_id);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return removeFocus(cacheFocus);
    }

}
