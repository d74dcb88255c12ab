/*
 * Shows one teacher's page: initView starts loadTeacherData, which fetches the user-page JSON (or,
 * when offline, parses the copy cached under the same URL) and passes it to parseTeacherData,
 * which stores it in userPage. If the teacher has no classroom, an older layout is inflated from a
 * ViewStub and filled by bindOldTeacherLayout. Otherwise the header, two fragment-backed tabs and
 * the room card are set up. onClick routes taps first by the tapped view's tag type (live item,
 * news id, video) and then by view id. Follow state lives in attentionButton's selected flag,
 * changes through requestFollow and is reported over EventBus on back press; scrolling fades the
 * action bar in and out.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.R.id;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.FocusCacheDao;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.fragment.TeacherDescFragment;
import com.jalsaza.universitystrategy.fragment.TeacherVideoFragment;
import com.jalsaza.universitystrategy.model.EventBusModel.OnAttentionStateEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel.ClassRoom;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel.TeachQualityModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserPageModels;
import com.jalsaza.universitystrategy.model.interfaceModel.UserPageModels.TeacherNewsModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserPageModels.UserPageModel;
import com.jalsaza.universitystrategy.model.interfaceModel.VideoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ImageUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.MyExpandableTextView;
import com.jalsaza.universitystrategy.widget.MyExpandableTextView.OnETextViewStateListener;
import com.jalsaza.universitystrategy.widget.MyFloatScrollView;
import com.jalsaza.universitystrategy.widget.MyFloatScrollView.OnScrollListener;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.ViewLiveItem;
import com.jalsaza.universitystrategy.widget.ViewLiveItem380;
import com.jalsaza.universitystrategy.widget.ViewTeacherNewsItem;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog.OnDialogClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 老师小组
 */
