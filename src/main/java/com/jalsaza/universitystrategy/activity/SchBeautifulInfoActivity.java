/*
 * Shows one image full screen, using the intent's relative path joined to the image base URL;
 * tapping the image closes the screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.widget.NetImageView;

public class SchBeautifulInfoActivity extends BaseLoadActivity implements View.OnClickListener {

	private String imageUrlKey = "STUDENT_IMAGE_URL_FLAG";
	private String imageUrl = "";
	private NetImageView photoView;

	@Override
	protected void initData() {
		setActionBarVisible(false);
		// The extra holds a path relative to AppConstants.imageBaseUrl, not a full URL.
		imageUrl = getIntent().getStringExtra(imageUrlKey);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		photoView = (NetImageView) findViewById(R.id.ivImg);
		// The default resource is set before the URL is assigned.
		photoView.setDefaultImageResId(R.drawable.empty_pic);
		photoView.setImageUrl(AppConstants.imageBaseUrl + imageUrl);

		photoView.setOnClickListener(this);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_schoolinfo_beautifulitem;
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
