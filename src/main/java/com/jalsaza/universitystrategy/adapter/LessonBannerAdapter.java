/*
 * Supplies image pages to a view pager banner that seems endless: it reports Integer.MAX_VALUE
 * pages and maps each pager position back onto the page list by remainder. Each page is a new
 * network image view that carries its model in a tag. Tapping a page opens that model's redirect
 * target through AppUtils.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.LessonsModel.LessonViewPager;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.widget.NetImageView;

import java.util.List;

public class LessonBannerAdapter extends PagerAdapter implements View.OnClickListener {

    private Activity activity;

    private List<LessonViewPager> pages;

    LessonBannerAdapter(Activity activity, List<LessonViewPager> pages) {
        this.activity = activity;
        this.pages = pages;
    }

    // Very large count so the banner can loop endlessly
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        NetImageView netImageView = new NetImageView(activity);
        netImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        netImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The remainder folds the huge position range onto the list: with 3 pages, position 7
        // shows pages.get(1). A null entry still adds a view, but one with no image and no click
        // handling.
        LessonViewPager page = pages.get(position % pages.size());
        if (page != null) {
            netImageView.setImageUrl(page.img);
            // The model rides on the view's tag so the single shared onClick can recover which
            // page was tapped.
            netImageView.setTag(R.id.tag_first, page);
            netImageView.setOnClickListener(LessonBannerAdapter.this);
        }
        container.addView(netImageView);
        return netImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are built fresh for each position, so a destroyed page is removed rather than kept
        // for reuse.
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        // Views without the tag, which come from null entries, have nothing to open.
        LessonViewPager viewPager = (LessonViewPager) v.getTag(R.id.tag_first);
        if(viewPager != null) {
            AppUtils.openByTypeString(activity, viewPager.redirect_type, viewPager.redirect_value, true);
        }
    }
}
