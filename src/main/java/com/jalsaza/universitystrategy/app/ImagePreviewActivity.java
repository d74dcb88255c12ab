/*
 * Pages through images passed in by the intent in full screen and lets the user toggle which ones
 * are selected, up to a limit. The intent supplies the image list, the start page, how many are
 * already selected and the limit; the checkbox and the "(selected/limit)" counter follow the page
 * on show. Each page decodes its file scaled and rotated, then posts a Handler message that
 * attaches a zoom helper whose single tap closes the screen. Cancel returns the list with its
 * current flags as the result. Complete rewrites ImageSelectManager with the selected paths and
 * posts a completion event on EventBus.
 */
package com.jalsaza.universitystrategy.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.OnPicturePreviewCompleteEvent;
import com.jalsaza.universitystrategy.model.usuallyModel.PreviewImageBean;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.ImageSelectManager;
import com.jalsaza.universitystrategy.widget.photoView.PhotoViewAttacher;

import java.util.ArrayList;

/**
 * 图片预览页面
 */
public class ImagePreviewActivity extends mBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewpager;
	private ImagePreviewPagerAdapter mAdapter;
	private ArrayList<PreviewImageBean> igbList;
	/**
	 * Replaced each time a page is built, so it holds the helper of the most recently built page.
	 */
	PhotoViewAttacher mAttacher;

	/** 默认预览所有 */
	public static final int TYPE_PREVIEW_ALL_PICTURE = 0;
	/** 返回已经选中的图片 */
	public static final int TYPE_PREVIEW_SELECT_PICTURE = 1;
	private int type = TYPE_PREVIEW_ALL_PICTURE;
	private Button btCancel;
	/**
	 * Index used by the select toggle; onPageSelected keeps it equal to the page on show.
	 */
	public int currentPosition;
	private CheckBox btSelected;
	private TextView tvSelectedNum;
	/** 已选择的张数 */
	private int selectNumber = 0;
	private int position = 0;
	/** 当前还可以选择的图片数量 */
	private int restAccount = 0;
	/**
	 * Runs after the current main-thread work, so the page view is already added to the pager when
	 * its zoom helper is attached; what 1 carries that page's ImageView.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				ImageView imagePreview = (ImageView) msg.obj;
				mAttacher = new PhotoViewAttacher(imagePreview);
				mAttacher.update();
				mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					// 单击图片关闭预览
					@Override
					public void onViewTap(View view, float x, float y) {
						finish();
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview);
		initIntentData();
		initLayout();
		initListener();
		initData();
	}

	private void initIntentData() {
		// The list is the preview's only copy of each image's isSelected flag; cancel and complete
		// both read it back.
		igbList = getIntent().getParcelableArrayListExtra("preViewList");
		type = getIntent().getIntExtra("type", TYPE_PREVIEW_ALL_PICTURE);
		position = getIntent().getIntExtra("position", 0);
		selectNumber = getIntent().getIntExtra("selectNumber", 0);
		restAccount = getIntent().getIntExtra("restAccount", 0);
	}

	private void initData() {
		mAdapter = new ImagePreviewPagerAdapter(igbList, ImagePreviewActivity.this);
		viewpager.setAdapter(mAdapter);
		// Syncs the checkbox to the start page before the pager shows it.
		setPicSelecSata(position);
		// E.g. 2 already selected with a limit of 5 shows "(2/5)".
		tvSelectedNum.setText("(" + selectNumber + "/" + restAccount + ")");
		if (position >= 0) {
			viewpager.setCurrentItem(position);
		}
	}

	/**
	 * 设置当前多选图片的的选择状态
	 */
	private void setPicSelecSata(int position) {
		// Flag 1 checks the box and anything else unchecks it; an empty list or an out-of-range
		// position leaves the box unchanged.
		if (igbList != null && igbList.size() > 0) {
			if (position >= 0 && igbList.size() > position) {
				if (igbList.get(position).isSelected == 1) {
					btSelected.setChecked(true);
				} else {
					btSelected.setChecked(false);
				}
			}
		}
	}

	private void initLayout() {
		viewpager = (ViewPager) findViewById(R.id.vpager_one);
		btCancel = (Button) findViewById(R.id.btCancel);
		btSelected = (CheckBox) findViewById(R.id.btSelected);
		tvSelectedNum = (TextView) findViewById(R.id.tvSelectedNum);
	}

	private void initListener() {
		btCancel.setOnClickListener(this);
		btSelected.setOnClickListener(this);
		tvSelectedNum.setOnClickListener(this);
		viewpager.setOnPageChangeListener(this);
		findViewById(R.id.llComplete).setOnClickListener(this);
	}

	class ImagePreviewPagerAdapter extends PagerAdapter {

		private ArrayList<PreviewImageBean> igbList;
		private Context context;

		public ImagePreviewPagerAdapter() {
		}

		public ImagePreviewPagerAdapter(ArrayList<PreviewImageBean> igbList, Context context) {
			this.igbList = igbList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return igbList == null ? 0 : igbList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Inflated without attaching, added to the container below, and returned as the page
			// key, which matches the identity check in isViewFromObject.
			View view = LayoutInflater.from(context).inflate(R.layout.preview_pager, container, false);
			ImageView imagePreview = (ImageView) view.findViewById(R.id.imagePreview);
			// 获取当前图片的路径
			String path = igbList.get(position).path;
			// 获取图片的旋转角度
			final int angle = AppUtils.getRotationDegree(path);
			// 把图片转成位图
			final Bitmap bitmap = AppUtils.decodeScaledBitmap(path, 500.0F);

			// 把图片进行旋转
			final Bitmap bitmap2 = AppUtils.rotateBitmap(angle, bitmap);
			imagePreview.setImageBitmap(bitmap2);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = imagePreview;
			mHandler.sendMessage(msg);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes only the view that instantiateItem returned for this page.
			container.removeView((View) object);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		setPicSelecSata(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btCancel:
			// 还给自己的数据
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("preViewList", igbList);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.btSelected:
			// 多选判断
			if (selectNumber == restAccount && igbList.get(currentPosition).isSelected == 0) {
				// 未选中的现在又要选中图片时提示最多上传几张
				Toast.makeText(this, "最多只能选五张", 1000).show();
				btSelected.setChecked(false);
			} else {
				// Flips the flag, the checkbox and the count together so the counter stays in step
				// with the list.
				if (igbList.get(currentPosition).isSelected == 0) {
					igbList.get(currentPosition).isSelected = 1;
					btSelected.setChecked(true);
					selectNumber++;
				} else {
					igbList.get(currentPosition).isSelected = 0;
					btSelected.setChecked(false);
					selectNumber--;
				}
				tvSelectedNum.setText("(" + selectNumber + "/" + restAccount + ")");
			}
			break;
		case R.id.llComplete:
		case R.id.tvSelectedNum:
			// 完成监听
			if (igbList != null) {
				// 修改图片选择的照片
				ImageSelectManager.getInstance().clear();
				for (PreviewImageBean bean : igbList) {
					if (bean.isSelected == 1) {
						ImageSelectManager.getInstance().add(bean.path);
					}
				}
				OnPicturePreviewCompleteEvent mCompleteEvent = new OnPicturePreviewCompleteEvent();
				mCompleteEvent.isComplete = true;
				EventBus.getDefault().post(mCompleteEvent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 解注册
	 */
	private void unRegisterListener() {
		// Each view is null-checked before its listener is cleared.
		if (null != btCancel) {
			btCancel.setOnClickListener(null);
		}
		if (null != btSelected) {
			btSelected.setOnClickListener(null);
		}
		if (null != tvSelectedNum) {
			tvSelectedNum.setOnClickListener(null);
		}
		if (null != viewpager) {
			viewpager.setOnPageChangeListener(null);
		}
		findViewById(R.id.llComplete).setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		try {
			// Listener removal failures are ignored so super.onDestroy always runs.
			unRegisterListener();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
