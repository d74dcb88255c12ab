/*
 * Drives a recycler list of lesson items with an optional banner row at the top. When headPages is
 * non-empty, position 0 is the head (view type 0) and each later position maps to skus at position
 * minus one; otherwise positions map straight to skus. bindHead attaches a LessonBannerAdapter,
 * rebuilds the page dots and posts a delayed message to BannerHandler, which advances the pager
 * and re-posts itself every 5 seconds until stopAutoScroll removes it. currentPosition holds the
 * selected dot and survives rebinds; resetPosition returns it to zero.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SkuDetailActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.LessonsModel.LessonViewPager;
import com.jalsaza.universitystrategy.model.interfaceModel.SkuModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LessonListAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    /**
     * Holds the pending auto-scroll messages; it gets the activity so the loop stops once the
     * activity is finishing.
     */
    private final BannerHandler handler;

    /**
     * Banner models; null or empty means there is no head row.
     */
    private ArrayList<LessonViewPager> headPages;

    private ArrayList<SkuModel> skus;

    private Activity activity;

    /**
     * Dot diameter in pixels, converted once from 8dp; the gap between dots comes from 9dp the
     * same way.
     */
    private final int dotSize;

    private final int dotSpacing;

    /**
     * Index of the selected dot; onPageSelected stores it as a remainder of the dot count, so it
     * stays within the dots.
     */
    private int currentPosition;

    /**
     * Tag backgrounds are created on first need and shared by every item bound after that.
     */
    private GradientDrawable vipBackground;

    private GradientDrawable paidBackground;

    public LessonListAdapter(Activity activity, ArrayList<SkuModel> skus) {
        this.activity = activity;
        this.dotSize = AppUtils.dpToPx(8.0F);
        this.dotSpacing = AppUtils.dpToPx(9.0F);
        this.skus = skus;
        handler = new BannerHandler(this.activity);
    }

    /**
     * Item count and view types depend on this list, so the list must be notified of the change
     * before a head row can appear or vanish.
     */
    public void setHeadPages(ArrayList<LessonViewPager> headPages) {
        this.headPages = headPages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // View type 0 inflates the banner head layout; any other type inflates a lesson row.
        return viewType == 0 ? new LessonHeadViewHolder(inflater.inflate(R.layout.item_lesson_head, parent, false)) : new LessonItemViewHolder(inflater.inflate(R.layout.item_lesson_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindHead((LessonHeadViewHolder) holder);
        } else {
            // When a banner head is shown, item positions are shifted by one
            int skuIndex = position;
            if (!AppUtils.isCollectionEmpty(headPages)) {
                skuIndex = position - 1;
            }
            // Example: with banner pages present, position 3 binds skus.get(2).
            SkuModel skuModel = skus.get(skuIndex);
            bindSubject((LessonItemViewHolder) holder, skuModel);
            // The model goes in the tag so the single onClick can tell which lesson was tapped.
            holder.itemView.setTag(skuModel);
            holder.itemView.setOnClickListener(this);
        }
    }

    private void bindSubject(LessonItemViewHolder lessonSubjectViewHolder, SkuModel sku) {
        if(sku != null){
            lessonSubjectViewHolder.titleView.setText(sku.title);
            lessonSubjectViewHolder.playTimesView.setText(sku.view_num + "次播放");
            lessonSubjectViewHolder.goodNumsView.setText(sku.good_num + "个好评");
            lessonSubjectViewHolder.iconView.setDefaultImageResId(R.drawable.empty_photo);
            lessonSubjectViewHolder.iconView.setImageUrl(sku.img);
            // VIP is checked first, so an item with both vip_type and pay_type "1" shows only the
            // VIP tag; hiding the tag in the last branch clears it from recycled rows.
            if ("1".equals(sku.vip_type)) {
                if(vipBackground == null) {
                    vipBackground = new GradientDrawable();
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
                lessonSubjectViewHolder.vipTagView.setVisibility(View.GONE);
            }
        }
    }

    private void bindHead(final LessonHeadViewHolder head) {
        if (headPages != null) {
            // Each bind builds a new banner adapter, then moves the pager to the stored dot index.
            head.bannerPager.setAdapter(new LessonBannerAdapter(activity, headPages));
            head.bannerPager.setCurrentItem(currentPosition);
            head.bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Pager positions grow without bound, so the dot index is the position modulo
                    // the dot count: with 4 dots, page 9 selects dot 1. Any exception here, such
                    // as a missing dot view, is logged and ignored.
                    try {
                        head.dotsLayout.getChildAt(currentPosition).setSelected(false);
                        head.dotsLayout.getChildAt(position % head.dotsLayout.getChildCount()).setSelected(true);
                        currentPosition = position % head.dotsLayout.getChildCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            int size = headPages.size();
            // Dots are rebuilt on every bind so their count matches the current page list.
            head.dotsLayout.removeAllViews();
            LinearLayout.LayoutParams params;
            for (int i = 0; i < size; i++) {
                View dotView = new View(activity);
                params = new LinearLayout.LayoutParams(dotSize, dotSize);
                // Only dots after the first get a left margin, which gives equal gaps between
                // them.
                if (i > 0) {
                    params.setMargins(dotSpacing, 0, 0, 0);
                }
                // The dot that matches currentPosition starts selected; the selector drawable
                // shows the difference.
                if (i == currentPosition) {
                    dotView.setSelected(true);
                }
                dotView.setBackgroundResource(R.drawable.lesson_dot_select);
                dotView.setLayoutParams(params);
                head.dotsLayout.addView(dotView);
            }
            Message msg = Message.obtain();
            // The message carries the pager so the handler can advance it without holding the
            // holder.
            msg.what = 0x195;
            msg.obj = head.bannerPager;
            // Clearing any pending message first keeps a single auto-scroll chain even when the
            // head is bound again and again.
            if (handler.hasMessages(0x195)) {
                handler.removeMessages(0x195);
            }
            handler.sendMessageDelayed(msg, 5000L);
        }
    }

    /**
     * Moves the selection back to the first dot; this takes effect on the next head bind.
     */
    public void resetPosition(){
        this.currentPosition = 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A head row exists only when the banner list is non-empty, and only at position 0.
        if (!AppUtils.isCollectionEmpty(headPages) && position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // One extra row for the head: 5 skus with banner pages gives 6 items.
        return AppUtils.isCollectionEmpty(headPages) ? skus.size() : skus.size() + 1;
    }

    @Override
    public void onClick(View v) {
        // Logs a "detail_lesson" analytics event, then opens the detail screen with the lesson's
        // id under the extra key "sku_id".
        SkuModel sku = (SkuModel) v.getTag();
        if (sku != null) {
            MobclickAgent.onEvent(activity, "detail_lesson");
            activity.startActivity(new Intent(activity, SkuDetailActivity.class).putExtra("sku_id", sku.id));
        }
    }

    /**
     * Removes the pending advance; because handleMessage re-posts only when it runs, this ends the
     * cycle until the next bindHead.
     */
    public void stopAutoScroll(){
        if(handler!= null && handler.hasMessages(0x195)){
            handler.removeMessages(0x195);
        }
    }

    private static class LessonItemViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;

        TextView vipTagView;

        TextView playTimesView;

        TextView goodNumsView;

        NetImageView2 iconView;

        private LessonItemViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_lesson_title);
            vipTagView = (TextView) v.findViewById(R.id.tv_tag_vip);
            playTimesView = (TextView) v.findViewById(R.id.tv_play_times);
            goodNumsView = (TextView) v.findViewById(R.id.tv_good_nums);
            iconView = (NetImageView2) v.findViewById(R.id.riv_lesson_icon);
        }
    }

    private static class LessonHeadViewHolder extends RecyclerView.ViewHolder{

        ViewPager bannerPager;

        LinearLayout dotsLayout;

        private LessonHeadViewHolder(View v) {
            super(v);
            bannerPager = (ViewPager) v.findViewById(R.id.vp_lessons_head);
            dotsLayout = (LinearLayout) v.findViewById(R.id.ll_lessons_dots);
        }
    }

    // Advances the banner to the next page every 5 seconds
    static class BannerHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while messages wait in the queue.
         */
        private final WeakReference<Activity> activityRef;

        BannerHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            // Returning here ends the loop, since no further message is posted once the activity
            // is gone or finishing.
            if (activityRef == null || activity == null || activity.isFinishing()) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case 0x195:
                    int next;
                    ViewPager pager = (ViewPager) msg.obj;
                    if (pager != null) {
                        // A pager with no adapter also ends the loop without a re-post.
                        if (pager.getAdapter() == null) {
                            return;
                        }
                        // Steps one page forward; the banner's huge page count lets this keep
                        // going, and the remainder in LessonBannerAdapter wraps it back to the
                        // first image.
                        next = pager.getCurrentItem() + 1;
                        pager.setCurrentItem(next);
                        // Re-posting from inside the handler keeps the 5-second cycle going.
                        sendMessageDelayed(obtainMessage(0x195, pager), 5000L);
                    }
                default :
                    break;

            }
        }
    }
}
