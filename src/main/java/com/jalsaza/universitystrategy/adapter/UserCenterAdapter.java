/*
 * Drives a user's profile page as one RecyclerView: position 0 is a header with the profile,
 * follow button and counters, and each later position is one activity-feed entry. Feed entry i
 * comes from posts.get(i - 1), so getItemViewType, getItemCount and onBindViewHolder must keep the
 * header offset the same. Feed rows are shaped by the model's action_type: "1" publishes a post,
 * "2" comments, "3" replies, and "4" follows a topic. Each branch shows, hides or resizes the
 * shared views and sets their click listeners, because holders are recycled across action types.
 * The adapter is itself the click listener for header controls and topic rows, and it routes
 * clicks by view id, falling back to a HomeSubjectModel stored in the view's tag.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.MyFocusActivity;
import com.jalsaza.universitystrategy.activity.BaseUserPageActivity;
import com.jalsaza.universitystrategy.activity.UserFansActivity;
import com.jalsaza.universitystrategy.activity.UserGoodListActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.CommUserPostModel;
import com.jalsaza.universitystrategy.model.interfaceModel.HomeSubjectModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserPageModels;
import com.jalsaza.universitystrategy.model.usuallyModel.SeeMeUserInfoStatModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.PostClickListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.SubjectClickListener;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.jalsaza.universitystrategy.widget.CommunityPicture;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.ArrayList;

public class UserCenterAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * May be null, in which case only the header is shown.
     */
    private final ArrayList<CommUserPostModel> posts;
    private final TextLongClickListener longClickListener;
    /**
     * 72dp converted to pixels once, then used as the fixed height of the quoted-source block
     * whenever it shows a thumbnail.
     */
    private final int sourceBlockHeight;
    private BaseUserPageActivity activity;
    private UserPageModels.UserPageModel pageModel;

    public UserCenterAdapter(BaseUserPageActivity activity, ArrayList<CommUserPostModel> posts, UserPageModels.UserPageModel pageModel) {
        this.activity = activity;
        this.posts = posts;
        this.pageModel = pageModel;

        // One long-click listener instance is shared by every content text view.
        longClickListener = new TextLongClickListener();
        sourceBlockHeight = AppUtils.dpToPx(72.0F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the header and every other type is a feed row, matching getItemViewType.
        return viewType == 0 ? new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.header_userter_view, parent, false))
                : new PostViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_community_usercenter2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 0) {
            bindHeader((HeaderViewHolder) viewHolder);
        } else {
            // Subtracts the header slot, so adapter position 1 binds posts.get(0).
            bindPost((PostViewHolder) viewHolder, position - 1);
        }
    }

    /**
     * Returns with the header unchanged when the page has no user info, for example before the
     * profile has loaded.
     */
    private void bindHeader(HeaderViewHolder header) {
        if (pageModel.user_info == null) {
            return;
        }

        // When viewing one's own profile, the follow, fans and likes counters become clickable and
        // the follow button is hidden. Other users' counters get no listener from this method.
        if (SpUtils.getUserId().equals(pageModel.user_info.user_id)) {
            header.attentionLayout.setOnClickListener(this);
            header.fansLayout.setOnClickListener(this);
            header.zansLayout.setOnClickListener(this);
            header.attentionButton.setVisibility(View.GONE);
        } else if ("0".equals(pageModel.user_info.is_nofocususer)) {
            // The selected state stands for "already following"; onClick reads it to choose
            // between unfollowing and following.
            if ("1".equals(pageModel.is_focus)) {
                header.attentionButton.setText(CommonUtils.getAppString(R.string.attention_added));
                header.attentionButton.setSelected(true);
            } else {
                header.attentionButton.setText(CommonUtils.getAppString(R.string.attention_to_add01));
                header.attentionButton.setSelected(false);
            }
            header.attentionButton.setOnClickListener(this);
        } else {
            header.attentionButton.setVisibility(View.GONE);
        }

        // Any gender value other than "1", including null, shows the second icon.
        header.genderIcon.setImageResource("1".equals(pageModel.user_info.gender) ? R.drawable.ic_feed_man : R.drawable.ic_feed_woman);

        header.nickname.setText(pageModel.user_info.nickname);

        // Builds "province | yearlevel" with fallbacks. For example, province "X" and graduation
        // year "2018" give "X | 2018级", and an empty year gives "X | 未知年级".
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(pageModel.user_info.prov_name)) {
            builder.append(CommonUtils.getAppString(R.string.community_default_area));
        } else {
            builder.append(pageModel.user_info.prov_name);
        }

        if (TextUtils.isEmpty(pageModel.user_info.graduation_year)) {
            builder.append(" | 未知年级");
        } else {
            builder.append(" | ");
            builder.append(pageModel.user_info.graduation_year);
            builder.append("级");
        }
        header.provinceGradeText.setText(builder.toString());

        header.avatar.setImageUrl(pageModel.user_info.avatar);

        // With no stats, every counter shows "0"; otherwise only the first stats entry is used.
        if (AppUtils.isCollectionEmpty(pageModel.user_info.stat)) {
            header.visitorNumber.setText("0");
            header.zanNums.setText("0");
            header.fansNum.setText("0");
            header.attentionNums.setText("0");
        } else {
            SeeMeUserInfoStatModel model = pageModel.user_info.stat.get(0);
            header.visitorNumber.setText(model.home_view_total + "个访客");
            header.zanNums.setText(CommonUtils.formatCountFloat(model.good_total));
            header.fansNum.setText(CommonUtils.formatCountFloat(model.fans_num));
            header.attentionNums.setText(CommonUtils.formatCount(model.focus_num));
        }
    }

    /**
     * The position here is the index into posts, already shifted past the header.
     */
    private void bindPost(PostViewHolder postHolder, int position) {
        CommUserPostModel model = posts.get(position);

        // The first entry always shows the date marker; later entries show it only when the
        // model's needShowTime flag is set. Otherwise the marker is cleared and hidden so a
        // recycled row doesn't keep it.
        if (position == 0) {
            postHolder.dateText.setText(model.simpleShowTime);
            postHolder.dateText.setVisibility(View.VISIBLE);
            postHolder.tagIcon.setVisibility(View.VISIBLE);
        } else if (model.needShowTime) {
            postHolder.dateText.setText(model.simpleShowTime);
            postHolder.dateText.setVisibility(View.VISIBLE);
            postHolder.tagIcon.setVisibility(View.VISIBLE);
        } else {
            postHolder.dateText.setText("");
            postHolder.dateText.setVisibility(View.GONE);
            postHolder.tagIcon.setVisibility(View.GONE);
        }

        // A published post: the label depends on type, with "5" for a vote post, "4" for a photo
        // post and anything else for an image-text post.
        if ("1".equals(model.action_type)) {
            postHolder.contentText.setOnLongClickListener(longClickListener);
            if ("5".equals(model.type)) {
                postHolder.actionText.setText(formatTime(model.action_time) + "发布了一个投票贴");
            } else if ("4".equals(model.type)) {
                postHolder.actionText.setText(formatTime(model.action_time) + "发布了一个爆照贴");
            } else {
                postHolder.actionText.setText(formatTime(model.action_time) + "发布了一个图文帖");
            }
            postHolder.srcDataLayout.setVisibility(View.GONE);
            postHolder.contentText.setText(CommonUtils.buildContentWithEssenceTag(activity, model.content, model.tag_id, false));
            postHolder.contentText.setVisibility(View.VISIBLE);
            // The picture grid is shown only when the post has images.
            if (!AppUtils.isCollectionEmpty(model.img)) {
                postHolder.pictureView.setVisibility(View.VISIBLE);
                postHolder.pictureView.setPicData(model.img);
            } else {
                postHolder.pictureView.setVisibility(View.GONE);
            }

            if (AppUtils.isCollectionEmpty(model.subject_info)) {
                postHolder.topicBelongText.setVisibility(View.GONE);
            } else {
                HomeSubjectModel subject = model.subject_info.get(0);
                // The topic link is hidden for vote and photo posts even when subject info exists.
                if (subject == null || "5".equals(model.type) || "4".equals(model.type)) {
                    postHolder.topicBelongText.setVisibility(View.GONE);
                } else {
                    postHolder.topicBelongText.setVisibility(View.VISIBLE);
                    postHolder.topicBelongText.setText("#" + subject.title);
                    postHolder.topicBelongText.setOnClickListener(new SubjectClickListener(activity, subject));
                }
            }
            // Both the text and the whole row open the post itself, by its own id and type.
            postHolder.contentText.setOnClickListener(new PostClickListener(model.id, model.type));
            postHolder.itemView.setOnClickListener(new PostClickListener(model.id, model.type));
        } else if ("2".equals(model.action_type)) {
            // A comment: the comment text is shown, and the commented post is quoted in the source
            // block.
            postHolder.pictureView.setVisibility(View.VISIBLE);
            if (!AppUtils.isCollectionEmpty(model.img)) {
                postHolder.pictureView.setVisibility(View.VISIBLE);
                postHolder.pictureView.setPicData(model.img);
            } else {
                postHolder.pictureView.setVisibility(View.GONE);
            }
            postHolder.topicBelongText.setVisibility(View.GONE);
            postHolder.actionText.setText(formatTime(model.action_time) + "评论了帖子");
            postHolder.srcDataLayout.setVisibility(View.VISIBLE);

            postHolder.contentText.setVisibility(View.VISIBLE);
            postHolder.contentText.setOnLongClickListener(longClickListener);

            // Without a parent post, the source block is hidden and both click listeners are
            // cleared so the recycled row doesn't open a previous item's post.
            if (model.post != null) {
                postHolder.srcPostText.setVisibility(View.VISIBLE);
                postHolder.subjectLayout.setVisibility(View.GONE);
                postHolder.srcPostText.setText(CommonUtils.buildContentWithEssenceTag(activity, model.post.content, model.post.tag_id, false));
                // The source block wraps its content when there is no thumbnail, and is held at
                // the fixed 72dp height when the first image of the parent post is shown.
                if (AppUtils.isCollectionEmpty(model.post.img)) {
                    postHolder.topicImage.setVisibility(View.GONE);
                    postHolder.srcDataLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    postHolder.srcDataLayout.getLayoutParams().height = sourceBlockHeight;
                    // The corner radius is reset to 0 because the topic-follow branch sets a
                    // rounded corner on this same view.
                    postHolder.topicImage.setCornerRadius(0.0F);
                    postHolder.topicImage.setVisibility(View.VISIBLE);
                    postHolder.topicImage.setDefaultImageResId(R.drawable.empty_photo);
                    postHolder.topicImage.setImageUrl(AppUtils.resolveUrl(model.post.img.get(0)));
                }

                // Clicks here open the parent post, not the comment.
                postHolder.contentText.setOnClickListener(new PostClickListener(model.post.id, model.post.type));
                postHolder.itemView.setOnClickListener(new PostClickListener(model.post.id, model.post.type));
            } else {
                postHolder.srcDataLayout.setVisibility(View.GONE);
                postHolder.contentText.setOnClickListener(null);
                postHolder.itemView.setOnClickListener(null);
            }

            // The comment content passes through the emoji converter instead of the essence-tag
            // builder used for published posts.
            postHolder.contentText.setText(EmojiSpannableUtils.toEmojiSpannable(model.content, false));
        } else if ("3".equals(model.action_type)) {
            // A reply: the reply text is shown, and the replied-to comment is quoted as
            // "nickname:content".
            postHolder.pictureView.setVisibility(View.GONE);
            postHolder.subjectLayout.setVisibility(View.GONE);
            postHolder.topicBelongText.setVisibility(View.GONE);
            postHolder.actionText.setText(formatTime(model.action_time) + "回复了评论");
            postHolder.contentText.setVisibility(View.VISIBLE);
            postHolder.contentText.setText(EmojiSpannableUtils.toEmojiSpannable(model.content, false));
            postHolder.contentText.setOnLongClickListener(longClickListener);
            // The quote is hidden unless a first reply exists and has at least one user.
            if (AppUtils.isCollectionEmpty(model.reply)) {
                postHolder.srcDataLayout.setVisibility(View.GONE);
            } else {
                CommUserPostModel.UserReplyLv1 lv = model.reply.get(0);
                if (lv == null || AppUtils.isCollectionEmpty(lv.user)) {
                    postHolder.srcDataLayout.setVisibility(View.GONE);
                } else {
                    UserInfoModelNew replyUser = lv.user.get(0);
                    // For example, nickname "Ann" and content "hi" give "Ann:hi". Indexes 0 to 3
                    // ("Ann") get the darker grey, and 3 to 6 (":hi") the lighter grey.
                    String s = replyUser.nickname + ":" + lv.content;
                    SpannableString string = new SpannableString(s);
                    string.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 0, replyUser.nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    string.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), replyUser.nickname.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The height is reset to wrap content because a recycled row may still carry
                    // the fixed 72dp height.
                    postHolder.srcDataLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    postHolder.srcDataLayout.setVisibility(View.VISIBLE);
                    if (model.post == null || !AppUtils.isCollectionEmpty(model.post.img)) {
                        postHolder.topicImage.setVisibility(View.VISIBLE);
                        postHolder.topicImage.setDefaultImageResId(R.drawable.empty_photo);
                        // Any exception while reading or loading the first image is printed and
                        // ignored, so binding the rest of the row goes on.
                        try {
                            postHolder.topicImage.setImageUrl(AppUtils.resolveUrl(model.post.img.get(0)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        postHolder.topicImage.setVisibility(View.GONE);
                    }
                    postHolder.subjectLayout.setVisibility(View.GONE);
                    postHolder.srcPostText.setVisibility(View.VISIBLE);
                    postHolder.srcPostText.setText(string);
                }
            }
            // Reply rows open the parent post when one exists; otherwise both listeners are
            // cleared.
            if (model.post != null) {
                postHolder.contentText.setOnClickListener(new PostClickListener(model.post.id, model.post.type));
                postHolder.itemView.setOnClickListener(new PostClickListener(model.post.id, model.post.type));
            } else {
                postHolder.contentText.setOnClickListener(null);
                postHolder.itemView.setOnClickListener(null);
            }
        } else if ("4".equals(model.action_type)) {
            // A topic follow: post text, pictures and the topic link are hidden, and the subject
            // card is shown.
            postHolder.srcPostText.setVisibility(View.GONE);
            postHolder.contentText.setVisibility(View.GONE);
            postHolder.topicBelongText.setVisibility(View.GONE);
            postHolder.pictureView.setVisibility(View.GONE);
            postHolder.subjectLayout.setVisibility(View.VISIBLE);
            // With no usable subject, only a plain label is shown and the row is not clickable.
            if (AppUtils.isCollectionEmpty(model.subject_info) || model.subject_info.get(0) == null) {
                postHolder.actionText.setText(formatTime(model.action_time) + "关注了话题");
                postHolder.srcDataLayout.setVisibility(View.GONE);
                postHolder.itemView.setOnClickListener(null);
            } else {
                HomeSubjectModel subject = model.subject_info.get(0);
                // Topic cards always use the fixed 72dp source height.
                postHolder.srcDataLayout.getLayoutParams().height = sourceBlockHeight;
                postHolder.srcDataLayout.setVisibility(View.VISIBLE);
                postHolder.topicImage.setVisibility(View.VISIBLE);
                // A 4dp rounded corner sets topic thumbnails apart from post thumbnails, which the
                // other branches reset to 0.
                postHolder.topicImage.setCornerRadius(AppUtils.dpToPx(4.0F));
                postHolder.topicImage.setDefaultImageResId(R.drawable.empty_photo);
                // Unlike the other thumbnails, which go through resolveUrl, this URL is the image
                // base constant with the subject's img value appended.
                postHolder.topicImage.setImageUrl(AppConstants.IMAGE_BASE_URL + subject.img);
                postHolder.topicName.setText(subject.title);
                postHolder.topicNums.setText(subject.post_num + "个帖子");
                // The subject is stored in the row's tag so that onClick's default branch can open
                // it.
                postHolder.itemView.setTag(subject);
                String s = formatTime(model.action_time) + "关注了话题#";
                if (subject.title != null) {
                    SpannableString string = new SpannableString(s + subject.title);
                    // The span starts at s.length() - 1, the "#", so "#" plus the title is
                    // coloured. For example, "14:25关注了话题#" followed by title "AB" colours the
                    // final "#AB".
                    string.setSpan(new ForegroundColorSpan(Color.rgb(84, 196, 255)), s.length() - 1, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    postHolder.actionText.setText(string);
                    // The adapter handles this click; the row id matches no case in onClick, so it
                    // reaches the tag-reading default branch.
                    postHolder.itemView.setOnClickListener(this);
                } else {
                    postHolder.actionText.setText(formatTime(model.action_time) + "关注了话题");
                    postHolder.srcDataLayout.setVisibility(View.GONE);
                    postHolder.itemView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * 取时间中的 HH:mm 部分
     */
    private String formatTime(String s) {
        // For input shaped like "yyyy-MM-dd HH:mm:ss", characters 11 to 15 are "HH:mm".
        try {
            // A shorter string makes substring throw; the exception is printed and the input is
            // returned unchanged. A null input also ends up returned as null.
            s = s.substring(11, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 位置 0 为头部，其余为动态
     */
    @Override
    public int getItemViewType(int position) {
        // Maps position 0 to type 0 and every later position to type 1.
        return Math.min(position, 1);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header slot, so an empty or null feed still shows the header.
        return posts == null ? 1 : posts.size() + 1;
    }

    @Override
    public void onClick(final View view) {
        // Header controls are told apart by id; any other view is taken as a topic row carrying a
        // HomeSubjectModel tag.
        switch (view.getId()) {
            case R.id.tv_attention: {
                // Selected means already following: unfollowing first asks for confirmation in the
                // activity's loading dialog, while following is requested right away.
                if (view.isSelected()) {
                    activity.getLoadingDialog().setType(3);
                    activity.getLoadingDialog().setContent("确定取消关注？", null).setConfirmText("确定").setCancelText("取消")
                            .setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(LoadingDialog dialog, int which) {
                                    dialog.dismiss();
                                    // The change is done by the activity; the callback sets the
                                    // button's text and selected state from the reported result.
                                    activity.changeAttention(false, new FocusCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            if (success) {
                                                ((TextView) view).setText("已关注");
                                            } else {
                                                ((TextView) view).setText("+关注");
                                            }
                                            view.setSelected(success);
                                        }
                                    });
                                }
                            }).show();
                } else {
                    // Follow requests skip the dialog; the same callback pattern updates the
                    // button.
                    activity.changeAttention(true, new FocusCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                ((TextView) view).setText("已关注");
                            } else {
                                ((TextView) view).setText("+关注");
                            }
                            view.setSelected(success);
                        }
                    });
                }
            }
            break;
            // These three layouts get this listener only on the user's own profile, so each opens
            // the current user's own list. Likes are opened with the stored user id and optType 1.
            case R.id.ll_zans:
                activity.startActivity(new Intent(activity, UserGoodListActivity.class)
                        .putExtra("mId", SpUtils.getUserId())
                        .putExtra("optType", 1));
                break;
            case R.id.ll_fans:
                activity.startActivity(new Intent(activity, UserFansActivity.class));
                break;
            case R.id.ll_attention:
                activity.startActivity(new Intent(activity, MyFocusActivity.class));
                break;
            default:
                // Views with no tag are ignored; a tagged topic row opens that subject, passing
                // whether its high_school_id is positive.
                HomeSubjectModel tag = (HomeSubjectModel) view.getTag();
                if (tag == null) {
                    break;
                }
                AppUtils.openSubject((Context) activity, tag.id, tag.title, tag.high_school_id > 0);
        }
    }

    /**
     * Called by the activity's attention change with whether the follow or unfollow succeeded.
     */
    public static interface FocusCallback {
        void onResult(boolean success);
    }

    /**
     * Looks up the header's profile fields, counters and the three clickable counter layouts once
     * per created holder.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView visitorNumber;
        ImageView genderIcon;
        TextView attentionButton;
        TextView nickname;
        TextView provinceGradeText;
        TextView attentionNums;
        TextView fansNum;
        TextView zanNums;
        NetImageView2 avatar;
        View attentionLayout;
        View fansLayout;
        View zansLayout;

        private HeaderViewHolder(View view) {
            super(view);

            visitorNumber = ((TextView) view.findViewById(R.id.tvVisitorNumber));
            genderIcon = (ImageView) view.findViewById(R.id.ivGender);
            attentionButton = ((TextView) view.findViewById(R.id.tv_attention));
            nickname = ((TextView) view.findViewById(R.id.tvNickname));
            provinceGradeText = ((TextView) view.findViewById(R.id.tvUser_gender));
            attentionNums = ((TextView) view.findViewById(R.id.tv_attention_nums));
            fansNum = ((TextView) view.findViewById(R.id.tvFansNum));
            zanNums = ((TextView) view.findViewById(R.id.tv_zan_nums));
            avatar = ((NetImageView2) view.findViewById(R.id.niv_user_head));
            attentionLayout = view.findViewById(R.id.ll_attention);
            fansLayout = view.findViewById(R.id.ll_fans);
            zansLayout = view.findViewById(R.id.ll_zans);
        }
    }

    /**
     * One holder layout serves every action type; bindPost switches its parts on and off per
     * entry.
     */
    private static class PostViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView actionText;
        TextView contentText;
        CommunityPicture pictureView;
        TextView topicBelongText;
        NetImageView2 topicImage;
        TextView topicName;
        TextView topicNums;
        TextView srcPostText;
        /**
         * The quoted-source block, whose height bindPost changes between wrap content and the
         * fixed 72dp.
         */
        View srcDataLayout;
        View subjectLayout;
        /**
         * Shown and hidden together with dateText as the date marker.
         */
        ImageView tagIcon;

        private PostViewHolder(View view) {
            super(view);
            dateText = ((TextView) view.findViewById(R.id.tv_user_date));
            actionText = ((TextView) view.findViewById(R.id.tv_user_action));
            contentText = ((TextView) view.findViewById(R.id.tvCommunitContent));
            pictureView = (CommunityPicture) view.findViewById(R.id.mCommunityPicture);
            topicBelongText = (TextView) view.findViewById(R.id.tv_topic_belong);
            topicImage = ((NetImageView2) view.findViewById(R.id.niv_user_img));
            topicName = ((TextView) view.findViewById(R.id.tv_user_topic_name));
            topicNums = ((TextView) view.findViewById(R.id.tv_user_topic_nums));
            srcPostText = ((TextView) view.findViewById(R.id.tv_src_post));

            srcDataLayout = view.findViewById(R.id.ll_user_srcdata);
            subjectLayout = view.findViewById(R.id.ll_subject);

            tagIcon = (ImageView) view.findViewById(R.id.iv_data_tag);
        }
    }
}
