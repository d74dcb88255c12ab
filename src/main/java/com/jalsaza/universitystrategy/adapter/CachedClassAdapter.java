/*
 * Lists the downloaded lessons of one course, each row showing its index, title and size in
 * megabytes, with a swipe-revealed delete button. Tapping the row content plays the lesson's local
 * file in VideoWebActivity. Delete removes that file and its database record, and drops the
 * course's download task once no lesson of that course remains. As in the course list, the adapter
 * remembers the one open SwipeView so that opening another row closes it.
 */
package com.jalsaza.universitystrategy.adapter;

import com.jalsaza.universitystrategy.utils.FileUtils2;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.VideoWebActivity;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.database.DownloadTaskManager;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.widget.SwipeView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 已经缓存的课节列表适配器
 */

public class CachedClassAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener,SwipeView.OnSwipeStatusChangeListener {

    private Context context;
    private List<DLPlistSkuModel> items;
    /**
     * The row whose swipe menu is open, or null.
     */
    private SwipeView swipeView;

    /**
     * Kept by reference, so deletions remove entries from the caller's list.
     */
    public CachedClassAdapter(Context context, List<DLPlistSkuModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        return new CachedClassViewHolder(inflater.inflate(R.layout.view_cachedclass_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CachedClassViewHolder viewHolder = (CachedClassViewHolder) holder;
        // A recycled holder carrying the open swipe menu is closed before reuse, so a different
        // lesson does not appear with delete exposed.
        if (swipeView != null && viewHolder.swipeView == swipeView) {
            swipeView.close();
            swipeView = null;
        }
        final DLPlistSkuModel lesson = items.get(position);
        if (lesson != null) {
            viewHolder.titleView.setText(lesson.title);
            // Integer division truncates to whole megabytes, e.g. 3,500,000 bytes gives 3417 and
            // then 3, so "3M".
            viewHolder.sizeView.setText(lesson.lesson_dl_totalsize / 1024 / 1024 + "M");
            viewHolder.indexView.setText(lesson.lesson_dl_index);

            // Both clickable areas carry the position under the same tag key, so onClick can do
            // one lookup and then branch on the view id.
            viewHolder.leftLayout.setTag(R.id.tag_first, position);
            viewHolder.leftLayout.setOnClickListener(this);

            viewHolder.deleteView.setTag(R.id.tag_first, position);
            viewHolder.deleteView.setOnClickListener(this);

            viewHolder.swipeView.setOnSwipeStatusChangeListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    private class CachedClassViewHolder extends RecyclerView.ViewHolder {
        TextView sizeView;
        TextView titleView;
        TextView indexView;
        SwipeView swipeView;
        TextView deleteView;
        LinearLayout leftLayout;

        CachedClassViewHolder(View itemView) {
            super(itemView);

            sizeView = (TextView) itemView.findViewById(R.id.tvSize);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            swipeView = (SwipeView) itemView.findViewById(R.id.swipeView);
            deleteView = (TextView) itemView.findViewById(R.id.tvDelete);
            indexView = (TextView) itemView.findViewById(R.id.tvLessonIndex);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.llLeft);
        }
    }

    /**
     * Closes any other open row before remembering this one.
     */
    @Override
    public void onSwipeOpened(SwipeView swipeView) {
        if(this.swipeView != null && this.swipeView != swipeView) {
            this.swipeView.close();
        }
        this.swipeView = swipeView;
    }

    /**
     * Close and move events need no action here.
     */
    @Override
    public void onSwipeClosed(SwipeView swipeView) {

    }

    @Override
    public void onSwipeMoving(SwipeView swipeView) {
    }

    /**
     * Handles both the delete button and the row content; any view other than tvDelete is treated
     * as a play request.
     */
    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag(R.id.tag_first);
        if(!AppUtils.isCollectionEmpty(items)) {
            DLPlistSkuModel item = items.get(position);
            if(item != null && position >= 0) {
                switch (v.getId()) {
                    case R.id.tvDelete:
                        // The file is deleted first, then the record. The course-level task is
                        // removed only when the query for the course's remaining lessons comes
                        // back empty, so deleting one of several lessons keeps the course.
                        FileUtils2.deleteFileByPath(item.lesson_dl_path);

                        DownloadChunkDao.getInstance().delete(item.id);
                        if(AppUtils.isCollectionEmpty(DownloadChunkDao.getInstance().getLessonsBySkuId(item.skuId))) {
                            DownloadTaskManager.getInstance().removeSku(item.skuId);
                        }
                        // notifyDataSetChanged rebinds every row, which refreshes the position
                        // tags after the removal.
                        items.remove(position);
                        notifyDataSetChanged();
                        break;
                    default:
                        MobclickAgent.onEvent(context,"lesson_offline_play");
                        // The stored local path is passed as the "stream" extra for playback.
                        context.startActivity(new Intent(context, VideoWebActivity.class)
                                .putExtra("stream", item.lesson_dl_path));
                        break;
                }
            }
        }
    }
}
