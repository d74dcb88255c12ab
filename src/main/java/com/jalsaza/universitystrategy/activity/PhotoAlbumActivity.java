/*
 * Lists photo albums for picking images. The first entry is a "latest images" item built from a
 * count and a first path passed in the intent, followed by one entry per folder holding jpg, jpeg
 * or png images found in MediaStore. Tapping an entry brings PhotoWallActivity to the front, with
 * code 200 for latest images or code 100 plus the folder path. Back finishes with RESULT_OK. A
 * "finishAlbum" string event received through EventBus also closes the screen.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import de.greenrobot.event.EventBus;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.PhotoAlbumAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.usuallyModel.PhotoAlbumLVItem;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * @类描述:相册
 */
public class PhotoAlbumActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ArrayList<PhotoAlbumLVItem> list;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        // Registration lets onEvent receive the "finishAlbum" string that PhotoWallActivity posts
        // when selection is complete.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int setContentView() {
        return R.layout.photo_album;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Without mounted external storage, a tip is shown and no title or list is set up.
        if (!FileUtils2.isExternalStorageMounted()) {
            CommonUtils.showErrorTip(this, "SD卡不可用。");
            return;
        }

        Intent intentData = getIntent();

        // Without a latest_count extra, the screen keeps no title and no list. PhotoWallActivity
        // adds this extra only when it has at least one recent photo, and only on its first return
        // here.
        if (!intentData.hasExtra("latest_count")) {
            return;
        }
        actionBars.setTitle("选择相册");
        actionBars.setLeftImgBack(this);

        ListView listView = (ListView) findViewById(R.id.select_img_listView);
        list = new ArrayList<>();

        // The latest-images entry is built entirely from intent extras; the image folders are not
        // scanned for it.
        PhotoAlbumLVItem item1 = new PhotoAlbumLVItem(getResources().getString(R.string.latest_image), intentData.getIntExtra("latest_count",
                -1), intentData.getStringExtra("latest_first_img"));
        list.add(item1);
        list.addAll(queryAlbums());

        listView.setAdapter(new PhotoAlbumAdapter(this, list));
        listView.setOnItemClickListener(this);
    }

    private void finishWithResult() {
        setResult(android.app.Activity.RESULT_OK);
        finish();
    }

    public void onEvent(String tag) {
        if ("finishAlbum".equals(tag)) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled like the back button, so the caller always gets
        // RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取路径下图片个数
     */
    private int countImages(File folder) {
        // Counts only direct children whose names FileUtils2 treats as images. A null listFiles
        // result, such as a path that is not a directory, gives 0.
        int total = 0;
        File[] fileArr = folder.listFiles();
        if (fileArr != null) {
            for (File file : fileArr) {
                if (FileUtils2.isImageFile(file.getName())) {
                    total++;
                }
            }
        }
        return total;
    }

    private String findFirstImage(File folder) {
        File[] fileArr = folder.listFiles();

        if (fileArr != null) {
            // Scans listFiles from the end and returns the path of the last-listed image, or null
            // if there is none. File.listFiles does not guarantee any order.
            for (int i = fileArr.length - 1; i >= 0; i--) {
                File f = fileArr[i];
                if (FileUtils2.isImageFile(f.getName())) {
                    return f.getAbsolutePath();
                }
            }
        }

        return null;
    }

    private ArrayList<PhotoAlbumLVItem> queryAlbums() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();

        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        // Matches rows whose MIME type is any of the three values in selectionArgs. Results are
        // sorted by DATE_MODIFIED in ascending order.
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] selectionArgs = new String[]{"image/jpg", "image/jpeg", "image/png"};

        Cursor cursor = mContentResolver.query(mImageUri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED);
        if (cursor == null) {
            // A null cursor yields an empty list.
            return new ArrayList<>();
        }

        ArrayList<PhotoAlbumLVItem> listPotoAlbum = new ArrayList<>();
        // Walking from the last row visits the most recently modified images first, so albums
        // appear in order of their newest image.
        if (cursor.moveToLast()) {
            // Holds folder paths already added, so each folder gets exactly one entry even when it
            // has many matching images.
            HashSet<String> fileSet = new HashSet<>();
            do {
                String path = cursor.getString(0);
                File file = new File(path);
                File folder = file.getParentFile();
                String folderPath = folder.getAbsolutePath();
                if (!fileSet.contains(folderPath)) {
                    // The count and cover image come from listing the folder on disk, not from the
                    // MediaStore rows.
                    PhotoAlbumLVItem item = new PhotoAlbumLVItem(folderPath, countImages(folder), findFirstImage(folder));
                    listPotoAlbum.add(item);
                    fileSet.add(folderPath);
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return listPotoAlbum;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an existing instance is brought to the front again, for example by
        // PhotoWallActivity's REORDER_TO_FRONT intent, and plays the slide transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        finishWithResult();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PhotoWallActivity.class);
        // REORDER_TO_FRONT reuses a PhotoWallActivity already in the task instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        //选择最近照片
        if (position == 0) {
            intent.putExtra("code", 200);
        } else {
            //选择的相册
            intent.putExtra("code", 100);
            intent.putExtra("folderPath", list.get(position).getPathName());
        }
        startActivity(intent);
    }
}
