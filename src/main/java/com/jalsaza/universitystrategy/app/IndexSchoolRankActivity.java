/*
 * Shows school rankings as swipeable tabs: one request fetches the rank list, and each rank
 * becomes an IndexSchoolRankListActivity hosted through a LocalActivityManager, with that
 * activity's decor view used as a ViewPager page. onCreate reads the requested rank id, wires the
 * arrows and the pager, then starts the request. setResponse builds the pages and picks as the
 * starting tab the rank with schools whose rank_id matches that id. The pager's position, which
 * may sit far inside an endless range, is reduced modulo the page count by the adapter and by
 * onPageSelected, which shows the tab name. A first-open guide popup is shown once the content is
 * laid out.
 */
package com.jalsaza.universitystrategy.app;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolRankLTabResponseModel;
import com.jalsaza.universitystrategy.util.UserInfoStore;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页大学排名列表
 */
public class IndexSchoolRankActivity extends mBaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * 当前ActivityGroup管理器
     */
    LocalActivityManager manager = null;

    /**
     * 容器View
     */
    private ArrayList<View> lisView;

    /**
     * RANKID传递标示Key
     */
    private String RANKID_Falg = "RANKID_Falg";
    /**
     * RANKID
     */
    private String randID = "0";

    /**
     * 响应接口对象
     */
    private SchoolRankLTabResponseModel response;

    /**
     * 是否正在请求
     */
    boolean isLoading = false;

    /**
     * ViewPager标志
     */
    private ViewPager vpSchoolList;

    /**
     * 标签名称
     */
    private TextView tvTabName;

    /**
     * 当前标签位置
     */
    private int currentTabIndex = 0;

    /**
     * handleMessage only defers to the base Handler, so messages sent here have no effect of their
     * own.
     */
    Handler mSchoolRankHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The embedded-activity manager gets the saved state first, because setResponse later
        // starts the per-rank list activities through it; single mode (true) keeps only one hosted
        // activity resumed at a time.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        setContentView(R.layout.activity_index_schoolrank);
        super.onCreate(savedInstanceState);

        // Order matters: the rank id must be read before the response arrives to choose the tab,
        // and initLayout must run before initListener and initData, which use the pager and the
        // tab label.
        initIntentData();
        initLayout();
        initListener();
        initData();
        setMyAppTitle();

        //第一次进入,显示第一段用户指引
        findViewById(R.id.llSchoolRankContent).post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the guide until the content view is attached, since
                // PopupWindow.showAtLocation needs the anchor's window token.
                initFirstStyle();
            }
        });
    }


    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // Back only finishes this host; the hosted list activities are torn down in onDestroy.
        finish();
    }

    /**
     * 获取传递参数
     */
    private void initIntentData() {
        // randID keeps its default "0" when no RANKID_Falg extra is passed; a value that matches
        // no returned rank_id leaves currentTabIndex at 0, the first tab.
        if (getIntent().getStringExtra(RANKID_Falg) != null)
            randID = getIntent().getStringExtra(RANKID_Falg);
    }


    /**
     * 初始化控件
     */
    private void initLayout() {
        tvTabName = (TextView) findViewById(R.id.tvTabName);
        vpSchoolList = (ViewPager) findViewById(R.id.vpSchoolList);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        findViewById(R.id.ivLeft).setOnClickListener(this);
        findViewById(R.id.ivRight).setOnClickListener(this);
        vpSchoolList.setOnPageChangeListener(this);
    }

    /**
     * 数据处理
     */
    private void initData() {

        // isLoading is set in onStart and cleared in onFinsh, so a second tab request cannot start
        // while one is in flight.
        if (!isLoading)
            RequestManager.request(String.format(AppConstants.SCHOOL_RANK_TAB_URL, 0),
                    new RequestCallback() {

                        @Override
                        public void onStart() {
                            getStatusTip().showLoading();
                            isLoading = true;
                        }

                        @Override
                        public void onResponse(String response) {
                            InterfaceResponseBase responseBase;
                            try {
                                // The body is parsed twice: first into the common base model to
                                // check errcode, then fully in setResponse. Unparseable or null
                                // JSON shows a parse-error toast and stops.
                                responseBase = gson.fromJson(response, InterfaceResponseBase.class);
                            } catch (Exception e) {
                                ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                                return;
                            }
                            if (responseBase == null) {
                                ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                                return;
                            }
                            // Any errcode other than "0" counts as failure and shows the server's
                            // errmsg, and no pages are built.
                            if (!"0".equals(responseBase.errcode)) {
                                ToastUtil.showText(getApplicationContext(), responseBase.errmsg, 1000);
                            } else {
                                // Any exception while building pages, such as a missing res or
                                // rank_list, shows a load-error toast and calls onError, which
                                // does nothing here.
                                try {
                                    setResponse(response);
                                } catch (Exception e) {
                                    ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                                    onError();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure only shows a toast; the pager stays empty.
                            ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
                        }

                        @Override
                        public void onFinsh() {
                            getStatusTip().hideLoading();
                            isLoading = false;
                        }
                    });


    }

    /**
     * 设置数据
     */
    final void setResponse(String responseStr) {
        try {
            // Gson exceptions are handled here, but a null res or rank_list makes the size call
            // throw, which the caller's catch turns into the load-error toast.
            response = gson.fromJson(responseStr, SchoolRankLTabResponseModel.class);
        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }
        if (response != null) {
            int size = response.res.rank_list.size();
            lisView = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Every rank gets a page. Extras are attached only to ranks that have schools, so
                // a rank with a null or empty school_list gives its list activity neither the item
                // nor a rank id, and it can never be the starting tab.
                Intent intent = new Intent(this, IndexSchoolRankListActivity.class);
                if (response.res.rank_list.get(i).school_list != null && response.res.rank_list.get(i).school_list.size() > 0) {
                    intent.putExtra("RANK_SCHOOLLIST_FLAG", response.res.rank_list.get(i));
                    intent.putExtra("RANK_ID_FLAG", response.res.rank_list.get(i).rank_id);
                    if (randID.equals(response.res.rank_list.get(i).rank_id)) {
                        currentTabIndex = i;
                    }
                }
                // Each rank is started under the id "A"+i, and only its decor view is kept as the
                // page; the activity itself stays with manager until removeAllActivities runs in
                // onDestroy.
                lisView.add(manager.startActivity("A" + i, intent).getDecorView());
            }

            SchoolListPagerAdapter adapter = new SchoolListPagerAdapter(lisView);
            vpSchoolList.setAdapter(adapter);
            // With an endless range the pager starts deep inside it so it can swipe left at once.
            // Example: 5 tabs with currentTabIndex 2 give item 52, and 52 % 5 = 2.
            vpSchoolList.setCurrentItem(currentTabIndex + (size < 4 ? 0 : response.res.rank_list.size() * 10));
            // Called directly so the label shows the starting page's name; the size check avoids a
            // modulo by a zero page count in onPageSelected.
            if (size > 0) onPageSelected(vpSchoolList.getCurrentItem());

            adapter.notifyDataSetChanged();
            // dispatchStop passes the stop lifecycle step to every hosted activity once the pages
            // are built.
            manager.dispatchStop();

        }
    }



    /**
     * ListView填充适配器
     */
    class SchoolListPagerAdapter extends PagerAdapter {
        /**
         * Page views in tab order; pager positions are mapped onto this list by modulo.
         */
        List<View> list = new ArrayList<View>();

        public SchoolListPagerAdapter(ArrayList<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // With four or more tabs the count is effectively endless so the pages wrap around.
            // Fewer tabs would need the same view at two attached positions (a step left adds the
            // new page before the far right one is removed), so no wrap is used.
            // Every position maps back to a real page through position % list.size().
            return list.size() < 4 ? list.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so comparing by identity is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            // The position is reduced modulo the page count to find the view, and any removal
            // error is ignored.
            try {
                ((ViewPager) container).removeView(list.get(position % list.size()));
            } catch (Exception e) {

            }
        }

        @Override
        public Object instantiateItem(View container, int position) {

            // One view object serves every position with the same remainder; with 5 pages,
            // positions 2, 7 and 52 all use page 2.
            View view = (list.get(position % list.size()));
            //首先默认全部刷新,在刷新中间的前后3个
            if (position % list.size() == currentTabIndex ||
                    position % list.size() == currentTabIndex + 1 ||
                    position % list.size() == currentTabIndex - 1) {
                // The current tab and its two neighbours are tagged "true" so that getItemPosition
                // reports them as changed; currentTabIndex 2 tags pages 1, 2 and 3. The -1 case
                // never matches, since the remainder of a non-negative position is never negative.
                // currentTabIndex is set only in setResponse, not on swipes.
                view.setTag("true");
            } else {
                view.setTag("false");
            }
            ((ViewPager) container).addView(view, 0);
            return list.get(position % list.size());
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes notifyDataSetChanged destroy and re-add the "true" pages while
            // the rest stay put; every attached page got its tag in instantiateItem before the
            // pager asks.
            if (((View) object).getTag().toString().equals("true")) {
                return POSITION_NONE;
            }

            return POSITION_UNCHANGED;
        }
    }

    /**
     * 错误预留,在加载错误时候响应
     */
    final void onError() {
    }


    /**
     * 设置标题
     */
    private void setMyAppTitle() {
        MyAppTitle title = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        title.initViewsVisible(false, true, true, false, true);
        title.setAppTitle(getString(R.string.toptitle_schoolRank));
        title.setLeftButton(-1, -1, "返回");
        // The title's left button routes to onBackPressed, which finishes the activity.
        title.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
            @Override
            public void onLeftButton2Click(View Caller) {
                IndexSchoolRankActivity.this.onBackPressed();
            }
        });
    }


    /**
     * 初始化用户指引
     */
    final void initFirstStyle() {

        // The guide shows only while isFirstOpen reports true, and the flag is cleared as soon as
        // the popup is shown, even if it is never tapped.
        UserInfoStore infoStore = new UserInfoStore(this);
        if (infoStore.isFirstOpen()) {

            View popView = View.inflate(this, R.layout.view_firstopen_ranklist, null);
            // A full-screen, focusable popup (the final true), shown at the centre of the content
            // area.
            final PopupWindow popupWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            // A background drawable is set so that the focusable popup can be dismissed by an
            // outside touch or Back on older Android versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.PopupShareAnimation);
            popupWindow.showAtLocation(findViewById(R.id.llSchoolRankContent), Gravity.CENTER, 0, 0);
            popupWindow.update();

            // Tapping the guide's background image closes it.
            popView.findViewById(R.id.ibBg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            infoStore.setFirstOpen(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Reduces the pager's possibly large position to a tab index, e.g. 52 with 5 tabs gives
        // tab 2, whose rank_name goes into the label.
        int currentIndex = index % lisView.size();
        tvTabName.setText(response.res.rank_list.get(currentIndex).rank_name);
    }

    /**
     * 注销监听
     */
    private void unRegisterListener() {
        findViewById(R.id.ivLeft).setOnClickListener(null);
        findViewById(R.id.ivRight).setOnClickListener(null);
        // The pager is null-checked because onDestroy calls this even if setup stopped early.
        if (vpSchoolList != null)
            vpSchoolList.setOnPageChangeListener(null);
    }

    @Override
    protected void onDestroy() {
        try {
            // Page views are dropped and the hosted list activities destroyed through the manager;
            // any failure is only logged, so super.onDestroy still runs.
            if (lisView != null) {
                lisView.clear();
                lisView = null;
            }
            if (manager != null) {
                manager.removeAllActivities();
                manager = null;
            }
            unRegisterListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft: {
                // Left moves back one page unless already at item 0; with four or more tabs the
                // start item is offset (e.g. 52), so many steps left are available.
                if (vpSchoolList.getCurrentItem() != 0) {
                    vpSchoolList.setCurrentItem(vpSchoolList.getCurrentItem() - 1);
                }
            }
            break;
            case R.id.ivRight: {
                // Right moves forward one page unless the current item equals the pager's attached
                // child count plus one.
                if (vpSchoolList.getCurrentItem() != vpSchoolList.getChildCount() + 1) {
                    vpSchoolList.setCurrentItem(vpSchoolList.getCurrentItem() + 1);
                }
            }
            break;
        }
    }
}
