/*
 * Shows the user's medal collection in a grid, with up to five worn medals in a strip above it,
 * and lets the user buy medals and choose which ones to wear. The medal list comes from the
 * medal-list endpoint, or from the cached copy of that response when there is no network, and
 * fills medal_list, which backs MyAdapter. A manage toggle switches grid taps between buying
 * unowned medals and wearing or unwearing owned ones. Each purchase or wear result is applied to
 * medal_list and redrawn in the grid, and a successful wear also replaces mUserInfo.mymedal_list
 * so the worn strip can be rebuilt from it.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.StringIntResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.MedalModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserCenterMedal;
import com.jalsaza.universitystrategy.model.interfaceModel.UserCenterMedalResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserWearMedelResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for the header buttons and for taps on grid cells.
 */
public class UserCenterMedalActivity extends mBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	MyAdapter mAdapter;
	/**
	 * Backs the adapter and is changed only in place, so the adapter always reads the current
	 * contents; grid positions index it directly.
	 */
	List<UserCenterMedal> medal_list;
	/**
	 * Worn-medal slots, filled in list order by initMyWearMedel.
	 */
	private ImageView ivWear1, ivWear2, ivWear3, ivWear4, ivWear5;
	private GridView src_data;
	private TextView tvManager;
	/**
	 * Medals whose is_show is "1", rebuilt on every getCount call; onItemClick checks its size
	 * against the five-medal limit, so it reflects the last time the grid asked for its count.
	 */
	private List<UserCenterMedal> wearMedallist;
	/**
	 * Set in onStart and cleared in onFinsh or onErrorResponse; while it is true, initNetData
	 * returns without sending a request.
	 */
	boolean isLoading=false;
	/**
	 * False means a tap on an unowned medal buys it; true means a tap wears or unwears an owned
	 * medal.
	 */
	private boolean isWearModel=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center_medal);
		init();
		initIntentData();
		// initLayout must run before initListener and initData, because both use the view fields
		// it assigns.
		initLayout();
		initListener();
		initData();
	}

	private void init() {
	}

	private void initIntentData() {
	}

	private void initLayout() {
		ivWear1 = (ImageView) findViewById(R.id.ivWear1);
		ivWear2 = (ImageView) findViewById(R.id.ivWear2);
		ivWear3 = (ImageView) findViewById(R.id.ivWear3);
		ivWear4 = (ImageView) findViewById(R.id.ivWear4);
		ivWear5 = (ImageView) findViewById(R.id.ivWear5);
		src_data = (GridView) findViewById(R.id.gvMedalList);
		tvManager=(TextView) findViewById(R.id.tvManager);
	}

	private void initListener() {
		findViewById(R.id.tvBack).setOnClickListener(this);
		findViewById(R.id.tvBrushFace).setOnClickListener(this);
		tvManager.setOnClickListener(this);
	}

	private void initData() {
		// Created before setAdapter, because the grid may call getCount, which fills this list, as
		// soon as the adapter is attached.
		wearMedallist=new ArrayList<UserCenterMedal>();
		initMyWearMedel();

		medal_list = new ArrayList<UserCenterMedal>();
		mAdapter = new MyAdapter();
		src_data.setAdapter(mAdapter);
		src_data.setOnItemClickListener(this);

		initNetData(true);
	}

	
	/**
	 * 设置我的佩戴勋章
	 */
	final void initMyWearMedel(){
		// Every slot is hidden first, so slots left over from a longer earlier list disappear when
		// the list shrinks, for example after a medal is unworn.
		ivWear1.setVisibility(View.GONE);
		ivWear2.setVisibility(View.GONE);
		ivWear3.setVisibility(View.GONE);
		ivWear4.setVisibility(View.GONE);
		ivWear5.setVisibility(View.GONE);
		if (mUserInfo.mymedal_list != null) {
			int itemPaddingDP=5;
			
			int itemPadding=AppUtils.dp2px(itemPaddingDP, this);
			// Five square slots, each with a margin on both sides, share the screen width: with a
			// 1080 px screen and 15 px padding, each slot is 1080/5 - 30 = 186 px, and 5 × (186 +
			// 30) = 1080.
			int itemWidth = AppUtils.screenWidth(UserCenterMedalActivity.this) / 5
					- itemPadding*2;
			// Medals past index 4 match no branch and are not shown.
			for (int i = 0; i < mUserInfo.mymedal_list.size(); i++) {
				MedalModel medelModel = mUserInfo.mymedal_list.get(i);
				if (i == 0) {
					setWearMedel(itemWidth, itemPadding, medelModel.img, ivWear1);
				} else if (i == 1) {
					setWearMedel(itemWidth, itemPadding, medelModel.img, ivWear2);
				} else if (i == 2) {
					setWearMedel(itemWidth, itemPadding, medelModel.img, ivWear3);
				} else if (i == 3) {
					setWearMedel(itemWidth, itemPadding, medelModel.img, ivWear4);
				} else if (i == 4) {
					setWearMedel(itemWidth, itemPadding, medelModel.img, ivWear5);
				}
			}
		}
		
		// runOnUiThread runs the task at once when called on the main thread, and otherwise posts
		// it there.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// 保持管理按钮可用
				tvManager.setEnabled(true);
			}
		});
	}

	private void setWearMedel(int itemWidth, int itemPadding, String imgUrl,
			ImageView view){
		// The size is square, with margins only on the left and right; this params type fits views
		// whose parent is a LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
		params.setMargins(itemPadding, 0, itemPadding, 0);
		view.setLayoutParams(params);
		view.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
		view.setVisibility(View.VISIBLE);
		// Image paths are relative, so the base URL is put in front of them.
		imgUrl=AppConstants.imageBaseUrl+imgUrl;
		AppUtils.loadImage(view,imgUrl);
	}
	
	private void initNetData(final boolean isHeader) {
		// Drops a request while another one is still running.
		if (isLoading){
			return;
		}
		
		// Without a user id, the token stays empty and the request is still sent with these
		// values.
		String gkptoken = "";
		String user_id = mUserInfo.user_id;
		if (!TextUtils.isEmpty(user_id)) {
			gkptoken = AppUtils.getGkpToken(user_id);
		}
		// The same string is both the request URL and the cache key used by loadDataByCache and
		// CacheManager.put.
		final String url = String.format(AppConstants.userMedalListUrl);
		LogUtil.d("urlStr:" + url);
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			loadDataByCache(url, isHeader);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", user_id);
			params.put("gkptoken", gkptoken);
			RequestManager.request(url, params, new RequestCallback() {

				@Override
				public void onStart() {
					getStatusTip().showLoading();
					isLoading = true;
				}

				@Override
				public void onResponse(String clientsjon) {
					// The body is parsed here only as the common envelope to check errcode;
					// setNetResponse parses the full medal model.
					InterfaceResponseBase model = null;
					try {
						model = gson.fromJson(clientsjon,
								InterfaceResponseBase.class);
					} catch (Exception e1) {
						ToastUtil.show(getApplicationContext(),
								R.string.info_json_error, 1000);
						return;
					}
					if (model == null) {
						ToastUtil.show(getApplicationContext(),
								R.string.info_json_error, 1000);
						return;
					}
					if (!"0".equals(model.errcode)) {
						ToastUtil.show(getApplicationContext(), model.errmsg,
								1000);
						return;
					} else {
						// The response is cached even if setNetResponse fails, as long as errcode
						// was "0".
						try {
							setNetResponse(clientsjon, isHeader);
						} catch (Exception e) {
							ToastUtil.show(getApplicationContext(),
									R.string.info_loaddata_error,
									1000);
						}
						try {
							CacheManager.getInstance(getApplicationContext())
									.put(url, clientsjon);
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// The flag is cleared here as well as in onFinsh.
					isLoading = false;
					ToastUtil.show(getApplicationContext(),
							R.string.connect_server_fail, 1000);
				}

				@Override
				public void onFinsh() {
					getStatusTip().hideLoading();
					isLoading = false;
				}
			});
		}
	}

	private void loadDataByCache(String url, boolean isHeader) {
		String cacheString = CacheManager.getInstance(getApplicationContext())
				.get(url);
		// A missing or empty cache entry leaves the grid unchanged.
		if (!TextUtils.isEmpty(cacheString)) {
			setNetResponse(cacheString, isHeader);
		}
	}

	/**
	 * Used for both live and cached responses; it replaces the whole list instead of appending to
	 * it.
	 */
	final void setNetResponse(String clientsjon, boolean isHeader){
		UserCenterMedalResponseModel model = null;
		try {
			model = gson.fromJson(clientsjon,
					UserCenterMedalResponseModel.class);
		} catch (Exception e1) {
			ToastUtil.show(getApplicationContext(),R.string.info_json_error, 1000);
			return;
		}
		if (model == null)
			return;

		medal_list.clear();
		medal_list.addAll(model.res.medal_list);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBrushFace:
			MobclickAgent.onEvent(getApplicationContext(), "community_tab");
			Intent intent = new Intent(UserCenterMedalActivity.this,
					BrushGameCameraActivity.class);
			startActivity(intent);
			break;
		case R.id.tvBack:
			onBackPressed();
			break;
		// notifyDataSetChanged redraws the labels for the new mode and also runs getCount again,
		// which rebuilds wearMedallist.
		case R.id.tvManager:
			if (isWearModel){
				isWearModel=false;
				tvManager.setText("管理");
			}else{
				isWearModel=true;
				tvManager.setText("完成");
			}
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is an index into medal_list, because the adapter lays out cells in
		// list order.
		UserCenterMedal model=medal_list.get(position);
		if (model==null){
			return;
		}
		
		String gkptoken = "";
		String user_id = mUserInfo.user_id;
		if (!TextUtils.isEmpty(user_id)) {
			gkptoken = AppUtils.getGkpToken(user_id);
		}
		
		// In manage mode, an unowned medal only shows a toast, a worn medal is unworn with "0",
		// and an unworn medal is worn with "1" only if fewer than five are already worn. Outside
		// manage mode, only unowned medals react, by starting a purchase.
		if (isWearModel){
			if (!"1".equals(model.is_get)){
				ToastUtil.show(getApplicationContext(), "您还未拥有此勋章，请先购买！", 1000);
			}else{
				if ("1".equals(model.is_show)){
					wearMedal(model.id,gkptoken,user_id,"0",position);
				}else{
					if (wearMedallist.size()>=5){
						ToastUtil.show(getApplicationContext(), "最多只能佩戴5个勋章！", 1000);
					}else{
						wearMedal(model.id,gkptoken,user_id,"1",position);
					}
				}
			}
		}else{
			if (!"1".equals(model.is_get)){
				buyMedal(model.id,gkptoken,user_id,position);
			}
		}
	}

	private void buyMedal(String medalId, String gkptoken, String user_id, final int position) {
		// Logs an analytics event, then hands the purchase to AppUtils.buyMedal, which reports the
		// result to the callback below.
		MobclickAgent.onEvent(getApplicationContext(), "get_medal");
		
		AppUtils.buyMedal(UserCenterMedalActivity.this, medalId, user_id, gkptoken, position, new StringIntResulCallback() {
			
			@Override
			public void onStringResul(String clientsjon, int position, boolean isSuccess) {
				if (!isSuccess){
					return;
				}
				
				InterfaceResponseBase model=null;
				try {
					model = gson.fromJson(clientsjon,InterfaceResponseBase.class);
				} catch (Exception e1) {
					ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
					return;
				}
				
				if (model == null)return;
				if (!"0".equals(model.errcode)){
					ToastUtil.show(getApplicationContext(), model.errmsg, 1000);
					return;
				}
				// A state of "0" with a message counts as a refusal: the message is shown and the
				// list is left unchanged.
				if ("0".equals(model.state) && !TextUtils.isEmpty(model.errmsg)){
					ToastUtil.show(getApplicationContext(), model.errmsg, 1000);
					return;
				}
				if ("1".endsWith(model.state)){
					//勋章购买成功之后，标记为已获得并移到列表最前
					medal_list.get(position).is_get="1";
					UserCenterMedal medal=medal_list.get(position);
					medal_list.remove(position);
					medal_list.add(0, medal);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void wearMedal(String medalId, String gkptoken, String user_id, String isShow, final int position) {
		AppUtils.wearMedal(UserCenterMedalActivity.this, medalId, user_id, gkptoken, isShow,position, new StringIntResulCallback() {
			
			@Override
			public void onStringResul(String clientsjon, int position, boolean isSuccess) {
				if (!isSuccess){
					return;
				}
				
				InterfaceResponseBase model=null;
				try {
					model = gson.fromJson(clientsjon,InterfaceResponseBase.class);
				} catch (Exception e1) {
					ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
					return;
				}
				if (model == null) {
					ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
					return;
				}
				
				if (!"0".equals(model.errcode)){
					ToastUtil.show(getApplicationContext(), model.errmsg, 1000);
					return;
				}
				// On success, the body is parsed again as the wear model, which carries the user's
				// new list of worn medals.
				if ("1".endsWith(model.state)){
					UserWearMedelResponseModel modelWear=null;
					try {
						modelWear = gson.fromJson(clientsjon,UserWearMedelResponseModel.class);
					} catch (Exception e1) {
						ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
						return;
					}
					if (!"0".equals(modelWear.errcode)){
						ToastUtil.show(getApplicationContext(), model.errmsg, 1000);
						return;
					}
					
					//这里重置我的佩戴的勋章
					mUserInfo.mymedal_list.clear();
					mUserInfo.mymedal_list.addAll(modelWear.res.medal_list);
					
					// Flips the tapped medal's local flag so the grid shows the change without
					// reloading.
					if ("1".equals(medal_list.get(position).is_show)){
						medal_list.get(position).is_show="0";
					}else{
						medal_list.get(position).is_show="1";
					}
					mAdapter.notifyDataSetChanged();
					initMyWearMedel();
				}else{
					ToastUtil.show(getApplicationContext(), "穿戴失败", 1000);
				}
			}
		});
	}
	
	
	/**
	 * Draws each medal cell; getCount also rebuilds wearMedallist as a side effect.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Rebuilt from scratch on each call; three medals with is_show "1" give a list of size
			// 3.
			wearMedallist.clear();
			if(medal_list!=null){
				for (int i = 0; i < medal_list.size(); i++) {
					UserCenterMedal medal=medal_list.get(i);
					if ("1".equals(medal.is_show)){
						wearMedallist.add(medal);
					}
				}
			}
			
			return medal_list==null?0:medal_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the medal; callers read medal_list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserCenterMedalActivity.this).inflate(R.layout.adapter_medal_center_item,null);
				holder.tvMedalLabel = (TextView) convertView.findViewById(R.id.tvMedalLabel);
				holder.tvMedalName = (TextView) convertView.findViewById(R.id.tvMedalName);
				holder.ivHasWear = (ImageView) convertView.findViewById(R.id.ivHasWear);
				holder.ivMedalPic = (RoundedImageView) convertView.findViewById(R.id.ivMedalPic);
				holder.rlMedalPicBg = (RelativeLayout) convertView.findViewById(R.id.rlMedalPicBg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserCenterMedal medel = medal_list.get(position);
			if (medel != null) {
				holder.tvMedalName.setText(medel.short_name);
				if ("1".equals(medel.is_get)){
					holder.rlMedalPicBg.setBackgroundResource(R.color.medal_rank_select_bg);
					holder.tvMedalLabel.setText("已获得");
					holder.tvMedalLabel.setBackgroundResource(R.color.medal_rank_trslante_bg);
					holder.tvMedalLabel.setTextColor(Color.rgb(160, 160, 160));
					// The filter is cleared because a recycled cell may still carry the grey
					// filter from an unowned medal.
					holder.ivMedalPic.clearColorFilter();
				}else{
					holder.rlMedalPicBg.setBackgroundResource(R.color.medal_rank_unselect_bg);
					//在这里要判断是否需要购买
					if ("0".endsWith(medel.price)){
						holder.tvMedalLabel.setText("领取");
					}else{
						holder.tvMedalLabel.setText(medel.price+"金砖");
					}
					holder.tvMedalLabel.setBackgroundResource(R.drawable.rounded_rectangle_yellow_boder);
					holder.tvMedalLabel.setTextColor(Color.rgb(112, 103, 51));
					//设置灰度
					ColorMatrix cm = new ColorMatrix();  
					// A saturation of 0 shows an unowned medal's picture in grayscale.
					cm.setSaturation(0);
	                ColorMatrixColorFilter wareFilter = new ColorMatrixColorFilter(cm);  
	                holder.ivMedalPic.setColorFilter(wareFilter);
				}
				if ("1".equals(medel.is_show)){
					holder.ivHasWear.setVisibility(View.VISIBLE);
				}else{
					holder.ivHasWear.setVisibility(View.GONE);
				}
				String imgUrl=AppConstants.imageBaseUrl+medel.img;
				// The placeholder is set first, so a recycled cell does not show the previous
				// medal's picture while the new one loads.
				holder.ivMedalPic.setImageResource(R.drawable.empty_pic);
				AppUtils.loadImage(holder.ivMedalPic,imgUrl);
			}
			return convertView;
		}

	    /**
	     * Caches a cell's child views so getView does not look them up again.
	     */
	    class ViewHolder {
			RoundedImageView ivMedalPic;
			TextView tvMedalLabel;
			TextView tvMedalName;
			ImageView ivHasWear;
			RelativeLayout rlMedalPicBg;
	    }
	}
	
	
	@Override
	protected void onDestroy() {
		// Any exception from detaching listeners is ignored, so destruction always continues.
		try{
			unRegisterListener();
		}catch(Exception e){
			
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Removes this activity as click listener from the header buttons and the manage toggle.
	 */
	private void unRegisterListener() {
		findViewById(R.id.tvBack).setOnClickListener(null);
		findViewById(R.id.tvBrushFace).setOnClickListener(null);
		if (tvManager!=null){
			tvManager.setOnClickListener(null);
		}
	}
}
