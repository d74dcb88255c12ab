/*
 * Feeds a RecyclerView grid of picture paths, where each cell has a photo and a check-mark view.
 * When activity.needCamera is true, offset() shifts every picture down by one cell so that cell 0
 * is a camera cell; the flag is read on every call rather than stored. onBindViewHolder stores
 * each cell's path and position as view tags, and the shared onClick reads them back to toggle the
 * selection or to report a tap to the listener.
 */
package com.jalsaza.universitystrategy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.CommunityBaoZhaoActivity;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SelectedItems;

import java.util.List;

/**
 * 选图网格: the phone's pictures with a check mark each; when the screen allows the camera, cell 0
 * is a camera cell and every picture sits one cell after its index in paths. Ticking a picture
 * adds it to SelectedItems' selection (up to maxNums).
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> implements View.OnClickListener {

    public interface OnImageClickListener {
        /**
         * @param path    the picture, null for the camera cell
         * @param pos     the cell
         * @param isPinTu true for a tap on the picture (preview), false for a tap on its check mark
         */
        void onImageClick(String path, int pos, boolean isPinTu);
    }

    /**
     * Read for needCamera and used as the context for inflation, Glide and the snackbar.
     */
    private final CommunityBaoZhaoActivity activity;
    /**
     * Held by reference; cell n shows paths.get(n - offset()).
     */
    private final List<String> paths;
    private final OnImageClickListener listener;
    /**
     * Selection ceiling, checked against SelectedItems.getSelectedCount() before a new tick is
     * added.
     */
    private final int maxNums;

    public ImageGridAdapter(CommunityBaoZhaoActivity activity, List<String> paths, OnImageClickListener listener, int maxNums) {
        this.activity = activity;
        this.paths = paths;
        this.listener = listener;
        this.maxNums = maxNums;
    }

    /**
     * Returns 1 with a camera cell, else 0. For example, with a camera and 5 paths there are 6
     * cells and cell 3 shows paths.get(2).
     */
    private int offset() {
        return activity.needCamera ? 1 : 0;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(View.inflate(activity, R.layout.item_gv_baozhao, null));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // The camera cell hides its check mark and clears the photo's path tag, so a tap on it
        // reaches the listener with a null path.
        if (position < offset()) {
            holder.checkBox.setVisibility(View.GONE);
            holder.photo.setImageResource(R.drawable.ic_baozhao_camera);
            holder.photo.setTag(R.id.tag_first, null);
        } else {
            String path = paths.get(position - offset());
            holder.checkBox.setVisibility(View.VISIBLE);
            Glide.with(activity).load(path).centerCrop().placeholder(R.drawable.empty_photo).into(holder.photo);
            // The check state is taken from the shared selection on every bind, so a recycled
            // holder never keeps the previous picture's tick.
            holder.checkBox.setSelected(SelectedItems.getSelected().contains(path));
            holder.checkBox.setTag(R.id.tag_first, path);
            holder.checkBox.setTag(R.id.tag_second, position);
            holder.checkBox.setOnClickListener(this);
            holder.photo.setTag(R.id.tag_first, path);
        }
        // Both branches tag the photo with its cell position, which onClick unboxes without a null
        // check, so every clickable view must carry tag_second.
        holder.photo.setTag(R.id.tag_second, position);
        holder.photo.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return paths.size() + offset();
    }

    @Override
    public void onClick(View v) {
        String path = (String) v.getTag(R.id.tag_first);
        int position = (Integer) v.getTag(R.id.tag_second);
        if (v.getId() == R.id.iv_cb_check) {
            if (v.isSelected()) {
                SelectedItems.getSelected().remove(path);
                v.setSelected(false);
            } else if (SelectedItems.getSelectedCount() >= maxNums) {
                CommonUtils.showSnackbar(activity, "已达到选择图片上限", com.jalsaza.universitystrategy.utils.PromptType.WARNING);
                return;
            } else {
                SelectedItems.getSelected().add(path);
                v.setSelected(true);
            }
            // Reached after either a remove or an add, telling the listener that the check mark
            // changed for this path and cell.
            listener.onImageClick(path, position, false);
        } else {
            listener.onImageClick(path, position, true);
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final ImageView checkBox;

        ImageViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_baozhao_bg);
            checkBox = (ImageView) itemView.findViewById(R.id.iv_cb_check);
        }
    }
}
