/*
 * Shows a grid of images to pick from, either the most recent MediaStore images or the images in
 * one folder, with a camera tile first. selectedPaths holds the grid contents and starts with the
 * placeholder "0" for the camera tile. The adapter reads that list, while checkmarks and counts
 * come from SelectedItems, which combines selected and pending items against the maxNum limit.
 * Tapping the camera tile captures a new photo and inserts it after the tile. Tapping a photo
 * opens a single-image preview, the preview button opens all chosen images, and finishing posts
 * "finishAlbum" so the album list closes too.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import de.greenrobot.event.EventBus;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.widget.NetImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * @类描述:照片墙
 */
public class PhotoWallActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gridView;
    private PhotoGridAdapter adapter;
    /**
     * Holds every grid entry, not only chosen ones. Index 0 is always "0" for the camera tile when
     * the list is non-empty, and the adapter is built on this same list.
     */
    private ArrayList<String> selectedPaths;

    /**
     * 本次相册最多能选择张数
     */
    private int maxNum;

    /**
     * 完成或总数显示View
     */
    private TextView completeView;
    private String cameraImagePath;
    /**
     * Request code for the camera intent. Preview screens use 99, which onActivityResult handles
     * in its other branch.
     */
    private final int cameraRequestCode = 98;
    /**
     * Folder last loaded. refreshImages reloads only when the intent names a different folder.
     */
    private String currentFolder;
    /**
     * The recent-image count and first path are sent to the album list only on the first return.
     */
    private boolean albumInfoPending = true;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        // When the caller passes no limit, up to 5 images can be chosen.
        maxNum = getIntent().getIntExtra("nums", 5);
    }

    @Override
    protected int setContentView() {
        return R.layout.photo_wall;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        gridView = (GridView) findViewById(R.id.photo_wall_grid);

        actionBars.setLeftImgBack(this);
        findViewById(R.id.tvPreView).setOnClickListener(this);
        completeView = (TextView) findViewById(R.id.tv_complete);

        completeView.setOnClickListener(this);

        TextView displayRightBtn = actionBars.getRightButton();
        displayRightBtn.setText("完成");
        displayRightBtn.setVisibility(View.VISIBLE);
        displayRightBtn.setOnClickListener(this);

        refreshImages();
    }

    /**
     * 刷新图片显示
     */
    private void refreshImages() {
        // Created once and then reused, because the adapter keeps reading this list after it is
        // built.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }

        //入参为code 100时，folderPath为文件夹路径
        int code = getIntent().getIntExtra("code", -1);
        // Code 100 shows a folder. Any other code, including a missing one, shows the recent
        // images.
        if (code == 100) {
            String folderPath = getIntent().getStringExtra("folderPath");
            if (folderPath != null && !folderPath.equals(currentFolder)) {
                //切换相册
                currentFolder = folderPath;
                loadFolder(code, currentFolder);
            }
        } else {
            actionBars.setTitle("最近照片");
            selectedPaths.clear();
            // The limit of 100 includes the "0" placeholder, so at most 99 recent photos are
            // shown.
            selectedPaths.addAll(queryRecentImages(100));
        }

        updateCompleteText();
        if (adapter == null) {
            adapter = new PhotoGridAdapter(this, selectedPaths);

            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }

        // After the contents change, the grid scrolls back to the top.
        if (selectedPaths.size() > 0)
            gridView.smoothScrollToPosition(0);
    }

    private void loadFolder(int code, String folderPath) {
        selectedPaths.clear();

        if (code == 100) {
            // The title is the last path segment, so "/sdcard/DCIM/Camera" gives "Camera".
            String title = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1);
            actionBars.setTitle(title);

            // The camera tile's placeholder comes first, and getView and onItemClick both treat
            // position 0 as the camera.
            selectedPaths.add("0");
            selectedPaths.addAll(listFolderImages(folderPath));
        } else if (code == 200) {
            actionBars.setTitle("最近照片");
            selectedPaths.addAll(queryRecentImages(100));
        }
    }

    /**
     * 列出相册的图片
     */
    private ArrayList<String> listFolderImages(String folderPath) {
        File folder = new File(folderPath);
        String[] list = folder.list();
        // A null result, for a path that is not a readable directory, or an empty folder gives an
        // empty list.
        if (list == null || list.length == 0) {
            return new ArrayList<>();
        }
        ArrayList<String> fileList = new ArrayList<>();

        // Walks the names from the end, so the grid shows them in reverse of folder.list() order.
        // Each entry is a full path built from the folder path.
        for (int i = list.length - 1; i >= 0; i--) {
            if (FileUtils2.isImageFile(list[i])) {
                fileList.add(folderPath + File.separator + list[i]);
            }
        }
        return fileList;
    }

    /**
     * 刷新完成显示
     */
    private void updateCompleteText() {
        // Images still pending count against the limit, just like those already selected.
        int currCount = SelectedItems.getSelectedCount() + SelectedItems.getPendingCount();
        completeView.setText("完成\n(" + currCount + "/" + maxNum + ")");
    }

    /**
     * 查询最近图片
     */
    private ArrayList<String> queryRecentImages(int limit) {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // All columns are requested and sorted by DATE_TAKEN in ascending order. The loop below
        // starts at the last row, so the newest images come first.
        Cursor cursor = getContentResolver().query(mImageUri, null,
                null, null, MediaStore.Images.Media.DATE_TAKEN);

        // A missing or empty result returns a list without the "0" placeholder, so the grid then
        // has no camera tile.
        if (cursor == null || !cursor.moveToLast() || cursor.getCount() < 1)
            return new ArrayList<>();

        ArrayList<String> trueSysPhotos = new ArrayList<>();
        trueSysPhotos.add("0");
        do {
            trueSysPhotos.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

        } while (cursor.moveToPrevious() && trueSysPhotos.size() < limit);

        cursor.close();
        return trueSysPhotos;
    }

    /**
     * 返回到相册列表
     */
    private void returnToAlbums() {
        Intent intent = new Intent(this, PhotoAlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        //传入最近照片数目和第一张的路径
        if (albumInfoPending) {
            if (selectedPaths != null) {
                if (selectedPaths.size() > 1) {
                    intent.putExtra("latest_count", selectedPaths.size() - 1);
                    intent.putExtra("latest_first_img", selectedPaths.get(1));
                }
            }
            albumInfoPending = false;
        }
        startActivity(intent);
        // Leaves this screen once the album list has been started.
        onBackPressed();
    }


    @Override
    public void onClick(View v) {
        // The back arrow returns to the album list, and tvPreView previews every selected and
        // pending image. Any other registered view, such as the complete text or the right button,
        // finishes the selection.
        switch (v.getId()) {
            case R.id.left_image:
                returnToAlbums();
                break;
            case R.id.tvPreView:

                ArrayList<String> preViewList = new ArrayList<>();

                if (!AppUtils.isCollectionEmpty(SelectedItems.getSelected())) {
                    preViewList.addAll(SelectedItems.getSelected());
                }
                if (!AppUtils.isCollectionEmpty(SelectedItems.getPending())) {
                    preViewList.addAll(SelectedItems.getPending());
                }
                if (preViewList.size() == 0) {
                    CommonUtils.showErrorTip(this, "请选择预览图片！");
                    return;
                }
                Intent intent = new Intent(this, ImagePreviewActivity.class);
                intent.putStringArrayListExtra("preViewList", preViewList);
                intent.putExtra("maxNum", maxNum);
                startActivityForResult(intent, 99);
                break;
            default:
                setResult(RESULT_OK);
                // Posting "finishAlbum" makes PhotoAlbumActivity finish as well, so both picker
                // screens close together.
                EventBus.getDefault().post("finishAlbum");
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            //拍照
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file is named by the current time in milliseconds, and its path is kept for
            // onActivityResult to check.
            File fn = new File(FileUtils2.getGaokaoDirectory(), System.currentTimeMillis() + ".jpg");
            cameraImagePath = fn.getPath();    //保存路径

            Uri imageUri = Uri.fromFile(fn);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // startActivityForResult throws when no app can handle the capture intent, so failure
            // shows a tip instead of crashing.
            try {
                startActivityForResult(intent, cameraRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showErrorTip(this, "抱歉，无法找到手机摄像头");
            }

        } else {
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            ArrayList<String> preViewList = new ArrayList<>();
            // Tapping a photo previews only that image.
            preViewList.add(selectedPaths.get(position));
            intent.putStringArrayListExtra("preViewList", preViewList);
            intent.putExtra("maxNum", maxNum);
            startActivityForResult(intent, 99);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not read. Whether the photo file exists decides if a picture was
        // taken.
        if (requestCode == cameraRequestCode) {
            //拍照添加图片
            File photoFile = new File(cameraImagePath);
            if (photoFile.exists()) {
                // Below API 19 a media-scan broadcast registers the file. From API 19 on, a
                // MediaStore row with its MIME type and path is inserted directly.
                if (Build.VERSION.SDK_INT < 19) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photoFile)));
                } else {
                    //4.4以上
                    ContentValues contentValues = new ContentValues(2);
                    contentValues.put("mime_type", "image/jpeg");
                    contentValues.put(MediaStore.Images.ImageColumns.DATA, cameraImagePath);
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                // Index 1 puts the new photo right after the camera tile, at the front of the
                // photos.
                selectedPaths.add(1, cameraImagePath);
                adapter.notifyDataSetChanged();
            }
        } else {
            //预览页面返回
            if (adapter != null) {
                // The returned data is not read. Checkmarks and the counter are read again from
                // SelectedItems.
                adapter.notifyDataSetChanged();
            }
            updateCompleteText();
        }
    }


    /**
     * Binds each path in items to a grid cell. Cell 0 is the camera tile, and each other cell's
     * checkbox toggles that path in SelectedItems.
     */
    class PhotoGridAdapter extends BaseAdapter implements View.OnClickListener {
        private ArrayList<String> items = null;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getItemPath(position);
        }

        PhotoGridAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getItemPath(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent and reused through the ViewHolder stored in the view's
                // tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item, null);
                holder = new ViewHolder();
                holder.image = (NetImageView) convertView.findViewById(R.id.photo_wall_item_photo);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.photo_wall_item_cb);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The camera cell hides the checkbox, so it can never be selected.
            if (position == 0) {
                holder.checkBox.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.ic_baozhao_camera).into(holder.image);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);

                String path = getItemPath(position);

                // tag_first stores the cell's position so onClick can find the path after the view
                // is recycled.
                holder.checkBox.setTag(R.id.tag_first, position);
                holder.checkBox.setTag(R.id.tag_second, holder.image);

                // The check state is taken from SelectedItems each time a row is bound, not
                // kept in the view.
                holder.checkBox.setSelected(SelectedItems.isSelected(getItemPath(position)));
                holder.checkBox.setOnClickListener(this);

                holder.image.setDefaultImageResId(R.drawable.empty_photo);
                holder.image.setImageUrl(path);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.tag_first);
            // Selecting is allowed only while selected plus pending stays below maxNum. For
            // example, with maxNum 5, 3 selected and 2 pending give a total of 5, so a warning is
            // shown and nothing changes. Deselecting is always allowed.
            if (!v.isSelected()) {
                int total = SelectedItems.getPendingCount() + SelectedItems.getSelectedCount();
                if (total < maxNum) {
                    String path = getItemPath(position);
                    SelectedItems.addSelected(path);
                    v.setSelected(true);
                } else {
                    String toastStr = "最多只能选择" + maxNum + "张！";
                    CommonUtils.showSnackbar(PhotoWallActivity.this, toastStr, PromptType.WARNING);
                }

            } else {
                v.setSelected(false);
                String path = getItemPath(position);
                SelectedItems.removeSelected(path);
            }
            // The counter is refreshed after every toggle, including a rejected one.
            updateCompleteText();
        }

        private class ViewHolder {
            NetImageView image;
            ImageView checkBox;
        }
    }
}
