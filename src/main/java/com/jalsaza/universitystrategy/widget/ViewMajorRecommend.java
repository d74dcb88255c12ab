/*
 * Lays out clickable major-name tags in rows that wrap by an estimated width, inside the vertical
 * container from the inflated layout. addMajorTags fills one horizontal LinearLayout per row,
 * adding tags until fitsInRow says the next one won't fit in containerWidth. It then adds that row
 * to the container and starts a new one, and the last row is added when the final tag is placed.
 * Each tag's MajorClickListener passes the major's name and id to the listener from
 * setOnHotMajorItemClickListener. That listener is read at click time, so it can be set after the
 * tags exist.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.MajorSearchHotInfoBaseModel;
import com.jalsaza.universitystrategy.model.MyInterface.OnHotMajorItemClickListener;
import com.jalsaza.universitystrategy.utils.AppUtils;

import java.util.List;

/**
 * 专业推荐标签
 *
 */
public class ViewMajorRecommend extends LinearLayout {
	/**
	 * Rows are only ever appended here. A second addMajorTags call adds its rows below the earlier
	 * ones.
	 */
	private LinearLayout container;
	private OnHotMajorItemClickListener hotMajorItemClickListener;

	public ViewMajorRecommend(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ViewMajorRecommend(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.my_widget_major_recommend, this);

		container=(LinearLayout)view.findViewById(R.id.ll_Container);
	}
	/**
	 * containerWidth is compared with dp-derived pixel sums, so it is expected in pixels. A null
	 * list returns at once, and an empty list adds nothing.
	 */
	public void addMajorTags(Context context, int containerWidth, List<MajorSearchHotInfoBaseModel> majors) {
		if(majors==null){
			return;
		}
		int size = majors.size();
		if(size>0){
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(para);
			// The running estimated width of the current row. It resets to a single tag's width
			// whenever a new row starts.
			int totalWidth=0;
			for(int i=0;i<size;i++){
				TextView tv=new TextView(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(5), AppUtils.dpToPx(10), AppUtils.dpToPx(5));
				tv.setLayoutParams(layoutParams);
				tv.setText(majors.get(i).major_name);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

				tv.setOnClickListener(new MajorClickListener(majors.get(i)));
				// Widths are estimated, not measured: charWidth serves as the width of one
				// character.
				int charWidth = AppUtils.dpToPx(20);
				int horizontalMargin = AppUtils.dpToPx(10);
				int verticalMargin = AppUtils.dpToPx(10);
				tv.setPadding(AppUtils.dpToPx(10), AppUtils.dpToPx(5), AppUtils.dpToPx(10), AppUtils.dpToPx(5));
				tv.setBackgroundColor(getResources().getColor(R.color.major_seach_item_bg));
				tv.setTextColor(getResources().getColor(R.color.major_seach_item_text));
				int width=0;
				// One character is assumed to be 20dp wide. With dpToPx(10) = 20 px, charWidth is
				// 40, so a 4-character name estimates 160 px.
				int textWidth=charWidth*majors.get(i).major_name.length();
				// The check adds the horizontal margin once and the vertical margin twice, while
				// the stored width adds each twice. Example with dp = 2 px: a 4-character tag
				// stores 160 + 40 + 40 = 240. A 3-character tag then tests 240 + 120 + 20 + 40 =
				// 420, so it fits only if containerWidth is above 420.
				if(fitsInRow(totalWidth,textWidth,horizontalMargin,verticalMargin,containerWidth)){
					layout.addView(tv);
					width = charWidth*majors.get(i).major_name.length()+totalWidth+horizontalMargin*2+verticalMargin*2;
					totalWidth=width;
					// The last item has to add its own row here, since no later iteration will do
					// it.
					if(i==size-1){
						container.addView(layout);
					}
				}else{
					// If even the first tag doesn't fit, the still-empty first row is added before
					// the new one starts.
					container.addView(layout);
					layout=new LinearLayout(context);
					width=0;
					layout.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT));
					layout.addView(tv);
					width = charWidth*majors.get(i).major_name.length()+width+horizontalMargin*2+verticalMargin*2;
					totalWidth=width;
					if(i==size-1){
						container.addView(layout);
					}
				}
			}
		}
	}
	/**
	 * 判断标签能否放入当前行
	 * @param horizontalMargin 外边距
	 * @param verticalMargin  内边建
	 */
	
	private boolean fitsInRow (int totlaEleWidth,int eleWidth,int horizontalMargin,int verticalMargin, int containerWidth){
		// Strict less-than, so a total exactly equal to containerWidth starts a new row.
		return totlaEleWidth+eleWidth+horizontalMargin+verticalMargin*2<containerWidth;
	}
	
	public void setOnHotMajorItemClickListener(OnHotMajorItemClickListener onHotMajorItemListener) {
		this.hotMajorItemClickListener = onHotMajorItemListener;
	}
	class MajorClickListener implements OnClickListener{

		private MajorSearchHotInfoBaseModel major;
		public MajorClickListener(MajorSearchHotInfoBaseModel major) {
			this.major=major;
		}
		@Override
		public void onClick(View v) {
			if(hotMajorItemClickListener!=null){
				// The click is ignored while no listener is set.
				hotMajorItemClickListener.onHotMajorItemClick(major.major_name, major.major_id);
			}
		}
		
	}
}
