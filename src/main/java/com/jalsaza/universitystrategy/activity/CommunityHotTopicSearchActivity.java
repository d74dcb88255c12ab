/*
 * Shows a searchable, paged list of community topics. It starts from topics passed in the
 * launching intent; search, refresh and load-more fetch pages from the server, and read the
 * interface cache instead when there is no network. loadTopics uses the general topic-list URL
 * when the keyword is empty and the search URL otherwise, then hands the JSON to showResult, which
 * replaces the rows on a refresh and appends them on a load-more. The offset, noMoreData and
 * keyword fields carry paging state between these entry points, and initView must bind the views
 * before any load runs.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.CommSelectTopicModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SelectTopicModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 搜索社区话题
 */
public class CommunityHotTopicSearchActivity extends BaseLoadActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, FailreView.FailClickListener
        , OnRefreshListener, OnLoadMoreListener {

    /**
     * Hint from the launching intent; after a refreshed result with at least five topics,
     * updateHint replaces it.
     */
    private String searchHint;

    /**
     * Null when the caller passed no "data" extra; setupList copies it into topics only when it is
     * non-empty.
     */
    private ArrayList<CommSelectTopicModel> initialTopics;  //初始化的话题数据
    /**
     * The same list object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged or a new adapter.
     */
    private ArrayList<CommSelectTopicModel> topics;
    private EditText searchInput;
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    private TextView emptyView;
    private FailreView errorView; //网络无连接或服务器异常时出现得错误视图
    /**
     * Start index of the last requested page, kept in steps of PAGE_SIZE and reset to 0 by each
     * refresh.
     */
    private int offset;
    /**
     * Set when a response carries no topics and cleared by the next non-empty one; while set,
     * onLoadMore only stops the spinner.
     */
    private boolean noMoreData;
    private UserInfoModelNew userInfo;
    /**
     * Last submitted search text, reused by refresh, load-more and retry so that they page through
     * the same query.
     */
    private String keyword;
    private HotTopicAdapter adapter;

    @Override
    protected void initData() {
        setActionBarVisible(false);
        setActionBarEnabled(true);
        userInfo = SpUtils.getUserInfo();
        searchHint = getIntent().getStringExtra("seachHint");
        // Either extra may be absent; setupList copes with a null hint and a null or empty topic
        // list.
        initialTopics = getIntent().getParcelableArrayListExtra("data");
    }

    @Override
    public int setContentView() {
        return R.layout.act_com_hot_top_search;
    }

    @Override
    public void initView(Bundle saveInstanceState) {
        View statusBar = findViewById(R.id.v_statusbar);
        // On API level 19 and above the placeholder view is given the status bar's height; on an
        // EMUI ROM its background is also cleared.
        if (Build.VERSION.SDK_INT > 18) {
            statusBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight()));
            if (AppUtils.isEmuiRom()) {
                statusBar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // bindViews must run first, because setupList and bindListeners use the view fields it
        // assigns.
        bindViews();
        setupList();
        bindListeners();
    }

    private void setupList() {
        searchInput.setHint((searchHint == null) ? "" : searchHint);
        topics = new ArrayList<>();
        topics.clear();
        // With no initial topics the adapter stays null until showResult builds it from the first
        // non-empty response.
        if (!AppUtils.isCollectionEmpty(initialTopics)) {
            topics.addAll(initialTopics);
            adapter = new HotTopicAdapter(topics, R.layout.adapter_community_hottopic_search);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    private void bindListeners() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tvSearch).setOnClickListener(this);
        findViewById(R.id.ivClearInput).setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.debug("event == null ", (event == null) + "");
                // Only the keyboard's search action starts a query; returning false leaves the
                // event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtils.hideKeyboard(v);
                    // An empty input is allowed here and makes loadTopics request the general
                    // topic list instead of a search.
                    keyword = searchInput.getText().toString();
                    loadTopics(true,keyword);
                }
                return false;
            }
        });
    }

    /**
     * Builds the URL for the requested page, then either shows cached JSON (offline) or sends a
     * request whose callbacks update the list, the spinner and the error view.
     */
    private void loadTopics(final boolean refresh,String keyword) {
        MobclickAgent.onEvent(getApplicationContext(), "search_topic");
        // Example: with PAGE_SIZE 20, a refresh asks for offset 0 and two later load-mores ask for
        // 20 and then 40.
        offset = refresh ? 0 : offset + AppConstants.PAGE_SIZE;
        String url;
        if (TextUtils.isEmpty(keyword)) {
            url = HttpUtils.buildUrl(AppConstants.TOPIC_LIST_URL, offset, AppConstants.PAGE_SIZE, 1, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
        } else {
            String encode = URLEncoder.encode(keyword);
            url = HttpUtils.buildUrl(AppConstants.TOPIC_SEARCH_URL, offset, AppConstants.PAGE_SIZE, encode);
        }
        // Offline, the cache is looked up by the exact URL, so a page is shown only if that URL's
        // JSON was stored earlier.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url, refresh);
            CommonUtils.stopRefreshing(swipeLayout);
        } else {
            // The full loading view is shown only for the unfiltered list; searches rely on the
            // swipe indicator.
            if (TextUtils.isEmpty(searchInput.getText())) {
                setLoading(true);
            }
            HttpUtils.getInstance().request(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Makes the list visible again in case an earlier failure had replaced it with
                    // the error view.
                    swipeLayout.setVisibility(View.VISIBLE);
                    setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                    showResult(response, refresh);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // After a failed load-more this steps offset back one page, so the next
                    // load-more asks for that page again.
                    offset -= AppConstants.PAGE_SIZE;
                    CommonUtils.stopRefreshing(swipeLayout);
                    setLoading(false);
                    // Only a failed refresh swaps the list for the error view; a failed load-more
                    // keeps the rows already shown.
                    if (refresh) {
                        swipeLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(this.toString());
        }
    }

    /**
     * With no cached JSON, a refresh shows the error view, while a load-more leaves the screen as
     * it was.
     */
    private void loadFromCache(String url, boolean refresh) {
        String cacheData = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(cacheData)) {
            showResult(cacheData, refresh);
        } else {
            if (refresh) {
                swipeLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks run in order: unparseable JSON gives a generic error tip, an errcode other than "0"
     * shows the server's errmsg, a non-empty res is shown, and an empty res marks the end of the
     * data.
     */
    private void showResult(String json, boolean refresh) {
        SelectTopicModel topicResponse = HttpUtils.fromJson(json, SelectTopicModel.class);
        if (topicResponse == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(topicResponse.errcode)) {
            CommonUtils.showErrorTip(this, topicResponse.errmsg);
        } else if (!AppUtils.isCollectionEmpty(topicResponse.res)) {
            noMoreData = false;
            if (refresh) {
                swipeLayout.setOnLoadMoreListener(this);
                // Re-attaches the swipe listeners on every refreshed result, so paging works even
                // if they had been cleared.
                swipeLayout.setOnRefreshListener(this);
                toggleEmptyView(false);
                // Clearing before addAll makes a refresh replace the rows instead of appending to
                // them.
                topics.clear();
                // Attached here as well because setupList attaches the row click only when initial
                // topics were given.
                listView.setOnItemClickListener(this);
                updateHint(topicResponse.res);
            }
            topics.addAll(topicResponse.res);
            // The adapter is still null here when the screen opened without initial topics.
            if (adapter == null) {
                adapter = new HotTopicAdapter(topics, R.layout.adapter_community_hottopic_search);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty page marks the end of the data; on a refresh the empty text replaces the
            // list, on a load-more the list is kept.
            noMoreData = true;
            if (refresh) {
                toggleEmptyView(true);
            }
        }
    }

    private void toggleEmptyView(boolean showEmptyView) {
        if (showEmptyView) {
            emptyView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the fifth entry (index 4) of the fresh page; with fewer than five topics the hint is
     * left unchanged. A title "exam" gives the hint "#exam#".
     */
    private void updateHint(List<CommSelectTopicModel> topics) {
        if (topics.size() >= 5 && topics.get(4) != null) {
            searchInput.setHint("#" + topics.get(4).title + "#");
        }
    }

    private void bindViews() {
        searchInput = (EditText) findViewById(R.id.etKeyWord);
        listView = (ListView) findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        emptyView = (TextView) findViewById(R.id.tvEmptyData);
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ivClearInput:
                // Clearing only empties the input; the rows stay until the next load.
                searchInput.setText("");
                break;
            case R.id.tvSearch:
                CommonUtils.hideKeyboard(searchInput);
                // Same path as the keyboard's search action, including an empty keyword, which
                // loads the general list.
                keyword = searchInput.getText().toString();
                loadTopics(true,keyword);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // When offline or past the last page, only the load-more spinner is stopped and no request
        // is sent.
        if (!AppUtils.isNetworkConnected() || noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadTopics(false,keyword);
        }
    }

    @Override
    public void onRefresh() {
        // Offline, a pull-to-refresh only stops the spinner and does not read the cache, unlike
        // the search button.
        if (!AppUtils.isNetworkConnected()) {
            swipeLayout.setRefreshing(false);
        } else {
            loadTopics(true,keyword);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes topics directly, which holds because the adapter is backed by this
        // list and no header view is added.
        CommSelectTopicModel topicModel = topics.get(position);
        if (topicModel != null) {
            MobclickAgent.onEvent(getApplicationContext(), "topic_detail");
            startActivity(new Intent(this, CommunityTopicDetailActivity.class)
                    .putExtra("subject_id", topicModel.id).putExtra("subject_title", topicModel.title));
        }
    }

    @Override
    public void onFailClick(View v, int id) {
        // Retry hides the error view and reruns a refresh with the last keyword.
        errorView.setVisibility(View.GONE);
        loadTopics(true,keyword);
    }

    /**
     * Binds each topic row: participant count with the "人参与" suffix, title, and a round avatar
     * loaded from IMAGE_BASE_URL plus the topic's img path, with empty_photo as its default image.
     */
    static class HotTopicAdapter extends BaseListAdapter<CommSelectTopicModel> {

        public HotTopicAdapter(List<CommSelectTopicModel> datas, int layoutId) {
            super(datas, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder viewHolder, int position, CommSelectTopicModel info) {
            viewHolder.setText(R.id.tvAttention, info.join_num + "人参与");
            viewHolder.setText(R.id.tvTopicTitle, info.title);
            NetImageView2 ivHeadView = (NetImageView2) viewHolder.getView(R.id.ivHeadView);
            ivHeadView.setType(NetImageView2.ImageShape.ROUND);
            ivHeadView.setDefaultImageResId(R.drawable.empty_photo);
            ivHeadView.setImageUrl(AppConstants.IMAGE_BASE_URL + info.img);
        }
    }
}
