/*
 * Inflates one square cell of a picture grid and fills it on each bindData call. The cell is sized
 * from the given total width, a picture-count label is shown or hidden, and the image loads from a
 * URL over a placeholder.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.AppUtils;

public class ViewCommunityItemPictrue extends LinearLayout {
	private Context context;

	private RelativeLayout rootContent;
	private TextView picCountText;
	private ImageView picImage;

	public ViewCommunityItemPictrue(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_community_item_picture, this);

		findViews();
	}

	private void findViews() {
		rootContent = (RelativeLayout) findViewById(R.id.llItemRootContent);
		picCountText = (TextView) findViewById(R.id.ivItemPicCount);
		picImage = (ImageView) findViewById(R.id.ivItemPic);
	}

	public void bindData(int totalWidth, String imageUrl, int picCount) {
		// three square pictures per row
		int width = (totalWidth - AppUtils.dpToPx(30.0F)) / 3;
		// Integer division floors the result. For example, if totalWidth is 1080 and 30dp is 90px,
		// each side is (1080 − 90) / 3 = 330px, and that value is used for both width and height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		rootContent.setLayoutParams(params);
		// A count of zero or below hides the label. A count of 3 shows 共3张.
		if (picCount > 0) {
			picCountText.setText("共" + String.valueOf(picCount) + "张");
			picCountText.setVisibility(View.VISIBLE);
		} else {
			picCountText.setVisibility(View.GONE);
		}

		// The placeholder is set before loading, so the cell no longer shows a picture from an
		// earlier bind.
		picImage.setImageResource(R.drawable.empty_photo);
		AppUtils.loadImage(picImage, imageUrl);
	}
}
