/*
 * Inflates a bottom item layout into this LinearLayout and fills its network image and title from
 * one DayStudyTabItem; setData may be called any time after the XML constructor has run.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.DayStudyTabItem;

public class ViewPaperBottomItem extends LinearLayout {

	private NetImageView2 imageView;
	private TextView titleView;

	public ViewPaperBottomItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.view_paperbottom_item, this);
		imageView = (NetImageView2) findViewById(R.id.ivChidPic);
		titleView = (TextView) findViewById(R.id.tvChildText);
	}
	
	/**
	 * A null item leaves both views unchanged; otherwise the default image resource is set before
	 * the URL is handed over.
	 */
	public void setData(DayStudyTabItem data){
		if(data != null){
			imageView.setDefaultImageResId(R.drawable.empty_photo);
			imageView.setImageUrl(data.img);
			titleView.setText(data.title);
		}
	}

}
