/*
 * Shows a list of replies under a community post. setReplies clears the container and inflates one
 * row per reply through addReplyView. Each row's text comes from buildReplyText: a clickable,
 * coloured name prefix followed by emoji-rendered content. The name colour follows the author's
 * VIP level and the content colour depends on whether the author is the current user. The row
 * whose id matches currentSelectItemId gets a highlighted background. Tapping the name opens the
 * author's user center, and tapping the content calls the OnReplyListener with null.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.listener.OnReplyListener;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;

import java.util.List;

public class ViewMoreComentItem extends LinearLayout {
	private Context context;
	private LinearLayout replyContainer;
	private TextView moreReplyNum;
	private OnReplyListener replyClickListener;
	
	public ViewMoreComentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewMoreComentItem(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.view_community_morecoment_item, this);
		findViews();
	}
	private void findViews(){
		replyContainer = (LinearLayout)findViewById(R.id.llReplyContent);
		moreReplyNum=(TextView)findViewById(R.id.tvMoreReplyNum);
	}

	/**
	 * A null list or missing container leaves the view unchanged. Each row is built inside its own
	 * try, so one failing reply is skipped and the rest still show.
	 */
	public void setReplies(List<CommPostReplylModel> replyModlelList, String userId, String currentSelectItemId) {
		if(replyModlelList==null){
			return;
		}
		if(replyContainer==null){
			return;
		}
		replyContainer.removeAllViews();
		final int size = replyModlelList.size();
		for (int i = 0; i < size; i++) {
			try {
				addReplyView(replyModlelList.get(i),userId,currentSelectItemId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// The count label is hidden, but its text still gets the total number of replies passed
		// in.
		moreReplyNum.setVisibility(View.GONE);
		moreReplyNum.setText("更多"+size+"条回复……");
	}

	private void addReplyView(CommPostReplylModel item,String userId, String currentSelectItemId) {
		if (item == null) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.view_community_more_item, null);
		TextView contentText = (TextView) view.findViewById(R.id.content);

		// LinkMovementMethod is what lets the ClickableSpans get taps. The transparent highlight
		// stops a coloured block from showing over a pressed span.
		contentText.setHighlightColor(Color.TRANSPARENT);
		contentText.setMovementMethod(LinkMovementMethod.getInstance());

		final LinearLayout replyLayout=(LinearLayout)view.findViewById(R.id.llReplyReplyContent);
		// A null or empty selection id means no row is highlighted.
		if(TextUtils.isEmpty(currentSelectItemId)){
			replyLayout.setBackgroundColor(Color.TRANSPARENT);
		}else if(currentSelectItemId.equals(item.id)){
			replyLayout.setBackgroundResource(R.drawable.rounded_rectangle_detail_selected_yellow);
		}else {
			replyLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		// These defaults apply when the reply has no user: the placeholder name, grey colours and
		// no clickable profile.
		String replyNameTemp="未知";
		int replyNameColor = R.color.color_666666;
		int replyTextColor = R.color.color_999999;
		final UserInfoModelNew userModel;
		if (!AppUtils.isCollectionEmpty(item.user)) {
			userModel = item.user.get(0);
			// Names over five characters are cut to five plus "..." and a full-width colon, so
			// "abcdefgh" becomes "abcde...：".
			if (userModel.nickname.length() > 5) {
				replyNameTemp = userModel.nickname.substring(0, 5)+"...：";
			}else {
				replyNameTemp = userModel.nickname+"：";
			}
			if (!AppUtils.isCollectionEmpty(userModel.vip_info)) {
				// Only vip_level "100" gets the svip colour, and any other VIP entry gets the
				// plain VIP colour. A user without vip_info keeps grey.
				if ("100".equals(userModel.vip_info.get(0).vip_level)) {
					replyNameColor = R.color.text_svip;
				}else {
					replyNameColor = R.color.text_vip;
				}
			}else {
				replyNameColor = R.color.color_666666;
			}
			
			// userId must be non-null here. If it is null, the exception is caught in setReplies
			// and this row is skipped.
			if (userId.equals(userModel.user_id)) {
				replyTextColor = R.color.community_post_reply_self_color;
			}else {
				replyTextColor = R.color.community_post_reply_other_color;
			}
		} else {
			// userModel is final because the name span's click handler captures it. When it is
			// null, tapping the name does nothing.
			userModel=null;
		}
		
		contentText.setText(buildReplyText(userModel,replyNameTemp,replyNameColor,item.content,replyTextColor));
		contentText.setOnLongClickListener(new TextLongClickListener());
		replyContainer.addView(view);
	}
	/**
	 * Both colour arguments are resource ids, resolved with getResources when the text is drawn.
	 */
	private SpannableStringBuilder buildReplyText(final UserInfoModelNew userModel, String replyNameTemp, final int replyNameColor, String replycotent, final int finalContentColor) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		SpannableString sbReplyName = new SpannableString(replyNameTemp);
		sbReplyName.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// The ClickableSpan's draw colour and the ForegroundColorSpan below use the same
				// colour. updateDrawState also removes the default link underline.
				ds.setColor(getResources().getColor(replyNameColor));
				ds.setUnderlineText(false);
			}
			
			@Override
			public void onClick(View widget) {
				if(userModel!=null){
					AppUtils.openUserCenter(context,userModel.user_id,userModel.avatar,userModel.role);
				}
			}
		}, 0, replyNameTemp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sbReplyName.setSpan(new ForegroundColorSpan( getResources().getColor(replyNameColor)),
                0, replyNameTemp.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE );
		builder.append(sbReplyName);
		Spannable sbReplyContent = EmojiSpannableUtils.toEmojiSpannable(replycotent,false);
		sbReplyContent.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(finalContentColor));
				ds.setUnderlineText(false);
			}
			@Override
			public void onClick(View widget) {
				if(replyClickListener!=null){
					// The listener always gets null, so it cannot tell which reply was tapped from
					// this argument.
					replyClickListener.onReplyClick(null);
				}
			}
		}, 0, replycotent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sbReplyContent.setSpan(new ForegroundColorSpan( getResources().getColor(finalContentColor)),
                0, replycotent.length(), Spannable. SPAN_EXCLUSIVE_EXCLUSIVE );
		builder.append(sbReplyContent);
		return builder;
	}
	public void setOnReplyClickListener(OnReplyListener replyListener) {
		this.replyClickListener = replyListener;
	}

}
