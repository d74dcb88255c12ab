/*
 * Shows one university's detail page. It reads the university id from the intent, requests the
 * school description with the stored user's credentials, and fills the header (cover image, logo,
 * tags, rank, image count, favourite state) and the first two pager fragments from the response. A
 * collapsing header follows the scroll of whichever pager fragment is visible: syncScroll drives
 * updateHeaderScroll, which moves the cover, title, tab strip and action-bar tint, and
 * syncTabScroll keeps the hidden fragments at the same offset. The favourite toggle, the share
 * dialog and the image-gallery launch are handled in onClick.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.CollegeDetailPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.fragment.BaseScrollFragment;
import com.jalsaza.universitystrategy.fragment.SchoolScoreFragment;
import com.jalsaza.universitystrategy.fragment.SchoolInfoFragment;
import com.jalsaza.universitystrategy.listener.OnPositionListener;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolDescModel;
import com.jalsaza.universitystrategy.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.ViewUtils;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.SlidingTabLayout;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

public class SchoolInfoActivity extends BaseLoadActivity implements View.OnClickListener {
    /**
     * Replaced in initData by the UNI_ID_FLAG intent extra, and then used in every request URL and
     * passed on to SchoolImagesActivity.
     */
    public String uniId = "0";
    /**
     * Filled from the description response's jiuye_url, and null until a response has been bound.
     */
    public String jiuyeUrl;

    // 标题起始位置参数（dp）
    private final static float TITLE_LEFT_MARGIN_DP = 70;
    private final static int TITLE_BASE_Y_DP = 190;

    /**
     * titleStartY and titleTranslationX are computed in bindSchoolInfo once the name is known, and
     * stay 0 before that. titleLeftMargin and titleBaseY are the dp constants converted to pixels
     * in initData.
     */
    private float titleStartY,titleLeftMargin,titleBaseY, titleTranslationX;
    private TextView titleView;
    private View headImgLayout;
    private CollegeDetailPagerAdapter pagerAdapter;
    /**
     * Full header height, 250dp in pixels. Scroll offsets are clamped to it, and the tab strip
     * rests at this Y when nothing is scrolled.
     */
    private int headerHeight;
    /**
     * 40dp in pixels. syncScroll caps the offset it forwards at headerHeight minus this value.
     */
    private int collapsedHeight;
    /**
     * Set by updateHeaderScroll when the last offset it processed was past the header or negative.
     * While it is set, further offsets beyond headerHeight are ignored.
     */
    private boolean collapsed;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private NetImageView schoolImage;
    private NetImageView2 schoolLogo;
    private TextView uniNameView;
    private int actionBarHeight;

    private TextView collectButton;
    private String uniIntro;
    private UserInfoModelNew userInfo;
    private TaskShareBean shareBean;
    /**
     * True when the response reports no images. The right-hand count button then stays hidden and
     * updateLeftImage stops toggling it.
     */
    private boolean noImages;

    @Override
    protected void initData() {
        titleLeftMargin = AppUtils.dpToPx(TITLE_LEFT_MARGIN_DP);
        titleBaseY = AppUtils.dpToPx(TITLE_BASE_Y_DP);
        setActionBarEnabled(true);
        setActionBarVisible(false);
        uniId = getIntent().getStringExtra("UNI_ID_FLAG");
        shareBean = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
        headerHeight = AppUtils.dpToPx(250);
        collapsedHeight = AppUtils.dpToPx(40);
        actionBarHeight = CommonUtils.getDimensionPixels(R.dimen.actionbar_height1);
        userInfo = SpUtils.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_school_indexinfo;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars = (ActionBars) findViewById(R.id.action_bar);

        titleView = (TextView) findViewById(R.id.tv_title);

        actionBars.adjustStatusBarHeight();
        actionBars.setLineVisible(false);

        ImageView leftImage = actionBars.getLeftImage();
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(this);

        actionBars.getTitleView().getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        TextView rightButton = actionBars.getRightButton();
        // Turns the right button into a translucent black pill with a 14dp radius and 28dp height.
        // It holds the image-list icon and, after loading, the image count.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(AppUtils.dpToPx(14));
        shape.setColor(Color.argb(0x7a, 0, 0, 0));
        rightButton.setBackgroundDrawable(shape);
        ViewGroup.LayoutParams lp = rightButton.getLayoutParams();
        lp.height = AppUtils.dpToPx(28);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if(lp instanceof ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams) lp).setMargins(0,0,AppUtils.dpToPx(10),0);
        }
        rightButton.setCompoundDrawablePadding(AppUtils.dpToPx(3));
        rightButton.setTextColor(Color.WHITE);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.schoolinfo_imagelist_icon,0,0,0);
        rightButton.setOnClickListener(this);

        uniNameView = (TextView) findViewById(R.id.tvUni_name);
        schoolImage = (NetImageView) findViewById(R.id.ivSchoolImage);
        schoolImage.setDefaultImageResId(R.drawable.empty_photo);
        schoolLogo = (NetImageView2) findViewById(R.id.riSlogo);
        schoolLogo.setOval(true);
        schoolLogo.setDefaultImageResId(R.drawable.school_default_header);

        // bindViews also starts the description request, before the pager and tab strip below are
        // set up.
        bindViews();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new CollegeDetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        headImgLayout = findViewById(R.id.ll_head_img);

        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(Color.rgb(0x23, 0x97, 0xff));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);
        // pagerAdapter is registered as a page-change listener as well as being the pager's
        // adapter.
        viewPager.addOnPageChangeListener(pagerAdapter);

        // 布局完成后初始化头部位置
        ViewUtils.runAfterLayout(tabLayout, new Runnable() {
            @Override
            public void run() {
                updateHeaderScroll(0, false);
            }
        });
    }


    /**
     * Maps a scroll offset onto the header. The cover moves up one pixel per pixel scrolled until
     * only actionBarHeight of it remains, and the tab strip sits just below the header and pins
     * under the action bar. For example, with headerHeight 750 and actionBarHeight 150, scrollY
     * 300 gives cover Y -300 and tab Y 450, and scrollY 700 gives cover Y -600 and tab Y 150.
     */
    @SuppressWarnings("deprecation")
    private void updateHeaderScroll(int scrollY, boolean isAnim) {
        // An offset past the header is processed once, clamped to headerHeight, which sets
        // collapsed. Later such offsets are skipped until the offset comes back within range.
        if(scrollY<=headerHeight || !collapsed) {
            collapsed = scrollY > headerHeight || scrollY < 0;

            scrollY = (int) ViewUtils.clamp(scrollY, 0, headerHeight);

            // startTabY is the scroll distance at which the tabs reach the action bar. It scales
            // the background fade and the icon thresholds below.
            float startTabY = headerHeight - actionBarHeight;
            float headImgMinY = actionBarHeight - headerHeight;
            float headImgY = ViewUtils.clamp(-scrollY, headImgMinY, 0);
            com.nineoldandroids.view.ViewHelper.setTranslationY(headImgLayout, headImgY);

            float tabY = ViewUtils.clamp(-scrollY + headerHeight, actionBarHeight, headerHeight);
            // rate grows with scrollY relative to the tab strip's current Y, weighted by the ratio
            // of the title's horizontal to vertical start offsets, and is capped at 1. It drives
            // the title's slide toward translation 0 and its grey level, from 62 to 71.
            float rate = ViewUtils.clamp(Math.abs(titleTranslationX / titleStartY) * (scrollY / tabY), 0, 1);
            float tx = titleTranslationX * (1 - rate);
            int greyLevel = (int) (62 + 9 * rate);

            int extraScale = AppUtils.dpToPx(2) / AppUtils.dpToPx(18);
            // Title Y falls one pixel per pixel scrolled, starting at titleStartY and stopping at
            // 0.
            float ty = ViewUtils.clamp(titleStartY - scrollY, 0, titleStartY);

            titleView.setTranslationX(tx);
            titleView.setTranslationY(ty);

            titleView.setTextColor(Color.rgb(greyLevel, greyLevel, greyLevel));
            titleView.setTextScaleX(rate * extraScale + 1);

            // toolbar 背景透明度渐变
            float alpha = ViewUtils.clamp(scrollY / (startTabY) * 255, 0, 255);
            actionBars.setBackgroundColor(Color.argb((int) alpha, 0xf4, 0xf4, 0xf4));

            // Past half of startTabY the dark back icon is used, and past three quarters the
            // action-bar divider line is shown.
            boolean darkText = scrollY > startTabY / 2;
            updateLeftImage(darkText, scrollY > (startTabY / 4) * 3);

            // Any running tab animation is cancelled first so it cannot overwrite the position set
            // here.
            com.nineoldandroids.view.ViewPropertyAnimator.animate(tabLayout).cancel();
            if (isAnim) {
                com.nineoldandroids.view.ViewPropertyAnimator.animate(tabLayout).translationY(tabY).setDuration(200L).start();
            } else {
                com.nineoldandroids.view.ViewHelper.setTranslationY(tabLayout, tabY);
            }
        }
    }

    /**
     * The image tag records which icon is showing (1 for dark, 2 for light), so the icon and the
     * right button's visibility change only when the state flips, not on every scroll event. The
     * right button is hidden with the dark icon and shown with the light one, unless noImages has
     * removed it.
     */
    private void updateLeftImage(boolean darkText, boolean isShowLine) {
        actionBars.setLineVisible(isShowLine);
        ImageView leftImage = actionBars.getLeftImage();
        if (darkText) {
            if (leftImage.getTag() == null || !leftImage.getTag().equals(1)) {
                leftImage.setImageResource(R.drawable.ic_back);
                leftImage.setTag(1);
                if (!noImages)
                    actionBars.getRightButton().setVisibility(View.INVISIBLE);
            }
        } else {
            if (leftImage.getTag() == null || !leftImage.getTag().equals(2)) {
                actionBars.getLeftImage().setImageResource(R.drawable.ic_back_whiteround);
                leftImage.setTag(2);
                if (!noImages) {
                    actionBars.getRightButton().setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private void bindViews() {
        schoolImage.setOnClickListener(this);
        collectButton = (TextView) findViewById(R.id.tv_collect);
        collectButton.setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        loadSchoolInfo();
    }

    /**
     * Fetches the description for uniId with the user's id, token, province and subtype. The
     * loading state is cleared on both success and error. The request is tagged with this
     * activity's string form, the same tag toggleCollect uses.
     */
    private void loadSchoolInfo() {
        setLoading(true);
        String url = HttpUtils.buildUrl(AppConstants.SCHOOL_INFO_URL, userInfo.user_id,
                AppUtils.computeUserToken(userInfo.user_id), uniId, userInfo.prov_id, userInfo.subtype);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                bindSchoolInfo(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                super.onErrorResponse(error);
            }
        }).setTag(this.toString());
    }


    /**
     * A parse failure, a non-"0" errcode or a missing res each end in an error tip without
     * touching the views. Only a complete result fills the header and the two pager fragments, and
     * each fragment is skipped if the adapter returns null for it.
     */
    private void bindSchoolInfo(String response) {
        SchoolDescModel descModel = HttpUtils.parseJson(response, SchoolDescModel.class);
        if (descModel == null) {
            CommonUtils.showErrorTip(this, "获取大学信息出错，请稍后再试");
        } else if (!"0".equals(descModel.errcode)) {
            CommonUtils.showErrorTip(this, descModel.errmsg);
        } else if (descModel.res != null) {
            SchoolScoreFragment scoreFragment = (SchoolScoreFragment) pagerAdapter.getFragment(0);
            if (scoreFragment != null) scoreFragment.setSchoolDesc(descModel.res);
            // is_focus "1" means the school is already a favourite. The selected state stored here
            // is what onClick reads to choose between collecting and cancelling.
            if ("1".equals(descModel.res.is_focus)) {
                collectButton.setText("已收藏");
                collectButton.setSelected(true);
            } else {
                collectButton.setText("收藏");
                collectButton.setSelected(false);
            }
            uniIntro = descModel.res.uni_intro;
            jiuyeUrl = descModel.res.jiuye_url;
            titleView.setText(descModel.res.uni_name);
            Paint p = new Paint();
            p.setTextSize(AppUtils.dpToPx(18));
            // Uses the measured width of the name at 18dp text, capped at the width_210 dimension.
            float titleWidth = Math.min(CommonUtils.getDimensionPixels(R.dimen.width_210), p.measureText(descModel.res.uni_name));
            float titleHeight = AppUtils.dpToPx(18) + 2;
            // This offset moves a horizontally centred title so its left edge lands at
            // titleLeftMargin. With a 1080px screen, a 210px margin and a 300px title: 150 + 210 -
            // 540 = -180.
            titleTranslationX = titleWidth / 2 + (titleLeftMargin - AppUtils.getScreenWidth() / 2);
            // Places the title's top so that its centre sits 25dp above titleBaseY. Below API 19
            // the status bar height is added.
            titleStartY = titleBaseY - AppUtils.dpToPx(50) / 2 - titleHeight / 2;
            if(Build.VERSION.SDK_INT<19)
                titleStartY += AppUtils.getStatusBarHeight();
            titleView.setTranslationX(titleTranslationX);
            titleView.setTranslationY(titleStartY);
            // A null, empty or "0" img_total all count as no images. Otherwise the count becomes
            // the right button's text, which onClick checks before opening the gallery.
            noImages = TextUtils.isEmpty(descModel.res.img_total) || "0".equals(descModel.res.img_total);
            if(noImages){
                actionBars.getRightButton().setVisibility(View.GONE);
            }else{
                actionBars.getRightButton().setText(descModel.res.img_total);
            }
            uniNameView.setText(null);

            schoolImage.setImageUrl(AppConstants.IMAGE_HOST + descModel.res.header_img);

            TextView schoolCity = (TextView) findViewById(R.id.tv_school_city);
            TextView schoolTag = (TextView) findViewById(R.id.tv_school_tag);
            TextView schoolIndex = (TextView) findViewById(R.id.tv_school_index);

            showSchoolTags(schoolTag, descModel.res.is_211, descModel.res.is_985);

            schoolCity.setText(descModel.res.prov_name);
            int logoSize = AppUtils.dpToPx(43);
            // The logo URL carries the school id and the 43dp size in pixels for both width and
            // height.
            String url = HttpUtils.buildUrl(AppConstants.SCHOOL_LOGO_URL, descModel.res.uni_id, logoSize, logoSize);
            schoolLogo.setImageUrl(url);
            // A rank of "0" is shown as a dash.
            if ("0".equals(descModel.res.gkp_rank)) {
                schoolIndex.setText("-");
            } else {
                schoolIndex.setText(descModel.res.gkp_rank);
            }
            SchoolInfoFragment infoFragment = (SchoolInfoFragment) pagerAdapter.getFragment(1);
            if (infoFragment != null) infoFragment.setSchoolDesc(descModel.res);
        } else {
            CommonUtils.showErrorTip(this, descModel.errmsg);
        }
    }


    /**
     * Both flags "1" gives "985/211". With neither flag the tag view is hidden, and nothing here
     * makes it visible again.
     */
    private void showSchoolTags(TextView schoolTag, String is211, String is985) {
        boolean shown211 = "1".equals(is211);
        boolean shown985 = "1".equals(is985);
        if (shown211 && shown985) {
            schoolTag.setText("985/211");
        } else if (shown211) {
            schoolTag.setText("211");
        } else if (shown985) {
            schoolTag.setText("985");
        } else {
            schoolTag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the image-count button and the cover image open the gallery, unless the count
            // text is "0".
            case R.id.right_button:
            case R.id.ivSchoolImage:
                if (!"0".equals(actionBars.getRightButton().getText().toString()))
                    startActivity(new Intent(this, SchoolImagesActivity.class).putExtra("UNI_ID_FLAG", uniId));
                break;
            case R.id.tv_share:
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils.showErrorTip(this, R.string.has_no_network);
                }
                // Records the share_college analytics event. It then shares the school's share
                // page with a 60dp logo, the current title plus a suffix, and the intro text from
                // the last response.
                MobclickAgent.onEvent(this, "share_college");
                String url = HttpUtils.buildUrl(AppConstants.SCHOOL_SHARE_URL, uniId);
                String imgUrl = HttpUtils.buildUrl(AppConstants.SCHOOL_LOGO_URL, uniId, AppUtils.dpToPx(60), AppUtils.dpToPx(60));
                new ShareDialog(this)
                        .setTitle(titleView.getText() + "—高考帮推荐")
                        .setText(uniIntro)
                        .setShareUrl(url)
                        .setImageUrl(imgUrl)
                        .setImageType(0)
                        .setTaskShareInfo(ShareDialog.ShareType.Task, shareBean).show();
                break;
            case R.id.tv_collect:
                // A selected button means the school is already collected, so clicking it sends a
                // cancel request.
                boolean isInCollect = !v.isSelected();
                toggleCollect(isInCollect);
                break;
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    /**
     * Sends the collect or cancel request for uniId with the user's id and token. The button
     * changes only after the server answers errcode "0". A parse failure or any other errcode
     * leaves the button as it was and shows a tip, and network errors go to ResponseListener's
     * default handling.
     */
    private void toggleCollect(final boolean collect) {
        String url = !collect ? HttpUtils.buildUrl(AppConstants.CANCEL_COLLECT_SCHOOL_URL, uniId, userInfo.user_id,
                AppUtils.computeUserToken(userInfo.user_id)) : HttpUtils.buildUrl(AppConstants.COLLECT_SCHOOL_URL, uniId, userInfo.user_id,
                AppUtils.computeUserToken(userInfo.user_id));
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                InterfaceResponseBase res = HttpUtils.parseJson(response, InterfaceResponseBase.class);
                if (res == null) {
                    CommonUtils.showErrorTip(SchoolInfoActivity.this, R.string.info_json_error);
                } else if (!"0".equals(res.errcode)) {
                    CommonUtils.showErrorTip(SchoolInfoActivity.this, res.errmsg);
                } else {
                    if (collect) {
                        collectButton.setText("已收藏");
                        collectButton.setSelected(true);
                    } else {
                        collectButton.setText("收藏");
                        collectButton.setSelected(false);
                    }
                }
            }
        }).setTag(toString());
    }

    /**
     * Acts only when the reporting view is the R.id.scroll view of the page currently shown. This
     * keeps scrolls that syncTabScroll applies to hidden pages from being fed back into the
     * header.
     */
    public void syncScroll(int scrollY, OnPositionListener scrollView) {
        BaseScrollFragment fragment = (BaseScrollFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment != null && fragment.getView() != null) {
            OnPositionListener scrollContainer = (OnPositionListener) fragment.getView().findViewById(R.id.scroll);
            if (scrollContainer != null && scrollContainer == scrollView) {
                // With this cap the forwarded offset never exceeds headerHeight, so
                // updateHeaderScroll's collapsed branch is not reached from here.
                scrollY = Math.min(scrollY, headerHeight - collapsedHeight);
                updateHeaderScroll(scrollY, false);
                syncTabScroll(scrollY);
            }
        }
    }

    private void syncTabScroll(int scrollY) {
        // The adapter keeps the offset too. Every other page that has a created view is moved to
        // it, both its content and its scroll position.
        pagerAdapter.setScrollY(scrollY);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (i != viewPager.getCurrentItem()) {
                BaseScrollFragment f = (BaseScrollFragment) pagerAdapter.getFragment(i);
                if (f != null && f.getView() != null) {
                    f.scrollContentTo(scrollY, headerHeight);
                    f.scrollTo(scrollY);
                }
            }
        }
    }
}
