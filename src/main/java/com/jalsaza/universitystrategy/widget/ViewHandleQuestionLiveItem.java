/*
 * Renders one reply in a question thread: the author header from the first user in the model, the
 * content, pictures, time and any nested replies. bindData is the entry point after construction.
 * Its teacherId picks the content color, and the selected id is passed to each nested
 * ViewHandleQuestionLiveReplyItem to highlight it. Nested replies are rebuilt from scratch on
 * every bind, and all but the last show a divider.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.jalsaza.universitystrategy.utils.UserClickListener;

import java.util.List;

public class ViewHandleQuestionLiveItem extends LinearLayout implements View.OnClickListener {

    private TextView contentView;
    private LinearLayout replyContainer;
    private Context context;
    private ImageView genderIcon, levelIcon;
    private NetImageView2 avatar;
    private TextView timeView;
    private TextView nickname, areaView, svipTag;
    private CommunityPicture picture;

    public ViewHandleQuestionLiveItem(Context context) {
        super(context);
        init(context);
    }

    public ViewHandleQuestionLiveItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_handlequestion_liveitem, this);
        findViews();
    }

    private void findViews() {
        replyContainer = (LinearLayout) findViewById(R.id.llTeacherAnswerList);
        genderIcon = (ImageView) findViewById(R.id.iv_gender);
        avatar = (NetImageView2) findViewById(R.id.ivHeadView);
        levelIcon = (ImageView) findViewById(R.id.iv_user_level);
        nickname = (TextView) findViewById(R.id.tvNickName);
        svipTag = (TextView) findViewById(R.id.tv_svip_tag);
        areaView = (TextView) findViewById(R.id.tvAreaSubject);
        contentView = (TextView) findViewById(R.id.tvCommunitContent);
        timeView = (TextView) findViewById(R.id.tvQuestionTime);
        picture = (CommunityPicture) findViewById(R.id.mCommunityPicture);
    }

    public void bindData(CommPostReplylModel liveModel, String teacherId, String selectedId, int position) {
        // The SVIP tag is hidden on every bind.
        svipTag.setVisibility(View.GONE);

        //回复内容
        if (liveModel != null) {
            // Reset to the user color first, so a reply with no user still gets a defined color.
            contentView.setTextColor(getResources().getColor(R.color.handlequestion_user_answer_color));
            avatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
            // Only the first entry of the user list is used as the author.
            if (!AppUtils.isCollectionEmpty(liveModel.user)) {
                UserInfoModelNew user = liveModel.user.get(0);
                // Role "2" shows the teacher badge; any other role, or no user, hides it.
                applyUserRole(levelIcon, nickname, user);
                avatar.setOval(true);
                avatar.setImageUrl(user.avatar);
                avatar.setOnClickListener(new UserClickListener(getContext(), user));
                nickname.setOnClickListener(new UserClickListener(getContext(), user));
                if (TextUtils.isEmpty(user.nickname)) {
                    nickname.setText(getResources().getString(R.string.community_default_name));
                } else {
                    nickname.setText(user.nickname);
                }
                // Gender "1" gets the male icon; any other value, including null, gets the female
                // icon.
                if ("1".equals(user.gender)) {
                    genderIcon.setImageResource(R.drawable.ic_feed_man);
                } else {
                    genderIcon.setImageResource(R.drawable.ic_feed_woman);
                }
                // An empty province falls back to a fixed province name.
                areaView.setText(TextUtils.isEmpty(user.prov_name) ? "北京" : user.prov_name);  //区域名称
                // Content by the teacher gets the teacher color; anything else keeps the user
                // color.
                if (teacherId.equals(liveModel.user.get(0).user_id)) {
                    contentView.setTextColor(getResources().getColor(R.color.handlequestion_teacher_answer_color));
                } else {
                    contentView.setTextColor(getResources().getColor(R.color.handlequestion_user_answer_color));
                }

            } else {
                // With no user the avatar URL is cleared and the role icon hidden; the name,
                // gender and area texts are left as they were.
                avatar.setImageUrl(null);
                applyUserRole(levelIcon, nickname, null);
            }
            contentView.setText(EmojiSpannableUtils.toEmojiSpannable(liveModel.content, false));
            contentView.setOnLongClickListener(new TextLongClickListener());
            // The picture grid starts hidden and is shown only for a non-empty image list.
            picture.setVisibility(GONE);
            if (liveModel.img != null) {
                if (liveModel.img.size() > 0) {
                    picture.setVisibility(VISIBLE);
                    picture.setPicData(liveModel.img);
                } else {
                    picture.setVisibility(GONE);
                }
            } else {
                picture.setVisibility(GONE);
            }
            timeView.setText(liveModel.reply_time);

            List<CommPostReplylModel> mutipleReply = liveModel.reply;//评论中的回复
            if (replyContainer != null) {
                // Old nested views are removed first, so a rebound item does not keep replies from
                // an earlier model.
                replyContainer.removeAllViews();
                if (!AppUtils.isCollectionEmpty(mutipleReply)) {
                    replyContainer.setVisibility(VISIBLE);
                    addReplies(mutipleReply, selectedId, teacherId);
                } else {
                    replyContainer.setVisibility(GONE);
                }
            }
        }

    }

    /**
     * In every branch the username color is the same; only the role icon's visibility and image
     * change.
     */
    private void applyUserRole(ImageView roleIcon, TextView nickNameTextView, UserInfoModelNew user) {
        if (user == null) {
            roleIcon.setVisibility(View.GONE);
            nickNameTextView.setTextColor(CommonUtils.getAppColor(R.color.community_username_color));
        } else if ("2".equals(user.role)) {
            nickNameTextView.setTextColor(CommonUtils.getAppColor(R.color.community_username_color));
            roleIcon.setVisibility(View.VISIBLE);
            roleIcon.setImageResource(R.drawable.ic_teacher_border);
        } else {
            roleIcon.setVisibility(View.GONE);
            nickNameTextView.setTextColor(CommonUtils.getAppColor(R.color.community_username_color));
        }
    }

    /**
     * Builds one reply view per entry in list order. Each is inflated with the application
     * context, while its bindData gets this view's context for the user click listeners.
     */
    private void addReplies(List<CommPostReplylModel> list, String commentId, String teacherId) {
        if (replyContainer != null) {
            replyContainer.removeAllViews();
            if (!AppUtils.isCollectionEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    ViewHandleQuestionLiveReplyItem item = new ViewHandleQuestionLiveReplyItem(getContext().getApplicationContext());
                    // Only the last reply hides its divider: with 3 replies, indices 0 and 1 show
                    // it and index 2 does not.
                    if (i == list.size() - 1) {
                        item.bindData(getContext(), list.get(i), commentId, teacherId, false);//是否显示虚线
                    } else {
                        item.bindData(getContext(), list.get(i), commentId, teacherId, true);
                    }
                    replyContainer.addView(item);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens BrowserActivity with the stored VIP URL passed under the "BROWSER_URL_INFO" extra.
        context.startActivity(new Intent(context, BrowserActivity.class).putExtra("BROWSER_URL_INFO", SpUtils.getVipUrl()));
    }
}
