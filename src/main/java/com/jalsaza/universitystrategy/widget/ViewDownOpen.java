/*
 * Shows a title row with an icon and an arrow above a text block that is clipped to 51dp when
 * closed and wraps its content when open. Tapping the title row toggles the state through setOpen,
 * which keeps the arrow's selected state and the content height in step; the view starts closed.
 * setData fills in the title, its left icon and the content, and buildContent turns content
 * segments that start with the marker "tt" into intro lines: an image and a bold dark heading,
 * followed by the rest of the segment as plain text.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;

/**
 * 下拉的view
 */
public class ViewDownOpen extends LinearLayout implements View.OnClickListener {
	private ImageView arrowIcon;
	private TextView contentView;
	private TextView titleView;
	/**
	 * True while expanded; setOpen changes it together with the arrow and the content height.
	 */
	private boolean opened;

	public ViewDownOpen(Context context) {
		this(context, null);
	}

	public ViewDownOpen(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewDownOpen(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, false);
	}

	/**
	 * The constructors always pass false, so the view starts closed.
	 */
	private void init(Context context, boolean isDefaultOpen) {
		inflate(context, R.layout.view_downopen, this);
		arrowIcon = (ImageView) findViewById(R.id.ivArrow);
		contentView = (TextView) findViewById(R.id.tvContentView);
		titleView = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.rlTitle).setOnClickListener(this);
		setOpen(isDefaultOpen);
	}

	private void setOpen(boolean open) {
		opened = open;
		if (open) {
			arrowIcon.setSelected(true);
			setContentShow(true);
		} else {
			arrowIcon.setSelected(false);
			setContentShow(false);
		}
	}

	private void setContentShow(boolean show) {
		if (show) {
			// The cast requires tvContentView to sit directly inside a RelativeLayout in
			// view_downopen; any other parent would throw ClassCastException.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
			params.height = LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
			params.height = AppUtils.dpToPx(51);
			contentView.setLayoutParams(params);
		}
	}
	
	public void setData(String title , int icon , String content) {
		if (titleView != null) {
			// An empty title keeps the previous text, while the icon and the content are replaced
			// on every call.
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}
		}
		// icon must be a valid drawable resource id, or getDrawable throws
		// Resources.NotFoundException.
		Drawable drawable = getResources().getDrawable(icon);
		if(drawable != null)
		{
			// setCompoundDrawables draws with the bounds already on the drawable, so a 25dp square
			// is set here.
			drawable.setBounds(0, 0, AppUtils.dpToPx(25), AppUtils.dpToPx(25));
		}
		titleView.setCompoundDrawables(drawable, null, null, null);
		contentView.setText(buildContent(content));
	}
	//构造任务内容
	private SpannableStringBuilder buildContent(String origin)
	{
		SpannableStringBuilder sb ;
		// Text before the first "tt" is copied unchanged; the rest is split on "tt", and each
		// segment's first line becomes an intro line.
		if(!origin.contains("tt"))
		{
			sb = new SpannableStringBuilder(origin);
		}
		else
		{
			sb = new SpannableStringBuilder();
			sb.append(origin.substring(0,origin.indexOf("tt")));
			boolean frist = true;
			// Example: "Head ttPlan\nStudy hard" copies "Head ", splits "ttPlan\nStudy hard" into
			// "" and "Plan\nStudy hard", skips the empty part, then appends the intro line for
			// "Plan", a line break and "Study hard".
			for(String tmp : origin.substring(origin.indexOf("tt")).split("tt"))
			{
				if(TextUtils.isEmpty(tmp))
				{
					continue;
				}
				else
				{
					// i is -1 when a segment has no line break; no intro line is built, and
					// substring(i + 1) appends the whole segment as plain text with its marker
					// removed.
					int i = tmp.indexOf("\n");
					if(frist)
					{
						if(i!=-1)
						{
							sb.append(buildIntroLine(tmp.substring(0,i)));
							sb.append("\n");
						}
						frist = false;
					}
					else if(i!=-1)
					{
						sb.append(buildIntroLine(tmp.substring(0,i)));
						sb.append("\n");
					}
					sb.append(tmp.substring(i+1));
				}
			}
		}
		return sb;
	}
	
	//构造介绍行内容
	private SpannableStringBuilder buildIntroLine(String origin)
	{
		SpannableStringBuilder sb ;
		//内容为空
		if(TextUtils.isEmpty(origin))
		{
			sb = new SpannableStringBuilder("");
		}
		else
		{
			sb = new SpannableStringBuilder();
			// The one-character placeholder is drawn as the intro icon through the ImageSpan over
			// index 0 to 1.
			SpannableString icon = new SpannableString("图");
			Drawable drawable = getResources().getDrawable(R.drawable.icon_uni_intro_line);
			if(drawable != null)
			{
				// ImageSpan needs bounds to measure the image, so they are set to its intrinsic
				// size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			icon.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(icon);
			sb.append("\t");
			SpannableString tmp = new SpannableString(origin);
			// Bold and #333333 cover only the heading text, not the icon or the tab before it.
			tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, origin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tmp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, origin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(tmp);
		}
		return sb;
	}
	
	/**
	 * Opens or closes the view from code, the same way a tap on the title row does.
	 */
	public void setmOpenStata(boolean open)
	{
		setOpen(open);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.rlTitle:
			if (opened) {
				setOpen(false);
			} else {
				setOpen(true);
			}
			break;
		}
	}
}
