/*
 * Shows the offline-cache screen as a RecyclerView with one header row summarising active
 * downloads, followed by one swipeable row per downloaded course (sku). Row data is read at bind
 * time: each course's lesson count and size come from DownloadChunkDao, and the header's queue
 * state comes from CacheStatusManager. Tapping the header opens the in-progress list, and tapping
 * a course opens its downloaded lessons. The swipe-revealed delete button removes the course's
 * files, database rows and download task, then drops the course from the list. The adapter
 * remembers the one open SwipeView, so opening another row closes the previous one.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.DlLessonedActivity;
import com.jalsaza.universitystrategy.activity.DlLessoningActivity;
import com.jalsaza.universitystrategy.database.CacheStatusManager;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.database.DownloadTaskManager;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.SwipeView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 课程缓存列表适配器
 */

public class CacheClassAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener,SwipeView.OnSwipeStatusChangeListener {

    private Context context;
    private List<DLPlistSkuModel> items;
    /**
     * The row whose swipe menu is currently open, or null; set in onSwipeOpened and cleared when
     * that view's holder is rebound.
     */
    private SwipeView swipeView;

    /**
     * The list is kept by reference, so a delete here also removes the entry from the caller's
     * list.
     */
    public CacheClassAdapter(Context context, List<DLPlistSkuModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        RecyclerView.ViewHolder holder = null;
        // View type 0 is what getItemViewType returns for position 0, the header; any other type
        // gets a course row.
        switch (viewType) {
            case 0:
                holder = new HeaderViewHolder(inflater.inflate(R.layout.view_cacheclass_header, parent, false));
                break;
            default:
                holder = new ClassViewHolder(inflater.inflate(R.layout.view_cacheclass_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 0) {
            bindHeader((HeaderViewHolder)holder);
        } else {
            bindItem((ClassViewHolder)holder,position);
        }
    }

    private void bindItem(ClassViewHolder holder,int position) {
        // A recycled holder may still be the open swipe row; closing it and forgetting it keeps a
        // different course from appearing with its delete button already exposed.
        if(swipeView!=null && holder.swipeView==swipeView) {
            swipeView.close();
            swipeView = null;
        }
        // position 0 is the header, so items are shifted by one
        final DLPlistSkuModel sku = items.get(position-1);
        if(sku!=null) {
            holder.titleView.setText(sku.skuTitle);

            // Lessons are queried from the database on every bind, so the count and size reflect
            // what is stored now rather than fields on the list item.
            List<DLPlistSkuModel> lessons = DownloadChunkDao.getInstance().getLessonsBySkuId(sku.skuId);
            holder.countView.setText(getDownloadedText(lessons));
            holder.sizeView.setText(getTotalSizeText(lessons));

            // The tag stores the index into items (adapter position minus one for the header),
            // which onClick reads back to find the course to delete.
            holder.deleteView.setTag(R.id.tag_first,position-1);
            holder.deleteView.setOnClickListener(this);
        }

        holder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sku!=null){
                    MobclickAgent.onEvent(context,"lesson_offline_play");

                    context.startActivity(new Intent(context, DlLessonedActivity.class)
                                    .putExtra("skuId", sku.skuId)
                                    .putExtra("skuTitle", sku.skuTitle)
                    );
                }

            }
        });

        // Every course row reports swipe changes to this adapter so that only one row stays open
        // at a time.
        holder.swipeView.setOnSwipeStatusChangeListener(this);
    }

    /**
     * Builds the label from the number of stored lessons, treating a null list as zero.
     */
    private String getDownloadedText(List<DLPlistSkuModel> lessons) {
        int size = 0;
        if(lessons!=null) {
            size = lessons.size();
        }

        return "已下载" + size + "节课";
    }

    /**
     * Sums the stored byte size of every lesson; a null or empty list yields "0M".
     */
    private String getTotalSizeText(List<DLPlistSkuModel> lessons) {
        int totalSize = 0;
        if(lessons!=null) {
            for(DLPlistSkuModel lesson:lessons) {
                totalSize += lesson.lesson_dl_totalsize;
            }
        }

        // Integer division truncates to whole megabytes, e.g. 5,000,000 bytes gives 4882 after the
        // first division and then 4, so "4M".
        return totalSize/1024/1024+"M";
    }

    /**
     * The cached-courses label is shown only when at least one course follows the header.
     */
    private void bindHeader(HeaderViewHolder holder) {
        if(AppUtils.isCollectionEmpty(items)) {
            holder.cacheLabel.setVisibility(View.GONE);
        } else {
            holder.cacheLabel.setVisibility(View.VISIBLE);
        }

        // With no active downloads the header shows a zero count, blanks the title and size, and
        // hides the progress bar while keeping its space in the layout.
        List<DLPlistSkuModel> downingLessons = CacheStatusManager.getInstance().getDownloadingLessons();
        if(AppUtils.isCollectionEmpty(downingLessons)) {
            holder.downloadingCountView.setText("下载中（0）");
            holder.titleView.setText("");
            holder.sizeView.setText("");

            holder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            holder.downloadingCountView.setText("下载中（"+downingLessons.size()+"）");
            holder.progressBar.setVisibility(View.VISIBLE);

            // Prefers the lesson currently downloading; when there is none it falls back to the
            // next queued lesson, so the header can still name one.
            DLPlistSkuModel downing = CacheStatusManager.getInstance().getCurrentLesson();
            if(downing!=null) {
                holder.titleView.setText(downing.lesson_dl_index+"  "+downing.title);
                holder.sizeView.setText(CommonUtils.formatDownloadSize(downing));

                holder.progressBar.setProgress(CommonUtils.getDownloadPercent(downing));
            } else {
                downing = CacheStatusManager.getInstance().getNextDownload();
                if(downing!=null) {
                    holder.titleView.setText(downing.lesson_dl_index+"  "+downing.title);
                    holder.sizeView.setText(CommonUtils.formatDownloadSize(downing));

                    holder.progressBar.setProgress(CommonUtils.getDownloadPercent(downing));
                }
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, DlLessoningActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so even a null or empty list still shows the header.
        return items == null ? 1 : items.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Holds the views of one course row; leftLayout is the tappable content area and deleteView is
     * the button revealed by swiping.
     */
    private class ClassViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView sizeView;
        TextView countView;
        SwipeView swipeView;
        TextView deleteView;
        LinearLayout leftLayout;

        ClassViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            sizeView = (TextView) itemView.findViewById(R.id.tvSize);
            countView = (TextView) itemView.findViewById(R.id.tvLessonCount);
            swipeView = (SwipeView) itemView.findViewById(R.id.swipeView);
            deleteView = (TextView) itemView.findViewById(R.id.tvDelete);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.llLeft);
        }
    }

    /**
     * Holds the views of the header row that summarises the download queue.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView sizeView;
        TextView downloadingCountView;
        RelativeLayout rootLayout;
        private TextView cacheLabel;
        ProgressBar progressBar;

        HeaderViewHolder(View itemView) {
            super(itemView);

            downloadingCountView = (TextView) itemView.findViewById(R.id.tvDowningNum);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            sizeView = (TextView) itemView.findViewById(R.id.tvSize);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rlDowningRoot);
            cacheLabel = (TextView) itemView.findViewById(R.id.tvHadCahceLabel);

            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_progressbar);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDelete:
                // The tag holds the items index set in bindItem, not the adapter position.
                int position = (Integer) v.getTag(R.id.tag_first);
                if(!AppUtils.isCollectionEmpty(items)) {
                    DLPlistSkuModel sku = items.get(position);
                    if(sku!=null && position >= 0) {
                        // Lesson files are deleted first, because the list of lessons to delete
                        // comes from the database rows that deleteBySkuId removes next.
                        FileUtils2.deleteLessonFiles(DownloadChunkDao.getInstance().getLessonsBySkuId(sku.skuId));

                        DownloadChunkDao.getInstance().deleteBySkuId(sku.skuId);
                        // After storage is cleared, the course's download task is removed, then
                        // the list entry. notifyDataSetChanged rebinds all rows so their index
                        // tags match the shortened list.
                        DownloadTaskManager.getInstance().removeSku(sku.skuId);
                        items.remove(position);
                        notifyDataSetChanged();
                    }
                }
                break;
        }

    }

    @Override
    public void onSwipeOpened(SwipeView swipeView) {
        // Opening a different row closes the remembered one, keeping a single swipe menu open at a
        // time.
        if(this.swipeView != null && this.swipeView != swipeView) {
            this.swipeView.close();
        }
        this.swipeView = swipeView;
    }

    /**
     * Close and move events need no action; the remembered row is cleared only when its holder is
     * rebound or replaced when another row opens.
     */
    @Override
    public void onSwipeClosed(SwipeView swipeView) {
    }

    @Override
    public void onSwipeMoving(SwipeView swipeView) {
    }


}
