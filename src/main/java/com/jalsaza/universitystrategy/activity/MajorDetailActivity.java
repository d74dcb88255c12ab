/*
 * Shows the detail page for one major, whose id arrives as the "major_id" intent extra. onCreate
 * builds a three-page pager of scrolling fragments under a header. loadMajorData then fetches the
 * major's intro JSON, completing it from a cached copy when one exists, and handleIntroResponse
 * fills the header, the collect button and each existing fragment from the shared majorIntro
 * model. Pages the adapter creates later pull from majorIntro themselves after a short delay, so
 * the data and the fragments may arrive in either order. onScrollChanged keeps the header, the tab
 * strip and the pages not on screen aligned with the page being scrolled.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.SavedStatePagerAdapter;
import com.jalsaza.universitystrategy.base.BaseActivity2;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.fragment.BaseScrollFragment;
import com.jalsaza.universitystrategy.fragment.MajorIntroFragment;
import com.jalsaza.universitystrategy.fragment.MajorSalaryFragment;
import com.jalsaza.universitystrategy.fragment.SchoolListFragment;
import com.jalsaza.universitystrategy.listener.OnPositionListener;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeMajorStat;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.ViewUtils;
import com.jalsaza.universitystrategy.widget.SlidingTabLayout;
import com.jalsaza.universitystrategy.widget.ViewPager2;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 专业详情
 */
