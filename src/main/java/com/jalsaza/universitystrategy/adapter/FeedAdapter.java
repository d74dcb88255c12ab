/*
 * Renders a feed list in a RecyclerView with one header row followed by one row per feed entry, so
 * adapter position p maps to feeds index p - 1. getItemViewType turns each entry's block type and
 * post type into a view type. onCreateViewHolder builds a matching layout or custom widget, and
 * onBindViewHolder hands the row to the bind method or widget for that type. The header shows
 * banner cards and a subject pager whose title bar and pages follow each other. Banner taps, the
 * more-topics views and other views carrying ids or feed tags come back through the shared
 * onClick, while topic and call cards wire their own listeners that open share dialogs.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.PreviewPicActivity;
import com.jalsaza.universitystrategy.activity.TopicActivity;
import com.jalsaza.universitystrategy.activity.VoteDetailActivity;
import com.jalsaza.universitystrategy.listener.OnFeedListener;
import com.jalsaza.universitystrategy.model.interfaceModel.BannerInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommSelectTopicModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.RecTopicResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SubjectBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.FeedClickListener2;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.PostBaoZhaoItemView;
import com.jalsaza.universitystrategy.widget.PostNormalItemView;
import com.jalsaza.universitystrategy.widget.PostVoteItemView;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.ViewSlideTitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own header views and, through OnFeedListener, records which
 * feed the user opened.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnClickListener,OnFeedListener {

    /**
     * Read once from SpUtils when the adapter is built; showAnswerDialog uses its id, nickname and
     * avatar, so a later login or logout is not seen by this adapter.
     */
    private final UserInfoModelNew user;
    private Activity activity;
    /**
     * Stored as given, not copied; getItemCount and every bind read it directly, so a caller that
     * changes it must notify the adapter for the rows to match.
     */
    private List<FeedBaseBean> feeds;
    private List<SubjectBean> subjects;
    private List<BannerInfoModel> banners;
    /**
     * Public fields written by onFeedOpened; selectedPosition is an adapter position, already
     * shifted past the header row.
     */
    public FeedBaseBean selectedFeed;
    public int selectedPosition;

    public FeedAdapter(Activity activity, List<FeedBaseBean> feeds, List<SubjectBean> subjects, List<BannerInfoModel> banners) {
        this.activity = activity;
        this.feeds = feeds;
        this.subjects = subjects;
        this.banners = banners;
        this.user = SpUtils.getUserInfo();
    }

    @Override
    public void onFeedOpened(FeedBaseBean feed) {
        selectedFeed = feed;
        // indexOf gives -1 when the feed is not in the list, so selectedPosition becomes 0, the
        // header; a feed at index 2 gives position 3.
        selectedPosition = feeds.indexOf(feed) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Each view type here must match what getItemViewType returns and the cast made in
        // onBindViewHolder: types 3 and 4 are bound by casting itemView to the widget built here,
        // and any other unlisted type gets PostNormalItemView.
        switch (viewType) {
            case 100:
                holder = new HeaderHolder(layoutInflater.inflate(R.layout.view_community_header, parent, false));
                break;
            case 1:
                holder = new FeedItemHolder(layoutInflater.inflate(R.layout.item_post_subject, parent, false));
                break;
            case 2:
                holder = new FeedItemHolder(layoutInflater.inflate(R.layout.item_post_callother, parent, false));
                break;
            case 5:
                holder = new FeedItemHolder(layoutInflater.inflate(R.layout.item_post_active, parent, false));
                break;
            case 3:
                holder = new FeedItemHolder(new PostBaoZhaoItemView(activity));
                break;
            case 4:
                holder = new FeedItemHolder(new PostVoteItemView(activity));
                break;
            default:
                holder = new FeedItemHolder(new PostNormalItemView(activity));
                break;
        }
        return holder;
    }

    /**
     * Holds the header's banner strip, the subject pager with its title bar, and the more-topics
     * views, all filled by bindHeader.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        ViewSlideTitle slideTitle;
        ViewPager viewPager;
        LinearLayout moreTopicLayout;
        ImageView moreTopicIcon;

        HeaderHolder(View itemView) {
            super(itemView);
            adContainer = (LinearLayout) itemView.findViewById(R.id.llAdContent);
            slideTitle = (ViewSlideTitle) itemView.findViewById(R.id.mViewSlideTitle);
            viewPager = (ViewPager) itemView.findViewById(R.id.mViewPager);


            moreTopicLayout = ((LinearLayout) itemView.findViewById(R.id.llMoreTopic));
            moreTopicIcon = (ImageView) itemView.findViewById(R.id.ivMoreTopic);
        }
    }

    /**
     * One holder class serves every feed view type; findViewById returns null for ids a layout
     * lacks, so for each type only the fields its bind method uses are set.
     */
    public static class FeedItemHolder extends RecyclerView.ViewHolder {
        TextView topicTitle;
        TextView topicMessage; // 话题内容
        TextView wantToSayText; // 我想说
        TextView friendAnswerText;
        ImageView changeIcon; // 换数据

        TextView callThemTitle;
        TextView callThemMessage;
        TextView callThemButton; // 号召

        TextView contentText;
        TextView activeTitle;

        public FeedItemHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tvCommunitContent);

            changeIcon = (ImageView) itemView.findViewById(R.id.ivChangeData);
            topicMessage = (TextView) itemView.findViewById(R.id.tvTopicMessage);
            wantToSayText = (TextView) itemView.findViewById(R.id.tvWantToSay);
            friendAnswerText = (TextView) itemView.findViewById(R.id.tvFriendAnwser);
            topicTitle = (TextView) itemView.findViewById(R.id.tvTopicTitle);

            callThemTitle = (TextView) itemView.findViewById(R.id.tvCallThemTitle);
            callThemMessage = (TextView) itemView.findViewById(R.id.tvCallThemMessage);
            callThemButton = (TextView) itemView.findViewById(R.id.tvCallThem);
            activeTitle = (TextView) itemView.findViewById(R.id.tv_active_title);


        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header at position 0, so an empty feed list still shows the
        // header.
        return feeds.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every non-header case reads feeds at position - 1; with three feeds, positions 1 to 3
        // map to indexes 0 to 2.
        int type = getItemViewType(position);
        switch (type) {
            case 100:
                bindHeader((HeaderHolder) holder);
                break;
            case 2:
                bindCallThem((FeedItemHolder) holder, feeds.get(position - 1));
                break;

            case 5:
                bindActive((FeedItemHolder) holder, feeds.get(position - 1));
                break;

            case 1:
                bindTopic((FeedItemHolder) holder, feeds.get(position - 1));
                break;
            case 3:
                PostBaoZhaoItemView bZhaoItemView = (PostBaoZhaoItemView) holder.itemView;
                bZhaoItemView.bindData(feeds.get(position - 1), this);
                break;
            case 4:
                PostVoteItemView voteItemView = (PostVoteItemView) holder.itemView;
                voteItemView.bindData(feeds.get(position - 1), this);
                break;
            default:
                // Type 0 rows are filled with setData and get no listener, unlike the photo and
                // vote widgets which are handed this adapter.
                PostNormalItemView normalItemView = (PostNormalItemView) holder.itemView;
                normalItemView.setData(feeds.get(position - 1));
                break;
        }
    }

    private void bindHeader(HeaderHolder holder) {
        // A holder can be rebound, so old banner cards are removed first; otherwise each bind
        // would append another full set.
        holder.adContainer.removeAllViews(); // 清除所有广告
        if (!AppUtils.isCollectionEmpty(banners)) { // 有广告
            View adV;
            for (int i = 0; i < banners.size(); ++i) {
                adV = LayoutInflater.from(activity).inflate(R.layout.view_community_ad, holder.adContainer, false);
                // Each card is 324 by 136 dp with an 8 dp left margin, and only the last also gets
                // 8 dp on the right: with three banners the margins are 8/0/0/0, 8/0/0/0 and
                // 8/0/8/0.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(324.0F), AppUtils.dpToPx(136.0F));
                if (banners.size() - 1 == i) {
                    lp.setMargins(AppUtils.dpToPx(8.0F), 0, AppUtils.dpToPx(8.0F), 0);
                } else {
                    lp.setMargins(AppUtils.dpToPx(8.0F), 0, 0, 0);
                }
                adV.setLayoutParams(lp);
                NetImageView2 ivAd = (NetImageView2) adV.findViewById(R.id.ivAd);
                NetImageView2 ivAdTag = (NetImageView2) adV.findViewById(R.id.ivAdTag);
                BannerInfoModel mBanner = banners.get(i);
                // onClick looks for a BannerInfoModel in tag_first to route the tap through
                // AppUtils.openByTypeString with this banner's redirect fields.
                adV.setTag(R.id.tag_first, mBanner);

                // Redirect type "1000" shows the bundled pic_activities_more image with no URL and
                // hides the tag icon; every other type loads img and shows the tag only when icon
                // is non-empty.
                if (mBanner.redirect_type.equals("1000")) { // 查看更多活动
                    ivAd.setDefaultImageResId(R.drawable.pic_activities_more);
                    ivAd.setImageUrl(null);
                    ivAdTag.setVisibility(View.GONE);
                } else {
                    ivAd.setDefaultImageResId(R.drawable.empty_photo);
                    ivAd.setImageUrl(mBanner.img);

                    if (TextUtils.isEmpty(mBanner.icon)) {
                        ivAdTag.setVisibility(View.GONE);
                    } else {
                        ivAdTag.setVisibility(View.VISIBLE);
                        ivAdTag.setDefaultImageResId(R.drawable.empty_pic);
                        ivAdTag.setImageUrl(mBanner.icon);
                    }
                }
                adV.setOnClickListener(this);
                holder.adContainer.addView(adV);
            }
        }

        // The pager, title bar and more-topics listeners are set up only when there are subjects;
        // with none, these views keep whatever they already had.
        if (!AppUtils.isCollectionEmpty(subjects)) { // 有更多话题
            // 添加ViewPager的内容
            SubjectPagerAdapter pagerAdapter = new SubjectPagerAdapter(activity, subjects);
            holder.viewPager.setAdapter(pagerAdapter);
            // Page changes move the title selection and title clicks move the pager, so the two
            // stay in step whichever one the user touches.
            holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    holder.slideTitle.setTitleSelected(position);
                }
            });

            // 添加标题栏
            List<ViewSlideTitle.SlideTitleItem> data = new ArrayList<ViewSlideTitle.SlideTitleItem>();
            for (int dataCount = 0; dataCount < subjects.size(); dataCount++) {
                ViewSlideTitle.SlideTitleItem item = new ViewSlideTitle.SlideTitleItem();
                SubjectBean subject = subjects.get(dataCount);
                item.index = dataCount;
                item.extra = subject.id;
                item.title = subject.name;
                // Only the first title starts selected, matching the pager's first page.
                item.selected = dataCount == 0;
                data.add(item);
            }
            holder.slideTitle.setOnSlideTitleClickListener(new ViewSlideTitle.OnSlideTitleClickListener() {

                @Override
                public void onTitleClick(int index) {
                    holder.viewPager.setCurrentItem(index);
                }
            });
            holder.slideTitle.setData(data);
            // Both the row and its icon open TopicActivity through the shared onClick.
            holder.moreTopicLayout.setOnClickListener(this);
            holder.moreTopicIcon.setOnClickListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Position 0 is always the header; a null entry falls back to type 0, the normal post
        // view.
        if (position == 0) {
            type = 100; // header 内容
        } else {
            FeedBaseBean feed = feeds.get(position - 1);
            if (feed == null) {
                type = 0;
            } else {
                // Block type picks the card, and only block "0" also looks at the post type: block
                // "0" with type "5" gives view type 4, block "3" gives 2, and an unknown block
                // gives 0.
                switch (feed.feed_block_type) {
                    case "0":
                        if ("5".equals(feed.type)) {
                            type = 4; // 投票
                        } else if ("4".equals(feed.type)) {
                            type = 3; // 爆照
                        } else {
                            type = 0; // 普通帖子
                        }
                        break;
                    case "1":
                        type = 5; // 活动卡片
                        break;
                    case "2":
                        type = 1; // 话题
                        break;
                    case "3":
                        type = 2; // 号召
                        break;
                    default:
                        type = 0;
                        break;
                }
            }
        }

        return type;
    }

    @Override
    public void onClick(View v) {
        // Known ids are handled first and return; a view with any other id falls through to the
        // tag-based routing below.
        switch (v.getId()) {
            case R.id.view_user_tag:
                activity.startActivity(new Intent(activity, BrowserActivity.class)
                        .putExtra("BROWSER_URL_INFO", SpUtils.getVipUrl()));
                return;
            // The vote image keeps its image URL in tag_first, which is sent as a one-item list;
            // overridePendingTransition(0, 0) turns off the transition animation.
            case R.id.niv_vote_img: {
                Intent intent = new Intent(activity, PreviewPicActivity.class);
                final ArrayList<String> imgs = new ArrayList<>();
                imgs.add((String) v.getTag(R.id.tag_first));
                intent.putStringArrayListExtra("imgs", imgs);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                return;
            }
            case R.id.llMoreTopic:
            case R.id.ivMoreTopic:
                activity.startActivity(new Intent(activity, TopicActivity.class));
                return;
        }

        // Banner cards carry their model in tag_first; any other view reaching here is cast to
        // carry a FeedBaseBean as its plain tag, and opens the post detail with edit set to true
        // after a detail_thread event is logged.
        Object tag = v.getTag(R.id.tag_first);
        if (tag != null && tag instanceof BannerInfoModel) { // 广告
            BannerInfoModel bannerInfoModel = (BannerInfoModel) tag;
            AppUtils.openByTypeString(activity, bannerInfoModel.redirect_type, bannerInfoModel.redirect_value, true);
        } else {
            FeedBaseBean feed = (FeedBaseBean) v.getTag();

            MobclickAgent.onEvent(activity.getApplicationContext(), "detail_thread");
            activity.startActivity(new Intent(activity, VoteDetailActivity.class)
                    .putExtra("post_id", feed.id).putExtra("edit", true));

        }
    }

    /**
     * The listener is replaced on every bind, so a recycled holder shares the feed it shows now
     * rather than the one it showed before.
     */
    private void bindCallThem(FeedItemHolder holder, final FeedBaseBean feed) {
        holder.callThemTitle.setText(feed.title);
        holder.callThemMessage.setText(feed.intro);
        holder.callThemButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GKApplication.getInstance(), "feed_call");
                showShareDialog(feed.title, feed.intro, feed.url);
            }
        });
    }

    /**
     * Only the first show_subject entry is shown; the three listeners capture that same topic
     * object, so once the change button swaps in a new topic they all use its new id and title.
     */
    private void bindTopic(FeedItemHolder holder, final FeedBaseBean feed) {
        holder.topicTitle.setText(feed.title);
        if (!AppUtils.isCollectionEmpty(feed.show_subject)) { // 有话题
            final CommSelectTopicModel topic = feed.show_subject.get(0);
            holder.topicMessage.setText("“" + topic.title + "”");
            holder.changeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.rotateanimation);
                    // The large repeat count keeps the icon spinning until onResponse cancels it.
                    myAnim.setRepeatCount(9999);
                    v.startAnimation(myAnim);

                    String url = HttpUtils.formatUrl(
                            AppConstants.RECOMMEND_TOPIC_URL,
                            feed.id, topic.id);
                    HttpUtils.getInstance().get(url, new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            myAnim.cancel();
                            RecTopicResponseModel ret = HttpUtils.fromJson(response,
                                    RecTopicResponseModel.class);
                            // The topic changes in place only when errcode is "0" and state is
                            // "1"; otherwise the old text and topic stay, though the spin is still
                            // cancelled.
                            if (ret != null && "0".equals(ret.errcode) && "1".equals(ret.state) ) {
                                topic.send_type = ret.res.send_type;
                                topic.id = ret.res.id;
                                topic.title = ret.res.title;
                                holder.topicMessage.setText("“" + ret.res.title + "”");
                            }
                        }
                    }).setTag(toString());
                }
            });
            holder.wantToSayText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openSubject(activity, topic.id, topic.title, topic.high_school_id > 0);
                }
            });
            holder.friendAnswerText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(GKApplication.getInstance(), "feed_topic_share");
                    showAnswerDialog(topic.id, topic.title);
                }
            });
        } else {
            // With no topic, the text and listeners are cleared so a recycled holder does not keep
            // a previous feed's handlers.
            holder.topicMessage.setText("");
            holder.changeIcon.setOnClickListener(null);
            holder.wantToSayText.setOnClickListener(null);
            holder.friendAnswerText.setOnClickListener(null);
        }
    }

    /**
     * The whole card opens the feed through FeedClickListener2.
     */
    private void bindActive(FeedItemHolder holder,final FeedBaseBean feedBaseBean){
        holder.activeTitle.setText(feedBaseBean.title);
        holder.contentText.setText(feedBaseBean.content);
        holder.itemView.setOnClickListener(new FeedClickListener2(activity,feedBaseBean));
    }

    private void showAnswerDialog(String topicId, String topicName) {
        String imgUrl;
        String text;
        // A user with no id gets an empty image URL and a fixed prompt; otherwise the avatar and
        // nickname fill the share card.
        if (TextUtils.isEmpty(user.user_id)) {
            imgUrl = "";
            text = "高考帮  问你敢不敢回答";
        } else {
            imgUrl = user.avatar;
            text = user.nickname + "  问你敢不敢回答";
        }
        // For topic id 12 and user id 7 the link ends with sid=12&uid=7; an empty user id leaves
        // uid= with no value.
        String shareUrl = AppConstants.TOPIC_SHARE_URL + "sid=" + topicId + "&uid=" + user.user_id;
        new ShareDialog(activity).setTitle("#" + topicName + "#")
                .setText(text).setImageType(0)
                .setShareUrl(shareUrl).setImageUrl(imgUrl).show();
    }

    /**
     * Used by call cards; the image URL is null here, unlike showAnswerDialog, which passes the
     * avatar or an empty string.
     */
    private void showShareDialog(String title, String text, String url) {
        new ShareDialog(activity).setTitle(title)
                .setText(text).setImageType(0)
                .setShareUrl(url).setImageUrl(null).show();
    }

}
