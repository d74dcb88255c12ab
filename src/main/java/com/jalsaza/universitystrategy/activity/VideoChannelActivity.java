/*
 * Shows a list of videos in a RecyclerView, loaded 30 at a time from URL_VIDEO_CHANNEL using the
 * stored user id and its computed token. loadVideos sends the request. parseVideos merges the
 * result into videos and creates VideoChannelAdapter on the first page that has rows. When a
 * refresh request fails, the JSON cached for the same URL is parsed without error tips. The
 * activity also offers a gold-not-enough dialog whose confirm button opens UserMyTaskActivity.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.VideoChannelAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.VideoCenterModel;
import com.jalsaza.universitystrategy.model.interfaceModel.VideoModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;

/**
 * 课程中心
 */

public class VideoChannelActivity extends BaseLoadActivity implements View.OnClickListener, LoadingDialog.OnDialogClickListener, OnRefreshListener, OnLoadMoreListener {

    private String userId;
    /**
     * Start of the last requested page: 0 on a refresh, plus 30 for each load-more, and put back
     * when a request fails.
     */
    private int offset;
    private ArrayList<VideoModel> videos;
    private VideoChannelAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * True after an empty page; onLoadMore then sends nothing until a later response has rows.
     */
    private boolean noMore;
    private LoadingDialog dialog;
    private SwipeToLoadLayout swipeLayout;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        userId = SpUtils.getUserInfo().user_id;
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_video_channel;
    }

    @Override
    public void initView(Bundle mBundle) {
        actionBars.setTitle("课程中心");
        actionBars.setLeftImgBack(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_datas);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(10.0F), 0));
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        // loadVideos(true) loads the first page of videos.
        setLoading(true);
        loadVideos(true);
    }

    public void loadVideos(final boolean isRefresh) {
        final int previousOffset = offset;
        // Example: from offset 30 a load-more requests 60; if that fails, onErrorResponse puts 30
        // back, so the next try asks for 60 again.
        offset = isRefresh ? 0 : offset + 30;
        final String url = HttpUtils.formatUrl(AppConstants.URL_VIDEO_CHANNEL, userId, AppUtils.computeUserToken(userId), offset);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
                parseVideos(url, response, isRefresh);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
                offset = previousOffset;
                // Only a failed refresh falls back to the cache; the null url marks that parse as
                // offline, so it shows no error tips.
                if (isRefresh) {
                    String response = InterfaceCacheDao.getInstance().getJson(url);
                    parseVideos(null, response, isRefresh);
                }
            }
        }).setTag(this.toString());
    }

    private void parseVideos(String url, String response, boolean isRefresh) {
        // isOffline is true for cache replays and suppresses the error tips below.
        boolean isOffline = url == null;
        VideoCenterModel model = HttpUtils.parseJson(response, VideoCenterModel.class);
        if (model == null) {
            if (!isOffline) {
                CommonUtils.showErrorTip(this, R.string.info_json_error);
            }
            return;
        }
        // A state other than "1" counts as a server error and leaves the list unchanged.
        if (!"1".equals(model.state)) {
            if (!isOffline) {
                CommonUtils.showErrorTip(this, model.errmsg);
            }
            return;
        }
        if (AppUtils.isCollectionEmpty(model.res)) {
            noMore = true;
            return;
        }
        noMore = false;
        // The first page with rows creates the list; later pages append to it, and a refresh
        // clears it first.
        if (videos == null) {
            videos = new ArrayList<>(model.res);
        } else {
            if (isRefresh) {
                videos.clear();
            }
            videos.addAll(model.res);
        }
        if (adapter == null) {
            adapter = new VideoChannelAdapter(this, videos);
            recyclerView.setAdapter(adapter);
        } else {
            if (isRefresh) {
                adapter.notifyDataSetChanged();
            } else {
                // Example: with 30 rows shown and 30 new ones, videos.size() is 60, so rows 30 to
                // 59 are announced as inserted.
                adapter.notifyItemRangeInserted(videos.size() - model.res.size(), model.res.size());
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more needs both a network connection and noMore unset; otherwise it only stops the
        // loading footer.
        if (AppUtils.isNetworkConnected() && !noMore) {
            loadVideos(false);
        } else {
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRefresh() {
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadVideos(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view click routed here goes back.
        onBackPressed();
    }

    public void showGoldNotEnoughDialog() {
        // Does nothing while the activity is finishing, so no dialog is shown over a closing
        // window.
        if (isFinishing()) {
            return;
        }
        // A single dialog is reused; an existing one is set back to type 0 before its content is
        // replaced.
        if (dialog == null) {
            dialog = new LoadingDialog(this, 0);
        } else {
            dialog.setType(0);
        }
        dialog.setContent("金砖不足", getResources().getString(R.string.gold_not_enough)).setCancelText("知道了").setConfirmText("做任务").setConfirmListener(this).show();
    }

    @Override
    public void onClick(LoadingDialog dialog, int which) {
        // Confirm closes the dialog and opens UserMyTaskActivity from the dialog's context.
        dialog.dismiss();
        startActivity(new Intent(dialog.getContext(), UserMyTaskActivity.class));
    }
}
