/*
 * Binds a flat list of lesson models to recycler rows, one row per entry, with no head row. Each
 * bind fills in the title, play count, review count and cover image, then picks the corner tag:
 * VIP first, then paid, otherwise hidden. The model is stored in the row's tag; a tap logs an
 * analytics event and opens the detail activity with that lesson's id.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SkuDetailActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.SkuModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LessonSubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;

    /**
     * The backing list is read on every count and bind; a null entry leaves its row as it was last
     * bound.
     */
    private List<SkuModel> skus;

    /**
     * Built on first use and then shared by every row this adapter binds.
     */
    private GradientDrawable vipBackground;

    private GradientDrawable paidBackground;

    public LessonSubjectAdapter(Context context, List<SkuModel> skus) {
        this.skus = skus;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LessonSubjectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lesson_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is a single view type, so positions index the list directly.
        SkuModel skuModel = skus.get(position);
        bindSubject((LessonSubjectViewHolder) holder, skuModel);
        holder.itemView.setTag(skuModel);
        // One listener serves all rows; which row was tapped comes from the tag.
        holder.itemView.setOnClickListener(this);
    }

    private void bindSubject(LessonSubjectViewHolder lessonSubjectViewHolder, SkuModel sku) {
        if(sku != null){
            lessonSubjectViewHolder.titleView.setText(sku.title);
            // The counts are joined to Chinese suffixes meaning plays and positive reviews.
            lessonSubjectViewHolder.playTimesView.setText(sku.view_num + "次播放");
            lessonSubjectViewHolder.goodNumsView.setText(sku.good_num + "个好评");
            // The placeholder resource is set before the URL, so the view has a fallback image by
            // the time loading starts.
            lessonSubjectViewHolder.iconView.setDefaultImageResId(R.drawable.empty_photo);
            lessonSubjectViewHolder.iconView.setImageUrl(sku.img);
            // VIP is checked before paid, so an item flagged as both shows only the VIP tag.
            if ("1".equals(sku.vip_type)) {
                if(vipBackground == null) {
                    vipBackground = new GradientDrawable();
                    // Rounded 2dp corners with a gold fill; the paid tag below uses the same shape
                    // in orange.
                    vipBackground.setCornerRadius(AppUtils.dpToPx(2.0F));
                    vipBackground.setColor(Color.rgb(219, 177, 119));
                }
                lessonSubjectViewHolder.vipTagView.setBackgroundDrawable(vipBackground);
                lessonSubjectViewHolder.vipTagView.setText("VIP");
                lessonSubjectViewHolder.vipTagView.setVisibility(View.VISIBLE);
            }else if("1".equals(sku.pay_type)){
                if(paidBackground == null){
                    paidBackground = new GradientDrawable();
                    paidBackground.setCornerRadius(AppUtils.dpToPx(2.0F));
                    paidBackground.setColor(Color.rgb(254, 178, 33));
                }
                lessonSubjectViewHolder.vipTagView.setBackgroundDrawable(paidBackground);
                lessonSubjectViewHolder.vipTagView.setText("付费");
                lessonSubjectViewHolder.vipTagView.setVisibility(View.VISIBLE);
            }else{
                // Hiding the tag matters for recycled rows, which may still show a tag from an
                // earlier item.
                lessonSubjectViewHolder.vipTagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return skus.size();
    }

    @Override
    public void onClick(View v) {
        // The tag set in onBindViewHolder supplies the lesson; its id travels under the extra key
        // "sku_id".
        SkuModel sku = (SkuModel) v.getTag();
        MobclickAgent.onEvent(context, "detail_lesson");
        context.startActivity(new Intent(context, SkuDetailActivity.class).putExtra("sku_id", sku.id));
    }


    /**
     * Caches the views of one lesson row so binding needs no lookups.
     */
    private static class LessonSubjectViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;

        TextView vipTagView;

        TextView playTimesView;

        TextView goodNumsView;

        NetImageView2 iconView;

        private LessonSubjectViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_lesson_title);
            vipTagView = (TextView) v.findViewById(R.id.tv_tag_vip);
            playTimesView = (TextView) v.findViewById(R.id.tv_play_times);
            goodNumsView = (TextView) v.findViewById(R.id.tv_good_nums);
            iconView = (NetImageView2) v.findViewById(R.id.riv_lesson_icon);
        }
    }
}