public class MajorDetailActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Read once from the intent in onCreate. It goes into the intro request URL and the share URL;
     * when it is empty, loadMajorData returns early and share does nothing.
     */
    private String majorId;
    // 头部
    private TextView majorNameText;
    private TextView employRankText, avgSalaryText, majorTypeText, degreeText;
    private TextView collectButton;
    /**
     * Pixel sizes of the header image and the tab strip, read in onCreate. Their difference is the
     * furthest the header can scroll.
     */
    private int headerImageHeight, tabHeight;
    // pager
    private ViewPager2 pager;
    private SlidingTabLayout slidingTabs;
    /**
     * The adapter keeps the last synced scroll offset, so pages built later start at the same
     * position as the visible one.
     */
    private MajorPagerAdapter pagerAdapter;
    /**
     * Each fragment field is null until the adapter first builds that page, and is then reused.
     * The update methods skip a field that is still null.
     */
    private MajorIntroFragment introFragment;
    private SchoolListFragment schoolsFragment;
    private MajorSalaryFragment salaryFragment;
    // loading
    private String introUrl;
    /**
     * majorIntro is the model the page shows and share reads. cachedIntro is the parsed cached
     * JSON; it is set only when a cache entry exists and the device is online, and it supplies the
     * long text fields merged into the fresh response.
     */
    private MajorQuerIntroModel majorIntro, cachedIntro;
    /**
     * Created on the first request and reused after that.
     */
    private LoadingDialog loadingDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        majorId=getIntent().getStringExtra("major_id");
        setContentView(R.layout.activity_majordetail);
        initViews();
        pagerAdapter = new MajorPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager2) findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(pagerAdapter);
        headerImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        slidingTabs= (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.color_2397ff));
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setViewPager(pager);
        // Handed to ViewUtils.runAfterLayout for slidingTabs. moveHeader(0, false) puts the tabs
        // at their lowest position, directly under the header image.
        ViewUtils.runAfterLayout(slidingTabs, new Runnable() {
            @Override
            public void run() {
                moveHeader(0, false);
            }
        });
        LogUtil.info("test", "onCreate  ==>" + majorId);
        // Runs after initViews and the pager setup. On the offline-with-cache path the response is
        // handled synchronously, and that handler writes to collectButton, the header TextViews
        // and the fragment fields.
        loadMajorData();
    }

    private void initViews() {
        majorNameText= (TextView) findViewById(R.id.tvMajorName);
        employRankText= (TextView) findViewById(R.id.tvHeaderText001);
        avgSalaryText= (TextView) findViewById(R.id.tvHeaderText002);
        majorTypeText= (TextView) findViewById(R.id.tvHeaderText003);
        degreeText= (TextView) findViewById(R.id.tvHeaderText004);
        // 分享
        findViewById(R.id.tv_share).setOnClickListener(this);
        // 收藏
        collectButton= (TextView) findViewById(R.id.tv_collect);
        collectButton.setOnClickListener(this);
    }

    /**
     * Receives the new top offset and the view that scrolled. Only the current page's R.id.scroll
     * view is acted on, so calls that report any other page's scroll view return without effect.
     */
    public void onScrollChanged(int top, OnPositionListener position) {
        BaseScrollFragment current = (BaseScrollFragment) pagerAdapter.getFragment(pager.getCurrentItem());
        if (current == null) {
            return;
        }
        View view = current.getView();
        if (view == null) {
            return;
        }

        OnPositionListener scrollView = (OnPositionListener) view.findViewById(R.id.scroll);
        if (scrollView == null || scrollView != position) {
            return;
        }

        // Sync header and slidingTabs
        int scrollHeight = headerImageHeight - tabHeight;
        // Caps the offset at header minus tab height. With a 240px header and 48px tabs, a top of
        // 300 becomes 192; moveHeader then puts the tabs at translation 0, so they stay at the
        // top.
        int scrollY = Math.min(top, scrollHeight);
        moveHeader(scrollY, false);

        // Sync scrollY in the rest fragments
        pagerAdapter.setScrollY(scrollY);
        // Every other page that already has a view is moved to the same offset, so switching tabs
        // shows content that matches the header. Pages without a view get the offset later through
        // setScrollY in createFragment.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (i == pager.getCurrentItem()) {
                continue;
            }
            BaseScrollFragment fragment = (BaseScrollFragment) pagerAdapter.getFragment(i);
            if (fragment == null) {
                continue;
            }
            if (fragment.getView() == null) {
                continue;
            }
            fragment.scrollContentTo(scrollY, headerImageHeight);
            fragment.scrollTo(scrollY);
        }
    }

    /**
     * The header moves up at half the scroll speed, limited to the height above the tab strip. The
     * tabs move up one-to-one from just below the image until they reach 0. With a 240px image,
     * 48px tabs and scrollY 100, the header is at -50 (range -192..0) and the tabs at 240-48-100 =
     * 92.
     */
    private void moveHeader(int scrollY, boolean toAnimate) {
        // Reads the same dimensions that onCreate stored in headerImageHeight and tabHeight.
        int imageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        int tabBarHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        float scroll = ViewUtils.clamp(-scrollY / 2, tabBarHeight - imageHeight, 0);
        com.nineoldandroids.view.ViewHelper.setTranslationY(findViewById(R.id.llHeaderRoot), scroll);

        // Cancels any running tab animation first, so it cannot finish later and override the
        // position set below.
        com.nineoldandroids.view.ViewPropertyAnimator.animate(slidingTabs).cancel();
        float flexScroll = ViewUtils.clamp(-scrollY + headerImageHeight - tabHeight, 0,
                headerImageHeight - tabHeight);
        if (toAnimate) {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(slidingTabs).translationY(flexScroll).setDuration(200L).start();
        } else {
            com.nineoldandroids.view.ViewHelper.setTranslationY(slidingTabs, flexScroll);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
    }
    /**
     * titles fixes the page count and order. createFragment maps position 0, position 1 and every
     * other position to the pages in that same order.
     */
    private class MajorPagerAdapter extends SavedStatePagerAdapter{
        private int scrollY;
        private final String[] titles = {"专业介绍", "开设院校", "就业薪资"};

        private MajorPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        public void setScrollY(int scrollY) {
            this.scrollY = scrollY;
        }

        @Override
        protected Fragment createFragment(int position) {
            // Returns the stored fragment for a position or creates one, then posts delayed work
            // on the pager. The intro and salary pages are refreshed from majorIntro on every
            // call; the schools page runs its search only when first created.
            BaseScrollFragment f;
            switch (position) {
                case 0:// 专业介绍
                    if (introFragment == null) {
                        f = introFragment=new MajorIntroFragment();
                    } else {
                        f = introFragment;
                    }
                    // Posted on every call, so the intro page binds majorIntro again whenever the
                    // adapter asks for it, even if the data arrived before the page existed.
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateIntroFragment();
                        }
                    },300);
                    break;
                case 1: // 开设院校
                    if(schoolsFragment==null){
                        f=schoolsFragment=new SchoolListFragment();
                        // Only a newly created list runs the search; a reused one keeps what it
                        // already shows.
                        pager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateSchoolsFragment();
                            }
                        },300);
                    }else{
                        f=schoolsFragment;
                    }
                    break;
                default: // 就业薪资
                    if (salaryFragment == null) {
                        f = salaryFragment=new MajorSalaryFragment();
                        // A new salary page gets the offset at once and restores its scroll after
                        // 500ms. That is after the 300ms data refresh posted below, since both are
                        // queued at the same moment.
                        f.setScrollY(scrollY);
                        pager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                salaryFragment.restoreScroll();
                            }
                        },500);

                    } else {
                        f = salaryFragment;
                    }
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateSalaryFragment();
                        }
                    },300);
                    break;
            }

            // Every page, new or reused, gets the latest synced offset before it is returned.
            f.setScrollY(scrollY);
            return f;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:// 分享
                share();
                break;
            case R.id.tv_collect:// 收藏
                // The button's selected state mirrors the collect state, so its negation is the
                // state being requested.
                toggleCollect(!v.isSelected());
                break;
        }
    }

    /**
     * 分享
     */
    private void share() {
        // Offline, this shows an error tip. Without a loaded major or an id it does nothing, so
        // sharing needs a successful load first.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(this, R.string.has_no_network);
        } else if (majorIntro == null || majorIntro.res == null || TextUtils.isEmpty(majorId)) {
            return;
        } else {
            String majorName = majorIntro.res.major_name;
            String major_intro = majorIntro.res.intro;
            MobclickAgent.onEvent(this, "share_major");
            // The share link is MAJOR_SHARE_URL formatted with majorId. The title adds a fixed
            // suffix to the major name, and the body is the intro text.
            new ShareDialog(this).setTitle(majorName + "—择校通推荐").setText(major_intro).setImageType(0)
                    .setShareUrl(HttpUtils.formatUrl(AppConstants.MAJOR_SHARE_URL,
                            majorId)).setImageUrl("").show();
        }
    }

    /**
     * 切换收藏状态
     *
     * @param isCollected 是否加入收藏
     */
    private void toggleCollect(boolean isCollected) {
        MobclickAgent.onEvent(this.getApplicationContext(), "follow_major");
        // The button and the in-memory is_focus flag change only inside the callback, using the
        // reported isFocused. is_focus uses the same "1"/"0" values that handleIntroResponse
        // reads.
        AppUtils.changeMajorStatus(this, majorId, SpUtils.getUserInfo().user_id, isCollected, new ChangeMajorStat() {
            @Override
            public void changedMajorStatListener(boolean isFocused) {
                if (isFocused) {
                    collectButton.setText("已收藏");
                    collectButton.setSelected(true);
                    if (majorIntro != null && majorIntro.res != null) {
                        majorIntro.res.is_focus = "1";
                    }
                } else {
                    collectButton.setText("收藏");
                    collectButton.setSelected(false);
                    if (majorIntro != null && majorIntro.res != null) {
                        majorIntro.res.is_focus = "0";
                    }
                }
            }
        });
    }

    /* ============== 网络请求 ============== */
    /**
     * 加载专业详情
     */
    private void loadMajorData() {
        // Returns silently when the URL constant, the major id, the stored user or the user id is
        // missing, leaving the header empty.
        UserInfoModelNew userInfo = SpUtils.getUserInfo();
        if (TextUtils.isEmpty(AppConstants.MAJOR_INTRO_URL) ||
                TextUtils.isEmpty(majorId) ||
                userInfo == null ||
                TextUtils.isEmpty(userInfo.user_id)) {
            return;
        }
        // The trailing flag is "1" here, and this is the URL whose cache entry is looked up.
        introUrl = HttpUtils.formatUrl(AppConstants.MAJOR_INTRO_URL, majorId, userInfo.user_id,
                AppUtils.computeUserToken(userInfo.user_id), "1");
        String json = InterfaceCacheDao.getInstance().getJson(introUrl);
        // No cache and offline: nothing is shown. Cache and offline: the cached JSON is shown as
        // it is and no request is made. Cache and online: the cache is parsed into cachedIntro,
        // and the request goes out with flag "0"; its response is completed from cachedIntro.
        if (TextUtils.isEmpty(json)) {
            if (!AppUtils.isNetworkConnected()) {
                return;
            }
        } else {
            if (!AppUtils.isNetworkConnected()) {
                handleIntroResponse(json);
                return;
            }
            cachedIntro = HttpUtils.fromJson(json, MajorQuerIntroModel.class);

            introUrl = HttpUtils.formatUrl(AppConstants.MAJOR_INTRO_URL, majorId, userInfo.user_id,
                    AppUtils.computeUserToken(userInfo.user_id), "0");
        }
        if (loadingDialog==null){
            loadingDialog = new LoadingDialog(this);
        }
        // The first argument works out to 300000 ms. The dialog is dismissed one second after
        // either the response or the error.
        loadingDialog.showLoading(5 * 60 * 1000, false);
        HttpUtils.getInstance().request(introUrl, new ResponseListener() {
            @Override
            public void onResponse(String s) {
                loadingDialog.dismissDelayed(1000);

                // The raw response is cached under the URL actually requested, which is the "0"
                // URL whenever a cache entry already existed.
                InterfaceCacheDao.getInstance().saveJson(introUrl, s);
                handleIntroResponse(s);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDialog.dismissDelayed(1000);
                super.onErrorResponse(volleyError);
            }
        }).setTag(toString());
    }

    /**
     * With a cached intro, the fresh response supplies every field except job_prospect, intro and
     * major_salary, which are copied from the cache. If that response fails to parse, the method
     * returns before the error tips below.
     */
    private void handleIntroResponse(String s) {
        // 如果添加缓存数据
        if (cachedIntro != null && cachedIntro.res != null) {
            majorIntro = HttpUtils.fromJson(s, MajorQuerIntroModel.class);
            if (majorIntro == null || majorIntro.res == null) {
                return;
            }
            LogUtil.debug(this.getClass().getSimpleName(), "大学详情：==>使用了本地缓存数据！");
            majorIntro.res.job_prospect = cachedIntro.res.job_prospect;
            majorIntro.res.intro = cachedIntro.res.intro;
            majorIntro.res.major_salary = cachedIntro.res.major_salary;
        } else {
            majorIntro = HttpUtils.fromJson(s, MajorQuerIntroModel.class);
        }
        // Success needs errcode "0". Any other code shows the server's errmsg, and JSON that
        // doesn't parse shows the JSON-error string.
        if (majorIntro != null && majorIntro.res != null) {
            if ("0".equals(majorIntro.errcode)) {
                if ("1".equals(majorIntro.res.is_focus)) {
                    collectButton.setText("已收藏");
                    collectButton.setSelected(true);
                } else {
                    collectButton.setText("收藏");
                    collectButton.setSelected(false);
                }
                // Fragments not yet created are skipped here and filled later by the delayed
                // refresh in createFragment.
                updateHeaderViews();
                updateIntroFragment();
                updateSchoolsFragment();
                updateSalaryFragment();
            } else {
                CommonUtils.showErrorTip(this,majorIntro.errmsg);
            }
        } else {
            CommonUtils.showErrorTip(this,R.string.info_json_error);
        }
    }

    private void updateIntroFragment() {
        if(introFragment!=null){
            introFragment.bindIntro(majorIntro);
        }
    }

    private void updateSchoolsFragment() {
        // The schools page is driven by a search on the major name, not by majorIntro itself.
        if(schoolsFragment!=null && majorIntro!=null && majorIntro.res!=null){
            schoolsFragment.search(majorIntro.res.major_name);
        }
    }

    private void updateSalaryFragment() {
        // Unlike the schools update, this passes majorIntro even when it is null.
        if(salaryFragment!=null){
            salaryFragment.setData(majorIntro);
        }
    }

    private void updateHeaderViews() {
        if (majorIntro == null || majorIntro.res == null) {
            return;
        }
        MajorQuerIntroModel.MajorQuerIntro major = majorIntro.res;
        majorNameText.setText(major.major_name);
        employRankText.setText(buildStyledPair("就业排名:", major.employ_rank));
        // Empty, "0" and "-" all display as "-"; a value such as "6500" displays as "6500元".
        boolean isNoAvgSalary = TextUtils.isEmpty(major.salary_avg)
                || "0".equals(major.salary_avg) || "-".equals(major.salary_avg);
        avgSalaryText.setText(buildStyledPair("就业平均月薪:", isNoAvgSalary ? "-" : (major.salary_avg + "元")));
        majorTypeText.setText(buildStyledPair("专业类别:", major.type_name));
        degreeText.setText(buildStyledPair("授予学位:", major.degree));
    }

    /**
     * 组装标签+内容样式的特定文字
     */
    private SpannableStringBuilder buildStyledPair(String tag, String text) {
        // Null or empty inputs become empty strings, so the span ranges below run from 0 to
        // length.
        if (TextUtils.isEmpty(tag)) {
            tag = "";
        }
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        SpannableStringBuilder spsb = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(tag);
        // The label is grey 0x999999 at 13, and the value is darker 0x666666 at 14. The true flag
        // makes AbsoluteSizeSpan treat these sizes as dip.
        ss.setSpan(new ForegroundColorSpan(Color.rgb(0x99, 0x99, 0x99)), 0, tag.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(13, true), 0, tag.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spsb.append(ss);
        ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(Color.rgb(0x66, 0x66, 0x66)), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(14, true), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spsb.append(ss);
        return spsb;
    }
}
