/*
 * Renders a post's replies as one inflated row each inside replyContent. setReplies clears the
 * rows and adds one per reply. addReplyItem highlights a row when the reply's id equals
 * compareUserId and colors the content by whether the reply's first user created the post. A "more
 * replies" label is filled with the reply count but left hidden.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.jalsaza.universitystrategy.utils.UserClickListener;

import java.util.List;

public class ViewCoummunityMoreComentItem extends LinearLayout {

	private Context context;

	private TextView moreReplyNumText;
	private LinearLayout replyContent;

	public ViewCoummunityMoreComentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewCoummunityMoreComentItem(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_community_morecoment_item, this);

		findViews();
	}

	private void findViews() {
		replyContent = (LinearLayout) findViewById(R.id.llReplyContent);
		moreReplyNumText = (TextView) findViewById(R.id.tvMoreReplyNum);
	}

	/**
	 * A null list, or a missing replyContent, returns without clearing, so the rows from the
	 * previous call stay on screen.
	 */
	public void setReplies(List<CommPostReplylModel> replies, String postCreateUserId, String compareUserId) {
		if (replies != null && replyContent != null) {
			replyContent.removeAllViews();

			int size = replies.size();
			for (int i = 0; i < size; i++) {
				addReplyItem(replies.get(i), 0, postCreateUserId, compareUserId);
			}

			// The label is hidden, but its text is still set from the count. For example, 4
			// replies give 更多4条回复…….
			moreReplyNumText.setVisibility(View.GONE);
			moreReplyNumText.setText("更多" + size + "条回复……");
		}
	}

	/**
	 * type is an index into model.user, and the only caller passes 0. postCreateUserId must be
	 * non-null whenever a reply has users, because equals is called on it.
	 */
	private void addReplyItem(CommPostReplylModel model, int type, String postCreateUserId, String compareUserId) {
		View v = LayoutInflater.from(context).inflate(R.layout.view_community_more_item, null);
		TextView firstLayoutName = (TextView) v.findViewById(R.id.name);
		TextView firstLayoutContent = (TextView) v.findViewById(R.id.content);
		LinearLayout llContent = (LinearLayout) v.findViewById(R.id.llReplyReplyContent);
		// compareUserId is matched against the reply's id field. With compareUserId "42" and
		// model.id "42", the row gets the rounded yellow background, and every other row gets the
		// plain background color.
		if (TextUtils.isEmpty(compareUserId)) {
			llContent.setBackgroundResource(R.color.medal_rank_trslante_bg);
		} else {
			if (compareUserId.equals(model.id)) {
				llContent.setBackgroundResource(R.drawable.rounded_rectangle_detail_selected_yellow);
			} else {
				llContent.setBackgroundResource(R.color.medal_rank_trslante_bg);
			}
		}

		// If a reply has a null or empty user list, the name keeps its inflated text and the
		// content uses the "other" color.
		if (model.user != null) {
			if (model.user.size() >= 1) {

				// The size check above makes index 0 valid. Any larger type would need model.user
				// to hold more entries.
				UserInfoModelNew firstUserModel = model.user.get(type);

				firstLayoutName.setText(CommonUtils.truncateTitle(firstUserModel.nickname) + ":");

				firstLayoutName.setOnClickListener(new UserClickListener(context, firstUserModel.user_id, firstUserModel.avatar, firstUserModel.role));

				// Replies written by the post's creator use the self color, and all others use the
				// other color.
				if (postCreateUserId.equals(firstUserModel.user_id)) {
					firstLayoutContent.setTextColor(getResources().getColor(R.color.community_post_reply_self_color));
				} else {
					firstLayoutContent.setTextColor(getResources().getColor(R.color.community_post_reply_other_color));
				}
			} else {
				firstLayoutContent.setTextColor(getResources().getColor(R.color.community_post_reply_other_color));
			}
		} else {
			firstLayoutContent.setTextColor(getResources().getColor(R.color.community_post_reply_other_color));
		}

		// The false flag passed to buildLinkedText differs from the true used for post content in
		// ViewCommunityPost.
		SpannableString ss = new SpannableString(CommonUtils.buildLinkedText(context, model.content, false));

		firstLayoutContent.setText(ss);
		firstLayoutContent.setOnLongClickListener(new TextLongClickListener());

		replyContent.addView(v);
	}
}
