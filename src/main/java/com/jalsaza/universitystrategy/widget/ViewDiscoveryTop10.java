/*
 * Shows one top-post entry in the discovery header: the rank as "NO." plus the number, the first
 * author's avatar (tapping it opens that user), the linked content and the first image. It can be
 * built from XML, using the two-argument constructor, or in code, and both inflate the same
 * layout.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.UserClickListener;

public class ViewDiscoveryTop10 extends LinearLayout {
	
	private TextView rankText;
	private RoundedImageView avatar;
	private TextView contentText;
	private ImageView picture;
	
	public ViewDiscoveryTop10(Context context, AttributeSet set) {
		super(context, set);
		initLayout(context);
	}
	
	public ViewDiscoveryTop10(Context context) {
		super(context);
		initLayout(context);
	}

	/**
	 * 初始化界面
	 * @param context
	 */
	private void initLayout(Context context) {
		inflate(context, R.layout.view_discovery_top10, this);
		bindViews();
	}
	
	/**
	 * findviewbyid
	 */
	private void bindViews(){
		rankText = (TextView) findViewById(R.id.tvNumber);
		avatar = (RoundedImageView) findViewById(R.id.ivHeader);
		contentText = (TextView) findViewById(R.id.tvContent);
		picture = (ImageView) findViewById(R.id.ivRightPic);
	}
	
	/**
	 * Expects at least one user and one image on the post, since index 0 of both is read without a
	 * check; for example, rank 3 is shown as "NO.3".
	 */
	public void setData(FeedBaseBean data) {
		rankText.setText("NO." + data.rank);
		AppUtils.loadImage(avatar, data.user.get(0).avatar);
		avatar.setOnClickListener(new UserClickListener(getContext(), data.user.get(0)));
		contentText.setText(CommonUtils.buildLinkedText(getContext(), data.content, true));
		// The picture URL is imageBaseUrl followed by the post's first stored image path.
		String url = AppConstants.imageBaseUrl + data.img.get(0);
		AppUtils.loadImage(picture, url);
	}
}
