/*
 * Drives the RecyclerView of a course detail screen: row 0 is always a header with title, stats,
 * price/VIP button, collect and download buttons and three tab labels, and the remaining rows
 * depend on the selected tab (lesson list, one intro row, or comments or a no-comment
 * placeholder). getItemCount and getItemViewType both switch on tabMode, so changing the tab is
 * followed by notifyDataSetChanged. Clicks on every row kind come back to the single onClick and
 * are told apart by view id, with lesson rows and evaluation buttons carrying their lesson index
 * as a tag. Playback state is the playingIndex field, kept in step with the host activity through
 * setCurrentLesson and refreshed by notifying the old and new rows. Comment pages arrive from the
 * activity through updateCommentList, and new evaluations trigger a comment reload through
 * onEvaluate.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.DlLessonInActivity;
import com.jalsaza.universitystrategy.activity.SkuDetailActivity;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.model.interfaceModel.CommentSkuModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SkuDetailRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HtmlImageGetter;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.WriteEvaluationDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SkuDetailAdapter extends RecyclerView.Adapter implements View.OnClickListener, WriteEvaluationDialog.EvaluateListener {
    private SkuDetailActivity activity;
    public SkuDetailRspModel.ResBean skuDetail;

    /**
     * Also indexes tabLabels; getItemViewType and getItemCount both branch on it, so any change
     * must be followed by a data-set notification.
     */
    private int tabMode;//0-目录 1-简介 2-评价
    /**
     * Filled by the HeadHolder constructor, so these refer to the most recently created header;
     * bindHeadItem reads them and needs a header holder to exist first.
     */
    private TextView[] tabLabels;
    /**
     * Index into skuDetail.detail_info, not an adapter position: the adapter row is playingIndex +
     * 1 because of the header. -1 means no lesson is shown as playing.
     */
    private int playingIndex = 0;

    public SkuDetailAdapter(SkuDetailActivity activity, SkuDetailRspModel.ResBean skuDetail) {
        this.activity = activity;
        this.skuDetail = skuDetail;
        tabLabels = new TextView[3];
        // With -1 no lesson row matches the playing style; otherwise the first lesson starts out
        // styled as playing.
        if (activity.notOnSale || activity.hasNoMedia) {
            playingIndex = -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RecyclerView.ViewHolder holder;
        switch (viewType) {//根据不同类型创建
            case 0:
                holder = new HeadHolder(inflater.inflate(R.layout.item_sku_head, parent, false));
                break;
            case 1:
                holder = new LessonHolder(inflater.inflate(R.layout.view_lesson_detailitem, parent, false));
                break;
            case 2:
                holder = new IntroHolder(inflater.inflate(R.layout.fragment_sku_desc, parent, false));
                break;
            case 3:
                holder = new CommentHolder(inflater.inflate(R.layout.item_sku_comment, parent, false));
                break;
            default:
                // View type 4 reuses CommentHolder with the placeholder layout; onBindViewHolder
                // has no case for 4, so that row is shown as inflated.
                holder = new CommentHolder(inflater.inflate(R.layout.item_lesson_nocomment, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0://头部
                bindHeadItem((HeadHolder) holder);
                break;
            case 1://目录
                // Subtracts the header row so lesson rows map onto detail_info from index 0; e.g.
                // adapter row 3 binds lesson 2.
                bindLessonItem((LessonHolder) holder, position - 1);
                break;
            case 2://简介
                bindIntroItem((IntroHolder) holder);
                break;
            case 3://评论
                bindCommentItem((CommentHolder) holder, position);
                break;
        }
    }

    private void bindCommentItem(CommentHolder h, int position) {
        // Adapter row n shows comment n - 1 because row 0 is the header; only called while
        // comment_list is non-empty, since an empty list yields view type 4.
        SkuDetailRspModel.UserComment userComment = skuDetail.comment_list.get(position - 1);
        h.avatarView.setImageUrl(userComment.avatar);
        h.nicknameView.setText(userComment.nickname);

        String tip = "[" + userComment.title + "]";
        h.lessonTagView.setText(tip);
        try {
            // Drops the first five characters of the timestamp. If the string is shorter than five
            // characters (or null), the thrown exception falls through to showing the raw value.
            h.timeView.setText(userComment.create_time.substring(5));//显示月-日时间即可
        } catch (Exception e) {
            h.timeView.setText(userComment.create_time);
        }
        h.contentView.setText(userComment.content);
    }

    private void bindIntroItem(IntroHolder h) {
        //适用人群
        if (!TextUtils.isEmpty(skuDetail.renqun)) {
            h.crowdView.setText(skuDetail.renqun);
            h.crowdView.setVisibility(View.VISIBLE);
            h.crowdLabelView.setVisibility(View.VISIBLE);
        } else {
            h.crowdView.setVisibility(View.GONE);
            h.crowdLabelView.setVisibility(View.GONE);
        }
        //参考教材
        if (!TextUtils.isEmpty(skuDetail.jiaocai)) {
            h.textbookView.setText(skuDetail.jiaocai);
            h.textbookView.setVisibility(View.VISIBLE);
            h.textbookLabelView.setVisibility(View.VISIBLE);
        } else {
            h.textbookView.setVisibility(View.GONE);
            h.textbookLabelView.setVisibility(View.GONE);
        }
        //课程介绍
        h.descView.setText(Html.fromHtml(skuDetail.intro, new HtmlImageGetter(h.descView), null));
    }

    private void bindLessonItem(LessonHolder h, int position) {
        PlistSkuModel data = skuDetail.detail_info.get(position);//获得目录数据
        //已购买或免费课程,显示评价按钮
        if (1 == skuDetail.is_buy || ("0".equals(skuDetail.pay_type) && "0".equals(skuDetail.vip_type))) {
            h.evaluationButton.setVisibility(View.VISIBLE);
            // The lesson index stored here is read back in onClick to pick the detail_info entry
            // to evaluate.
            h.evaluationButton.setTag(position);
            h.evaluationButton.setOnClickListener(this);
        } else if ("1".equals(skuDetail.vip_type) && AppUtils.isCurrentUserTopVip()) {//该课是vip课程且用户是vip
            h.evaluationButton.setVisibility(View.VISIBLE);
            h.evaluationButton.setTag(position);
            h.evaluationButton.setOnClickListener(this);
        } else {
            h.evaluationButton.setVisibility(View.GONE);
        }
        //没有媒体地址的课程置灰
        if (TextUtils.isEmpty(data.media)) {
            h.nameView.setTextColor(Color.rgb(204, 204, 204));//#cccccc
            h.itemView.setBackgroundColor(Color.WHITE);
            h.indexView.setVisibility(View.VISIBLE);
            h.indexView.setText(AppUtils.twoDigits(position + 1));
            h.playingIcon.setVisibility(View.GONE);
        } else if (position == playingIndex && 1 != skuDetail.allowbuy_status) {
            //设置正在播放的item样式
            h.itemView.setBackgroundColor(Color.rgb(247, 247, 255));//#f7f7ff
            h.nameView.setTextColor(Color.rgb(71, 166, 255));//#47a6ff
            h.indexView.setVisibility(View.GONE);
            h.playingIcon.setVisibility(View.VISIBLE);
        } else {
            //普通item样式
            h.itemView.setBackgroundColor(Color.WHITE);
            h.indexView.setVisibility(View.VISIBLE);
            h.playingIcon.setVisibility(View.GONE);
            h.indexView.setText(AppUtils.twoDigits(position + 1));
            // A lesson counts as done either from server progress info or from the local
            // isComplete flag set by markLessonComplete.
            if (isDetailStudied(data.id) || data.isComplete) {
                h.nameView.setTextColor(Color.rgb(153, 153, 153));//#999999
            } else {
                h.nameView.setTextColor(Color.rgb(51, 51, 51));//#333333
            }
        }
        h.nameView.setText(data.title);//设置课程标题
        // The tag is the lesson index, which the default branch of onClick uses to build the
        // LessonItem.
        h.itemView.setTag(position);
        h.itemView.setOnClickListener(this);
    }

    /**
     * Returns true only when some non-null progress entry has the same detail_id and a
     * study_status of 1; a null or empty progress_info means nothing has been studied.
     */
    private boolean isDetailStudied(String detailId) {
        if (!AppUtils.isCollectionEmpty(skuDetail.progress_info)) {
            for (SkuDetailRspModel.ProgressInfo progressInfo : skuDetail.progress_info) {
                if (progressInfo != null && progressInfo.detail_id != null && progressInfo.detail_id.equals(detailId) && progressInfo.study_status == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private void bindHeadItem(HeadHolder h) {
        // Marks the current tab label; the previous one is deselected in onClick before tabMode
        // changes, so exactly one label stays selected.
        tabLabels[tabMode].setSelected(true);
        tabLabels[0].setOnClickListener(this);
        tabLabels[1].setOnClickListener(this);
        tabLabels[2].setOnClickListener(this);
        //课程标题
        h.titleView.setText(skuDetail.title);
        //设置目录个数
        tabLabels[0].setText("目录(" + skuDetail.detail_info.size() + ")");
        //设置播放数目
        h.playTimesView.setText(skuDetail.view_num + "次点播");
        //下载按钮
        h.downloadButton.setOnClickListener(this);
        //课程好评个数
        h.goodNumView.setText(skuDetail.good_num + "个好评");
        //设置显示VIP和价格标签
        if ("1".equals(skuDetail.vip_type)) {
            h.vipTagView.setTextColor(Color.rgb(202, 166, 116));//#caa674
            h.vipTagView.setText("VIP");
            h.vipTagView.setVisibility(View.VISIBLE);
        } else if ("1".equals(skuDetail.pay_type)) {
            h.vipTagView.setTextColor(Color.rgb(254, 155, 0));//#fe9b00
            h.vipTagView.setText("付费");
            h.vipTagView.setVisibility(View.VISIBLE);
        } else {//免费课程不显示标签
            h.vipTagView.setVisibility(View.GONE);
        }
        //是否收藏，设置收藏按钮的状态
        if (1 == skuDetail.is_collect) {
            h.collectButton.setSelected(true);
            h.collectButton.setText("已加入");
        } else {
            h.collectButton.setText("加入学习");
            h.collectButton.setSelected(false);
        }
        //收藏按钮点击事件
        h.collectButton.setOnClickListener(this);
        //购买按钮
        if (1 == skuDetail.is_buy) {
            h.priceButton.setVisibility(View.GONE);
        } else {
            //设置统一按钮样式
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(AppUtils.dpToPx(5.0F));
            // Not on sale takes precedence over the paid and VIP branches, and this branch sets no
            // click listener.
            if (1 == skuDetail.allowbuy_status) {//尚未开售
                bg.setColor(Color.rgb(254, 178, 33));//#feb221
                h.priceButton.setText("尚未开售，敬请期待");
                h.priceButton.setBackgroundDrawable(bg);
                h.priceButton.setVisibility(View.VISIBLE);
            } else if ("1".equals(skuDetail.pay_type)) { //购买按钮
                bg.setColor(Color.rgb(254, 178, 33));//#feb221
                String pricePrefix = "购买课程（";
                // The price is divided by 100 and shown with two decimals; e.g. a price of 1990
                // becomes 19.90 and the text "购买课程（¥19.90）".
                String priceStr = new DecimalFormat("##0.00").format(Float.valueOf(skuDetail.price) / 100);
                pricePrefix = pricePrefix + "¥" + priceStr + "）";
                h.priceButton.setText(pricePrefix);
                // The selected flag records which action the button stands for: false means buy,
                // true means open VIP; onClick passes it to openBuyPage.
                h.priceButton.setSelected(false);
                h.priceButton.setBackgroundDrawable(bg);
                h.priceButton.setOnClickListener(this);
                h.priceButton.setVisibility(View.VISIBLE);
            } else if ("1".equals(skuDetail.vip_type) && !AppUtils.isCurrentUserTopVip()) {//开通VIP按钮
                bg.setColor(Color.rgb(219, 177, 119));//#dbb177
                h.priceButton.setText(skuDetail.explain);
                h.priceButton.setSelected(true);
                h.priceButton.setBackgroundDrawable(bg);
                h.priceButton.setOnClickListener(this);
                h.priceButton.setVisibility(View.VISIBLE);
            } else {//不显示按钮
                h.priceButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;//头部
        }

        if (tabMode == 0) {
            return 1;//目录
        } else if (tabMode == 1) {
            return 2;//简介
        } else {
            if (AppUtils.isCollectionEmpty(skuDetail.comment_list)) {
                return 4;//暂无评论
            } else {
                return 3;//评论
            }
        }
    }

    @Override
    public int getItemCount() {
        if (tabMode == 0) {
            return skuDetail.detail_info.size() + 1;
        } else if (tabMode == 1) {
            return 2;
        } else {
            if (AppUtils.isCollectionEmpty(skuDetail.comment_list)) {
                return 2;
            } else {
                return skuDetail.comment_list.size() + 1;//+1为头部
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //收藏课程按钮
            case R.id.tv_collect:
                // Collecting is allowed for bought courses and for any course that is neither an
                // unbought paid course nor a VIP course viewed by a non-VIP user.
                if (1 == skuDetail.is_buy) {//已购买,无限制
                    // Passing the inverse of the current selected state toggles collect/uncollect;
                    // the button text and state only change after a successful response.
                    requestCollect(!v.isSelected(), (TextView) v);
                } else if ("1".equals(skuDetail.pay_type)) {//付费课程,但未购买
                    CommonUtils.showErrorTip(activity, "未购买课程不能加入学习清单");
                } else if ("1".equals(skuDetail.vip_type) && !AppUtils.isCurrentUserTopVip()) { //VIP课程,但非VIP
                    CommonUtils.showErrorTip(activity, "该功能仅限会员使用");
                } else {
                    requestCollect(!v.isSelected(), (TextView) v);
                }
                break;
            //课程价格/开通vip按钮
            case R.id.tv_sku_price:
                // Only the buy action (unselected button) is logged as an analytics event.
                if (!v.isSelected()) {
                    MobclickAgent.onEvent(activity, "add_my_lesson");
                }
                activity.openBuyPage(v.isSelected());
                break;
            //下载按钮
            case R.id.tv_download_lesson:
                //符合下载条件时
                if (1 == skuDetail.is_download) {
                    MobclickAgent.onEvent(activity, "download_lesson_choicelist");
                    activity.startActivity(new Intent(activity, DlLessonInActivity.class)
                            .putExtra("skuId", activity.skuId)
                            .putExtra("skuTitle", skuDetail.title));
                } else {
                    CommonUtils.showErrorTip(activity, "您不能下载该会员或付费课程");
                }
                break;
            //目录tab
            case R.id.mTabLabel1:
                if (!v.isSelected()) {
                    v.setSelected(true);
                    // Deselects the old label using the old tabMode before tabMode is reassigned;
                    // swapping these two steps would deselect the label just selected.
                    tabLabels[tabMode].setSelected(false);
                    tabMode = 0;
                    // Load-more on the swipe layout is only meaningful for comments, so the lesson
                    // and intro tabs turn it off.
                    activity.swipeLayout.setLoadMoreEnabled(false);
                    notifyDataSetChanged();
                }
                break;
            //简介tab
            case R.id.mTabLabel2:
                if (!v.isSelected()) {
                    v.setSelected(true);
                    MobclickAgent.onEvent(activity, "intro_lesson");
                    tabLabels[tabMode].setSelected(false);
                    tabMode = 1;
                    activity.swipeLayout.setLoadMoreEnabled(false);
                    notifyDataSetChanged();
                }
                break;
            //评论tab
            case R.id.mTabLabel3:
                if (!v.isSelected()) {
                    v.setSelected(true);
                    MobclickAgent.onEvent(activity, "discuss_lesson_list");
                    tabLabels[tabMode].setSelected(false);
                    tabMode = 2;
                    // Load-more is enabled only when comments already exist, so an empty comment
                    // tab does not page.
                    if (!AppUtils.isCollectionEmpty(skuDetail.comment_list)) {
                        activity.swipeLayout.setLoadMoreEnabled(true);
                    }
                    notifyDataSetChanged();
                }
                break;
            //点击评价按钮
            case R.id.tv_evaluation:
                // The tag was set to the lesson index in bindLessonItem; the dialog receives a
                // one-based lesson number.
                int lessonPosition = (int) v.getTag();
                MobclickAgent.onEvent(activity, "discuss_lesson");
                PlistSkuModel item = skuDetail.detail_info.get(lessonPosition);
                new WriteEvaluationDialog(activity)
                        .setData(item.title, activity.skuId, item.id, lessonPosition + 1)
                        .setListener(this).show();
                break;
            //点击某一课
            default:
                // Any click not matched above is assumed to be a lesson row, whose tag holds its
                // lesson index.
                int position = (int) v.getTag();
                if (playingIndex == position) {//播放的是同一个视频
                    return;
                }
                // The completion timer is cancelled before any of the checks below, including the
                // ones that end without playing.
                activity.cancelCompleteTimer();
                LessonItem lessonItem = buildLessonItem(position);
                if (activity.notOnSale) {
                    CommonUtils.showSnackbar(activity, "尚未开售，敬请期待", PromptType.WARNING);
                } else if (activity.hasNoMedia || lessonItem == null || TextUtils.isEmpty(lessonItem.mediaPath)) {
                    CommonUtils.showSnackbar(activity, "课程还未准备好，请等待更新", PromptType.WARNING);
                } else {
                    DLPlistSkuModel model = DownloadChunkDao.getInstance().findById(lessonItem.lessonId);
                    boolean isDownload = (model != null && !TextUtils.isEmpty(model.lesson_dl_path));
                    // Playback switches only on Wi-Fi, for VIP users, or when the lesson has a
                    // stored download path; otherwise a mobile-data notice is shown and
                    // playingIndex stays the same.
                    if (AppUtils.isWifiConnected() || activity.vipUser || isDownload) {//播放新视频
                        activity.setCurrentLesson(lessonItem);
                        // Refreshes the previously playing row (adapter position = index + 1)
                        // before moving playingIndex, then refreshes the new one, so both rows
                        // rebind with their new styles.
                        notifyItemChanged(playingIndex + 1);
                        playingIndex = position;
                        notifyItemChanged(playingIndex + 1);
                    } else {
                        AppUtils.show3gNotice(activity);
                    }
                }
                break;
        }
    }

    /**
     * Besides its own views, its constructor writes the three tab labels into the adapter-wide
     * tabLabels array.
     */
    private class HeadHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView goodNumView;
        private TextView priceButton;
        private TextView collectButton;
        private TextView vipTagView;
        private TextView playTimesView;
        private View tabView;
        private View downloadButton;

        private HeadHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.mSuvTitle);
            goodNumView = (TextView) itemView.findViewById(R.id.tv_good_nums);
            priceButton = (TextView) itemView.findViewById(R.id.tv_sku_price);
            collectButton = (TextView) itemView.findViewById(R.id.tv_collect);
            vipTagView = (TextView) itemView.findViewById(R.id.tv_vip_tag);
            playTimesView = (TextView) itemView.findViewById(R.id.tv_play_times);
            tabView = itemView.findViewById(R.id.view_tab);
            tabLabels[0] = (TextView) itemView.findViewById(R.id.mTabLabel1);
            tabLabels[1] = (TextView) itemView.findViewById(R.id.mTabLabel2);
            tabLabels[2] = (TextView) itemView.findViewById(R.id.mTabLabel3);
            downloadButton = itemView.findViewById(R.id.tv_download_lesson);
        }
    }

    private class LessonHolder extends RecyclerView.ViewHolder {
        private View playingIcon;
        private View evaluationButton;
        private TextView indexView;
        private TextView nameView;

        LessonHolder(View itemView) {
            super(itemView);
            this.indexView = (TextView) itemView.findViewById(R.id.tv_lesson_index);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_lesson_name);
            this.playingIcon = itemView.findViewById(R.id.iv_lesson_playing);
            this.evaluationButton = itemView.findViewById(R.id.tv_evaluation);
        }
    }

    private class IntroHolder extends RecyclerView.ViewHolder {
        private TextView crowdView;
        private TextView textbookView;
        private TextView crowdLabelView;
        private TextView textbookLabelView;
        private TextView descView;

        IntroHolder(View itemView) {
            super(itemView);
            this.crowdView = (TextView) itemView.findViewById(R.id.tvAdaCrowd);
            this.textbookView = (TextView) itemView.findViewById(R.id.tvAdaJiaocai);
            this.crowdLabelView = (TextView) itemView.findViewById(R.id.tvAdaCrowdLabel);
            this.textbookLabelView = (TextView) itemView.findViewById(R.id.tvAdaJiaocaiLabel);
            this.descView = (TextView) itemView.findViewById(R.id.tv_lesson_desc);
        }
    }

    private class CommentHolder extends RecyclerView.ViewHolder {
        private NetImageView2 avatarView;//头像
        private TextView timeView;//评论时间
        private TextView nicknameView;//用户昵称
        private TextView lessonTagView;//课程标签
        private TextView contentView;//评价内容
        private TextView noCommentView;//暂无评论

        CommentHolder(View itemView) {
            super(itemView);
            this.avatarView = (NetImageView2) itemView.findViewById(R.id.niv_user_head);
            this.timeView = (TextView) itemView.findViewById(R.id.tv_time);
            this.nicknameView = (TextView) itemView.findViewById(R.id.tv_comment_title);
            this.lessonTagView = (TextView) itemView.findViewById(R.id.tv_comment_belong);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_comment_desc);
            this.noCommentView = (TextView) itemView.findViewById(R.id.tv_no_comment);
        }
    }

    /**
     * Sends a GET to the collect or remove-collect endpoint, filling the uid, token and course id
     * into the numbered placeholders of the URL template.
     */
    private void requestCollect(final boolean collect, final TextView button) {//请求收藏或取消收藏
        String uid = SpUtils.getUserId();
        String gkptoken = AppUtils.computeUserToken(uid);
        String url = collect ? AppConstants.BASE_URL + "/edu-lesson-collect?uid=%1$s&gkptoken=%2$s&lessonid=%3$s" : AppConstants.BASE_URL + "/edu-lesson-removecollect?uid=%1$s&gkptoken=%2$s&lessonid=%3$s";
        url = HttpUtils.formatUrl(url, uid, gkptoken, activity.skuId);

        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                StrRspModel rspModel = HttpUtils.parseJson(response, StrRspModel.class);
                if (rspModel != null) {
                    // On state "1" the button text, selected state and skuDetail.is_collect are
                    // updated together, so a later rebind of the header shows the same state;
                    // other states show the server error message.
                    if ("1".equals(rspModel.state)) {
                        if (collect) {
                            button.setText("已加入");
                        } else {
                            button.setText("加入学习");
                        }
                        button.setSelected(collect);
                        skuDetail.is_collect = collect ? 1 : 0;
                    } else {
                        CommonUtils.showErrorTip(activity, rspModel.errmsg);
                    }
                }
            }
        }).setTag(activity.toString());
    }

    /**
     * Value object handed to the activity's setCurrentLesson; position is the lesson index within
     * detail_info.
     */
    public static class LessonItem {//课程item
        public int position;
        public String mediaPath;
        public String lessonId;
        public String title;

        public LessonItem(String url, String lessonId, String title, int position) {
            this.mediaPath = url;
            this.lessonId = lessonId;
            this.title = title;
            this.position = position;
        }
    }

    private LessonItem buildLessonItem(int position) {
        PlistSkuModel item = skuDetail.detail_info.get(position);
        return new LessonItem(item.media, item.id, item.title, position);
    }

    /**
     * Does nothing when no candidate is found; otherwise it moves the playing style to the next
     * lesson and then hands that lesson to the activity.
     */
    public void playNextLesson() {//播放下一节课
        int next = findNextPlayableIndex();
        if (next == -1) return;
        LessonItem nextItem = buildLessonItem(next);
        notifyItemChanged(playingIndex + 1);//重设当前播放item
        playingIndex = next;//设置需要播放的item
        notifyItemChanged(playingIndex + 1);//重设播放item
        activity.setCurrentLesson(nextItem);//开始播放下一节课
    }

    /**
     * Scans forward from the lesson after the current one, then wraps to the start up to and
     * including the current one, returning the first non-null entry; e.g. with 4 lessons and
     * playingIndex 3 the forward loop finds nothing and index 0 is returned. With playingIndex -1
     * the forward loop covers the whole list. -1 results only for an empty list or all-null
     * entries.
     */
    private int findNextPlayableIndex() {//查找下一个可播放的课程
        int size = skuDetail.detail_info.size();
        //先往后找
        for (int i = playingIndex + 1; i < size; ++i) {
            PlistSkuModel item = skuDetail.detail_info.get(i);
            if (item != null) {
                return i;
            }
        }
        //找不到就从头找
        for (int i = 0; i <= playingIndex; ++i) {
            PlistSkuModel item = skuDetail.detail_info.get(i);
            if (item != null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onEvaluate(String response, int lessonPosition) {//发表评论事件
        CommentSkuModel model = HttpUtils.parseJson(response, CommentSkuModel.class);
        // An unparseable response or a state of "0" ends here without reloading comments.
        if (model == null || "0".equals(model.state)) {
            return;
        }

        // Reloads the comment list through the activity, which feeds the result back through
        // updateCommentList.
        activity.loadComments(true);
        if (model.res != null && !AppUtils.isCollectionEmpty(model.res.task_process)
                && model.res.show_task == 1) {//显示完成任务提示
            CommonUtils.showTaskFinishNotice(activity, 1, -1, model.res.task_process);
        }
    }

    public void markLessonComplete(int position) {//将某一课标记为完成
        // Sets the local flag that bindLessonItem uses for the studied text colour, then refreshes
        // that lesson's row at position + 1.
        skuDetail.detail_info.get(position).isComplete = true;
        notifyItemChanged(position + 1);
    }

    public void updateCommentList(boolean clear, ArrayList<SkuDetailRspModel.UserComment> comment_list) {
        // A null list is replaced by the given list, clear swaps the contents in place, and
        // otherwise the page is appended; the UI is only notified while the comment tab is
        // showing.
        if (skuDetail.comment_list == null) {
            skuDetail.comment_list = comment_list;
            if (tabMode == 2) {//有新评论时更新界面
                notifyDataSetChanged();
            }
        } else if (clear) {
            skuDetail.comment_list.clear();
            skuDetail.comment_list.addAll(comment_list);
            if (tabMode == 2) {//有新评论时更新界面
                notifyDataSetChanged();
            }
        } else {
            int start = skuDetail.comment_list.size();
            skuDetail.comment_list.addAll(comment_list);
            if (tabMode == 2) {//有新评论时更新界面
                // Inserted rows start at start + 1 because of the header; e.g. 10 existing
                // comments plus 5 new ones insert adapter rows 11 to 15.
                notifyItemRangeInserted(start + 1, comment_list.size());
            }
        }
    }
}
