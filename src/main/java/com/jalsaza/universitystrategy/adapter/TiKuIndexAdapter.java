/*
 * Backs a ListView of papers laid out as all of sectionPapers, then one "more" row, then all of
 * tailPapers. For example, 3 section papers and 2 tail papers give 6 rows: rows 0 to 2 are section
 * papers, row 3 is the more row, and rows 4 and 5 are tail papers 0 and 1. Paper rows and the more
 * row use separate layouts and view types. The highlighted row is read from SpUtils under prefKey;
 * the adapter itself only reads that key. Clicks on the more row go to the activity's onClick.
 */
package com.jalsaza.universitystrategy.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.TiKuNewActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuIndexModel.ZhenTiPaper;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.text.DecimalFormat;
import java.util.List;

public class TiKuIndexAdapter extends BaseAdapter implements View.OnClickListener {
    private TiKuNewActivity activity;
    private List<ZhenTiPaper> sectionPapers;
    private List<ZhenTiPaper> tailPapers;
    private final String prefKey;
    /**
     * A list position counted across all rows including the more row, or -1 for none.
     */
    private int selectedPosition;

    public TiKuIndexAdapter(TiKuNewActivity activity, String key, List<ZhenTiPaper> sectionPapers, List<ZhenTiPaper> tailPapers) {
        this.activity = activity;
        this.sectionPapers = sectionPapers;
        this.tailPapers = tailPapers;
        prefKey = key;
        selectedPosition = SpUtils.getInt(this.prefKey, -1);
    }

    /**
     * Re-reads the saved selection before redrawing, so a selection saved under prefKey since the
     * last draw is highlighted in the rows that get rebound.
     */
    @Override
    public void notifyDataSetChanged() {
        selectedPosition = SpUtils.getInt(this.prefKey, -1);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra 1 is the more row, which is counted even when both lists are empty.
        return sectionPapers.size() + tailPapers.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getPaper(position);
    }

    /**
     * Index sectionPapers.size() returns null because it is the "more" row. Indices below it map
     * straight into sectionPapers, and indices above it map into tailPapers one past it.
     */
    public ZhenTiPaper getPaper(int position) {
        if (position < sectionPapers.size()) {
            return sectionPapers.get(position);
        } else if (position > sectionPapers.size()) {
            return tailPapers.get(position - sectionPapers.size() - 1);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the row at sectionPapers.size() is type 1. When sectionPapers is empty, row 0 is
        // the more row.
        return position == sectionPapers.size() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types makes ListView recycle each layout only into rows of its own type,
        // so the holder cast from a convertView always matches its layout.
        return 2;//0的 和1的
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TiKuIndexViewHolder vh;

        int type = getItemViewType(position);
        if (type == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_tiku_index1, parent, false);
                vh = new TiKuIndexViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (TiKuIndexViewHolder) convertView.getTag();
            }
            bindPaper(vh, position);
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_tiku_index2, parent, false);
                vh = new TiKuIndexViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (TiKuIndexViewHolder) convertView.getTag();
            }
            // The more row shows no paper data, only the click hook that passes taps to the
            // activity.
            vh.moreView.setOnClickListener(this);
        }

        return convertView;
    }

    private void bindPaper(TiKuIndexViewHolder vh, int position) {
        ZhenTiPaper paper;
        // Does the same index mapping as getPaper without its null branch, since this is called
        // only for type 0 rows.
        if (position < sectionPapers.size()) {
            paper = sectionPapers.get(position);
        } else {
            // Tail papers start one past the "more" row, which sits at sectionPapers.size().
            paper = tailPapers.get(position - sectionPapers.size() - 1);
        }
        vh.titleView.setText(paper.name);
        vh.peopleView.setText(paper.join_num + "人已复习");
        vh.subjectIcon.setImageResource(CommonUtils.getSubjectIcon(paper.subject_id));
        try {
            // zhunquelv is a fraction: 0.75 shows as "正确率75%" and 0.856 as "正确率85.6%".
            float zhunquelv = paper.zhunquelv * 100;
            vh.accuracyView.setText("正确率" + new DecimalFormat(".#").format(zhunquelv) + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The background is reset only when the tag is visible, so the white background is
        // restored together with the tag on a recycled row.
        if (position == selectedPosition) {
            vh.tagView.setVisibility(View.VISIBLE);
            vh.rootView.setBackgroundColor(CommonUtils.getAppColor(R.color.color_f7fbff));
        } else if (vh.tagView.getVisibility() == View.VISIBLE) {
            vh.tagView.setVisibility(View.GONE);
            vh.rootView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the more row's click to the hosting activity, which decides what that tap does.
        activity.onClick(v);
    }

    private static class TiKuIndexViewHolder {
        private View tagView;
        private View rootView;
        private TextView tagText;
        private View moreView;
        private TextView titleView;
        private TextView peopleView;
        private TextView accuracyView;
        private ImageView subjectIcon;

        TiKuIndexViewHolder(View itemView) {
            tagText = (TextView) itemView.findViewById(R.id.iv_tag);
            tagView = itemView.findViewById(R.id.view_tag);
            rootView = itemView.findViewById(R.id.rl_root);
            moreView = itemView.findViewById(R.id.tv_tiku_more);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_title);
            peopleView = (TextView) itemView.findViewById(R.id.tv_people_nums);
            accuracyView = (TextView) itemView.findViewById(R.id.tv_zhengquelv);
            subjectIcon = (ImageView) itemView.findViewById(R.id.iv_tiku_subject);
        }
    }
}
