/*
 * Shows a flat list of composition entries in a RecyclerView, one row per element of list, using a
 * single row layout. Each bound row is tagged with its ZuoWenModel, and tapping it opens
 * ZuoWenDetailActivity with that model's id.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ZuoWenDetailActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenModel;

import java.util.List;

public class ZuoWenListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Context context;
    private List<ZuoWenModel> list;

    public ZuoWenListAdapter(Context context, List<ZuoWenModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row does not get layout params from the RecyclerView.
        return new ZuoWenItemHolder(View.inflate(context, R.layout.item_zuowen, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ZuoWenItemHolder)holder, position);
    }

    private void bindItem(ZuoWenItemHolder holder, int position){
        ZuoWenModel zuoWenModel = list.get(position);
        // A null entry is skipped and its row gets no tag or click listener, while onClick reads
        // the tag as the model.
        if(zuoWenModel != null) {
            holder.itemView.setTag(zuoWenModel);
            holder.itemView.setOnClickListener(this);
            holder.titleView.setText(zuoWenModel.title);
            holder.descView.setText(zuoWenModel.intro);
            holder.tagView.setText(zuoWenModel.tag);
        }
    }

    @Override
    public int getItemCount() {
        // Row count tracks list directly, so changes to the list show up after a notify call.
        return list.size();
    }

    @Override
    public void onClick(View v) {
        // Only rows bound with a non-null model have this listener, so the tag here is that row's
        // model.
        ZuoWenModel zuoWenModel = (ZuoWenModel)v.getTag();
        context.startActivity(new Intent(context, ZuoWenDetailActivity.class).putExtra("zuowen_id", zuoWenModel.id));
    }

    private static class ZuoWenItemHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView descView;
        TextView tagView;

        public ZuoWenItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.tv_zuowen_title);
            descView  = (TextView)itemView.findViewById(R.id.tv_zuowen_desc);
            tagView   = (TextView)itemView.findViewById(R.id.tv_zuowen_tag);
        }
    }


}
