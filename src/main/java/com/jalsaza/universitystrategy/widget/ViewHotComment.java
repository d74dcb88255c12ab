/*
 * Renders one reply in a post's comment list, with author info, floor number, like count,
 * pictures, nested replies and a delete icon, and routes taps on it. A caller registers its
 * listeners, then calls bindReply. That call stores the reply, its list position and the two
 * target ids that later clicks reuse, and fills the child views. Taps go through onClick: a root
 * or content tap either opens MoreReplyActivity (when position is -1) or goes to the reply
 * listener, like taps go to the attention listener, and delete taps post a request whose success
 * is reported back by position. Requests are tagged with this view's toString so
 * onDetachedFromWindow can cancel them.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.MoreReplyActivity;
import com.jalsaza.universitystrategy.base.BasePostDetailActivity;
import com.jalsaza.universitystrategy.listener.OnReplyListener;
import com.jalsaza.universitystrategy.model.interfaceModel.CommPostReplylModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.TextLongClickListener;
import com.jalsaza.universitystrategy.utils.UserClickListener;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for its tappable children and as the reply listener of its nested
 * reply list, so both kinds of tap end in this class.
 */
public class ViewHotComment extends LinearLayout implements View.OnClickListener,OnReplyListener{

	
	private TextView tvNick;
	private ImageView iv_gender;
	private TextView nameView;
	private NetImageView2 sdvHeadIcon;
	private ViewMoreComentItem mViewMoreComentItem;
	private LinearLayout llRepleyReplyContent;
	private TextView tvItemCommunitFloorNum;
	private TextView textView;
	private TextView ttime;
	private CommPostReplylModel replyModel;
	/**
	 * List position given by the caller. A value of -1 makes a root or content tap open
	 * MoreReplyActivity instead of calling the reply listener. The value is passed back unchanged
	 * in delete and like callbacks.
	 */
	private int position;

	private CommunityPicture mPicture2;
	private ImageView iv_post_delete;

	private OnAttentionClickListener mAttentionListener;
	private ImageView ivCommunityAttention;
	private TextView tvCommunityItemAttention;
	private LinearLayout llAttention;
	private OnReplyDeleteListener mDeleteListener;
	private OnReplyListener mReplyClickListener;
	private TextView tvMoreReply;
	/**
	 * Ids of the reply and nested reply the screen was opened for. A matching reply id hides the
	 * floor number, and both ids are forwarded as extras when MoreReplyActivity is opened.
	 */
	private String intentReplyId;
	private String intentReplyReplyId;
	private ImageView tv_reply_user_tag;//用户标记


	public ViewHotComment(Context context) {
		this(context, null);
	}

	public ViewHotComment(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public ViewHotComment(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);

	}
	
	private void initView(final Context context) {
		// Inflating with this as root attaches the layout to this widget, so the returned view is
		// this widget and every lookup below searches its children.
		View view = inflate(context, R.layout.adapter_community_postdetail, this);
		nameView = (TextView) view.findViewById(R.id.tvItemCommunityNickName);
		textView = (TextView)view.findViewById(R.id.tvItemCommunitContent);
		llRepleyReplyContent = (LinearLayout) view.findViewById(R.id.llRepleyReplyContent);
		ttime = (TextView) view.findViewById(R.id.tvItemCommunitReplyTime);
		tvNick =  (TextView) view.findViewById(R.id.tv_user_area);//毕业年级
		sdvHeadIcon = (NetImageView2) view.findViewById(R.id.ivHeadView);
		mViewMoreComentItem = (ViewMoreComentItem) view.findViewById(R.id.mViewCoummunityMoreComentItem);
		tvItemCommunitFloorNum = (TextView) view.findViewById(R.id.tvItemCommunitFloorNum);
		tv_reply_user_tag = (ImageView) view.findViewById(R.id.tv_reply_user_tag);//标记
		mPicture2 =(CommunityPicture) view.findViewById(R.id.mReplyPicture);//回复图片
		iv_post_delete = (ImageView) view.findViewById(R.id.iv_post_delete);
		ivCommunityAttention =  (ImageView) view.findViewById(R.id.ivCommunityAttention);
		tvCommunityItemAttention = (TextView) view.findViewById(R.id.tvCommunityItemAttention);
		llAttention = (LinearLayout) view.findViewById(R.id.llAttention);
		iv_gender = (ImageView) view.findViewById(R.id.iv_gender);
		tvMoreReply = (TextView) view.findViewById(R.id.tvMoreReply);
		tvMoreReply.setOnClickListener(this);
		view.findViewById(R.id.llViewRoot).setOnClickListener(this);
		view.findViewById(R.id.tvItemCommunitContent).setOnClickListener(this);
		// Taps on nested replies come back through onReplyClick.
		mViewMoreComentItem.setOnReplyClickListener(this);
	}


	
	/**
	 * Stores the state that onClick needs later, then fills the views. Calling bindReplyContent
	 * alone updates the views but keeps the old position, model and target ids for clicks.
	 */
	public void bindReply(int position,String intentpostUserId, boolean isSameUser, String intentReplyId, String intentReplyReplyId, CommPostReplylModel model){
		this.replyModel = model;
		this.position = position;
		this.intentReplyId = intentReplyId;
		this.intentReplyReplyId = intentReplyReplyId;
		bindReplyContent(intentpostUserId,isSameUser,intentReplyId,intentReplyReplyId,model);
	}
	
