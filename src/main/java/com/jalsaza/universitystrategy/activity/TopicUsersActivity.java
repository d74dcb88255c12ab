/*
 * Lists the members signed up to a topic, identified by the "subject_id" intent extra, in a
 * RecyclerView with pull-to-refresh and load-more. initView shows the loading state and starts the
 * first load. loadSigners builds a paged URL from the subject id and the offset, then hands the
 * reply to handleSignersResponse, which creates or extends the signers list and tells the adapter
 * what changed. Refresh and load-more share the offset and noMoreData fields, and a failed request
 * restores the offset it had before the call.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.SignedUserAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicDetailBean;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicSignerBean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicUsersActivity extends BaseLoadActivity implements View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener {



    private RecyclerView recyclerView;
    /**
     * Created from the first non-empty page. The adapter holds this same list, so later pages are
     * added to this instance.
     */
    private List<TopicDetailBean.UserSignTop5> signers;
    private SignedUserAdapter adapter;
    private SwipeToLoadLayout swipeLayout;
    private String subjectId;
    /**
     * Start index of the last requested page; it moves by 30 on each load-more.
     */
    private int offset;
    private boolean noMoreData;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_topic_users;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("成员列表");
        actionBars.setLeftImgBack(this);
        subjectId = getIntent().getStringExtra("subject_id");
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_datas);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        // Puts a 5 dp light grey gap between rows.
        recyclerView.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(5.0F), Color.rgb(244, 244, 244)));
        setLoading(true);
        loadSigners(true);
    }

    private void loadSigners(final boolean isRefresh) {
        // Saved so a failure can undo the offset change. For example, a load-more that starts from
        // 30 and fails returns the offset to 30 instead of leaving it at 60.
        final int previousOffset = offset;
        // A refresh starts at 0, and each load-more adds 30.
        offset = isRefresh ? 0 : offset + 30;
        String url = HttpUtils.formatUrl(AppConstants.TOPIC_SIGNERS_URL, subjectId, offset);
        HttpUtils
                .getInstance()
                .get(url, new ResponseListener() {
                    @Override
                    public void onResponse(String json) {
                        setLoading(false);
                        CommonUtils.stopRefreshing(swipeLayout);
                        handleSignersResponse(json, isRefresh);
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        setLoading(false);
                        CommonUtils.stopRefreshing(swipeLayout);
                        offset = previousOffset;
                    }
                }).setTag(this.toString());
    }

    private void handleSignersResponse(String json, boolean isRefresh) {
        TopicSignerBean bean = HttpUtils.fromJson(json, TopicSignerBean.class);
        if (bean == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if ("0".equals(bean.state)) {
            CommonUtils.showErrorTip(this, bean.errmsg);
        } else if (AppUtils.isCollectionEmpty(bean.res)) {
            noMoreData = true;
        } else {
            noMoreData = false;
            // The first page is copied into a new list; later pages clear it on a refresh and then
            // append.
            if (signers == null) {
                signers = new ArrayList<>(bean.res);
            } else {
                if (isRefresh) signers.clear();
                signers.addAll(bean.res);
            }
            if (adapter == null) {
                adapter = new SignedUserAdapter(this, signers);
                recyclerView.setAdapter(adapter);
            } else {
                // A refresh redraws every row, while a load-more reports only the appended range.
                // For example, 30 existing rows plus 30 new ones gives notifyItemRangeInserted(30,
                // 30).
                if (isRefresh) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(signers.size() - bean.res.size(), bean.res.size());
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Offline or at the end, the spinner is stopped and no request is sent.
        if (noMoreData || !AppUtils.isNetworkConnected()) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadSigners(false);
        }
    }

    @Override
    public void onRefresh() {
        if (!CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout))
            return;
        loadSigners(true);
    }

    @Override
    public void onClick(View v) {
        // The only click source registered in this class is the action bar back image, so any
        // click goes back.
        onBackPressed();
    }
}
