/*
 * Shows one ordinary post as a white, full-width row, with the author, text, pictures, an optional
 * topic link and a like control. bindData fills the inflated layout from the feed and keeps the
 * feed and its first user for onClick. Taps on the avatar or name open a teacher or user profile
 * depending on role. The VIP tag opens a web page, and any other tap on the row or text opens the
 * post detail screen.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.PostDetailActivity;
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity;
import com.jalsaza.universitystrategy.activity.UserCenterActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.HomeSubjectModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SubjectClickListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class PostNormalItemView extends LinearLayout implements View.OnClickListener {
	private NetImageView2 headView;
	private ImageView levelView;
	private TextView nickNameView;
	private ImageView userTagView;
	private TextView areaSubjectView; // 年级
	private ImageView genderView;
	private TextView replyTimeView;
	private TextView contentView;
	private CommunityPicture pictureView;
	private TextView subjectTitleView;
	/**
	 * The like control; it is given the post id and like count on each bind.
	 */
	private AnimFrameView likeFrameView;

	private FeedBaseBean feed;
	private UserInfoModelNew author;
	/**
	 * The constructor's context, used when building the content text and the topic click listener.
	 */
	private Context context;

	public PostNormalItemView(Context context) {
		this(context, null);
	}

	public PostNormalItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.item_post_normal, this);
		setOrientation(VERTICAL);
		setClipChildren(false);
		setBackgroundColor(0xffffffff);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		headView = (NetImageView2) findViewById(R.id.ivHeadView);
		levelView = (ImageView) findViewById(R.id.iv_user_level);
		nickNameView = (TextView) findViewById(R.id.tvCommunityNickName);
		userTagView = (ImageView) findViewById(R.id.view_user_tag);
		areaSubjectView = (TextView) findViewById(R.id.tvAreaSubject);
		genderView = (ImageView) findViewById(R.id.iv_gender);
		replyTimeView = (TextView) findViewById(R.id.tvReplyTime);
		contentView = (TextView) findViewById(R.id.tvCommunitContent);
		pictureView = (CommunityPicture) findViewById(R.id.mCommunityPicture);
		subjectTitleView = (TextView) findViewById(R.id.tvSubjectInfoTitle);
		likeFrameView = (AnimFrameView) findViewById(R.id.afv_zan);
	}

	/**
	 * Uses a default picture margin of 28dp, converted to pixels.
	 */
	public void setData(FeedBaseBean feed) {
		bindData(feed, AppUtils.dpToPx(28.0F));
	}
	
	/**
	 * horizontalMargin is passed in pixels to the picture view, which lays out its images with it.
	 */
	public void bindData(FeedBaseBean feed, int horizontalMargin) {

		this.feed = feed;
		// Reset on every bind so a reused row never keeps the previous feed's author for the
		// profile click.
		this.author = null;

		contentView.setText(CommonUtils.buildFeedContent(context, feed, true));
		contentView.setOnLongClickListener(new TextLongClickListener());
		replyTimeView.setText(feed.show_time);
		if (AppUtils.isCollectionEmpty(feed.img)) {
			pictureView.setVisibility(GONE);
		} else {
			pictureView.setHorizontalMargin(horizontalMargin).setPicData(feed.img);
		}

		if (!AppUtils.isCollectionEmpty(feed.user)) {
			author = feed.user.get(0);
			// Unlike the other post rows, this one passes a level view, which setRoleTextColor may
			// update next to the name.
			CommonUtils.setRoleTextColor(levelView, nickNameView, author);
			CommonUtils.setVipIcon(userTagView, author,this);
			// Without a graduation year, the current calendar year is shown with the "级" suffix.
			if (TextUtils.isEmpty(author.graduation_year)) {
				areaSubjectView.setText(Calendar.getInstance().get(
						Calendar.YEAR)
						+ "级");
			} else {
				areaSubjectView.setText(author.graduation_year + "级");
			}
			// Gender "1" selects the man icon; every other value selects the woman icon.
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
			// With no user entry, the grade text is cleared, and the avatar and name listeners are
			// not set during this bind.
			areaSubjectView.setText(null);
		}

		// Only the first topic is used; its title is shown as "# title" and tapping it goes
		// through SubjectClickListener.
		if (!AppUtils.isCollectionEmpty(feed.subject_info)) {
			HomeSubjectModel subjectModel = feed.subject_info.get(0);

			subjectTitleView.setVisibility(VISIBLE);
			subjectTitleView.setText(formatSubjectTitle(subjectModel.title));
			subjectTitleView.setOnClickListener(new SubjectClickListener(
					context, subjectModel));
		} else {
			subjectTitleView.setVisibility(GONE);
		}

		this.setOnClickListener(this);
		contentView.setOnClickListener(this);
		
		likeFrameView.setData(feed.id, feed.good_num);

	}

	@Override
	public void onClick(View v) {
		final Context context = getContext();
		switch (v.getId()) {
		case R.id.ivHeadView:
		case R.id.tvCommunityNickName:
			if (author != null) {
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
		case R.id.view_user_tag:
			context.startActivity(new Intent(context,BrowserActivity.class).putExtra("BROWSER_URL_INFO", SpUtils.getVipUrl()));
			break;
		default:
			if (feed != null) {
				MobclickAgent.onEvent(context, "detail_thread");

				// Opens the detail screen with the post id, an empty title and a fixed value for
				// both reply ids.
				context.startActivity(new Intent(context,
						PostDetailActivity.class)
						.putExtra("post_id", feed.id)
						.putExtra("post_title", "")
						.putExtra("intentReplyId", "zero")
						.putExtra("intentReplyReplyId", "zero"));
			}
			break;
		}
	}

	/**
	 * An empty or null title yields "", so the view shows nothing; "Math" becomes "# Math".
	 */
	private String formatSubjectTitle(String subject) {
		return TextUtils.isEmpty(subject) ? "" : "# " + subject;
	}
}
