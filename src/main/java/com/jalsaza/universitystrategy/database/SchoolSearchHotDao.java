/*
 * Keeps a history of searched school names in the SQLite table SchoolsearchHots, one row per name
 * with the time of its latest save. saveHotName updates that time if the name already exists and
 * inserts a new row if not. findHotSchools returns the three most recent names, looking up each
 * one's id in UniversityDao's table, and clearAll empties the history. Times are stored as
 * "yyyy-MM-dd HH:mm:ss" text, which is what the descending sort relies on.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfoBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SchoolSearchHotDao {
    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static volatile SchoolSearchHotDao instance;
    private GKDatabaseHelper dbHelper;

    private String tableName = "SchoolsearchHots";
    private String hotNamesColumn = "HotNames";
    private String hotDateTimeColumn = "HotDateTime";

    /**
     * Every method but createTable opens its database through the shared GKDatabaseHelper bound
     * here.
     */
    private SchoolSearchHotDao() {
        if (dbHelper == null) {
            dbHelper = GKDatabaseHelper.getInstance();
        }
    }

    public static SchoolSearchHotDao getInstance() {
        if (instance == null) {
            instance = new SchoolSearchHotDao();
        }
        return instance;
    }

    /**
     * 创建表
     */
    public void createTable(SQLiteDatabase db) {
        // "if not exists" makes a repeat call a no-op, so an existing table keeps its old columns.
        String sql = "CREATE TABLE if not exists [" + tableName + "] ( " +
                "[id] integer PRIMARY KEY AUTOINCREMENT, " +
                "[" + hotNamesColumn + "] VARCHAR(30), " +
                "[" + hotDateTimeColumn + "] DATE, " +
                "[UserID] INTEGER);";
        db.execSQL(sql);
    }

    public void saveHotName(String name) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database.isOpen()) { //保存到数据库时候，先判断该热搜词是否已经存在数据库中，如果存在，那么修改它的时间
            Cursor cursor = null;
            try {
                // Exact text match, so names that differ only in case or spacing count as
                // different entries.
                cursor = database.query(tableName, null, hotNamesColumn + " = ?", new String[]{name}, null, null, null);
                if (cursor == null) return;
                // An existing name only gets a new time, so each name keeps a single row and moves
                // to the top of the history.
                if (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // Fixed-width, zero-padded fields from year down to second make text order
                    // match time order, so the "desc" sort in findHotSchools returns the newest
                    // first.
                    values.put(hotDateTimeColumn, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                    database.update(tableName, values, hotNamesColumn + " = ?", new String[]{name});
                } else {
                    ContentValues values = new ContentValues();
                    values.put(hotNamesColumn, name);
                    values.put(hotDateTimeColumn, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                    database.insert(tableName, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public List<SchoolInfoBean> findHotSchools() {
        List<SchoolInfoBean> schoolList = new ArrayList<>();
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // The limit "0,3" means skip 0 rows and return at most 3: with names saved at 10:00,
        // 10:05, 10:10 and 10:15, the result is the last three, newest first.
        Cursor query = writableDatabase.query(tableName, new String[]{hotNamesColumn}, null, null, null, null, hotDateTimeColumn + " desc", "0,3");
        while (query.moveToNext()) {
            SchoolInfoBean schoolBean = new SchoolInfoBean();
            schoolBean.name = query.getString(query.getColumnIndex(hotNamesColumn));
            // One extra query per name fills in its school id.
            schoolBean.id = getIdByName(schoolBean.name);
            schoolList.add(schoolBean);
        }
        query.close();
        return schoolList;
    }

    /**
     * Looks up a school id by exact name in UniversityDao's table; it returns 0 when no row
     * matches or when the query throws.
     */
    private int getIdByName(String name) {
        int id = 0;
        try {
            Cursor cursor = dbHelper.getWritableDatabase().query(UniversityDao.tableName, new String[]{UniversityDao.idColumn}, UniversityDao.nameColumn + " = ?", new String[]{name}, null, null, null);
            if (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            id = 0;
        }
        return id;
    }

    public void clearAll() {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // A null where clause removes the whole search history.
        writableDatabase.delete(tableName, null, null);

    }

}
