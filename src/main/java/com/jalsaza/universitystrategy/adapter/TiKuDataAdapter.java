/*
 * Shows practice records in a RecyclerView, grouped by the calendar day of each record's
 * create_time, with a day header on the first row of each day. bindItem fills each row through the
 * format helpers and compares the row with the one before it through isSameDay, so a header
 * appears once per day only when same-day records sit next to each other in data. The selected row
 * is read from SpUtils under a key built from the constructor's position argument. onClick moves
 * that selection, saves it, logs an analytics event and opens ForeQuestionActivity for the record.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ForeQuestionActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuDataModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TiKuDataAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private List<TiKuDataModel.TiKuData> data;
    /**
     * Builds the day-only text used both for the header label and for day comparisons; the time is
     * dropped, so two records on one date format alike.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Parses create_time, which is expected as yyyy-MM-dd HH:mm:ss; text that fails to parse makes
     * the day helpers fall back.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Taken once in the constructor, so the 今天 label is judged against when the adapter was built,
     * not when a row is bound.
     */
    private Date today;
    /**
     * Suffixing the constructor's position keeps one saved selection per list, e.g. position 2
     * reads and writes "TiKuDatas2".
     */
    private String key;
    /**
     * -1 means no row is selected, which matches the default passed to SpUtils.getInt.
     */
    private int selectedPosition = -1;

    public TiKuDataAdapter(Context context, List<TiKuDataModel.TiKuData> data, int position) {
        this.context = context;
        this.data = data;
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        today = new Date();
        key = "TiKuDatas" + position;
        //判断上次选中条目
        selectedPosition = SpUtils.getInt(key, -1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TiKuDataViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tiku_datas, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TiKuDataViewHolder) holder, position);
    }

    private void bindItem(TiKuDataViewHolder vh, int position) {
        //获取item数据对象
        TiKuDataModel.TiKuData itemData = data.get(position);

        vh.titleView.setText(itemData.name);
        vh.usedTimeView.setText(formatUsedTime(itemData.done_time));
        vh.accuracyView.setText(formatAccuracy(itemData.true_rate));
        vh.createTimeView.setText(formatTime(itemData.create_time));
        // The first row always gets a header, because it has no predecessor to compare with.
        if (position == 0) {
            // Holders are recycled, so a holder last used for a mid-day row may arrive with the
            // header hidden; it is made visible again here.
            if (vh.timeView.getVisibility() != View.VISIBLE) {
                vh.timeView.setVisibility(View.VISIBLE);
                vh.lineView.setVisibility(View.VISIBLE);
            }
            vh.timeView.setText(formatDayLabel(itemData.create_time));
        } else {
            TiKuDataModel.TiKuData lastItemData = data.get(position - 1);
            // isSameDay returns false when either time fails to parse, so such rows show a header
            // rather than hiding it.
            if (isSameDay(itemData.create_time, lastItemData.create_time)) {
                if (vh.timeView.getVisibility() == View.VISIBLE) {
                    vh.timeView.setVisibility(View.GONE);
                    vh.lineView.setVisibility(View.GONE);
                }
            } else {
                if (vh.timeView.getVisibility() != View.VISIBLE) {
                    vh.timeView.setVisibility(View.VISIBLE);
                    vh.lineView.setVisibility(View.VISIBLE);
                }
                vh.timeView.setText(formatDayLabel(itemData.create_time));
            }
        }

        //根据选择位置指示当前打开位置
        if (selectedPosition == position) {
            vh.tagView.setVisibility(View.VISIBLE);
            vh.itemRoot.setBackgroundColor(CommonUtils.getAppColor(R.color.color_f7fbff));
        } else {
            vh.tagView.setVisibility(View.GONE);
            vh.itemRoot.setBackgroundColor(Color.WHITE);
        }

        // The adapter position is stored on the view so the one shared listener, onClick, can find
        // the clicked record.
        vh.itemRoot.setTag(position);
        vh.itemRoot.setOnClickListener(this);
    }

    /**
     * rate is a fraction as text: "0.856" gives 85.6 and "正确率85.6%", and "1" gives "正确率100%". The
     * ".#" pattern has no minimum integer digit, so "0.004" prints as ".4%". Exactly "0" skips
     * parsing, and text that fails to parse also falls back to 0%.
     */
    private String formatAccuracy(String rate) {
        String s;
        if ("0".equals(rate)) {
            s = "正确率0%";
        } else {
            try {
                float accuracy = Float.parseFloat(rate) * 100;
                s = "正确率" + new DecimalFormat(".#").format(accuracy) + "%";
            } catch (Exception e) {
                e.printStackTrace();
                s = "正确率0%";
            }
        }
        return s;
    }

    /**
     * 格式化时间（去掉年月日）
     *
     * @param time yyyy-mm-dd HH:mm:ss
     */
    private String formatTime(String time) {
        // Keeps what lies between the first space and the last colon, so "yyyy-MM-dd 14:35:20"
        // becomes "14:35". With no colon, substring throws and the input is returned unchanged.
        String s = time;
        try {
            int spaceIndex = time.indexOf(" ");
            int lastColonIndex = time.lastIndexOf(":");
            s = time.substring(spaceIndex + 1, lastColonIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 格式化用时
     */
    private String formatUsedTime(String second) {
        // second is a whole number of seconds: 125 gives minute 2 and secondPart 5, which is
        // "用时2:05", and 45 gives "用时00:45". Minutes are not padded once they are above zero. Input
        // that is not numeric is returned as it is, without the 用时 prefix.
        String s = second;
        try {
            int sec = Integer.parseInt(second);
            StringBuilder sb = new StringBuilder();
            sb.append("用时");
            //分钟
            int minute = sec / 60;
            if (minute > 0) {//有分钟
                sb.append(minute).append(":");
            } else {//无分钟
                sb.append("00:");
            }
            //秒
            int secondPart = sec % 60;
            if (secondPart < 10) {
                sb.append(0);
            }
            sb.append(secondPart);
            s = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 格式化title是时间的方法
     */
    private String formatDayLabel(String time) {
        // Reformats the parsed time with dateFormat and compares it with today in the same format.
        // A match gives 今天, and any other day gives its full date. A parse failure returns the raw
        // string.
        String label = time;
        try {
            Date theDate = timeFormat.parse(time);
            if (dateFormat.format(theDate).equals(dateFormat.format(today))) {//是今天
                label = "今天";
            } else {
                label = dateFormat.format(theDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * 判断是不是同一天
     */
    private boolean isSameDay(String time1, String time2) {
        // Both times are cut down to their dateFormat day text before comparing, so the clock time
        // is ignored. A parse failure on either one yields false.
        boolean sameDay = false;
        try {
            Date date1 = timeFormat.parse(time1);
            Date date2 = timeFormat.parse(time2);
            if (dateFormat.format(date1).equals(dateFormat.format(date2))) {
                sameDay = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sameDay;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        //获取点击item条目的position
        int position = (int) v.getTag();
        //根据position获取数据实体对象
        TiKuDataModel.TiKuData itemData = data.get(position);
        // Refreshes the new row and the previous one so the highlight moves. A second click on the
        // already selected row skips the refresh but still saves and opens it.
        if (selectedPosition != position) {
            notifyItemChanged(position);
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition);
            }
        }
        selectedPosition = position;
        //将状态保存
        SpUtils.putInt(key, position);

        //友盟统计点击事件
        MobclickAgent.onEvent(context.getApplicationContext(), "detail_pager");

        // Every record opens as pareType "2" with subjectId "0". The record_id travels under the
        // "date" extra, and pareShowType is added only when type is "1".
        Intent intent = new Intent(context, ForeQuestionActivity.class);
        intent.putExtra("qType", "qp");
        intent.putExtra("pareType", "2");//试卷的类型：做题记录
        intent.putExtra("subjectId", "0");
        intent.putExtra("date", itemData.record_id);//做题记录的id
        if ("1".equals(itemData.type)) {
            intent.putExtra("pareShowType", 1);
        }
        context.startActivity(intent);
    }

    /**
     * Caches the item_tiku_datas views once per holder so that binding avoids repeated
     * findViewById calls.
     */
    private static class TiKuDataViewHolder extends RecyclerView.ViewHolder {

        private View itemRoot = null;
        private TextView timeView = null;
        private TextView tagText = null;
        private TextView titleView = null;
        private TextView usedTimeView = null;
        private TextView accuracyView = null;
        private TextView createTimeView = null;
        private View tagView;
        private View lineView;

        TiKuDataViewHolder(View itemView) {
            super(itemView);

            lineView = itemView.findViewById(R.id.view_line);
            tagView = itemView.findViewById(R.id.view_tag);
            itemRoot = itemView.findViewById(R.id.rl_tiku_data);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            tagText = (TextView) itemView.findViewById(R.id.iv_tag);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_title);
            createTimeView = (TextView) itemView.findViewById(R.id.tv_create_time);
            usedTimeView = (TextView) itemView.findViewById(R.id.tv_time_used);
            accuracyView = (TextView) itemView.findViewById(R.id.tv_zhengquelv);
        }

    }
}