	public void bindReplyContent(String intentpostUserId,boolean isSameUser,String intentReplyId,String intentReplyReplyId,CommPostReplylModel model) {
		// A null model or one with no id leaves every view as it was, so a reused row keeps the
		// previous reply's content.
		if(model == null || TextUtils.isEmpty(model.id)){
			return;
		}
		llAttention.setOnClickListener(this);//赞
		// With isSameUser set, the trash icon is shown when the signed-in user wrote the post or
		// is the first listed author of the reply. The model is stored as the icon's tag so
		// onClick deletes that exact reply.
		if(isSameUser){
			if(SpUtils.getUserId().equals(intentpostUserId)){//帖子属于自己
				iv_post_delete.setVisibility(View.VISIBLE);
				iv_post_delete.setTag(model);
				iv_post_delete.setOnClickListener(this);
			}else if(!AppUtils.isCollectionEmpty((model.user))){//回复属于自己
				String userId = model.user.get(0).user_id;
				if(userId.equals(SpUtils.getUserId())){
					iv_post_delete.setVisibility(View.VISIBLE);
					iv_post_delete.setTag(model);
					iv_post_delete.setOnClickListener(this);
				}else {
					iv_post_delete.setVisibility(View.INVISIBLE);
				}
			}else {
				iv_post_delete.setVisibility(View.INVISIBLE);
			}
		}else{
			iv_post_delete.setVisibility(View.INVISIBLE);
			iv_post_delete.setOnClickListener(null);
		}

		// The reply the screen was opened for shows no floor label; others read like "3楼" for
		// floor_num 3.
		if(model.id.equals(intentReplyId)){
			tvItemCommunitFloorNum.setText("");
			tvItemCommunitFloorNum.setVisibility(View.INVISIBLE);
		}else{
			tvItemCommunitFloorNum.setText(model.floor_num+"楼");
			tvItemCommunitFloorNum.setVisibility(View.VISIBLE);
		}
		//显示更多回复
		if(!isSameUser){
			// Shows the count beyond two, e.g. hot_reply_total 5 gives "更多3条回复...". A total of 2
			// or less, or isSameUser, hides the link.
			if(model.hot_reply_total > 2){
				tvMoreReply.setText("更多"+(model.hot_reply_total-2)+"条回复...");
				tvMoreReply.setVisibility(View.VISIBLE);
			}
			else{
				tvMoreReply.setVisibility(View.GONE);
			}
		}else{
			tvMoreReply.setVisibility(View.GONE);
		}
		
		ttime.setText(CommonUtils.formatShortDateTime(model.reply_time));

		//处理表情
		 textView.setText(EmojiSpannableUtils.toEmojiSpannable(model.content, false));

		//赞  字样显示
		if(TextUtils.isEmpty(model.good_num)){
			tvCommunityItemAttention.setText("赞");
		}else
			if("0".equals(model.good_num))
			{
				tvCommunityItemAttention.setText("赞");
			}else{
				tvCommunityItemAttention.setText(CommonUtils.formatCount(model.good_num));
			}
		
		if(!AppUtils.isCollectionEmpty(model.img))//有传图片
		{
			mPicture2.setVisibility(View.VISIBLE);
			// setHorizontalMargin returns the picture grid, so the image list is set on it in the
			// same chain.
			mPicture2.setHorizontalMargin(AppUtils.dpToPx(62.0F)).setPicData(model.img);//显示图片
		}else{
			mPicture2.setVisibility(View.GONE);;
		}

		if(!AppUtils.isCollectionEmpty(model.reply))
		{
			llRepleyReplyContent.setVisibility(View.VISIBLE);
			// Nested replies are drawn by the child list, which also receives the post author id
			// and the target nested reply id.
			mViewMoreComentItem.setReplies(model.reply,intentpostUserId,intentReplyReplyId);
		} else {
			llRepleyReplyContent.setVisibility(View.GONE);
		}

		sdvHeadIcon.setDefaultImageResId(R.drawable.topic_default_header_icon);
		if(!AppUtils.isCollectionEmpty(model.user)){
			UserInfoModelNew userInfoModel = model.user.get(0);
			nameView.setText(userInfoModel.nickname);
			// Any gender other than "1", including empty or null, gets the female icon.
			if("1".equals(userInfoModel.gender))
				iv_gender.setImageResource(R.drawable.ic_feed_man);
			else
				iv_gender.setImageResource(R.drawable.ic_feed_woman);
			sdvHeadIcon.setImageUrl(userInfoModel.avatar);

			CommonUtils.setRoleTextColor(null,nameView,userInfoModel);
			CommonUtils.setVipIcon(tv_reply_user_tag,userInfoModel,ViewHotComment.this);



			// A missing graduation year falls back to the current calendar year, so the label
			// always ends in 级.
			if(TextUtils.isEmpty(userInfoModel.graduation_year)){
				tvNick.setText(Calendar.getInstance().get(Calendar.YEAR)+"级");
			}else{
				tvNick.setText(userInfoModel.graduation_year+"级");
			}
			// Replies by the post's author get the self colour; everyone else gets the other
			// colour.
			if(userInfoModel.user_id.equals(intentpostUserId))
			{
				textView.setTextColor(CommonUtils.getAppColor(R.color.community_post_reply_self_color));
			}else {
				textView.setTextColor(CommonUtils.getAppColor(R.color.community_post_reply_other_color));
			}

			nameView.setOnClickListener(new UserClickListener(getContext(),userInfoModel));
			sdvHeadIcon.setOnClickListener(new UserClickListener(getContext(),userInfoModel));
			textView.setOnLongClickListener(new TextLongClickListener());
		} else {
			// Without user data the name reads 未知 and the year label uses the current year.
			textView.setTextColor(CommonUtils.getAppColor(R.color.community_post_reply_other_color));
			nameView.setText("未知");
			tvNick.setText(Calendar.getInstance().get(Calendar.YEAR)+"级");
		}
	}

