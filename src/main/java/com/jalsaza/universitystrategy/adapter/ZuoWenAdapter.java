/*
 * Lays out a composition page in a RecyclerView made of fixed slots: a button header at position
 * 0, up to three featured entries from headList at positions 1 to 3, a "more" section header at
 * position 4, and entries from list from position 5 on. The type field picks the header button
 * labels and the list type each button sends to ZuoWenListActivity. onClick serves every button
 * and entry: buttons open a list or search screen, and entry rows, tagged with their ZuoWenModel,
 * open the detail screen with its id.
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
import com.jalsaza.universitystrategy.activity.ZuoWenListActivity;
import com.jalsaza.universitystrategy.activity.ZuoWenSearchActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenModel;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ZuoWenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Context context;
    private List<ZuoWenModel> headList;
    private List<ZuoWenModel> list;
    /**
     * 0 selects the first set of labels and list types; any other value selects the second set.
     */
    private int type;

    public ZuoWenAdapter(Context context, int type, List<ZuoWenModel> list, List<ZuoWenModel> headList) {
        this.context = context;
        this.list = list;
        this.headList = headList;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are inflated without a parent, so the rows do not get layout params from the
        // RecyclerView.
        if(viewType == 0)
            return new ZuoWenHolder(View.inflate(context, R.layout.item_zuowen_head01, null));
        else if( viewType == 1) {
            return new ZuoWenHolder(View.inflate(context, R.layout.item_zuowen_head02, null));
        } else
            return new ZuoWenHolder(View.inflate(context, R.layout.item_zuowen, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ZuoWenHolder)holder, position);
    }

    private void bindItem(ZuoWenHolder holder, int position){
        if(getItemViewType(position) == 0) {
            if(type == 0){
                holder.manfenButton.setText("满分作文");
                holder.sucaiButton.setText("高考素材");
            }else{
                holder.manfenButton.setText("作文万能句");
                holder.sucaiButton.setText("写作模板");
            }
            holder.manfenButton.setOnClickListener(this);
            holder.sucaiButton.setOnClickListener(this);
            holder.inputButton.setOnClickListener(this);
        }else if(getItemViewType(position) == 1){
            holder.sucaiMoreButton.setOnClickListener(this);
        }else{
            // Positions 1 to 3 read headList at position - 1, and a slot past the end of headList,
            // or a null headList, binds null, which bindZuoWen skips. Positions from 5 read list
            // at position - 5 because five slots come before it.
            if(position < 4) bindZuoWen(headList != null && position <= headList.size() ? headList.get(position - 1) : null, holder);
            else bindZuoWen(list.get(position - 5), holder);
        }
    }

    private void bindZuoWen(ZuoWenModel zuoWenModel, ZuoWenHolder holder){
        // Only non-null entries are tagged and made clickable, and onClick's default branch relies
        // on that tag.
        if(zuoWenModel != null) {
            holder.itemView.setTag(zuoWenModel);
            holder.itemView.setOnClickListener(this);
            holder.titleView.setText(zuoWenModel.title);
            holder.descView.setText(zuoWenModel.intro);
            holder.tagView.setText(zuoWenModel.tag);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Types are fixed by position rather than by data, so position 4 is always the section
        // header.
        if (position == 0) {
            return 0;
        } else if (position == 4){
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // The two header rows are always counted. With 3 head entries and 10 list entries this
        // gives 15 rows: header, slots 1 to 3, section header at 4, and list entries 0 to 9 at
        // positions 5 to 14.
        int count = 2;
        if(headList != null){
            count += headList.size();
        }
        if(list != null){
            count += list.size();
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sucai://高考素材
                // The list type sent depends on type: 3, 2 and 4 for type 0, and 7, 6 and 8
                // otherwise.
                context.startActivity(new Intent(context, ZuoWenListActivity.class).putExtra("type", type == 0 ? 3 : 7));
                break;
            case R.id.tv_manfen://满分作文
                context.startActivity(new Intent(context, ZuoWenListActivity.class).putExtra("type", type == 0 ? 2 : 6));
                break;
            case R.id.tv_input://作文搜索
                MobclickAgent.onEvent(context, "sozuowen");
                context.startActivity(new Intent(context, ZuoWenSearchActivity.class));
                break;
            case R.id.tv_sucai_more:
                context.startActivity(new Intent(context, ZuoWenListActivity.class).putExtra("type", type == 0 ? 4 : 8));
                break;
            default:
                // Any other click comes from an entry row, whose tag was set to its ZuoWenModel in
                // bindZuoWen.
                ZuoWenModel zuoWenModel = (ZuoWenModel)v.getTag();
                context.startActivity(new Intent(context, ZuoWenDetailActivity.class).putExtra("zuowen_id", zuoWenModel.id));
                break;
        }
    }

    /**
     * One holder serves all three layouts; each layout fills only the fields for the views it
     * contains.
     */
    private static class ZuoWenHolder extends RecyclerView.ViewHolder {
        TextView manfenButton;
        TextView sucaiButton;
        TextView inputButton;
        TextView sucaiMoreButton;

        TextView titleView;
        TextView descView;
        TextView tagView;

        ZuoWenHolder(View itemView) {
            super(itemView);
            manfenButton = (TextView)itemView.findViewById(R.id.tv_manfen);
            sucaiButton  = (TextView)itemView.findViewById(R.id.tv_sucai);
            inputButton  = (TextView)itemView.findViewById(R.id.tv_input);
            sucaiMoreButton = (TextView)itemView.findViewById(R.id.tv_sucai_more);

            titleView = (TextView)itemView.findViewById(R.id.tv_zuowen_title);
            descView  = (TextView)itemView.findViewById(R.id.tv_zuowen_desc);
            tagView   = (TextView)itemView.findViewById(R.id.tv_zuowen_tag);
        }
    }
}
