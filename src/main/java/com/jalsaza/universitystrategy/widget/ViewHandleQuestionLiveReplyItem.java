/*
 * Renders one nested reply inside a thread item. The row is highlighted when its id matches the
 * selected comment id. Replies by the teacher show an avatar, a teaching-source label and their
 * own colors, while other authors get a compact row. The caller decides whether the bottom divider
 * shows.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.jalsaza.universitystrategy.utils.UserClickListener;

public class ViewHandleQuestionLiveReplyItem extends LinearLayout {

    private TextView contentView;
    private NetImageView2 avatar;
    private TextView nickname;
    private TextView teachSource;
    private TextView timeView;
    private View dividerLine;
    private LinearLayout replyContainer;

    public ViewHandleQuestionLiveReplyItem(Context context) {
        super(context);
        init(context);
    }

    public ViewHandleQuestionLiveReplyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.view_handlequestion_live_reply_item, this);
        findViews();
    }

    private void findViews() {
        avatar = (NetImageView2) findViewById(R.id.ivHeadView);
        contentView = (TextView) findViewById(R.id.tvCommunitContent);
        nickname = (TextView) findViewById(R.id.tvTeacherName);
        teachSource = (TextView) findViewById(R.id.tvTeacherSource);
        timeView = (TextView) findViewById(R.id.tvReplyTime);
        dividerLine = findViewById(R.id.view_reply_line);
        replyContainer = (LinearLayout) findViewById(R.id.llReplyContent);
    }

    /**
     * The context argument is used only for the user click listeners. This view itself may be
     * built with the application context.
     */
    public void bindData(Context context, CommPostReplylModel reply, String commentId, final String teacherId, boolean showDivider) {
        if (TextUtils.isEmpty(commentId)) {
            // A color of 0 is fully transparent, clearing any highlight left from an earlier bind.
            replyContainer.setBackgroundColor(0);
        } else if (commentId.equals(reply.id)) {
            // A reply whose id equals the selected comment id gets the yellow rounded background.
            replyContainer.setBackgroundResource(R.drawable.rounded_rectangle_detail_selected_yellow);
        } else {
            replyContainer.setBackgroundColor(0);
        }
        if (reply != null) {
            // The author section is filled only when the first user entry exists; the content,
            // time and divider below are set regardless.
            if (reply.user != null && reply.user.size() > 0 && reply.user.get(0) != null) {
                avatar.setOval(true);
                avatar.setImageUrl(reply.user.get(0).avatar);
                avatar.setOnClickListener(new UserClickListener(context, reply.user.get(0)));
                nickname.setOnClickListener(new UserClickListener(context, reply.user.get(0)));
                if (teacherId.equals(reply.user.get(0).user_id)) {
                    contentView.setTextColor(getResources().getColor(R.color.handlequestion_teacher_answer_color));
                    // Only teacher replies show the avatar and teaching source; other authors have
                    // both hidden.
                    avatar.setVisibility(VISIBLE);
                    teachSource.setVisibility(View.VISIBLE);
                    nickname.setTextColor(getResources().getColor(R.color.community_good_rank_mine_color));
                } else {
                    contentView.setTextColor(getResources().getColor(R.color.handlequestion_user_answer_color));
                    avatar.setVisibility(GONE);
                    teachSource.setVisibility(View.GONE);
                    nickname.setTextColor(getResources().getColor(R.color.community_username_color));
                }
                if (TextUtils.isEmpty(reply.user.get(0).nickname)) {
                    nickname.setText(getResources().getString(R.string.community_default_name));
                } else {
                    // Non-empty nicknames are shortened with truncateTitle; empty ones use the
                    // default community name.
                    nickname.setText(CommonUtils.truncateTitle(reply.user.get(0).nickname));
                }
                if(TextUtils.isEmpty(reply.user.get(0).teach_source)) {
                    // The text is cleared explicitly, so an earlier teaching source does not
                    // remain.
                    teachSource.setText("");
                }else {
                    teachSource.setText(reply.user.get(0).teach_source);
                }
            }
            contentView.setText(EmojiSpannableUtils.toEmojiSpannable(reply.content, false));
            contentView.setOnLongClickListener(new TextLongClickListener());
            timeView.setText(reply.reply_time);
            // The caller passes false only for the last reply in its list.
            dividerLine.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
    }
}
