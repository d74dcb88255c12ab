/*
 * Renders one community post card from a single inflated layout whose child views are looked up
 * once in findViews. After construction, callers push one post's data through the public setters.
 * setPostType picks which of three content sections is visible (activity, topic or call-them) and
 * which background the card uses. Clicks go to PostClickListener on the card root or the content
 * text, to UserClickListener on the avatar and nickname, and to an OnPostClickListener callback
 * for the topic actions and the call-them button. The call-them title, message and URL are kept in
 * fields and read at click time, so values set after the click listener still reach the callback.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.PostClickListener;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;

import com.jalsaza.universitystrategy.utils.SubjectClickListener;
import com.jalsaza.universitystrategy.utils.UserClickListener;

import java.util.List;

public class ViewCommunityPost extends LinearLayout {
	private Context context;

	private ImageView sealTagImage;
	private TextView topText;
	private RoundedImageView headView;
	private ViewGenderAndXingzuo genderXingzuoView;
	private TextView nickNameText;
	private TextView areaSubjectText;
	private TextView replyTimeText;
	private TextView contentText;
	private CommunityPicture pictureView;
	private TextView subjectTitleText;
	private TextView goodNumText;
	private TextView seeMeNumText;
	private RelativeLayout rootLayout;

	private LinearLayout postTypeLayout;

	private TextView postTypeActivityText;

	private LinearLayout activityLayout;
	private RelativeLayout topicContentLayout;
	private LinearLayout callThemLayout;

	private TextView topicTitleText;
	private TextView topicMessageText;
	private ImageView changeDataImage;
	private TextView wantToSayText;
	private TextView friendAnswerText;
	private TextView callThemTitleView;
	private TextView callThemMessageView;
	private TextView callThemButton;
	/**
	 * These hold the latest values from the call-them setters. The button handler reads them when
	 * clicked, not when it is attached.
	 */
	String callThemTitle, callThemMessage, callThemUrl;

	public ViewCommunityPost(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewCommunityPost(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context);
	}

	public ViewCommunityPost(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The layout must be inflated before findViews, because every findViewById lookup searches
		// the children this call adds.
		LayoutInflater.from(context).inflate(R.layout.view_community_post, this);
		this.context = context;

		findViews();
		initListeners();
	}

	private void findViews() {
		sealTagImage = (ImageView) findViewById(R.id.ivPostSealTag);
		contentText = (TextView) findViewById(R.id.tvCommunitContent);
		topText = (TextView) findViewById(R.id.tvPostTop);
		nickNameText = (TextView) findViewById(R.id.tvCommunityNickName);
		goodNumText = (TextView) findViewById(R.id.tvCommunityAttention);
		seeMeNumText = (TextView) findViewById(R.id.tvCommunitySeeMe);
		subjectTitleText = (TextView) findViewById(R.id.tvSubjectInfoTitle);
		replyTimeText = (TextView) findViewById(R.id.tvReplyTime);
		areaSubjectText = (TextView) findViewById(R.id.tvAreaSubject);
		headView = (RoundedImageView) findViewById(R.id.ivHeadView);
		genderXingzuoView = (ViewGenderAndXingzuo) findViewById(R.id.mViewGenderAndXingzuo);
		pictureView = (CommunityPicture) findViewById(R.id.mCommunityPicture);
		rootLayout = (RelativeLayout) findViewById(R.id.llItemRoot);

		postTypeLayout = (LinearLayout) findViewById(R.id.llPostTypeCntent);

		postTypeActivityText = (TextView) findViewById(R.id.tvPostTypeActivity);

		activityLayout = (LinearLayout) findViewById(R.id.llPostActivity);
		topicContentLayout = (RelativeLayout) findViewById(R.id.llTopicContent);
		callThemLayout = (LinearLayout) findViewById(R.id.llCallThem);

		topicTitleText = (TextView) findViewById(R.id.tvTopicTitle);
		topicMessageText = (TextView) findViewById(R.id.tvTopicMessage);
		changeDataImage = (ImageView) findViewById(R.id.ivChangeData);
		wantToSayText = (TextView) findViewById(R.id.tvWantToSay);
		friendAnswerText = (TextView) findViewById(R.id.tvFriendAnwser);

		callThemTitleView = (TextView) findViewById(R.id.tvCallThemTitle);
		callThemMessageView = (TextView) findViewById(R.id.tvCallThemMessage);
		callThemButton = (TextView) findViewById(R.id.tvCallThem);

	}

	private void initListeners() {

	}

	/**
	 * Type "0", null or empty is the plain card. "1" is the activity card with a yellow border,
	 * "2" shows the topic section and "3" shows the call-them section. Any other value changes
	 * nothing, so a reused view keeps the previous post's look.
	 */
	public void setPostType(String type) {
		if ("0".equals(type) || TextUtils.isEmpty(type)) {
			activityLayout.setVisibility(View.VISIBLE);
			topicContentLayout.setVisibility(View.GONE);
			callThemLayout.setVisibility(View.GONE);

			postTypeActivityText.setVisibility(View.GONE);
			postTypeLayout.setVisibility(View.VISIBLE);

			setRootBackground(R.drawable.rounded_rectangle_white);
		} else if ("1".equals(type)) {
			activityLayout.setVisibility(View.VISIBLE);
			topicContentLayout.setVisibility(View.GONE);
			callThemLayout.setVisibility(View.GONE);

			postTypeActivityText.setVisibility(View.VISIBLE);
			postTypeLayout.setVisibility(View.GONE);

			setRootBackground(R.drawable.rounded_rectangle_white_yellow_boder);
		} else if ("2".equals(type)) {
			activityLayout.setVisibility(View.GONE);
			topicContentLayout.setVisibility(View.VISIBLE);
			callThemLayout.setVisibility(View.GONE);

			setRootBackground(R.drawable.rounded_rectangle_white);
		} else if ("3".equals(type)) {
			activityLayout.setVisibility(View.GONE);
			topicContentLayout.setVisibility(View.GONE);
			callThemLayout.setVisibility(View.VISIBLE);

			setRootBackground(R.drawable.rounded_rectangle_white_yellow_boder);
		}
	}

	public void setUserHeader(String headurl) {
		AppUtils.loadImage(headView, headurl);
	}

	/**
	 * A null or empty name falls back to a default string resource. Any other name passes through
	 * CommonUtils.truncateTitle first.
	 */
	public void setUserName(String name) {
		if (TextUtils.isEmpty(name)) {
			nickNameText.setText(getResources().getString(R.string.community_default_name));
		} else {
			nickNameText.setText(CommonUtils.truncateTitle(name));
		}
	}

	public void setGenderAndXingzuo(String gender, String xingzuoId) {
		genderXingzuoView.bind(gender, xingzuoId);
	}

	public void setAreaSubject(String area, String subject) {
		// A null area or subject shows as the text "null", following Java string concatenation.
		areaSubjectText.setText(area + "" + "  |  " + subject);
	}

	public void setDefaultAreaSubject() {
		areaSubjectText.setText(getResources().getString(R.string.community_default_area) + "" + "  |  " + getResources().getString(R.string.community_default_subject));
	}

	/**
	 * isAd "0" shows formatDate in the normal reply-time color, and "1" shows time in the ad
	 * color. Any other value leaves the text and color unchanged.
	 */
	public void setReplyTime(String isAd, String formatDate, String time) {
		if ("0".equals(isAd)) {
			replyTimeText.setText(formatDate);
			replyTimeText.setTextColor(getResources().getColor(R.color.community_post_repytime_text_color));
		} else if ("1".equals(isAd)) {
			replyTimeText.setText(time);
			replyTimeText.setTextColor(getResources().getColor(R.color.community_post_ad_text_color));
		}

	}

	public void setPostContent(String content) {
		// Each call replaces the long-click listener, so rebinding does not stack handlers.
		SpannableString ss = new SpannableString(CommonUtils.buildLinkedText(context, content, true));
		contentText.setText(ss);
		contentText.setOnLongClickListener(new TextLongClickListener());
	}

	/**
	 * This returns the content TextView itself, so callers can attach their own listeners or
	 * position other views against it.
	 */
	public View getContentView() {
		return contentText;
	}

	/**
	 * A null or empty list hides the picture block. Otherwise the list, icon flag and width pass
	 * unchanged to CommunityPicture.
	 */
	public void setPictures(List<String> pictures, boolean showIcon, int width) {
		if (pictures == null) {
			pictureView.setVisibility(View.GONE);
		} else if (pictures.size() > 0) {
			pictureView.setVisibility(View.VISIBLE);
			pictureView.setPictures(pictures, showIcon, width);
		} else {
			pictureView.setVisibility(View.GONE);
		}
	}

	public void setTopicTag(String title, String topicId) {
		// Visibility depends on topicId, not title. With topicId "7" and title "exam", the tag
		// reads #exam# and a click opens SubjectClickListener with "7" and "exam".
		if (TextUtils.isEmpty(topicId)) {
			subjectTitleText.setVisibility(View.GONE);
		} else {
			subjectTitleText.setVisibility(View.VISIBLE);
			subjectTitleText.setText("#" + title + "#");
			subjectTitleText.setOnClickListener(new SubjectClickListener(context, topicId, title));
		}
	}

	/**
	 * An empty or null count shows "0" without calling formatCount. Any other string is formatted
	 * by CommonUtils.formatCount.
	 */
	public void setGoodNum(String num) {
		if (TextUtils.isEmpty(num)) {
			goodNumText.setText("0");
		} else {
			goodNumText.setText(CommonUtils.formatCount(num));
		}
	}

	public void setSeeMeNum(String num) {
		if (TextUtils.isEmpty(num)) {
			seeMeNumText.setText("0");
		} else {
			seeMeNumText.setText(CommonUtils.formatCount(num));
		}
	}

	/**
	 * When showFire is true, both the seal and the top label are hidden whatever the levels are.
	 * Otherwise fire_level "9" shows only the top label, and any other level shows a seal chosen
	 * from fire_level_update_time.
	 */
	public void setSealAndTop(String fire_level, String fire_level_update_time, boolean showFire) {
		if (showFire) {
			sealTagImage.setVisibility(View.GONE);
			topText.setVisibility(View.GONE);
		} else {
			if ("9".equals(fire_level)) {
				sealTagImage.setVisibility(View.GONE);
				topText.setVisibility(View.VISIBLE);
			} else {
				topText.setVisibility(View.GONE);
				// The seal index comes from fire_level_update_time, not fire_level. For example,
				// fire_level "3" with update time "5" hides the top label and shows the fifth
				// seal.
				if ("0".equals(fire_level_update_time)) {
					sealTagImage.setVisibility(View.GONE);
				} else {
					// An empty update time reaches setSealTag, which then does nothing, so the
					// seal keeps its previous visibility.
					setSealTag(fire_level_update_time);
				}
			}
		}
	}

	public void setRootBackground(int res) {
		rootLayout.setBackgroundResource(res);
	}

	public void setAvatarClickListener(String userId, String headUrl, String role) {
		headView.setOnClickListener(new UserClickListener(context, userId, headUrl, role));
	}

	public void setNickNameClickListener(String userId, String headUrl, String role) {
		nickNameText.setOnClickListener(new UserClickListener(context, userId, headUrl, role));
	}

	/**
	 * The root click handler is built from postId and postType alone. Each call replaces the
	 * earlier handler.
	 */
	public void setPostClickListener(String feedBlockType, String redirectType, String postId, String redirectPost, String redirectUrl, String postType) {
		rootLayout.setOnClickListener(new PostClickListener(postId, postType));
	}

	public void clearRootClickListener() {
		// Passing null removes the root handler, so the card stops reacting to taps.
		rootLayout.setOnClickListener(null);
	}

	/**
	 * This method and setContentActionListener both set the content text's click handler, so
	 * whichever runs last decides what a tap does.
	 */
	public void setContentClickListener(String feedBlockType, String redirectType, String postId, String redirectPost, String redirectUrl, String postType) {
		contentText.setOnClickListener(new PostClickListener(postId, postType));
	}

	public void setContentActionListener(String postId, String content, String postType) {
		contentText.setOnClickListener(new PostClickListener(postId, postType));
	}

	/**
	 * The level must be a decimal integer string, because Integer.parseInt throws on anything
	 * else. Levels 1 to 18 each map to their own seal drawable and make it visible. Any other
	 * number hides the seal, and an empty string changes nothing.
	 */
	private void setSealTag(String level) {
		if (!TextUtils.isEmpty(level))
			switch (Integer.parseInt(level)) {
			case 1:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_one);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 2:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_two);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 3:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_three);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 4:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_four);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 5:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_five);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 6:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_six);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 7:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_seven);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 8:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_eight);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 9:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_nine);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 10:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_ten);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 11:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_eleven);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 12:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_twelve);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 13:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_thirteen);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 14:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_fourteen);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 15:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_fifteen);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 16:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_sixteen);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 17:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_senventeen);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			case 18:
				sealTagImage.setImageResource(R.drawable.icon_post_seal_eighteen);
				sealTagImage.setVisibility(View.VISIBLE);
				break;
			// This branch covers 0, negative numbers and anything above 18.
			default:
				sealTagImage.setVisibility(View.GONE);
				break;
			}
	}

	public void setTopicTitle(String title) {
		topicTitleText.setText(title);
	}

	public void setTopicMessage(String message) {
		// The message is wrapped in typographic double quotes, so hello shows as “hello”.
		topicMessageText.setText("“" + message + "”");
	}

	/**
	 * Sends click type 0 for changeDataImage, 1 for wantToSayText and 2 for friendAnswerText, with
	 * postName and topicName in m and m1. Each handler replaces the one set by an earlier call.
	 */
	public void setPostActionListener(final OnPostClickListener listener, final ViewCommunityPost post, final String postId, final String postType, final String postName, final String topicName) {
		// The callback receives the post argument, which need not be this view. The last argument
		// is always null for these three clicks.
		changeDataImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onPostClick(post, 0, postId, postType, postName, topicName, null);
			}
		});

		wantToSayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onPostClick(post, 1, postId, postType, postName, topicName, null);
			}
		});

		friendAnswerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onPostClick(post, 2, postId, postType, postName, topicName, null);
			}
		});
	}

	/**
	 * Each view is null-checked before its handler is cleared, so this can run even if a lookup
	 * found nothing.
	 */
	public void clearActionListeners() {
		if (changeDataImage != null)
			changeDataImage.setOnClickListener(null);
		if (wantToSayText != null)
			wantToSayText.setOnClickListener(null);
		if (friendAnswerText != null)
			friendAnswerText.setOnClickListener(null);
	}

	/**
	 * The title is stored even when the view is missing, so the call-them click still reports it.
	 */
	public void setCallThemTitle(String title) {
		if (null != callThemTitleView)
			callThemTitleView.setText(title);

		callThemTitle = title;
	}

	public void setCallThemMessage(String message) {
		if (null != callThemMessageView)
			callThemMessageView.setText(message);
		callThemMessage = message;
	}

	/**
	 * The URL has no view of its own. It is used only as an argument to the click callback.
	 */
	public void setCallThemUrl(String url) {
		callThemUrl = url;
	}

	/**
	 * A new handler replaces any earlier one on the button. The listener must be non-null by the
	 * time the button is clicked.
	 */
	public void setCallThemClickListener(final OnPostClickListener listener) {
		callThemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Here the callback arguments carry different data. trackId gets the title, type
				// gets the message and m gets the URL, while view, m1 and m2 are null.
				listener.onPostClick(null, 3, callThemTitle, callThemMessage, callThemUrl, null, null);
			}
		});

	}

	/**
	 * clickType values 0 to 2 come from setPostActionListener and 3 comes from the call-them
	 * button. The meaning of each String argument depends on clickType.
	 */
	public interface OnPostClickListener {

		void onPostClick(ViewCommunityPost view, int clickType, String trackId, String type, String m, String m1, String m2);
	}
}
