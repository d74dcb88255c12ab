/*
 * Shows the current user's replies in a pull-to-refresh list that can be pulled both ways, wrapped
 * in two animation adapters. Pulling down reloads from offset 0 after clearing the list, and
 * pulling up requests the next page from an offset equal to the current list size and appends it.
 * isLoading is set in each request's onStart and cleared in onFinsh, which also ends the pull
 * indicator. When the list is empty after a load an empty view replaces the list, and tapping a
 * row opens TopicPostsInfoActivity for that reply's question.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.BaseInfo.VolleyInterFace;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.mBaseHttpClient;
import com.jalsaza.universitystrategy.Constant;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.MyAnswerListResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.PostsReplyInfo;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的回答列表
 */
public class MyAnswersListActivity extends mBaseActivity implements View.OnClickListener {

    /**
     * Backing list for mAdapter, which reads its size and rows straight from it; it is created in
     * initData before the first load.
     */
    public List<PostsReplyInfo> mReply_list; // 列表

    private MyAnswerListResponseModel response; // 回复列表
    /**
     * Both refresh handlers and loadData check this, so overlapping requests are not sent.
     */
    private boolean isLoading = false;

    private PullToRefreshListView src_data;
    private LinearLayout llEmpty;
    private mAdapter mAnswerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myanswers_list);
        super.onCreate(savedInstanceState);

        initLayout();
        initListener();
        initData();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initLayout() {
        // 我的回复列表
        src_data = (PullToRefreshListView) findViewById(R.id.src_data);
        // BOTH enables pull-down and pull-up, which map to onPullDownToRefresh and
        // onPullUpToRefresh below.
        src_data.setMode(PullToRefreshBase.Mode.BOTH);

        llEmpty = (LinearLayout) findViewById(R.id.llEmpty);
    }

    private void initListener() {
        // 去回答
        findViewById(R.id.tvEmptyAnswer).setOnClickListener(this);

        // A pull made while a request is in flight starts nothing; the running request's onFinsh
        // then ends the refresh indicator.
        src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    loadData(true);
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    loadData(false);
                }
            }
        });
    }

    private void initData() {
        mReply_list = new ArrayList<PostsReplyInfo>();
        mAnswerAdapter = new mAdapter();

        // mAnswerAdapter is wrapped first in the swing-in and then in the scale-in adapter;
        // setAbsListView hands the inner ListView to the animation wrapper.
        ScaleInAnimationAdapter adapter = new ScaleInAnimationAdapter(
                new SwingBottomInAnimationAdapter(mAnswerAdapter));
        adapter.setAbsListView(src_data.getRefreshableView());
        src_data.setAdapter(adapter);

        // The first load runs as a header load: offset 0 and an empty list.
        loadData(true);
    }

    /**
     * loadData:加载我的回答列表数据
     * 
     * @param isHeader
     */
    private void loadData(final boolean isHeader) {
        if (!isLoading) {
            // 回答列表
            int break_count;

            // Example: a header load sends offset 0 and clears the list at once, so rows vanish
            // while loading; a footer load with 20 rows shown sends offset 20.
            if (isHeader) {
                break_count = 0;
                mReply_list.clear();
                mAnswerAdapter.notifyDataSetChanged();
            } else {
                break_count = mReply_list.size();
            }

            String urlStr = String.format(Constant.URL_GET_MY_ANSWER_LIST, break_count);

            mBaseHttpClient.HttpGet(urlStr, new VolleyInterFace() {
                @Override
                public void onStart() {
                    // During a pull the list already shows its own indicator, so the status-tip
                    // progress appears only for the initial load.
                    if (src_data.getState() != PullToRefreshBase.State.REFRESHING)
                        getStatusTip().showProgress();
                    isLoading = true;
                }

                @Override
                public void onResponse(String content) {
                    InterfaceResponseBase interFaceResponse;

                    try {
                        interFaceResponse = gson.fromJson(content, InterfaceResponseBase.class);
                    } catch (Exception e) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error,
                                1000);
                        return;
                    }

                    if (interFaceResponse == null) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error,
                                1000);
                        return;
                    }

                    // Only errcode "0" is success; any other code shows the server's errmsg and
                    // leaves the list as it was.
                    if (!"0".equals(interFaceResponse.errcode)) { // 失败返回
                        ToastUtil.show(getApplicationContext(), interFaceResponse.errmsg,
                                1000);
                    } else {
                        // Catches exceptions from setResponse, such as a null reply_list or a
                        // non-numeric total, and shows a load error.
                        try {
                            setResponse(content, isHeader);
                        } catch (Exception e) {
                            ToastUtil.show(getApplicationContext(),
                                    R.string.info_loaddata_error, 1000);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError response) {
                    ToastUtil.show(getApplicationContext(), R.string.connect_server_fail,
                            1000);
                }

                @Override
                public void onFinsh() {
                    // Called on every finish, so the pull indicator ends after success, error or
                    // parse failure alike.
                    src_data.onRefreshComplete();
                    getStatusTip().hideProgress();
                    isLoading = false;
                }
            });
        }
    }

    /**
     * setResponse:解析回答列表数据并刷新页面
     * 
     * @param content
     */
    private void setResponse(String content, boolean isHeader) {
        try {
            // A parse failure returns silently, leaving the list unchanged.
            response = gson.fromJson(content, MyAnswerListResponseModel.class);
        } catch (Exception e) {
            return;
        }

        if (response != null) {
            // The new page is appended; a header load cleared the list before the request.
            mReply_list.addAll(response.res.reply_list);

            // After the append, an empty list shows llEmpty and hides the list; otherwise the list
            // is shown and redrawn.
            if (mReply_list.size() > 0) {
                llEmpty.setVisibility(View.GONE);
                src_data.setVisibility(View.VISIBLE);

                mAnswerAdapter.notifyDataSetChanged();

                if (!isHeader) {
                    // Only on pull-up loads: for example, with total "30" and 30 rows after
                    // appending, a "no more" toast is shown.
                    if (mReply_list.size() >= Integer.parseInt(response.res.total)) {
                        ToastUtil.show(getApplicationContext(), R.string.info_nomore_string,
                                1000);
                    }
                }
            } else {
                llEmpty.setVisibility(View.VISIBLE);
                src_data.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The empty view's action only closes this activity.
        case R.id.tvEmptyAnswer:
            finish();
            break;
        }
    }

    class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mReply_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHolder mViewHolder;

            // A recycled row already carries its viewHolder in its tag, so views are looked up
            // only once per inflated row.
            if (convertView == null) {
                convertView = View
                        .inflate(getApplicationContext(), R.layout.view_myanswer_simple_item, null);
                mViewHolder = new viewHolder();
                mViewHolder.tvReply_content = (TextView) convertView.findViewById(R.id.tvReply_content);
                mViewHolder.tvReply_time = (TextView) convertView.findViewById(R.id.tvReply_time);
                mViewHolder.tvQuestion_title = (TextView) convertView.findViewById(R.id.tvQuestion_title);
                mViewHolder.tvReplyCounts = (TextView) convertView.findViewById(R.id.tvReplyCounts);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (viewHolder) convertView.getTag();
            }

            final PostsReplyInfo postsReplyInfo = mReply_list.get(position);
            // The question ID is captured per bind, and the click listener is replaced each time,
            // so a recycled row opens the question of its current reply.
            final String questionID = postsReplyInfo.question_id;
            mViewHolder.tvReply_content.setText(postsReplyInfo.reply_content);
            mViewHolder.tvReply_time.setText(postsReplyInfo.reply_time);
            mViewHolder.tvQuestion_title.setText(postsReplyInfo.question_title);
            mViewHolder.tvReplyCounts.setText(postsReplyInfo.reply_num);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyAnswersListActivity.this,
                            TopicPostsInfoActivity.class);
                    intent.putExtra(TopicPostsInfoActivity.TOPIC_POSTSINFO_ID_FLAG, questionID);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is dropped here instead of being passed on, because the base class's
            // observable rejects null with an exception.
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }

        class viewHolder {
            TextView tvReply_content, tvReply_time, tvQuestion_title, tvReplyCounts;
        }
    }
}
