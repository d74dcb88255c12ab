/*
 * Only creates the LocalData table in the database passed in; since key is the primary key, each
 * key holds one value.
 */
package com.jalsaza.universitystrategy.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 本地键值数据表
 */
public class LocalDataDao {
    private static LocalDataDao instance;

    public static synchronized LocalDataDao getInstance() {
        if (instance == null) {
            instance = new LocalDataDao();
        }
        return instance;
    }

    public void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE if not exists [LocalData] ([key] NTEXT PRIMARY KEY, [value] NTEXT);");
    }
}
