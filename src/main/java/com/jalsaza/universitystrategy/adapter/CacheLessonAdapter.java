/*
 * Lists the lessons of one course with their cache status. Each row shows a one-based index, the
 * title, and one of three indicators: a download icon, a progress bar or a cached label. Status is
 * looked up at bind time: a record in DownloadChunkDao counts as cached, and an entry in
 * CacheStatusManager counts as downloading. Row taps are passed out through OnLessonClickListener
 * with the position; the adapter does not start downloads itself.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.CacheStatusManager;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.List;

/**
 * 课程内课节列表适配器
 */

public class CacheLessonAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private Context context;
    private List<PlistSkuModel> lessons;
    /**
     * Optional receiver for row taps; while it is null, taps are ignored.
     */
    private OnLessonClickListener listener;

    public CacheLessonAdapter(Context context, List<PlistSkuModel> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        return new LessonViewHolder(inflater.inflate(R.layout.view_cachelessonin_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LessonViewHolder viewHolder = (LessonViewHolder) holder;
        PlistSkuModel lesson = lessons.get(position);
        if (lesson != null) {
            viewHolder.titleView.setText(lesson.title);

            bindState(viewHolder, lesson);

            // The position tag lets the shared onClick find the tapped lesson without a holder
            // reference.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(this);

            // Display numbers are one-based: position 0 passes 1 to AppUtils.twoDigits.
            viewHolder.indexView.setText(AppUtils.twoDigits(position+1));
        }
    }

    @Override
    public int getItemCount() {
        return lessons == null ? 0 : lessons.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    /**
     * A database record takes precedence over the queue, so a lesson present in both is shown as
     * cached rather than downloading.
     */
    private void bindState(LessonViewHolder holder, PlistSkuModel lesson) {
        // 校验状态
        DLPlistSkuModel dlLesson = CacheStatusManager.getInstance().findById(lesson.id);
        if (DownloadChunkDao.getInstance().findById(lesson.id) != null) {
            // 已缓存状态
            setStateVisibility(holder, 1);
        } else if (dlLesson != null) {
            // 正在下载状态
            setStateVisibility(holder, 2);
        } else {
            setStateVisibility(holder, 0);
        }
    }

    /**
     * State 1 shows only the cached label, 2 shows only the progress bar, and 0 or any other value
     * shows only the download icon. Every case sets all three views because holders are recycled
     * and may carry a previous row's state.
     */
    private void setStateVisibility(LessonViewHolder holder, int state) {
        switch (state) {
            case 1:
                // 已缓存状态
                holder.iconView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.cachedView.setVisibility(View.VISIBLE);
                break;
            case 2:
                // 正在下载状态
                holder.iconView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.cachedView.setVisibility(View.GONE);
                break;
            // Case 0 falls through to default, so unknown state values also display as
            // downloadable.
            case 0:
                // 可以点击下载
            default:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.cachedView.setVisibility(View.GONE);
                break;
        }
    }

    private class LessonViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ProgressBar progressBar;
        TextView cachedView;
        TextView indexView;

        LessonViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvLessonTitle);
            iconView = (ImageView) itemView.findViewById(R.id.ivToCahce);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pbCahceIng);
            cachedView = (TextView) itemView.findViewById(R.id.tvCached);
            indexView = (TextView) itemView.findViewById(R.id.tvLessonIndex);
        }
    }

    /**
     * The tag is the adapter position set during binding; a view without a tag reports nothing.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if(tag!=null) {
            PlistSkuModel lesson = lessons.get((Integer) tag);
            if(listener!=null) {
                listener.onLessonClick((Integer) tag,lesson);
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops tap delivery.
     */
    public void setOnLessonClickListener(OnLessonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for row taps, given the list position and the lesson at it.
     */
    public interface OnLessonClickListener{
        void onLessonClick(int position,PlistSkuModel lesson);
    }
}
