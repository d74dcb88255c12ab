/*
 * Renders one row of the discovery list as two post cards. The left card is always filled from
 * pair.first, and the right card from pair.second, or hidden when that is null. Each card shows
 * the first author's avatar and nickname, both of which open that user, plus the like count, the
 * linked content text and the first image, and tapping the card opens the post. Views are looked
 * up once at construction and reused when the list recycles the item, so setData rewrites them on
 * each bind.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.PostClickListener;
import com.jalsaza.universitystrategy.utils.UserClickListener;

public class ViewDiscoveryItem extends LinearLayout {
	
	private RoundedImageView leftHeader;
	private NetImageView leftPic;
	private TextView leftContent;
	private RoundedImageView rightHeader;
	private NetImageView rightPic;
	private TextView rightContent;
	private TextView leftName;
	private TextView rightName;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private TextView leftGoodNum;
	private TextView rightGoodNum;
	
	public ViewDiscoveryItem(Context context) {
		super(context);
		initLayout(context);
	}
	
	private void initLayout(Context context) {
		inflate(context, R.layout.adapter_discovery, this);
		bindViews();
	}

	private void bindViews(){
		leftHeader = (RoundedImageView) findViewById(R.id.ivHeader);
		leftContent = (TextView) findViewById(R.id.tvContent);
		leftName = (TextView) findViewById(R.id.tvName);
		leftPic = (NetImageView) findViewById(R.id.ivLeftPic);
		rightHeader = (RoundedImageView) findViewById(R.id.ivRightHeader);
		rightContent = (TextView) findViewById(R.id.tvRightContent);
		rightName = (TextView) findViewById(R.id.tvRightName);
		rightPic = (NetImageView) findViewById(R.id.ivRightPic);
		leftLayout = (LinearLayout) findViewById(R.id.llViewLeft);
		rightLayout = (LinearLayout) findViewById(R.id.llViewRight);
		leftGoodNum = (TextView) findViewById(R.id.tvLeftGoodNum);
		rightGoodNum = (TextView) findViewById(R.id.tvRightGoodNum);
	}
	
	/**
	 * Expects pair.first non-null, and each shown post to have at least one user and one image,
	 * because index 0 of both lists is read without a check.
	 */
	public void setData(ViewDiscovery.PostPair pair) {
		// Shape and placeholder are reset on every bind because a recycled item may carry a
		// previous state.
		leftPic.setType(NetImageView.ShapeType.ROUND);
		rightPic.setType(NetImageView.ShapeType.ROUND);
		leftPic.setDefaultImageResId(R.drawable.empty_photo);
		rightPic.setDefaultImageResId(R.drawable.empty_photo);
		leftGoodNum.setText(CommonUtils.formatCount(pair.first.good_num));
		leftName.setText(CommonUtils.truncateTitle(pair.first.user.get(0).nickname));
		AppUtils.loadImage(leftHeader, pair.first.user.get(0).avatar);
		leftHeader.setOnClickListener(new UserClickListener(getContext(), pair.first.user.get(0)));
		leftName.setOnClickListener(new UserClickListener(getContext(), pair.first.user.get(0)));
		leftContent.setText(CommonUtils.buildLinkedText(getContext(),pair.first.content, true));
		// The image URL is imageBaseUrl followed by the post's first stored image path.
		String leftPicUrl = AppConstants.imageBaseUrl + pair.first.img.get(0);
		leftPic.setImageUrl(leftPicUrl, NetImageView.ShapeType.ROUND);
		leftLayout.setOnClickListener(new PostClickListener(pair.first.id, pair.first.type));
		// The right card is made VISIBLE again here because a recycled item may have been hidden
		// by an earlier odd last row.
		if(pair.second != null){
			rightGoodNum.setText(CommonUtils.formatCount(pair.second.good_num));
			rightLayout.setVisibility(View.VISIBLE);
			rightName.setText(CommonUtils.truncateTitle(pair.second.user.get(0).nickname));
			AppUtils.loadImage(rightHeader, pair.second.user.get(0).avatar);
			rightHeader.setOnClickListener(new UserClickListener(getContext(), pair.second.user.get(0)));
			rightName.setOnClickListener(new UserClickListener(getContext(), pair.second.user.get(0)));
			rightContent.setText(CommonUtils.buildLinkedText(getContext(), pair.second.content, true));
			String rightPicUrl = AppConstants.imageBaseUrl + pair.second.img.get(0);
			rightPic.setImageUrl(rightPicUrl, NetImageView.ShapeType.ROUND);
			rightLayout.setOnClickListener(new PostClickListener(pair.second.id, pair.second.type));
		} else {
			// INVISIBLE rather than GONE keeps the left card at half width; the hidden right views
			// keep their old content.
			rightLayout.setVisibility(View.INVISIBLE);
		}
	}
}
