/*
 * Deprecated list card for one live session, showing cover, title, description, join count, price
 * or SVIP label, teacher name and subject. It also shows a status icon and either a status text or
 * a start time, chosen by live_status_code. setData reads all of this from a LiveListModel, and
 * tapping the top row opens the teacher's page.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;

@Deprecated
public class ViewLiveItem2 extends LinearLayout{

	private NetImageView2 coverView;
	private TextView titleView,infoView,nameView,joinNumView,priceView,statusView,subjectLabel,timeView;
	private LinearLayout topLayout;
	private ImageView statusIcon;


	/**
	 * Only the XML-inflation constructor exists, so this item is created from layouts.
	 */
	public ViewLiveItem2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	private void initView(Context ctx) {
		LayoutInflater.from(ctx).inflate(R.layout.view_live_item2, this);
		findViews();
	}

	private void findViews() {
		coverView = (NetImageView2)findViewById(R.id.ivLivePic);
		nameView = (TextView)findViewById(R.id.tvLiveName);
		infoView = (TextView)findViewById(R.id.tvInfo);
		titleView = (TextView)findViewById(R.id.tvLiveTitle);
		timeView = (TextView)findViewById(R.id.tvTime);
		joinNumView = (TextView)findViewById(R.id.tvJoinNum);
		priceView = (TextView)findViewById(R.id.tvPrice);
		statusView = (TextView)findViewById(R.id.tvLiveStatus);
		topLayout = (LinearLayout)findViewById(R.id.llTopLayout);
		subjectLabel = (TextView)findViewById(R.id.tvSubjectLabel);
		statusIcon = (ImageView)findViewById(R.id.ivLiveStatus);

	}

	public void setData(LiveListModel liveModel){
		coverView.setDefaultImageResId(R.drawable.empty_pic);
		coverView.setOval(true);
		coverView.setImageUrl(liveModel.icon);
		titleView.setText(liveModel.title);
		infoView.setText(liveModel.content);
		joinNumView.setText(buildJoinText(liveModel.view_num));
		// vip_level "1" shows a bold SVIP label instead of a price; otherwise the price is
		// followed by 金砖.
		if("1".equals(liveModel.vip_level)){//svip专场
			priceView.getPaint().setFakeBoldText(true);
			priceView.setText("SVIP专场");
		}else{
			priceView.getPaint().setFakeBoldText(false);
			priceView.setText(liveModel.price+"金砖");
		}

		// The teacher name and its click target are set only when the first user exists; otherwise
		// these views keep their earlier values.
		if(!AppUtils.isCollectionEmpty(liveModel.user)&&liveModel.user.get(0)!=null){
			nameView.setText(CommonUtils.truncateTitle(liveModel.user.get(0).nickname));
			topLayout.setOnClickListener(new TeacherCenterClickListener(liveModel.user.get(0)));
		}
		if(!AppUtils.isCollectionEmpty(liveModel.live_subject)&&liveModel.live_subject.get(0)!=null){
			subjectLabel.setText(liveModel.live_subject.get(0).name);
		}
		// Codes 0 and 1 use the preview icon, with 1 showing the status text and 0 the formatted
		// start time. Code 2 uses the live icon, and 3 hides the icon and shows the status text.
		// Any other code leaves these views as they were.
		switch (liveModel.live_status_code) {
		case "0": // 预告
		case "1":

			statusIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.icon_state_yugao);
			if(liveModel.live_status_code.equals("1"))
			{
				statusView.setVisibility(View.VISIBLE);//状态
				statusView.setText(liveModel.live_status);
				timeView.setVisibility(View.GONE);//时间
			}else if(liveModel.live_status_code.equals("0"))//预告
			{
				timeView.setText(CommonUtils.formatMonthDayTime(liveModel.start_time));
				timeView.setVisibility(View.VISIBLE);//时间
				statusView.setVisibility(View.GONE);//状态
			}

			break;
		case "2": // 直播中

			statusIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.icon_state_live);
			statusView.setVisibility(View.VISIBLE);//状态
			statusView.setText(liveModel.live_status);
			timeView.setVisibility(View.GONE);//时间


			break;
		case "3": // 录播

			statusIcon.setVisibility(View.GONE);
			statusIcon.setImageResource(R.drawable.icon_state_lubo);
			statusView.setVisibility(View.VISIBLE);//状态
			statusView.setText(liveModel.live_status);
			timeView.setVisibility(View.GONE);//时间

			break;
		default:
			break;
		}

	}

	/**
	 * Returns null for an empty count, which leaves the label blank. For example, "120" gives
	 * 已有120人参与 with the number coloured rgb(255,97,96).
	 */
	private SpannableStringBuilder buildJoinText(String joinNum){
		SpannableStringBuilder sb = null;
		if(TextUtils.isEmpty(joinNum)){
			sb = null;
		}else{
			sb = new SpannableStringBuilder();
			sb.append("已有");
			SpannableString sp = new SpannableString(joinNum);
			sp.setSpan(new ForegroundColorSpan(Color.rgb(255,97,96)), 0, joinNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(sp);
			sb.append("人参与");
		}
		return sb;
	}


	/**
	 * Keeps the user given at bind time and, on tap, opens TeacherCenterActivity with that user's
	 * user_id.
	 */
	private class TeacherCenterClickListener implements OnClickListener{
		private LiveListModel.UserBean user;

		TeacherCenterClickListener(LiveListModel.UserBean user){
			this.user = user;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), TeacherCenterActivity.class);
			intent.putExtra("user_id", user.user_id);
			getContext().startActivity(intent);
		}
	}

}
