/*
 * Shows one scored post as a white, full-width row, with the author, the post text and pictures,
 * and the vote count and average score. bindData copies the feed into the inflated layout and
 * resets the click targets. setScoreOptions either opens the score buttons for input or checks and
 * locks the score already given. Checking a button sends the score to the server. On success the
 * callback writes the new totals into the same feed object and rebinds the row, which then locks
 * the buttons. Taps on the avatar or name open a profile, the VIP tag opens a web page, and any
 * other tap opens the detail screen and notifies the listener.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BaoZhaoDetailActivity;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity;
import com.jalsaza.universitystrategy.activity.UserCenterActivity;
import com.jalsaza.universitystrategy.listener.OnFeedListener;
import com.jalsaza.universitystrategy.model.interfaceModel.BaoZhaoResultModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Map;

public class PostBaoZhaoItemView extends LinearLayout implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private NetImageView2 headView;
	private TextView nickNameView;
	private ImageView userTagView;
	private TextView areaSubjectView; // 年级
	private ImageView genderView;
	private TextView replyTimeView;
	private TextView contentView;
	private CommunityPicture pictureView;

	private TextView markNumsView;
	private TextView sourceView;
	private RadioGroup sourcesGroup;

	/**
	 * Taken from the feed's first user entry, or null when the feed has none; the avatar and name
	 * clicks do nothing while it is null.
	 */
	private UserInfoModelNew author;
	/**
	 * The feed last bound; the score callback compares against it by identity to know whether the
	 * row still shows the feed it scored.
	 */
	private FeedBaseBean feed;
	/**
	 * May be null (setData passes null), in which case opening the detail screen notifies nobody.
	 */
	private OnFeedListener listener;

	public PostBaoZhaoItemView(Context context) {
		this(context, null);
	}

	public PostBaoZhaoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as parent attaches the layout's children, so the findViewById calls
		// below can find them.
		inflate(context, R.layout.item_post_baozhao, this);
		setOrientation(VERTICAL);
		setBackgroundColor(0xffffffff);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		setClipChildren(false);

		headView = (NetImageView2) findViewById(R.id.ivHeadView);
		nickNameView = (TextView) findViewById(R.id.tvCommunityNickName);
		userTagView = (ImageView) findViewById(R.id.view_user_tag);
		areaSubjectView = (TextView) findViewById(R.id.tvAreaSubject);
		genderView = (ImageView) findViewById(R.id.iv_gender);
		replyTimeView = (TextView) findViewById(R.id.tvReplyTime);
		contentView = (TextView) findViewById(R.id.tvCommunitContent);
		pictureView = (CommunityPicture) findViewById(R.id.mCommunityPicture);

		markNumsView = (TextView) findViewById(R.id.tv_mark_nums);
		sourceView = (TextView) findViewById(R.id.tv_source);
		sourcesGroup = (RadioGroup) findViewById(R.id.rg_sources);

	}

	/**
	 * Binds without a listener, so no onFeedOpened callback will fire for this row.
	 */
	public void setData(FeedBaseBean feed) {
		bindData(feed, null);
	}
	
	public void bindData(FeedBaseBean feed, OnFeedListener listener) {

		this.listener = listener;
		this.feed = feed;
		// Cleared before each bind so an author from the previously bound feed cannot survive when
		// the new feed has no users.
		this.author = null;

		contentView.setText(CommonUtils.buildFeedContent(getContext(), feed,
				true));
		contentView.setOnLongClickListener(new TextLongClickListener());
		replyTimeView.setText(feed.show_time);
		
		// Only the first grade entry is read, as count and average, e.g. total_num 12 and
		// avg_score 7.5 show "12" and "7.5分".
		if (!AppUtils.isCollectionEmpty(feed.ext_grade)) {
			FeedBaseBean.BaoZhaoModel itemModel = feed.ext_grade.get(0);
			markNumsView.setText(String.valueOf(itemModel.total_num));
			sourceView.setText(itemModel.avg_score + "分");
		}
		// The group carries its feed as a tag; onCheckedChanged reads the feed from there rather
		// than from the field.
		sourcesGroup.setTag(feed);
		setScoreOptions(sourcesGroup, feed.ext_do);

		if (AppUtils.isCollectionEmpty(feed.img)) {
			pictureView.setVisibility(GONE);
		} else {
			// Pictures get a 28dp horizontal margin, converted to pixels.
			pictureView.setHorizontalMargin(AppUtils.dpToPx(28.0F))
					.setPicData(feed.img);
		}

		if (!AppUtils.isCollectionEmpty(feed.user)) {
			author = feed.user.get(0);
		}
		if (author != null) {
			CommonUtils.setRoleTextColor(null, nickNameView, author);
			CommonUtils.setVipIcon(userTagView, author,this);
			// A missing graduation year falls back to the current calendar year, shown with the
			// same "级" suffix.
			if(TextUtils.isEmpty(author.graduation_year)){
				areaSubjectView.setText(Calendar.getInstance().get(Calendar.YEAR) + "级");
			}else{
				areaSubjectView.setText(author.graduation_year + "级");
			}
			// Only gender "1" gets the man icon; any other value, including null, gets the woman
			// icon.
			if ("1".equals(author.gender)) {
				genderView.setImageResource(R.drawable.ic_feed_man);
			} else {
				genderView.setImageResource(R.drawable.ic_feed_woman);
			}
			if (TextUtils.isEmpty(author.nickname)) {
				nickNameView.setText(CommonUtils
						.getAppString(R.string.community_default_name));
			} else {
				nickNameView.setText(author.nickname);
			}
			headView.setImageUrl(author.avatar);
			headView.setOnClickListener(this);
			nickNameView.setOnClickListener(this);
		} else {
			areaSubjectView.setText(null);
		}

		// Taps on the content or on the row itself fall through to the default branch of onClick
		// and open the detail screen.
		contentView.setOnClickListener(this);
		this.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		final Context context = getContext();
		switch (v.getId()) {
		case R.id.ivHeadView:
		case R.id.tvCommunityNickName:
			if (author != null) {
				// Role "2" opens the teacher center with only the user id; any other role logs an
				// analytics event and opens the user center with the id and avatar URL.
				if("2".equals(author.role)){
					context.startActivity(new Intent(context,TeacherCenterActivity.class).putExtra("user_id", author.user_id));
				}else{
					MobclickAgent.onEvent(context, "homepage");
					context.startActivity(new Intent(context,
							UserCenterActivity.class).putExtra("user_id",
							author.user_id).putExtra("user_pic", author.avatar));
				}
			}
			break;
		// setVipIcon receives this view; the tag reaches this case only if it is given this view
		// as its click listener.
		case R.id.view_user_tag:
			context.startActivity(new Intent(context,BrowserActivity.class).putExtra("BROWSER_URL_INFO", SpUtils.getVipUrl()));
			break;
		default:
			if (feed != null) {
				MobclickAgent.onEvent(context, "detail_thread");
				Intent intent = new Intent(context,
						BaoZhaoDetailActivity.class);
				intent.putExtra("post_id", feed.id);
				context.startActivity(intent);
				
				// The listener is told after the detail screen is started, and only when one was
				// passed to bindData.
				if(listener != null){
					listener.onFeedOpened(feed);
				}
			}
			break;
		}
	}
	
	// ext_do < 0: not yet scored, options enabled; otherwise show the given score, locked
	private void setScoreOptions(RadioGroup radios, int ext_do){
		// Detached first so that the clearCheck and setChecked calls below do not fire
		// onCheckedChanged and submit a score.
		radios.setOnCheckedChangeListener(null);
		if(ext_do < 0){
			radios.clearCheck();
			for(int i=0; i<radios.getChildCount(); i++){
				radios.getChildAt(i).setEnabled(true);
			}
			// Re-attached only in the unscored case, so a locked group never submits again.
			radios.setOnCheckedChangeListener(this);
		}else{
			// Scores are even numbers, and halving gives the child index: a stored score of 6
			// checks child 3, and 10 checks child 5.
			RadioButton rb = (RadioButton) radios.getChildAt(ext_do/2);
			rb.setChecked(true);
			for(int i=0; i<radios.getChildCount(); i++){
				radios.getChildAt(i).setEnabled(false);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		MobclickAgent.onEvent(getContext(), "option_score");
		// The feed comes from the group's tag, set in bindData, and not from the feed field.
		final FeedBaseBean fb = (FeedBaseBean) group.getTag();
		String score;
		// Each button id maps to a score from 0 to 8 in steps of two; any other id falls to the
		// default of "10".
		switch (checkedId) {
		case R.id.rb_source_0:
			score = "0";
			break;
		case R.id.rb_source_2:
			score = "2";
			break;
		case R.id.rb_source_4:
			score = "4";
			break;
		case R.id.rb_source_6:
			score = "6";
			break;
		case R.id.rb_source_8:
			score = "8";
			break;

		default:
			score = "10";
			break;
		}

		// 提交评分
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("pid", fb.id);
		params.put("score", score);
		params.put("uid", SpUtils.getUserId());
		// The token is computed from the same stored user id that is sent as uid.
		params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));
		// A final copy so the anonymous callback can record the chosen score.
		final String option = score;
		HttpUtils.getInstance().request(AppConstants.SCORE_POST_URL, params,
				new ResponseListener() {

					@Override
					public void onResponse(String response) {
						BaoZhaoResultModel resultModel = HttpUtils.fromJson(response,
								BaoZhaoResultModel.class);
						// Only state "1" counts as success; any other reply, or one that fails to
						// parse, changes nothing.
						if (resultModel != null
								&& "1".equals(resultModel.state)) {
							// Writes the server's new average and count into the feed's first
							// grade entry. It records the user's own score in ext_do, so the
							// rebind locks the buttons on that choice.
							if (resultModel.res != null && !AppUtils.isCollectionEmpty(fb.ext_grade)) {
								fb.ext_grade.get(0).avg_score = Float.valueOf(resultModel.res.avg_score);
								fb.ext_do = Integer.parseInt(option);
								fb.ext_grade.get(0).total_num = resultModel.res.total_num;
								
								// Rebind only if this row still shows the scored feed, keeping the
								// current listener.
								if (PostBaoZhaoItemView.this.feed == fb) {
									PostBaoZhaoItemView.this.bindData(fb, PostBaoZhaoItemView.this.listener);
								}
							}
						}

					}

				});

	}
}
