/*
 * Renders a topic page as a RecyclerView. Position 0 is a header with the topic's title, counts,
 * description, icon, sign-in button, up to five member avatars, up to five pinned posts and two
 * sort tabs. Every later position shows the feeds entry at position minus one, in one post view
 * class chosen by postType. Header clicks go to this adapter's onClick, which sends the sign-in
 * request, changes the activity's sort type or starts other activities. Vote and BaoZhao post
 * views get this adapter as their OnFeedListener, and onFeedOpened records the opened post in
 * selectedFeed and selectedIndex. firstTab and secondTab are adapter fields filled by the header
 * holder's constructor, so the header holder must be created before bindHeader or the tab cases in
 * onClick run.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.BaseTopicPageActivity;
import com.jalsaza.universitystrategy.activity.TopicUsersActivity;
import com.jalsaza.universitystrategy.activity.VoteDetailActivity;
import com.jalsaza.universitystrategy.listener.OnFeedListener;
import com.jalsaza.universitystrategy.listener.OnRefreshTouchListener;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicDetailBean;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicSignBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.FeedClickListener2;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.UserClickListener;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.PostBaoZhaoItemView;
import com.jalsaza.universitystrategy.widget.PostNormalItemView;
import com.jalsaza.universitystrategy.widget.PostVoteItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TopicDetailAdapter extends RecyclerView.Adapter implements View.OnClickListener,OnFeedListener {
    private BaseTopicPageActivity activity;
    private ArrayList<FeedBaseBean> feeds;
    /**
     * bindHeader reads every header value from this public object, so a replacement shows up at
     * the next header bind.
     */
    public TopicDetailBean.TopicDetail topic;
    /**
     * Fixed for the adapter's lifetime. All post rows use the one view class it selects, and
     * onBindViewHolder casts itemView by the same value, so the two choices must stay in step.
     */
    private int postType;
    /**
     * Assigned inside HeaderViewHolder's constructor rather than in bindHeader, and toggled
     * directly by the tab cases in onClick.
     */
    private View firstTab, secondTab;
    private OnRefreshTouchListener refreshListener;
    /**
     * Set by onFeedOpened. selectedIndex is an adapter position, which counts the header, not an
     * index into feeds.
     */
    public int selectedIndex;
    public FeedBaseBean selectedFeed;
    /**
     * One instance of each listener is shared by all header views. Each view carries its own
     * target as a tag: pinned texts hold their FeedBaseBean, and avatars hold a UserInfoModelNew
     * under R.id.user_info.
     */
    private final FeedClickListener2 topInfoClickListener;
    private final UserClickListener userClickListener;

    public TopicDetailAdapter(BaseTopicPageActivity context, ArrayList<FeedBaseBean> list, TopicDetailBean.TopicDetail topic, int postType) {
        this.activity = context;
        this.feeds = list;
        this.topic = topic;
        this.postType = postType;
        topInfoClickListener = new FeedClickListener2(activity);
        userClickListener = new UserClickListener(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 inflates the header layout. Any other type builds a post view in code:
        // postType 1 gives PostVoteItemView, 2 gives PostBaoZhaoItemView, and any other value
        // gives PostNormalItemView.
        return viewType == 0 ? new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_topic_head, parent, false))
                : (postType == 1 ? new PostViewHolder(new PostVoteItemView(activity))
                : (postType == 2 ? new PostViewHolder(new PostBaoZhaoItemView(activity)) : new PostViewHolder(new PostNormalItemView(activity))));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            bindHeader((HeaderViewHolder) holder);
        } else {
            // The header shifts posts by one, so position 3 shows feeds.get(2).
            FeedBaseBean bean = feeds.get(position - 1);
            // Only the vote and BaoZhao views receive this adapter as listener. The normal view
            // gets setData without it, so opening one of those posts doesn't update selectedFeed.
            if (postType == 1) {
                ((PostVoteItemView) holder.itemView).bindData(bean, this);
            } else if (postType == 2) {
                ((PostBaoZhaoItemView) holder.itemView).bindData(bean, this);
            } else {
                ((PostNormalItemView) holder.itemView).setData(bean);
            }
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        // On each header bind the refresh listener, when set, is handed the header background
        // image.
        if (refreshListener != null && holder != null) {
            refreshListener.onRefreshTouch(holder.headerBgImage);
        }
        firstTab.setOnClickListener(this);
        // activity.sortType 0 selects the first tab, and any other value selects the second.
        if (activity.sortType == 0) {
            firstTab.setSelected(true);
            secondTab.setSelected(false);
        } else {
            firstTab.setSelected(false);
            secondTab.setSelected(true);
        }
        secondTab.setOnClickListener(this);
        holder.joinMoreView.setOnClickListener(this);
        holder.titleText.setText(topic.title);
        // CommonUtils.formatCount formats sign_num and post_num before the member and post
        // suffixes are appended.
        holder.joinNumsText.setText(CommonUtils.formatCount(topic.sign_num) + "个成员");
        holder.postNumsText.setText(CommonUtils.formatCount(topic.post_num) + "个帖子");
        holder.descText.setText(topic.desc);
        // The icon URL is AppConstants.IMAGE_BASE_URL joined directly to topic.img.
        holder.iconImage.setImageUrl(AppConstants.IMAGE_BASE_URL + topic.img);
        // The button's selected state follows is_focus, where 0 means unselected and anything else
        // selected. Its text and click behaviour come separately from user_sign below.
        if (topic.is_focus == 0) {
            holder.signButton.setSelected(false);
        } else {
            holder.signButton.setSelected(true);
        }
        // Only the first user_sign entry is used. is_sign 0, or an empty user_sign, shows a
        // clickable sign-in button with an icon. Any other is_sign shows the day count, so days 3
        // becomes "签到3天", and removes the click listener so the user can't sign in again.
        if (!AppUtils.isCollectionEmpty(topic.user_sign)) {
            TopicDetailBean.UserSign userSign = topic.user_sign.get(0);
            if (userSign.is_sign == 0) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.rgb(84, 196, 255));
                drawable.setCornerRadius(AppUtils.dpToPx(50.0f));
                holder.signButton.setBackgroundDrawable(drawable);
                holder.signButton.setGravity(Gravity.CENTER_VERTICAL);
                holder.signButton.setText("签到");
                holder.signButton.setOnClickListener(this);
                holder.signButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_sign, 0, 0, 0);
                holder.signButton.setCompoundDrawablePadding(AppUtils.dpToPx(8.0f));
            } else {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.rgb(246, 166, 35));
                drawable.setCornerRadius(AppUtils.dpToPx(50.0f));
                holder.signButton.setBackgroundDrawable(drawable);
                holder.signButton.setGravity(Gravity.CENTER);
                // Clears the left icon that an earlier bind in the unsigned state may have set on
                // this same holder.
                holder.signButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.signButton.setText("签到" + userSign.days + "天");
                holder.signButton.setOnClickListener(null);
            }
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.rgb(84, 196, 255));
            drawable.setCornerRadius(AppUtils.dpToPx(50.0f));
            holder.signButton.setGravity(Gravity.CENTER_VERTICAL);
            holder.signButton.setBackgroundDrawable(drawable);
            holder.signButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_sign, 0, 0, 0);
            holder.signButton.setCompoundDrawablePadding(AppUtils.dpToPx(8.0f));
            holder.signButton.setText("签到");
            holder.signButton.setOnClickListener(this);
        }
        // All five avatars are hidden first and only filled slots are shown again, so a rebind
        // with fewer signers leaves no stale avatars.
        holder.joinImage1.setVisibility(View.GONE);
        holder.joinImage2.setVisibility(View.GONE);
        holder.joinImage3.setVisibility(View.GONE);
        holder.joinImage4.setVisibility(View.GONE);
        holder.joinImage5.setVisibility(View.GONE);
        if (!AppUtils.isCollectionEmpty(topic.sign_top5)) {
            int size = topic.sign_top5.size();
            // Index 0 needs no size check because the list is known to be non-empty. Each slot
            // uses the first user of its entry. Slots keep their index: if size is 3 and entry 1
            // has no user_info, avatars 1 and 3 show and avatar 2 stays hidden.
            if (!AppUtils.isCollectionEmpty(topic.sign_top5.get(0).user_info)) {
                holder.joinImage1.setVisibility(View.VISIBLE);
                UserInfoModelNew u1 = topic.sign_top5.get(0).user_info.get(0);
                holder.joinImage1.setTag(R.id.user_info, u1);
                holder.joinImage1.setOnClickListener(userClickListener);
                holder.joinImage1.setImageUrl(u1.avatar);
            }
            if (size > 1 && !AppUtils.isCollectionEmpty(topic.sign_top5.get(1).user_info)) {
                holder.joinImage2.setVisibility(View.VISIBLE);
                UserInfoModelNew u2 = topic.sign_top5.get(1).user_info.get(0);
                holder.joinImage2.setTag(R.id.user_info, u2);
                holder.joinImage2.setOnClickListener(userClickListener);
                holder.joinImage2.setImageUrl(u2.avatar);
            }
            if (size > 2 && !AppUtils.isCollectionEmpty(topic.sign_top5.get(2).user_info)) {
                holder.joinImage3.setVisibility(View.VISIBLE);
                UserInfoModelNew u3 = topic.sign_top5.get(2).user_info.get(0);
                holder.joinImage3.setTag(R.id.user_info, u3);
                holder.joinImage3.setOnClickListener(userClickListener);
                holder.joinImage3.setImageUrl(u3.avatar);
            }
            if (size > 3 && !AppUtils.isCollectionEmpty(topic.sign_top5.get(3).user_info)) {
                holder.joinImage4.setVisibility(View.VISIBLE);
                UserInfoModelNew u4 = topic.sign_top5.get(3).user_info.get(0);
                holder.joinImage4.setTag(R.id.user_info, u4);
                holder.joinImage4.setOnClickListener(userClickListener);
                holder.joinImage4.setImageUrl(u4.avatar);
            }
            if (size > 4 && !AppUtils.isCollectionEmpty(topic.sign_top5.get(4).user_info)) {
                holder.joinImage5.setVisibility(View.VISIBLE);
                UserInfoModelNew u5 = topic.sign_top5.get(4).user_info.get(0);
                holder.joinImage5.setTag(R.id.user_info, u5);
                holder.joinImage5.setOnClickListener(userClickListener);
                holder.joinImage5.setImageUrl(u5.avatar);
            }
        }
        bindTopInfo(holder);
    }

    private void bindTopInfo(HeaderViewHolder holder) {
        // With no pinned posts, all five texts and the four separators are hidden.
        if (AppUtils.isCollectionEmpty(topic.top_info)) {
            holder.topText1.setVisibility(View.GONE);
            holder.topText2.setVisibility(View.GONE);
            holder.topText3.setVisibility(View.GONE);
            holder.topText4.setVisibility(View.GONE);
            holder.topText5.setVisibility(View.GONE);
            holder.topLine2.setVisibility(View.GONE);
            holder.topLine3.setVisibility(View.GONE);
            holder.topLine4.setVisibility(View.GONE);
            holder.topLine5.setVisibility(View.GONE);
        } else {
            FeedBaseBean bean1 = topic.top_info.get(0);
            holder.topText1.setText(EmojiSpannableUtils.toEmojiSpannable(bean1.content, true));
            holder.topText1.setVisibility(View.VISIBLE);
            holder.topText1.setTag(bean1);
            holder.topText1.setOnClickListener(topInfoClickListener);
            if (topic.top_info.size() > 1) {
                FeedBaseBean bean2 = topic.top_info.get(1);
                holder.topText2.setText(EmojiSpannableUtils.toEmojiSpannable(bean2.content, true));
                holder.topText2.setVisibility(View.VISIBLE);
                holder.topText2.setTag(bean2);
                holder.topText2.setOnClickListener(topInfoClickListener);
                holder.topLine2.setVisibility(View.VISIBLE);
            } else {
                holder.topText2.setVisibility(View.GONE);
                holder.topLine2.setVisibility(View.GONE);
            }
            if (topic.top_info.size() > 2) {
                FeedBaseBean bean3 = topic.top_info.get(2);
                holder.topText3.setText(EmojiSpannableUtils.toEmojiSpannable(bean3.content, true));
                holder.topText3.setVisibility(View.VISIBLE);
                holder.topText3.setTag(bean3);
                holder.topText3.setOnClickListener(topInfoClickListener);
                holder.topLine3.setVisibility(View.VISIBLE);
            } else {
                holder.topText3.setVisibility(View.GONE);
                holder.topLine3.setVisibility(View.GONE);
            }
            if (topic.top_info.size() > 3) {
                FeedBaseBean bean4 = topic.top_info.get(3);
                holder.topText4.setText(EmojiSpannableUtils.toEmojiSpannable(bean4.content, true));
                holder.topText4.setVisibility(View.VISIBLE);
                holder.topText4.setTag(bean4);
                holder.topText4.setOnClickListener(topInfoClickListener);
                holder.topLine4.setVisibility(View.VISIBLE);
            } else {
                holder.topText4.setVisibility(View.GONE);
                holder.topLine4.setVisibility(View.GONE);
            }
            if (topic.top_info.size() > 4) {
                FeedBaseBean bean5 = topic.top_info.get(4);
                holder.topText5.setText(EmojiSpannableUtils.toEmojiSpannable(bean5.content, true));
                holder.topText5.setVisibility(View.VISIBLE);
                holder.topText5.setTag(bean5);
                holder.topText5.setOnClickListener(topInfoClickListener);
                holder.topLine5.setVisibility(View.VISIBLE);
            } else {
                holder.topText5.setVisibility(View.GONE);
                holder.topLine5.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The header row is always counted: a null or empty feeds gives 1, and 4 feeds give 5.
        return AppUtils.isCollectionEmpty(feeds) ? 1 : feeds.size() + 1;
    }

    // position 0 is the header, every other position a post
    @Override
    public int getItemViewType(int position) {
        return Math.min(position, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_topic_sign:
                String userId = SpUtils.getUserId();
                // The sign-in URL is filled from the activity's subjectId, the stored user id and
                // a token computed from that id.
                String signUrl = HttpUtils.formatUrl(AppConstants.TOPIC_SIGN_URL, activity.subjectId, userId, AppUtils.computeUserToken(userId));
                HttpUtils.getInstance().request(signUrl, new ResponseListener() {
                    @Override
                    public void onResponse(final String s) {
                        TopicSignBean signBean = HttpUtils.fromJson(s, TopicSignBean.class);
                        // A missing body or res counts as failure. State "0" means the server
                        // refused, and its errmsg is shown. Any other state is success, and the
                        // activity reloads its posts through loadPosts(true).
                        if (signBean == null || signBean.res == null) {
                            CommonUtils.showSnackbar(activity, "签到失败", PromptType.WARNING);
                            return;
                        }
                        if ("0".equals(signBean.state)) {
                            CommonUtils.showSnackbar(activity, signBean.errmsg, PromptType.WARNING);
                        } else {
                            CommonUtils.showSnackbar(activity, "签到成功", PromptType.SUCCESS);
                            activity.loadPosts(true);
                        }
                    }
                }).setTag(toString());
                break;
            case R.id.tv_topic_01:
                // Tapping the tab that is already selected does nothing. setSortType runs only on
                // an actual change, after the other tab is deselected by hand, because the two
                // tabs are separate views.
                if (!v.isSelected()) {
                    secondTab.setSelected(false);
                    v.setSelected(true);
                    activity.setSortType(0);
                }
                break;
            case R.id.tv_topic_02:
                if (!v.isSelected()) {
                    firstTab.setSelected(false);
                    v.setSelected(true);
                    activity.setSortType(1);
                }
                break;
            case R.id.iv_topic_join_more:
                // Opens the member list for the current subject.
                activity.startActivity(new Intent(activity, TopicUsersActivity.class).putExtra("subject_id", activity.subjectId));
                break;
            case R.id.tv_other_answers:
                // The clicked view's tag must be a FeedBaseBean. The "detail_thread" analytics
                // event is recorded before VoteDetailActivity opens with "edit" set to true.
                FeedBaseBean bean = (FeedBaseBean) v.getTag();
                MobclickAgent.onEvent(activity.getApplicationContext(), "detail_thread");
                activity.startActivity(new Intent(activity, VoteDetailActivity.class).putExtra("post_id", bean.id).putExtra("edit", true));
                break;
            default:
                // Any view id not listed above that reaches this listener opens the in-app browser
                // at the VIP URL from SpUtils.
                activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", SpUtils.getVipUrl()));
                break;
        }
    }

    @Override
    public void onFeedOpened(FeedBaseBean feedBaseBean) {
        selectedFeed = feedBaseBean;
        // Adds one for the header, so the third post (index 2) gives position 3. A feed not found
        // in feeds gives -1 + 1 = 0, the header's position.
        selectedIndex = feeds.indexOf(feedBaseBean) + 1;
    }

    /**
     * Only wraps the post view. Binding goes through casts of itemView in onBindViewHolder.
     */
    private static class PostViewHolder extends RecyclerView.ViewHolder {
        PostViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Non-static so that its constructor can assign the adapter's firstTab and secondTab fields.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView topText1, topText2, topText3, topText4, topText5;
        View topLine2, topLine3, topLine4, topLine5;
        TextView signButton;
        TextView joinNumsText;
        TextView postNumsText;
        TextView descText;
        TextView titleText;
        NetImageView2 iconImage;
        NetImageView2 joinImage1;
        NetImageView2 joinImage2;
        NetImageView2 joinImage3;
        NetImageView2 joinImage4;
        NetImageView2 joinImage5;
        View joinMoreView;
        ImageView headerBgImage;

        private HeaderViewHolder(View v) {
            super(v);
            topText1 = (TextView) v.findViewById(R.id.tv_topic_top1);
            topText2 = (TextView) v.findViewById(R.id.tv_topic_top2);
            topText3 = (TextView) v.findViewById(R.id.tv_topic_top3);
            topText4 = (TextView) v.findViewById(R.id.tv_topic_top4);
            topText5 = (TextView) v.findViewById(R.id.tv_topic_top5);
            topLine2 = v.findViewById(R.id.view_line2);
            topLine3 = v.findViewById(R.id.view_line3);
            topLine4 = v.findViewById(R.id.view_line4);
            topLine5 = v.findViewById(R.id.view_line5);
            signButton = (TextView) v.findViewById(R.id.tv_topic_sign);
            joinNumsText = (TextView) v.findViewById(R.id.tv_topic_join_nums);
            postNumsText = (TextView) v.findViewById(R.id.tv_topic_nums);
            descText = (TextView) v.findViewById(R.id.tv_tpoic_desc);
            titleText = (TextView) v.findViewById(R.id.tv_topic_title);
            iconImage = (NetImageView2) v.findViewById(R.id.niv_topic_icon);
            joinImage1 = (NetImageView2) v.findViewById(R.id.niv_join01);
            joinImage2 = (NetImageView2) v.findViewById(R.id.niv_join02);
            joinImage3 = (NetImageView2) v.findViewById(R.id.niv_join03);
            joinImage4 = (NetImageView2) v.findViewById(R.id.niv_join04);
            joinImage5 = (NetImageView2) v.findViewById(R.id.niv_join05);
            joinMoreView = v.findViewById(R.id.iv_topic_join_more);
            // These two lookups write adapter fields, not holder fields, and bindHeader and
            // onClick rely on them.
            firstTab = v.findViewById(R.id.tv_topic_01);
            secondTab = v.findViewById(R.id.tv_topic_02);
            headerBgImage = (ImageView) v.findViewById(R.id.iv_header_bg_layout);
        }
    }
}
