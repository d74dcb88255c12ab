/*
 * A horizontally scrolling row of title labels built from SlideTitleItem data. setData creates one
 * TextView per item inside a single LinearLayout and stores each item on its label as a tag; a tap
 * reports that item's index to OnSlideTitleClickListener. setTitleSelected marks one item
 * selected, scrolls its label toward the screen center and recolors every label, white for
 * selected and gray otherwise. Selection lives in the items' own selected fields, which setData
 * reads when it builds the labels.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.List;

/**
 * 横向可以滚动的列表
 */
public class ViewSlideTitle extends HorizontalScrollView implements View.OnClickListener {

    /**
     * The single direct child a HorizontalScrollView allows; every label is added inside it.
     */
    private LinearLayout container;

    private OnSlideTitleClickListener clickListener;

    private List<SlideTitleItem> items;

    public ViewSlideTitle(Context context) {
        this(context, null);
    }

    public ViewSlideTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewSlideTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(lp);
        addView(container);
    }

    public void setOnSlideTitleClickListener(OnSlideTitleClickListener listener) {
        this.clickListener = listener;
    }

    public  void setTitleSelected(int itemIndex)
    {
        updateSelection(itemIndex);

        scrollToSelected(itemIndex);
    }
    public void setData(List<SlideTitleItem> data) {

        this.items = data;
        // A null or empty list returns before removeAllViews, so labels from an earlier call stay
        // on screen.
        if(AppUtils.isCollectionEmpty(items))
            return;

        container.removeAllViews();

        for(int i = 0; i < data.size(); i++) {
            SlideTitleItem item = data.get(i);
            TextView tv = new TextView(getContext());
            tv.setSingleLine();
            tv.setPadding(AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10), 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(25));
            lp.setMargins(AppUtils.dpToPx(8), 0, 0, 0);
            tv.setLayoutParams(lp);


            tv.setTextSize(14);
            // Ids are the list positions 0 to n-1, the same positions scrollToSelected uses with
            // getChildAt.
            tv.setId(i);

            tv.setSelected(item.selected);
            if(item.selected) {
                tv.setTextColor(0xffffffff);
            } else {
                tv.setTextColor(Color.rgb(153, 153, 153));
            }
            tv.setBackgroundResource(R.drawable.selector_topictitle);
            tv.setText(item.title);
            tv.setTag(R.id.tag_first, item);
            tv.setOnClickListener(this);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            container.addView(tv, i);
        }
    }

    @Override
    public void onClick(View v) {

        Object tag = v.getTag(R.id.tag_first);
        if(tag == null || !(tag instanceof SlideTitleItem)) {
            return;
        }

        SlideTitleItem item = (SlideTitleItem)tag;
        // Reports the item's own index field, not the tapped label's position, so the caller
        // decides which index each item carries.
        int pos = item.index;

        if(clickListener != null) {
            clickListener.onTitleClick(pos);
        }
    }

    /**
     * Only the item at pos ends up selected; a pos outside the list clears every flag. No view is
     * changed here.
     */
    private void updateSelection(int pos) {
        if(items == null) {
            return;
        }
        for(int i = 0; i < items.size(); i++) {
            SlideTitleItem item = items.get(i);
            if(pos == i) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }
    }

    /**
     * Centers the label at pos as far as the scroll range allows: target scrollX = label left +
     * half its width - half the screen width. A left of 400, width 120 and screen 1080 give -80,
     * which HorizontalScrollView limits to 0. The loop aims at the same label on each pass and
     * stops when there is no child at pos.
     */
    private void scrollToSelected(int pos) {
        int width = AppUtils.getScreenWidth();
        for(int i=0;i<container.getChildCount();i++)
        {
            View view= container.getChildAt(pos);
            if(view == null) {
                break;
            }
            int viewWidth=view.getMeasuredWidth();
             smoothScrollTo(view.getLeft()+(viewWidth/2)-width/2,0);
         }

        // Then restyles each label from its item's selected flag, using the same colors as
        // setData.
        for(int i = 0; items != null && i < items.size(); i++) {
            SlideTitleItem item = items.get(i);
            TextView tv = (TextView) container.getChildAt(i);
            tv.setSelected(item.selected);
            if(item.selected) {
                tv.setTextColor(0xffffffff);
            } else {
                tv.setTextColor(Color.rgb(153, 153, 153));
            }
        }
    }
    public interface OnSlideTitleClickListener {
        public void onTitleClick(int pos);
    }

    public static class SlideTitleItem {

        public int index;
        public boolean selected;

        public String title;
        public String extra;
    }
}
