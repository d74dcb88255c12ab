/*
 * Shows a list of videos, each row displaying either its purchase count or its gold prices
 * depending on whether the user already has access. A tap on an owned video opens the player
 * screen. A tap on any other video builds a purchase dialog whose button sends a buy request. On
 * success the video is marked owned in memory and only its row is rebound. selectedVideo is set on
 * each tap and read later by both the dialog and the response callback.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.RecordVideoActivity;
import com.jalsaza.universitystrategy.activity.VideoChannelActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.VideoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoChannelAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private VideoChannelActivity activity;
	private ArrayList<VideoModel> videos;
	private Dialog permissDialog;
	/**
	 * Holds the most recently tapped video. The dialog text, the request's vid and the success
	 * update all read this field.
	 */
	private VideoModel selectedVideo;
	/**
	 * User info is read once at construction, so the VIP pricing choices below use this snapshot.
	 */
	private final UserInfoModelNew user;

	public VideoChannelAdapter(VideoChannelActivity activity, ArrayList<VideoModel> videos) {
		this.activity = activity;
		this.videos = videos;
		this.user = SpUtils.getUserInfo();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		LayoutInflater inflater = activity.getLayoutInflater();
		return new VideoViewHolder(inflater.inflate(R.layout.item_video_channel, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindViewHolder((VideoViewHolder) viewHolder, position);
	}

	private void bindViewHolder(VideoViewHolder viewHolder, int position) {
		VideoModel video = videos.get(position);
		viewHolder.title.setText(video.name);
		viewHolder.thumbnail.setDefaultImageResId(R.drawable.empty_photo);
		viewHolder.thumbnail.setImageUrl(video.img);
		if ("1".equals(video.permiss)) {
			// lookNums and buyPrice swap visibility in a recycled row, and the swap happens only
			// when the other view is currently shown.
			if (viewHolder.buyPrice.getVisibility() == View.VISIBLE) {
				viewHolder.buyPrice.setVisibility(View.GONE);
				viewHolder.lookNums.setVisibility(View.VISIBLE);
			}
			viewHolder.lookNums.setText(video.buy_num);
			viewHolder.buyStatus.setSelected(true);
			viewHolder.buyStatus.setText("已购买");
			viewHolder.buyStatus.setSelected(true);
		} else {
			if (viewHolder.lookNums.getVisibility() == View.VISIBLE) {
				viewHolder.lookNums.setVisibility(View.GONE);
				viewHolder.buyPrice.setVisibility(View.VISIBLE);
			}
			viewHolder.buyStatus.setSelected(false);
			// Top VIP users see the svip price on the status label and the regular price beside
			// it. Other users see the reverse.
			if (AppUtils.isTopVip(user)) {
				viewHolder.buyStatus.setText(video.svip_gold + "金砖");
				viewHolder.buyPrice.setText("非svip:" + video.permiss_gold);
			} else {
				viewHolder.buyPrice.setText("svip会员价:" + video.svip_gold);
				viewHolder.buyStatus.setText(video.permiss_gold + "金砖");
			}
		}
		// The tag carries the model to onClick, letting the adapter act as the single listener for
		// all rows.
		viewHolder.itemView.setTag(video);
		viewHolder.itemView.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	@Override
	public void onClick(View view) {
		selectedVideo = (VideoModel) view.getTag();
		if ("1".equals(selectedVideo.permiss)) {
			activity.startActivity(new Intent(activity, RecordVideoActivity.class).putExtra("video_model", selectedVideo));
		} else {
			showPermissionDialog();
		}
	}

	private void showPermissionDialog() {
		// A new dialog is built for every tap on a video the user does not own, replacing the
		// previous reference.
		permissDialog = new Dialog(activity, R.style.mydialog_dialog);
		permissDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		permissDialog.setContentView(R.layout.popup_xiaozu_no_permiss);
		TextView tvNotice = (TextView) permissDialog.findViewById(R.id.tvPremissNotice);
		// permiss_alert is rendered as HTML markup.
		tvNotice.setText(Html.fromHtml(selectedVideo.permiss_alert));
		TextView btnBuy = (TextView) permissDialog.findViewById(R.id.tvPremissBuy);
		if (AppUtils.isTopVip(user)) {
			btnBuy.setText(selectedVideo.svip_gold + "金砖开通");
		} else {
			btnBuy.setText(selectedVideo.permiss_gold + "金砖开通");
		}
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (permissDialog != null) {
					permissDialog.dismiss();
					permissDialog.cancel();
				}
				final String url = AppConstants.VIDEO_BUY_URL;
				HashMap<String, String> param = new HashMap<>();
				param.put("uid", user.user_id);
				// The request carries the user id, a token computed from that id, and the video
				// id.
				param.put("gkptoken", AppUtils.computeUserToken(user.user_id));
				param.put("vid", selectedVideo.id);
				HttpUtils.getInstance().request(url, param, new ResponseListener() {
					@Override
					public void onResponse(String response) {
						StrRspModel strRspModel = HttpUtils.parseJson(response, StrRspModel.class);
						if (strRspModel == null) {
							CommonUtils.showErrorTip(activity, R.string.info_json_error);
						} else if ("91".equals(strRspModel.errcode)) {
							activity.showGoldNotEnoughDialog();
						} else if ("1".equals(strRspModel.state)) {
							// Flipping permiss locally and notifying just that row rebinds it into
							// the owned state without reloading the list.
							selectedVideo.permiss = "1";
							CommonUtils.showSnackbar(activity, strRspModel.res, PromptType.SUCCESS);
							notifyItemChanged(videos.indexOf(selectedVideo));
						} else {
							CommonUtils.showErrorTip(activity, strRspModel.errmsg);
						}
					}
				});
			}
		});
		permissDialog.show();
	}


	/**
	 * Caches one row's views at creation. For the current top VIP user, the price text is struck
	 * through, because for that user it shows the regular price.
	 */
	private static class VideoViewHolder extends RecyclerView.ViewHolder {

		NetImageView2 thumbnail;
		TextView lookNums;
		TextView buyPrice;
		TextView buyStatus;
		TextView title;

		VideoViewHolder(View itemView) {
			super(itemView);
			thumbnail = (NetImageView2) itemView.findViewById(R.id.niv_video_thumb);
			lookNums = (TextView) itemView.findViewById(R.id.tv_look_nums);
			buyPrice = (TextView) itemView.findViewById(R.id.tv_buy_price);
			buyStatus = (TextView) itemView.findViewById(R.id.tv_buy_status);
			title = (TextView) itemView.findViewById(R.id.tv_video_title);
			thumbnail.setCornerRadius(AppUtils.dpToPx(5f), AppUtils.dpToPx(5f), 0f, 0f);
			if (AppUtils.isCurrentUserTopVip()) {
				// setFlags replaces all paint flags with only these two.
				buyPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}
		}
	}
}