	/**
	 * 隐藏垃圾桶
     */
	public void hideDeleteButton(){
		iv_post_delete.setVisibility(INVISIBLE);
		iv_post_delete.setOnClickListener(null);
	}

	/**
	 * Sends the delete request for one reply. The position is captured so the listener can remove
	 * the matching row.
	 */
	private void deleteReply(String postId,String replyId,final int position){
		String url = AppConstants.DELETE_REPLY_URL;
		Map<String, String> params = new HashMap<>();
		params.put("post_id", postId );
		params.put("reply_id", replyId );
		params.put("uid", SpUtils.getUserId());
		// gkptoken is derived from the signed-in user id by AppUtils.computeUserToken.
		params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));
		HttpUtils.getInstance().request(url, params, new ResponseListener() {

			@Override
			public void onResponse(String response) {
				InterfaceResponseBase responseBase = HttpUtils.fromJson(response, InterfaceResponseBase.class);
				// Only state "1" counts as success. A null parse result or any other state shows
				// 删除失败, which needs the context to be an Activity.
				if(responseBase != null && "1".equals(responseBase.state) ){
					if(mDeleteListener != null){
						mDeleteListener.onReplyDeleted(position);
					}
				}else{
					CommonUtils.showErrorTip((Activity)getContext(), "删除失败");
				}

			}
		}).setTag(this.toString());
	}

	//赞
	public void setOnAttentionClickListener(OnAttentionClickListener listener){
		this.mAttentionListener = listener;
	}

	public void setOnReplyDeleteClickListener(OnReplyDeleteListener listener){
		this.mDeleteListener = listener;
	}

	public void setOnReplyClickListener(OnReplyListener mReplyClickListener) {
		this.mReplyClickListener = mReplyClickListener;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llViewRoot:
		case R.id.tvItemCommunitContent: {
			// Position -1 opens the full reply thread, carrying the post id, this reply's id and
			// both target ids. Otherwise the tap goes to the reply listener if one is set.
			if (position == -1 && replyModel != null) {
				getContext().startActivity(
						new Intent(getContext(), MoreReplyActivity.class).putExtra("post_id", replyModel.post_id).putExtra("reply_id", replyModel.id).putExtra("intentReplyId", intentReplyId).putExtra("intentReplyReplyId", intentReplyReplyId));
			} else {
				if (mReplyClickListener != null && replyModel != null) {
					mReplyClickListener.onReplyClick(replyModel);
				}
			}
		}
			break;
			case R.id.iv_post_delete:{
				//需要是 VIP权限才可删除
				CommPostReplylModel replylModel =(CommPostReplylModel)v.getTag();
				if(AppUtils.hasVipInfo()) {
					if (replyModel != null && replylModel != null)
						deleteReply(replyModel.post_id, replylModel.id,position);
				}else{
					// Non-members get a dialog instead. The context must be a
					// BasePostDetailActivity, because that activity's progress dialog is reused
					// here.
					LoadingDialog dialog = ((BasePostDetailActivity)(getContext())).getProgressDialog();
					dialog.setType(0);
					dialog.setContent("提示", "这是会员专享特权，只有会员才能删除评论哦");
					dialog.setConfirmText("开通会员").setConfirmListener(new LoadingDialog.OnDialogClickListener() {
						@Override
						public void onClick(LoadingDialog p1, int p2) {
							p1.dismiss();
							//开通会员
							getContext().startActivity(new Intent(getContext(), BrowserActivity.class).putExtra("BROWSER_URL_INFO", AppConstants.VIP_PAGE_URL).putExtra("showRight", false));
						}
					}).setCancelText("知道啦").show();
				}
			}
			break;
			// Opens the VIP link stored in SpUtils in the in-app browser.
			case R.id.tv_reply_user_tag:{
				//用户标记
				getContext().startActivity(
						new Intent(getContext(), BrowserActivity.class).putExtra("BROWSER_URL_INFO", SpUtils.getVipUrl()));
			}
			break;
			case R.id.llAttention:{
				if(mAttentionListener != null && replyModel != null){
					// Passes the count text and icon so the listener can update the like display
					// in place.
					mAttentionListener.onAttentionClick(position,replyModel.post_id,replyModel.id,tvCommunityItemAttention,ivCommunityAttention);
				}
			}
			break;
			case R.id.tvMoreReply:{
				// Opens the same thread screen as a root tap does at position -1, whatever the
				// stored position is.
				if(replyModel != null){
					getContext().startActivity(
							new Intent(getContext(), MoreReplyActivity.class).putExtra("post_id", replyModel.post_id).putExtra("reply_id", replyModel.id).putExtra("intentReplyId", intentReplyId).putExtra("intentReplyReplyId", intentReplyReplyId)
					);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onReplyClick(CommPostReplylModel model) {
		// The nested model argument is not forwarded; the listener always gets this row's
		// top-level reply.
		if (mReplyClickListener != null && replyModel != null) {
			mReplyClickListener.onReplyClick(replyModel);
		}
	}

	/**
	 * Implemented by the host to handle likes; the position, post id and reply id identify the
	 * reply.
	 */
	public interface OnAttentionClickListener {
		void onAttentionClick(int position,String postId, String replyId, TextView textView,
												 ImageView imageView);
	}

	/**
	 * Called only after the server confirms deletion, with the position stored at bind time.
	 */
	public interface OnReplyDeleteListener{
		void onReplyDeleted(int atPosition);
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels every request tagged with this view's toString, so a pending delete response no
		// longer reaches a detached view.
		HttpUtils.getInstance().cancelRequests(this.toString());
	}

}
