/*
 * Lets the user pick up to maxNums device images or take a photo, then either returns RESULT_OK or
 * opens CommunitySendPostActivity2, depending on "from". initData rebuilds the shared selection
 * from the pending list. initView then loads image paths in LoadImagesTask once storage permission
 * is granted. Grid taps arrive in onImageClick: a null path means the camera cell, isPinTu opens a
 * preview, and anything else only refreshes the count. Camera and preview results come back
 * through onActivityResult. Whether the selection survives finish() depends on
 * clearSelectionOnFinish, so confirmSelection must clear that flag before it finishes.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.jalsaza.universitystrategy.adapter.ImageGridAdapter;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.GridSpacingDecoration;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.PromptType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Image picker grid that lists device images newest first and can take a photo. Picks are kept in
 * SelectedItems until they are confirmed or the screen closes.
 */
public class CommunityBaoZhaoActivity extends BaseLoadActivity implements View.OnClickListener, ImageGridAdapter.OnImageClickListener {
    private RecyclerView imageList;
    private List<String> imagePaths;
    private int maxNums;//最多可选的图片张数
    private TextView rightTagView;
    /**
     * Path of the file the camera was last told to write to; it is saved across recreation so
     * onActivityResult can still find the photo.
     */
    private String imagePath;
    private ImageGridAdapter imageAdapter;
    public boolean needCamera;
    /**
     * 0 means the caller gets RESULT_OK on confirm; any other value opens
     * CommunitySendPostActivity2 with type 4 instead.
     */
    private int from;
    private LoadImagesTask loadTask;
    /**
     * Grid position of the image last opened in preview, refreshed when the preview returns.
     */
    private int previewPosition;
    private boolean clearSelectionOnFinish = true;//点击完成时置为false，否则结束时重置选择的图片

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        setActionBarVisible(false);
        // With no extras, up to 5 images can be picked, the result goes back to the caller, and
        // needCamera is true.
        maxNums = getIntent().getIntExtra("maxNums", 5);
        from = getIntent().getIntExtra("from", 0);
        needCamera = getIntent().getBooleanExtra("needCamera", true);
        //重置容器
        SelectedItems.getSelected().clear();
        // The selection restarts from the pending items, so earlier picks show as selected while
        // anything left in the selection is dropped.
        SelectedItems.getSelected().addAll(SelectedItems.getPending());
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_baozhao;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        imagePaths = new ArrayList<>();
        imageList = (RecyclerView) findViewById(R.id.rv_imgs);
        View statusBar = findViewById(R.id.v_statusbar);
        // Above API 18 the placeholder view is sized to the status bar height; on EMUI it is made
        // transparent.
        if (Build.VERSION.SDK_INT > 18) {
            statusBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight()));
            if (AppUtils.isEmuiRom()) {
                statusBar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        rightTagView = (TextView) findViewById(R.id.tv_right_tag);
        findViewById(R.id.right_button).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        imageList.setLayoutManager(new GridLayoutManager(this, 4));
        imageList.addItemDecoration(new GridSpacingDecoration(this));
        // Item animations are off, so change notifications redraw cells without animating.
        imageList.setItemAnimator(null);
        // Shows the count carried over from pending before any images load.
        updateSelectedCount();
        // Without permission the task is started later from onRequestPermissionsResult instead.
        if (checkStoragePermission()) {
            loadTask = new LoadImagesTask();
            loadTask.execute();
        }
    }

    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23 && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 999 is matched in onRequestPermissionsResult; 998 is used for the
            // camera.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 999);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 999) {
            // Only one permission is requested each time, so only the first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadTask = new LoadImagesTask();
                loadTask.execute();
            } else {
                CommonUtils.showErrorTip(this, "高考帮无法访问你的存储空间，无法打开预览");
            }
        } else if (requestCode == 998) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                CommonUtils.showErrorTip(this, "高考帮无拍照权限，无法启动相机。");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            onBackPressed();
        } else {
            //点击完成
            confirmSelection();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED. clearSelectionOnFinish stays true, so finish()
        // clears the selection.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void confirmSelection() {
        // This must be cleared before finish(), which otherwise clears the selection and drops
        // the picks just confirmed.
        clearSelectionOnFinish = false;
        if (from == 0) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, CommunitySendPostActivity2.class).putExtra("type", 4));
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // A cancelled AsyncTask does not deliver onPostExecute, so no adapter is set on a closing
        // screen.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        if (clearSelectionOnFinish) {
            SelectedItems.clearSelected();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("path", imagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("path");
        if (!TextUtils.isEmpty(path)) {
            imagePath = path;
        }
    }

    class LoadImagesTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> imagePaths = null;
            // Rows are sorted ascending by DATE_TAKEN, and the loop walks from the last row back
            // to the first. For example, photos taken at t1<t2<t3 become [t3, t2, t1], newest
            // first.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_TAKEN);
            // A null cursor or no rows returns null, which showImages treats as an empty list.
            if (cursor != null && cursor.moveToLast() && cursor.getCount() >= 1) {
                imagePaths = new ArrayList<>();
                do {
                    // The DATA column holds the file path of each image.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    imagePaths.add(path);
                }
                while (cursor.moveToPrevious());
            }
            if (cursor != null) {
                cursor.close();
            }
            return imagePaths;
        }


        @Override
        protected void onPostExecute(List<String> imagePaths) {
            showImages(imagePaths);
        }

        protected void showImages(List<String> paths) {
            // An adapter is set even when nothing was found, so the grid is still built.
            if (!AppUtils.isCollectionEmpty(paths)) {
                imagePaths.addAll(paths);
            }
            // The adapter is given imagePaths itself, so a photo later inserted into that list
            // appears after notifyDataSetChanged.
            imageAdapter = new ImageGridAdapter(CommunityBaoZhaoActivity.this, imagePaths, CommunityBaoZhaoActivity.this, maxNums);
            imageList.setAdapter(imageAdapter);
        }
    }

    @Override
    public void onImageClick(String path, int pos, boolean isPinTu) {
        if (path == null) {
            // For example, with maxNums 5 and 5 already selected, a warning is shown instead of
            // opening the camera.
            if (SelectedItems.getSelectedCount() >= maxNums) {
                CommonUtils.showSnackbar(this, "已达到选择图片上限", PromptType.WARNING);
            } else {
                //摄像
                if (checkCameraPermission()) {
                    launchCamera();
                }
            }
        } else {
            if (isPinTu) {
                //预览
                previewPosition = pos;
                Intent intent = new Intent(this, ImagePreviewActivity.class);
                ArrayList<String> paths = new ArrayList<>();
                paths.add(path);
                intent.putStringArrayListExtra("preViewList", paths);
                intent.putExtra("maxNum", maxNums);
                // Only the tapped image is previewed; request code 99 is handled in
                // onActivityResult.
                startActivityForResult(intent, 99);
            } else {
                //刷新选择图片数目
                updateSelectedCount();
            }
        }
    }

    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23 && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 998);
            return false;
        }
        return true;
    }

    private void launchCamera() {
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        File root = new File(FileUtils2.getGaokaoDirectory());
        File curFile = new File(root, System.currentTimeMillis() + ".jpg");
        // The path is stored before launching, so the result handler can check for the file; the
        // millisecond timestamp gives each photo its own name.
        imagePath = curFile.getPath();
        captureIntent.putExtra("orientation", 0);
        Uri uri = Uri.fromFile(curFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // If no app handles the capture intent, the user sees an error tip instead of a crash.
        try {
            startActivityForResult(captureIntent, 60);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showErrorTip(this, "无法找到手机摄像头");
        }
    }

    private void updateSelectedCount() {
        int count = SelectedItems.getSelectedCount();
        // The view is looked up again if the field is still null.
        if (rightTagView == null) {
            rightTagView = (TextView) findViewById(R.id.tv_right_tag);
        }
        // At zero the badge is hidden; otherwise it is shown with the count, e.g. 3 selected shows
        // "3".
        if (count <= 0) {
            if (rightTagView.getVisibility() == View.VISIBLE) {
                rightTagView.setVisibility(View.GONE);
            }
        } else {
            if (rightTagView.getVisibility() != View.VISIBLE) {
                rightTagView.setVisibility(View.VISIBLE);
            }
            rightTagView.setText(String.valueOf(count));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not read; a photo counts only if its file exists at imagePath.
        if (requestCode == 60) {
            File photoFile = new File(imagePath);
            if (photoFile.exists()) {
                // Below API 19 the media scanner is asked to index the file; later versions insert
                // a MediaStore row directly, so the next image query includes the photo.
                if (Build.VERSION.SDK_INT < 19) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photoFile)));
                } else {
                    ContentValues values = new ContentValues(2);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.DATA, imagePath);
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                }
                // The new photo is selected automatically and put at index 0, matching the
                // newest-first order of the grid.
                SelectedItems.addSelected(imagePath);
                updateSelectedCount();
                if (imagePaths == null) {
                    imagePaths = new ArrayList<>();
                }
                imagePaths.add(0, imagePath);
                // Before the image task has finished, an adapter is built over the list here;
                // otherwise the existing adapter, which shares imagePaths, is notified.
                if (imageAdapter == null) {
                    imageAdapter = new ImageGridAdapter(this, imagePaths, this, maxNums);
                } else {
                    imageAdapter.notifyDataSetChanged();
                }
            }

        } else if (requestCode == 99) {
            // Only positions above 0 are refreshed here, and the badge is always updated.
            if (previewPosition > 0) {
                imageAdapter.notifyItemChanged(previewPosition);
            }
            updateSelectedCount();
            //表示选择完成，此时要折返跳转
            if (resultCode == 1) {
                new BaseActivity.ActivityHandler(this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmSelection();
                    }
                }, 400);
            }
        }
    }
}
