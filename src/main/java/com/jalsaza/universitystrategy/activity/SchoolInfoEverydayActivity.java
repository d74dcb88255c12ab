/*
 * Shows a swipeable gallery of daily images, loaded from the server in pages addressed by an
 * offset. The first request (addBefore true) clears the list and opens on its last item. Each page
 * is reversed before use. Reaching position 1 requests the next offset, whose items are inserted
 * at the front while the current index is shifted so the same image stays on screen. A guide
 * overlay is shown on the first visit, and the share button shares the image on screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.EverydayListResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchoolInfoEverydayActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

    private List<EverydayListResModel.EverydayInfo> everydayList;
    private ViewPager viewPager;
    private EverydayPagerAdapter pagerAdapter;
    /**
     * Offset of the latest page requested. The first load resets it to 0, and it moves back by
     * PAGE_SIZE when a later page yields nothing.
     */
    private int requestOffset;
    private View noDataView;
    /**
     * Set only when the first load fails or comes back empty. Once set, onPageSelected requests no
     * further pages.
     */
    private boolean noMoreData = false;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        setActionBarVisible(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.iv_back).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_imgs);
        noDataView = findViewById(R.id.tv_no_data);
        final View bg = findViewById(R.id.ibBg);
        viewPager.addOnPageChangeListener(this);
        findViewById(R.id.tv_share_pic).setOnClickListener(this);

        everydayList = new ArrayList<>();
        // The flag is cleared right away, so the overlay appears on the first open only, even if
        // it is never tapped.
        if(SpUtils.isFirstOpenEveryday()){
            bg.setVisibility(View.VISIBLE);
            bg.setAnimation(AnimationUtils.loadAnimation(GKApplication.getInstance(), R.anim.pop_alpha_trans_enter));
            bg.setOnClickListener(this);
            SpUtils.setFirstOpenEveryday(false);
        }else{
            bg.setVisibility(View.GONE);
        }
        loadList(true);
    }

    protected void loadList(boolean addBefore) {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(this, R.string.has_no_network);
        } else {
            requestList(addBefore);
        }
    }

    private void requestList(final boolean addBefore) {
        if (addBefore) {
            everydayList.clear();
        }
        // 偏移量每次增加30
        requestOffset = addBefore ? 0 : requestOffset + AppConstants.PAGE_SIZE;
        String url = HttpUtils.buildUrl(AppConstants.EVERYDAY_LIST_URL, requestOffset);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                EverydayListResModel model = HttpUtils.parseJson(response, EverydayListResModel.class);
                if (model == null) {
                    CommonUtils.showErrorTip(SchoolInfoEverydayActivity.this, R.string.info_json_error);
                    showNoData(addBefore);
                } else if (!"0".equals(model.errcode)) {
                    CommonUtils.showErrorTip(SchoolInfoEverydayActivity.this, model.errmsg);
                    showNoData(addBefore);
                } else if (model.res != null) {
                    onListLoaded(model, addBefore);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showNoData(addBefore);
            }
        }).setTag(toString());
    }

    /**
     * @param addBefore 为 true 时添加在尾部，否则添加在头部
     */
    protected void onListLoaded(EverydayListResModel model, boolean addBefore) {
        if (AppUtils.isCollectionEmpty(model.res.list)) {
            showNoData(addBefore);
        } else {
            // Example: a first page [A, B, C] becomes [C, B, A] and the pager opens on A. A later
            // page [D, E] is put in front as [E, D, C, B, A].
            Collections.reverse(model.res.list);
            if (addBefore) {
                everydayList.addAll(model.res.list);
            } else {
                everydayList.addAll(0, model.res.list);
            }
            if (pagerAdapter == null) {
                pagerAdapter = new EverydayPagerAdapter(this, everydayList);
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            if (addBefore) {
                viewPager.setCurrentItem(everydayList.size() - 1);
            } else {
                // Example: on position 1 with 2 items inserted in front, the new index is 3, which
                // is the same item as before.
                viewPager.setCurrentItem(model.res.list.size() + viewPager.getCurrentItem());
            }
        }
    }

    private void showNoData(boolean addBefore) {
        // A failed or empty first load hides the pager and shows the no-data view. A failed later
        // page only undoes the offset increase, so the next request repeats that offset.
        if (addBefore) {
            noMoreData = true;
            viewPager.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            requestOffset -= AppConstants.PAGE_SIZE;
        }
    }

    @Override
    public int setContentView() {
        return R.layout.activity_everyday_says;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 1 is one step from the start of the list, and landing there loads the next page
        // in front.
        if (position == 1 && !noMoreData) {
            loadList(false);
        }
        LogUtil.debug(getClass().getSimpleName(), position + " nowPosition");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_pic:
                // Shares the title and image URL of the item on screen, and only when the list has
                // items.
                if (!AppUtils.isCollectionEmpty(everydayList))
                    new ShareDialog(this)
                            .setTitle(AppConstants.EVERYDAY_SHARE_TITLE)
                            .setText(everydayList.get(viewPager.getCurrentItem()).img_title)
                            .setImageUrl(everydayList.get(viewPager.getCurrentItem()).img_url)
                            .setShareUrl(AppConstants.EVERYDAY_SHARE_URL).show();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ibBg:
                v.setAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_alpha_trans_exit));
                v.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds a full-size NetImageView for each position from the shared item list. The view itself
     * is the page key, and destroyed pages are simply removed from the container.
     */
    private static class EverydayPagerAdapter extends PagerAdapter {

        private Context context;
        private List<EverydayListResModel.EverydayInfo> items;

        EverydayPagerAdapter(Context context, List<EverydayListResModel.EverydayInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NetImageView iv = new NetImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setDefaultImageResId(R.drawable.empty_photo);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setImageUrl(items.get(position).img_url);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
