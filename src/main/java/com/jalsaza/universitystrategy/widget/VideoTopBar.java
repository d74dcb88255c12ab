/*
 * Builds, in code without a layout file, a translucent black bar holding a back button, a
 * single-line bold white title that takes the remaining width, and a share button. On API levels
 * above 18 the bar grows by the status bar height and pads its top by the same amount, so the
 * buttons sit below the status bar area. Both buttons share one onClick, which tells the listener
 * whether the back button (id tag_first) was pressed, so a share tap reports false.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;

public class VideoTopBar extends LinearLayout implements View.OnClickListener {

	public interface OnTopBarClickListener {

		public void onTopBarClick(boolean isBack);
	}

	private OnTopBarClickListener clickCallBack;
	private TextView titleView;

	public VideoTopBar(Context context) {
		this(context, null);
	}

	public VideoTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(HORIZONTAL);
		// 36dp is both the bar's content height and the size of each square button.
		int buttontSize = AppUtils.dpToPx(36);

		boolean useStatueBar = Build.VERSION.SDK_INT > 18;
		int statusBar = AppUtils.getStatusBarHeight();

		// Alpha 99 of 255 makes the black about 39% opaque.
		this.setBackgroundColor(Color.argb(99, 0, 0, 0));
		if (useStatueBar) {
			// Total height is 36dp plus the status bar; the top padding pushes the children down
			// by the status bar height.
			this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, buttontSize + statusBar));
			this.setPadding(0, statusBar, 0, 0);
		} else {
			this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, buttontSize));
		}

		ImageView backBtn = new ImageView(context);
		LayoutParams params = new LayoutParams(buttontSize, buttontSize);
		params.setMargins(AppUtils.dpToPx(5), 0, 0, 0);

		// The ids only serve to tell the two buttons apart in onClick.
		backBtn.setId(R.id.tag_first);
		backBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		backBtn.setImageResource(R.drawable.ic_back_white);
		backBtn.setLayoutParams(params);
		this.addView(backBtn);
		backBtn.setOnClickListener(this);

		titleView = new TextView(context);
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setIncludeFontPadding(false);
		titleView.setGravity(Gravity.CENTER_VERTICAL);

		// Zero width with weight 1 lets the title fill the space between the two fixed 36dp
		// buttons, and END ellipsis cuts titles that are too long.
		LayoutParams titleParam = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		titleParam.weight = 1;

		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(16);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setLayoutParams(titleParam);
		this.addView(titleView);

		ImageView shareBtn = new ImageView(context);
		shareBtn.setId(R.id.tag_second);
		shareBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		shareBtn.setImageResource(R.drawable.ic_share_0);
		LayoutParams params2 = new LayoutParams(buttontSize, buttontSize);
		params2.setMargins(0, 0, AppUtils.dpToPx(5), 0);
		shareBtn.setLayoutParams(params2);
		this.addView(shareBtn);
		shareBtn.setOnClickListener(this);
	}

	public void setTitle(CharSequence text) {
		titleView.setText(text);
	}

	@Override
	public void onClick(View view) {
		// Clicks are dropped while no callback is set.
		if (clickCallBack != null) {
			clickCallBack.onTopBarClick(view.getId() == R.id.tag_first);
		}
	}

	public void setClickCallBack(OnTopBarClickListener clickCallBack) {
		this.clickCallBack = clickCallBack;
	}

	/**
	 * Returns the displayed text as a plain String, so any spans passed to setTitle are lost.
	 */
	public String getTitle() {
		return titleView.getText().toString();
	}
}
