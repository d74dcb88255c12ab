/*
 * Shows one major's detail page: a list header with name, degree, study length, expandable intro,
 * follow toggle and share button, and below it a ListView whose row 0 is an in-list tab bar and
 * whose other rows depend on the selected tab (job prospect, schools offering the major, or salary
 * statistics). loadMajorDetail builds a URL from majorId and the stored user, reads or fetches
 * JSON through InterfaceCacheDao and HttpUtils, and renderDetail fills the header and majorDetail.
 * The inner MajorInfoAdapter reads majorDetail, selectedSalary, schoolList and expandState
 * straight from the activity, so those fields are shared state and each change to them is followed
 * by notifyDataSetChanged. The selected tab lives in the adapter's tabType and is mirrored by the
 * floating RadioGroup tabGroup, which onScroll shows once the in-list tab row scrolls away.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.chart.model.ChartPoint;
import com.jalsaza.chart.model.LineSet;
import com.jalsaza.chart.view.ChartView;
import com.jalsaza.chart.view.LineChartView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeMajorStat;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel.MajorCityTopBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel.MajorDegreeBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel.MajorRatioBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel.MajorSalaryBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel.MajorSalaryStairBase;
import com.jalsaza.universitystrategy.model.interfaceModel.QueryAademyBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.QueryAademyModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.MyExpandableTextView;
import com.jalsaza.universitystrategy.widget.ViewPrograssBarArea;
import com.jalsaza.universitystrategy.widget.ViewPrograssBarPercent;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业详情界面
 */
public class MajorQueryInfoActivity extends BaseLoadActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, OnLoadMoreListener {

    /** 专业id */
    public String majorId = "";

    /**
     * Detail request URL. loadMajorDetail rewrites it to the "0" variant when a cache exists, and
     * DetailResponseCallback saves the response under it only when no cache existed, so a save
     * lands under the "1" URL that the cache lookup in loadMajorDetail reads.
     */
    String requestUrl;

    @Override
    public int setContentView() {
        return R.layout.activity_majorquery_info;
    }

    /**
     * 图表的总宽度
     */
    private int chartWidth;

    /**
     * Reads the major id from the "major_id" intent extra and precomputes the bar width used by
     * the area ranking. A missing extra leaves majorId null, which loadMajorDetail treats like an
     * empty id and skips all loading.
     */
    @Override
    protected void initData() {
        majorId = getIntent().getStringExtra("major_id");
        setLoading(false);
        // 图表总宽度等于屏幕宽度的0.4减去40dp
        chartWidth = (int) (AppUtils.getScreenWidth() * 0.4 - AppUtils.dpToPx(10 * 2 + 20));

        setActionBarEnabled(false);
        // Must exist before any salary row is bound, because bindSalary reads its flags without a
        // null check. A new instance starts with all four ranking sections collapsed.
        expandState = new ExpandState();
    }

    /**
     * Wires the header, tab bar and list, then starts loading. The order matters because
     * loadMajorDetail creates the adapter and needs listView and swipeLayout already found.
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        getWindow().setStatusBarColor(Color.GRAY);

        // Gives the main content a 10 dp side and top margin with no bottom margin, by editing its
        // existing RelativeLayout params in place.
        View paddingView = findViewById(R.id.RlMajorContent);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) paddingView.getLayoutParams();
        int padding = AppUtils.dpToPx(10);
        lp.setMargins(padding, padding, padding, 0);
        paddingView.setLayoutParams(lp);

        // Pull-to-refresh is not used here. Load-more starts off and is switched on only while the
        // schools tab is selected, where onLoadMore pages the school list.
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnLoadMoreListener(this);

        // 获取控件
        listView = (ListView) findViewById(R.id.major_info_test_list);

        // 头部视图中的控件
        View head = View.inflate(this, R.layout.view_majorquer_info_headview, null);

        // These views sit inside the inflated header, so they are looked up on head rather than on
        // the activity.
        introText = (MyExpandableTextView) head.findViewById(R.id.major_detail_expandable_TextView);
        shareButton = (LinearLayout) head.findViewById(R.id.llShare);

        attentionView = (TextView) head.findViewById(R.id.tvMajorAttention);

        majorNameView = (TextView) head.findViewById(R.id.major_query_detail_major_name);

        employRankView = (TextView) head.findViewById(R.id.major_query_detail_rank_employment);
        averageSalaryView = (TextView) head.findViewById(R.id.major_query_detail_average_salary);
        degreeView = (TextView) head.findViewById(R.id.major_query_detail_degree);
        studyTimeView = (TextView) head.findViewById(R.id.major_query_detail_study_time);

        // The header takes list position 0, so every adapter position is shifted by one: adapter
        // row p appears at list position p + 1, which onItemClick has to undo.
        listView.addHeaderView(head);
        tabGroup = (RadioGroup) findViewById(R.id.llTopFloat);
        // The default tab is checked before the listener is attached a few lines below, so no
        // onCheckedChanged call fires here while adapter is still null.
        tabGroup.check(R.id.tab1);
        tab1Button = (RadioButton) findViewById(R.id.tab1);
        tab2Button = (RadioButton) findViewById(R.id.tab2);
        tab3Button = (RadioButton) findViewById(R.id.tab3);
        tabGroup.setOnCheckedChangeListener(this);
        shareButton.setOnClickListener(this);
        attentionView.setOnClickListener(this);

        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        // Runs after every view field is assigned, because it creates the adapter and starts the
        // detail load.
        loadMajorDetail();
    }



    /**根据列表的滚动动态显示浮动的tab栏*/
    private RadioGroup tabGroup;
    /**就业前景*/
    private RadioButton tab1Button;
    /**开设学校*/
    private RadioButton tab2Button;
    /**薪酬*/
    private RadioButton tab3Button;

    //region 头部控件
    /**专业简介 */
    private MyExpandableTextView introText;
    /**关注、取消关注*/
    TextView attentionView;
    /** 专业名称 */
    private TextView majorNameView;
    /** 就业排名 */
    private TextView employRankView;
    /** 平均薪酬 */
    private TextView averageSalaryView;
    /** 学位授予 */
    private TextView degreeView;
    /** 学制模式 */
    private TextView studyTimeView;
    /** 分享按钮 */
    private LinearLayout shareButton;
    /** 加载更多布局 */
    SwipeToLoadLayout swipeLayout;

    /**
     * Holds the header plus the adapter rows. Its scroll events drive the floating tab bar and its
     * item clicks open a school.
     */
    private ListView listView;
    //endregion

    private String cachedIntro;

    //region 全局属性

    private UserInfoModelNew currentUser;
    /** 专业详细信息实体类 */
    MajorQuerIntroModel majorDetail;
    /** 缓存的专业详情数据 */
    private MajorQuerIntroModel cachedDetail;
    /**
     * Salary block shown on the salary tab. It stays null until that tab is entered with a
     * non-empty major_salary list, is set to the first element of that list, and while it is null
     * bindSalary shows the empty layout.
     */
    private MajorQuerIntroModel.MajorSalaryModel selectedSalary;
    /** 院校列表实体类 */
    private QueryAademyModel schoolListResponse;
    /**
     * Accumulates school pages for the schools tab. Adapter row p (p ≥ 1) shows element p - 1, and
     * the list's size is the offset sent with the next page request.
     */
    ArrayList<QueryAademyBaseModel> schoolList;
    /**
     * Created in loadMajorDetail with tab type 1. Its tabType is the record of which tab's rows
     * are shown.
     */
    MajorInfoAdapter adapter;
    /**
     * Shared expand/collapse flags for the four salary ranking sections, flipped by the adapter's
     * onClick and read by bindSalary.
     */
    private ExpandState expandState;
    /** 加载及登录提示对话框 */
    LoadingDialog loadingDialog;

