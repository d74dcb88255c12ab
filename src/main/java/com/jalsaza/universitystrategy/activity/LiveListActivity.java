/*
 * Shows a paged list of live Q&A sessions, either the general list or one user's list, loaded
 * through HttpUtils and parsed into LiveListResModel. On start, a cached copy of the first page is
 * shown if one exists, and then a fresh first page is requested. The shared offset field drives
 * paging: buildUrl moves it forward and the response handlers move it back when a request fails.
 * Pull-to-refresh, load-more and item taps are wired once the first non-empty page renders.
 * Tapping an item leads to the question screen, to a VIP prompt, or to a dialog message.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.ViewLiveItem;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LiveListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FailreView.FailClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Server offset of the last requested page; buildUrl moves it and a failed request moves it
     * back.
     */
    private int offset;
    /**
     * Set when a page parses but holds no items and cleared when a page has items; while it is
     * set, onLoadMore sends no request.
     */
    private boolean noMoreData;
    private HttpUtils requestManager;
    /**
     * Shared by reference with the adapter, so adding to this list and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<LiveListModel> models;

    private String userId;
    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private LiveListAdapter adapter;
    private LoadingDialog dialog;
    /**
     * Both optType and userId are read from the launching intent; 0 selects the general list URL,
     * and any other value selects the per-user list built with userId.
     */
    private int optType;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_livelist;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        FrameLayout fl_root = (FrameLayout) findViewById(R.id.fl_root);
        optType = getIntent().getIntExtra("optType", 0);
        userId = getIntent().getStringExtra("uid");
        actionBars.setTitleText("直播答疑");
        actionBars.setLeftImgBack(this);
        listView = (ListView) findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.load_layout);
        requestManager = HttpUtils.getInstance();
        models = new ArrayList();
        // buildUrl(true) sets offset to 0, so the cache is looked up under the first-page URL, the
        // same key that loadLives(true) saves under.
        String json = InterfaceCacheDao.getInstance().getJson(buildUrl(true));
        if (!TextUtils.isEmpty(json)) {
            // Cached rows are shown at once and then replaced by a fresh first page, so the
            // loading indicator is not turned on here.
            renderList(true, json, offset);
            loadLives(true);
        } else if (AppUtils.isNetworkConnected()) {
            setLoading(true);
            loadLives(true);
        } else {
            showFailView(fl_root, this);
        }
    }

    private String buildUrl(boolean dataClear) {
        // Each call moves offset as a side effect: a refresh gives 0, and successive load-more
        // calls give PAGE_SIZE, then 2 × PAGE_SIZE, and so on.
        offset = dataClear ? 0 : offset + AppConstants.PAGE_SIZE;
        String url = optType == 0 ? HttpUtils.formatUrl(AppConstants.URL_LIVE_LIST, offset, AppConstants.PAGE_SIZE)
                : HttpUtils.formatUrl(AppConstants.URL_USER_LIVE_LIST, offset, AppConstants.PAGE_SIZE, userId);
        return url;
    }

    private void renderList(boolean dataClear, String response, int previousOffset) {
        // If parsing returns null, the offset passed in is restored so the same page is asked for
        // again. An empty page sets noMoreData and leaves models untouched, even on a refresh.
        LiveListResModel result = HttpUtils.parseJson(response, LiveListResModel.class);
        if (result == null) {
            offset = previousOffset;
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (AppUtils.isCollectionEmpty(result.res)) {
            noMoreData = true;
        } else {
            noMoreData = false;
            // Only a first-page load replaces the rows; load-more pages are appended after the
            // existing ones.
            if (dataClear) {
                models.clear();
            }
            models.addAll(result.res);
            // Refresh, load-more and item taps are wired when the first non-empty page arrives;
            // before that, only a failed first-page request wires refresh.
            if (adapter == null) {
                adapter = new LiveListAdapter(LiveListActivity.this, models);
                listView.setAdapter(adapter);
                swipeLayout.setOnRefreshListener(LiveListActivity.this);
                swipeLayout.setOnLoadMoreListener(LiveListActivity.this);
                listView.setOnItemClickListener(LiveListActivity.this);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void loadLives(final boolean dataClear) {
        // Captured before buildUrl advances offset so a failure can roll it back; for example, a
        // load-more from offset PAGE_SIZE moves it to 2 × PAGE_SIZE, and an error returns it to
        // PAGE_SIZE.
        final int previousOffset = offset;
        final String url = buildUrl(dataClear);
        requestManager.get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                stopLoading();
                renderList(dataClear, response, previousOffset);
                // Only first-page responses are cached, keyed by the exact URL requested, which
                // initView reads back on a later launch with the same optType and uid.
                if (!TextUtils.isEmpty(response) && dataClear) {
                    InterfaceCacheDao.getInstance().saveJson(url, response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                stopLoading();
                offset = previousOffset;
                // This applies only when no page has rendered yet; later failures keep the current
                // rows and show only the error tip.
                if (dataClear && adapter == null) {
                    // The fail view shows only while offline; pulling down retries either way.
                    swipeLayout.setOnRefreshListener(LiveListActivity.this);
                    showFailView((FrameLayout) findViewById(R.id.fl_root), LiveListActivity.this);
                }
                CommonUtils.showErrorTip(LiveListActivity.this, R.string.connect_server_fail);
            }
        }).setTag(LiveListActivity.this.toString());
    }

    /**
     * EventBus handler for string messages; a "buySuccess" message reloads the first page with the
     * loading indicator shown.
     */
    public void onEvent(String eventType) {
        if ("buySuccess".equals(eventType)) {
            setLoading(true);
            loadLives(true);
        }
    }

    private void stopLoading() {
        setLoading(false);
        CommonUtils.stopRefreshing(swipeLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The first page is reloaded only when this helper returns true.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadLives(true);
        }
    }

    @Override
    public void onLoadMore() {
        // When offline or after an empty page, no request is sent, so the load-more indicator is
        // stopped here because no response will arrive to stop it.
        if (AppUtils.isNetworkConnected() && !noMoreData) {
            loadLives(false);
        } else {
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the loaded models are ignored.
        if (models != null && position < models.size()) {
            LiveListModel currentM = models.get(position);
            // An item whose type is not "1" only shows the shared dialog's message. A type "1"
            // item opens the question screen, unless its vip_level is "1" and the current user is
            // not a top VIP; in that case a dialog offers the VIP page in BrowserActivity.
            if (!"1".equals(currentM.type)) {
                getDialog().showMessage();
            } else {
                if ("1".equals(currentM.vip_level) && !AppUtils.isCurrentUserTopVip()) {
                    LoadingDialog dialog = getDialog();
                    dialog.setType(0);
                    dialog.setContent("提示", "这是SVIP专享特权，只有SVIP才能进入");
                    dialog.setConfirmText("开通会员").setShowCancel(true).setCancelText("知道啦").setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(LoadingDialog dialog, int clickType) {
                            dialog.dismiss();
                            startActivity(new Intent(LiveListActivity.this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", AppConstants.URL_VIP_OPEN).putExtra("showRight", false));
                        }
                    }).show();
                } else {
                    // Opens the post by its id, with an empty title and "zero" for both reply ids.
                    Intent handleQuestIntent = new Intent(this, HandleQuestionActivity.class);
                    handleQuestIntent.putExtra("post_id", currentM.post_id);
                    handleQuestIntent.putExtra("post_title", "");
                    handleQuestIntent.putExtra("intentReplyId", "zero");
                    handleQuestIntent.putExtra("intentReplyReplyId", "zero");
                    startActivity(handleQuestIntent);
                }
            }
        }
    }

    /**
     * The dialog is created lazily once and then reused for every tap.
     */
    private LoadingDialog getDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(LiveListActivity.this);
        }
        return dialog;
    }

    @Override
    public void onFailClick(View failView, int failType) {
        // Taps while offline do nothing, and the fail view stays up.
        if (AppUtils.isNetworkConnected()) {
            hideFailView();
            setLoading(true);
            loadLives(true);
        }
    }

    /**
     * Adapter over the same list object as models; rows are ViewLiveItem views reused through a
     * holder kept in each view's tag.
     */
    static class LiveListAdapter extends BaseAdapter {
        private List<LiveListModel> items;
        private Context context;

        public LiveListAdapter(Context context, List<LiveListModel> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is built only when no recycled view is offered; otherwise the holder
            // stored in the tag gives back its item view.
            if (convertView == null) {
                holder = new ViewHolder();
                ViewLiveItem view = new ViewLiveItem(context);
                holder.itemView = view;
                convertView = view;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LiveListModel model = items.get(position);
            if (model != null) {
                holder.itemView.bindData(2, model);
            }
            return convertView;
        }

        class ViewHolder {
            ViewLiveItem itemView;
        }
    }
}
