/*
 * Shows one ranking's schools in a pull-to-refresh list, hosted as a page inside
 * IndexSchoolRankActivity. onCreate reads the SchoolRankItem and rank id from the intent and first
 * shows the schools that item already carries. Pulling down reloads from offset 0, and pulling up
 * fetches more rows from the current list size. setResponse merges each response into
 * mSchool_list, which the adapter reads directly, and switches between the list and a no-data
 * layout whose views start a reload. Tapping a row opens SchoolSpecialtyInfoActivity for that
 * school.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SchoolSpecialtyInfoActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchRankListResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolRankItem;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页大学排名列表
 */
public class IndexSchoolRankListActivity extends mBaseActivity implements View.OnClickListener {

    /**
     * The pull-to-refresh wrapper; its inner ListView is reached through getRefreshableView.
     */
    PullToRefreshListView src_list;

    /**
     * 传递对象名称
     */
    private String RANK_SCHOOLLIST_FLAG = "RANK_SCHOOLLIST_FLAG";

    /**
     * 传递RANKID
     */
    private String RANK_ID_FLAG = "RANK_ID_FLAG";


    /**
     * 传递对象
     */
    private SchoolRankItem schoolTab;

    /**
     * RANKID
     */
    private String rank_id = "";

    /**
     * 列表适配器
     */
    private mSchoolListAdapter schoolListAdapter = null;

    /**
     * 列表数据容器
     */
    List<SchoolInfo> mSchool_list = null;

    /**
     * 是否正在请求
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.view_index_schoolrank_list);
        super.onCreate(savedInstanceState);
        initIntentData();
        initLayout();
        initLitener();
        initData();
    }

    /**
     * 监听返回
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 获取传递参数
     */
    private void initIntentData() {
        // Both extras are absent when the parent started this page for a rank without schools,
        // leaving schoolTab and rank_id null.
        schoolTab = (SchoolRankItem) getIntent().getSerializableExtra(RANK_SCHOOLLIST_FLAG);
        rank_id = getIntent().getStringExtra(RANK_ID_FLAG);

    }

    /**
     * 初始化控件
     */
    private void initLayout() {
        src_list = (PullToRefreshListView) findViewById(R.id.src_list);
        // BOTH enables pull-down and pull-up, which the refresh listener maps to a reload and an
        // append.
        src_list.setMode(PullToRefreshBase.Mode.BOTH);

    }