    //endregion

    private void loadMajorDetail() {
        // The user is re-read on each load because its user_id and the token computed from it go
        // into every URL. currentUser is dereferenced without a check here and in loadSchools, so
        // it must be non-null.
        currentUser = SpUtils.getUserInfo();
        cachedIntro = "";

        // Starts empty, so getCount reports one row on the schools tab until a page arrives.
        schoolList = new ArrayList<QueryAademyBaseModel>();

        // Creating a fresh adapter puts the list on the job prospect tab.
        adapter = new MajorInfoAdapter(1, this);
        listView.setAdapter(adapter);

        // An empty or null majorId skips loading entirely: no dialog, no request, and the header
        // keeps its layout defaults.
        if (!TextUtils.isEmpty(majorId)) {
            // The last format argument "1" marks the variant whose successful response is cached.
            // The cache is keyed by this exact URL string, user id and token included.
            requestUrl = String.format(AppConstants.MAJOR_DETAIL_URL,
                    majorId, currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id),
                    "1");

            // Three cases follow: no cache and offline returns at once; cache and offline renders
            // the cache without a request; otherwise a request is made, using the "0" variant when
            // a cache exists.
            String cache = InterfaceCacheDao.getInstance().getJson(requestUrl);
            if (TextUtils.isEmpty(cache)) {
                // With neither cache nor network, nothing is shown beyond stopping the refresh
                // indicator, and no error tip is raised.
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils.stopRefreshing(swipeLayout);
                    return;
                }
                //没有缓存并且有网络则继续进行网络请求
            } else {
                // cachedDetail is still null at this point, so renderDetail takes the plain parse
                // path and shows the cached JSON as it is.
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils.stopRefreshing(swipeLayout);
                    renderDetail(cache);
                    return;
                }

