/*
 * Shows one live session in a list: type icon and label, cover, title, teacher, start time or
 * status, a VIP badge and up to three tags. bindData fills everything from a LiveListModel, and
 * the list style number decides where the start time goes. bind builds such a model from separate
 * values and hands it to bindData. formatStartTime and isToday turn a "yyyy-MM-dd HH:mm:ss" style
 * string into a short label, using 今天 for sessions on the current local date.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ViewLiveItem extends LinearLayout {

	private RelativeLayout rootLayout;
	private ImageView typeIcon;
	private TextView typeTextView,startTimeView,tagOneView,tagTwoView,tagThreeView,stateView;
	private RelativeLayout nameAndTimeLayout;

	public ViewLiveItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public ViewLiveItem(Context context) {
		super(context);
		initView(context);
	}


	private void initView(Context ctx) {
		LayoutInflater.from(ctx).inflate(R.layout.view_live_item, this);
		findViews();
	}

	private NetImageView2 coverView;
	private TextView titleView;
	private TextView teacherNameView;
	private View vipView;


	/**
	 * Called once from initView after the layout is attached. The cover gets its placeholder and
	 * oval shape here, so binding only sets its URL.
	 */
	private void findViews() {
		rootLayout = (RelativeLayout)findViewById(R.id.llLiveItemRoot);

		coverView = (NetImageView2)findViewById(R.id.ivLivePic);
		coverView.setDefaultImageResId(R.drawable.empty_photo);
		coverView.setOval(true);
		typeIcon = (ImageView)findViewById(R.id.ivLiveType);
		titleView = (TextView)findViewById(R.id.tvLiveTitle);
		typeTextView = (TextView)findViewById(R.id.tvLiveType);

		startTimeView = (TextView)findViewById(R.id.tvLiveTime);
		teacherNameView = (TextView)findViewById(R.id.tvLiveTeacherName);
		stateView = (TextView)findViewById(R.id.tvLiveState);
		tagOneView = (TextView)findViewById(R.id.tvLiveTagOne);
		tagTwoView = (TextView)findViewById(R.id.tvLiveTagTwo);
		tagThreeView = (TextView)findViewById(R.id.tvLiveTagThree);
		nameAndTimeLayout = (RelativeLayout)findViewById(R.id.rlNameAndTime);
		vipView = findViewById(R.id.tv_svip);

	}

	/**
	 * Style 1 adds 5dp margins on all sides and 5dp left and right padding to the root; other
	 * values change nothing. The root's params must be LinearLayout.LayoutParams for the cast to
	 * hold.
	 */
	public void setLayoutParams(int type) {
		switch (type) {
		case 1:
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
			lp1.setMargins(AppUtils.dpToPx(5.0F), AppUtils.dpToPx(5.0F), AppUtils.dpToPx(5.0F), AppUtils.dpToPx(5.0F));
			rootLayout.setPadding(AppUtils.dpToPx(5.0F), 0, AppUtils.dpToPx(5.0F), 0);
			rootLayout.setLayoutParams(lp1);
			break;
		default:
			break;
		}

	}
	/***
	 * 填充数据
	 * @param type
	 *            列表样式(1,2,3)
     */
	public void bindData(int type, LiveListModel model) {
		// A null model leaves the item untouched.
		if (model != null) {
			int liveType=-1;
			try{
				// Types 1, 2 and 3 map to text, video and voice. Any other number, or a value that
				// fails to parse, leaves the icon and label from the previous bind.
				liveType = Integer.parseInt(model.type);
				if(liveType == 1){
					typeIcon.setImageResource(R.drawable.icon_live_type_text);//文字
					typeTextView.setText("文字答疑");
				}else if(liveType == 2){
					typeIcon.setImageResource(R.drawable.icon_live_type_video);//视频
					typeTextView.setText("视频讲座");
				}else if(liveType == 3){
					typeIcon.setImageResource(R.drawable.icon_live_type_voice);//语音
					typeTextView.setText("语音答疑");
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			// The state label is made visible first so a GONE set by an earlier empty start time
			// does not carry over to this bind.
			stateView.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(model.start_time)) { // 开始时间
				stateView.setVisibility(View.GONE);
			} else if (1 == type) {
				nameAndTimeLayout.setVisibility(View.GONE);
				stateView.setText(formatStartTime(model.start_time.trim()));
				stateView.setTextColor(getResources().getColor(R.color.live_item_time_color));
			}else if(2 == type){
				nameAndTimeLayout.setVisibility(View.VISIBLE);
				startTimeView.setText(formatStartTime(model.start_time.trim()));
				stateView.setTextColor(getResources().getColor(R.color.live_item_state_color));
				if("3".equals(model.live_status_code))
					stateView.setText("看回顾");
				else
					stateView.setText(model.live_status);
			}else{
				nameAndTimeLayout.setVisibility(View.VISIBLE);
				startTimeView.setText(formatStartTime(model.start_time.trim()));
				stateView.setTextColor(getResources().getColor(R.color.live_item_state_color));
				stateView.setText(model.live_status);
			}
			if("1".equals(model.vip_level)){
				vipView.setVisibility(View.VISIBLE);
			}else{
				vipView.setVisibility(View.INVISIBLE);//先隐藏  起占位意思
			}
			titleView.setText(model.title);
			// Reads the first user entry, so model.user must hold at least one element.
			teacherNameView.setText(model.user.get(0).nickname);
			coverView.setImageUrl(model.icon);
			// Tags are reset before each bind so a row reused from a longer tag list shows no
			// stale tags. Only the first three tags are shown.
			hideTags();
			if (!AppUtils.isCollectionEmpty(model.live_tag)) { //tag
				tagOneView.setVisibility(View.VISIBLE);
				tagOneView.setText(model.live_tag.get(0).name);

				if (model.live_tag.size() > 1) {//第二个tag
					tagTwoView.setVisibility(View.VISIBLE);
					tagTwoView.setText(model.live_tag.get(1).name);
				}
				if (model.live_tag.size() > 2) {//第三个tag
					tagThreeView.setVisibility(View.VISIBLE);
					tagThreeView.setText(model.live_tag.get(2).name);
				}
			}
		}
	}

	/**
	 * Older version's form of bindData: the values one by one. teachSource goes with the teacher
	 * into the model; the item shows the teacher's name only, as bindData does.
	 */
	public void bind(int type, String liveType, String icon, String title, String nickname, String teachSource,
			String startTime, List<LiveListModel.LiveTagBean> tags, String liveStatus) {
		// vip_level and live_status_code stay unset here. As a result the VIP badge is hidden, and
		// style 2 always shows liveStatus rather than 看回顾.
		LiveListModel model = new LiveListModel();
		model.type = liveType;
		model.icon = icon;
		model.title = title;
		model.start_time = startTime;
		model.live_tag = tags;
		model.live_status = liveStatus;
		LiveListModel.UserBean user = new LiveListModel.UserBean();
		user.nickname = nickname;
		user.teach_source = teachSource;
		model.user = Collections.singletonList(user);
		bindData(type, model);
	}

	private void hideTags(){
		tagOneView.setVisibility(View.INVISIBLE);
		tagTwoView.setVisibility(View.INVISIBLE);
		tagThreeView.setVisibility(View.INVISIBLE);
	}


	/**
	 * Returns "" when the input cannot be split as expected. For today, "yyyy-MM-dd HH:mm:ss" is
	 * cut between the first '-' and the last ':' to "MM-dd HH:mm". The part after the space is
	 * then split at ':', giving "今天 HH:mm".
	 */
	public static String formatStartTime(String time){
		String result = "";
		try {
			if (isToday(time)) {
				String currentTime=time;
				String timeParts []=null;
				if (!TextUtils.isEmpty(time) && (time.contains("-"))&&(time.contains(":"))) {
					currentTime=time.substring(time.indexOf("-")+1, time.lastIndexOf(":"));
				}
				if(!TextUtils.isEmpty(currentTime.trim())&&currentTime.trim().contains(" ")){
					currentTime = currentTime.split(" ")[1];
				}
				if(!TextUtils.isEmpty(currentTime) && currentTime.contains(":")){
					timeParts = currentTime.split(":");
				}
				if(timeParts != null && timeParts.length >= 2){
					result = "今天"+" "+timeParts[0]+":"+timeParts[1];
				}
			}else{
				// For other days the same cut gives "MM-dd HH:mm", which is kept as it is. A time
				// with no '-' or no ':' leaves an empty result.
				String currentTime=result;
				if (!TextUtils.isEmpty(time) && (time.contains("-"))&&(time.contains(":"))) {
					currentTime=time.substring(time.indexOf("-")+1, time.lastIndexOf(":"));
				}
				result = currentTime;
				if(!TextUtils.isEmpty(currentTime.trim())&&currentTime.trim().contains(" ")){
					currentTime = currentTime.split(" ")[0]+" "+currentTime.split(" ")[1];
				}
				result = currentTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 是否是今天
     */
	private static boolean isToday(String dateTime){
		String year="";
		String month="";
		String day="";
		// Starts true but is overwritten on every path. Empty input, or any parse failure such as
		// a date part not split into three numbers, yields false.
		boolean isToday= true;
		try {
			if(!TextUtils.isEmpty(dateTime.trim())){
				if(dateTime.trim().contains(" ")){
					dateTime=dateTime.split(" ")[0];
				}
				if(!TextUtils.isEmpty(dateTime.trim())&&dateTime.contains("-")){
					String[] strs=dateTime.split("-");
					if(strs.length==3){
						year=strs[0];
						month=strs[1];
						day=strs[2];
					}

				}

				Calendar calendar=Calendar.getInstance();
				int localYear=calendar.get(Calendar.YEAR);
				// Calendar months count from 0, hence the +1 to compare with a 1-based month.
				int localMonth=calendar.get(Calendar.MONTH)+1;
				int localDay=calendar.get(Calendar.DATE);
				int yearInt=Integer.parseInt(year);
				int monthInt=Integer.parseInt(month);
				int dayInt=Integer.parseInt(day);
				isToday= (localYear==yearInt&&localMonth==monthInt&&localDay==dayInt);
			}else{
				isToday=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isToday=false;
		}
		return isToday;
	}

}
