/*
 * Shows one topic as a list: a header at adapter position 0, then the posts in feedList, so
 * position p shows feedList.get(p - 1). getItemViewType turns each post's type string into a view
 * type. onCreateViewHolder and onBindViewHolder both switch on that type, so the view they build
 * and the view they cast must match. The header shows topic details, a sign-in button and up to
 * five member avatars. Its clicks go through onClick to sharing, a sign-in request, a sort-tab
 * switch reported to OnSortChangeListener, or the member list screen.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BxbActivity;
import com.jalsaza.universitystrategy.activity.TopicUsersActivity;
import com.jalsaza.universitystrategy.listener.OnFeedListener;
import com.jalsaza.universitystrategy.listener.OnRefreshTouchListener;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicDetailBean;
import com.jalsaza.universitystrategy.model.interfaceModel.TopicSignBean;
import com.jalsaza.universitystrategy.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.FeedClickListener2;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.UserClickListener;
import com.jalsaza.universitystrategy.widget.DrawableCenterTextView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.PostBaoZhaoItemView;
import com.jalsaza.universitystrategy.widget.PostNormalItemView;
import com.jalsaza.universitystrategy.widget.PostVoteItemView;
import com.jalsaza.universitystrategy.widget.ShareDialog;

import java.util.ArrayList;

/**
 * Listens for clicks on the header views, and is passed as the OnFeedListener to the vote and
 * baozhao item views through bindData.
 */
public class BxbTopicAdapter extends RecyclerView.Adapter implements View.OnClickListener, OnFeedListener {

    /**
     * Set only by onFeedOpened.
     */
    public FeedBaseBean currentBean;
    /**
     * An adapter position, not a list index. It is feedList.indexOf(feed) + 1, so a feed not found
     * in the list gives 0, which is the header position.
     */
    public int currentIndex;
    /**
     * May be null; bindHeader then leaves every header view unbound.
     */
    public TopicDetailBean.TopicDetail topic;
    private BxbActivity activity;
    /**
     * The caller's list, kept by reference. Every position is shifted by one for the header.
     */
    private ArrayList<FeedBaseBean> feedList;

    /**
     * Optional. On every header bind it receives the header background layout.
     */
    private OnRefreshTouchListener refreshListener;

    private final FeedClickListener2 itemClickListener;
    private final UserClickListener userClickListener;

    public BxbTopicAdapter(BxbActivity context, ArrayList<FeedBaseBean> feedList, TopicDetailBean.TopicDetail topic) {
        this.activity = context;
        this.feedList = feedList;
        this.topic = topic;
        itemClickListener = new FeedClickListener2(context);
        userClickListener = new UserClickListener(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 100 is the header. Types 4 and 3 are the vote and baozhao posts. Anything
        // else, including 0, gets the normal post view.
        if (viewType == 100) {
            holder = new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_bxb_header, parent, false));
        } else if (viewType == 4) {
            holder = new PlainViewHolder(new PostVoteItemView(activity));
        } else if (viewType == 3) {
            holder = new PlainViewHolder(new PostBaoZhaoItemView(activity));
        } else
            holder = new PlainViewHolder(new PostNormalItemView(activity));
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Position 0 is always the header: getItemCount adds one even when the list is empty, and
        // getItemViewType returns 100 there.
        if (position == 0) {
            bindHeader((HeaderViewHolder) holder);
        } else {
            // Position 3, for example, shows feedList.get(2).
            FeedBaseBean bean = feedList.get(position - 1);
            PlainViewHolder plainViewHolder = (PlainViewHolder) holder;
            // The cast depends on onCreateViewHolder having built this view class for the same
            // type. Changing the type mapping in one place without the other breaks this cast.
            if (getItemViewType(position) == 4) {
                ((PostVoteItemView) plainViewHolder.itemView).bindData(bean,this);
            } else if (getItemViewType(position) == 3) {
                ((PostBaoZhaoItemView) plainViewHolder.itemView).bindData(bean,this);
            } else
                ((PostNormalItemView) plainViewHolder.itemView).setData(bean);
            // The bean goes on the item view's tag on every bind, so a recycled view always
            // carries its current post for the shared click listener.
            holder.itemView.setTag(bean);
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        if (topic != null) {
            if (refreshListener != null) {
                // Runs on every header bind, not only the first.
                refreshListener.onRefreshTouch(holder.headerBg);
            }
            holder.topicIcon.setDefaultImageResId(R.drawable.img_bxb_default);
            LogUtil.debug("test", AppUtils.resolveUrl(topic.img));
            holder.topicIcon.setImageUrl(AppUtils.resolveUrl(topic.img));
            holder.schoolNameText.setText(topic.title);
            holder.schoolDescText.setText(topic.desc);
            // The formatted count is followed by the word for posts.
            holder.postNumText.setText(CommonUtils.formatCount(topic.post_num) + "动态");
            holder.shareText.setOnClickListener(this);

            // Set here, but bindSignButton clears it again when the user has already signed in.
            holder.signText.setOnClickListener(this);
            bindSignButton(holder);

            // Each sort tab carries the header holder under tag_first, so switchSortTab can
            // deselect the other tab.
            holder.mostNewText.setTag(R.id.tag_first, holder);
            holder.mostNewText.setOnClickListener(this);
            holder.mostHotText.setTag(R.id.tag_first, holder);
            holder.mostHotText.setOnClickListener(this);

            holder.joinNumsText.setText(CommonUtils.formatCount(topic.sign_num) + "个成员");
            holder.joinNumsText.setOnClickListener(this);
            bindSignAvatars(holder);
        }
    }


