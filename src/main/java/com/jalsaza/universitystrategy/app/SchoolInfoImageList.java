/*
 * Shows a school's photos as a full-screen pager with a "current / total" page label. onCreate
 * looks up the views, reads the school id and name from the intent, registers the back button and
 * page listener, then requests the image list once. setResponse parses the list and, if it is not
 * empty, attaches MainAdapter, which builds one ImageView per page and loads its picture with
 * Universal Image Loader. The parsed response field is shared by the label updates and the
 * adapter, and is read there without null checks once the adapter is set. onDestroy clears the
 * image memory cache and detaches the listeners.
 */
package com.jalsaza.universitystrategy.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolInfoImageResponseModel;
import com.jalsaza.universitystrategy.widget.JazzyViewPager;
import com.jalsaza.universitystrategy.widget.JazzyViewPager.TransitionEffect;
import com.jalsaza.universitystrategy.widget.OutlineContainer;
import com.jalsaza.universitystrategy.widget.ToastUtil;

public class SchoolInfoImageList extends mBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

	private TextView tvUniName;
	private TextView tvPages;
	private JazzyViewPager jazzy_pager;
	private SchoolInfoImageResponseModel response;
	
	private String UNI_ID_FLAG = "UNI_ID_FLAG";
	/**
	 * Replaced in initIntentData by the intent extra, which is null when absent, so this default
	 * only holds until then.
	 */
	private String uni_id = "0";//此intent传进来的类别uni_id
	
	private String UNI_NAME_FLAG = "UNI_NAME_FLAG";
	private String uni_name = "";//此intent传的类别名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schoolimagelist);
		super.onCreate(savedInstanceState);
		// initLayout must come before initIntentData, which writes the school name into tvUniName;
		// in the other order tvUniName would still be null.
		initLayout();
		initIntentData();
		initListener();
		initData();
	}
	
	private void initLayout() {
		tvUniName = (TextView)findViewById(R.id.tvUniName);
		tvPages = (TextView)findViewById(R.id.tvPages);
		jazzy_pager = (JazzyViewPager)findViewById(R.id.jazzy_pager);
		jazzy_pager.setTransitionEffect(TransitionEffect.Tablet);
	}

	//初始化传过来的intent值
	private void initIntentData() {
		uni_id = getIntent().getStringExtra(UNI_ID_FLAG);
		uni_name = getIntent().getStringExtra(UNI_NAME_FLAG);
		tvUniName.setText(uni_name);
	}
	
	private void initListener() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		jazzy_pager.setOnPageChangeListener(this);
	}

	private void initData() {
		if(!isLoading){
			String schoolInfoImageListUrl = String.format(AppConstants.SCHOOL_IMAGE_LIST_URL,uni_id);
			
			RequestManager.get(schoolInfoImageListUrl, new RequestCallback() {
				
				@Override
				public void onStart() {
					// The status tip shown here is hidden in onFinsh, which runs after both
					// success and failure.
					getStatusTip().show();
					isLoading = true;
				}

				@Override
				public void onResponse(String text) {
					InterfaceResponseBase response;
					try {
						response = gson.fromJson(text,
								InterfaceResponseBase.class);
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), R.string.info_json_error,
								1000);
						return;
					}
					if (response == null) {
						ToastUtil.show(getApplicationContext(), R.string.info_json_error,
								1000);
						return;
					}
					if (!"0".equals(response.errcode)) {
						ToastUtil.show(getApplicationContext(), response.errmsg,
								1000);
						return;
					}
					try {
						setResponse(text);
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error,
								1000);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.show(getApplicationContext(), R.string.connect_server_fail,
							1000);
				}

				@Override
				public void onFinsh() {
					getStatusTip().hide();
					isLoading = false;
				}
			});
		}
	}
	boolean isLoading = false;

	final void setResponse(String text) {
		try {
			response = gson.fromJson(text, SchoolInfoImageResponseModel.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error,
					1000);
			return;
		}
		if (response != null) {
			// With an empty list no adapter is set, so the pager stays blank and the page label
			// keeps its layout text.
			if(response.res.list.size()==0){
				//数据为零，什么也不用做
			}else{
				// The pager opens on the first page, so the label starts as, for example, "1 / 8"
				// for eight images.
				tvPages.setText("1"+" / "+response.res.list.size());
				jazzy_pager.setAdapter(new MainAdapter());
				jazzy_pager.setPageMargin(30);
			}
			
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Page indices are zero-based, so selecting index 2 of eight images shows "3 / 8".
		tvPages.setText((arg0+1)+" / "+response.res.list.size());
	}
	
	private class MainAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(SchoolInfoImageList.this);
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// The adapter is only attached when the list is non-empty, so this branch only guards
			// against data changing afterwards.
			if(response==null||response.res==null||response.res.list==null){
				//没有数据时不加载图片
			}else if(position<response.res.list.size()){
				String url = AppConstants.IMAGE_URL_PREFIX
						+ response.res.list.get(position).img_url;
				
				// Clears any earlier display request bound to this view before starting a new one.
				ImageLoader.getInstance().cancelDisplayTask(view);
				// Images are cached on disk only, not in memory, and decoded as RGB_565, which
				// uses 2 bytes per pixel instead of the 4 of ARGB_8888; every failure case shows
				// the same placeholder.
				DisplayImageOptions options= new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				
				ImageLoader.getInstance().displayImage(url,view,options);
				// The view is added only for positions inside the list; an out-of-range position
				// returns an ImageView that is never added to the container.
				container.addView(view, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);	
			}
			
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Looks up the view through the pager by position and removes it, instead of using the
			// object passed in.
			container.removeView(jazzy_pager.findViewFromObject(position));
		}

		@Override
		public int getCount() {
			// Reads response without null checks, so it is only safe while the adapter is
			// attached, which setResponse does only after a non-empty list.
			return response.res.list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// When the pager's child is an OutlineContainer, its first child is compared with the
			// ImageView returned by instantiateItem; otherwise the view itself is compared.
			if ((view instanceof OutlineContainer)) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}
	}
	private void unRegisterListener() {
		findViewById(R.id.ivBack).setOnClickListener(null);
		if (jazzy_pager != null) {
			jazzy_pager.setOnPageChangeListener(null);
		}
	}
	@Override
	protected void onDestroy() {
		try {
			// Frees decoded bitmaps held in memory by ImageLoader, then removes the listeners; any
			// exception is only printed so that super.onDestroy still runs.
			ImageLoader.getInstance().clearMemoryCache();
			unRegisterListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
}
