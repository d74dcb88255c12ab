/*
 * Shows one vote post as a white, full-width row, with the author, text, one full-size image, the
 * vote results and an "other answers" link. bindData fills the inflated layout, and the results
 * view reports changes through a callback. That callback writes the new vote and ext_do into the
 * current feed and rebinds the whole row. Taps on the image open a picture preview, and the
 * other-answers link opens the vote detail screen in edit mode. Taps on the avatar or name open a
 * profile, the VIP tag opens a web page, and any other tap opens the vote detail screen and
 * notifies the listener.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.PreviewPicActivity;
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity;
import com.jalsaza.universitystrategy.activity.UserCenterActivity;
import com.jalsaza.universitystrategy.activity.VoteDetailActivity;
import com.jalsaza.universitystrategy.listener.OnFeedListener;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

public class PostVoteItemView extends LinearLayout implements View.OnClickListener {
	private NetImageView2 headView;
	private TextView nickNameView;
	private ImageView userTagView;
	private TextView areaSubjectView; // 年级
	private ImageView genderView;
	private TextView replyTimeView;
	private TextView contentView;
	private NetImageView imageView;
	private VoteResultView voteResultView;
	private DrawableCenterTextView otherAnswersView;

	private UserInfoModelNew author;
	private FeedBaseBean feed;
	/**
	 * Optional; when null, opening the detail screen notifies no one.
	 */
	private OnFeedListener listener;

	public PostVoteItemView(Context context) {
		this(context, null);
	}

	public PostVoteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.item_post_vote, this);
		setOrientation(VERTICAL);
		setClipChildren(false);
		setBackgroundColor(0xffffffff);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		headView = (NetImageView2) findViewById(R.id.ivHeadView);
		nickNameView = (TextView) findViewById(R.id.tvCommunityNickName);
		userTagView = (ImageView) findViewById(R.id.view_user_tag);
		areaSubjectView = (TextView) findViewById(R.id.tvAreaSubject);
		genderView = (ImageView) findViewById(R.id.iv_gender);
		replyTimeView = (TextView) findViewById(R.id.tvReplyTime);
		contentView = (TextView) findViewById(R.id.tvCommunitContent);
		imageView = (NetImageView) findViewById(R.id.niv_vote_img);
		voteResultView = (VoteResultView) findViewById(R.id.ll_vote_opts);
		otherAnswersView = (DrawableCenterTextView) findViewById(R.id.tv_other_answers);
	}

	/**
	 * Both short overloads delegate to the three-argument bind with 28dp converted to pixels.
	 */
	public void setData(FeedBaseBean feed) {
		bindData(feed, AppUtils.dpToPx(28.0F), null);
	}

	public void bindData(FeedBaseBean feed, OnFeedListener listener) {
		bindData(feed, AppUtils.dpToPx(28.0F), listener);
	}

	/**
	 * Each bind resets the click targets and contents, so a reused row shows only the new feed.
	 */
	public void bindData(FeedBaseBean feed, int horizontalMargin,
			OnFeedListener listener) {

		this.listener = listener;
		this.feed = feed;
		this.author = null;

		final Context context = getContext();

		contentView.setText(CommonUtils.buildFeedContent(context, feed, true));
		contentView.setOnLongClickListener(new TextLongClickListener());
		replyTimeView.setText(feed.show_time);

		if (AppUtils.isCollectionEmpty(feed.img)) {
			imageView.setVisibility(GONE);
		} else {

			imageView.setDefaultImageResId(R.drawable.empty_photo);
			imageView.setVisibility(VISIBLE);
			// full-size image: drop the thumbnail path segment
			String imgUrl = (AppConstants.IMAGE_BASE_URL
					+ feed.img.get(0)).replace("/thumb", "");
			imageView.setImageUrl(imgUrl);
			// The full-size URL is kept on the view so onClick can pass it to the preview screen.
			imageView.setTag(R.id.tag_first, imgUrl);
			imageView.setOnClickListener(this);
		}

		if (!AppUtils.isCollectionEmpty(feed.user)) {
			author = feed.user.get(0);
		}
		if (author != null) {
			// Here an empty nickname falls back to the literal "未知" rather than a string resource.
			if (TextUtils.isEmpty(author.nickname)) {
				nickNameView.setText("未知");
			} else {
				nickNameView.setText(author.nickname);
			}
			if (TextUtils.isEmpty(author.graduation_year)) {
				areaSubjectView.setText(Calendar.getInstance().get(
						Calendar.YEAR)
						+ "级");
			} else {
				areaSubjectView.setText(author.graduation_year + "级");
			}
			if ("1".equals(author.gender)) {
				genderView.setImageResource(R.drawable.ic_feed_man);
			} else {
				genderView.setImageResource(R.drawable.ic_feed_woman);
			}
			headView.setImageUrl(author.avatar);
			CommonUtils.setRoleTextColor(null, nickNameView, author);
			CommonUtils.setVipIcon(userTagView, author,this);

			headView.setOnClickListener(this);
			nickNameView.setOnClickListener(this);
		} else {
			areaSubjectView.setText(null);
			headView.setImageUrl(null);
			headView.setOnClickListener(null);
			areaSubjectView.setText(Calendar.getInstance().get(Calendar.YEAR)
					+ "级");
			nickNameView.setOnClickListener(null);
			nickNameView.setText("未知");
			nickNameView.setText(feed.recommend_str);
		}

		this.setOnClickListener(this);
		contentView.setOnClickListener(this);

		// The results box is shown only when the feed has vote data; only the first vote entry is
		// passed, along with the user's ext_do.
		if (!AppUtils.isCollectionEmpty(feed.ext_vote)) {
			voteResultView.setVisibility(VISIBLE);
			voteResultView.setResult(feed.ext_vote.get(0), feed.ext_do,
					new VoteResultView.OnResultChangedListener() {

						@Override
						public void onResultChanged(FeedBaseBean.VoteResult vote, int ext_do) {
							// The callback writes into the feed field as it is when the change
							// arrives. It then rebinds with the current listener and the default
							// margin.
							PostVoteItemView.this.feed.ext_do = ext_do;
							PostVoteItemView.this.feed.ext_vote.set(0, vote);
							PostVoteItemView.this.bindData(PostVoteItemView.this.feed, PostVoteItemView.this.listener);
						}
					});
		} else {
			voteResultView.setVisibility(GONE);
		}

		// The tag carries the feed to onClick, which uses it for the edit-mode detail screen.
		otherAnswersView.setTag(feed);
		otherAnswersView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final Context context = getContext();
		switch (v.getId()) {
		case R.id.ivHeadView:
		case R.id.tvCommunityNickName:
			if (author != null) {
				if ("2".equals(author.role)) {
					context.startActivity(new Intent(context,
							TeacherCenterActivity.class).putExtra("user_id",
							author.user_id));
				} else {
					MobclickAgent.onEvent(context, "homepage");
					context.startActivity(new Intent(context,
							UserCenterActivity.class).putExtra("user_id",
							author.user_id).putExtra("user_pic", author.avatar));
				}
			}
			break;
		case R.id.view_user_tag:
			context.startActivity(new Intent(context, BrowserActivity.class)
					.putExtra("BROWSER_URL_INFO",
							SpUtils.getVipUrl()));
			break;
		case R.id.niv_vote_img:
			Intent intent = new Intent(context, PreviewPicActivity.class);
			ArrayList<String> imgs = new ArrayList<String>();
			// The preview gets a one-element list holding the full-size URL stored at bind time.
			imgs.add((String) v.getTag(R.id.tag_first));
			intent.putStringArrayListExtra("imgs", imgs);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(0, 0);
			break;
		case R.id.tv_other_answers:
			FeedBaseBean fb = (FeedBaseBean) v.getTag();
			MobclickAgent.onEvent(context, "detail_thread");
			context.startActivity(new Intent(context, VoteDetailActivity.class)
					.putExtra("post_id", fb.id).putExtra("edit", true));
			break;
		default:
			if (feed != null) {
				MobclickAgent.onEvent(context, "detail_thread");
				context.startActivity(new Intent(context,
						VoteDetailActivity.class).putExtra("post_id", feed.id));
				if (listener != null) {
					listener.onFeedOpened(feed);
				}
			}
			break;
		}
	}
}
