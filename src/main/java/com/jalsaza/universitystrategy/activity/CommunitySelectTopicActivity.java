/*
 * Lets the user pick a community topic and returns it to the caller: a tapped row is sent back
 * with result code 100 under "subjectId" and "subjectTitle". The screen lists topics page by page,
 * or search results for the typed keyword. loadTopics and searchTopics each keep their own offset,
 * save refreshed first pages to the interface cache under their URL, read that cache when offline,
 * and hand the JSON to showResult, which keeps only topics whose send_type is 0. Refresh and
 * load-more go to the plain list when the input is empty and to the search otherwise.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.PromptType;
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

public class CommunitySelectTopicActivity extends BaseLoadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, FailreView.FailClickListener, OnRefreshListener, OnLoadMoreListener{

    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private EditText keywordInput;
    private View emptyView;
    private List<CommSelectTopicModel> topics;
    private UserInfoModelNew userInfo;
    /**
     * Paging offsets for search and for the plain list are kept apart, so moving between the two
     * does not mix their pages; each resets to 0 on its own refresh.
     */
    private int searchOffset;
    private int topicOffset;
    private TopicAdapter adapter;
    private FailreView errorView; //网络无连接或服务器异常时出现得错误视图

    /**
     * Set by startSearch and never reset, so after the first search loadTopics no longer shows the
     * full loading view.
     */
    private boolean searching = false;

    @Override
    protected void initData() {
        userInfo = SpUtils.getUserInfo();
        // Registers the header layout that holds the search input; initView reaches its views
        // through getCustomHeadView.
        setContentLayoutId(R.layout.item_search_header);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_selecttopic;
    }

    @Override
    public void initView(Bundle saveInstanceState) {
        // The list must exist before the first load below, since showResult adds to it.
        topics = new ArrayList<>();
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
        View view = getCustomHeadView();
        view.findViewById(R.id.tvSearch).setOnClickListener(this);
        view.findViewById(R.id.ivClearInput).setOnClickListener(this);
        keywordInput = (EditText) view.findViewById(R.id.etKeyWord);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView = (ListView) findViewById(R.id.lvSelectTopic);
        emptyView = findViewById(R.id.tvEmptyData);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return false;
            }
        });
        loadTopics(true);
    }

    private void loadTopics(final boolean refresh) {
        // Saved so a failed request restores the exact earlier offset, whether it was a refresh or
        // a load-more.
        final int previousOffset = topicOffset;
        topicOffset = refresh ? 0 : topicOffset + AppConstants.PAGE_SIZE;
        String url = HttpUtils.buildUrl(AppConstants.TOPIC_LIST_URL,
                topicOffset, AppConstants.PAGE_SIZE, 0, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));

        if(!AppUtils.isNetworkConnected()) {
            // An offline load-more with no cached page steps the offset back, e.g. 20 advanced to
            // 40, nothing cached, so back to 20.
            if(!refresh && TextUtils.isEmpty(InterfaceCacheDao.getInstance().getJson(url))) {
                topicOffset -= AppConstants.PAGE_SIZE;
            }
            loadFromCache(url,refresh);
            CommonUtils.stopRefreshing(swipeLayout);
        } else {
            // The full loading view is used only before any search has been started.
            if(!searching) {
                setLoading(true);
            }
            HttpUtils.getInstance().request(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    swipeLayout.setVisibility(View.VISIBLE);
                    CommonUtils.stopRefreshing(swipeLayout);
                    setLoading(false);
                    // Only responses that onResponseError does not flag are cached and shown.
                    if(!onResponseError(CommunitySelectTopicActivity.this,response)) {
                        if(refresh) {
                            // Only refreshed pages are written to the cache, under the same URL
                            // that loadFromCache looks up.
                            InterfaceCacheDao.getInstance().saveJson(url,response);
                        }
                        showResult(response,refresh);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    topicOffset = previousOffset;
                    setLoading(false);
                    CommonUtils.stopRefreshing(swipeLayout);
                }
            }).setTag(this.toString());
        }
    }

    private void startSearch(){
        // Marks that a search has started, then searches from offset 0.
        searching = true;
        searchTopics(true);
    }

    /**
     * 执行搜索操作
     * @param refresh 是否刷新数据
     */
    protected void searchTopics(final boolean refresh) {
        // The search button rejects blank input, but the keyboard's search action does not, so an
        // empty keyword can reach this request.
        String key = keywordInput.getText().toString();
        searchOffset = refresh ? 0 : searchOffset + AppConstants.PAGE_SIZE;
        String encode = URLEncoder.encode(key);
        String url = HttpUtils.buildUrl(AppConstants.TOPIC_SEARCH_URL, searchOffset, AppConstants.PAGE_SIZE, encode);
        if (!AppUtils.isNetworkConnected()) {
            if (!refresh && TextUtils.isEmpty(InterfaceCacheDao.getInstance().getJson(url))) {
                searchOffset -= AppConstants.PAGE_SIZE;
            }
            CommonUtils.stopRefreshing(swipeLayout);
            loadFromCache(url, refresh);
        } else {
            HttpUtils.getInstance().request(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    CommonUtils.stopRefreshing(swipeLayout);
                    if (!onResponseError(CommunitySelectTopicActivity.this, response)) {
                        if (refresh) {
                            InterfaceCacheDao.getInstance().saveJson(url, response);
                        }
                        showResult(response, refresh);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // After a failed load-more this steps the offset back one page; on a refresh
                    // the error view also replaces the list.
                    searchOffset -= AppConstants.PAGE_SIZE;
                    CommonUtils.stopRefreshing(swipeLayout);
                    if(refresh){
                        swipeLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(this.toString());
        }
    }

    /**
     * With no cached JSON, a refresh shows the error view, while a load-more leaves the list
     * unchanged.
     */
    private void loadFromCache(String url, boolean refresh) {
        String cacheData = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(cacheData)) {
            showResult(cacheData, refresh);
        } else {
            if (refresh) {
                errorView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unparseable JSON shows an error tip, an empty res shows the empty text only on a refresh,
     * and otherwise the topics are filtered and then replace or extend the list.
     */
    private void showResult(String json, boolean refresh) {
        SelectTopicModel model = HttpUtils.fromJson(json,SelectTopicModel.class);
        if(model == null){
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if(AppUtils.isCollectionEmpty(model.res)){
            if(refresh) {
                toggleEmptyView(true);
            }
        } else {
            // Runs on load-more too, so an earlier empty text is hidden once any page brings
            // topics.
            toggleEmptyView(false);
            // Filtering happens before the hint and the list update, so a page whose topics are
            // all filtered out adds no rows while the offset has still moved a full page.
            model.res = filterPublic(model.res);
            if(refresh){
                updateHint(model.res);
            }
            if(refresh) {
                topics.clear();
            }
            topics.addAll(model.res);
            if(adapter == null){
                adapter = new TopicAdapter(topics,R.layout.adapter_community_selecttopic);
                listView.setAdapter(adapter);
                // The row click is attached only once, when the adapter is first built.
                listView.setOnItemClickListener(this);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 只保留 send_type 为 0 的话题
    private List<CommSelectTopicModel> filterPublic(List<CommSelectTopicModel> list){
        // Builds a new list and leaves the input untouched; the result is empty when no topic
        // matches.
        ArrayList<CommSelectTopicModel> publicTopics = new ArrayList<>();
        for (CommSelectTopicModel model : list) {
            if (model.send_type == 0) {
                publicTopics.add(model);
            }
        }
        return publicTopics;
    }

    private void updateHint(List<CommSelectTopicModel> topics) {
        // Uses the fifth topic left after filtering; with fewer than five the hint is unchanged.
        if (topics.size() >= 5 && topics.get(4) != null) {
            keywordInput.setHint("大家都在搜索~" + topics.get(4).title);
        }
    }

    private void toggleEmptyView(boolean show){
        if(show){
            emptyView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvSearch:
                // Whitespace-only input counts as blank here and only shows the warning snackbar.
                if(TextUtils.isEmpty(keywordInput.getText().toString().trim())){
                    CommonUtils.showSnackbar(this,"请输入查询内容", PromptType.WARNING);
                } else {
                    MobclickAgent.onEvent(getApplicationContext(), "search_topic");
                    CommonUtils.hideKeyboard(getCurrentFocus());
                    startSearch();
                }
                break;
            case R.id.ivClearInput:
                keywordInput.setText("");
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Routing uses the raw length, so input made only of spaces refreshes the search rather
        // than the plain list.
        if(keywordInput.getText().length() < 1) {
            loadTopics(true);
        } else {
            searchTopics(true);
        }
    }

    @Override
    public void onLoadMore() {
        if(keywordInput.getText().length() < 1) {
            loadTopics(false);
        } else {
            searchTopics(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a click arriving before any topic has loaded.
        if(AppUtils.isCollectionEmpty(topics)){
            return;
        }
        CommSelectTopicModel model = topics.get(position);
        if(model != null){
            Intent intent = new Intent();
            intent.putExtra("subjectId",model.id);
            intent.putExtra("subjectTitle",model.title);
            // The caller reads the pick under result code 100 with these two extra keys; the
            // transition is set after finish to animate the closing screen.
            setResult(100,intent);
            finish();
            overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
        }
    }

    @Override
    public void onFailClick(View v, int id) {
        // v is the error view that was tapped; retry always reloads the plain list, even while a
        // search is shown.
        v.setVisibility(View.GONE);
        loadTopics(true);
    }

    /**
     * Binds each topic row with a round avatar from IMAGE_BASE_URL plus img, the title, and the
     * participant count followed by "人参与".
     */
    static class TopicAdapter extends BaseListAdapter<CommSelectTopicModel>{

        public TopicAdapter(List<CommSelectTopicModel> datas, int layoutId) {
            super(datas, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder holder, int position, CommSelectTopicModel model) {
            NetImageView2 ivHeadView = (NetImageView2) holder.getView(R.id.ivHeadView);
            ivHeadView.setType(NetImageView2.ImageShape.ROUND);
            ivHeadView.setDefaultImageResId(R.drawable.empty_photo);
            ivHeadView.setImageUrl(AppConstants.IMAGE_BASE_URL + model.img);
            holder.setText(R.id.tvTopicTitle, model.title);
            holder.setText(R.id.tvAttention, model.join_num + "人参与");
        }
    }

}