public class TeacherCenterActivity extends BaseTeacherPageActivity implements OnClickListener,
        OnETextViewStateListener, OnScrollListener, LoadingDialog.OnDialogClickListener {
    /**
     * 对话框
     */
    private LoadingDialog attentionDialog;
    /**
     * Signed-in user read from preferences in initData. loadTeacherData, requestFollow and the
     * purchase request read its user_id, so it has to be set before any of them runs.
     */
    private UserInfoModelNew currentUser;
    /**
     * Offset of the page last requested: 0 after a refresh, raised by one PAGE_SIZE for each
     * further page, and lowered again when a request fails.
     */
    private int pageOffset;
    /**
     * Taken from the "fromMian" extra; when true, onBackPressed posts the "teacherBack" string
     * event.
     */
    private boolean fromMian;
    /**
     * Id of the teacher being shown. When the launch intent carries none, loadTeacherData falls
     * back to the current user's id, and the follow button is then hidden in both layouts.
     */
    private String teacherUserId;

    // tabs
    private View planTabLayout;
    private View secondTabLayout;
    /**
     * The selected state of the two tab texts records which tab is active; onClick reads it to
     * ignore taps on the tab already shown.
     */
    private View planTabText;
    private View secondTabText;
    private View planTabIndicator;
    private View secondTabIndicator;
    /**
     * First tab's content. It is added to fl_root_content on the first new-layout parse and
     * re-initialised on later parses.
     */
    private TeacherVideoFragment planFragment;
    /**
     * Second tab's fragment, created and added only when that tab is first opened, so it stays
     * null until then.
     */
    private TeacherDescFragment secondFragment;

    /**
     * Reads the launch extras and the stored user, and registers with EventBus so that onEvent can
     * receive posted strings.
     */
    @Override
    protected void initData() {
        setOverLayActionBar(true);
        setActionBarEnabled(true);
        Intent intent = getIntent();
        teacherUserId = intent.getStringExtra("user_id");
        fromMian = intent.getBooleanExtra("fromMian", false);
        // greenrobot EventBus finds subscriber methods named onEvent, so this registration is what
        // lets onEvent(String) hear the purchase events.
        de.greenrobot.event.EventBus.getDefault().register(this);
        currentUser = SpUtils.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_teacher_usercenter;
    }


    /**
     * Hooks the scroll listener used for the action-bar fade, then starts the first load as a
     * refresh with the loading indicator shown.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        MyFloatScrollView llMyContent = (MyFloatScrollView) findViewById(R.id.llMyContent);
        llMyContent.setOnScrollListener(this);
        // The layout choice happens after the data arrives, so nothing below the scroll view is
        // bound here.
        loadTeacherData(true, true);
    }

    /**
     * Runs on every parse that chooses the new layout, so the action bar and tabs are set up again
     * on each reload.
     */
    private void initHeader() {
        headerBackground = findViewById(R.id.rl_teacher_headbg);
        setupActionBar(true);
        initTabs();
    }

    /**
     * Fills the room card from userPage.user_info. The first classroom supplies the room name and
     * description; with no classroom, the nickname stands in as the name and the description is
     * cleared. The same avatar URL feeds both the rounded room icon and the oval teacher icon.
     */
    private void bindRoomInfo() {
        NetImageView2 niv_room_ic = (NetImageView2) findViewById(R.id.niv_room_ic);
        niv_room_ic.setBorderWidth(6.0F);
        niv_room_ic.setBorderColor(CommonUtils.getAppColor(R.color.color_758bbb));
        niv_room_ic.setCornerRadius(AppUtils.dpToPx(10.0F));

        NetImageView2 niv_teacher_icon = (NetImageView2) findViewById(R.id.niv_teacher_icon);
        niv_teacher_icon.setOval(true);
        TextView tv_room_name = (TextView) findViewById(R.id.tv_room_name);
        TextView tv_room_subject = (TextView) findViewById(R.id.tv_room_subject);
        TextView tv_room_desc = (TextView) findViewById(R.id.tv_room_desc);
        TextView tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        TextView tv_teacher_from = (TextView) findViewById(R.id.tv_teacher_from);
        if (!AppUtils.isCollectionEmpty(userPage.user_info.classroom)) {
            ClassRoom room = userPage.user_info.classroom.get(0);
            tv_room_name.setText(room.name);
            tv_room_desc.setText(room.block_desc);
        } else {
            tv_room_name.setText(userPage.user_info.nickname);
            tv_room_desc.setText(null);
        }
        niv_room_ic.setImageUrl(userPage.user_info.avatar);
        niv_teacher_icon.setImageUrl(userPage.user_info.avatar);
        tv_teacher_name.setText(userPage.user_info.nickname);
        tv_teacher_from.setText(userPage.user_info.prov_name);
        tv_room_subject.setText(userPage.user_info.teach_subject);
    }

    /**
     * true sets up the new layout's plain right-hand button with the literal text "关注"; false sets
     * up the old layout's green attention button on a fully transparent bar. Either way the button
     * becomes attentionButton with this activity as its click listener, and onClick treats it as
     * the follow toggle.
     */
    private void setupActionBar(boolean isLiveRoom) {
        actionBars.setLeftImage(R.drawable.ic_back_white, this);
        if (isLiveRoom) {
            actionBars.setLineVisible(false);
            actionBars.setTitle("名师小组");
            actionBars.setTitleColor(Color.WHITE);
            attentionButton = actionBars.getRightButton();
            attentionButton.setText("关注");
            attentionButton.setTextColor(Color.WHITE);
            attentionButton.setVisibility(View.VISIBLE);
            attentionButton.setOnClickListener(this);
        } else {
            actionBars.getBackground().setAlpha(0);
            actionBars.setLineVisible(false);
            attentionButton = actionBars.setupAttentionButton();
            attentionButton.setTextSize(14.0F);
            attentionButton.setTextColor(Color.WHITE);
            attentionButton.setBackgroundResource(R.drawable.attention_green_select_bar);
            attentionButton.setVisibility(View.VISIBLE);
            attentionButton.setOnClickListener(this);
        }
    }

    /**
     * Because this runs on every reload, the first tab's text is selected only when the second one
     * is not, so a reload keeps whichever tab the user chose.
     */
    private void initTabs() {
        planTabLayout = findViewById(R.id.ll_room_tab01);
        planTabLayout.setOnClickListener(this);
        secondTabLayout = findViewById(R.id.ll_room_tab02);
        secondTabLayout.setOnClickListener(this);
        planTabText = findViewById(R.id.tv_room_tab01);
        planTabIndicator = findViewById(R.id.v_room_tab01);
        secondTabIndicator = findViewById(R.id.v_room_tab02);
        secondTabText = findViewById(R.id.tv_room_tab02);
        if (!secondTabText.isSelected()) {
            planTabText.setSelected(true);
        }
    }

    /**
     * A refresh resets the offset to 0; any other call moves one page on. If PAGE_SIZE were 10,
     * two non-refresh loads after a refresh would request offsets 10 and then 20.
     */
    public void loadTeacherData(boolean refresh, boolean showLoading) {
        pageOffset = refresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        if (showLoading) {
            setLoading(true);
        }
        // A missing or empty user_id extra means the signed-in user's own page.
        if (TextUtils.isEmpty(teacherUserId)) {
            teacherUserId = currentUser.user_id;
        }
        // The URL carries viewer id, token, offset, page size and teacher id. It also serves as
        // the cache key, so a cached answer is found only for exactly the same combination.
        final String url = HttpUtils.formatUrl(AppConstants.URL_USER_PAGE,
                currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id), pageOffset, AppConstants.PAGE_SIZE,
                teacherUserId);
        // Offline, the indicator is cleared and the JSON last saved for this URL is parsed
        // instead. parseTeacherData shows its error tip when that does not yield a model with res.
        if (!AppUtils.isNetworkConnected()) {
            setLoading(false);
            String json = InterfaceCacheDao.getInstance().getJson(url);
            parseTeacherData(json);
            return;
        }
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                setLoading(false);
                // Each successful answer overwrites the cached copy before it is parsed, so the
                // offline path reads the latest fetched version of this URL.
                InterfaceCacheDao.getInstance().saveJson(url, json);
                parseTeacherData(json);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Undoes the step taken at the top so that the next load asks for the same page
                // again.
                pageOffset = pageOffset - AppConstants.PAGE_SIZE;
                setLoading(false);
            }
        }).setTag(toString());
    }

    /**
     * A null model or null res shows the load-error tip and leaves the page as it was. A null
     * user_info returns silently, after userPage has already been replaced.
     */
    private void parseTeacherData(String json) {
        UserPageModels userModel = HttpUtils.parseJson(json, UserPageModels.class);
        if (userModel == null || userModel.res == null) {
            CommonUtils.showErrorTip(TeacherCenterActivity.this, R.string.info_loaddata_error);
            return;
        }
        // userPage is replaced before the user_info check, so click handlers read the newest data
        // even when nothing gets rebound.
        userPage = userModel.res;
        if (userPage.user_info == null) {
            return;
        }
        // The classroom list decides the layout: an empty list hides the new content and uses the
        // old one, a non-empty list builds the header, tabs and room card.
        if (AppUtils.isCollectionEmpty(userPage.user_info.classroom)) {
            findViewById(R.id.ll_teacher_new).setVisibility(View.GONE);
            // A ViewStub can be inflated only once and leaves the view tree afterwards, so the
            // inflated view is kept in the field and reused on later reloads.
            if (oldLayoutView == null) {
                oldLayoutView = ((ViewStub) findViewById(R.id.view_stub_old)).inflate();
            }
            // res is passed explicitly; it is the same object just stored in userPage.
            bindOldTeacherLayout(oldLayoutView, userModel.res);
        } else {
            // 新界面基础初始化
            initHeader();
            // The first new-layout parse adds the video fragment. Later parses, such as the silent
            // reload after a purchase, ask the existing fragment to reload instead of stacking
            // another copy.
            if (planFragment == null) {
                planFragment = new TeacherVideoFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fl_root_content, planFragment).commitAllowingStateLoss();
            } else {
                planFragment.initData();
            }
            // Kept for requestFollow, which writes it into the focus cache when following
            // succeeds.
            if (!AppUtils.isCollectionEmpty(userModel.res.post_list)) {
                firstPostId = userModel.res.post_list.get(0).id;
            }
            headerBackground.setBackgroundResource(R.drawable.bg_room_head);
            // Starts the bar fully transparent over the room header; onScrolled raises its alpha
            // as the page scrolls.
            actionBars.getBackground().setAlpha(0);
            // initHeader has just assigned attentionButton through setupActionBar, so the button
            // exists before its state is set here.
            refreshAttentionButton();
            bindRoomInfo();
            onRoomReady();
        }
    }

    // 旧界面
    private View oldLayoutView;
    @Deprecated
    private MyExpandableTextView teachExpView;
    @Deprecated
    private TextView expandToggle;
    @Deprecated
    private View descDivider;
    /**
     * Set through setHeaderStyle. Values 1 to 4 lower the scroll threshold in onScrolled from 255
     * to 125.
     */
    private int headerStyle;
    /**
     * Scroll position from the previous onScrolled call, used to detect the threshold being
     * crossed upward.
     */
    private int lastScrollY;
    private String firstPostId;
    /**
     * Set once any follow or unfollow succeeds; onBackPressed then reports the final state.
     */
    private boolean attentionChanged;
    /**
     * Header view of the new layout, found in initHeader and given the room background in
     * parseTeacherData.
     */
    private View headerBackground;

    /**
     * Fills the old layout from the parsed page and wires its clickable views to onClick. The
     * live, news and video lists are cleared before refilling, so a reload replaces rows instead
     * of appending. Each section is hidden when its list is empty, and each row carries its model
     * or id as a tag so onClick can route the tap.
     */
    private void bindOldTeacherLayout(View oldLayoutView, UserPageModel userPage) {
        setupActionBar(false);
        // setupActionBar runs first because updateAttentionButton writes to the button it creates.
        updateAttentionButton(userPage);
        teachExpView = (MyExpandableTextView) oldLayoutView
                .findViewById(R.id.mExpandableTextView);
        final View headBg = oldLayoutView.findViewById(R.id.rl_head_bg);
        TextView tvTeaSubject = (TextView) oldLayoutView.findViewById(R.id.tv_teacher_subject);

        oldLayoutView.findViewById(R.id.tv_teach_plan).setOnClickListener(this);
        oldLayoutView.findViewById(R.id.tv_teacher_desc).setOnClickListener(this);
        descDivider = oldLayoutView.findViewById(R.id.v_teacher_line1);
        TextView tv_teach_years = (TextView) oldLayoutView.findViewById(R.id.tv_teach_years);
        TextView tv_teacher_zans = (TextView) oldLayoutView.findViewById(R.id.tv_teacher_zans);
        TextView tv_teacher_studs = (TextView) oldLayoutView.findViewById(R.id.tv_teacher_studs);
        TextView tv_teacher_marks = (TextView) oldLayoutView.findViewById(R.id.tv_teacher_marks);
        LinearLayout llLiveContent = (LinearLayout) oldLayoutView.findViewById(R.id.llLiveContent);
        LinearLayout llNewsContent = (LinearLayout) oldLayoutView.findViewById(R.id.llNewsContent);
        final NetImageView2 niv_header = (NetImageView2) oldLayoutView
                .findViewById(R.id.ivTeacherHeader);
        niv_header.setOval(true);
        niv_header.setDefaultImageResId(R.drawable.topic_default_header_icon);
        TextView tv_name = (TextView) oldLayoutView.findViewById(R.id.tvTeacherName);
        TextView tvTagOne = (TextView) oldLayoutView.findViewById(R.id.tvTagOne);
        TextView tvTagTwo = (TextView) oldLayoutView.findViewById(R.id.tvTagTwo);
        TextView tvTagThree = (TextView) oldLayoutView.findViewById(R.id.tvTagThree);
        expandToggle = (TextView) oldLayoutView.findViewById(R.id.tvOptE);
        // The toggle's label and visibility are driven by onStateChanged, and a tap flips the
        // expandable text.
        expandToggle.setOnClickListener(this);
        View vLiveRoot = oldLayoutView.findViewById(R.id.rlLiveRoot);
        View vNewsRoot = oldLayoutView.findViewById(R.id.rlNewsRoot);
        View ivTeacherList = oldLayoutView.findViewById(R.id.ivTeacherList);
        ImageView iv_user_level = (ImageView) oldLayoutView.findViewById(R.id.iv_user_level);

        View rlXiaozuRoot = oldLayoutView.findViewById(R.id.rlXiaozuRoot);
        LinearLayout llXiaozuContent = (LinearLayout) oldLayoutView
                .findViewById(R.id.llXiaozuContent);

        ivTeacherList.setOnClickListener(this);

        niv_header.setImageUrl(userPage.user_info.avatar);
        CommonUtils.setRoleTextColor(iv_user_level, tv_name, userPage.user_info);
        // Above API 14 the avatar is fetched again at screen width by 150 dp in RGB_565 and
        // blurred into the header background. No error listener is passed, so if the fetch fails
        // the header keeps whatever background it had. Older devices get a flat grey.
        if (Build.VERSION.SDK_INT > 14) {
            ImageRequest bgImageRequest = new ImageRequest(userPage.user_info.avatar,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            Bitmap bitmap = ImageUtils.blurBitmap(response);
                            headBg.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        }
                    }, AppUtils.getScreenWidth(), AppUtils.dpToPx(150.0F), Config.RGB_565, null);
            HttpUtils.getRequestQueue().add(bgImageRequest);
        } else {
            headBg.setBackgroundColor(0xffcccccc);
        }
        tv_name.setText(userPage.user_info.nickname);
        tvTeaSubject.setText(userPage.user_info.teach_subject);
        tv_teach_years.setText(userPage.user_info.teach_year);
        tv_teacher_marks.setText(userPage.user_info.xubaolv);
        tv_teacher_studs.setText(CommonUtils.formatCount(userPage.user_info.student_num));
        // Only the first stat entry's good_total is shown; an empty stat list leaves the view's
        // previous text in place.
        if (!AppUtils.isCollectionEmpty(userPage.user_info.stat)) {
            tv_teacher_zans
                    .setText(CommonUtils.formatCount(userPage.user_info.stat.get(0).good_total));
        }

        List<TeachQualityModel> teach_quality = userPage.user_info.teach_quality;
        // Up to three quality tags are shown, one per list entry in order. With two entries, only
        // the first two tags become visible.
        if (!AppUtils.isCollectionEmpty(teach_quality)) {
            tvTagOne.setVisibility(View.VISIBLE);
            tvTagOne.setText(teach_quality.get(0).name);
            if (teach_quality.size() > 1) {
                tvTagTwo.setVisibility(View.VISIBLE);
                tvTagTwo.setText(teach_quality.get(1).name);
            }
            if (teach_quality.size() > 2) {
                tvTagThree.setVisibility(View.VISIBLE);
                tvTagThree.setText(teach_quality.get(2).name);
            }
        }
        teachExpView.setText(userPage.user_info.teach_exp);
        teachExpView.setOnETextViewStateListener(this);
        // 正在进行的
        List<LiveListModel> liveList = userPage.live;
        // The live rows are rebuilt from scratch each time this layout is bound.
        llLiveContent.removeAllViews();
        if (!AppUtils.isCollectionEmpty(liveList)) {
            for (int i = 0; i < liveList.size(); i++) {
                LiveListModel liveItem = liveList.get(i);
                if (liveItem == null) {
                    continue;
                }
                ViewLiveItem vli = new ViewLiveItem(this);
                vli.bindData(1, liveItem);
                // The model tag sends a tap on this row to the live-item branch of onClick.
                vli.setTag(liveItem);
                vli.setOnClickListener(this);
                llLiveContent.addView(vli);
            }
            vLiveRoot.setVisibility(View.VISIBLE);
            // The "all" link appears once the list holds three or more entries.
            if (liveList.size() >= 3) {
                ivTeacherList.setVisibility(View.VISIBLE);
            } else {
                ivTeacherList.setVisibility(View.GONE);
            }
        } else {
            vLiveRoot.setVisibility(View.GONE);
        }

        // 老师新闻
        llNewsContent.removeAllViews();
        if (!AppUtils.isCollectionEmpty(userPage.news)) {
            vNewsRoot.setVisibility(View.VISIBLE);
            // Thumbnail size is 80 dp converted to pixels, used for both the width and the height
            // in the thumbnail URL.
            int width = AppUtils.dpToPx(80.0F);
            for (TeacherNewsModel news : userPage.news) {
                ViewTeacherNewsItem vti = new ViewTeacherNewsItem(this);
                String thumbUrl = HttpUtils.formatUrl(AppConstants.URL_NEWS_THUMB, news.id, width, width);
                vti.setNews(thumbUrl, news.title, news.create_time);
                // The String tag sends a tap to the browser branch of onClick, which builds the
                // news detail URL from this id.
                vti.setTag(news.id);
                vti.setOnClickListener(this);
                llNewsContent.addView(vti);
            }
        } else {
            vNewsRoot.setVisibility(View.GONE);
        }

        // 小组
        List<VideoModel> videoList = userPage.video;
        llXiaozuContent.removeAllViews();
        if (!AppUtils.isCollectionEmpty(videoList)) {
            for (int i = 0; i < videoList.size(); i++) {
                VideoModel videoItem = videoList.get(i);
                if (videoItem == null) {
                    continue;
                }
                LayoutParams lp_match = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // The first video row sits flush with the section; every later row gets a 10 dp
                // top margin to separate it from the one above.
                if (i == 0) {
                    lp_match.setMargins(0, 0, 0, 0);
                } else {
                    lp_match.setMargins(0, AppUtils.dpToPx(10.0F), 0, 0);
                }
                ViewLiveItem380 vli = new ViewLiveItem380(this);
                vli.setLayoutParams(lp_match);
                vli.setData(videoItem);
                // Tagged with its model so onClick can check permission and play state.
                vli.setTag(videoItem);
                vli.setOnClickListener(this);
                llXiaozuContent.addView(vli);
            }
            rlXiaozuRoot.setVisibility(View.VISIBLE);
        } else {
            rlXiaozuRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Old-layout follow button state. It is hidden on the viewer's own page or when is_nofocususer
     * is anything but "0". Otherwise is_focus "1" shows the followed text and selected state,
     * which onClick reads to choose between following and the unfollow prompt.
     */
    private void updateAttentionButton(UserPageModel userPage) {
        if (teacherUserId.equals(currentUser.user_id)) {
            attentionButton.setVisibility(View.GONE);
        } else {
            if ("0".equals(userPage.user_info.is_nofocususer)) {
                if ("1".equals(userPage.is_focus)) {
                    attentionButton.setText(CommonUtils
                            .getAppString(R.string.attention_added));
                    attentionButton.setSelected(true);
                } else {
                    attentionButton.setText(CommonUtils
                            .getAppString(R.string.attention_to_add01));
                    attentionButton.setSelected(false);
                }
            } else {
                attentionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * EventBus calls this for every posted String. Only "buy" and "buySuccess" trigger a reload,
     * as a refresh without the loading indicator, so purchases made elsewhere show up on this
     * page.
     */
    public void onEvent(String event) {
        if ("buy".equals(event) || "buySuccess".equals(event)) {
            loadTeacherData(true, false);
        }
    }

    /**
     * Follow toggle in the action bar. Its selected flag is the follow state read by onClick and
     * postAttentionEvent.
     */
    private TextView attentionButton;

    /**
     * New-layout counterpart of updateAttentionButton with the checks nested the other way round.
     * The outcome matches: hidden for the viewer's own page or a non-"0" is_nofocususer, otherwise
     * text and selection follow is_focus.
     */
    private void refreshAttentionButton() {
        if ("0".equals(userPage.user_info.is_nofocususer)) {
            if (teacherUserId.equals(currentUser.user_id)) {
                attentionButton.setVisibility(View.GONE);
            } else {
                if ("1".equals(userPage.is_focus)) {
                    attentionButton.setText(CommonUtils
                            .getAppString(R.string.attention_added));
                    attentionButton.setSelected(true);
                } else {
                    attentionButton.setText(CommonUtils
                            .getAppString(R.string.attention_to_add01));
                    attentionButton.setSelected(false);
                }
            }
        } else {
            attentionButton.setVisibility(View.GONE);
        }
    }

    private void onRoomReady() {
    }

    /**
     * Reports a changed follow state and, when opened with fromMian, the "teacherBack" string
     * before super.onBackPressed() runs. The back arrow goes through here as well.
     */
    @Override
    public void onBackPressed() {
        if (attentionChanged) {
            postAttentionEvent();
        }
        if (fromMian) {
            de.greenrobot.event.EventBus.getDefault().post("teacherBack");
        }
        super.onBackPressed();
    }

    /**
     * Routing is by tag type first: a LiveListModel, String or VideoModel tag wins over the view
     * id, and only views with no tag or another tag type reach the id switch.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Object tag = view.getTag();
        if (tag instanceof LiveListModel) {
            final LiveListModel liveItem = (LiveListModel) tag;
            // A live item whose type is not "1" only shows the shared dialog's message. Type "1"
            // opens the question screen, except when vip_level is "1" and
            // AppUtils.isCurrentUserTopVip() is false, which shows the SVIP prompt instead.
            if (!"1".equals(liveItem.type)) {
                getLoadingDialog();
                attentionDialog.showMessage();
            } else {
                if ("1".equals(liveItem.vip_level)
                        && !AppUtils.isCurrentUserTopVip()) {
                    showSvipDialog();
                    return;
                }
                // 问答提问
                Intent intent = new Intent(this, HandleQuestionActivity.class);
                intent.putExtra("post_id", liveItem.post_id);
                intent.putExtra("post_title", "");
                intent.putExtra("intentReplyId", "zero");
                intent.putExtra("intentReplyReplyId", "zero");
                startActivity(intent);
            }
        } else if (tag instanceof String) {
            // The tag is a news id from the old layout's news rows.
            Intent intent = new Intent(this, BrowserActivity.class);
            String url = HttpUtils.formatUrl(AppConstants.URL_NEWS_DETAIL,
                    (String) tag);
            intent.putExtra("BROWSER_URL_INFO", url);
            intent.putExtra("SHARE_OPT_TYPE", 2);
            startActivity(intent);
        } else if (tag instanceof VideoModel) {
            final VideoModel videoModel = (VideoModel) tag;
            // Video taps pass several checks. permiss must be "1", or the purchase dialog opens. A
            // non-empty permiss_alert is shown as an error instead of playing. After that,
            // play_status "0" opens the recorded video and "1" or "2" opens the classroom group
            // chat; any other value does nothing.
            if ("1".equals(videoModel.permiss)) {
                if (TextUtils.isEmpty(videoModel.permiss_alert)) {
                    if ("0".equals(videoModel.play_status)) {
                        // 直播大厅录播
                        startActivity(new Intent(TeacherCenterActivity.this,
                                RecordVideoActivity.class).putExtra("video_model", videoModel));
                    } else if ("1".equals(videoModel.play_status)
                            || "2".equals(videoModel.play_status)) {
                        // Group chat needs the first classroom's group_id, so the tap is ignored
                        // when no page is loaded or it has no classroom.
                        if (userPage == null
                                || AppUtils.isCollectionEmpty(userPage.user_info.classroom)) {
                            return;
                        }
                        // 小组聊天
                        Intent ittGroupChat = new Intent(this, ClassRoomChatActivity.class);
                        ittGroupChat.putExtra("groupId",
                                userPage.user_info.classroom.get(0).group_id);
                        startActivity(ittGroupChat);
                    }
                } else {
                    CommonUtils.showErrorTip(TeacherCenterActivity.this,
                            videoModel.permiss_alert);
                }
            } else {
                // 没权限
                showPermissionDialog(videoModel);
            }
        } else {
            // Only views without a routing tag reach this switch; ids not listed here fall through
            // with no effect.
            switch (viewId) {
                case id.tag_first:
                case id.right_button:
                    // The button's selected flag gives the current state. Unselected follows at
                    // once; selected asks for confirmation first, and the dialog's confirm returns
                    // through onClick(LoadingDialog, int).
                    if (!view.isSelected()) {
                        // “关注”
                        requestFollow(true);
                    } else {
                        getLoadingDialog();
                        attentionDialog.setType(3);
                        attentionDialog.setContent("确定取消关注？", null)
                                .setConfirmText("确定").setCancelText("取消").setConfirmListener(this)
                                .show();
                    }
                    break;
                case id.left_image:
                    onBackPressed();
                    break;
                case id.ll_room_tab01:
                    // A tap on the tab already shown does nothing. Otherwise backgrounds, text
                    // selection and indicators swap, and the fragments are shown or hidden to
                    // match.
                    if (!planTabText.isSelected()) {
                        planTabLayout.setBackgroundColor(Color.WHITE);
                        secondTabLayout
                                .setBackgroundColor(CommonUtils.getAppColor(R.color.color_fcfcfc));
                        planTabText.setSelected(true);
                        secondTabText.setSelected(false);
                        planTabIndicator.setVisibility(View.VISIBLE);
                        secondTabIndicator.setVisibility(View.GONE);
                        MobclickAgent.onEvent(getApplicationContext(), "plan");
                        getSupportFragmentManager().beginTransaction().show(planFragment).hide(secondFragment).commitAllowingStateLoss();
                    }
                    break;
                case id.ll_room_tab02:
                    if (!secondTabText.isSelected()) {
                        planTabLayout
                                .setBackgroundColor(CommonUtils.getAppColor(R.color.color_fcfcfc));
                        secondTabLayout.setBackgroundColor(Color.WHITE);
                        planTabText.setSelected(false);
                        secondTabText.setSelected(true);
                        planTabIndicator.setVisibility(View.GONE);
                        secondTabIndicator.setVisibility(View.VISIBLE);
                        // The description fragment is created on the first switch and added in the
                        // same transaction that hides the plan fragment.
                        if (secondFragment == null) {
                            secondFragment = new TeacherDescFragment();
                            getSupportFragmentManager().beginTransaction().add(R.id.fl_root_content, secondFragment).hide(planFragment).commitAllowingStateLoss();
                        } else {
                            getSupportFragmentManager().beginTransaction().show(secondFragment).hide(planFragment).commitAllowingStateLoss();
                        }
                    }
                    break;
                case id.tv_teacher_desc:
                    // The teaching text is decoded twice. The first pass turns escaped markup into
                    // tags, and the second renders them: "&lt;b&gt;hi&lt;/b&gt;" becomes
                    // "<b>hi</b>", then bold "hi".
                    if (descDivider.getVisibility() != View.VISIBLE && userPage != null) {
                        teachExpView.setText(Html.fromHtml(Html.fromHtml(
                                userPage.user_info.teach_exp).toString()));
                    }
                    break;
                case id.tv_teach_plan:
                    // 计划
                    MobclickAgent.onEvent(getApplicationContext(), "plan");
                    // Passes the raw teach_plan as data and the teacher's nickname as the title.
                    startActivity(new Intent(this, TeacherPlanActivity.class)
                            .putExtra("data", userPage.user_info.teach_plan)
                            .putExtra("title", userPage.user_info.nickname));
                    break;
                case id.tvOptE:// 展开
                    teachExpView.toggle();// 切换展开状态
                    break;
                case id.ivTeacherList:// 全部
                    MobclickAgent.onEvent(getApplicationContext(), "live_list");
                    Intent liveListIntent = new Intent(this, LiveListActivity.class);
                    // Opens the full live list for this teacher's id, with optType 1.
                    liveListIntent.putExtra("optType", 1);
                    liveListIntent.putExtra("uid", teacherUserId);
                    startActivity(liveListIntent);
                    break;
            }
        }
    }

    /**
     * Most recent purchase dialog; its buy button dismisses it through this field.
     */
    private Dialog noPermissionDialog;

    /**
     * 没权限
     */
    private void showPermissionDialog(final VideoModel videoModel) {
        // A new dialog is built on each call. The alert text is rendered as HTML, and the button
        // shows the permiss_gold price before its label.
        noPermissionDialog = new Dialog(TeacherCenterActivity.this,
                R.style.mydialog_dialog);
        noPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noPermissionDialog.setContentView(R.layout.popup_xiaozu_no_permiss);
        TextView tv_msg = (TextView) noPermissionDialog
                .findViewById(R.id.tvPremissNotice);
        tv_msg.setText(Html.fromHtml(videoModel.permiss_alert));
        TextView btnBuyOpen = (TextView) noPermissionDialog
                .findViewById(R.id.tvPremissBuy);
        btnBuyOpen.setText(videoModel.permiss_gold + "金砖开通");
        btnBuyOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field points at the newest dialog, which is the one that owns this button.
                if (noPermissionDialog != null) {
                    noPermissionDialog.dismiss();
                    noPermissionDialog.cancel();
                }

                // Buys the video, sending the viewer's id, token and the video id.
                String url = AppConstants.URL_BUY_VIDEO;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", currentUser.user_id);
                params.put("gkptoken",
                        AppUtils.computeUserToken(currentUser.user_id));
                params.put("vid", videoModel.id);
                HttpUtils.getInstance().post(url, params,
                        new ResponseListener() {

                            @Override
                            public void onResponse(String json) {
                                StrRspModel strRspModel = HttpUtils
                                        .parseJson(json,
                                                StrRspModel.class);
                                // errcode "91" is checked before state, so that code leads to the
                                // not-enough-gold prompt whatever the state says. state "1" shows
                                // the server's message and reloads silently so the page reflects
                                // the purchase; anything else shows errmsg.
                                if (strRspModel == null) {
                                    CommonUtils
                                            .showErrorTip(TeacherCenterActivity.this,
                                                    R.string.info_json_error);
                                } else if ("91"
                                        .equals(strRspModel.errcode)) {
                                    showGoldNotEnoughDialog();
                                } else if ("1"
                                        .equals(strRspModel.state)) {
                                    CommonUtils
                                            .showSnackbar(TeacherCenterActivity.this,
                                                    strRspModel.res,
                                                    PromptType.SUCCESS);
                                    loadTeacherData(true, false);
                                } else {
                                    CommonUtils
                                            .showErrorTip(TeacherCenterActivity.this,
                                                    strRspModel.errmsg);
                                }
                            }
                        });

            }
        });
        noPermissionDialog.show();
    }

    private void showGoldNotEnoughDialog() {
        // Skipped once the activity is finishing, so no dialog is opened for a screen that is
        // closing.
        if (!isFinishing()) {
            // 金砖不足
            OnDialogClickListener mOnDialogClickListener = new LoadingDialog.OnDialogClickListener() {
                @Override
                public void onClick(LoadingDialog dialog, int what) {
                    dialog.dismiss();
                    // Only the confirm button opens the task screen. Any other click just closes
                    // the dialog.
                    if (what == LoadingDialog.BUTTON_CONFIRM) {
                        // 做任务
                        startActivity(new Intent(dialog.getContext(), UserMyTaskActivity.class));
                    }
                }
            };
            // One listener serves both confirm and cancel; its what argument tells them apart.
            new LoadingDialog(this, LoadingDialog.TYPE_NORMAL).setContent("金砖不足",
                    getResources().getString(R.string.gold_not_enough)).setCancelText("知道了").setConfirmText("做任务")
                    .setConfirmListener(mOnDialogClickListener).setCancelListener(mOnDialogClickListener).show();
        }
    }

    @Deprecated
    private void showSvipDialog() {
        // Reuses the shared dialog and switches it to the normal type. Only confirm gets a
        // listener here; it opens the VIP page in the browser with "showRight" set to false.
        LoadingDialog ld = getLoadingDialog();
        ld.setType(LoadingDialog.TYPE_NORMAL);
        ld.setContent("提示", "这是SVIP专享特权，只有SVIP才能进入");
        ld.setConfirmText("开通会员").setCancelText("知道啦").setConfirmListener(new LoadingDialog.OnDialogClickListener() {
            @Override
            public void onClick(LoadingDialog dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(TeacherCenterActivity.this, BrowserActivity.class).putExtra(
                        "BROWSER_URL_INFO", AppConstants.URL_OPEN_VIP).putExtra(
                        "showRight", false));
            }
        }).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 等待提示对话框
     */
    public LoadingDialog getLoadingDialog() {
        // Lazily creates one dialog and keeps it in attentionDialog. Follow progress, the unfollow
        // prompt, the SVIP prompt and live-item messages all share it, so each caller sets type
        // and content before showing it.
        if (attentionDialog == null) {
            attentionDialog = new LoadingDialog(this);
        }
        return attentionDialog;
    }


    private void postAttentionEvent() {
        Intent data = getIntent();
        // -1 means the launching screen passed no list position, and then nothing is posted.
        int attentionPosition = data.getIntExtra("attentionPosition", -1);
        if (attentionPosition != -1) {
            OnAttentionStateEvent event = new OnAttentionStateEvent();
            event.attentionPosition = attentionPosition;
            // Without a button, the event keeps its default attentionIsFocus.
            if (attentionButton != null) {
                if (attentionButton.isSelected()) {
                    event.attentionIsFocus = 1;
                } else {
                    event.attentionIsFocus = 0;
                }
            }
            de.greenrobot.event.EventBus.getDefault().post(event);
        }
    }

    private void requestFollow(final boolean isFollow) {
        getLoadingDialog();
        // Shows progress with a 20000 ms timeout, that is 20 seconds, while the request runs.
        attentionDialog.showWithTimeout(20000);
        String requestUrl;
        // Both branches log the same analytics event; only the endpoint differs.
        if (isFollow) {
            MobclickAgent.onEvent(getApplicationContext(), "follow_teacher");
            requestUrl = AppConstants.URL_FOLLOW;
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "follow_teacher");
            requestUrl = AppConstants.URL_UNFOLLOW;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", currentUser.user_id);
        params.put("gkptoken", AppUtils.computeUserToken(currentUser.user_id));
        params.put("fuid", teacherUserId);
        HttpUtils.getInstance().post(requestUrl, params,
                new ResponseListener() {

                    @Override
                    public void onResponse(String json) {
                        // The progress dialog is dismissed first. The result message below is
                        // shown only if the dialog still reports itself as showing.
                        if (attentionDialog != null) {
                            attentionDialog.dismiss();
                        }
                        StrRspModel strRspModel = HttpUtils
                                .parseJson(json,
                                        StrRspModel.class);
                        // Three outcomes: an unparsable answer shows a failure message, a non-"0"
                        // errcode shows the server's errmsg, and "0" shows success and updates
                        // local state. Type 1 is used for failures and type 2 for success, and
                        // each is dismissed after 500 ms.
                        if (strRspModel == null) {
                            if (attentionDialog != null && attentionDialog.isShowing()) {
                                if (isFollow) {
                                    attentionDialog.setContent("关注失败", null);
                                } else {
                                    attentionDialog.setContent("取消关注失败", null);
                                }
                                attentionDialog.setType(1);
                                attentionDialog.show();
                                attentionDialog.dismissDelayed(500L);
                            }
                        } else if (!"0".equals(strRspModel.errcode)) {
                            if (attentionDialog != null && attentionDialog.isShowing()) {
                                attentionDialog.setContent(strRspModel.errmsg, null);
                                attentionDialog.setType(1);
                                attentionDialog.show();
                                attentionDialog.dismissDelayed(500L);
                            }
                        } else {
                            if (attentionDialog != null && attentionDialog.isShowing()) {
                                if (isFollow) {
                                    attentionDialog.setContent("关注成功", null);
                                } else {
                                    attentionDialog.setContent("取消关注成功", null);
                                }
                                attentionDialog.setType(2);
                                attentionDialog.show();
                                attentionDialog.dismissDelayed(500L);
                            }
                            // On success, the button, the focus cache entry of kind "3" for this
                            // teacher, the changed flag and the stored follow count are all
                            // updated. Following saves the cache entry only when a first post id
                            // is known; unfollowing removes it unconditionally.
                            FocusCacheDao cacheDao = FocusCacheDao.getInstance();
                            if (isFollow) {
                                if (attentionButton != null) {
                                    attentionButton.setText(CommonUtils
                                            .getAppString(R.string.attention_added));
                                    attentionButton.setSelected(true);
                                }
                                if (!TextUtils.isEmpty(firstPostId)) {
                                    cacheDao.saveFocusByStrings("3",
                                            teacherUserId, firstPostId);
                                }
                            } else {
                                if (attentionButton != null) {
                                    attentionButton.setText(CommonUtils
                                            .getAppString(R.string.attention_to_add01));
                                    attentionButton.setSelected(false);
                                }
                                cacheDao.removeFocusByStrings("3",
                                        teacherUserId);
                            }
                            // Marks the change so that onBackPressed posts it for the screen that
                            // opened this one.
                            attentionChanged = true;
                            SpUtils.updateFocusNum(isFollow);
                        }
                    }
                }).setTag(toString());
    }

    /**
     * Confirm handler of the unfollow prompt. It turns the same dialog into a progress view, then
     * sends the unfollow request.
     */
    @Override
    public void onClick(LoadingDialog dialog, int what) {
        dialog.setType(LoadingDialog.TYPE_PROGRESS);
        dialog.setContent("取消中", null).show();
        requestFollow(false);
    }

    /**
     * 标题展示样式
     */
    public void setHeaderStyle(int newStyle) {
        headerStyle = newStyle;
    }

    /**
     * Headers styled 1 to 4 switch at 125, all others at 255. The bar turns opaque only when
     * scrolling crosses the threshold upward; with threshold 125, going from 120 to 130 does it.
     * Below the threshold the bar is transparent with alpha equal to scrollY, so 100 gives alpha
     * 100. At exactly the threshold, or while staying above it, nothing changes.
     */
    @Override
    public void onScrolled(int scrollY) {
        int threshold;
        if (headerStyle > 0 && headerStyle < 5) {
            threshold = 125;
        } else {
            threshold = 255;
        }
        TextView rightButton = actionBars.getRightButton();
        if (scrollY > threshold && lastScrollY < threshold) {
            // 标题栏变白色
            actionBars.setLineVisible(true);
            actionBars.getBackground().setAlpha(255);
            actionBars.setTitleColor(CommonUtils.getAppColor(R.color.black_grey));
            actionBars.getLeftImage().setImageResource(R.drawable.ic_back);
            // Only a button whose id is right_button is recoloured; any other right-hand button
            // keeps its colours.
            if (rightButton.getId() == R.id.right_button) {
                rightButton.setTextColor(CommonUtils
                        .getAppColor(R.color.title_text_left_color));
            }
        } else if (scrollY < threshold) {
            // 标题栏变透明
            actionBars.setLineVisible(false);
            actionBars.setTitleColor(Color.WHITE);
            actionBars.getLeftImage().setImageResource(R.drawable.ic_back_white);
            if (rightButton.getId() == R.id.right_button) {
                rightButton.setTextColor(Color.WHITE);
            }
            // Values under 60 give a fully clear bar. scrollY is below a threshold of at most 255
            // here, so the alpha stays between 0 and 254.
            actionBars.getBackground().setAlpha(scrollY < 60 ? 0 : scrollY);
        }
        lastScrollY = scrollY;
    }

    /**
     * Follows the expandable text's state: 0 hides the toggle, 1 shows it with the expand label,
     * and 2 with the collapse label. Any other value leaves the toggle as it is.
     */
    @Override
    public void onStateChanged(int newState) {
        switch (newState) {
            case 0:
                expandToggle.setVisibility(View.GONE);
                break;
            case 1:
                expandToggle.setVisibility(View.VISIBLE);
                expandToggle.setText("展开更多");
                break;
            case 2:
                expandToggle.setVisibility(View.VISIBLE);
                expandToggle.setText("收缩");
                break;
        }
    }
}
