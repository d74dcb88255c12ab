/*
 * Shows a swipeable full-screen preview of the image URLs passed in the launching Intent, and lets
 * the user tick or untick each one. initData reads the list, the selection limit and the start
 * index. initView wires the action bar, and then setupPager builds PhotoPagerAdapter and syncs the
 * tick icon for the page on screen. The selection lives behind the static SelectedItems calls,
 * while currentPosition tracks which URL the tick icon refers to. Leaving by the back image or by
 * tapping a photo returns RESULT_OK; clicking the count label returns RESULT_FIRST_USER.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.SelectedItems;
import com.jalsaza.universitystrategy.widget.ViewPager2;
import com.jalsaza.universitystrategy.widget.photoView.PhotoView;
import com.jalsaza.universitystrategy.widget.photoView.PhotoViewAttacher;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PhotoViewAttacher.OnViewTapListener {

	private ViewPager2 viewPager;
	private ArrayList<String> previewList;
	private int maxNum = 0;
	private int index;
	private ImageView rightImage;
	private TextView selectedNumText;
	
	@Override
	protected void initData() {
		setActionBarEnabled(true);
		previewList = getIntent().getStringArrayListExtra("preViewList");
		// When the extra is absent, maxNum is 0, so every attempt to add a selection falls into
		// the limit branch in onClick.
		maxNum = getIntent().getIntExtra("maxNum", 0);
		index = getIntent().getIntExtra("index", 0);
	}

	@Override
	public int setContentView() {
		return R.layout.image_preview;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		viewPager = (ViewPager2) findViewById(R.id.vpager_one);
		selectedNumText = (TextView) findViewById(R.id.tvSelectedNum);
		actionBars.setLeftImgBack(this);
		actionBars.setTitleText("照片预览");
		actionBars.setBackgroundColor(CommonUtils.getAppColor(R.color.color_f5f5f5));
		rightImage = actionBars.getRightImage();
		rightImage.setImageResource(R.drawable.check_state);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setOnClickListener(this);
		bindListeners();
		setupPager();
	}

	private void setupPager() {
		// The adapter is set before setCurrentItem so the pager has pages to jump to.
		// currentPosition and the tick state are also set here directly, because jumping to the
		// page already shown, such as index 0, reports no page change.
		viewPager.setAdapter(new PhotoPagerAdapter(previewList, this));
		viewPager.setCurrentItem(index);
		currentPosition = viewPager.getCurrentItem();
		updateCheckState(currentPosition);
		// With three images chosen and a limit of nine, the label reads "完成\n(3/9)"; onClick
		// rebuilds the same string after each toggle.
		selectedNumText.setText("完成\n("+SelectedItems.getSelectedCount()+"/"+maxNum+")");
	}
		
	private void updateCheckState(int position) {
		if (SelectedItems.isSelected(previewList.get(position))) {
			rightImage.setSelected(true);
		} else {
			rightImage.setSelected(false);
		}
	}

	private void bindListeners() {
		selectedNumText.setOnClickListener(this);
		viewPager.setCurrentItem(index);
		viewPager.addOnPageChangeListener(this);
	}

	/**
	 * Index into previewList of the page on screen. The tick handler in onClick reads it, so it
	 * has to follow every page change.
	 */
	public int currentPosition;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.right_image:
			// There are three outcomes. An image already ticked is removed. An unticked one is
			// refused with a warning once the count reaches maxNum: with maxNum 9 and 9 chosen, a
			// tenth tap only shows the snackbar. Otherwise the image is added. In both changing
			// branches the view's selected flag is kept in step with SelectedItems.
			String image = previewList.get(currentPosition);
			if (v.isSelected()) {
				SelectedItems.removeSelected(image);
				v.setSelected(false);
			} else if (SelectedItems.getSelectedCount() >= maxNum) {
				CommonUtils.showSnackbar(this,
						"已达到选择图片上限", PromptType.WARNING);
			}else {
				SelectedItems.addSelected(image);
				v.setSelected(true);
			}
			selectedNumText.setText("完成\n("+SelectedItems.getSelectedCount()+"/"+maxNum+")");
			break;
		
		// Apart from the back and tick images, the view this listener is set on in initView is
		// selectedNumText, so this branch handles the done label.
		default:
			setResult(RESULT_FIRST_USER);
			finish();
			break;
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Updating currentPosition here means the tick button always acts on the URL now visible.
		currentPosition = position;
		updateCheckState(position);
	}

	/**
	 * Builds one PhotoView per page on demand and uses the view itself as the page key. That is
	 * why isViewFromObject compares by identity and destroyItem removes the key as a View.
	 */
	static class PhotoPagerAdapter extends PagerAdapter {
		private ArrayList<String> images;
		private ImagePreviewActivity activity;

		PhotoPagerAdapter(ArrayList<String> images, ImagePreviewActivity activity) {
			this.images = images;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// A missing list yields zero pages instead of an exception.
			return images == null ? 0 : images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String imgUrl = images.get(position);
			PhotoView photoView = new PhotoView(activity);
			photoView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Routing taps to the activity makes a single tap on any photo close the preview.
			photoView.setOnViewTapListener(activity);
			// The loading placeholder and the failure image are both replaced with the same
			// empty_photo drawable, whatever Glide passes in.
			Glide.with(activity)
					.load(imgUrl)
					.into(new GlideDrawableImageViewTarget(photoView) {

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e,
									CommonUtils.getAppDrawable(R.drawable.empty_photo));
						}

						@Override
						public void onLoadStarted(Drawable placeholder) {
							super.onLoadStarted(CommonUtils.getAppDrawable(R.drawable.empty_photo));
						}
					});
			container.addView(photoView);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
}
