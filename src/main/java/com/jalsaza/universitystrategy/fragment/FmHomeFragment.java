/*
 * Hosts the FM home screen, with two tabs, a "my FM" view and a find view, switched by showing one
 * and hiding the other. Both child views report taps through onFmClick with an integer tag, and
 * the tag picks the action: opening FMDetailActivity, BrowserActivity, or a first- or second-level
 * find fragment, or loading an album. Album loading goes through loadAlbum, which allows one
 * request at a time, and showAlbums, which hands the tracks to the host FMActivity's music bottom
 * bar. Back presses first hide the keyboard, then pop the fragment stack. After that they either
 * return to MainActivity, when opened from a push, or defer to the activity.
 */
package com.jalsaza.universitystrategy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.FMActivity;
import com.jalsaza.universitystrategy.activity.FMDetailActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.model.MyInterface.OnFmClickListener;
import com.jalsaza.universitystrategy.model.interfaceModel.AlbumBean;
import com.jalsaza.universitystrategy.model.interfaceModel.FMAlbumResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.FragmentUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ViewFMFind;
import com.jalsaza.universitystrategy.widget.ViewMusicBottomBar;
import com.jalsaza.universitystrategy.widget.ViewMyFM;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FmHomeFragment extends BaseFragment implements View.OnClickListener, OnFmClickListener {
	private ImageView leftImage;
	private TextView titleMyFm;
	private TextView titleFind;

	private ViewMyFM myFmView;
	private ViewFMFind findView;
	private View lineFind;
	private View lineMyFm;
	private FragmentManager activityFragmentManager;

	private boolean fromPush;
	private UserInfoModelNew userInfo;
	private LoadingDialog loadingDialog;
	/**
	 * Guards loadAlbum so that only one album request runs at a time.
	 */
	private boolean requesting = false;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Logged on every createView, including when the kept root view is reused.
		MobclickAgent.onEvent(hostActivity, "fm");
		// The root view is built once; on reuse it is detached from its old parent before being
		// returned again.
		if (rootView == null) {
			rootView = View.inflate(hostActivity, R.layout.fragment_fmhome, null);
			readArguments();
			findViews();
			bindListeners();
			initTabs();

		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void initData() {

	}

	/**
	 * 读取参数
	 */
	private void readArguments() {
		userInfo = SpUtils.getUserInfo();
		if (getArguments() != null) {
			fromPush = getArguments().getBoolean("isPush", false);
		}
	}

	private void findViews() {
		titleMyFm = (TextView) rootView.findViewById(R.id.tvMyFM);
		titleFind = (TextView) rootView.findViewById(R.id.tvFind);
		leftImage = (ImageView) rootView.findViewById(R.id.left_image);

		findView = (ViewFMFind) rootView.findViewById(R.id.mViewFMFind);
		myFmView = (ViewMyFM) rootView.findViewById(R.id.mViewMyFM);

		lineFind = rootView.findViewById(R.id.lineMyFMFind);
		lineMyFm = rootView.findViewById(R.id.lineMyFM);
	}

	private void bindListeners() {
		titleMyFm.setOnClickListener(this);
		titleFind.setOnClickListener(this);
		leftImage.setOnClickListener(this);

		findView.setOnFmClickListener(this);
		myFmView.setOnFmClickListener(this);
	}

	/**
	 * 初始化fragment和listview的tab切换
	 */
	public void initTabs() {
		activityFragmentManager = getActivity().getSupportFragmentManager();

		// The screen always opens on the "my FM" tab.
		switchTab(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_image:
				handleBackPressed();
				break;
			case R.id.tvMyFM:
				switchTab(true);
				break;
			case R.id.tvFind:
				switchTab(false);
				break;
			default:
				break;
		}
	}

	/**
	 * The two branches mirror each other: one view and underline are shown, the other is hidden,
	 * and the active title turns black.
	 */
	private void switchTab(boolean isMyFmTab) {
		if (isMyFmTab) {
			myFmView.setVisibility(View.VISIBLE);
			findView.setVisibility(View.GONE);

			lineFind.setVisibility(View.INVISIBLE);
			lineMyFm.setVisibility(View.VISIBLE);

			titleMyFm.setTextColor(getResources().getColor(R.color.black));
			titleFind.setTextColor(getResources().getColor(R.color.color_444444));
		} else {
			myFmView.setVisibility(View.GONE);
			findView.setVisibility(View.VISIBLE);

			lineFind.setVisibility(View.VISIBLE);
			lineMyFm.setVisibility(View.INVISIBLE);

			titleFind.setTextColor(getResources().getColor(R.color.black));
			titleMyFm.setTextColor(getResources().getColor(R.color.color_444444));
		}
	}

	@Override
	public void onFmClick(int tag, View view, int position, long id, String cId) {
		// Tags 1 and 11 open FMDetailActivity, and tags 2 and 14 open FmFindSecondFragment. Tag 21
		// opens FmFindFirstFragment, and tag 15 opens BrowserActivity. Every case except 13 and 15
		// does nothing when cId is empty.
		switch (tag) {
			case 13://切换到发现页
				switchTab(false);
				break;
			case 1:
				if (!TextUtils.isEmpty(cId)) {
					startActivity(new Intent(getActivity(), FMDetailActivity.class).putExtra("fm_id", cId).putExtra("isFromOtherPager", true));
				}
				break;
			case 15:
				// Unlike the other cases, cId is passed without an empty check.
				startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("BROWSER_URL_INFO", cId));//此处cId为url
				break;
			case 2:
				if (!TextUtils.isEmpty(cId)) {
					FmFindSecondFragment secondFragment = new FmFindSecondFragment();
					Bundle bundle = new Bundle();
					bundle.putString("id", cId);
					secondFragment.setArguments(bundle);
					FragmentUtils.replaceFragment(activityFragmentManager, R.id.frame_content, secondFragment, true, true);
				}
				break;
			case 14:
				if (!TextUtils.isEmpty(cId)) {
					FmFindSecondFragment secondFragment = new FmFindSecondFragment();
					Bundle bundle = new Bundle();
					bundle.putString("id", cId);
					secondFragment.setArguments(bundle);
					FragmentUtils.replaceFragment(activityFragmentManager, R.id.frame_content, secondFragment, true, true);
				}
				break;
			case 21:
				if (!TextUtils.isEmpty(cId)) {
					FmFindFirstFragment f = new FmFindFirstFragment();
					Bundle bundle = new Bundle();
					bundle.putString("cid", cId);
					f.setArguments(bundle);
					FragmentUtils.replaceFragment(activityFragmentManager, R.id.frame_content, f, true, true);
				}
				break;
			case 12://专辑点击
				if (!TextUtils.isEmpty(cId)) {
					loadAlbum(cId);
				}
				break;
			case 11:
				if (!TextUtils.isEmpty(cId)) {
					startActivity(new Intent(getActivity(), FMDetailActivity.class).putExtra("fm_id", cId).putExtra("isFromOtherPager", true));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The dialog is created on first use and then reused.
	 */
	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		return loadingDialog;
	}

	/**
	 * 延时关闭dialog
	 */
	protected void dismissLoadingDelayed() {
		if (loadingDialog != null) {
			// The dialog closes 2000 ms later rather than at once.
			loadingDialog.dismissDelayed(2000L);
		}
	}

	private void loadAlbum(final String albumId) {
		// While a request is in flight, further album taps are ignored; both the response and
		// error paths reset the flag.
		if (!requesting) {
			final String url = HttpUtils.formatUrl(AppConstants.FM_ALBUM_URL, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id), albumId);
			requesting = true;
			// 显示正在加载的dialog
			if (getLoadingDialog() != null && !getLoadingDialog().isShowing()) {
				getLoadingDialog().showLoading(80000, false);
			}
			HttpUtils.getInstance().request(url, new ResponseListener() {
				@Override
				public void onResponse(String response) {
					requesting = false;
					dismissLoadingDelayed();
					FMAlbumResModel data = HttpUtils.fromJson(response, FMAlbumResModel.class);
					// An unparsable response shows nothing, but the dialog is still dismissed.
					if (data != null) {
						showAlbums(data.res, albumId);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					requesting = false;
					dismissLoadingDelayed();
					super.onErrorResponse(error);
				}
			});

		}
	}

	/**
	 * 显示专辑所有的音频列表
	 */
	private void showAlbums(List<AlbumBean> data, String albumId) {
		// The host activity must be an FMActivity; nothing is played if the bar is missing or the
		// album has no tracks.
		ViewMusicBottomBar bottomBar = ((FMActivity) hostActivity).getMusicBottomBar();
		if (bottomBar != null && !AppUtils.isCollectionEmpty(data)) {
			// The playlist is set first, and then playback starts for albumId.
			bottomBar.setPlayList(data, albumId);
			bottomBar.playFm(albumId);
		}
	}


	@Override
	protected void handleBackPressed() {
		// A back press that only hides the keyboard goes no further.
		if (CommonUtils.hideKeyboard(getActivity().getCurrentFocus())) {
			return;
		}

		// A true result from popBackStackImmediate() also ends handling here.
		if (fragmentManager.popBackStackImmediate()) {
			return;
		}
		//来自推送的话,返回主界面
		if (fromPush) {
			// Finishing this activity after starting MainActivity keeps this screen from being
			// returned to.
			getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
			getActivity().finish();
		} else {
			getActivity().onBackPressed();
		}
	}

}
