/*
 * Lists teachers page by page, filtered by subject, gender and sort order picked from one shared
 * popup list. loadTeachers builds the request URL from pageOffset and the three filter ids,
 * fetches it through HttpUtils and caches each non-empty response in InterfaceCacheDao under that
 * URL; when offline, it shows the cached copy for the same URL instead. showTeachers parses the
 * JSON, replaces or extends teachers, and switches between the list and the no-data text.
 * Pull-to-refresh reloads from offset 0, and load-more asks for the next page until an empty page
 * sets noMoreData. onClick, the popup item listener and onDismiss together keep the filter labels,
 * arrows and popup selection in step.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.SelectableListAdapter;
import com.jalsaza.universitystrategy.adapter.TeacherListAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部导师
 */
public class TeacherListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, FailreView.FailClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Backs the adapter directly. It is cleared on refresh and appended on load-more, so list
     * positions match indexes here.
     */
    private ArrayList<TeacherListModel> teachers;
    private TeacherListAdapter adapter;
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Full URL of the latest request, including filters. The same string is the key the response
     * is cached under.
     */
    private String requestUrl;
    private TextView subjectText, sexText, sortText; //科目;性别;排序
    private ImageView subjectArrow, sexArrow, sortArrow;
    private ListPopupWindow popupWindow;
    private View filterContent;
    private SelectableListAdapter popupAdapter;
    private RotateAnimation arrowUpAnim;
    private RotateAnimation arrowDownAnim;
    /**
     * Starts at -1, so the first showFilterPopup call always fills popupItems.
     */
    private int popupType = -1; //当前PopupWindow的类型是 0:科目 1:性别 2:排序
    /**
     * -1 in any of these three ids means no filter: loadTeachers leaves out that query parameter,
     * and each list's first "不限" entry maps back to -1.
     */
    private int subjectId = -1; //科目ID
    public int genderId = -1; //性别ID
    public int orderId = -1; //排序ID
    /**
     * The single list behind popupAdapter. showFilterPopup swaps in the subject, gender or sort
     * items whenever the popup type changes.
     */
    private ArrayList<Pair<String, Integer>> popupItems;
    private List<Pair<String, Integer>> sexItems = new ArrayList<>();
    private List<Pair<String, Integer>> subjectItems = new ArrayList<>();
    private List<Pair<String, Integer>> sortItems = new ArrayList<>();
    /**
     * Set when a page comes back empty and cleared by any non-empty page. While it is set,
     * onLoadMore stops at once without a request.
     */
    private boolean noMoreData;
    private int pageOffset;
    /**
     * Popup positions last picked for each filter. They are restored as the adapter's selection
     * when that popup is shown again.
     */
    private int subjectIndex, sexIndex, sortIndex;
    private TextView noDataText;
    /**
     * Handles a pick in the filter popup. It marks the row, closes the popup, and stores the
     * position and the paired id for the current popupType. Position 0 is "不限", which puts back
     * the label's default text instead of showing "不限".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            popupAdapter.setSelectedPosition(position);
            popupWindow.dismiss();
            if (popupType == 0) {
                subjectIndex = position;
                if (position == 0) {
                    subjectText.setText("科目");
                } else {
                    subjectText.setText(popupItems.get(position).first);
                }
                subjectId = popupItems.get(position).second;
            } else if (popupType == 1) {
                sexIndex = position;
                if (position == 0) {
                    sexText.setText("老师性别");
                } else {
                    sexText.setText(popupItems.get(position).first);
                }
                genderId = popupItems.get(position).second;
            } else {
                sortIndex = position;
                if (position == 0) {
                    sortText.setText("排序");
                } else {
                    // Sort positions 1 to 5 each log their own analytics event; position 0 logs
                    // none.
                    if (position == 1) {
                        MobclickAgent.onEvent(getApplicationContext(), "teacher_time");
                    } else if (position == 2) {
                        MobclickAgent.onEvent(getApplicationContext(), "teacher_size");
                    } else if (position == 3) {
                        MobclickAgent.onEvent(getApplicationContext(), "teacher_buy");
                    } else if (position == 4) {
                        MobclickAgent.onEvent(getApplicationContext(), "price_high");
                    } else if (position == 5) {
                        MobclickAgent.onEvent(getApplicationContext(), "price_low");
                    }
                    sortText.setText(popupItems.get(position).first);
                }
                orderId = popupItems.get(position).second;
            }
            // Nothing is requested here. The new ids only take effect on the next
            // loadTeachers call, for example from onRefresh.
            swipeLayout.setRefreshing(true);
        }
    };

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_teachers;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("找名师");
        initFilterItems();
        actionBars.setLeftImgBack(this);
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        subjectText = (TextView) findViewById(R.id.tv_teacher_subject);
        sexText = (TextView) findViewById(R.id.tv_teacher_sex);
        sortText = (TextView) findViewById(R.id.tv_teacher_sort);
        subjectArrow = (ImageView) findViewById(R.id.iv_subject_down_anim);
        sexArrow = (ImageView) findViewById(R.id.iv_sex_down_anim);
        sortArrow = (ImageView) findViewById(R.id.iv_teach_sort);
        filterContent = findViewById(R.id.ll_cates_content);
        subjectText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        subjectArrow.setOnClickListener(this);
        sortArrow.setOnClickListener(this);
        sexArrow.setOnClickListener(this);
        sortText.setOnClickListener(this);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView = (ListView) findViewById(R.id.swipe_target);
        teachers = new ArrayList<>();
        FrameLayout rootLayout = (FrameLayout) findViewById(R.id.fl_root);
        // The cache key is the first unfiltered page, because pageOffset is still 0 and every
        // filter is still -1. It matches the URL loadTeachers(true) builds and saves under
        // before any filter is picked.
        String cachedJson = InterfaceCacheDao.getInstance().getJson(HttpUtils.formatUrl(AppConstants.teacherListUrl, pageOffset, AppConstants.pageSize));
        // With a cached copy, the list appears at once and a network load follows. Without one, a
        // connected device shows the loading state, and an offline device shows the failure view,
        // whose retry goes to onFailClick.
        if (!TextUtils.isEmpty(cachedJson)) {
            showTeachers(cachedJson, true);
            loadTeachers(true);
        } else if (AppUtils.isNetworkConnected()) {
            setLoading(true);
            loadTeachers(true);
        } else {
            showFailView(rootLayout, this);
        }

        initAnimations();
        // Runs whichever branch was taken above. On a connected device the first page is therefore
        // requested from both places; offline it only reads the same cache the test above found
        // empty.
        loadTeachers(true);
    }

    private void initAnimations() {

        // Turns the arrow half a turn about its centre in 250 ms. fillAfter keeps it pointing up
        // until arrowDownAnim turns it back on dismiss.
        arrowUpAnim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowUpAnim.setDuration(250);
        arrowUpAnim.setFillAfter(true);
        arrowUpAnim.setFillBefore(true);
        arrowDownAnim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowDownAnim.setDuration(250);
        arrowDownAnim.setFillAfter(true);
        arrowDownAnim.setFillBefore(true);
    }

    /**
     * Each pair is a label and the id sent to the server. The first entry of every list is "不限"
     * with -1, so picking it clears that filter. The order here is the popup position, which
     * itemClickListener, the saved indexes and the sort analytics events depend on.
     */
    private void initFilterItems() {
        sexItems.add(new Pair<String, Integer>("不限", -1));
        sexItems.add(new Pair<String, Integer>("男", 1));
        sexItems.add(new Pair<String, Integer>("女", 0));
        sortItems.add(new Pair<String, Integer>("不限", -1));
        sortItems.add(new Pair<String, Integer>("教龄", 1));
        sortItems.add(new Pair<String, Integer>("学生数", 2));
        sortItems.add(new Pair<String, Integer>("续报率(从高到低)", 3));
        sortItems.add(new Pair<String, Integer>("班费从高到低", 4));
        sortItems.add(new Pair<String, Integer>("班费从低到高", 5));
        subjectItems.add(new Pair<String, Integer>("不限", -1));
        subjectItems.add(new Pair<String, Integer>("语文", 5));
        subjectItems.add(new Pair<String, Integer>("数学", 2));
        subjectItems.add(new Pair<String, Integer>("英语", 3));
        subjectItems.add(new Pair<String, Integer>("物理", 10));
        subjectItems.add(new Pair<String, Integer>("化学", 6));
        subjectItems.add(new Pair<String, Integer>("生物", 8));
        subjectItems.add(new Pair<String, Integer>("历史", 14));
        subjectItems.add(new Pair<String, Integer>("政治", 15));
        subjectItems.add(new Pair<String, Integer>("地理", 16));
        subjectItems.add(new Pair<String, Integer>("文综", 11));
        subjectItems.add(new Pair<String, Integer>("理综", 17));
        subjectItems.add(new Pair<String, Integer>("志愿填报", 1));
        subjectItems.add(new Pair<String, Integer>("学业规划", 18));

        popupItems = new ArrayList<>();
    }

    /**
     * 创建网络请求参数并加载导师列表
     *
     * @param refresh
     */
    protected void loadTeachers(final boolean refresh) {

        // The offset steps by AppConstants.pageSize (30) per page. Refresh
        // gives 0, and two load-mores then give 30 and 60.
        final int previousOffset = pageOffset;
        // Filters are appended in the order gender, order, subject. For example, genderId 0 and
        // subjectId 2 with no order add "&gender=0&subject=2".
        pageOffset = refresh ? 0 : pageOffset + AppConstants.pageSize;
        requestUrl = HttpUtils.formatUrl(AppConstants.teacherListUrl, pageOffset, AppConstants.pageSize);

        if (genderId != -1) {
            requestUrl += "&gender=" + genderId;
        }
        if (orderId != -1) {
            requestUrl += "&order=" + orderId;
        }
        if (subjectId != -1) {
            requestUrl += "&subject=" + subjectId;
        }
        // Offline, the offset stays advanced only when a cached copy exists for the new URL. A
        // load-more with no cached page leaves pageOffset where it was, so it can be tried again.
        if (!AppUtils.isNetworkConnected()) {
            if (TextUtils.isEmpty(InterfaceCacheDao.getInstance().getJson(requestUrl))) {
                pageOffset = previousOffset;
            }
            loadFromCache(requestUrl, refresh);
            CommonUtils.stopRefreshing(swipeLayout);
        } else {
            // The full loading state is only for loads not started by a swipe, because swipes show
            // their own indicator.
            if (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()) {
                setLoading(true);
            }
            HttpUtils.getInstance().request(requestUrl,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String json) {
                            setLoading(false);
                            CommonUtils.stopRefreshing(swipeLayout);
                            // Only non-empty responses are cached, under the URL with its filters,
                            // so an offline read finds a copy only for the same page and filter
                            // combination.
                            showTeachers(json, refresh);
                            if (!TextUtils.isEmpty(json)) {
                                InterfaceCacheDao.getInstance().saveJson(requestUrl, json);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            // Rolls the offset back so the next load-more asks for the same page
                            // again. After a failed refresh it keeps the offset of the pages shown.
                            pageOffset = previousOffset;
                            setLoading(false);
                            CommonUtils.stopRefreshing(swipeLayout);
                        }
                    }).setTag(this.toString());
        }
    }

    /**
     * A missing or empty cache entry shows nothing and leaves the current list as it is.
     */
    private void loadFromCache(String url, boolean refresh) {
        String cacheStr = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(cacheStr)) {
            showTeachers(cacheStr, refresh);
        }
    }

    /**
     * 显示导师列表
     *
     * @param json
     * @param refresh
     */
    private void showTeachers(String json, boolean refresh) {
        // Has three outcomes. Unparsable JSON, or an errcode other than "0", only shows an error
        // tip and leaves both the list and noMoreData unchanged. A non-empty res fills the list.
        // An empty res marks the end of the data.
        TeacherListResModel model = HttpUtils.parseJson(json, TeacherListResModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(model.errcode)) {
            CommonUtils.showErrorTip(this, model.errmsg);
        } else if (!AppUtils.isCollectionEmpty(model.res)) {
            if (listView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            }
            noMoreData = false;
            if (refresh) {
                teachers.clear();
            }
            teachers.addAll(model.res);
            // The adapter and the row click listener are attached on the first non-empty page.
            // Later pages only notify the existing adapter.
            if (adapter == null) {
                adapter = new TeacherListAdapter(this, teachers);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else {
                adapter.notifyDataSetChanged();
                if (refresh) {
                    // The scroll is posted so it runs after the list has taken the new data.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPosition(0);
                        }
                    });
                }
            }
        } else {
            noMoreData = true;
            // An empty page on load-more keeps the rows already shown and only stops further
            // load-more.
            if (refresh) {
                //显示无数据视图
                noDataText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onLoadMore() {
        // After an empty page, load-more gestures only stop the indicator. A refresh that returns
        // a non-empty page clears the flag again.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadTeachers(false);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads only when CommonUtils.checkNetworkAndStopRefresh returns true.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadTeachers(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes teachers directly. The selected teacher's user_id is passed on to
        // TeacherCenterActivity.
        startActivity(new Intent(this, TeacherCenterActivity.class).putExtra("user_id", teachers.get(position).user_id));
    }

    @Override
    public void onFailClick(View view, int position) {
        // Offline taps leave the failure view in place.
        if (AppUtils.isNetworkConnected()) {
            hideFailView();
            setLoading(true);
            loadTeachers(true);
        }
    }

    @Override
    public void onClick(View v) {
        // A subject or gender tap selects its label and arrow, turns the arrow up and opens that
        // popup. Each branch selects the tapped filter and clears the one selected before, so at
        // most one label is selected at a time and clearing one other is enough.
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.tv_teacher_subject:
            case R.id.iv_subject_down_anim:
                MobclickAgent.onEvent(getApplicationContext(), "subject_filter");
                subjectArrow.setSelected(true);
                subjectArrow.clearAnimation();
                subjectArrow.startAnimation(arrowUpAnim);
                subjectText.setSelected(true);
                showFilterPopup(0, subjectItems);
                if (sexText.isSelected()) {
                    sexText.setSelected(false);
                    sexArrow.setSelected(false);
                } else if (sortText.isSelected()) {
                    sortArrow.setSelected(false);
                    sortText.setSelected(false);
                }
                break;
            case R.id.tv_teacher_sex:
            case R.id.iv_sex_down_anim:
                MobclickAgent.onEvent(getApplicationContext(), "Gender_filter");

                sexArrow.setSelected(true);
                sexArrow.clearAnimation();
                sexArrow.startAnimation(arrowUpAnim);
                sexText.setSelected(true);
                showFilterPopup(1, sexItems);
                if (subjectText.isSelected()) {
                    subjectText.setSelected(false);
                    subjectArrow.setSelected(false);
                } else if (sortText.isSelected()) {
                    sortArrow.setSelected(false);
                    sortText.setSelected(false);
                }
                break;
            // Any other view, here the sort label or arrow, opens the sort popup. Unlike the other
            // two, it logs no event and does not animate its arrow.
            default:
                if (sexText.isSelected()) {
                    sexText.setSelected(false);
                    sexArrow.setSelected(false);
                } else if (subjectText.isSelected()) {
                    subjectText.setSelected(false);
                    subjectArrow.setSelected(false);
                }
                sortArrow.setSelected(true);
                sortText.setSelected(true);
                showFilterPopup(2, sortItems);
                break;
        }
    }

    private void showFilterPopup(int type, List<Pair<String, Integer>> itemsList) {
        // The popup is built once and reused for all three filters.
        if (popupWindow == null) {
            popupWindow = new ListPopupWindow(this);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(AppUtils.dpToPx(290.0F));
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(itemClickListener);
            popupWindow.setOnDismissListener((PopupWindow.OnDismissListener) this);
        }
        // Items are only swapped when the type changes, so reopening the same popup keeps its list
        // and selection. The first time, the adapter is created over popupItems without restoring
        // a saved position.
        if (type != popupType) {
            popupType = type;
            popupItems.clear();
            popupItems.addAll(itemsList);
            if (popupAdapter == null) {
                popupAdapter = new SelectableListAdapter(this, popupItems);
                popupWindow.setAdapter(popupAdapter);
            } else {
                if (type == 0) {
                    popupAdapter.setSelectedPosition(subjectIndex);
                } else if (type == 1) {
                    popupAdapter.setSelectedPosition(sexIndex);
                } else {
                    popupAdapter.setSelectedPosition(sortIndex);
                }
            }
        }
        // The divider is set after show, because ListPopupWindow's getListView returns the list
        // only while the popup is showing.
        popupWindow.setAnchorView(filterContent);
        popupWindow.show();
        popupWindow.getListView().setDividerHeight(1);
        popupWindow.getListView().setDivider(new ColorDrawable(CommonUtils.getAppColor(R.color.line)));
        // Rows past index 5 can fall below the 290 dp height, so the list scrolls to the selection
        // after layout. For example, 历史 is at position 7 in the subject list.
        if (popupAdapter.selectedPosition > 5) {
            popupWindow.getListView().post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.getListView().smoothScrollToPosition(popupAdapter.selectedPosition);
                }
            });
        }
    }

    @Override
    public void onDismiss() {
        // Turns the subject or gender arrow back down. popupType keeps its value after dismiss;
        // for the sort popup, type 2, no animation runs.
        if (popupType == 0) {
            subjectArrow.clearAnimation();
            sexArrow.clearAnimation();
            subjectArrow.startAnimation(arrowDownAnim);
        } else if (popupType == 1) {
            subjectArrow.clearAnimation();
            sexArrow.clearAnimation();
            sexArrow.startAnimation(arrowDownAnim);
        }
    }
}
