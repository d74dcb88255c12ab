/*
 * Binds gold-record entries to RecyclerView rows. Each row shows the entry's description, its time
 * formatted by CommonUtils.formatMonthDayTime, and the amount text, which takes one colour when it
 * contains a plus sign and another colour otherwise.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.GoldRecordResModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;

import java.util.List;

public class GoldRecordAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<GoldRecordResModel.ResBean> beans;

    public GoldRecordAdapter(Context context, List<GoldRecordResModel.ResBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout parameters from the RecyclerView are not applied to
        // the row's root.
        return new GoldViewHolder(View.inflate(context, R.layout.item_gold_data,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GoldViewHolder)holder, position);
    }

    private void bindItem(GoldViewHolder holder, int position) {
        GoldRecordResModel.ResBean bean = this.beans.get(position);
        // A null entry leaves the recycled holder showing whatever it last displayed.
        if (bean != null) {
            holder.nameView.setText(bean.act_desc);
            holder.descView.setText(CommonUtils.formatMonthDayTime(bean.act_time));
            // An amount such as "+10" takes the first colour; "-5", an empty act_name or a null
            // act_name takes the second.
            if (!TextUtils.isEmpty(bean.act_name) && bean.act_name.contains("+")) {
                holder.numView.setTextColor(Color.rgb(156, 202, 50));
            } else {
                holder.numView.setTextColor(Color.rgb(255, 89, 114));
            }
            holder.numView.setText(bean.act_name);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return beans == null ? 0 : beans.size();
    }

    private static class GoldViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView descView;
        private TextView numView;
        public GoldViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_gold_name);
            descView = (TextView) itemView.findViewById(R.id.tv_gold_desc);
            numView = (TextView) itemView.findViewById(R.id.tv_gold_num);
        }
    }
}
