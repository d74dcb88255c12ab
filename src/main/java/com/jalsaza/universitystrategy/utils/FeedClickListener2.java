/*
 * Opens the detail screen for a feed entry when its view is clicked, using either the bean given
 * to the constructor or the FeedBaseBean stored as the view's tag. feed_block_type picks one of
 * two routing schemes: "0" or empty routes by the entry's type and id, and "1" routes by
 * redirect_type to a question, a post or a web page. Most branches send a MobclickAgent analytics
 * event before starting the activity. Entries with another block type, or without the id a branch
 * needs, open nothing.
 */
package com.jalsaza.universitystrategy.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalsaza.universitystrategy.activity.BaoZhaoDetailActivity;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.HandleQuestionActivity;
import com.jalsaza.universitystrategy.activity.PostDetailActivity;
import com.jalsaza.universitystrategy.activity.VoteDetailActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.umeng.analytics.MobclickAgent;

public class FeedClickListener2 implements View.OnClickListener {
    private Context context;
    /**
     * Null when built with the one-argument constructor, in which case onClick reads the clicked
     * view's tag instead.
     */
    private FeedBaseBean bean;

    public FeedClickListener2(Context context) {
        this.context = context;
    }

    /**
     * 点击时打开给定的条目，不读取视图的tag
     */
    public FeedClickListener2(Context context, FeedBaseBean bean) {
        this.context = context;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a FeedBaseBean or null; any other tag type makes this cast throw.
        FeedBaseBean feedBaseModel = bean != null ? bean : (FeedBaseBean) v.getTag();
        if (feedBaseModel != null) {
            String type = "";
            if ("0".equals(feedBaseModel.feed_block_type) || TextUtils.isEmpty(feedBaseModel.feed_block_type)) {
                if (TextUtils.isEmpty(feedBaseModel.type)) {
                    type = "";
                } else {
                    type = feedBaseModel.type;
                }

                // Without an id no screen opens, whatever the type.
                if (!TextUtils.isEmpty(feedBaseModel.id)) {
                    // For example type "5" with id "88" opens VoteDetailActivity with post_id
                    // "88"; an empty or unlisted type such as "2" falls to default and opens
                    // PostDetailActivity.
                    switch (type) {
                        case "1":
                            // Unlike the other cases, the question screen sends no analytics
                            // event.
                            context.startActivity(new Intent(context, HandleQuestionActivity.class)
                                    .putExtra("post_id", feedBaseModel.id)
                                    .putExtra("post_title", "")
                                    .putExtra("intentReplyId", "zero")
                                    .putExtra("intentReplyReplyId", "zero"));
                            break;
                        case "5":
                            MobclickAgent.onEvent(context, "detail_thread");
                            context.startActivity(new Intent(context, VoteDetailActivity.class).putExtra("post_id", feedBaseModel.id));
                            break;
                        case "4":
                            MobclickAgent.onEvent(context, "detail_thread");
                            context.startActivity(new Intent(context, BaoZhaoDetailActivity.class).putExtra("post_id", feedBaseModel.id));
                            break;

                        default:
                            //普通帖子
                            MobclickAgent.onEvent(context, "detail_thread");
                            context.startActivity(new Intent(context, PostDetailActivity.class)
                                    .putExtra("post_id", feedBaseModel.id)
                                    .putExtra("post_title", "")
                                    .putExtra("intentReplyId", "zero")
                                    .putExtra("intentReplyReplyId", "zero"));
                            break;
                    }
                }
            } else if ("1".equals(feedBaseModel.feed_block_type)) {

                MobclickAgent.onEvent(context, "join");
                // For redirect_type "1", type "1" opens a question using id, and any other type
                // opens PostDetailActivity using redirect_post rather than id.
                if ("1".equals(feedBaseModel.redirect_type)) {// 帖子

                    if ("1".equals(feedBaseModel.type)) {// 1 提问
                    {// 问题
                        if (!TextUtils.isEmpty(feedBaseModel.id))
                            context.startActivity(new Intent(context, HandleQuestionActivity.class)
                                    .putExtra("post_id", feedBaseModel.id)
                                    .putExtra("post_title", "")
                                    .putExtra("intentReplyId", "zero")
                                    .putExtra("intentReplyReplyId", "zero")
                            );
                    }
                    } else {// 普通贴帖子
                        // The event is sent even when redirect_post is empty and no screen opens.
                        MobclickAgent.onEvent(context, "detail_thread");
                        if (!TextUtils.isEmpty(feedBaseModel.redirect_post))
                            context.startActivity(new Intent(context, PostDetailActivity.class).putExtra("post_id", feedBaseModel.redirect_post)
                                    .putExtra("post_title", "")
                                    .putExtra("intentReplyId", "zero")
                                    .putExtra("intentReplyReplyId", "zero")
                            );
                    }
                } else if ("0".equals(feedBaseModel.redirect_type)) {
                    // redirect_url is passed on with no emptiness check.
                    context.startActivity(new Intent(context, BrowserActivity.class).putExtra(
                            "BROWSER_URL_INFO", feedBaseModel.redirect_url));// 链接
                }
            }
        }
    }
}
