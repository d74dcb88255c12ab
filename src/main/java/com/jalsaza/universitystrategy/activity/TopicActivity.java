/*
 * Loads the list of topic categories and shows each one as a tab title above a pager of topic
 * pages. loadTopics builds a per-user URL and reads the response from the local interface cache
 * when offline, or from the network when online. When online it also saves the response to that
 * cache. showTopics refills the shared subjects list, rebuilds the slide titles and creates or
 * refreshes the pager adapter. Title clicks move the pager, and page changes move the title
 * highlight back, so the two stay in step.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.TopicPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.SubjectBean;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ViewSlideTitle;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewSlideTitle slideTitle;
    private ViewPager viewPager;
    private TopicPagerAdapter pagerAdapter;
    /**
     * The same list instance is handed to TopicPagerAdapter and later refilled in place, so the
     * adapter is notified instead of rebuilt.
     */
    private List<SubjectBean> subjects;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        setActionBarVisible(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_topic;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitleText("全部话题");
        actionBars.setLeftImgBack(this);
        slideTitle = (ViewSlideTitle) findViewById(R.id.mViewSlideTitle);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);

        subjects = new ArrayList<>();
        loadTopics();
    }

    private void loadTopics() {
        // The URL is keyed by user id and token, and it doubles as the cache key. Offline and
        // online calls therefore read and write the same cache entry.
        final String url = HttpUtils.buildUrl(AppConstants.URL_TOPIC_LIST, 0, 0, AppUtils.computeUserToken(SpUtils.getUserInfo().user_id)
                , SpUtils.getUserInfo().user_id, null);
        if (!AppUtils.isNetworkConnected()) {
            String json = InterfaceCacheDao.getInstance().getJson(url);
            // Offline with no cached JSON, nothing is shown and no pager adapter is ever created.
            if (!TextUtils.isEmpty(json)) {
                showTopics(json);
            }
        }else {
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String json) {
                    showTopics(json);

                    //写缓存
                    InterfaceCacheDao.getInstance().saveJson(url, json);
                }
            }).setTag(this.toString());
        }
    }

    private void showTopics(String json){
        TopicModel topicModel = HttpUtils.parseJson(json, TopicModel.class);
        if (topicModel != null){
            // An empty or missing cate_info keeps the previous subjects and titles, but the
            // adapter step below still runs.
            if (!AppUtils.isCollectionEmpty(topicModel.res.cate_info)) {
                subjects.clear();
                subjects.addAll(topicModel.res.cate_info);

                List<ViewSlideTitle.SlideTitleItem> datas = new ArrayList<>();
                for (int i = 0; i < subjects.size(); i++) {
                    ViewSlideTitle.SlideTitleItem item = new ViewSlideTitle.SlideTitleItem();
                    SubjectBean bean = subjects.get(i);
                    // Each title keeps its list index, so a click index maps straight to a pager
                    // position. Item 0 starts selected to match the pager's first page.
                    item.index = i;
                    item.extra = bean.id;
                    item.title = bean.name;
                    item.selected = i == 0;
                    datas.add(item);
                }
                slideTitle.setOnSlideTitleClickListener(new ViewSlideTitle.OnSlideTitleClickListener() {
                    @Override
                    public void onTitleClick(int index) {
                        viewPager.setCurrentItem(index);
                    }
                });
                slideTitle.setData(datas);
            }

            // The first successful parse creates the adapter and attaches the page listener. Later
            // parses only notify, because subjects is the adapter's list.
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            } else {
                pagerAdapter = new TopicPagerAdapter(this, subjects);
                viewPager.setOnPageChangeListener(this);
                viewPager.setAdapter(pagerAdapter);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the title strip in step with swipes. This is the reverse of onTitleClick, which
        // moves the pager.
        slideTitle.setTitleSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
