/*
 * Builds the volunteer index screen: a paged grid of function icons with page-indicator dots, a
 * list of universities and a top-news line, all filled from one JSON response. Nothing past basic
 * sizing is set up in onCreate; layout, listeners, data and the refresh animation are created only
 * when InitIndexData is called with position 1 while no response has been parsed. initNetData
 * renders any cached copy at once through setResponse, then requests the network copy, renders it
 * through the same method and saves it to the cache under the field urlStr. setFunction turns the
 * function list into pages of eight for MyPagerAdapter, and onItemClick reads the function stored
 * on the tapped cell to choose the screen to open. The flag isLoading, set in onStart and cleared
 * in onFinsh, keeps a second request from starting while one is running.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.IIndexViewPagerInitData;
import com.jalsaza.universitystrategy.model.MyInterface.IndexModelFunction;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolIndex20ResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.ProvInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolTopNewModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.DensityUtil;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.UserInfoStore;
import com.jalsaza.universitystrategy.widget.CustomPullToRefreshScrollView;
import com.jalsaza.universitystrategy.widget.MyGridView;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.TipDialog;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VolunteerActivity extends mBaseActivity implements OnPageChangeListener,
        OnClickListener, OnItemClickListener, IIndexViewPagerInitData {


    private MyPagerAdapter mPagerAdapter;

    // **tools
    private List<List<IndexModelFunction>> mToolsList;
    private ViewPager vpTools;
    /**
     * Set in init to a quarter of the screen width, so four square cells fill one grid row; on a
     * 1080 px wide screen each cell is 270 px.
     */
    private int toolItemHeight;
    /**
     * Holds one indicator dot per tool page, rebuilt by setFunction and highlighted by
     * setToolsIndex.
     */
    private LinearLayout llPointContent;

    /**
     * Stays null until initLoading runs at the end of InitIndexData, which is why startLoading
     * checks it.
     */
    private Animation rotateAnim;
    CustomPullToRefreshScrollView src_data;
    private LinearLayout llSchoolList;
    private TextView tvTopNewsTitle;
    private ImageView ivChangeData;
    /**
     * Last parsed response. InitIndexData builds the screen only while this is null, so after the
     * first successful parse later calls do nothing.
     */
    private SchoolIndex20ResponseModel response;
    // 是否正在加载
    boolean isLoading = false;
    // 是否有缓存
    boolean hasCahche = false;
    /**
     * Function ids this build supports. They filter the icons shown in setFunction and are checked
     * again in onItemClick.
     */
    private List<String> supportFunctionIds;
    /**
     * Kept as a field rather than a local because the request callback reads it when saving the
     * response to the cache.
     */
    String urlStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_volunteer);
        MainActivity.addMonitort(this);
        // Only computes sizes and loads the supported ids here; views are not bound until
        // InitIndexData.
        init();
    }


    private void init() {
        toolItemHeight = AppUtils.getScreenWidth(VolunteerActivity.this) / 4;
        supportFunctionIds = new ArrayList<String>();
        // The ArrayList created on the line above is replaced by the list built from the resource
        // array.
        supportFunctionIds = AppUtils.arrayToList(getResources().getStringArray(
                R.array.function_list_volunteer));
    }

    private void initLayout() {
        src_data = (CustomPullToRefreshScrollView) findViewById(R.id.src_data);
        llSchoolList = (LinearLayout) findViewById(R.id.llSchoolList);
        tvTopNewsTitle = (TextView) findViewById(R.id.tvTopNewsTitle);
        ivChangeData = (ImageView) findViewById(R.id.ivChangeData);
        vpTools = (ViewPager) findViewById(R.id.vpTools);
        llPointContent = (LinearLayout) findViewById(R.id.llPointContent);

        LayoutParams tmpParam = (LayoutParams) vpTools.getLayoutParams();
        tmpParam.width = LayoutParams.MATCH_PARENT;
        // Starts at two rows: the 3 dp covers the 1 dp top padding, 1 dp row spacing and 1 dp
        // bottom padding that instantiateItem gives each grid page.
        tmpParam.height = toolItemHeight * 2 + DensityUtil.dip2px(3.f);
        vpTools.setLayoutParams(tmpParam);
    }

    private void initListener() {
        findViewById(R.id.tvFreeUse).setOnClickListener(this);
        ivChangeData.setOnClickListener(this);
        findViewById(R.id.llChickenSoup).setOnClickListener(this);
        vpTools.setOnPageChangeListener(this);
        // Pulling down reloads the normal index data without the blocking progress tip; pulling up
        // does nothing.
        src_data.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Skips a new request while one is in flight; initNetData checks the same flag
                // again.
                if (!isLoading) {
                    initNetData(true, false, false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
    }

    private void initData() {
        // Must exist before initNetData, because a cached response is rendered synchronously and
        // setFunction clears and fills this list.
        mToolsList = new ArrayList<List<IndexModelFunction>>();
        initNetData(true, true, false);

        // Set after the request starts; if cached data already filled mToolsList, the new adapter
        // picks those pages up here, since setFunction only notifies an adapter that already
        // exists.
        mPagerAdapter = new MyPagerAdapter();
        vpTools.setAdapter(mPagerAdapter);
    }

    class ToolBean {
        public String toolName;
        public boolean toolOpen;
        public int ResId;
    }

    /**
     * Each page is a grid built on demand from one entry of mToolsList; the page view itself is
     * the key object the pager tracks.
     */
    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mToolsList == null ? 0 : mToolsList.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            ViewPager tmpPager = ((ViewPager) container);

            // Four columns over cells of toolItemHeight give square icons; each page holds up to
            // eight items, so two rows.
            MyGridView tmpView = new MyGridView(VolunteerActivity.this);
            tmpView.setNumColumns(4);
            tmpView.setBackgroundColor(getResources().getColor(R.color.volunteer_function_bg_color));
            tmpView.setHorizontalSpacing(DensityUtil.dip2px(1.f));
            tmpView.setSelector(R.color.medal_rank_trslante_bg);
            // These 1 dp spacing and padding values are what setToolViewLines adds on top of the
            // row heights (2 dp for one row, 3 dp for two).
            tmpView.setVerticalSpacing(DensityUtil.dip2px(1.f));
            tmpView.setPadding(0, DensityUtil.dip2px(1.f), 0, DensityUtil.dip2px(1.f));
            tmpView.setOnItemClickListener(VolunteerActivity.this);
            switch (position) {
                case 0:
                    tmpView.setId(R.id.volunteer_tool_pager_1);
                    break;
                case 1:
                    tmpView.setId(R.id.volunteer_tool_pager_1);
                    break;

                default:
                    break;
            }
            // Whatever the switch above chose, every page ends up with this same view id.
            tmpView.setId(R.id.volunteer_tool_pager_1);
            MyToolAdapter tmpToolAdapter = new MyToolAdapter(mToolsList.get(position));
            tmpView.setAdapter(tmpToolAdapter);
            tmpPager.addView(tmpView);

            return tmpView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because instantiateItem returns the grid view it added, not a separate model
            // object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }

    /**
     * Binds one page's list of functions to grid cells; placeholder entries with no title render
     * as invisible cells.
     */
    class MyToolAdapter extends android.widget.BaseAdapter {
        @Override
        public int getCount() {
            return toollist == null ? 0 : toollist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the function; callers get the function from the
            // cell's tag instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private List<IndexModelFunction> toollist;

        public MyToolAdapter(List<IndexModelFunction> tlist) {
            toollist = tlist;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder reuse: the holder is inflated once per cell view and read back
            // from the tag on recycling.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.adapter_index_tool, null);

                holder.ivToolImg = (NetImageView) convertView.findViewById(R.id.ivToolImg);
                holder.tvToolName = (TextView) convertView.findViewById(R.id.tvToolName);
                holder.ivToolOpen = (ImageView) convertView.findViewById(R.id.ivToolOpen);
                holder.rlToolRoot = (RelativeLayout) convertView.findViewById(R.id.rlToolRoot);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IndexModelFunction tmpInfo = toollist.get(position);

            // A null entry leaves the cell showing whatever the recycled view last held.
            if (tmpInfo != null) {
                if (!TextUtils.isEmpty(tmpInfo.title)) {
                    // onItemClick reads the function back from this tag; cells that skip this
                    // branch get no tag set here, so a tap on them returns early.
                    convertView.setTag(R.id.tag_tool_object, tmpInfo);

                    holder.ivToolImg.setDefaultImageResId(R.drawable.empty_pic);
                    holder.ivToolImg.setImageUrl(tmpInfo.icon, NetImageView.ImageShape.DEFAULT);
                    holder.tvToolName.setText(tmpInfo.title);
                    holder.ivToolOpen.setVisibility(View.INVISIBLE);
                } else {
                    // Empty IndexModelFunction objects padded in by setFunction take this branch
                    // and stay blank but keep their slot in the grid.
                    holder.ivToolImg.setVisibility(View.INVISIBLE);
                    holder.tvToolName.setVisibility(View.INVISIBLE);
                    holder.ivToolOpen.setVisibility(View.INVISIBLE);
                }
            }

            // Forces every cell to toolItemHeight square regardless of the inflated layout's own
            // size.
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(toolItemHeight,
                    toolItemHeight);
            holder.rlToolRoot.setLayoutParams(llParam);

            return convertView;
        }

        class ViewHolder {
            public NetImageView ivToolImg;
            public TextView tvToolName;
            public ImageView ivToolOpen;
            public RelativeLayout rlToolRoot;
        }
    }

    /**
     * Marks the dot at index as selected and all others as normal; an index at or past the dot
     * count, or an empty dot row, changes nothing.
     */
    private void setToolsIndex(int index) {
        if (llPointContent != null && llPointContent.getChildCount() > 0) {
            int childNums = llPointContent.getChildCount();
            if (index >= childNums) {
                return;
            }
            View tmpCurrentView = null;
            for (int i = 0; i < childNums; i++) {
                tmpCurrentView = llPointContent.getChildAt(i);
                if (i == index) {
                    tmpCurrentView.setBackgroundResource(R.drawable.icon_index_banner_selected);
                } else {
                    tmpCurrentView.setBackgroundResource(R.drawable.icon_index_banner_normal);
                }
            }
        }
    }


    /**
     * 加载志愿数据
     *
     * @param isChange     是否是动态刷新数据
     */
    final void initNetData(final boolean initial, final boolean showProgress, final boolean isChange) {
        // Returns without touching the cache or network while a request is already running.
        if (isLoading) {
            return;
        }
        // Normal loads use the index URL; the change button asks a different URL for a new set of
        // data.
        if (!isChange) {
            urlStr = AppConstants.VOLUNTEER_INDEX_URL;
        } else {
            urlStr = AppConstants.VOLUNTEER_CHANGE_URL;
        }
        LogUtil.d("志愿接口：" + urlStr);
        // When caching is enabled, a cached copy is rendered at once and remembered in hasCahche
        // so onStart can skip the progress tip.
        if (GKApplication.getInstance().isUseCache()) {
            hasCahche = loadDataByCache(urlStr, isChange);
        }

        // Offline, only the pull-to-refresh spinner is stopped; whatever the cache rendered stays
        // on screen.
        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
            src_data.onRefreshComplete();
            return;
        }
        RequestManager.request(urlStr, new RequestCallback() {

            @Override
            public void onStart() {
                // The blocking tip shows only for a first load with showProgress set, when no pull
                // refresh is running and no cached data was shown; a pull refresh already has its
                // own indicator.
                if (src_data.getState() != State.REFRESHING && showProgress && !hasCahche) {
                    getStatusTip().show();
                }
                if (isChange) {
                    startLoading();
                }
                // Set here rather than before the request call, so the guard covers the time from
                // the start callback until onFinsh.
                isLoading = true;
            }

            @Override
            public void onResponse(String arg0) {
                InterfaceResponseBase mResponseBase;
                try {
                    mResponseBase = gson.fromJson(arg0, InterfaceResponseBase.class);
                } catch (Exception e) {
                    ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                    return;
                }
                if (mResponseBase == null) {
                    ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                    return;
                }
                // Any errcode other than the string "0" shows the server's errmsg and leaves the
                // screen and cache unchanged.
                if (!"0".equals(mResponseBase.errcode)) {
                    ToastUtil.showText(getApplicationContext(), mResponseBase.errmsg, 1000);
                } else {
                    try {
                        // The body is parsed twice: first as the base type for the status code
                        // above, then as the full model inside setResponse.
                        setResponse(arg0, isChange);
                    } catch (Exception e) {
                        ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                    }
                    try {
                        // Saved only after a successful status, under the current urlStr, so index
                        // data and change data are cached under separate keys; a failed save is
                        // ignored.
                        CacheManager.getInstance(getApplicationContext()).saveCache(urlStr, arg0);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
                if (isChange) {
                    // The refresh icon's spin is cleared after a 100 ms delay rather than at once.
                    src_data.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                        }
                    }, 100);
                }
                src_data.onRefreshComplete();
                getStatusTip().dismiss();

            }

            @Override
            public void onFinsh() {
                src_data.onRefreshComplete();
                getStatusTip().dismiss();
                // Clearing the flag here re-enables pull refresh and the change button.
                isLoading = false;
                if (isChange) {
                    src_data.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                        }
                    }, 100);
                }
            }
        });
    }


    /**
     * 加载缓存
     */
    private boolean loadDataByCache(String url, boolean isChange) {
        // Returns true only when a non-empty cached body was found; that body is also rendered
        // immediately through setResponse.
        boolean isHaveCache = false;
        String cacheRet = CacheManager.getInstance(getApplicationContext()).getCache(url);
        if (!TextUtils.isEmpty(cacheRet)) {
            isHaveCache = true;
            setResponse(cacheRet, isChange);
        }
        return isHaveCache;
    }

    /**
     * Renders a response body: the function grid and top news only for normal loads, and the
     * university list on every load. A parse failure shows a toast and keeps the previous content;
     * a null result changes nothing.
     */
    final void setResponse(String arg0, boolean isChange) {
        try {
            response = gson.fromJson(arg0, SchoolIndex20ResponseModel.class);
        } catch (Exception ex) {
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }
        if (response != null) {
            // Change responses only swap the university list, so the tool pages and their selected
            // page stay as they are.
            if (!isChange) {
                // 初始化功能
                if (response.res != null && response.res.function_icon != null) {
                    setFunction(response.res.function_icon);
                }
            }

            if (llSchoolList != null && llSchoolList.getChildCount() > 0) {
                llSchoolList.removeAllViews();
            }
            SchoolInfo tmpInfo = null;
            // Assumes res and university_list are present whenever the parsed response is
            // non-null.
            final int listSize = response.res.university_list.size();
            View tmpChildV = null;
            RoundedImageView riSlogo;
            TextView tvUni_name;
            TextView tvUni_introt;
            ImageView ivSch_img;
            for (int i = 0; i < listSize; i++) {
                tmpInfo = response.res.university_list.get(i);
                tmpChildV = View.inflate(getApplicationContext(),
                        R.layout.view_schoolindex_schoolitem, null);
                riSlogo = (RoundedImageView) tmpChildV.findViewById(R.id.riSlogo);
                tvUni_name = (TextView) tmpChildV.findViewById(R.id.tvUni_name);
                ivSch_img = (ImageView) tmpChildV.findViewById(R.id.ivSch_img);
                tvUni_introt = (TextView) tmpChildV.findViewById(R.id.tvUni_introt);

                AppUtils.setSchoolLogo(riSlogo, tmpInfo.uni_id, AppUtils.dip2px(25.f, getApplicationContext()));
                tvUni_name.setText(tmpInfo.uni_name);
                AppUtils.setSchoolImage(ivSch_img, tmpInfo.uni_id, AppUtils.dip2px(70.f, getApplicationContext()),
                        AppUtils.dip2px(90.f, getApplicationContext()));
                tvUni_introt.setText(AppUtils.formatText(VolunteerActivity.this, tmpInfo.uni_intro, true));

                // Copied into a final local so each row's click listener opens its own university.
                final String mUni_id = tmpInfo.uni_id;
                tmpChildV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(VolunteerActivity.this, SchoolInfoNew.class)
                                .putExtra(SchoolInfoNew.SCHOOL_ID_FLAG, mUni_id));

                    }
                });
                llSchoolList.addView(tmpChildV);
            }
            if (!isChange) {
                // 初始化头条
                if (response != null && response.res != null && response.res.top_news != null
                        && response.res.top_news.size() > 0) {
                    SchoolTopNewModel topNew = response.res.top_news.get(0);
                    // Only the first top-news item is shown, wrapped in quotation marks.
                    tvTopNewsTitle.setText("“" + topNew.title + "”");
                }
            }

        }
    }

    /**
     * Splits the supported functions into pages of eight, resizes the pager to one or two rows,
     * rebuilds one dot per page and returns to the first page.
     */
    private void setFunction(List<IndexModelFunction> allList) {
        if (allList == null) {
            return;
        }
        List<IndexModelFunction> toolDatas = AppUtils.filterFunctions(allList, supportFunctionIds);
        if (toolDatas != null) {
            // More than four tools need the second row; for example three tools give one row, five
            // give two.
            setToolViewLines(toolDatas.size() > 4 ? 2 : 1);

            mToolsList.clear();
            llPointContent.removeAllViews();
            List<IndexModelFunction> tmpList8;
            // 每页 8 个功能，最后一页不足时用空项补齐
            for (int i = 0; i < toolDatas.size(); i += 8) {
                // Full pages are sublist views; a short last page is copied and padded with empty
                // functions, so 11 tools give one page of 8 and a second of 3 real items plus 5
                // blanks.
                if (i + 8 <= toolDatas.size()) {
                    mToolsList.add(toolDatas.subList(i, i + 8));
                } else {
                    tmpList8 = new ArrayList<IndexModelFunction>();
                    List<IndexModelFunction> tmpListLast8;
                    tmpListLast8 = toolDatas.subList(i, toolDatas.size());
                    tmpList8.addAll(tmpListLast8);
                    if (tmpListLast8.size() < 8) {
                        for (int j = 0; j < (8 - tmpListLast8.size()); j++) {
                            tmpList8.add(new IndexModelFunction());
                        }
                    }
                    mToolsList.add(tmpList8);
                }
            }
            // Null during the first cached render, before initData creates the adapter.
            if (mPagerAdapter != null) {
                mPagerAdapter.notifyDataSetChanged();
            }
            View tmpView = null;
            for (int j = 0; j < mToolsList.size(); j++) {
                tmpView = new View(VolunteerActivity.this);
                tmpView.setBackgroundResource(R.drawable.bg_community_point_unselect);
                int tmpW = AppUtils.dip2px(5.f, getApplicationContext());
                LayoutParams tmpP = new LayoutParams(tmpW,
                        tmpW);
                // Each dot is 5 dp square with a 5 dp left margin, so dots sit 5 dp apart.
                tmpP.setMargins(tmpW, 0, 0, 0);
                tmpView.setLayoutParams(tmpP);
                llPointContent.addView(tmpView);
            }

            // Resets to the first page and highlights its dot, since the page count may have
            // changed.
            vpTools.setCurrentItem(0);
            setToolsIndex(0);

        }

    }

    /**
     * One row needs the row height plus 2 dp (top and bottom padding); any other flag sizes two
     * rows plus 3 dp for the extra row spacing.
     */
    private void setToolViewLines(int linesFlag) {
        LayoutParams tmpParam = (LayoutParams) vpTools.getLayoutParams();
        tmpParam.width = LayoutParams.MATCH_PARENT;
        if (linesFlag == 1) {
            tmpParam.height = toolItemHeight + DensityUtil.dip2px(2.f);
        } else {
            tmpParam.height = toolItemHeight * 2 + DensityUtil.dip2px(3.f);
        }
        vpTools.setLayoutParams(tmpParam);
    }

    /**
     * Logs a search analytics event, then opens the school search screen.
     */
    private void openSearch() {
        MobclickAgent.onEvent(getApplicationContext(), "search_college");
        startActivity(new Intent(VolunteerActivity.this, SearchSchool.class));
    }

    /**
     * Opens the by-area search for the user's set province, else the GPS-detected one, else a
     * fixed default province; a "0" id means not set. Nothing happens when there is no user info.
     */
    private void openByArea() {
        if (getUserInfo() != null) {
            String prov_id;
            String prov_name;
            if (!getUserInfo().prov_id.equals("0")) {
                prov_id = getUserInfo().prov_id;
                prov_name = getUserInfo().prov_name;
            } else if (!getUserInfo().gps_prov_id.equals("0")) {
                prov_id = getUserInfo().gps_prov_id;
                prov_name = getUserInfo().gps_prov_name;
            } else {
                prov_id = "11";
                prov_name = "北京";
            }
            Intent toSearchArea = new Intent(VolunteerActivity.this, SearchSchoolByArea.class);
            toSearchArea.putExtra("SEARCHSCHOOLBYAREA_PROV_ID_FLAG", prov_id);
            toSearchArea.putExtra("SEARCHSCHOOLBYAREA_PROV_NAME_FLAG", prov_name);
            startActivity(toSearchArea);
        }

    }

    /**
     * Handles the three header controls; only the free-use entry requires a login, and a refused
     * login opens nothing.
     */
    @Override
    public void onClick(View v) {
        Intent mIntent = null;
        switch (v.getId()) {
            case R.id.tvFreeUse:
                // 免费使用好大学
                if (checkLogin()) {
                    MobclickAgent.onEvent(getApplicationContext(), "recommend_school");
                    mIntent = new Intent(VolunteerActivity.this, ToolSearchVolunteerActivity.class);
                }
                break;
            case R.id.ivChangeData:
                // 更换数据
                MobclickAgent.onEvent(getApplicationContext(), "refresh");
                // Change mode fetches the alternate URL, skips the progress tip and spins the
                // change icon until the request ends.
                initNetData(true, false, true);
                break;
            case R.id.llChickenSoup:
                // 高中鸡汤
                MobclickAgent.onEvent(getApplicationContext(), "discover_heart");
                mIntent = new Intent(VolunteerActivity.this, SchoolInfoEverydayActivity.class);
                break;
        }

        if (mIntent != null) {
            startActivity(mIntent);
        }
    }

    /**
     * While the loading tip is up, back cancels every pending request instead of leaving.
     * Otherwise it stops any pull refresh and passes back to a MainActivity parent when hosted in
     * one, else finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (getStatusTip().isShowing()) {
            getStatusTip().dismiss();
            RequestManager.cancelAll();
        } else {
            src_data.onRefreshComplete();
            if (getParent() instanceof MainActivity) {
                ((MainActivity) getParent()).onBackPressed();
            } else {
                finish();
            }
        }
    }

    private void unRegisterListener() {
        findViewById(R.id.tvFreeUse).setOnClickListener(null);
        if (ivChangeData != null)
            ivChangeData.setOnClickListener(null);
        findViewById(R.id.llChickenSoup).setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        // Wrapped so that a failure in any cleanup step still lets super.onDestroy run.
        try {
            unRegisterListener();
            RequestManager.cancelAll();
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.gc();
        super.onDestroy();
    }

    /**
     * Lazy setup entry point: only position 1 with no parsed response builds the screen. Until a
     * response has been parsed, each such call runs the full setup again.
     */
    @Override
    public void InitIndexData(int position) {
        if (response == null && position == 1) {
            // 初始化layout
            initLayout();
            // 添加事件
            initListener();
            isLoading = false;
            // 加载数据
            initData();

            // Created after initData; the first request is not a change request, so it never needs
            // the animation.
            initLoading();
        }
    }

    /**
     * Returns true when the user id is non-empty; otherwise shows the login popup centred on the
     * content view and returns false.
     */
    private boolean checkLogin() {
        if (TextUtils.isEmpty(mUserInfo.user_id)) {
            PopupWindow loginPop = getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
            loginPop.showAtLocation(findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
            loginPop.update();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Tapped cells without a stored function or with an empty id are ignored. Type "0" functions
     * open their URL in the browser screen. Ids missing from supportFunctionIds show an upgrade
     * tip. The rest map numeric ids to screens, and an id that fails to parse opens nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mToolsList == null) {
            return;
        }

        IndexModelFunction mIMF = (IndexModelFunction) view.getTag(R.id.tag_tool_object);
        if (mIMF == null || TextUtils.isEmpty(mIMF.id)) {
            return;
        }
        Intent mIntent = null;
        int function_id = 0;
        // A type "0" function with an empty URL does nothing, and this branch never reaches the id
        // switch.
        if ("0".equals(mIMF.icon_type)) {
            if (!TextUtils.isEmpty(mIMF.url)) {
                // 工具类
                mIntent = new Intent(VolunteerActivity.this, BrowserActivity.class);
                mIntent.putExtra("BROWSER_URL_INFO", mIMF.url);
                mIntent.putExtra("SHARE_OPT_TYPE", 0);

                startActivity(mIntent);
            }
            return;
        }
        if (!AppUtils.containsId(supportFunctionIds, mIMF.id)) {
            // 需要升级的功能
            TipDialog tipDialog = new TipDialog(VolunteerActivity.this, R.style.mydialog_dialog);
            tipDialog.setMessage(getResources().getString(R.string.not_support_forupgrade));
            tipDialog.show();
            return;
        }

        // A non-numeric id becomes -1, which skips the switch entirely.
        try {
            function_id = Integer.parseInt(mIMF.id);
        } catch (Exception ex) {
            ex.printStackTrace();
            function_id = -1;
        }

        if (function_id != -1) {
            switch (function_id) {
                case 1:
                    // 大学筛选
                    MobclickAgent.onEvent(getApplicationContext(), "college_list");
                    mIntent = new Intent(VolunteerActivity.this, SchoolSelectActivity.class);
                    break;
                case 2:
                    //  专业查询
                    MobclickAgent.onEvent(getApplicationContext(), "search_as_major");
                    mIntent = new Intent(VolunteerActivity.this, MajorQueryActivity.class);
                    mIntent.putExtra("BROWSER_URL_INFO", AppConstants.MAJOR_QUERY_URL);
                    mIntent.putExtra("SHARE_OPT_TYPE", 0);
                    break;
                case 3:
                    // 大学排名
                    MobclickAgent.onEvent(getApplicationContext(), "college_rank");
                    mIntent = new Intent(VolunteerActivity.this, IndexSchoolRankActivity.class);
                    break;
                case 4:
                    // 按地区查找大学
                    openByArea();
                    break;
                case 5:
                    //  一本筛选
                    if (checkLogin()) {
                        MobclickAgent.onEvent(getApplicationContext(), "search_as_score");
                        mIntent = new Intent(VolunteerActivity.this, ScoresFinduniversityActivity.class).putExtra("type", 0);
                        break;
                    }
                    // Reached only when checkLogin failed, so no screen opens for function 5.
                    return;
                case 6:
                    //  分数对比
                    MobclickAgent.onEvent(getApplicationContext(), "tongfen");
                    mIntent = new Intent(VolunteerActivity.this, BrowserActivity.class);
                    mIntent.putExtra("BROWSER_URL_INFO",
                            String.format(AppConstants.SAME_SCORE_URL, getCityId()));
                    mIntent.putExtra("SHARE_OPT_TYPE", 0);
                    break;
                case 7:
                    //  专业推荐
                    mIntent = new Intent(VolunteerActivity.this, OccupationForMajorActivity.class);
                    break;
                // From here on each case starts its screen directly and leaves mIntent null; ids
                // not listed, such as 8, do nothing.
                case 9:
                    //985 大学列表
                    startActivity(new Intent(VolunteerActivity.this, SchoolListBySchoolTagActivity.class)
                            .putExtra("SCHOOL_TAG_ID", "1")
                            .putExtra("SCHOOL_TAG_NAME", "985"));
                    break;
                case 10:
                    //211 大学列表
                    startActivity(new Intent(VolunteerActivity.this, SchoolListBySchoolTagActivity.class)
                            .putExtra("SCHOOL_TAG_ID", "2")
                            .putExtra("SCHOOL_TAG_NAME", "211"));
                    break;
                case 11:
                    //  真实大学
                    startActivity(new Intent(VolunteerActivity.this, SchoolRealActivity.class));
                    break;
                case 12:
                    //  分数对比
                    startActivity(new Intent(VolunteerActivity.this, ProvinceLineSearch.class));
                    break;
                case 13:
                    // 志愿速选
                    startActivity(new Intent(VolunteerActivity.this, SchoolEnrollActivity.class));
                    break;
                case 14:
                    //  捡漏专业
                    startActivity(new Intent(VolunteerActivity.this, ToolSpecialtyActivity.class));
                    break;
                case 15:
                    startActivity(new Intent(VolunteerActivity.this, AstScoreSearch.class));
                    break;
                default:
                    break;
            }
            // Only cases 1, 2, 3, 5, 6 and 7 set mIntent; they are started here.
            if (mIntent != null) {
                startActivity(mIntent);
            }
        }
    }


    /**
     * Returns the stored province id, or the fallback "11" when none is saved or it is empty; used
     * to fill the same-score URL template.
     */
    private String getCityId() {
        ProvInfoModel userProvInfo = new UserInfoStore(getApplicationContext()).getProvInfo();
        return userProvInfo != null && !TextUtils.isEmpty(userProvInfo.prov_id) ? userProvInfo.prov_id : "11";
    }

    /**
     * 更换数据的动画
     */
    private void initLoading() {
        rotateAnim = AppUtils.getRotateAnimation(getApplicationContext().getApplicationContext());
    }

    final void startLoading() {
        // Does nothing if the icon or the animation has not been created yet.
        if (ivChangeData != null && rotateAnim != null) {
            ivChangeData.startAnimation(rotateAnim);
        }
    }

    final void stopLoading() {
        if (ivChangeData != null) {
            ivChangeData.clearAnimation();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the indicator dots in step with the swiped tool page.
     */
    @Override
    public void onPageSelected(int i) {
        setToolsIndex(i);
    }
}