    /**
     * 初始化监听
     */
    private void initLitener() {
        findViewById(R.id.llNoData).setOnClickListener(this);
        findViewById(R.id.ivNoData).setOnClickListener(this);
        findViewById(R.id.tvNoDataLavel).setOnClickListener(this);
        findViewById(R.id.tvNoData).setOnClickListener(this);
        src_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // A pull is ignored while isLoading is true; true reloads from the top and false
                // appends.
                if (!isLoading) loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (!isLoading) loadData(false);
            }
        });

        src_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(IndexSchoolRankListActivity.this,
                        SchoolSpecialtyInfoActivity.class);
                // The code treats position as offset by one leading row, so position - 1 indexes
                // mSchool_list; tapping position 1 opens mSchool_list.get(0).
                intent.putExtra("UNI_ID_FLAG", mSchool_list.get(position - 1).uni_id);
                intent.putExtra("UNI_NAME_FLAG", mSchool_list.get(position - 1).uni_name);
                startActivity(intent);
            }
        });

    }

    /**
     * 数据处理
     */
    private void initData() {
        // mSchool_list is the adapter's only data source and is filled in place by later loads.
        if (mSchool_list == null) {
            mSchool_list = new ArrayList<>();
        }
        // The adapter is created even when the tab arrived empty, so later loads can show rows.
        if (schoolTab != null && schoolTab.school_list != null && schoolTab.school_list.size() > 0) {
            mSchool_list.addAll(schoolTab.school_list);
        }
        schoolListAdapter = new mSchoolListAdapter();
        ScaleInAnimationAdapter swingLeftInAnimationAdapter = new ScaleInAnimationAdapter(
                                        new SwingBottomInAnimationAdapter(schoolListAdapter)
        );
        // ScaleIn wraps SwingBottom, which wraps the real adapter; setAbsListView gives the
        // animator the inner ListView that it animates.
        swingLeftInAnimationAdapter.setAbsListView(src_list.getRefreshableView());
        src_list.setAdapter(swingLeftInAnimationAdapter);
    }

    /**
     * isHeader == true 加载表头数据
     * isHeader == false 加载表尾数据
     */
    final void loadData(final boolean isHeader) {
        // skip is the server offset: 0 for a reload, otherwise the number of rows already held, so
        // 20 loaded rows request from skip 20.
        int skip = 0;
        if (isHeader) {
            // The list is cleared only when the response arrives. If the request fails, the rows
            // stay.
            skip = 0;
        } else {
            skip = mSchool_list.size();
        }
            RequestManager.request(String.format(AppConstants.SCHOOL_RANK_LIST_URL, rank_id,
                    skip), new RequestCallback() {
                @Override
                public void onStart() {
                    // The central progress indicator appears only when the pull spinner is not
                    // already running, as for a tap on the no-data view.
                    if (src_list.getState() != PullToRefreshBase.State.REFRESHING)
                        getStatusTip().showProgress();
                }

                @Override
                public void onResponse(String response) {
                    InterfaceResponseBase responseBase;
                    try {
                        // Same two-step parse as the tab request: the base model checks errcode,
                        // where "0" means success and anything else shows errmsg.
                        responseBase = gson.fromJson(response, InterfaceResponseBase.class);
                    } catch (Exception e) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                        return;
                    }
                    if (responseBase == null) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                        return;
                    }
                    if (!"0".equals(responseBase.errcode)) {
                        ToastUtil.showText(getApplicationContext(), responseBase.errmsg, 1000);
                    } else {
                        try {
                            // Exceptions from setResponse, such as a null res or a non-numeric
                            // total, show the load-error toast and switch to the no-data view.
                            setResponse(response, isHeader);
                        } catch (Exception e) {
                            ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                            onError();
                        }
                    }
                }


                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
                }

                @Override
                public void onFinsh() {
                    // Ends the pull animation and hides the progress indicator, for pulls and taps
                    // alike.
                    src_list.onRefreshComplete();
                    getStatusTip().hideProgress();
                }
            });
    }

    final void setResponse(String responseStr, boolean isHeader) {
        SchRankListResModel response;
        try {
            response = gson.fromJson(responseStr, SchRankListResModel.class);
        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }

        // Rows are appended. On a reload, the list is emptied first.
        if (isHeader) mSchool_list.clear();
        mSchool_list.addAll(response.res.school_list);
        schoolListAdapter.notifyDataSetChanged();
        // The no-more toast fires once the held rows reach total; with total "45", 40 held and 5
        // received gives 45 and the toast.
        if (mSchool_list.size() >= Integer.parseInt(response.res.total)) {
            ToastUtil.show(getApplicationContext(), R.string.info_nomore_string, 1000);
        }

        // getCount reads mSchool_list, so an empty result after a reload hides the list and shows
        // layoutNoData.
        if (schoolListAdapter.getCount() == 0) {
            src_list.setVisibility(View.GONE);
            findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
        } else {
            src_list.setVisibility(View.VISIBLE);
            findViewById(R.id.layoutNoData).setVisibility(View.GONE);
        }
    }

    /**
     * 错误预留
     */
    final void onError() {
        try {
            // Shows the no-data view after a failed load; errors here are ignored.
            src_list.setVisibility(View.GONE);
            findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-up runs this page's own onBackPressed, and the event is reported as handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llNoData:
            case R.id.ivNoData:
            case R.id.tvNoDataLavel:
            case R.id.tvNoData:
                // A tap on any part of the no-data view reloads from offset 0.
                loadData(true);
                break;
        }
    }

    /**
     * 注销监听
     */
    private void unRegisterListener() {
        findViewById(R.id.llNoData).setOnClickListener(null);
        findViewById(R.id.ivNoData).setOnClickListener(null);
        findViewById(R.id.tvNoDataLavel).setOnClickListener(null);
        findViewById(R.id.tvNoData).setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        try {
            // The row list is cleared and released and the listeners removed, with errors ignored;
            // System.gc only requests a collection before super.onDestroy.
            if (mSchool_list != null) {
                mSchool_list.clear();
                mSchool_list = null;
            }
            unRegisterListener();
        } catch (Exception e) {

        }
        System.gc();
        super.onDestroy();
    }

    /**
     * ListView填充适配器
     */
    class mSchoolListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the shared mSchool_list directly, so every change to that list must be
            // followed by notifyDataSetChanged.
            return mSchool_list.size();
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup arg2) {
            viewHolder holder;
            final SchoolInfo mSchoolInfo = mSchool_list.get(position);
            // New rows inflate the item layout and keep their TextViews in a holder set as the
            // tag; recycled rows read the holder back from the tag.
            if (contentView == null) {
                contentView = View.inflate(getApplicationContext(), R.layout.view_index_schoolrank_list_item, null);
                holder = new viewHolder();

                holder.tvRank = (TextView) contentView.findViewById(R.id.tvRank);
                holder.tvUni_name = (TextView) contentView.findViewById(R.id.tvUni_name);
                holder.tvUni_intro = (TextView) contentView.findViewById(R.id.tvUni_intro);

                contentView.setTag(holder);
            } else {
                holder = (viewHolder) contentView.getTag();
            }

            // The first three positions show medal images with empty text, and the rest show
            // uni_rank on a plain background. Text and background are set in every branch, so a
            // recycled row keeps nothing from its old position. The position, not uni_rank, picks
            // the medal.
            switch (position) {
                case 0:
                    holder.tvRank.setText("");
                    holder.tvRank.setBackgroundResource(R.drawable.school_rank1_icon);
                    break;
                case 1:
                    holder.tvRank.setText("");
                    holder.tvRank.setBackgroundResource(R.drawable.school_rank2_icon);
                    break;
                case 2:
                    holder.tvRank.setText("");
                    holder.tvRank.setBackgroundResource(R.drawable.school_rank3_icon);
                    break;
                default:
                    holder.tvRank.setText(mSchoolInfo.uni_rank);
                    holder.tvRank.setBackgroundResource(R.drawable.bg_rank_text);
                    break;
            }

            holder.tvUni_name.setText(mSchoolInfo.uni_name);
            holder.tvUni_intro.setText(mSchoolInfo.uni_intro);
            return contentView;
        }

        @Override
        public Object getItem(int arg0) {
            // getItem and getItemId return fixed values; the click listener reads mSchool_list
            // itself.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are ignored instead of being passed to BaseAdapter.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        /**
         * viewHolder
         */
        class viewHolder {
            TextView tvRank;
            TextView tvUni_name;
            TextView tvUni_intro;
        }
    }
}
