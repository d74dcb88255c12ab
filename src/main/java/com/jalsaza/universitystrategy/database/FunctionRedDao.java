/*
 * Keeps per-user red-dot state for home function icons in the main database. insertAll adds
 * unclicked rows, updateRed rewrites an icon's row, and queryAll returns the rows of the current
 * user. Every method scopes rows by the user id SpUtils returns at call time, so a different
 * signed-in user sees a different set.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.model.interfaceModel.FunctionIconBean;
import com.jalsaza.universitystrategy.model.usuallyModel.HomeFunctionRed;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页功能图标的小红点：按用户记录每个图标的积分生效时间、积分和是否已点击
 */
public class FunctionRedDao {
    private static final String TABLE = "FunctionRed";
    private static FunctionRedDao instance;

    public static synchronized FunctionRedDao getInstance() {
        if (instance == null) {
            instance = new FunctionRedDao();
        }
        return instance;
    }

    public void createTable(SQLiteDatabase db) {
        // The table has no key, so inserting the same user and fid twice gives two rows, and
        // updateRed then changes both.
        db.execSQL("CREATE TABLE if not exists [" + TABLE + "] ([user_id] NTEXT, [fid] NTEXT, [red_date] NTEXT,"
                + " [red_point] integer, [red_click] integer);");
    }

    private SQLiteDatabase db() {
        return GKDatabaseHelper.getInstance().getWritableDatabase();
    }

    public ArrayList<HomeFunctionRed> queryAll() {
        ArrayList<HomeFunctionRed> list = new ArrayList<>();
        // No order is given, so rows come back in the database's own order. String.valueOf makes
        // the user id a string whatever type SpUtils returns.
        Cursor cursor = db().query(TABLE, null, "user_id = ?", new String[]{String.valueOf(SpUtils.getUserId())},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                HomeFunctionRed red = new HomeFunctionRed();
                red.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                red.fid = cursor.getString(cursor.getColumnIndex("fid"));
                red.red_date = cursor.getString(cursor.getColumnIndex("red_date"));
                red.red_point = cursor.getInt(cursor.getColumnIndex("red_point"));
                red.red_click = cursor.getInt(cursor.getColumnIndex("red_click"));
                list.add(red);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 记录有缓存id和积分时间的图标，均为未点击
     */
    public void insertAll(List<FunctionIconBean> icons) {
        if (icons == null) {
            return;
        }
        for (FunctionIconBean bean : icons) {
            // TextUtils.isEmpty treats null and "" alike, so icons with either field missing get
            // no row; point is stored as given.
            if (bean != null && !TextUtils.isEmpty(bean.cache_id) && !TextUtils.isEmpty(bean.point_time)) {
                insertRed(bean.cache_id, bean.point_time, bean.point, 0);
            }
        }
    }

    public void insertRed(String fid, String redDate, int point, int click) {
        ContentValues values = new ContentValues();
        values.put("user_id", String.valueOf(SpUtils.getUserId()));
        values.put("fid", fid);
        values.put("red_date", redDate);
        values.put("red_point", point);
        values.put("red_click", click);
        db().insert(TABLE, null, values);
    }

    /**
     * Only changes existing rows for this user and fid; an icon never inserted gets no row,
     * because update does not insert.
     */
    public void updateRed(String fid, String redDate, int point, int click) {
        ContentValues values = new ContentValues();
        values.put("red_date", redDate);
        values.put("red_point", point);
        values.put("red_click", click);
        db().update(TABLE, values, "user_id = ? and fid = ?", new String[]{String.valueOf(SpUtils.getUserId()), fid});
    }
}