    private void bindSignButton(HeaderViewHolder holder) {
        // The selected state follows is_focus and does not depend on sign-in state.
        if (topic.is_focus == 0) {
            holder.signText.setSelected(false);
        } else {
            holder.signText.setSelected(true);
        }
        // Only the first entry of user_sign is looked at.
        if (!AppUtils.isCollectionEmpty(topic.user_sign)) {
            TopicDetailBean.UserSign sign = topic.user_sign.get(0);
            // If not signed in (is_sign 0), the button is blue with an icon and clickable.
            // Otherwise it is orange, shows the day count and takes no clicks.
            if (sign.is_sign == 0) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.rgb(84, 196, 255));
                gd.setCornerRadius(AppUtils.dpToPx(50.0F));
                holder.signText.setBackgroundDrawable(gd);
                holder.signText.setGravity(Gravity.CENTER_VERTICAL);
                holder.signText.setText("签到");
                holder.signText.setOnClickListener(this);
                holder.signText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_sign, 0, 0, 0);
                holder.signText.setCompoundDrawablePadding(AppUtils.dpToPx(8.0F));
            } else {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.rgb(246, 166, 35));
                gd.setCornerRadius(AppUtils.dpToPx(50.0F));
                holder.signText.setBackgroundDrawable(gd);
                holder.signText.setGravity(Gravity.CENTER);
                holder.signText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.signText.setText("签到" + sign.days + "天");
                //禁止点击监听
                holder.signText.setOnClickListener(null);
            }
        } else {
            // No sign-in data gives the same blue, clickable look as the not-signed-in case.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.rgb(84, 196, 255));
            gd.setCornerRadius(AppUtils.dpToPx(50.0F));
            holder.signText.setGravity(Gravity.CENTER_VERTICAL);
            holder.signText.setBackgroundDrawable(gd);
            holder.signText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_sign, 0, 0, 0);
            holder.signText.setCompoundDrawablePadding(AppUtils.dpToPx(8.0F));
            holder.signText.setText("签到");
            holder.signText.setOnClickListener(this);
        }
    }

    private void bindSignAvatars(HeaderViewHolder holder) {
        // All five avatars are hidden first, so a rebind with fewer entries leaves no stale
        // avatars visible.
        holder.joinAvatar1.setVisibility(View.GONE);
        holder.joinAvatar2.setVisibility(View.GONE);
        holder.joinAvatar3.setVisibility(View.GONE);
        holder.joinAvatar4.setVisibility(View.GONE);
        holder.joinAvatar5.setVisibility(View.GONE);
        if (topic != null && !AppUtils.isCollectionEmpty(topic.sign_top5)) {
            int size = topic.sign_top5.size();
            // A slot is shown only when its entry has a non-empty user_info, and only the first
            // user of that list is used. The size checks stop out-of-range reads: with size 3,
            // slots 4 and 5 stay hidden. Entries after the fifth are never shown.
            if (!AppUtils.isCollectionEmpty(topic.sign_top5.get(0).user_info)) {
                holder.joinAvatar1.setVisibility(View.VISIBLE);
                UserInfoModelNew userInfo = topic.sign_top5.get(0).user_info.get(0);
                holder.joinAvatar1.setTag(R.id.user_info, userInfo);
                // The user is stored under R.id.user_info together with the shared
                // userClickListener.
                holder.joinAvatar1.setOnClickListener(userClickListener);
                holder.joinAvatar1.setImageUrl(userInfo.avatar);
            }
            if (size > 1 && !AppUtils.isCollectionEmpty(topic.sign_top5.get(1).user_info)) {
                holder.joinAvatar2.setVisibility(View.VISIBLE);
                UserInfoModelNew userInfo = topic.sign_top5.get(1).user_info.get(0);
                holder.joinAvatar2.setTag(R.id.user_info, userInfo);
                holder.joinAvatar2.setOnClickListener(userClickListener);
                holder.joinAvatar2.setImageUrl(userInfo.avatar);
            }
            if (size > 2 && !AppUtils.isCollectionEmpty(topic.sign_top5.get(2).user_info)) {
                holder.joinAvatar3.setVisibility(View.VISIBLE);
                UserInfoModelNew userInfo = topic.sign_top5.get(2).user_info.get(0);
                holder.joinAvatar3.setTag(R.id.user_info, userInfo);
                holder.joinAvatar3.setOnClickListener(userClickListener);
                holder.joinAvatar3.setImageUrl(userInfo.avatar);
            }
            if (size > 3 && !AppUtils.isCollectionEmpty(topic.sign_top5.get(3).user_info)) {
                holder.joinAvatar4.setVisibility(View.VISIBLE);
                UserInfoModelNew userInfo = topic.sign_top5.get(3).user_info.get(0);
                holder.joinAvatar4.setTag(R.id.user_info, userInfo);
                holder.joinAvatar4.setOnClickListener(userClickListener);
                holder.joinAvatar4.setImageUrl(userInfo.avatar);
            }
            if (size > 4 && !AppUtils.isCollectionEmpty(topic.sign_top5.get(4).user_info)) {
                holder.joinAvatar5.setVisibility(View.VISIBLE);
                UserInfoModelNew userInfo = topic.sign_top5.get(4).user_info.get(0);
                holder.joinAvatar5.setTag(R.id.user_info, userInfo);
                holder.joinAvatar5.setOnClickListener(userClickListener);
                holder.joinAvatar5.setImageUrl(userInfo.avatar);
            }
        }
    }

    @Override
    public void onFeedOpened(FeedBaseBean feed) {
        currentBean = feed;
        // indexOf finds the position by equals(). The +1 skips the header.
        currentIndex = feedList.indexOf(feed) + 1;
    }

    @Override
    public int getItemCount() {
        // A list with no posts still yields one item, the header.
        return AppUtils.isCollectionEmpty(feedList) ? 1 : (feedList.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the default, so an unrecognised string such as "7" gets the normal post view.
        int type = 0;
        if (position == 0) {
            type = 100;
        } else {
            FeedBaseBean bean = feedList.get(position - 1);
            if (bean == null || TextUtils.isEmpty(bean.type))
                return 0;
            // The server's type strings are not the view type numbers: "5" maps to 4 and "4" maps
            // to 3.
            switch (bean.type) {
                case "0":
                    type = 0;
                    break; //普通
                case "5":
                    type = 4;
                    break; //投票
                case "4":
                    type = 3;
                    break; //报账
            }
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id. The R.id.tv_bxb_hot view triggers sharing.
        switch (v.getId()) {
            case R.id.tv_bxb_hot:
                shareTopic();
                break;
            case R.id.tv_bxb_sign:
                signIn();
                break;
            case R.id.tv_most_new:
                switchSortTab(v, 0);
                break;
            case R.id.tv_most_hot:
                switchSortTab(v, 1);
                break;
            case R.id.tv_bxb_join_nums: {
                // Opens the member list with the topic's id as subject_id. With no topic, nothing
                // happens.
                if (topic != null)
                    activity.startActivity(new Intent(activity, TopicUsersActivity.class).putExtra("subject_id", topic.id));
            }
            break;
        }
    }

    private void shareTopic() {
        // Without a network it shows an error tip and builds no dialog.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showErrorTip(activity, R.string.has_no_network);
            return;
        }
        UserInfoModelNew userInfo = SpUtils.getUserInfo();
        // Without a topic or stored user info, the share is silently skipped.
        if (topic != null && userInfo != null) {
            TaskShareBean taskShare = new TaskShareBean();
            taskShare.id = topic.id;
            taskShare.type = "2";
            new ShareDialog(activity).setTitle(topic.title + "的伙伴们，一起建设我们的高考帮呀")
                    .setText(topic.title + "的伙伴们，一起建设我们的高考帮呀")
                    .setImageUrl(AppUtils.resolveUrl(topic.img))
                    .setShareUrl(AppConstants.TOPIC_SHARE_URL + "gkptoken=" + AppUtils.computeUserToken(SpUtils.getUserId()) + "&uid=" + SpUtils.getUserId())
                    .setImageType(0)
                    .setTaskShareInfo(ShareDialog.ShareType.Benxiaobang, taskShare)
                    .show();
        }

    }

    private void signIn() {
        String uid = SpUtils.getUserId();
        // The request uses the activity's subjectId, not topic.id, plus the user id and the token
        // computed from it.
        String url = HttpUtils.buildUrl(AppConstants.TOPIC_SIGN_URL, activity.subjectId, uid,
                AppUtils.computeUserToken(uid));
        // The request is tagged with this adapter's toString() value.
        HttpUtils.getInstance().request(url, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                TopicSignBean bean = HttpUtils.parseJson(response, TopicSignBean.class);
                // A null parse result or a null res shows "签到失败". State "0" shows the server's
                // errmsg. Any other state, including a missing one, counts as success and makes
                // the activity call loadPosts(true).
                if(bean != null && bean.res != null){
                    if ("0".equals(bean.state)){
                        CommonUtils.showSnackbar(activity, bean.errmsg, PromptType.WARNING);
                    }else{
                        CommonUtils.showSnackbar(activity, "签到成功", PromptType.SUCCESS);
                        if (activity != null)
                            activity.loadPosts(true);
                    }
                }else{
                    CommonUtils.showSnackbar(activity, "签到失败", PromptType.WARNING);
                }
            }
        }).setTag(this.toString());
    }

    private void switchSortTab(View v, int type) {
        // Reads the holder stored in bindHeader.
        Object holderObj = v.getTag(R.id.tag_first);
        if (holderObj != null && holderObj instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) holderObj;
            // Clicking the tab that is already selected does nothing and does not notify the
            // listener.
            if (!v.isSelected()) {
                v.setSelected(true);
                // Type 1 is the hot tab, so the new tab is deselected. Type 0 deselects the hot
                // tab.
                if (type == 1)
                    holder.mostNewText.setSelected(false);
                else
                    holder.mostHotText.setSelected(false);

                // The sort listener is optional; with none set, only the tab selection changes.
                if (sortListener != null)
                    sortListener.onSortChanged(type);
            }

        }
    }

    /**
     * Looks up every header view once when the holder is built.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout headerBg;

        NetImageView2 joinAvatar1;
        NetImageView2 joinAvatar2;
        NetImageView2 joinAvatar3;
        NetImageView2 joinAvatar4;
        NetImageView2 joinAvatar5;
        TextView joinNumsText;

        NetImageView2 topicIcon;
        TextView schoolNameText;
        TextView schoolDescText;
        TextView postNumText;
        TextView shareText;
        DrawableCenterTextView signText;

        TextView mostNewText;
        TextView mostHotText;

        private HeaderViewHolder(View view) {
            super(view);
            headerBg = (RelativeLayout) view.findViewById(R.id.rl_header_bg_layout);
            joinAvatar1 = (NetImageView2) view.findViewById(R.id.niv_join01);
            joinAvatar2 = (NetImageView2) view.findViewById(R.id.niv_join02);
            joinAvatar3 = (NetImageView2) view.findViewById(R.id.niv_join03);
            joinAvatar4 = (NetImageView2) view.findViewById(R.id.niv_join04);
            joinAvatar5 = (NetImageView2) view.findViewById(R.id.niv_join05);
            joinNumsText = (TextView) view.findViewById(R.id.tv_bxb_join_nums);
            topicIcon = (NetImageView2) view.findViewById(R.id.niv_topic_icon);
            schoolNameText = (TextView) view.findViewById(R.id.tv_school_name);
            schoolDescText = (TextView) view.findViewById(R.id.tv_school_desc);
            postNumText = (TextView) view.findViewById(R.id.tv_post_num);
            shareText = (TextView) view.findViewById(R.id.tv_bxb_hot);
            signText = (DrawableCenterTextView) view.findViewById(R.id.tv_bxb_sign);
            mostNewText = (TextView) view.findViewById(R.id.tv_most_new);
            mostHotText = (TextView) view.findViewById(R.id.tv_most_hot);
            // The new tab starts selected, which matches sort type 0.
            mostNewText.setSelected(true);
        }
    }

    /**
     * Wraps a post item view built in code; no layout is inflated.
     */
    private static class PlainViewHolder extends RecyclerView.ViewHolder {
        public PlainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Checked for null at each use, so it may be set after the adapter is created.
     */
    public void setOnSortChangeListener(OnSortChangeListener sortListener) {
        this.sortListener = sortListener;
    }

    private OnSortChangeListener sortListener;

    public interface OnSortChangeListener {
        void onSortChanged(int type);
    }

    /**
     * Also checked for null at each use.
     */
    public void setOnRefreshListener(OnRefreshTouchListener refreshListener){
        this.refreshListener = refreshListener;
    }
}