                // The parsed cache is kept so renderDetail can copy job_prospect, intro and
                // major_salary from it into the fresh "0" response. Because cachedDetail is then
                // non-null, the "0" response is not saved.
                cachedDetail = HttpUtils.parseJson(cache, MajorQuerIntroModel.class);
                requestUrl = String.format(AppConstants.MAJOR_DETAIL_URL,
                        majorId, currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id),
                        "0");
            }

            // One dialog instance is reused for both loading and the login prompt.
            // DetailResponseCallback dismisses it on success and on error.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show(300000, "加载中..", false);

            // The activity is the request tag, so every request from this page shares one tag.
            HttpUtils.getInstance().request(requestUrl, new DetailResponseCallback(this))
                    .setTag(this);
        }
    }


    /**
     * Parses json into majorDetail and fills the header. When a cache was loaded, the three large
     * fields come from cachedDetail instead of json.
     */
    private void renderDetail(String json) {
        // Merge path, taken for a "0" response after cachedDetail was loaded. The response gives
        // fresh small fields such as is_focus, while the cache supplies job_prospect, intro and
        // major_salary.
        if (cachedDetail != null) {
            majorDetail = HttpUtils.parseJson(json,
                    MajorQuerIntroModel.class);
            // A response that fails to parse or has no res returns silently on this path, without
            // the error tip the other path shows.
            if (majorDetail == null || majorDetail.res == null) {
                return;
            }
            LogUtil.debug(getClass().getSimpleName(), "大学详情：==>使用了本地缓存数据！");
            // Together with the next two lines, this overwrites the three fields even when the new
            // response carries values for them, so the cached copy wins.
            majorDetail.res.job_prospect = cachedDetail.res.job_prospect;
            majorDetail.res.intro = cachedDetail.res.intro;
            majorDetail.res.major_salary = cachedDetail.res.major_salary;
        } else {
            majorDetail = HttpUtils.parseJson(json,
                    MajorQuerIntroModel.class);
        }

        // A parse failure or missing res shows the generic JSON error tip. A parsed response with
        // a non-"0" errcode shows the server's errmsg instead and leaves the header unchanged.
        if (majorDetail != null && majorDetail.res != null) {

            if (!"0".equals(majorDetail.errcode)) {
                CommonUtils.showErrorTip(this, majorDetail.errmsg);
                return;
            }

            majorNameView.setText(majorDetail.res.major_name);

            degreeView.setText(majorDetail.res.degree);

            studyTimeView.setText(majorDetail.res.study_time);

            introText.setText(majorDetail.res.intro);
            cachedIntro = majorDetail.res.intro;

            // An empty or null intro hides the expandable text view, so no blank block remains in
            // the header.
            if (TextUtils.isEmpty(majorDetail.res.intro)) {
                introText.setVisibility(View.GONE);
            } else {
                introText.setVisibility(View.VISIBLE);
            }
            employRankView.setText(majorDetail.res.employ_rank);

            averageSalaryView.setText(majorDetail.res.salary_avg);

            //专业是否关注的逻辑处理
            if ("1".equals(majorDetail.res.is_focus.trim())) {
                // is_focus is trimmed and compared with "1". The button's selected state records
                // the follow state, and onClick requests the opposite of it.
                attentionView.setText(CommonUtils.getAppString(R.string.attention_added));
                attentionView.setSelected(true);
            } else {
                attentionView.setText(CommonUtils.getAppString(R.string.attention_to_add01));
                attentionView.setSelected(false);
            }

            // Rebuilding the rows puts the list back on the job prospect tab after each successful
            // render.
            refreshAdapter();
        } else {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        }
    }

    /**
     * Forces tab type 1 and redraws, so the content row shows the job prospect from majorDetail.
     */
    private void refreshAdapter() {
        adapter.setTabType(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Renders cached JSON for cacheUrl according to type: 0 detail, 1 job prospect, 2 school page,
     * 3 salary. Within this class it is called only from loadSchools, with type 2, when offline.
     */
    private void loadByType(String cacheUrl, int type, boolean isInit) {

        String json = InterfaceCacheDao.getInstance().getJson(cacheUrl);

        // Types 1 and 3 only redraw from data already in memory; the cached JSON just has to
        // exist.
        if(!TextUtils.isEmpty(json)){

            switch (type) {
                case 0 :
                    renderDetail(json);
                    break;
                case 1 :
                    refreshAdapter();
                    break;
                case 2 :
                    renderSchools(json,isInit);
                    break;
                case 3 :
                    adapter.setTabType(3);
                    adapter.notifyDataSetChanged();
                    break;
            }

        }else {

            // With no cache, only type 0 reacts, by hiding the intro. For type 2 the school list
            // stays as it was, which is empty after a reset.
            switch (type) {
                case 0 :
                    introText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 选中状态改变的监听器
     * @param group 组
     * @param checkedId 选中子项目的id
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any tab switch first ends a pending load-more indicator.
        CommonUtils.stopRefreshing(swipeLayout);
        // This switches the adapter mode and load-more, and also fetches the first school page or
        // chooses selectedSalary when a tab is entered from the floating tab bar.
        switch (checkedId) {
            // Tab 1 only redraws; its content comes from majorDetail already in memory.
            case R.id.tab1 :
                swipeLayout.setLoadMoreEnabled(false);
                adapter.setTabType(1);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tab2 :
                swipeLayout.setLoadMoreEnabled(true);
                // When the adapter's onClick switched to tab 2, it set tabType to 2 before
                // checking the radio button, so this test stops a second first-page request. A tap
                // on the floating bar reaches here with another type and loads page one.
                if (adapter.getTabType() != 2) {
                    loadSchools(true);
                }
                adapter.setTabType(2);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tab3 :
                swipeLayout.setLoadMoreEnabled(false);
                // Picks the first salary block each time the tab is entered. With no salary data,
                // selectedSalary keeps its earlier value (null on first entry), and the row shows
                // its empty layout.
                if (majorDetail != null && majorDetail.res != null
                        && !AppUtils.isCollectionEmpty(majorDetail.res.major_salary)) {
                    selectedSalary = majorDetail.res.major_salary.get(0);
                }
                adapter.setTabType(3);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 点击事件的监听器
     * @param v 当前点击的控件
     */
    @Override
    public void onClick(View v) {
        // Handles clicks on the two header controls registered in initView.
        switch (v.getId()) {
            case R.id.llShare : //分享点击事件
                shareMajor();
                break;
            case R.id.tvMajorAttention: //关注按钮的点击事件
                // The selected state mirrors the current follow state, so passing its negation
                // asks to follow when not followed and to unfollow when followed.
                toggleFollow(!v.isSelected());
                break;
        }
    }

    /**
     * Needs a network connection and a loaded major; without details the click does nothing and
     * shows no tip. The share link is built from majorId, and the text is the intro, which may be
     * empty.
     */
    private void shareMajor() {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(this, R.string.has_no_network);
        } else if (majorDetail != null && majorDetail.res != null && !TextUtils.isEmpty(majorId)) {
            // Records the share as an analytics event before the dialog opens.
            MobclickAgent.onEvent(this, "share_major");
            new ShareDialog(this).setTitle("高考帮推荐专业——" + majorDetail.res.major_name)
                    .setText(majorDetail.res.intro).setImageType(0)
                    .setShareUrl(String.format(AppConstants.MAJOR_SHARE_URL, majorId))
                    .setImageUrl("").show();
        }
    }

    /**
     * followed is the desired new state. Login is checked first, then the change is sent only once
     * majorDetail has loaded.
     */
    private void toggleFollow(boolean followed) {

        // Logged-out users get the login prompt from the shared dialog, which is created here if
        // no load has created it yet.
        if (!AppUtils.isUserLoggedIn()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(MajorQueryInfoActivity.this);
            }
            loadingDialog.showLogin();
            return;
        }

        // 关注或取消关注
        if (majorDetail != null && majorDetail.res != null && !TextUtils.isEmpty(majorId)) {
            MobclickAgent.onEvent(getApplicationContext(), "follow_major");
            // Re-read so that a login completed since the page opened supplies a current user_id.
            currentUser = SpUtils.getUserInfo();
            AppUtils.changeMajorStatus(this, majorId, currentUser.user_id, followed, new
                FollowResponseCallback(MajorQueryInfoActivity.this));
        }
    }

    /**
     * Called by swipeLayout only while load-more is enabled, that is, while the schools tab is
     * selected.
     */
    @Override
    public void onLoadMore() {
        loadSchools(false);
    }

    /**
     * Requests one page of schools, offset by the number already held. isInit starts again from
     * offset 0.
     */
    private void loadSchools(boolean isInit) {
        if (isInit) {
            // Clearing before the request makes the offset 0 and empties the rows until the first
            // page arrives.
            schoolList.clear();
        }
        // Example: if 40 schools are held, pos is 40 and the URL asks from offset 40. Each offset
        // forms its own URL and so its own cache key.
        int pos = schoolList.size();

        //请求地址
        String requestUrl = String.format(AppConstants.MAJOR_SCHOOL_LIST_URL, majorId, pos, currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id));

        // Offline, a first page falls back to the copy cached for the offset-0 URL, while a later
        // page only shows the no-network tip.
        if (!AppUtils.isNetworkConnected()) {
            swipeLayout.setLoadingMore(false);
            if (isInit) {
                loadByType(requestUrl,2, isInit);
            } else {
                CommonUtils.showErrorTip(MajorQueryInfoActivity.this,
                        R.string.has_no_network);
            }
        } else { //有网络则开始请求
            // On success the callback resets load-more, renders the page and caches it under this
            // URL.
            HttpUtils.getInstance()
                    .request(requestUrl, new SchoolListResponseCallback(this, requestUrl, isInit))
                    .setTag(this);
        }
    }

    /**
     * Parses one page into schoolListResponse. With reset the page replaces the list; otherwise it
     * is appended.
     */
    private void renderSchools(String json, boolean reset) {
        schoolListResponse = HttpUtils.parseJson(json,
                QueryAademyModel.class);
        if (schoolListResponse != null && schoolListResponse.res != null) {
            // A non-"0" errcode shows errmsg and keeps the current rows.
            if (!"0".equals(schoolListResponse.errcode)) {
                CommonUtils.showErrorTip(this, schoolListResponse.errmsg);
                return;
            }

            // An empty or null page means no more results: a warning snackbar is shown and the
            // list is kept, so further load-more calls ask for the same offset again.
            if (AppUtils.isCollectionEmpty(schoolListResponse.res.school_list)) {
                CommonUtils.showSnackbar(MajorQueryInfoActivity.this, R.string.info_nomore_string,
                        PromptType.WARNING);
            } else {
                // reset is the request's isInit flag, so a first page replaces the list instead of
                // appending to it.
                if (reset) {
                    schoolList.clear();
                }
                // New rows go after the held ones, which keeps the positions of rows already shown
                // stable.
                schoolList.addAll(schoolListResponse.res.school_list);
                adapter.notifyDataSetChanged();
            }

        } else {
            CommonUtils.showErrorTip(MajorQueryInfoActivity.this, R.string.info_json_error);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** 根据第一个可见项显示或隐藏浮动的tab栏 */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Position 0 is the header and 1 the in-list tab row. The floating bar appears once the
        // first visible item is 2 or beyond, meaning the in-list tab row has scrolled off the top.
        if (firstVisibleItem > 1) {

            // Only the button matching the adapter's type is painted as selected; the other
            // buttons keep whatever colours they already have.
            int type = adapter.getTabType();
            if (type == 1) {
                tab1Button.setBackgroundColor(getResources().getColor(R.color.white));
                tab1Button.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_select));
            } else if (type == 2) {
                tab2Button.setBackgroundColor(getResources().getColor(R.color.white));
                tab2Button.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_select));
            } else if (type == 3) {
                tab3Button.setBackgroundColor(getResources().getColor(R.color.white));
                tab3Button.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_select));
            }

            tabGroup.setVisibility(View.VISIBLE);
        } else {
            tabGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only school rows open another screen; the content rows of tabs 1 and 3 ignore clicks.
        if (adapter.getTabType() == 2) {
            // Subtracting one for the header and one for the tab row gives the school index: the
            // first school sits at list position 2 and maps to index 0. The header and tab row
            // give negative values and are ignored.
            int realPos = position - 2;
            if (realPos < 0 || realPos >= schoolList.size()) {
                return;
            }
            MobclickAgent.onEvent(getApplicationContext(), "college_detail");
            // Opens the school detail page, passing the school's uni_id under the "UNI_ID_FLAG"
            // extra.
            QueryAademyBaseModel school = schoolList.get(realPos);
            Intent intent = new Intent(MajorQueryInfoActivity.this,
                    SchoolInfoActivity.class);
            intent.putExtra("UNI_ID_FLAG",
                    school.uni_id);
            startActivity(intent);
        }
    }

    /**
     * Supplies the rows under the header: row 0 is the tab row and the other rows show the content
     * of tabType. It is also the click listener for the tab views, the job direction arrow and the
     * salary ranking toggles in each row.
     */
    class MajorInfoAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;

        /**
         * 1 job prospect, 2 schools, 3 salary. It is changed by setTabType and by this adapter's
         * onClick, and read by getCount and getView.
         */
        private int tabType;

        public MajorInfoAdapter(int tabType, Context context) {
            this.context = context;
            this.tabType = tabType;
        }

        public void setTabType(int tabType) {
            this.tabType = tabType;
        }

        public int getTabType() {
            return this.tabType;
        }

        /**
         * Tabs 1 and 3 have the tab row plus one content row. Tab 2 has the tab row plus one row
         * per school, so 15 schools give 16 rows and an empty list gives 1.
         */
        @Override
        public int getCount() {
            switch (tabType) {
                case 1:
                case 3:
                    return 2;
                default:
                    if (AppUtils.isCollectionEmpty(schoolList)) {
                        return 1;
                    }
                    return schoolList.size() + 1;
            }
        }

        /**
         * Rows carry no item objects; the position stands for the item, and onItemClick works from
         * positions directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 使用 ViewHolder 增加效率
            final MajorInfoHolder holder;
            // Every row uses one layout holding all four sections, so a recycled view can serve
            // any row. The holder keeps the lookups so they run only once per view.
            if (convertView == null) {

                holder = new MajorInfoHolder();

                convertView = View
                    .inflate(context, R.layout.adapter_majorinfo_item, null);

                holder.tabsLayout = (LinearLayout) convertView.findViewById(R.id.major_info_tabs);
                holder.introduceLayout = (LinearLayout) convertView.findViewById(R.id.intruduce);
                holder.salaryLayout = (LinearLayout) convertView.findViewById(R.id.opensalary);
                holder.schoolLayout = (RelativeLayout) convertView.findViewById(R.id.openschool);

                holder.salaryEmptyLayout = (RelativeLayout) convertView.findViewById(R.id.rlSalaryEmpty);
                holder.salaryContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_salary_content);
                holder.directionEmptyLayout = (RelativeLayout) convertView.findViewById(R.id.rlDirectEmpty);
                holder.directionContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_direct_content);
                holder.tab1View = (TextView) convertView.findViewById(R.id.tab1);
                holder.tab2View = (TextView) convertView.findViewById(R.id.tab2);
                holder.tab3View = (TextView) convertView.findViewById(R.id.tab3);
                holder.areaRankLayout = (LinearLayout) convertView.findViewById(R.id.ll_rank_area);
                holder.moneyRankLayout = (LinearLayout) convertView.findViewById(R.id.ll_rank_money);
                holder.experienceRankLayout = (LinearLayout) convertView.findViewById(R.id.ll_rank_experience);
                holder.educationRankLayout = (LinearLayout) convertView.findViewById(R.id.ll_rank_education);

                holder.areaArrow = (ImageView) convertView.findViewById(R.id.loadmore_salary_rank_area);
                holder.moneyArrow = (ImageView) convertView.findViewById(R.id.loadmore_salary_rank_money);
                holder.experienceArrow = (ImageView) convertView.findViewById(R.id.loadmore_salary_rank_experience);
                holder.educationArrow = (ImageView) convertView.findViewById(R.id.loadmore_salary_rank_education);

                holder.areaToggleRl =
                    (RelativeLayout) convertView.findViewById(R.id.rl_loadmore_salary_rank_area);
                holder.moneyToggleRl =
                    (RelativeLayout) convertView.findViewById(R.id.rl_loadmore_salary_rank_money);
                holder.experienceToggleRl =
                    (RelativeLayout) convertView
                        .findViewById(R.id.rl_loadmore_salary_rank_experience);
                holder.educationToggleRl =
                    (RelativeLayout) convertView
                        .findViewById(R.id.rl_loadmore_salary_rank_education);

                holder.areaLine = convertView.findViewById(R.id.line_area_2);
                holder.moneyLine = convertView.findViewById(R.id.line_money_2);
                holder.experienceLine = convertView.findViewById(R.id.line_experience_2);

                holder.salaryAverageText = (TextView) convertView.findViewById(R.id.salary_chart_average);
                holder.salaryAverageContent = (LinearLayout) convertView.findViewById(R.id.ll_salary_average_content);
                holder.areaRankContent =
                    (LinearLayout) convertView.findViewById(R.id.ll_rank_area_content);
                holder.salaryRankContent =
                    (LinearLayout) convertView.findViewById(R.id.ll_rank_salary_content);
                holder.experienceRankContent =
                    (LinearLayout) convertView
                        .findViewById(R.id.ll_rank_experience_content);
                holder.educationRankContent =
                    (LinearLayout) convertView
                        .findViewById(R.id.ll_rank_education_content);

                holder.areaToggleLl =
                    (LinearLayout) convertView.findViewById(R.id.ll_loadmore_salary_rank_area);
                holder.moneyToggleLl =
                    (LinearLayout) convertView.findViewById(R.id.ll_loadmore_salary_rank_money);
                holder.experienceToggleLl =
                    (LinearLayout) convertView
                        .findViewById(R.id.ll_loadmore_salary_rank_experience);
                holder.educationToggleLl =
                    (LinearLayout) convertView
                        .findViewById(R.id.ll_loadmore_salary_rank_education);
                holder.salaryChartLayout =
                    (LinearLayout) convertView.findViewById(R.id.ll_salary_chart);
                holder.directionArrow =
                    (ImageView) convertView.findViewById(R.id.loadmore_employment_direction);
                holder.directionText =
                    (TextView) convertView.findViewById(R.id.employment_direction);
                holder.schoolAttentionText =
                    (TextView) convertView.findViewById(R.id.tvSchoolAttentionInMajorInfo);
                holder.schoolNameText =
                    (TextView) convertView.findViewById(R.id.major_query_detail_academy_name);

                holder.is211Text =
                    (TextView) convertView.findViewById(R.id.major_query_detail_academy_is211);
                holder.is985Text =
                    (TextView) convertView.findViewById(R.id.major_query_detail_academy_is985);
                holder.schoolNumberText =
                    (TextView) convertView.findViewById(R.id.major_query_detail_academy_number);
                holder.uniLevelText =
                    (TextView) convertView
                        .findViewById(R.id.major_query_detail_academy_uni_level);

                convertView.setTag(holder);
            } else {
                holder = (MajorInfoHolder) convertView.getTag();
            }

            // 初始化
            holder.tabsLayout.setVisibility(View.GONE);
            holder.introduceLayout.setVisibility(View.GONE);
            holder.salaryLayout.setVisibility(View.GONE);
            holder.schoolLayout.setVisibility(View.GONE);

            // With all four sections hidden just above, each bind shows at most one, so a recycled
            // view never keeps a section from the row it held before. Row 0 shows the tab bar with
            // only the current tab highlighted.
            if (position == 0) { // 显示tab
                holder.tabsLayout.setVisibility(View.VISIBLE);

                // 重置他们的颜色
                holder.tab1View.setBackgroundColor(CommonUtils.getAppColor(R.color.major_detail_tablehost_title_normal));
                holder.tab2View.setBackgroundColor(CommonUtils.getAppColor(R.color.major_detail_tablehost_title_normal));
                holder.tab3View.setBackgroundColor(CommonUtils.getAppColor(R.color.major_detail_tablehost_title_normal));
                holder.tab1View.setTextColor(CommonUtils.getAppColor(R.color.major_detail_tablehost_title_text_normal));
                holder.tab2View.setTextColor(CommonUtils.getAppColor(R.color.major_detail_tablehost_title_text_normal));
                holder.tab3View.setTextColor(CommonUtils.getAppColor(R.color.major_detail_tablehost_title_text_normal));

                // 把当前的tab设置成点击时的颜色
                if (tabType == 1) {
                    holder.tab1View.setBackgroundColor(CommonUtils.getAppColor(R.color.white));
                    holder.tab1View.setTextColor(CommonUtils.getAppColor(R.color.major_detail_tablehost_title_text_select));
                } else if (tabType == 2) {
                    holder.tab2View.setBackgroundColor(CommonUtils.getAppColor(R.color.white));
                    holder.tab2View.setTextColor(CommonUtils.getAppColor(R.color.major_detail_tablehost_title_text_select));
                } else if (tabType == 3) {
                    holder.tab3View.setBackgroundColor(CommonUtils.getAppColor(R.color.white));
                    holder.tab3View.setTextColor(CommonUtils.getAppColor(R.color.major_detail_tablehost_title_text_select));
                }
            } else {
                // Rows after 0 show the section for the current tab; for tabs 1 and 3 that is row
                // 1 only.
                if (tabType == 1) {
                    holder.introduceLayout.setVisibility(View.VISIBLE);
                    bindJobProspect(holder);
                } else if (tabType == 2) {
                    holder.schoolLayout.setVisibility(View.VISIBLE);
                    bindSchoolItem(holder, position);
                    // A new listener per bind captures this row's position, since a recycled
                    // attention view would otherwise keep the position of its earlier row.
                    holder.schoolAttentionText.setOnClickListener(new AttentionClickListener(position));
                } else if (tabType == 3) {
                    holder.salaryLayout.setVisibility(View.VISIBLE);
                    bindSalary(holder);
                }
            }

            // 添加点击事件
            holder.tab1View.setOnClickListener(this);
            // Listeners are set on each bind whatever the tab, because a recycled view may switch
            // sections. They all go to this adapter's onClick, which dispatches by view id.
            holder.tab2View.setOnClickListener(this);
            holder.tab3View.setOnClickListener(this);

            holder.directionArrow.setOnClickListener(this);

            // 以下为薪酬
            holder.areaArrow.setOnClickListener(this);
            holder.moneyArrow.setOnClickListener(this);
            holder.experienceArrow.setOnClickListener(this);
            holder.educationArrow.setOnClickListener(this);

            holder.areaToggleLl.setOnClickListener(this);
            holder.moneyToggleLl.setOnClickListener(this);
            holder.experienceToggleLl.setOnClickListener(this);
            holder.educationToggleLl.setOnClickListener(this);

            holder.areaToggleRl.setOnClickListener(this);
            holder.moneyToggleRl.setOnClickListener(this);
            holder.experienceToggleRl.setOnClickListener(this);
            holder.educationToggleRl.setOnClickListener(this);

            return convertView;
        }

        /**
         * Fills a school row from schoolList[position - 1]. Out-of-range positions leave the row's
         * earlier texts as they were.
         */
        private void bindSchoolItem(final MajorInfoHolder holder, final int position) {
            if (schoolList != null && position - 1 >= 0
                    && position - 1 < schoolList.size()) {
                QueryAademyBaseModel school = schoolList.get(position - 1);

                holder.schoolNameText.setText(school.uni_name);

                // is_focus "1" marks a followed school, and the selected state drives the button's
                // look.
                if ("1".equals(school.is_focus)) {
                    holder.schoolAttentionText.setText(CommonUtils.getAppString(R.string.attention_added));
                    holder.schoolAttentionText.setSelected(true);
                } else {
                    holder.schoolAttentionText.setText(CommonUtils.getAppString(R.string.attention_to_add01));
                    holder.schoolAttentionText.setSelected(false);
                }

                if ("1".equals(school.is_985)) {
                    holder.is985Text.setVisibility(View.VISIBLE);
                } else {
                    holder.is985Text.setVisibility(View.GONE);
                }
                if ("1".equals(school.is_211)) {
                    holder.is211Text.setVisibility(View.VISIBLE);
                } else {
                    holder.is211Text.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(school.uni_level)) {
                    holder.uniLevelText.setVisibility(View.VISIBLE);
                    holder.uniLevelText.setText(school.uni_level);
                } else {
                    holder.uniLevelText.setVisibility(View.GONE);
                }
                // Shows the 1-based rank, which equals the adapter position because row 0 is the
                // tab row.
                holder.schoolNumberText.setText(position + "");
            }
        }

        /**
         * A null job_prospect shows the empty layout, while an empty string still shows the
         * content layout with no text.
         */
        private void bindJobProspect(final MajorInfoHolder holder) {
            if (majorDetail != null
                    && majorDetail.res != null
                    && majorDetail.res.job_prospect != null) {
                holder.directionText.setText(majorDetail.res.job_prospect);

                holder.directionContentLayout.setVisibility(View.VISIBLE);
                holder.directionEmptyLayout.setVisibility(View.GONE);
            } else {
                holder.directionEmptyLayout.setVisibility(View.VISIBLE);
                holder.directionContentLayout.setVisibility(View.GONE);
            }
        }

        /**
         * 薪酬排行
         * @param holder
         */
        private void bindSalary(MajorInfoHolder holder) {
            // A null selectedSalary (salary tab without data) shows the empty placeholder.
            // Otherwise the four rankings are built afresh on each bind.
            if (selectedSalary == null) {
                holder.salaryEmptyLayout.setVisibility(View.VISIBLE);
                holder.salaryContentLayout.setVisibility(View.GONE);
            } else {
                // The average block and its chart appear only when salary_avg is non-empty and
                // salary_stair has at least two points. Otherwise the whole block is hidden,
                // average figure included.
                if (TextUtils.isEmpty(selectedSalary.salary_avg)) {
                    holder.salaryAverageContent.setVisibility(View.GONE);
                } else {
                    holder.salaryAverageContent.setVisibility(View.VISIBLE);
                    holder.salaryAverageText.setText("￥" + selectedSalary.salary_avg);
                    // 绘制薪酬走势图
                    if (selectedSalary.salary_stair != null) {
                        if (selectedSalary.salary_stair.size() < 2) {
                            holder.salaryAverageContent.setVisibility(View.GONE);
                        } else {
                            holder.salaryAverageContent.setVisibility(View.VISIBLE);
                            drawSalaryChart(holder.salaryChartLayout);
                        }
                    } else {
                        holder.salaryAverageContent.setVisibility(View.GONE);
                    }
                }

                if (selectedSalary.city_top != null) {
                    List<MajorCityTopBaseModel> cityTop = selectedSalary.city_top;
                    // Rebuilds the city bars on each bind so that rebinding does not duplicate
                    // them. i is the rank index passed to each bar.
                    if (cityTop != null && cityTop.size() > 0) {
                        holder.areaRankLayout.removeAllViews();
                        for (int i = 0; i < cityTop.size(); i++) {
                            MajorCityTopBaseModel rankArea = cityTop.get(i);
                            ViewPrograssBarArea viewPrograssBarArea = new ViewPrograssBarArea(context);
                            // ratio must be an integer followed by "%": "35%" gives show = 35, and
                            // with chartWidth 312 the bar width is 312 * 35 / 100 = 109 in integer
                            // division. job_num must also parse as an integer.
                            int show = Integer.parseInt(rankArea.ratio.substring(0, rankArea.ratio.lastIndexOf("%")));
                            int width = chartWidth * show / 100;
                            viewPrograssBarArea.setData(i, rankArea.city, Integer.parseInt(rankArea.job_num),
                                    width);

                            holder.areaRankLayout.addView(viewPrograssBarArea);
                        }
                    }
                    holder.areaRankContent.setVisibility(View.VISIBLE);
                } else {
                    holder.areaRankLayout.removeAllViews();
                    holder.areaRankContent.setVisibility(View.GONE);// 没有数据则隐藏
                }

                // Salary interval bars take the percentage directly, and the drawable gives each
                // category its own bar style.
                if (selectedSalary.salary_ratio != null) {
                    List<MajorSalaryBaseModel> salaryRatio = selectedSalary.salary_ratio;
                    if (salaryRatio != null && salaryRatio.size() > 0) {
                        holder.moneyRankLayout.removeAllViews();
                        for (int i = 0; i < salaryRatio.size(); i++) {
                            MajorSalaryBaseModel interval = salaryRatio.get(i);
                            Drawable progress = CommonUtils.getAppDrawable(R.drawable.progressbar_major_detail_salary);
                            ViewPrograssBarPercent viewPrograssBarArea = new ViewPrograssBarPercent(context);
                            // Same parsing as the city ranking: the text before the last "%" must
                            // be an integer, so "12.5%" would make parseInt throw
                            // NumberFormatException.
                            int show = Integer.parseInt(interval.ratio.substring(0, interval.ratio.lastIndexOf("%")));
                            viewPrograssBarArea.setData(interval.salary, progress, show);

                            holder.moneyRankLayout.addView(viewPrograssBarArea);
                        }
                    }
                    holder.salaryRankContent.setVisibility(View.VISIBLE);
                } else {
                    holder.moneyRankLayout.removeAllViews();
                    holder.salaryRankContent.setVisibility(View.GONE);// 没有数据则隐藏
                }

                // Experience ranking, built the same way as the salary intervals.
                if (selectedSalary.experience_ratio != null) {
                    List<MajorRatioBaseModel> experienceRatio = selectedSalary.experience_ratio;
                    if (experienceRatio != null && experienceRatio.size() > 0) {
                        holder.experienceRankLayout.removeAllViews();
                        for (int i = 0; i < experienceRatio.size(); i++) {
                            MajorRatioBaseModel experience = experienceRatio.get(i);
                            Drawable progress = CommonUtils.getAppDrawable(R.drawable.progressbar_major_detail_experience);
                            ViewPrograssBarPercent viewPrograssBarArea = new ViewPrograssBarPercent(context);
                            int show = Integer.parseInt(experience.ratio.substring(0, experience.ratio.lastIndexOf("%")));
                            viewPrograssBarArea.setData(experience.experience, progress, show);

                            holder.experienceRankLayout.addView(viewPrograssBarArea);
                        }
                    }
                    holder.experienceRankContent.setVisibility(View.VISIBLE);
                } else {
                    holder.experienceRankLayout.removeAllViews();
                    holder.experienceRankContent.setVisibility(View.GONE);// 没有数据则隐藏
                }

                // Education ranking, built the same way; unlike the other three sections it has no
                // divider line to toggle below.
                if (selectedSalary.degree_ratio != null) {
                    List<MajorDegreeBaseModel> degreeRatio = selectedSalary.degree_ratio;
                    if (degreeRatio != null && degreeRatio.size() > 0) {
                        holder.educationRankLayout.removeAllViews();
                        for (int i = 0; i < degreeRatio.size(); i++) {
                            MajorDegreeBaseModel degree = degreeRatio.get(i);
                            Drawable progress = CommonUtils.getAppDrawable(R.drawable.progressbar_major_detail_education);
                            ViewPrograssBarPercent viewPrograssBarArea = new ViewPrograssBarPercent(context);
                            int show = Integer.parseInt(degree.ratio.substring(0, degree.ratio.lastIndexOf("%")));
                            viewPrograssBarArea.setData(degree.degree, progress, show);

                            holder.educationRankLayout.addView(viewPrograssBarArea);
                        }
                    }
                    holder.educationRankContent.setVisibility(View.VISIBLE);
                } else {
                    holder.educationRankLayout.removeAllViews();
                    holder.educationRankContent.setVisibility(View.GONE);// 没有数据则隐藏
                }

                // Expanded sections show their bars and the "off" arrow; collapsed ones hide the
                // bars and show the "on" arrow. The flags come from the shared expandState, so the
                // state survives rebinding, and since each else-if tests the negation, one branch
                // always runs.
                if (expandState.areaExpanded) {
                    holder.areaRankLayout.setVisibility(View.VISIBLE);
                    holder.areaArrow.setImageResource(R.drawable.schoolinfo_item_off);
                    holder.areaLine.setVisibility(View.VISIBLE);
                } else if (!expandState.areaExpanded) {
                    holder.areaRankLayout.setVisibility(View.GONE);
                    holder.areaArrow.setImageResource(R.drawable.schoolinfo_item_on);
                    holder.areaLine.setVisibility(View.GONE);
                }
                if (expandState.moneyExpanded) {
                    holder.moneyRankLayout.setVisibility(View.VISIBLE);
                    holder.moneyArrow.setImageResource(R.drawable.schoolinfo_item_off);
                    holder.moneyLine.setVisibility(View.VISIBLE);
                } else if (!expandState.moneyExpanded) {
                    holder.moneyRankLayout.setVisibility(View.GONE);
                    holder.moneyArrow.setImageResource(R.drawable.schoolinfo_item_on);
                    holder.moneyLine.setVisibility(View.GONE);
                }
                if (expandState.experienceExpanded) {
                    holder.experienceRankLayout.setVisibility(View.VISIBLE);
                    holder.experienceArrow.setImageResource(R.drawable.schoolinfo_item_off);
                    holder.experienceLine.setVisibility(View.VISIBLE);
                } else if (!expandState.experienceExpanded) {
                    holder.experienceRankLayout.setVisibility(View.GONE);
                    holder.experienceArrow.setImageResource(R.drawable.schoolinfo_item_on);
                    holder.experienceLine.setVisibility(View.GONE);
                }
                if (expandState.educationExpanded) {
                    holder.educationRankLayout.setVisibility(View.VISIBLE);
                    holder.educationArrow.setImageResource(R.drawable.schoolinfo_item_off);
                } else if (!expandState.educationExpanded) {
                    holder.educationRankLayout.setVisibility(View.GONE);
                    holder.educationArrow.setImageResource(R.drawable.schoolinfo_item_on);
                }
            }
        }

        /**
         * Rebuilds the salary line chart inside parent from selectedSalary.salary_stair, adding
         * one padding point before the real points and one after.
         */
        private void drawSalaryChart(LinearLayout parent) {
            List<MajorSalaryStairBase> salaryStair =
                selectedSalary.salary_stair;
            // Fewer than two points cannot form a line; bindSalary checks the same bound before
            // calling.
            if (salaryStair == null || salaryStair.size() < 2 || parent == null) {
                return;
            }
            // Removing the old chart first stops charts from stacking when the row is rebound.
            parent.removeAllViews();
            // add new view
            LineChartView lineChartView = new LineChartView(MajorQueryInfoActivity.this);
            LinearLayout.LayoutParams llp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            int paddingBottom = AppUtils.dpToPx(3);
            llp.setMargins(0, 0, 0, paddingBottom);
            lineChartView.setLayoutParams(llp);
            lineChartView.setPadding(0, 0, 0, paddingBottom);
            parent.addView(lineChartView);
            // data
            LineSet chartData = new LineSet();
            int size = salaryStair.size();
            for (int i = 0; i < size; ++i) {
                MajorSalaryStairBase stair = salaryStair.get(i);
                // money must be an integer string. Values are plotted in thousands using integer
                // division.
                int salary = Integer.valueOf(stair.money);
                // Example for money 4000, 6000 and 8000: the points are ("", 3), (year1, 4),
                // (year2, 6), (year3, 8), ("", 8). The leading point is 1000 below the first
                // value, and the trailing one adds 500 before dividing, so 8500 / 1000 truncates
                // to 8.
                if (i == 0) {
                    chartData.addPoint(new ChartPoint("", (salary - 1000) / 1000));
                    chartData.addPoint(new ChartPoint(stair.years, salary / 1000));
                } else if (i == size - 1) {
                    chartData.addPoint(new ChartPoint(stair.years, salary / 1000));
                    chartData.addPoint(new ChartPoint("", (salary + 500) / 1000));
                } else {
                    chartData.addPoint(new ChartPoint(stair.years, salary / 1000));
                }
            }
            // ui
            chartData.setThickness(10.0F);
            // White dots with coloured outlines sit on a coloured line, and the area below is
            // filled with the same colour at alpha 77 of 255.
            chartData.setDotsColor(Color.WHITE);
            int lineColor = Color.rgb(255, 149, 85);
            chartData.setDotsStrokeColor(lineColor);
            chartData.setLineColor(lineColor);
            int shadowColor = Color.argb(77, 255, 149, 85);
            chartData.setFillColor(shadowColor);
            chartData.setSmooth(true);
            lineChartView.addData(chartData);
            // accessory
            lineChartView.setEnabled(true);

            Paint paint = new Paint();
            paint.setColor(Color.rgb(250, 250, 250));
            paint.setStrokeWidth(AppUtils.dpToPx(1));
            lineChartView.setGrid(ChartView.GridDirection.HORIZONTAL,
                paint);
            lineChartView.setAxisColor(Color.rgb(255, 149, 85));

            lineChartView.setXAxis(true);
            lineChartView.setYAxis(false);

            lineChartView.setTopSpacing(10.0F);
            lineChartView.setStep(5);
            lineChartView.setBorderSpacing(10.0F);
            // flush
            lineChartView.show();
        }

        /**
         * Handles the in-list tab views and the salary toggles. A tab click also checks the
         * matching floating RadioButton, which makes the group call onCheckedChanged as well.
         */
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tab1 :
                    TextView tv1 = (TextView) v;

                    // Clicking the already-selected tab does nothing; the comparison uses the
                    // floating group as the record of the selected tab.
                    if (tabGroup.getCheckedRadioButtonId() != R.id.tab1) {
                        tabGroup.check(R.id.tab1);
                        this.tabType = 1;
                        CommonUtils.stopRefreshing(swipeLayout);
                        swipeLayout.setLoadMoreEnabled(false);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.tab2 :
                    if (tabGroup.getCheckedRadioButtonId() != R.id.tab2) {
                        // tabType is set to 2 before check so that onCheckedChanged sees type 2
                        // and skips its own loadSchools. The first page is then requested once,
                        // here.
                        this.tabType = 2;
                        tabGroup.check(R.id.tab2);
                        swipeLayout.setLoadMoreEnabled(true);
                        loadSchools(true);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.tab3 :
                    if (tabGroup.getCheckedRadioButtonId() != R.id.tab3) {
                        // check runs first, so onCheckedChanged has already picked selectedSalary;
                        // the same pick is repeated here.
                        tabGroup.check(R.id.tab3);
                        CommonUtils.stopRefreshing(swipeLayout);
                        swipeLayout.setLoadMoreEnabled(false);
                        this.tabType = 3;

                        if (majorDetail != null && majorDetail.res != null
                                && !AppUtils.isCollectionEmpty(majorDetail.res.major_salary)) {
                            selectedSalary = majorDetail.res.major_salary.get(0);
                        }

                        notifyDataSetChanged();
                    }
                    break;
                // The arrow, its row and its outer layout all toggle the same section, which gives
                // a larger touch target.
                case R.id.rl_loadmore_salary_rank_area :
                case R.id.ll_loadmore_salary_rank_area :
                case R.id.loadmore_salary_rank_area :
                    // Flips the flag, and bindSalary applies it on the redraw that follows. The
                    // other three cases work the same way for their sections.
                    boolean areaExpanded = expandState.areaExpanded;
                    if (areaExpanded) {
                        expandState.areaExpanded = false;
                    } else {
                        expandState.areaExpanded = true;
                    }

                    notifyDataSetChanged();
                    break;
                case R.id.rl_loadmore_salary_rank_money :
                case R.id.ll_loadmore_salary_rank_money :
                case R.id.loadmore_salary_rank_money :
                    boolean moneyExpanded = expandState.moneyExpanded;
                    if (moneyExpanded) {
                        expandState.moneyExpanded = false;
                    } else {
                        expandState.moneyExpanded = true;
                    }
                    notifyDataSetChanged();
                    break;
                case R.id.rl_loadmore_salary_rank_experience :
                case R.id.ll_loadmore_salary_rank_experience :
                case R.id.loadmore_salary_rank_experience :
                    boolean experienceExpanded = expandState.experienceExpanded;
                    if (experienceExpanded) {
                        expandState.experienceExpanded = false;
                    } else {
                        expandState.experienceExpanded = true;
                    }
                    notifyDataSetChanged();
                    break;
                case R.id.rl_loadmore_salary_rank_education :
                case R.id.ll_loadmore_salary_rank_education :
                case R.id.loadmore_salary_rank_education :
                    boolean educationExpanded = expandState.educationExpanded;
                    if (educationExpanded) {
                        expandState.educationExpanded = false;
                    } else {
                        expandState.educationExpanded = true;
                    }
                    notifyDataSetChanged();
                    break;
            }
        }

        /**
         * position is the adapter row, so the school is schoolList[position - 1]. The request asks
         * for the opposite of its current is_focus.
         */
        private void toggleSchoolFollow(final int position) {
            int pos = position - 1;
            if (schoolList == null || schoolList.size() <= pos || pos < 0) {
                return;
            }

            QueryAademyBaseModel school = schoolList.get(pos);

            boolean followed = "1".equals(school.is_focus);

            // 关注或取消关注
            currentUser = SpUtils.getUserInfo();
            // The callback gets the list index rather than the row, so it can update the model
            // without the tab-row offset.
            AppUtils.changeSchoolStatus(MajorQueryInfoActivity.this, school.uni_id, currentUser.user_id,
                    !followed,
                    new SchoolFollowResponseCallback(this, pos));
        }

        /**
         * Bound to a school row's attention text. Logged-out users get the login prompt instead of
         * a request.
         */
        class AttentionClickListener implements View.OnClickListener {
            private int schoolPosition;

            public AttentionClickListener(int schoolPosition) {
                this.schoolPosition = schoolPosition;
            }

            @Override
            public void onClick(View v) {
                if (AppUtils.isUserLoggedIn()) {
                    toggleSchoolFollow(schoolPosition);
                } else {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(MajorQueryInfoActivity.this);
                    }
                    loadingDialog.showLogin();
                }

            }
        }

        /**
         * 院校关注状态改变后更新该行
         */
        class SchoolFollowResponseCallback implements ChangeSchoolStat {
            /**
             * adapter is redrawn after the status change, and schoolIndex indexes schoolList.
             */
            private MajorInfoAdapter adapter;
            private int schoolIndex;

            public SchoolFollowResponseCallback(MajorInfoAdapter adapter, int schoolIndex) {
                this.adapter = adapter;
                this.schoolIndex = schoolIndex;
            }

            @Override
            public void changedSchoolStatListener(boolean isFocused) {
                // The index is checked against the current size because the list may have been
                // cleared by a tab switch before the reply arrives.
                if (schoolIndex < schoolList.size()) {
                    // Records the new state as "1" or "0", matching the test in bindSchoolItem,
                    // then redraws so the button updates.
                    schoolList.get(schoolIndex).is_focus = isFocused ? "1" : "0";
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * View lookups for one row layout. Fields for all four sections exist in every holder
         * because every row inflates the same layout.
         */
        class MajorInfoHolder {
            LinearLayout tabsLayout;
            LinearLayout introduceLayout;
            LinearLayout salaryLayout;
            RelativeLayout schoolLayout;

            /** 地区就业排名的展开折叠图标 */
            ImageView areaArrow;
            /** 薪酬就业排名的展开折叠图标 */
            ImageView moneyArrow;
            /** 工作经验就业排名的展开折叠图标 */
            ImageView experienceArrow;
            /** 学历就业排名的展开折叠图标 */
            ImageView educationArrow;

            /** 地区就业排名的展开折叠控制按钮 */
            RelativeLayout areaToggleRl;
            /** 薪酬就业排名的展开折叠控制按钮 */
            RelativeLayout moneyToggleRl;
            /** 工作经验就业排名的展开折叠控制按钮 */
            RelativeLayout experienceToggleRl;
            /** 学历就业排名的展开折叠控制按钮 */
            RelativeLayout educationToggleRl;
            /**
             * Outer layouts of the four toggles; clicking any of them toggles the same section as
             * its arrow.
             */
            LinearLayout areaToggleLl;
            LinearLayout moneyToggleLl;
            LinearLayout experienceToggleLl;
            LinearLayout educationToggleLl;
            /** 显示薪酬走势图(就业薪酬)的layout */
            LinearLayout salaryChartLayout;
            TextView salaryAverageText;
            View areaLine;
            View moneyLine;
            View experienceLine;
            TextView tab1View;
            TextView tab2View;
            TextView tab3View;
            RelativeLayout salaryEmptyLayout;
            LinearLayout salaryContentLayout;
            RelativeLayout directionEmptyLayout;
            LinearLayout directionContentLayout;
            LinearLayout areaRankLayout;
            LinearLayout moneyRankLayout;
            LinearLayout experienceRankLayout;
            LinearLayout educationRankLayout;
            LinearLayout salaryAverageContent;
            LinearLayout areaRankContent;
            LinearLayout salaryRankContent;
            LinearLayout experienceRankContent;
            LinearLayout educationRankContent;
            ImageView directionArrow;
            TextView directionText;
            TextView schoolAttentionText;
            TextView schoolNameText;
            TextView is985Text;
            TextView is211Text;
            TextView schoolNumberText;
            TextView uniLevelText;
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressed(true);
    }

    /**
     * Collapsed-by-default flags for the four salary rankings, kept outside the row views so the
     * state survives recycling and redraws.
     */
    static class ExpandState {
        public  boolean areaExpanded = false;
        public  boolean moneyExpanded = false;
        public  boolean experienceExpanded = false;
        public  boolean educationExpanded = false;
    }



    /**
     * 专业详情的回调：errcode为"0"且请求的是完整数据（无缓存）时存入缓存
     */
    private static class DetailResponseCallback extends ResponseListener {
        /**
         * The callback holds the activity directly so it can reach its fields.
         */
        private final MajorQueryInfoActivity activity;

        DetailResponseCallback(MajorQueryInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // loadingDialog was created in loadMajorDetail before this request was sent, so it is
            // non-null here.
            activity.loadingDialog.dismiss();
            CommonUtils.stopRefreshing(activity.swipeLayout);
            activity.renderDetail(response);
            // Because saving requires cachedDetail to be null, only the "1" variant is stored, and
            // only after it rendered with errcode "0". A stored page is not replaced by a later
            // "0" reply.
            if (activity.cachedDetail == null && activity.majorDetail != null
                    && "0".equals(activity.majorDetail.errcode)) {
                InterfaceCacheDao.getInstance().saveJson(activity.requestUrl, response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The base handling runs first, then the dialog and indicator are cleared and a
            // connection failure tip is shown. majorDetail keeps its earlier value.
            super.onErrorResponse(error);
            activity.loadingDialog.dismiss();
            CommonUtils.stopRefreshing(activity.swipeLayout);
            CommonUtils.showErrorTip(activity, R.string.connect_server_fail);
        }
    }

    /**
     * 专业关注状态改变后更新关注按钮
     */
    private static class FollowResponseCallback implements ChangeMajorStat {
        private final MajorQueryInfoActivity activity;

        FollowResponseCallback(MajorQueryInfoActivity activity) {
            this.activity = activity;
        }

        /**
         * Writes the new state back to majorDetail so the model matches the button, then updates
         * the header button's text and the selected state that the next click reads.
         */
        @Override
        public void changedMajorStatListener(boolean isFocused) {
            if (activity.majorDetail != null && activity.majorDetail.res != null) {
                activity.majorDetail.res.is_focus = isFocused ? "1" : "0";
            }
            activity.attentionView.setText(CommonUtils.getAppString(isFocused ? R.string.attention_added : R.string.attention_to_add01));
            activity.attentionView.setSelected(isFocused);
        }
    }

    /**
     * 开设该专业的院校列表的回调，每页按地址存入缓存
     */
    private static class SchoolListResponseCallback extends ResponseListener {
        private final MajorQueryInfoActivity activity;
        /**
         * The exact URL of this page, used as the cache key so that an offline first-page load can
         * find it.
         */
        private final String requestUrl;
        private final boolean isInit;

        SchoolListResponseCallback(MajorQueryInfoActivity activity, String requestUrl, boolean isInit) {
            this.activity = activity;
            this.requestUrl = requestUrl;
            this.isInit = isInit;
        }

        @Override
        public void onResponse(String response) {
            // Stops the load-more indicator first, then renders the page with the request's
            // isInit.
            activity.swipeLayout.setLoadingMore(false);
            activity.renderSchools(response, isInit);
            // Caches only pages whose errcode is "0", empty pages included. schoolListResponse is
            // the page renderSchools has just parsed, or null if parsing failed.
            if (activity.schoolListResponse != null && "0".equals(activity.schoolListResponse.errcode)) {
                InterfaceCacheDao.getInstance().saveJson(requestUrl, response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The list is left as it is; the user sees a connection failure tip and can retry by
            // loading more.
            super.onErrorResponse(error);
            activity.swipeLayout.setLoadingMore(false);
            CommonUtils.showErrorTip(activity, R.string.connect_server_fail);
        }
    }

}
