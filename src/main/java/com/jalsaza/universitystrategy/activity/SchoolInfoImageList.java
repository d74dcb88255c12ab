/*
 * Shows a school's photo gallery in a swipeable full-screen pager with a "current / total"
 * counter. initData takes the school id from the launching intent, and initView wires the pager
 * and back button and then starts the request. The response callback parses the JSON and, when the
 * list is non-empty, stores it in images and installs the adapter. The adapter, the page counter
 * and onPageSelected all read that shared images list, and the adapter is created only after the
 * list has been stored.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.SchInfoImageResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.JazzyViewPager;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.OutlineContainer;

import java.util.List;

public class SchoolInfoImageList extends BaseLoadActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {


	private JazzyViewPager viewPager;
	private TextView pageCounter;
	private List<SchInfoImageResModel.SchoolInfoImageList> images;
	/**
	 * Overwritten in initData with the "UNI_ID_FLAG" extra, before loadImages builds the request
	 * URL.
	 */
	private String uniId="0";
	@Override
	protected void initData() {
		
		setActionBarVisible(false);
		uniId=getIntent().getStringExtra("UNI_ID_FLAG");
	}

	@Override
	public void initView(Bundle savedInstanceState) {

		pageCounter=(TextView) findViewById(R.id.tvPages);
		viewPager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		findViewById(R.id.ivBack).setOnClickListener(this);
		// Page-change events drive the counter text in onPageSelected.
		viewPager.setOnPageChangeListener(this);
		//传递院校id
		loadImages();
	}


	@Override
	public int setContentView() {
		return R.layout.activity_schoolimagelist;
	}
	protected void loadImages() {
		setLoading(/* showloading */true);
		// The school id is substituted into the SCHOOL_IMAGE_LIST format template.
		String url = String.format(AppConstants.SCHOOL_IMAGE_LIST,uniId);
		// SchoolImageListCallback clears the loading state and hands the raw body to renderImages,
		// or shows a connection tip on failure.
		HttpUtils.getInstance().get(url, new SchoolImageListCallback(this)).setTag(this);
	}

	private void renderImages(String body) {

		SchInfoImageResModel model = HttpUtils.parseJson(body,
				SchInfoImageResModel.class);
		// A missing model or res shows a JSON error tip. An empty list shows no tip and leaves the
		// pager without an adapter.
		if (model == null || model.res == null) {
			CommonUtils.showErrorTip(this, R.string.info_json_error);
		} else {
			if (!AppUtils.isCollectionEmpty(model.res.list)) {
				images=model.res.list;
				// The counter starts on the first page, so a list of 5 images shows "1 / 5".
				pageCounter.setText("1 / "+images.size());
				viewPager.setAdapter(new ImagePagerAdapter());
				viewPager.setPageMargin(30);
			}

		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new NetImageView that fills the container, loading IMAGE_HOST
			// followed by that entry's img_url.
			NetImageView netImageView = new NetImageView(SchoolInfoImageList.this);
			netImageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			netImageView.setImageUrl(AppConstants.IMAGE_HOST
					+ images.get(position).img_url);
			container.addView(netImageView, -1, -1);
			// Registers the view under its position with JazzyViewPager, so its transition effects
			// and destroyItem can look the page up by position.
			viewPager.setObjectForPosition(netImageView, position);

			return netImageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewPager.findViewFromObject(position));
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// JazzyViewPager may wrap a page in an OutlineContainer, so the first child is
			// compared with the view that instantiateItem returned.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}


	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}


	@Override
	public void onPageSelected(int position) {
		// The position is zero-based, so one is added: selecting index 2 of 5 images shows "3 /
		// 5".
		pageCounter.setText((position+1) +" / "+images.size());
	}


	@Override
	public void onPageScrollStateChanged(int state) {
	}
	/**
	 * 图片列表的回调
	 */
	private static class SchoolImageListCallback extends ResponseListener {
		private final SchoolInfoImageList activity;

		SchoolImageListCallback(SchoolInfoImageList activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			// Loading is cleared before parsing, so the indicator goes away even when renderImages
			// shows an error.
			activity.setLoading(false);
			activity.renderImages(response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			activity.setLoading(false);
			CommonUtils.showErrorTip(activity, R.string.connect_server_fail);
		}
	}
}
