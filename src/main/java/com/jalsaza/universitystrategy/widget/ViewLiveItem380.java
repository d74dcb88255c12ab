/*
 * Shows one live-lesson row from a VideoModel: the layout is inflated once, and setData fills in
 * the title, date, price and status badges. setData first picks the purchased or unpurchased price
 * styling. It then resets the badge views, label colour and clock icon to the defaults captured at
 * inflation, and applies the play_status case. Because of that reset, a second setData call on the
 * same view does not keep the previous item's status look. formatStartTime reformats the start
 * date for the label and falls back to the raw string.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Color;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.VideoModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ViewLiveItem380 extends LinearLayout {
	private TextView tvInfo;
	private TextView tvJoinNum;
	private TextView tvPrice;
	private TextView liveLabel;
	private ImageView clockStateIcon;
	private ImageView liveIcon;
	private TextView replayLabel;
	private TextView previewLabel;
	private TextView svipPrice;
	/**
	 * Read from the inflated layout in initViews. setData restores both before each status switch,
	 * because case "2" overwrites them.
	 */
	private ColorStateList defaultLiveLabelColors;
	private Drawable defaultClockDrawable;
	public ViewLiveItem380(Context context) {
		this(context,null);
	}
	
	
	public ViewLiveItem380(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_live_item380, this);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvJoinNum = (TextView) findViewById(R.id.tvJoinNum);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		liveLabel = (TextView) findViewById(R.id.tvLiveLabel);
		clockStateIcon=(ImageView)findViewById(R.id.iv_clock_state);
        liveIcon=(ImageView)findViewById(R.id.iv_zhibo);
        replayLabel=(TextView)findViewById(R.id.tv_lubo);
        previewLabel=(TextView)findViewById(R.id.tv_yugao);
        svipPrice=(TextView)findViewById(R.id.tv_svip_price);
        defaultLiveLabelColors = liveLabel.getTextColors();
        defaultClockDrawable = clockStateIcon.getDrawable();
	}
    
	public void setData(VideoModel liveInfo) {
		tvInfo.setText(liveInfo.name);
		// This start-date text is temporary. The purchased branch replaces it with the participant
		// count, and the other branch hides the view.
		tvJoinNum.setText(CommonUtils.formatMonthDayTime(liveInfo.start_date));
		tvPrice.setVisibility(VISIBLE);

		// isPurchased is true only when permiss equals "1". A null model or a null or empty
		// permiss counts as not purchased.
		if (isPurchased(liveInfo)) {
			tvPrice.setBackgroundResource(R.drawable.rounded_rectangle_hasbuygold);
			tvPrice.setTextColor(Color.rgb(180, 180, 180));
			tvPrice.setText("已购买");
			tvJoinNum.setText("已有"+liveInfo.buy_num+"人参与");
		} else {
		   tvJoinNum.setVisibility(View.GONE);
           svipPrice.setVisibility(View.VISIBLE);
			tvPrice.setBackgroundResource(R.drawable.rounded_rectangle_buygold);
			tvPrice.setTextColor(-1);
			// Top VIP users see svip_gold as the main price and permiss_gold struck through. For
			// example, svip_gold 80 and permiss_gold 100 give "80金砖" and a struck "非svip:100金砖".
			// Everyone else sees permiss_gold, with the svip price shown as a hint.
			if(AppUtils.isCurrentUserTopVip()){
				tvPrice.setText(liveInfo.svip_gold + "金砖");
				// setFlags replaces every paint flag with just these two, turning on the
				// strike-through and keeping anti-aliasing.
				svipPrice.getPaint(). setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				svipPrice.setText("非svip:" + liveInfo.permiss_gold + "金砖");
			}else{
				tvPrice.setText(liveInfo.permiss_gold + "金砖");
				svipPrice.setText("svip会员价:" + liveInfo.svip_gold + "金砖");
			}
			
		}
		liveIcon.setVisibility(GONE);
		previewLabel.setVisibility(GONE);
		replayLabel.setVisibility(GONE);
		liveLabel.setTextColor(defaultLiveLabelColors);
		clockStateIcon.setImageDrawable(defaultClockDrawable);
		// Only "1" and "2" are matched exactly. Any other status value, including an empty string,
		// falls to the replay badge.
		switch (liveInfo.play_status) {
		case "1":
			//直播中
			liveIcon.setVisibility(VISIBLE);
			break;
		case "2":
			//预告
			clockStateIcon.setImageResource(R.drawable.ic_clock_red);
			previewLabel.setVisibility(VISIBLE);
			liveLabel.setTextColor(Color.rgb(254, 108, 41));
			break;
		default:
			//回播
			replayLabel.setVisibility(VISIBLE);
			break;
		}
		liveLabel.setText(formatStartTime(liveInfo.start_date));
	}

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" form and rewrites it as month-day, two spaces, then
     * hour:minute. If parsing throws ParseException, the input string is returned unchanged.
     */
    private String formatStartTime(String time) {
        String result=time;
        try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Date date=sdf.parse(time);
			SimpleDateFormat sff=new SimpleDateFormat("MM-dd  HH:mm",Locale.CHINA);
			result=sff.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return result;
    }
	private boolean isPurchased(VideoModel model) {
		return model != null && !TextUtils.isEmpty(model.permiss) && "1".equals(model.permiss);
	}
}
