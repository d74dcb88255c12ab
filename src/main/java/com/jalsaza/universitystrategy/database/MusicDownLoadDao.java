/*
 * Persists downloaded-music records in Table_MusicDownLoad, one row per track, matched by fm_id,
 * which holds the bean's id. insert adds a row only when findById finds none, the update methods
 * change state, progress and path for a matching fm_id, and the find methods rebuild MusicDownBean
 * objects from rows. cachePath passes through AppUtils.base64Encode on every write and
 * base64Decode on every read. toAlbumBean and toMusicDownBean convert between the two bean types
 * by copying the shared descriptive fields.
 */
package com.jalsaza.universitystrategy.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;
import com.jalsaza.universitystrategy.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicDownLoadDao {

    private static MusicDownLoadDao instance;
    private GKDatabaseHelper dbHelper;

    private MusicDownLoadDao() {
        if (dbHelper == null) {
            dbHelper = GKDatabaseHelper.getInstance();
        }
    }

    public static MusicDownLoadDao getInstance() {
        if (instance == null) {
            instance = new MusicDownLoadDao();
        }
        return instance;
    }

    /**
     * Rows are matched by fm_id rather than the autoincrement id. Nothing in the schema makes
     * fm_id unique, so insert's findById check is what keeps one row per track.
     */
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase
                .execSQL("CREATE TABLE if not exists [Table_MusicDownLoad] ( [id] integer PRIMARY KEY AUTOINCREMENT, "
                        + "[fm_id] NTEXT, [title] NTEXT, [pic] NTEXT, [music] NTEXT,"
                        + "[duration] NTEXT,[cachePath] NTEXT,[datCachePath] NTEXT,[datCacheProgress] integer,"
                        + "[datCacheHasWrittend] NTEXT,[isDownFinished] integer,[downState] integer,[downOrder] number,[size] NTEXT);");
        LogUtil.info("test1", "创建了表==》MusicDownLoadDao");
    }

    /**
     * 更新下载完的状态以及下载完的cachePath
     */
    public void updateDownFinished(MusicDownBean musicDownBean, boolean isFinished) {
        // Returns without writing when the bean or its id is missing. Otherwise it overwrites
        // cachePath (encoded) and sets isDownFinished to 1 or 0 on every row with that fm_id.
        if (musicDownBean == null || TextUtils.isEmpty(musicDownBean.id)) return;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cachePath", AppUtils.base64Encode(musicDownBean.cachePath));
        values.put("isDownFinished", isFinished ? 1 : 0);
        database.update("Table_MusicDownLoad", values,
                "fm_id = ? ", new String[]{musicDownBean.id});
    }

    /**
     * 更新下载暂停下载继续下载的状态
     */
    public void updateDownState(String id, boolean isPause) {
        // downState 1 marks a paused download and 0 a running or resumed one; 0 is also the value
        // insert writes.
        if (TextUtils.isEmpty(id)) return;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isPause) {
            values.put("downState", 1);
        } else {
            values.put("downState", 0);
        }
        database.update("Table_MusicDownLoad", values,
                "fm_id = ? ", new String[]{id});
    }

    /**
     * Example: progress 100 stores isDownFinished 1 and progress 99 stores 0. datCacheProgress
     * keeps the raw value, and cachePath is re-encoded from the bean on each call.
     */
    public void updateProgress(MusicDownBean dBean, int progress) {
        if (dBean == null || TextUtils.isEmpty(dBean.id)) return;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cachePath", AppUtils.base64Encode(dBean.cachePath));
        values.put("isDownFinished", progress == 100 ? 1 : 0);
        values.put("datCacheProgress", progress);
        database.update("Table_MusicDownLoad", values,
                "fm_id = ? ", new String[]{dBean.id});
    }

    /**
     * 增加数据
     */
    public void insert(MusicDownBean dBean) {
        if (dBean == null || TextUtils.isEmpty(dBean.id)) return;
        // A MusicDownBean is passed where an AlbumBean is expected, so it is a subtype. The lookup
        // uses only id, and any existing row turns this call into a no-op.
        AlbumBean albumBean = findById(dBean);
        if (albumBean != null) return;//如果已存在于表中，则不添加
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (dBean != null) {
            values.put("fm_id", dBean.id);
            values.put("title", dBean.title);
            // Missing optional fields are stored as empty strings rather than NULL; title is
            // stored as given.
            values.put("pic", TextUtils.isEmpty(dBean.pic) ? "" : dBean.pic);
            values.put("music", TextUtils.isEmpty(dBean.music) ? "" : dBean.music);
            values.put("duration", TextUtils.isEmpty(dBean.duration) ? "" : dBean.duration);
            values.put("size", TextUtils.isEmpty(dBean.size) ? "" : dBean.size);
            values.put("cachePath", AppUtils.base64Encode(dBean.cachePath));
            // A new row starts unfinished and not paused; datCacheProgress and downOrder are left
            // unset.
            values.put("isDownFinished", 0);
            values.put("downState", 0);
            database.insert("Table_MusicDownLoad", null, values);
        }
    }

    /**
     * Copies only the six descriptive fields; download state and cachePath are not carried over.
     */
    public AlbumBean toAlbumBean(MusicDownBean musicDownBean) {
        if (musicDownBean == null) return null;
        AlbumBean albumBean = new AlbumBean();
        albumBean.id = musicDownBean.id;
        albumBean.title = musicDownBean.title;
        albumBean.pic = musicDownBean.pic;
        albumBean.music = musicDownBean.music;
        albumBean.duration = musicDownBean.duration;
        albumBean.size = musicDownBean.size;
        return albumBean;
    }

    /**
     * Reverse copy of the same six fields; the new bean keeps default download state and has no
     * cachePath set.
     */
    public MusicDownBean toMusicDownBean(AlbumBean albumBean) {
        if (albumBean == null) return null;
        MusicDownBean bean = new MusicDownBean();
        bean.id = albumBean.id;
        bean.title = albumBean.title;
        bean.pic = albumBean.pic;
        bean.music = albumBean.music;
        bean.duration = albumBean.duration;
        bean.size = albumBean.size;
        return bean;
    }

    /**
     * Requires a non-empty id. It reads the first row with that fm_id, decodes cachePath and turns
     * an isDownFinished of 1 into true, and returns null when no row matches. Unlike findAll, it
     * does not read datCacheProgress.
     */
    public MusicDownBean findById(AlbumBean albumBean) {
        if (albumBean == null || TextUtils.isEmpty(albumBean.id)) return null;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("Table_MusicDownLoad", null,
                "fm_id = ? ", new String[]{albumBean.id}, null, null, null);
        MusicDownBean dBean = null;
        if (cursor != null && cursor.moveToFirst()) {
            dBean = new MusicDownBean();
            dBean.id = cursor.getString(cursor.getColumnIndex("fm_id"));
            dBean.title = cursor.getString(cursor.getColumnIndex("title"));
            dBean.pic = cursor.getString(cursor.getColumnIndex("pic"));
            dBean.music = cursor.getString(cursor.getColumnIndex("music"));
            dBean.duration = cursor.getString(cursor.getColumnIndex("duration"));
            dBean.size = cursor.getString(cursor.getColumnIndex("size"));
            dBean.cachePath = AppUtils.base64Decode(cursor.getString(cursor.getColumnIndex("cachePath")));
            dBean.downState = cursor.getInt(cursor.getColumnIndex("downState"));
            dBean.downOrder = cursor.getLong(cursor.getColumnIndex("downOrder"));
            dBean.isDownFinished = cursor.getInt(cursor.getColumnIndex("isDownFinished")) == 1;
        }
        if (cursor != null) {
            cursor.close();
        }
        return dBean;
    }

    /**
     * Returns the decoded cachePath of the first row for this id, or "" when there is no row or
     * the stored value is empty.
     */
    public String getCachePath(AlbumBean albumBean) {
        if (albumBean == null) return "";
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("Table_MusicDownLoad", null, "fm_id = ?", new String[]{albumBean.id}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String rString = cursor.getString(cursor.getColumnIndex("cachePath"));
            if (!TextUtils.isEmpty(rString)) {
                cursor.close();
                return AppUtils.base64Decode(rString);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return "";
    }

    /**
     * Same lookup by a plain id string. An empty id returns "" at once; otherwise the stored
     * value, or "" when no row matches, is passed through base64Decode.
     */
    public String getCachePathById(String musicId) {
        if (TextUtils.isEmpty(musicId)) return "";
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("Table_MusicDownLoad", null, "fm_id = ?", new String[]{musicId}, null, null, null);
        String path = "";
        if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex("cachePath"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return AppUtils.base64Decode(path);
    }

    /**
     * Builds one bean per row in the order SQLite returns them, since no ORDER BY is given. An
     * empty table yields an empty list, not null.
     */
    public List<MusicDownBean> findAll() {
        List<MusicDownBean> musicDownBeans = new ArrayList<MusicDownBean>();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("Table_MusicDownLoad", null, null,
                null, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            MusicDownBean dBean = new MusicDownBean();
            dBean.id = cursor.getString(cursor.getColumnIndex("fm_id"));
            dBean.title = cursor.getString(cursor.getColumnIndex("title"));
            dBean.pic = cursor.getString(cursor.getColumnIndex("pic"));
            dBean.music = cursor.getString(cursor.getColumnIndex("music"));
            dBean.duration = cursor.getString(cursor.getColumnIndex("duration"));
            dBean.size = cursor.getString(cursor.getColumnIndex("size"));
            dBean.isDownFinished = cursor.getInt(cursor.getColumnIndex("isDownFinished")) == 1;
            dBean.datCacheProgress = cursor.getInt(cursor.getColumnIndex("datCacheProgress"));
            dBean.cachePath = AppUtils.base64Decode(cursor.getString(cursor.getColumnIndex("cachePath")));
            dBean.downState = cursor.getInt(cursor.getColumnIndex("downState"));
            dBean.downOrder = cursor.getLong(cursor.getColumnIndex("downOrder"));
            musicDownBeans.add(dBean);
        }
        if (cursor != null) {
            cursor.close();
        }
        return musicDownBeans;
    }

    /**
     * Deletes every download record but keeps the table itself.
     */
    public void clearTable() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete("Table_MusicDownLoad", null, null);
    }

    /**
     * 通过 id 删除一条数据
     */
    public void deleteById(AlbumBean albumBean) {
        // Removes every row whose fm_id equals the bean's id; a null bean is ignored.
        if (albumBean == null) return;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete("Table_MusicDownLoad", "fm_id = ? ", new String[]{albumBean.id});
    }

}
