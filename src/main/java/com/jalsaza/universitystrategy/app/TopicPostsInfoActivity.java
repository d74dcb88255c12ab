/*
 * Loads one question by the id passed in its intent, then shows its title and time above a list of
 * replies. A single request is made in onCreate with offset 0. On success the replies are appended
 * to the list shared with ReplyAdapter, and the adapter is notified.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.BaseInfo.VolleyInterFace;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.mBaseHttpClient;
import com.jalsaza.universitystrategy.Constant;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicPostsInfoResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.PostsReplyInfo;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情: a Q&A question (id in TOPIC_POSTSINFO_ID_FLAG) and the first page of its replies.
 */
public class TopicPostsInfoActivity extends mBaseActivity {

    /**
     * Intent extra key, read here and set by callers such as MyQuestionListActivity.
     */
    public static String TOPIC_POSTSINFO_ID_FLAG = "TOPIC_POSTSINFO_ID_FLAG";

    /**
     * Shared by reference with ReplyAdapter, so an append here shows after notifyDataSetChanged.
     */
    private final List<PostsReplyInfo> replies = new ArrayList<PostsReplyInfo>();
    private TextView tvQuestion_title, tvQuestion_time;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_topic_postsinfo);
        super.onCreate(savedInstanceState);
        tvQuestion_title = (TextView) findViewById(R.id.tvQuestion_title);
        tvQuestion_time = (TextView) findViewById(R.id.tvQuestion_time);
        adapter = new ReplyAdapter();
        ((ListView) findViewById(R.id.lvReplies)).setAdapter(adapter);
        // The intent's id fills the first format argument and 0 the second, so only the first page
        // of replies is requested.
        String urlStr = String.format(Constant.URL_GET_QUESTION_INFO,
                getIntent().getStringExtra(TOPIC_POSTSINFO_ID_FLAG), 0);
        mBaseHttpClient.HttpGet(urlStr, new VolleyInterFace() {
            @Override
            public void onStart() {
                getStatusTip().showProgress();
            }

            @Override
            public void onResponse(String content) {
                TopicPostsInfoResponseModel response;
                try {
                    response = gson.fromJson(content, TopicPostsInfoResponseModel.class);
                } catch (Exception e) {
                    ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                    return;
                }
                // A null body returns before errcode is read, so that case shows no message.
                if (response == null || response.res == null) {
                    return;
                }
                // Only errcode "0" counts as success; other codes show errmsg and leave the title,
                // time and list empty.
                if (!"0".equals(response.errcode)) {
                    ToastUtil.show(getApplicationContext(), response.errmsg, 1000);
                    return;
                }
                tvQuestion_title.setText(response.res.question_title);
                tvQuestion_time.setText(response.res.question_time);
                // Replies are appended, not replaced; since there is only one request per
                // onCreate, the list starts empty.
                if (response.res.reply_list != null) {
                    replies.addAll(response.res.reply_list);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
            }

            @Override
            public void onFinsh() {
                getStatusTip().hideProgress();
            }
        });
    }

    class ReplyAdapter extends BaseListAdapter<PostsReplyInfo> {

        ReplyAdapter() {
            super(replies, R.layout.view_myanswer_simple_item);
        }

        @Override
        public void convert(AdapterViewHolder holder, int position, PostsReplyInfo reply) {
            // Each bind sets both fields, so a recycled row shows only this reply.
            holder.setText(R.id.tvReply_content, reply.reply_content).setText(R.id.tvReply_time, reply.reply_time);
        }
    }
}
