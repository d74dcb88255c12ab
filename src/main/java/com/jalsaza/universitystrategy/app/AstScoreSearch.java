/*
 * Shows admission-score query information for one region: a publish date, a day count, a year
 * heading, a default website and phone, extra query ways and a list of admission batches. onCreate
 * binds views and listeners, then initData takes the user's default region and calls loadData.
 * loadData requests that region's URL and passes a successful JSON body to setResponse, which
 * rebuilds the screen. Changing region goes through SelectAreaActivity, which gets the region ID
 * and this screen's random flag. An onSelectAreaChangedEvent carrying a matching flag updates
 * selectAreaID and reloads.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.ToolAstSearchModelResponse;
import com.jalsaza.universitystrategy.model.usuallyModel.ToolAstLuquItem;
import com.jalsaza.universitystrategy.model.usuallyModel.ToolAstWayItem;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

public class AstScoreSearch extends mBaseActivity implements OnClickListener {

	ScrollView svData;

	private TextView tvSelectArea;// 地区
	private TextView tvPublish_date;// 官网公布时间
	private TextView tvLastday;// 录取天数
	private TextView tvYearTitle;// 哪一年录取
	private RelativeLayout rlUrlSearch;// 网站查询
	private TextView tvUrlSearch;// 网站
	private RelativeLayout rlPhoneSearch;// 电话查询
	private LinearLayout llOtherSearch;// 其他查询
	ImageView ivBackTop;// 返回顶部按钮

	private LinearLayout llLuquList;// 录取数据
	private RelativeLayout rlEmpty;

	/**
	 * Last parsed reply. It stays null until a load succeeds, which is why onClick checks it
	 * before opening the default website or phone.
	 */
	private ToolAstSearchModelResponse response;

	// 正在加载标志
	boolean isLoading = false;

	// 切换区域的事件来源标志
	private double selectAreaFromFlag = 0.0;
	// 选择的区域
	private int selectAreaID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_astscore_search);

		super.onCreate(savedInstanceState);

		// Views are bound before listeners and data loading, because initListener uses ivBackTop
		// and svData and loaded results are written into the bound TextViews.
		initLayout();
		initListener();
		initData();
		initEventBus();
		setMyAppTitle();

	}

	// 初始化布局
	private void initLayout()

	{
		svData = (ScrollView) findViewById(R.id.svData);
		tvSelectArea = (TextView) findViewById(R.id.tvSelectArea);
		tvPublish_date = (TextView) findViewById(R.id.tvPublish_date);
		tvLastday = (TextView) findViewById(R.id.tvLastday);
		tvYearTitle = (TextView) findViewById(R.id.tvYearTitle);
		rlUrlSearch = (RelativeLayout) findViewById(R.id.rlUrlSearch);
		tvUrlSearch = (TextView) findViewById(R.id.tvUrlSearch);
		rlPhoneSearch = (RelativeLayout) findViewById(R.id.rlPhoneSearch);
		llOtherSearch = (LinearLayout) findViewById(R.id.llOtherSearch);
		llLuquList = (LinearLayout) findViewById(R.id.llLuquList);
		rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
		ivBackTop = (ImageView) findViewById(R.id.ivBackTop);
	}

	// 初始化监听
	private void initListener() {

		findViewById(R.id.llSelectArea).setOnClickListener(this);
		findViewById(R.id.rlUrlSearch).setOnClickListener(this);
		findViewById(R.id.rlPhoneSearch).setOnClickListener(this);
		ivBackTop.setOnClickListener(this);

		// On a finger press the back-to-top button is hidden. On release it is shown only when the
		// view is scrolled past 100 pixels: scrollY 250 shows it, while 80 leaves it hidden.
		svData.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (ivBackTop.getVisibility() == View.VISIBLE) {
						ivBackTop.setVisibility(View.GONE);

					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (svData.getScrollY() > 100) {
						ivBackTop.setVisibility(View.VISIBLE);
					}
				}
				// Returning false leaves the touch unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});
	}

	// 初始化数据
	private void initData() {
		selectAreaFromFlag = Math.random();
		selectAreaID = Integer.parseInt(mUserInfo.getDefaultProvID());//默认为用户选择的区域
		tvSelectArea.setText(mUserInfo.getDefaultProvName());
		loadData();
	}

	private void loadData()

	{
		// isLoading is true from onStart until onFinsh. A call made in that window sends no second
		// request.
		if (!isLoading) {
			// The region ID is formatted into the endpoint URL, so each region is fetched with its
			// own request.
			RequestManager.request(String.format(
					AppConstants.URL_TOOL_AST_SCORE_SEARCH,
					selectAreaID), new RequestCallback() {

						@Override
						public void onStart() {
							getStatusTip().show();
							isLoading=true;
						}

						@Override
						public void onResponse(String s) {

							InterfaceResponseBase rBase;
							try {
								// The body is first parsed only into the common base fields so
								// errcode and errmsg can be checked. A parse exception or a null
								// result shows the JSON-error toast and stops.
								rBase = gson.fromJson(s,
										InterfaceResponseBase.class);
							} catch (Exception e) {
								ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
								return;
							}
							if (rBase == null) {
								ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
								return;
							}

							// Success needs errcode to be exactly "0" and errmsg to be null or
							// empty. Anything else shows the server's errmsg as a toast.
							if ("0".equals(rBase.errcode)
									&& TextUtils.isEmpty(rBase.errmsg)) {

								// setResponse dereferences nested fields such as res and
								// default_url. If one of them is null, the exception is caught
								// here and the load-error toast is shown.
								try {
									setResponse(s);
								} catch (Exception e) {
									ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
								}

							} else {
								ToastUtil.show(getApplicationContext(), rBase.errmsg, 1000);
							}

						}

						@Override
						public void onFinsh() {
							// Dismissing the tip and clearing isLoading here lets the next
							// loadData call proceed.
							getStatusTip().dismiss();
							isLoading=false;
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.show(getApplicationContext(), R.string.connect_server_fail,
									1000);
						}
					});
		}
	}

	/**
	 * Parses the same body a second time into the full model and fills the header fields. The
	 * default website and phone rows are shown only when their way text is non-empty.
	 */
	final void setResponse(String s) {
		try {
			response = gson.fromJson(s,
					ToolAstSearchModelResponse.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(),
					R.string.info_json_error, 1000);
			return;
		}
		if (response != null) {

			tvPublish_date.setText(response.res.publish_date);
			tvLastday.setText(response.res.lastday + "天");
			tvYearTitle.setText(response.res.year + " 高考录取时间");

			tvUrlSearch.setText(response.res.default_url.name);
			rlUrlSearch.setVisibility(TextUtils.isEmpty(response.res.default_url.way)?View.GONE:View.VISIBLE);
			rlPhoneSearch.setVisibility(TextUtils.isEmpty(response.res.default_phone.way)?View.GONE:View.VISIBLE);

			// Both lists are cleared before filling, so a reload for a new region replaces the
			// rows instead of adding to them.
			llOtherSearch.removeAllViews();
			for (int i = 0, size = response.res.other_list.size(); i < size; i++) {

				final ToolAstWayItem tempType = response.res.other_list.get(i);
				TextView tvSearchType = (TextView) View.inflate(
						getApplicationContext(),
						R.layout.view_ast_scoresearch_searchtype_item, null);
				// Type "1" shows the item's name and opens its way in a browser. Type "2" shows
				// the way itself and opens the dialer with it. Each listener captures its own
				// final tempType.
				if ("1".equals(tempType.type)) {
					tvSearchType.setText(tempType.name);
					tvSearchType.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							openDefaultBrower(tempType.way);
						}
					});
				} else if ("2".equals(tempType.type)) {
					tvSearchType.setText(tempType.way);
					tvSearchType.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							openDefaultPhone(tempType.way);
						}
					});
				}
				llOtherSearch.addView(tvSearchType);
			}

			llLuquList.removeAllViews();
			int size = response.res.date_list.size();
			for (int i = 0; i < size; i++) {
				ToolAstLuquItem tempItem = response.res.date_list.get(i);
				View v = View.inflate(getApplicationContext(),
						R.layout.view_tool_astsearch_luqu_item, null);
				TextView tvPici = (TextView) v.findViewById(R.id.tvPici);
				TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				tvPici.setText(tempItem.batch);
				tvTitle.setText(tempItem.range);

				// Rows alternate background colours by index. With three batches, rows 0 and 2 get
				// the single colour and row 1 gets the double colour.
				if (i % 2 == 0) {
					v.setBackgroundResource(R.color.tool_gkcf_luqu_singel);
				} else {
					v.setBackgroundResource(R.color.tool_gkcf_luqu_double);
				}
				llLuquList.addView(v);
			}
			// Both the list and the empty view are set on every load, so switching between an
			// empty region and a filled one shows the right one.
			if (size == 0) {
				llLuquList.setVisibility(View.GONE);
				rlEmpty.setVisibility(View.VISIBLE);
			} else {
				llLuquList.setVisibility(View.VISIBLE);
				rlEmpty.setVisibility(View.GONE);
			}

		}
	}

	private void initEventBus() {
		try {
			// Names onSelectAreaChangedEvent as the subscriber method. A registration exception is
			// swallowed, and then region changes never arrive.
			EventBus.getDefault().register(this, "onSelectAreaChangedEvent");
		} catch (Exception e) {
		}
	}

	public void onSelectAreaChangedEvent(onSelectAreaChangedEvent arg) {

		if (arg != null && arg.fromFlag == selectAreaFromFlag) {
			selectAreaID = arg.areaID;
			tvSelectArea.setText(arg.areaName);
			loadData();
		}
	}

	/**
	 * 设置控制条 初始选项
	 */
	private void setMyAppTitle() {

		MyAppTitle myNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		myNewAppTitle
				.setViewsVisible(Boolean.valueOf(false),
						Boolean.valueOf(true), Boolean.valueOf(true),
						Boolean.valueOf(false), Boolean.valueOf(true));
		myNewAppTitle.setAppTitle(getString(R.string.toptitle_tool_AstScoreSearch));
		myNewAppTitle.setRightButton(Boolean.valueOf(true), AppConstants.TITLE_RIGHT_TEXT, 0);
		myNewAppTitle.setLeftButton(-1, -1, "返回");
		// The title's left button reuses onBackPressed, so during a load it cancels the load
		// instead of leaving.
		myNewAppTitle
				.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {

					@Override
					public void onLeftButton2Click(View v) {
						onBackPressed();
					}
				});
	}

	// 选择地区
	private void selectArea() {
		// Passes the current region as the preselection, along with the flag the returned event
		// must carry.
		Intent intentSelectArea = new Intent(this, SelectAreaActivity.class);
		intentSelectArea.putExtra(IndexActivity.SELECT_AREA_SELECTID,
				selectAreaID);
		intentSelectArea
				.putExtra("SELECT_AREA_FROM_LONG_FLAG", selectAreaFromFlag);
		startActivity(intentSelectArea);
	}

	final void openDefaultBrower(String url) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);

	}
	
	final void openDefaultPhone(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {

		// While the loading tip is showing, back dismisses it and cancels all pending requests
		// instead of closing the screen.
		if (getStatusTip().isShowing()) {
			getStatusTip().dismiss();
			RequestManager.cancelAll();
		} else {
			super.onBackPressed();
			System.gc();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSelectArea:
			selectArea();
			break;
		case R.id.rlUrlSearch:
			// Skips the click before the first successful load, or when the way text is empty.
			if(response!=null&&!TextUtils.isEmpty(response.res.default_url.way)){
				openDefaultBrower(response.res.default_url.way);
			}
			break;
		case R.id.rlPhoneSearch:
			if(response!=null&&!TextUtils.isEmpty(response.res.default_phone.way)){
				openDefaultPhone(response.res.default_phone.way);
			}			
			break;
		case R.id.ivBackTop:
			// Scrolls to the top and hides the button, which only reappears after a release more
			// than 100 pixels down.
			svData.scrollTo(0, 0);
			ivBackTop.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 注销监听
	private void unRegisterListener()

	{

		// Detaches the click and touch listeners set in initListener before the activity is
		// destroyed.
		findViewById(R.id.llSelectArea).setOnClickListener(null);
		findViewById(R.id.rlUrlSearch).setOnClickListener(null);
		findViewById(R.id.rlPhoneSearch).setOnClickListener(null);
		if (ivBackTop != null)
			ivBackTop.setOnClickListener(null);

		if (svData != null)
			svData.setOnTouchListener(null);
	}

	@Override
	protected void onDestroy() {

		// Unregistering from EventBus stops area-change events from reaching this destroyed
		// screen. Any exception is printed and destruction continues.
		try {
			unRegisterListener();
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();
		super.onDestroy();
	}

}
