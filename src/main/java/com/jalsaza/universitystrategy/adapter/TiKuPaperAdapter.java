/*
 * Shows papers in a RecyclerView with the same row layout as the paper rows of the index list.
 * Each row shows a title, a participant count, a subject icon and an accuracy figure. The
 * highlighted row is read from SpUtils under prefKey at construction. onClick moves the highlight,
 * saves the new position, logs an analytics event and opens ForeQuestionActivity in "qt" mode for
 * the tapped paper.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ForeQuestionActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuIndexModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class TiKuPaperAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private List<TiKuIndexModel.ZhenTiPaper> papers;
    private String prefKey;
    /**
     * A list position, or -1 when nothing has been saved under prefKey.
     */
    private int selectedPosition;

    public TiKuPaperAdapter(Context context, List<TiKuIndexModel.ZhenTiPaper> papers, String key) {
        this.context = context;
        this.papers = papers;
        this.prefKey = key;
        //判断上次选中条目
        selectedPosition = SpUtils.getInt(this.prefKey, -1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TiKuPaperViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_tiku_index1, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPaper((TiKuPaperViewHolder) holder, position);
    }

    private void bindPaper(TiKuPaperViewHolder vh, int position) {
        TiKuIndexModel.ZhenTiPaper paper = papers.get(position);
        vh.titleView.setText(paper.name);
        vh.peopleView.setText(paper.join_num + "人已复习");
        vh.subjectIcon.setImageResource(CommonUtils.getSubjectIcon(paper.subject_id));
        try {
            // zhunquelv is a fraction scaled to a percent: 0.62 shows "正确率62%" and 0.625 shows
            // "正确率62.5%".
            float zhunquelv = paper.zhunquelv * 100;
            vh.accuracyView.setText("正确率" + new DecimalFormat(".#").format(zhunquelv) + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tag carries the position to the single shared onClick listener.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(this);

        // The background goes back to white only when the tag was showing, which keeps the two
        // states in step on recycled holders.
        if (position == selectedPosition) {
            vh.tagView.setVisibility(View.VISIBLE);
            vh.rootView.setBackgroundColor(CommonUtils.getAppColor(R.color.color_f7fbff));
        } else if (vh.tagView.getVisibility() == View.VISIBLE) {
            vh.tagView.setVisibility(View.GONE);
            vh.rootView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return papers.size();
    }

    @Override
    public void onClick(View v) {
        //获取点击item条目的position
        int position = (int) v.getTag();

        // Both the new row and the old one are rebound so the highlight moves. When the same row
        // is tapped again, no refresh is needed.
        if (selectedPosition != position) {
            notifyItemChanged(position);
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition);
            }
        }
        selectedPosition = position;
        //将状态保存
        SpUtils.putInt(prefKey, position);

        TiKuIndexModel.ZhenTiPaper paper = papers.get(position);

        //友盟统计点击事件
        MobclickAgent.onEvent(context.getApplicationContext(), "detail_pager");

        // Every paper opens from index 0 with the same constant "total_num" and "completed_num"
        // strings; only paperid and subjectId differ between rows.
        Intent intent = new Intent(context, ForeQuestionActivity.class);
        intent.putExtra("paperid", paper.paper_id);
        intent.putExtra("subjectId", paper.subject_id);
        intent.putExtra("qType", "qt");
        intent.putExtra("startindex", 0);
        intent.putExtra("total_num", "5");
        intent.putExtra("completed_num", "0");
        context.startActivity(intent);

    }

    private static class TiKuPaperViewHolder extends RecyclerView.ViewHolder {
        private View tagView;
        private View rootView;
        private TextView tagText;
        private TextView titleView;
        private TextView peopleView;
        private TextView accuracyView;
        private ImageView subjectIcon;

        TiKuPaperViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.iv_tag);
            tagView = itemView.findViewById(R.id.view_tag);
            rootView = itemView.findViewById(R.id.rl_root);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_title);
            peopleView = (TextView) itemView.findViewById(R.id.tv_people_nums);
            accuracyView = (TextView) itemView.findViewById(R.id.tv_zhengquelv);
            subjectIcon = (ImageView) itemView.findViewById(R.id.iv_tiku_subject);
        }
    }
}
