/*
 * Shows one ranking's schools in a pull-to-refresh list. The list starts with the schools already
 * carried by the rank item and grows page by page from the server. createView inflates the layout,
 * wires the refresh, load-more, row-click and empty-view listeners, then calls init to show the
 * seeded schools. onRefresh, onLoadMore and a tap on the empty view all go through requestSchools.
 * That method replaces or extends the schools list, which the adapter reads directly, and updates
 * pageOffset and noMore for the next load-more. destroy detaches the adapter and sets the list to
 * null.
 */
package com.jalsaza.universitystrategy.essay;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SchoolInfoActivity;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.model.interfaceModel.SchRankListResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolRankItem;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SchoolRankPage extends BasePresenter implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private SchoolRankAdapter adapter;
    /**
     * The same list instance the adapter holds, so every change here must be followed by
     * notifyDataSetChanged on that adapter; destroy sets it to null.
     */
    private List<SchoolInfo> schools;
    private SchoolRankItem rankItem;
    private View emptyView;

    /**
     * Offset of the last page shown. A refresh sets it to 0 and each load-more adds 8.
     */
    private int pageOffset;
    /**
     * Set when a successful page comes back without schools or the loaded count reaches the
     * server's total, and cleared by each non-empty page; onLoadMore checks it to skip the
     * request.
     */
    private boolean noMore;

    public SchoolRankPage(Activity activity, SchoolRankItem rankItem) {
        super(activity);
        this.rankItem = rankItem;
    }

    @Override
    public void createView(ViewGroup container) {
        view = LayoutInflater.from(activity).inflate(R.layout.page_school_rank, container, false);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView = (ListView) view.findViewById(R.id.swipe_target);
        listView.setOnItemClickListener(this);
        // Both the no-data container and its text take taps, and either one starts a fresh
        // first-page request through onClick.
        view.findViewById(R.id.llNoData).setOnClickListener(this);
        view.findViewById(R.id.tvNoData).setOnClickListener(this);
        emptyView = view.findViewById(R.id.llNoData);
        view.findViewById(R.id.tvNoData);

        // Runs last because init needs listView to be assigned already.
        init();
    }

    @Override
    public void init() {
        schools = new ArrayList<>();
        // The adapter is built only when the rank item brings schools; otherwise it stays null
        // until the first non-empty response creates it in requestSchools.
        if(rankItem != null && !AppUtils.isCollectionEmpty(rankItem.school_list)){
            schools.addAll(rankItem.school_list);
            adapter = new SchoolRankAdapter(schools);
            listView.setAdapter(adapter);
        }
    }

    private void requestSchools(final boolean refresh) {
        // Load-more asks for the page 8 past the last one that succeeded, because pageOffset only
        // moves when a page comes back non-empty. For example, after a refresh and one load-more
        // pageOffset is 8 and the next call requests 16; if that call fails, pageOffset stays 8,
        // so the retry asks for 16 again.
        final int offset = refresh ? 0 : pageOffset + 8;

        // rankItem must be non-null here, even though init accepts a null one; the format receives
        // rank_id first and the offset second.
        String url = String.format(AppConstants.SCHOOL_RANK_LIST_URL, rankItem.rank_id, offset);
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                // The spinner is stopped before parsing so that it ends on every outcome,
                // including a null model or an error state.
                CommonUtils.stopRefreshing(swipeLayout);
                SchRankListResModel model = HttpUtils.parseJson(json, SchRankListResModel.class);
                if (model == null) {
                    showEmpty(refresh);
                    CommonUtils.showErrorTip(activity, R.string.info_json_error);
                } else if ("0".equals(model.state)) {
                    showEmpty(refresh);
                    CommonUtils.showErrorTip(activity, model.errmsg);
                } else if (model.res != null && !AppUtils.isCollectionEmpty(model.res.school_list)) {
                    pageOffset = offset;
                    noMore = false;
                    swipeLayout.setLoadMoreEnabled(true);
                    // Old entries are cleared only once a new non-empty page is in hand, so a
                    // failed refresh leaves the earlier schools in the list.
                    if (refresh)
                        schools.clear();
                    schools.addAll(model.res.school_list);
                    if (adapter == null) {
                        adapter = new SchoolRankAdapter(schools);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // total is parsed as a decimal integer string. With pages of 8 and total "20",
                    // a refresh holds 8, the first load-more 16 and the second 20; that reaches
                    // the total, sets noMore and shows the no-more snackbar. On a refresh the flag
                    // is set without the snackbar.
                    if (schools.size() >= Integer.parseInt(model.res.total)) {
                        noMore = true;
                        if (!refresh)
                            CommonUtils.showSnackbar(activity, R.string.info_nomore_string, PromptType.WARNING);
                    }

                    if (adapter.getCount() == 0) {
                        showEmpty(refresh);
                    } else {
                        // Brings the list back and hides the empty view, undoing an earlier
                        // showEmpty.
                        swipeLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A successful reply with no res or no schools only ends paging; the spinner
                    // is already stopped and both views are left as they were.
                    noMore = true;
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // pageOffset and noMore are left untouched on a network error, so the next
                // load-more requests the same offset again.
                super.onErrorResponse(volleyError);
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(this.toString());
    }


    // 显示无数据视图; 刷新时或尚无列表时同时隐藏列表
    private void showEmpty(boolean refresh) {
        // When a load-more fails while a list is already on screen, the list stays visible and the
        // empty view appears alongside it.
        if (refresh || adapter == null) {
            swipeLayout.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        requestSchools(true);
    }

    @Override
    public void onLoadMore() {
        // With noMore set, only the load-more indicator is reset and no request is sent.
        if (noMore)
            swipeLayout.setLoadingMore(false);
        else
            requestSchools(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llNoData:
            case R.id.tvNoData:
                requestSchools(true);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logs the "college_detail" analytics event first; position indexes schools directly,
        // which lines up with the rows because the adapter shows that same list.
        MobclickAgent.onEvent(activity.getApplicationContext(), "college_detail");
        Intent intent = new Intent(activity, SchoolInfoActivity.class);
        intent.putExtra("UNI_ID_FLAG", schools.get(position).uni_id);
        activity.startActivity(intent);
    }

    @Override
    public void destroy() {
        super.destroy();
        CommonUtils.stopRefreshing(swipeLayout);
        // The adapter is detached from the list view before the adapter and list fields are
        // cleared.
        listView.setAdapter(null);
        adapter = null;
        schools = null;
    }

    /**
     * Caches a row's three text views so that getView skips the findViewById lookups when a row is
     * recycled.
     */
    private static class SchoolRankHolder {
        TextView rankText;
        TextView nameText;
        TextView introText;
    }

    /**
     * Keeps the list it receives by reference and never copies it, so the page's additions and
     * clears appear after notifyDataSetChanged. Item ids are the plain positions.
     */
    private static class SchoolRankAdapter extends BaseAdapter {
        private List<SchoolInfo> schools;

        @Override
        public Object getItem(int position) {
            return getSchool(position);
        }

        SchoolRankAdapter(List<SchoolInfo> schools) {
            this.schools = schools;
        }

        @Override
        public int getCount() {
            return schools.size();
        }

        public SchoolInfo getSchool(int position) {
            return schools.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SchoolRankHolder holder;
            // A new row is inflated and its views are looked up once, then the holder is stored in
            // the row's tag for reuse.
            if (convertView == null) {
                holder = new SchoolRankHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_index_schoolrank_list_item, parent, false);
                holder.rankText = (TextView) convertView.findViewById(R.id.tvRank);
                holder.nameText = (TextView) convertView.findViewById(R.id.tvUni_name);
                holder.introText = (TextView) convertView.findViewById(R.id.tvUni_intro);
                convertView.setTag(holder);
            } else {
                holder = (SchoolRankHolder) convertView.getTag();
            }

            SchoolInfo school = getSchool(position);
            // The first three rows show a medal drawable with no text, and the rest show uni_rank
            // on the plain rank background. Every branch sets both the text and the background
            // because a recycled row may still carry the other kind, for example row 0's medal
            // reused at row 10.
            switch (position) {
                case 0:
                    holder.rankText.setText(null);
                    holder.rankText.setBackgroundResource(R.drawable.school_rank1_icon);
                    break;
                case 1:
                    holder.rankText.setText(null);
                    holder.rankText.setBackgroundResource(R.drawable.school_rank2_icon);
                    break;
                case 2:
                    holder.rankText.setText(null);
                    holder.rankText.setBackgroundResource(R.drawable.school_rank3_icon);
                    break;
                default:
                    holder.rankText.setText(school.uni_rank);
                    holder.rankText.setBackgroundResource(R.drawable.bg_rank_text);
                    break;
            }

            holder.nameText.setText(school.uni_name);
            holder.introText.setText(school.uni_intro);

            return convertView;
        }
    }
}
