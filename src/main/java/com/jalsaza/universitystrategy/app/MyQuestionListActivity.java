/*
 * Shows the user's own questions in a pull-to-refresh list that pages from the server. Pull-down
 * reloads from offset 0 and replaces the list; pull-up fetches from the number of questions
 * already held and appends. isLoading, set in onStart and cleared in onFinsh, keeps two requests
 * from running at once. Each successful response toggles between the empty view and the list
 * before notifying the adapter.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.BaseInfo.VolleyInterFace;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.mBaseHttpClient;
import com.jalsaza.universitystrategy.Constant;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.model.interfaceModel.MyQuestionListResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.PostsBasicInfoModel;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的提问列表 (first page of TopicAboutMyActivity; MyAnswersListActivity is the second)
 */
public class MyQuestionListActivity extends mBaseActivity {

    /**
     * Shared by reference with QuestionAdapter, so changes here show after notifyDataSetChanged.
     */
    private final List<PostsBasicInfoModel> questions = new ArrayList<PostsBasicInfoModel>();
    private boolean isLoading = false;
    private PullToRefreshListView src_data;
    private View llEmpty;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myquestion_list);
        super.onCreate(savedInstanceState);
        src_data = (PullToRefreshListView) findViewById(R.id.src_data);
        // BOTH enables both the pull-down refresh and the pull-up load-more callbacks below.
        src_data.setMode(PullToRefreshBase.Mode.BOTH);
        llEmpty = findViewById(R.id.llEmpty);
        src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });
        adapter = new QuestionAdapter();
        src_data.setAdapter(adapter);
        loadData(true);
    }

    /** A header load restarts at offset 0; a pull-up asks from the count already held. */
    private void loadData(final boolean isHeader) {
        // A call made while a request is running is dropped, not queued.
        if (isLoading) {
            return;
        }
        // For example, with 20 questions held, a pull-up requests offset 20.
        String urlStr = String.format(Constant.URL_GET_MY_QUESTION_LIST, isHeader ? 0 : questions.size());
        mBaseHttpClient.HttpGet(urlStr, new VolleyInterFace() {
            @Override
            public void onStart() {
                // The full-screen progress shows only when no pull gesture is already showing its
                // own indicator.
                if (src_data.getState() != PullToRefreshBase.State.REFRESHING)
                    getStatusTip().showProgress();
                isLoading = true;
            }

            @Override
            public void onResponse(String content) {
                MyQuestionListResponseModel response;
                try {
                    response = gson.fromJson(content, MyQuestionListResponseModel.class);
                } catch (Exception e) {
                    ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                    return;
                }
                if (response == null) {
                    return;
                }
                // Only errcode "0" counts as success; any other code shows errmsg and leaves the
                // list unchanged.
                if (!"0".equals(response.errcode)) {
                    ToastUtil.show(getApplicationContext(), response.errmsg, 1000);
                    return;
                }
                // The list is cleared only after a successful header response, so a failed refresh
                // keeps the old rows.
                if (isHeader) {
                    questions.clear();
                }
                if (response.res != null && response.res.question_list != null) {
                    questions.addAll(response.res.question_list);
                }
                // Visibility is recomputed after every success, so an empty first page shows
                // llEmpty in place of the list.
                llEmpty.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
                src_data.setVisibility(questions.isEmpty() ? View.GONE : View.VISIBLE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
            }

            @Override
            public void onFinsh() {
                src_data.onRefreshComplete();
                getStatusTip().hideProgress();
                // isLoading is cleared only here, so loadData stays blocked until this callback
                // runs.
                isLoading = false;
            }
        });
    }

    class QuestionAdapter extends BaseListAdapter<PostsBasicInfoModel> {

        QuestionAdapter() {
            super(questions, R.layout.view_topic_question_item);
        }

        @Override
        public void convert(AdapterViewHolder holder, int position, final PostsBasicInfoModel question) {
            holder.setText(R.id.tvQuestion_title, question.question_title)
                    .setText(R.id.tvQuestion_time, question.question_time)
                    .setText(R.id.tvReply_num, question.reply_num);
            // The listener is set on each bind and captures this row's question, so a recycled row
            // opens the question it now shows.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyQuestionListActivity.this, TopicPostsInfoActivity.class);
                    intent.putExtra(TopicPostsInfoActivity.TOPIC_POSTSINFO_ID_FLAG, question.question_id);
                    startActivity(intent);
                }
            });
        }
    }
}
