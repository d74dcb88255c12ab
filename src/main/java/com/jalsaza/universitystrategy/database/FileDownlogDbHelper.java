/*
 * Opens a separate SQLite file, gaokao_fm.db, holding one table with a download path, a thread id
 * and a downloaded length per row. Its version number is taken from GKDatabaseHelper.dbVersion, so
 * raising that value also triggers onUpgrade here.
 */
package com.jalsaza.universitystrategy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalsaza.universitystrategy.utils.LogUtil;

public class FileDownlogDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = GKDatabaseHelper.dbVersion;

    public FileDownlogDbHelper(Context context) {
        //第三个参数CursorFactory指定在执行查询时获得一个游标实例的工厂类,设置为null,代表使用系统默认的工厂类
        super(context, "gaokao_fm.db", null, DATABASE_VERSION);
    }

    @Override
    //该函数是在第一次创建的时候执行，实际上是第一次得到SQLiteDatabase对象的时候才会调用这个方法
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
        LogUtil.info("test1", "创建了表==》filedownlog");
    }

    @Override
    //每次当数据库的更新的时候，就会调用该方法
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-runs the "IF NOT EXISTS" creation, so on upgrade an existing filedownlog table is
        // kept unchanged and only a missing one is created.
        onCreate(db);
    }

}
