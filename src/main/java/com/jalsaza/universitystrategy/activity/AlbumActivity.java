/*
 * Lets the user pick photos from the device's image store, or take a new one with the camera, up
 * to a limit passed in the launch intent. The chosen paths live in the shared SelectedItems lists,
 * not in this screen: initData copies the pending list into the selected list, onPhotoSelected and
 * the camera result read and extend it, and finish clears it unless the user confirmed. Images
 * load off the main thread through LoadImagesTask once storage permission is held, either right
 * away in initView or after the permission answer arrives. A camera shot is written to a
 * time-named file, registered with the media store, put first in the grid and marked selected.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.AlbumAdapter;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.GridSpacingDecoration;
import com.jalsaza.universitystrategy.utils.PermissionManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.SelectedItems;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @类描述 相册页
 */
public class AlbumActivity extends BaseLoadActivity implements View.OnClickListener,
        AlbumAdapter.OnPhotoSelectListener {
    private RecyclerView recyclerView;
    /**
     * Paths shown in the grid, newest first. The same list object is handed to AlbumAdapter, so
     * inserting into it and notifying the adapter is how the grid changes.
     */
    private List<String> imagePaths;
    /**
     * File the camera is asked to write to. It is kept in the instance state so that
     * onActivityResult can still find the file if the activity is recreated while the camera runs.
     */
    private String photoPath;
    public boolean needCamera;// 是否展示相机入口
    private TextView rightTagView;
    private int maxNums;// 可选的最大图片数量
    /**
     * 0 means return a result to the caller. Any other value opens SendPostActivity on confirm.
     */
    private int from;// 从哪进入
    private LoadImagesTask loadTask;
    /**
     * Only finishWithSelection sets this to false. Back, cancel or any other finish therefore
     * clears the shared selection in finish().
     */
    private boolean clearSelectionOnFinish = true;
    private AlbumAdapter adapter;
    /**
     * Grid position of the item last opened in preview. The cell at this position is refreshed
     * when the preview returns.
     */
    private int clickedPosition;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        setActionBarVisible(false);
        // Defaults: up to 5 images, caller mode 0 and a camera entry shown.
        maxNums = getIntent().getIntExtra("maxNums", 5);
        from = getIntent().getIntExtra("from", 0);
        needCamera = getIntent().getBooleanExtra("needCamera", true);
        //将pending列表里的数据复制到selected里面,得以保持selected和pending同步
        SelectedItems.getSelected().clear();
        SelectedItems.getSelected().addAll(SelectedItems.getPending());
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_album;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        imagePaths = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.rv_imgs);
        View statusBar = findViewById(R.id.v_statusbar);
        // On API 19 and up, the status bar placeholder is sized to the real status bar height.
        // Below that, it keeps its layout size.
        if (Build.VERSION.SDK_INT > 18) {
            statusBar.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight()));
            if (AppUtils.isEmuiRom())
                statusBar.setBackgroundColor(Color.TRANSPARENT);
        }
        rightTagView = (TextView) findViewById(R.id.tv_right_tag);
        findViewById(R.id.right_button).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        // Four-column grid. Item animations are turned off, so adapter updates redraw cells
        // without animating.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
        recyclerView.setItemAnimator(null);
        // Shows the count carried over from the pending list before any image has loaded.
        updateSelectedCount();
        // Loads at once only if permission is already held. Otherwise onRequestPermissionsResult
        // starts the task when the user answers.
        if (PermissionManager.getInstance().requestStoragePermission(this, PermissionManager.getInstance().storageRequestCode)) {
            loadTask = new LoadImagesTask();
            loadTask.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both request codes come from PermissionManager. A denied permission only shows a tip and
        // leaves the grid unloaded or the camera unopened.
        if (requestCode == PermissionManager.getInstance().storageRequestCode) {
            if (PermissionManager.getInstance().hasStoragePermission(this)) {
                loadTask = new LoadImagesTask();
                loadTask.execute();
            } else {
                CommonUtils.showErrorTip(this, "高考帮无法访问你的存储空间，无法打开预览");
            }
        } else if (requestCode == PermissionManager.getInstance().cameraRequestCode) {
            if (PermissionManager.getInstance().hasCameraPermission(this)) {
                openCamera();
            } else {
                CommonUtils.showErrorTip(this, "高考帮无拍照权限，无法启动相机。");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any other view wired here (right_button) confirms the selection.
        if (v.getId() == R.id.tv_back) {
            onBackPressed();
        } else {
            finishWithSelection();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels the result. Because clearSelectionOnFinish is still true, finish() also clears
        // the selection.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private void finishWithSelection() {
        // 回传图片数据
        clearSelectionOnFinish = false;
        // Keeping the flag false leaves the shared selection intact for whoever reads it next. For
        // example, from 0 returns RESULT_OK to the caller, while from 3 starts the post screen
        // with type 4.
        if (from == 0) {
            setResult(Activity.RESULT_OK);
        } else {
            startActivity(new Intent(this, SendPostActivity.class).putExtra("type", 4));
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Stops a load that is still running, so its list is not handed to a closing screen.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
        if (clearSelectionOnFinish)
            SelectedItems.clearSelected();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only a non-empty saved path replaces the field. Otherwise the activity keeps the value
        // it already had.
        String path = savedInstanceState.getString("path");
        if (!TextUtils.isEmpty(path))
            photoPath = path;
    }

    private void openCamera() {
        Intent shootIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds plus .jpg, in the directory given by
        // FileUtils2.
        File file = new File(FileUtils2.getGaokaoDirectory(), System.currentTimeMillis() + ".jpg");
        // Set before launching so that onActivityResult (request 60) knows which file to check.
        photoPath = file.getPath();
        shootIntent.putExtra("orientation", 0);
        // The camera writes the full image to this file: Uri. Request code 60 marks the camera
        // result.
        shootIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            startActivityForResult(shootIntent, 60);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showErrorTip(this, "无法找到手机摄像头");
        }
    }

    @Override
    public void onPhotoSelected(String path, int photoPosition, boolean isPreview) {
        // A null path means the camera tile. It is refused once the selected count reaches
        // maxNums, for example 5 of 5.
        if (path == null) {
            // 屏蔽超过最大图片数量
            if (SelectedItems.getSelectedCount() >= maxNums) {
                CommonUtils.showSnackbar(this, "已达到选择图片上限", PromptType.WARNING);
            } else {// 拍照
                if (PermissionManager.getInstance().requestCameraPermission(this, PermissionManager.getInstance().cameraRequestCode)) {
                    openCamera();
                }
            }
        } else {
            // Preview opens only the tapped image, under request code 99. A plain toggle only
            // refreshes the count.
            if (isPreview) {
                clickedPosition = photoPosition;
                Intent intent = new Intent(this, ImagePreviewActivity.class);
                ArrayList<String> list = new ArrayList<>();
                list.add(path);
                intent.putStringArrayListExtra("preViewList", list);// 只传入单张
                intent.putExtra("maxNum", maxNums);
                startActivityForResult(intent, 99);// 进入预览
            } else {
                updateSelectedCount();
            }
        }
    }

    /**
     * Shows the selected count on the confirm button's tag and hides the tag at zero. The view is
     * looked up again if initView has not set it yet.
     */
    private void updateSelectedCount() {
        int selectedItemCount = SelectedItems.getSelectedCount();
        if (rightTagView == null)
            rightTagView = (TextView) findViewById(R.id.tv_right_tag);
        if (selectedItemCount > 0) {
            if (rightTagView.getVisibility() != View.VISIBLE)
                rightTagView.setVisibility(View.VISIBLE);
            rightTagView.setText(String.valueOf(selectedItemCount));
        } else {
            if (rightTagView.getVisibility() == View.VISIBLE)
                rightTagView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The file's existence is the test for a captured photo, so a cancelled camera adds
        // nothing.
        if (requestCode == 60) {//拍照返回
            File file = new File(photoPath);
            if (file.exists()) {
                // Below API 19, a scan broadcast adds the file to the media store. From API 19 on,
                // a row with the JPEG MIME type and the path is inserted directly.
                if (Build.VERSION.SDK_INT < 19) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file));
                    sendBroadcast(intent);
                } else {
                    ContentValues contentValues = new ContentValues(2);
                    contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.Images.ImageColumns.DATA, photoPath);
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                // The camera tile is already refused at maxNums in onPhotoSelected, so here the
                // new photo joins the selection directly.
                SelectedItems.addSelected(photoPath);
                updateSelectedCount();
                if (imagePaths == null)
                    imagePaths = new ArrayList<>();
                // Inserted at index 0 to keep newest-first order in the list the adapter shows.
                imagePaths.add(0, photoPath);
                if (adapter == null) {
                    adapter = new AlbumAdapter(this, imagePaths, this, maxNums);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 99) {// 预览返回
            // The cell is refreshed only for positions above 0. The count is then recomputed in
            // every case.
            if (clickedPosition > 0) {
                adapter.notifyItemChanged(clickedPosition);
            }
            updateSelectedCount();
            // Result code 1 from the preview confirms the whole selection. The finish is posted
            // through an ActivityHandler to run 400 ms later.
            if (resultCode == 1) {// 返回批量选择
                new BaseActivity.ActivityHandler(this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishWithSelection();
                    }
                }, 400);
            }
        }
    }

    /**
     * Runs the media query off the main thread, then builds and attaches the adapter on the main
     * thread.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... voids) {
            return loadImagePaths(voids);
        }

        // 获取图片的方式,是根据时间倒序排序,而不是根据修改时间
        protected List<String> loadImagePaths(Void... params) {
            List<String> imagePaths = null;
            // Rows come back ascending by DATE_TAKEN and are read from the last row backwards, so
            // the list starts with the most recently taken image.
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, MediaStore.Images.Media.DATE_TAKEN);
            // Returns null when the cursor is null or has no rows.
            if (cursor != null && cursor.moveToLast() && cursor.getCount() >= 1) {
                imagePaths = new ArrayList<>();
                do {
                    String picPath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    imagePaths.add(picPath);
                } while (cursor.moveToPrevious());
                cursor.close();
            }
            return imagePaths;
        }

        @Override
        protected void onPostExecute(List<String> imgs) {
            showImages(imgs);
        }

        protected void showImages(List<String> imgs) {
            // A null or empty result still creates and attaches an adapter over whatever
            // imagePaths already holds, such as a photo taken before the load ended.
            if (!AppUtils.isCollectionEmpty(imgs))
                imagePaths.addAll(imgs);//正常获取
            adapter = new AlbumAdapter(AlbumActivity.this, imagePaths, AlbumActivity.this, maxNums);
            recyclerView.setAdapter(adapter);
        }
    }
}
