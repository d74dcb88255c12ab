/*
 * Shows a photo grid for an album picker, with an optional camera cell in front of the photos when
 * activity.needCamera is set. Each photo cell loads its image through Glide and shows a check mark
 * whose state comes from the shared SelectedItems list. Both the image and the check mark carry
 * the photo path as a view tag. One click handler serves every cell: a check-mark tap adds or
 * removes the path within the maxSelect limit, and an image tap asks for a preview. In both cases
 * the listener gets the path and its adapter position, which is the list index plus one when the
 * camera cell is shown.
 */
package com.jalsaza.universitystrategy.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.AlbumActivity;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalsaza.universitystrategy.utils.SelectedItems;

import java.util.List;

/**
 * Selection is not stored here but read from and written to SelectedItems, so a rebound cell
 * always reflects that list.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private AlbumActivity activity;
    /**
     * Upper bound on the SelectedItems size in multi-select mode; the value 1 switches onClick to
     * single-select replacement instead of a limit check.
     */
    private int maxSelect;
    private List<String> paths;
    private OnPhotoSelectListener listener;

    /**
     * The index passed is the adapter position, that is the list index plus one when the camera
     * cell is shown; preview is true for image taps, and for the camera cell the path is null and
     * the index is 0.
     */
    public interface OnPhotoSelectListener {
        /**
         * 取消/勾选事件
         *
         * @param index 勾选图片索引
         */
        void onPhotoSelected(String path, int index, boolean preview);
    }

    public AlbumAdapter(AlbumActivity activity, List<String> paths, OnPhotoSelectListener listener, int maxSelect) {
        this.listener = listener;
        this.maxSelect = maxSelect;
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(View.inflate(activity, R.layout.item_gv_baozhao, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PhotoViewHolder) holder, position);
    }

    private void bindItem(PhotoViewHolder holder, int position) {
        // Position 0 is the camera cell only when needCamera is set; its image tag is an empty
        // string so onClick can tell it apart from a photo, and its check mark is hidden and gets
        // no listener.
        if (position == 0 && activity.needCamera) {
            holder.checkBox.setVisibility(View.GONE);
            Glide.with(activity).load(Integer.valueOf(R.drawable.ic_baozhao_camera)).asBitmap().placeholder(R.drawable.empty_photo).into(new BitmapImageViewTarget(holder.photo));
            holder.photo.setTag(R.id.tag_first, "");
        } else {
            if (paths.size() > 0) {
                holder.checkBox.setVisibility(View.VISIBLE);
                String path;
                // Shift by one because the camera cell takes position 0, e.g. position 3 shows
                // paths.get(2).
                if (activity.needCamera) {
                    path = paths.get(position - 1);// 第一个item被拍照占据
                } else {
                    path = paths.get(position);
                }
                Glide.with(activity).load(path).crossFade().centerCrop().placeholder(R.drawable.empty_photo).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(holder.photo));
                // The check mark state is set on every bind because a recycled holder still shows
                // the previous cell's state.
                boolean selected = SelectedItems.isSelected(path);
                holder.checkBox.setSelected(selected);
                holder.checkBox.setTag(R.id.tag_first, path);
                holder.checkBox.setOnClickListener(this);
                holder.photo.setTag(R.id.tag_first, path);
            }
        }
        // The image listener is set for the camera and photo cells alike; onClick routes by view
        // id.
        holder.photo.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // e.g. 10 paths with the camera cell give 11 rows.
        return activity.needCamera ? paths.size() + 1 : paths.size();
    }

    @Override
    public void onClick(View v) {
        String path = (String) v.getTag(R.id.tag_first);
        // A check-mark tap toggles selection; any other view is the image and means preview.
        if (v.getId() == R.id.iv_cb_check) {
            // index is the position in paths; the listener gets index + 1 with the camera cell so
            // it matches the adapter position.
            int index = paths.indexOf(path);
            if (v.isSelected()) {// 移除
                SelectedItems.getSelected().remove(path);
                v.setSelected(false);
                if (listener != null) {
                    if (activity.needCamera) {
                        listener.onPhotoSelected(path, index + 1, false);
                    } else
                        listener.onPhotoSelected(path, index, false);
                }
            } else {
                // Single select: the previous pick, if it is still in paths, goes to notifyItemChanged
                // with the camera offset applied, and then the shared selection is replaced by this
                // path.
                if (maxSelect == 1) {// 单选
                    if (SelectedItems.getSelectedCount() > 0) {
                        String selectedItem = SelectedItems.getSelected().get(0);
                        int prevPosition = paths.indexOf(selectedItem);
                        if (prevPosition != -1) {
                            if (activity.needCamera) {
                                notifyItemChanged(prevPosition + 1);
                            } else
                                notifyItemChanged(prevPosition);
                        }
                    }
                    // Clearing before adding leaves exactly this path selected; the old cell's
                    // check mark is refreshed when it rebinds after the notifyItemChanged above.
                    SelectedItems.clearSelected();
                    SelectedItems.getSelected().add(path);
                    v.setSelected(true);
                    if (listener != null) {
                        if (activity.needCamera) {
                            listener.onPhotoSelected(path, index + 1, false);
                        } else {
                            listener.onPhotoSelected(path, index, false);
                        }

                    }
                } else {
                    // Multi-select stops at maxSelect: with maxSelect 9 and 9 already picked, the
                    // tap only shows the error tip and the check mark stays off.
                    if (SelectedItems.getSelectedCount() == maxSelect) {
                        CommonUtils.showErrorTip(activity, "已达到选择图片上限");
                    } else {
                        SelectedItems.getSelected().add(path);
                        v.setSelected(true);
                        if (listener != null) {
                            if (activity.needCamera) {
                                listener.onPhotoSelected(path, index + 1, false);
                            } else
                                listener.onPhotoSelected(path, index, false);
                        }
                    }
                }
            }
        } else {
            if (listener != null) {
                // An empty tag marks the camera cell, which reports a null path at index 0.
                if (TextUtils.isEmpty(path)) {
                    listener.onPhotoSelected(null, 0, true);
                } else {
                    int index = paths.indexOf(path);
                    if (activity.needCamera) {
                        listener.onPhotoSelected(path, index + 1, true);
                    } else
                        listener.onPhotoSelected(path, index, true);
                }

            }
        }

    }

    /**
     * ViewHolder
     */
    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        ImageView checkBox;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.iv_baozhao_bg);
            checkBox = (ImageView) itemView.findViewById(R.id.iv_cb_check);
        }
    }

}
