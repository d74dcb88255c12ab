/*
 * Stores a list of universities in a SQLite table and reads it back. A single lazily created
 * instance builds the table and fills it: importSchools reads an asset script line by line and
 * hands every line to executeBatch, which runs them in one transaction. The other methods answer
 * three queries: the full list, whether any rows exist, and a name-prefix search. Every query gets
 * its database from GKDatabaseHelper's shared instance and copies rows into SchoolInfoBean objects
 * column by column.
 */
package com.jalsaza.universitystrategy.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfoBean;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UniversityDao
{
	/**
	 * These column-name fields feed both the schema in createTable and every getColumnIndex
	 * lookup. hasSchools spells the table and id column literally, so renaming a field does not
	 * reach that query.
	 */
	public static String tableName = "university_list";
    static String idColumn = "id";
    static String nameColumn = "name";
    private static String provIdColumn = "prov_id";
    private static String provNameColumn = "prov_name";
    private static String nameLengthColumn = "name_length";
    private static String weightColumn = "weight";
    
    private static UniversityDao instance;

    private UniversityDao()
    {
    	
    }
    
    public static UniversityDao getInstance()
	{
		if (instance == null)
		{
			instance = new UniversityDao();
		}
		return instance;
	}
    
    void createTable(SQLiteDatabase db)
    {
        // id is the INTEGER PRIMARY KEY, so SQLite uses it as the row id. IF NOT EXISTS makes a
        // repeated call leave an existing table and its rows untouched.
        String createTableSQL = "CREATE TABLE if not exists [" + tableName + "] ( ["
                + idColumn + "] INTEGER PRIMARY KEY, [" 
                + nameColumn + "] NTEXT, [" + provIdColumn + "] INTEGER, [" + nameLengthColumn + "] INTEGER, [" 
        		+ weightColumn + "] INTEGER, [" + provNameColumn + "] NTEXT);";
        db.execSQL(createTableSQL);
    }
    
    // 批量执行语句
    public boolean executeBatch(String... sqlArray)
    {
        // Runs every statement in one transaction. If any execSQL throws, setTransactionSuccessful
        // is skipped and endTransaction in finally rolls all of them back, so false means nothing
        // was kept. A null array or a closed database also gives false.
        if (sqlArray != null)
        {
            SQLiteDatabase db = GKDatabaseHelper.getInstance().getWritableDatabase();
            if (db.isOpen())
            {
                try
                {
                    db.beginTransaction();
                    for (String sql : sqlArray)
                    {
                        db.execSQL(sql);
                    }
                    db.setTransactionSuccessful();
                    // The return runs only after the transaction is marked successful, and finally
                    // still runs endTransaction, which then commits.
                    return true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
        return false;
    }
    
    /**
     * Returns null, not an empty list, when the database is not open. Otherwise it returns every
     * row ordered by province id, with all six columns copied.
     */
    public List<SchoolInfoBean> getAllSchools() {
    	List<SchoolInfoBean> list = null;
    	SQLiteDatabase db = GKDatabaseHelper.getInstance().getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query(tableName, null, null, null, null, null, provIdColumn+" ASC");
			list = new ArrayList<SchoolInfoBean>();
			SchoolInfoBean info;
			while (cursor.moveToNext()) {
				info = new SchoolInfoBean();
				info.id = cursor.getInt(cursor.getColumnIndex(UniversityDao.idColumn));
				info.name = cursor.getString(cursor.getColumnIndex(UniversityDao.nameColumn));
				info.prov_id = cursor.getInt(cursor.getColumnIndex(UniversityDao.provIdColumn));
				info.prov_name = cursor.getString(cursor.getColumnIndex(UniversityDao.provNameColumn));
				info.weight = cursor.getInt(cursor.getColumnIndex(UniversityDao.weightColumn));
				info.name_length = cursor.getInt(cursor.getColumnIndex(UniversityDao.nameLengthColumn));
				list.add(info);
			}
			cursor.close();
		}
		return list;
    }
    
    /**
     * The count comes back as a string and is compared with "0", so any non-zero count such as "3"
     * gives true.
     */
    public boolean hasSchools() {
    	SQLiteDatabase db = GKDatabaseHelper.getInstance().getWritableDatabase();
    	
    	Cursor cursor = db.rawQuery("select count(id) as counts from university_list", new String[]{});
    	boolean has = false;
    	if (cursor.moveToNext()) {
    		String counts = cursor.getString(cursor.getColumnIndex("counts"));
    		if (!"0".equals(counts)) {
    			has = true;
    		}
    	}
    	cursor.close();
    	return has;
    }
    
    /**
     * LIKE with % on both sides finds names containing the query anywhere, and the substring check
     * then keeps only names that start with it. For example, "Beijing" keeps "Beijing Normal" but
     * drops "North Beijing". Province fields are not read here, and errors are printed while the
     * list collected so far is returned.
     */
    public List<SchoolInfoBean> searchByName(String name) {
    	List<SchoolInfoBean> list = new ArrayList<SchoolInfoBean>();
    	SQLiteDatabase db = GKDatabaseHelper.getInstance().getWritableDatabase();
    	try {
    		// The query is bound as an argument, so quotes in it are not parsed as SQL, but % and
    		// _ in it still act as LIKE wildcards.
    		Cursor cursor =  db.query(tableName, null, "name like ?", new String[]{("%" + name + "%")}, null, null, null);
        	SchoolInfoBean info;
    		while (cursor.moveToNext()) {
            	info = new SchoolInfoBean();
            	info.id = cursor.getInt(cursor.getColumnIndex(UniversityDao.idColumn));
            	info.name = cursor.getString(cursor.getColumnIndex(UniversityDao.nameColumn));
            	info.weight = cursor.getInt(cursor.getColumnIndex(UniversityDao.weightColumn));
            	info.name_length = cursor.getInt(cursor.getColumnIndex(UniversityDao.nameLengthColumn));
            	if (info.name.substring(0, name.length()).equals(name)) {
            		list.add(info);
            	}
    		}
    		cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    /**
     * Reads the whole asset into memory with one statement per line, then runs all lines as one
     * batch. A read failure inserts nothing, and executeBatch's false result is not checked here.
     */
    public void importSchools() {
    	BufferedReader reader = null;
    	try {
    		reader = new BufferedReader(new InputStreamReader(GKApplication.getInstance()
					.getAssets().open("schools.sql")));
			// 每次执行批量插入数据库
			List<String> sqls = new ArrayList<String>();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sqls.add(line);
			}
			reader.close();
			// Goes through getInstance, which returns this same singleton.
			UniversityDao.getInstance().executeBatch(sqls.toArray(new String[sqls.size()]));
		}catch (Exception e ) {
			e.printStackTrace();
		}finally {
			// Also closes the reader when an exception skipped the earlier close.
			AppUtils.closeQuietly(reader);
		}
    }
}
