/*
 * Fills a list with hot-comment rows, each a ViewHotComment built on first use and reused through
 * a holder kept in the view's tag. The owner sets the post author id, the reply ids and up to
 * three listeners through setters, and getView reads whatever values are current at bind time.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsaza.universitystrategy.base.BasePostDetailActivity;
import com.jalsaza.universitystrategy.listener.OnReplyListener;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.widget.ViewHotComment;

import java.util.List;

public class HotCommentAdapter extends BaseAdapter {

    private Activity activity;
    private List<CommPostReplylModel> replies;
    private ViewHotComment.OnAttentionClickListener attentionListener;
    private ViewHotComment.OnReplyDeleteListener replyDeleteListener;
    private OnReplyListener replyListener;
    /**
     * Optional ids passed as they stand to ViewHotComment.bindReply with each row.
     */
    private String replyId;
    private String replyReplyId;
    private String authorId;

    /**
     * Takes a BasePostDetailActivity but keeps it only as an Activity, used to build the row
     * views.
     */
    public HotCommentAdapter(BasePostDetailActivity activity, List<CommPostReplylModel> replies) {
        this.activity = activity;
        this.replies = replies;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setReplyReplyId(String replyReplyId) {
        this.replyReplyId = replyReplyId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAttentionListener(ViewHotComment.OnAttentionClickListener attentionListener) {
        this.attentionListener = attentionListener;
    }

    public void setReplyDeleteListener(ViewHotComment.OnReplyDeleteListener replyDeleteListener) {
        this.replyDeleteListener = replyDeleteListener;
    }

    public void setReplyListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public int getCount() {
        return replies.size();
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
        CommentHolder holder;
        // The row view and its holder are made together once; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            holder = new CommentHolder();
            convertView = new ViewHotComment(activity);
            holder.view = (ViewHotComment) convertView;
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        CommPostReplylModel reply = replies.get(position);
        // A null reply leaves the row as it came in, so a recycled view keeps its previous
        // content.
        if (reply != null) {
            // A reply is bound only once the post author's id is set. replyId and replyReplyId are
            // passed as they stand and are null if never set.
            if (!TextUtils.isEmpty(authorId)) {
                holder.view.bindReply(position, authorId, true, replyId, replyReplyId, reply);
            }
            // Listeners are set only when present; a null listener never clears one that a
            // recycled view already holds.
            if (attentionListener != null) { // 添加关注监听
                holder.view.setOnAttentionClickListener(attentionListener);
            }
            if (replyDeleteListener != null) { // 添加删除监听
                holder.view.setOnReplyDeleteClickListener(replyDeleteListener);
            }
            if (replyListener != null) { // 添加回复监听
                holder.view.setOnReplyClickListener(replyListener);
            }
        }

        return convertView;

    }

    class CommentHolder {
        public ViewHotComment view;
    }
}
