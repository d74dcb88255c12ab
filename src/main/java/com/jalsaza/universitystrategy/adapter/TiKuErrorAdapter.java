/*
 * Lists error-question groups, each row showing a time and a count taken from errors. bindItem
 * turns each row's date from a seconds timestamp into a readable time and tags the row with its
 * position. The shared onClick uses that tag to pick the group, logs an analytics event and opens
 * ForeQuestionActivity as pareType "4" for that group's subject and date.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ForeQuestionActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuErrorModel;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TiKuErrorAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private List<TiKuErrorModel.TiKuErrors> errors;
    private SimpleDateFormat dateFormat;

    public TiKuErrorAdapter(Context context, List<TiKuErrorModel.TiKuErrors> errors) {
        this.context = context;
        this.errors = errors;
        // The pattern keeps the hour and the minute, unlike a day-only format, so two groups on
        // one day still read differently.
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.CHINA);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TiKuErrorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tiku_error, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TiKuErrorViewHolder) holder, position);
    }

    private void bindItem(TiKuErrorViewHolder vh, int position) {
        //获取item数据对象
        TiKuErrorModel.TiKuErrors itemData = errors.get(position);

        vh.timeView.setText(formatTimestamp(itemData.date));
        vh.numView.setText(itemData.num);
        // The position tag is how onClick, one listener for all rows, finds which group was
        // tapped.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(this);
    }

    //时间戳转换
    private String formatTimestamp(String time) {
        try {
            Date date = new Date(Long.parseLong(time) * 1000);
            time = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    @Override
    public int getItemCount() {
        return errors.size();
    }

    @Override
    public void onClick(View v) {
        //获取点击item条目的position
        int position = (int) v.getTag();
        //根据position获取数据实体对象
        TiKuErrorModel.TiKuErrors itemData = errors.get(position);

        //友盟统计点击事件
        MobclickAgent.onEvent(context.getApplicationContext(), "detail_pager");

        Intent intent = new Intent(context, ForeQuestionActivity.class);
        intent.putExtra("qType", "qp");
        intent.putExtra("pareType", "4");//试卷的类型：错题
        intent.putExtra("subjectId", itemData.subject_id);
        // The raw timestamp string is passed, not the formatted text shown in the row.
        intent.putExtra("date", itemData.date);
        // pareShowType is added only for type "1". For other types the extra is left absent, not
        // set to another value.
        if ("1".equals(itemData.type)) {
            intent.putExtra("pareShowType", 1);
        }
        context.startActivity(intent);
    }

    private static class TiKuErrorViewHolder extends RecyclerView.ViewHolder {
        private TextView numView;
        private TextView timeView;

        TiKuErrorViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_error_time);
            numView = (TextView) itemView.findViewById(R.id.tv_error_num);
        }
    }
}
