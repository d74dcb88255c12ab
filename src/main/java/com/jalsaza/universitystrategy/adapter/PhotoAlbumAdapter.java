/*
 * Lists photo albums in a ListView using rows built in code rather than from a layout: a square
 * cover ImageView at child 0 and a name TextView at child 1. getView relies on that child order
 * when it refills a recycled row, and reloads the cover on every bind so a reused row shows the
 * placeholder until this album's first picture arrives.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.usuallyModel.PhotoAlbumLVItem;

import java.io.File;
import java.util.List;

/**
 * 相册列表: each row shows the album's first picture, its folder name and how many pictures it
 * holds. Row 0 (最近照片) carries its label in place of a folder path.
 */
public class PhotoAlbumAdapter extends BaseAdapter {
    private final Context context;
    private final List<PhotoAlbumLVItem> albums;

    public PhotoAlbumAdapter(Context context, List<PhotoAlbumLVItem> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Converts 70dp to pixels; this value also drives the paddings. For example, at density
        // 3.0 the cover is 210px, the row padding 30px and the text inset 42px.
        int size = (int) (70 * context.getResources().getDisplayMetrics().density);
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(size / 7, size / 7, size / 7, size / 7);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setTextSize(16);
            name.setPadding(size / 5, 0, 0, 0);
            row.addView(name);
            convertView = row;
        }
        LinearLayout row = (LinearLayout) convertView;
        PhotoAlbumLVItem album = albums.get(position);
        // File.getName() keeps only the last path segment, so "/a/b/Camera" shows as "Camera"; a
        // label with no slash passes through unchanged. The count is appended in parentheses, e.g.
        // "Camera (12)".
        String name = new File(album.getPathName()).getName();
        ((TextView) row.getChildAt(1)).setText(name + " (" + album.getFileCount() + ")");
        Glide.with(context).load(album.getFirstImagePath()).placeholder(R.drawable.empty_photo).into((ImageView) row.getChildAt(0));
        return convertView;
    }
}
