/*
 * Community feed screen: a list mixing feed posts with subject and banner data, all kept in three
 * lists owned here and shared with one FeedAdapter built in initData. initData chooses between
 * cached JSON and the network based on isHighPerformance and connectivity; loadFeed pages by
 * offset, reads the cache when offline and saves each first-page response under its URL; parseFeed
 * fills the lists and notifies the adapter. The fragment registers on the default EventBus in
 * createView, and its onEvent methods patch the adapter's selected feed after vote or grade
 * changes or mark the next refresh. A failed load with no feed on screen shows a retry view, and
 * the event handlers need a MainActivity host for their casts.
 */
package com.jalsaza.universitystrategy.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ChooseSendActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.adapter.FeedAdapter;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.EventBusModel.BaoZhaoEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.VoteChangeEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.BannerInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.HomeResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SubjectBean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BaseFragment implements View.OnClickListener, FailreView.FailClickListener, OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * Start index of the last requested page, stepped by PAGE_SIZE in loadFeed and restored when a
     * request fails.
     */
    private int offset;
    private HttpUtils http;
    /**
     * Set when a response carries no feed items; it blocks onLoadMore until a refresh brings items
     * back.
     */
    private boolean noMoreData;
    private FeedAdapter adapter;
    /**
     * These three lists are created once in initData and handed to the adapter, so they are only
     * cleared and refilled in place.
     */
    private List<FeedBaseBean> feeds;
    private List<SubjectBean> subjects;
    private List<BannerInfoModel> banners;
    private ImageView loadingView;
    private FailreView failView;
    private FrameLayout rootLayout;

    public CommunityFragment() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Registering here lets the onEvent methods below receive posts on the default bus.
        de.greenrobot.event.EventBus.getDefault().register(this);
        http = HttpUtils.getInstance();
        rootView = inflater.inflate(R.layout.fragment_main_community, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        ActionBars actionBar = (ActionBars) rootView.findViewById(R.id.action_bar);
        actionBar.hideLeftButton();
        actionBar.setTitle("圈子");
        rootView.findViewById(R.id.tv_send_post).setOnClickListener(this);
        rootLayout = (FrameLayout) rootView.findViewById(R.id.fl_root);
        loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.load_layout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(hostActivity));
    }

    @Override
    public void initData() {
        feeds = new ArrayList<FeedBaseBean>();
        subjects = new ArrayList<SubjectBean>();
        banners = new ArrayList<BannerInfoModel>();
        adapter = new FeedAdapter(hostActivity, feeds, subjects, banners);
        recyclerView.setAdapter(adapter);
        // Built with offset 0 and the same parameters as loadFeed's first page, so this is the key
        // under which refresh responses are cached.
        String url = HttpUtils.formatUrl(AppConstants.COMMUNITY_FEED_URL, 0, AppConstants.PAGE_SIZE, AppUtils.computeUserToken(SpUtils.getUserInfo().user_id), SpUtils.getUserInfo().user_id);
        // In high-performance mode any cached feed is shown at once, then refreshed if online,
        // with the loading animation only when there was no cache. Otherwise the network is
        // preferred and the cache is read only when offline.
        if (AppUtils.isHighPerformance()) {
            String json = InterfaceCacheDao.getInstance().getJson(url);
            if (!TextUtils.isEmpty(json)) {
                parseFeed(json, true);
            }
            if (AppUtils.isNetworkConnected()) {
                loadFeed(true, TextUtils.isEmpty(json));
            }
        } else {
            if (AppUtils.isNetworkConnected()) {
                loadFeed(true, true);
            } else {
                String json = InterfaceCacheDao.getInstance().getJson(url);
                if (!TextUtils.isEmpty(json)) {
                    parseFeed(json, true);
                }
            }
        }
    }

    /**
     * refresh restarts at offset 0; showLoading only controls the animated loading image.
     */
    private void loadFeed(final boolean refresh, boolean showLoading) {
        // Steps by PAGE_SIZE, the same size the URL asks for, so pages line up.
        final int previousOffset = offset;
        offset = refresh ? 0 : offset + AppConstants.PAGE_SIZE;
        showLoading(showLoading);
        final String url = HttpUtils.formatUrl(AppConstants.COMMUNITY_FEED_URL, offset, AppConstants.PAGE_SIZE, AppUtils.computeUserToken(SpUtils.getUserInfo().user_id), SpUtils.getUserInfo().user_id);
        // Offline, the cache is read for this URL; since only refresh responses are saved, only
        // the offset-0 URL has an entry.
        if (!AppUtils.isNetworkConnected()) {
            String json = InterfaceCacheDao.getInstance().getJson(url);
            if (!TextUtils.isEmpty(json)) {
                parseFeed(json, refresh);
            }
        } else {
            http.get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    CommonUtils.stopRefreshing(swipeLayout);
                    showLoading(false);
                    parseFeed(response, refresh);
                    // Only refresh responses are cached, so the cached entry always holds a first
                    // page.
                    if (refresh) {
                        InterfaceCacheDao.getInstance().saveJson(url, response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // Restores the offset so the next load-more requests the same page again.
                    offset = previousOffset;
                    CommonUtils.stopRefreshing(swipeLayout);
                    showLoading(false);
                    // With items already on screen the error leaves them as they are; the retry
                    // view appears only when there is nothing to show.
                    if (AppUtils.isCollectionEmpty(feeds)) {
                        showFailView();
                    }
                }
            }).setTag(toString());
        }
    }

    /**
     * An empty feed only sets noMoreData; banners, subjects and feeds then keep their previous
     * contents. A null parse result changes nothing.
     */
    private void parseFeed(String resultJson, boolean refresh) {
        HomeResponseModel responseModel = HttpUtils.fromJson(resultJson, HomeResponseModel.class);
        if (responseModel != null) {
            if (AppUtils.isCollectionEmpty(responseModel.res.feed)) {
                noMoreData = true;
            } else {
                if (refresh) {
                    feeds.clear();
                    noMoreData = false;
                }
                // Banners and subjects are replaced on every non-empty page, load-more included;
                // feeds are cleared only on refresh and appended otherwise.
                banners.clear();
                banners.addAll(responseModel.res.banner_info);
                // A local entry with redirect_type "1000" is appended after the server banners, so
                // the banner list always holds one more entry than the server sent.
                BannerInfoModel infoModel = new BannerInfoModel();
                infoModel.redirect_type = "1000";
                infoModel.title = "查看更多";
                banners.add(infoModel);
                subjects.clear();
                subjects.addAll(responseModel.res.subject);
                feeds.addAll(responseModel.res.feed);
                if (!refresh) {
                    int count = responseModel.res.feed.size();
                    // The range is shifted by one adapter position: with 20 feeds shown and 10
                    // added, size is 30 and 10 rows are inserted from 30 - 10 + 1 = 21.
                    adapter.notifyItemRangeInserted(feeds.size() - count + 1, count);
                } else {
                    // Topic counts are synced for each subject only on a refresh.
                    for (int i = 0; i < subjects.size(); i++) {
                        AppUtils.syncTopicCounts(subjects.get(i).subject_info);
                    }
                    // The tag_first flag is set to true by the voteSuccess event; then a plain
                    // notifyDataSetChanged is used and the flag is reset, while any other refresh
                    // reattaches the adapter, which rebinds every row.
                    Object firstLoad = swipeLayout.getTag(R.id.tag_first);
                    if (firstLoad != null && (Boolean) firstLoad) {
                        adapter.notifyDataSetChanged();
                        swipeLayout.setTag(R.id.tag_first, false);
                    } else {
                        recyclerView.setAdapter(adapter);
                    }
                }
            }
        }
    }

    /**
     * Null-safe because the view may be absent; the drawable must be an AnimationDrawable, and the
     * running and visibility checks skip calls that would change nothing.
     */
    private void showLoading(boolean show) {
        if (loadingView != null) {
            AnimationDrawable drawable = (AnimationDrawable) loadingView.getDrawable();
            if (show) {
                if (!drawable.isRunning()) {
                    drawable.start();
                }
                if (loadingView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                if (drawable.isRunning()) {
                    drawable.stop();
                }
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The retry view is created and added to the root layout on first use and only made visible
     * again after that; its click listener is set once.
     */
    private void showFailView() {
        if (failView == null) {
            failView = new FailreView(hostActivity);
            rootLayout.addView(failView);
        } else if (failView.getVisibility() != View.VISIBLE) {
            failView.setVisibility(View.VISIBLE);
        }
        if (failView.getOnFailClickListener() == null) {
            failView.setOnFailClickListener(this);
        }
    }

    @Override
    public void onLoadMore() {
        // Stops the load-more indicator without a request when offline or when the last page was
        // empty.
        if (noMoreData || !AppUtils.isNetworkConnected()) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadFeed(false, false);
        }
    }

    @Override
    public void onRefresh() {
        if (CommonUtils.checkNetworkAndStopRefresh(getActivity(), swipeLayout)) {
            // Pull-to-refresh reloads from offset 0 without the loading image, and only when the
            // network check returns true.
            loadFeed(true, false);
        }
    }

    /**
     * The failView parameter is the clicked retry view; it is hidden and a full refresh with the
     * loading image starts, but only when online.
     */
    @Override
    public void onFailClick(View failView, int failType) {
        if (AppUtils.isNetworkConnected()) {
            failView.setVisibility(View.GONE);
            loadFeed(true, true);
        } else {
            CommonUtils.showErrorTip(hostActivity, R.string.has_no_network);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_post:
                hostActivity.startActivity(new Intent(hostActivity, ChooseSendActivity.class));
                hostActivity.overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_enter_to_top);
                break;
        }
    }

    /**
     * Acts only on "voteSuccess" while MainActivity is the top activity: it starts the refresh
     * indicator, flags the next parse to use notifyDataSetChanged, and cancels further delivery of
     * this event to other subscribers.
     */
    public void onEvent(String action) {
        if ("voteSuccess".equals(action) && AppUtils.isTopActivity(MainActivity.class)) {
            swipeLayout.setRefreshing(true);
            swipeLayout.setTag(R.id.tag_first, true);
            de.greenrobot.event.EventBus.getDefault().cancelEventDelivery(action);
        }
    }

    /**
     * Only while the TAB_SEND tab is current: copies ext_do and ext_grade from the event onto the
     * adapter's selected feed and redraws its row; a failure to notify is printed and ignored.
     */
    public void onEvent(BaoZhaoEvent event) {
        MainActivity mainActivity = (MainActivity) hostActivity;
        if (mainActivity.getCurrentTabIndex() == MainActivity.TAB_SEND) {
            if (event != null && adapter != null && adapter.selectedFeed != null) {
                adapter.selectedFeed.ext_do = event.ext_do;
                adapter.selectedFeed.ext_grade = event.ext_grade;
                try {
                    adapter.notifyItemChanged(adapter.selectedPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as the BaoZhaoEvent handler, but it also replaces the first element of ext_vote,
     * when that list exists, with the event's vote.
     */
    public void onEvent(VoteChangeEvent event) {
        if (((MainActivity) hostActivity).getCurrentTabIndex() == MainActivity.TAB_SEND) {
            if (event != null && adapter != null && adapter.selectedFeed != null) {
                adapter.selectedFeed.ext_do = event.ext_do;
                if (adapter.selectedFeed.ext_vote != null) {
                    adapter.selectedFeed.ext_vote.set(0, event.ext_vote);
                }
                try {
                    adapter.notifyItemChanged(adapter.selectedPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
