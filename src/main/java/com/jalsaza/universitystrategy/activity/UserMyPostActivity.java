/*
 * Shows a user's posts and replies as two swipeable tabs. Each tab is a UserPostPage built with
 * the user id from the launching intent and a type of 0 or 1. Tab taps and swipes both move the
 * pager, and onPageSelected records the current tab, highlights it and asks its page to load. An
 * indicator view is animated under the tabs as the pager scrolls, and certain EventBus string
 * events refresh the visible tab.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ArrayPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.page.UserPostPage;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 查看用户帖子 *此代码已不再使用。
 */
@Deprecated
public class UserMyPostActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private View myTab;
    private View replyTab;

    private View markView;
    private ViewPager postPager;

    private UserPostPage[] postTabs;

    private String userId;
    private int tabWidth;
    private int indicatorOffset;
    private int currentTab;

    @Override
    protected void initData() {
        setActionBarVisible(true);
        // Registering here lets onEvent receive the strings posted on the default bus.
        EventBus.getDefault().register(this);
        // This id is handed to both UserPostPage instances built in initView.
        userId = getIntent().getStringExtra("user_id");
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_mypost;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("我的帖子");
        actionBars.setLeftImgBack(this);

        postPager = (ViewPager) findViewById(R.id.vpPostContent);

        markView = findViewById(R.id.iv_mark);
        // Each tab takes half the screen width, and the mark is 100 dp narrower. If dpToPx(100F)
        // returns 300, a 1080 px screen gives 540 px tabs and a 240 px mark.
        tabWidth = AppUtils.getScreenWidth() / 2;
        markView.getLayoutParams().width = tabWidth - AppUtils.dpToPx(100F);

        replyTab = findViewById(R.id.tv_post_reply);
        replyTab.setOnClickListener(this);

        myTab = findViewById(R.id.tv_post_my);
        myTab.setSelected(true);
        myTab.setOnClickListener(this);

        // Index 0 is the posts tab and index 1 the replies tab, matching the items the tab clicks
        // select.
        postTabs = new UserPostPage[]{new UserPostPage(this, userId, 0),
                new UserPostPage(this, userId, 1)};
        postPager.setAdapter(new ArrayPagerAdapter(postTabs));
        postPager.addOnPageChangeListener(this);

        postPager.setCurrentItem(0);
    }

    public void onEvent(String event) {
        if ("voteSuccess".equals(event) || "baozhao".equals(event)) {
            // Cancelling delivery keeps the event from reaching subscribers after this one. Only
            // the tab showing now is refreshed.
            EventBus.getDefault().cancelEventDelivery(event);
            postTabs[currentTab].refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 我的回复
            case R.id.tv_post_reply:
                MobclickAgent.onEvent(getApplicationContext(), "my_reply_tab");
                postPager.setCurrentItem(1);
                break;
            // 我的帖子
            case R.id.tv_post_my:
                MobclickAgent.onEvent(getApplicationContext(), "my_thread");
                postPager.setCurrentItem(0);
                break;

            // Any other view routed here, such as the back image passed to setLeftImgBack, closes
            // the screen.
            default:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        currentTab = arg0;
        if (arg0 == 0) {
            // 设置标签颜色
            myTab.setSelected(true);
            replyTab.setSelected(false);
        } else {
            replyTab.setSelected(true);
            myTab.setSelected(false);
        }

        // Load runs on every selection, including a return to a tab already shown.
        postTabs[currentTab].loadData();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // arg0 is the left page of the scroll and arg1 the fraction. The mark animates from the
        // stored offset to arg0*tabWidth + tabWidth*arg1. With 540 px tabs, tab 0 at 0.5 gives 270
        // px.
        if (arg0 == currentTab) {
            TranslateAnimation translate = new TranslateAnimation(
                    indicatorOffset, currentTab * tabWidth + tabWidth * arg1,
                    0, 0);

            // Storing the end point makes the next animation start where this one stopped.
            // Fill-after holds the mark there in the meantime.
            indicatorOffset = (int) (currentTab * tabWidth + tabWidth * arg1);

            translate.setFillAfter(true);
            translate.setDuration(500);
            markView.startAnimation(translate);
        } else if ((arg0 + 1) == currentTab) {
            TranslateAnimation translate = new TranslateAnimation(
                    indicatorOffset, arg0 * tabWidth + tabWidth * arg1, 0, 0);

            indicatorOffset = (int) (arg0 * tabWidth + tabWidth * arg1);

            translate.setFillAfter(true);
            translate.setDuration(500);
            markView.startAnimation(translate);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
