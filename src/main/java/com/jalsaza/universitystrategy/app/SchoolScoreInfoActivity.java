/*
 * Shows one school's past admission scores for a chosen province, split by arts (wen) and science
 * (li) track and by admission batch. onCreate wires the views, reads the school id and name from
 * the launching intent, and picks a starting province from mUserInfo. It then requests the score
 * data through RequestManager. A successful reply is parsed into response, and resetWenLiInfo
 * rebuilds the rows from it. Switching track re-renders from the cached response without a new
 * request. Picking a province opens SelectAreaActivity, and the EventBus callback updates
 * selectAreaID and fetches again.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolScoreInfoResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolScoreInfoBenkeyipiModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolScoreInfoItem;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolScoreInfoList;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.List;

public class SchoolScoreInfoActivity extends mBaseActivity implements OnClickListener {

	/**
	 * Intent extra key under which the caller passes the school id; uni_id keeps "0" only until
	 * initIntentData overwrites it with the extra, which is null if absent.
	 */
	private String UNI_ID_FLAG = "UNI_ID_FLAG";
	private String uni_id = "0";

	private String UNI_NAME_FLAG = "UNI_NAME_FLAG";
	private String uni_name = "";
	boolean isLoading = false;
	private MyAppTitle mNewAppTitle;

	/**
	 * Province id substituted into the request URL; stays 0 if mUserInfo is null when the intent
	 * is read.
	 */
	private int selectAreaID = 0;// 当前选择的地区

	private TextView tvAreaName;
	private TextView tvWen, tvLi;// 文理选择
	private TextView tvLuquLabel;
	private TextView tvThisAvg;

	private TextView tvScoreNodate;// 无招生信息

	private LinearLayout llScroeInfo;
	private LinearLayout llScoreTopContent;
	private LinearLayout llScoreInfoContent;

	/**
	 * false selects the science (li) track on first render; onClick flips it and resetWenLiInfo
	 * reads it.
	 */
	private boolean thisIsWen = false;

	/**
	 * Last successfully parsed reply, kept so switching between wen and li can re-render without
	 * another request.
	 */
	private SchoolScoreInfoResponseModel response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_school_scoreinfo);
		super.onCreate(savedInstanceState);
		// initLayout must run before initIntentData, which writes the province name into
		// tvAreaName, and initIntentData before initData, whose URL uses uni_id and selectAreaID.
		initLayout();
		initIntentData();
		initListener();
		initData();
		setMyAppTitle();
		initEventBus();
	}


	@Override
	public void onBackPressed() {
		finish();
	}

	private void initIntentData() {
		uni_id = getIntent().getStringExtra(UNI_ID_FLAG);
		uni_name = getIntent().getStringExtra(UNI_NAME_FLAG);
		if(mUserInfo != null) {
			try {
				// Null, empty or non-numeric prov_id and the value "0" all fall back to id 11 with
				// the label 北京. A numeric id such as "44" is used as is with prov_name as the
				// label. A digit string too long for an int fails parseInt, which gives 11 while
				// the label still shows prov_name.
				if(!"0".equals(mUserInfo.prov_id)) {
					if(TextUtils.isEmpty(mUserInfo.prov_id) || !mUserInfo.prov_id.matches("[0-9]+")) {
						selectAreaID = 11;
						tvAreaName.setText("北京");
					}else {
						try {
							selectAreaID = Integer.parseInt(mUserInfo.prov_id);
						} catch (NumberFormatException e) {
							selectAreaID = 11;
						}
						tvAreaName.setText(mUserInfo.prov_name);
					}
				}else {
					selectAreaID = 11;
					tvAreaName.setText("北京");
				}
			} catch (Exception e) {
			}
		}
	}

	private void initLayout() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		tvAreaName = (TextView) findViewById(R.id.tvAreaName);
		tvWen = (TextView) findViewById(R.id.tvWen);
		tvLi = (TextView) findViewById(R.id.tvLi);
		tvLuquLabel = (TextView) findViewById(R.id.tvLuquLabel);
		tvThisAvg = (TextView) findViewById(R.id.tvThisAvg);
		tvScoreNodate = (TextView) findViewById(R.id.tvScoreNodate);

		llScroeInfo = (LinearLayout) findViewById(R.id.llScroeInfo);

		llScoreInfoContent = (LinearLayout) findViewById(R.id.llScoreInfoContent);
		llScoreTopContent = (LinearLayout) findViewById(R.id.llScoreTopContent);
	}

	private void initListener() {
		tvAreaName.setOnClickListener(this);
		tvWen.setOnClickListener(this);
		tvLi.setOnClickListener(this);
	}

	/**
	 * Skips the request while one is in flight; isLoading is set in onStart and cleared in
	 * onFinsh. An area change arriving mid-load updates selectAreaID but does not trigger a second
	 * fetch.
	 */
	private void initData() {
		if (!isLoading) {
			// Fills the URL template's placeholders in order with the school id and the current
			// province id.
			String interfaceUrl = String.format(AppConstants.SCHOOL_SCORE_INFO_URL, uni_id, selectAreaID);
			LogUtil.log(interfaceUrl);
			RequestManager.request(interfaceUrl, new RequestCallback() {

				@Override
				public void onStart() {
					getStatusTip().show();
					isLoading = true;
				}

				@Override
				public void onResponse(String s) {
					InterfaceResponseBase interfaceResponseBase = null;
					try {
						// The body is parsed twice: first only as InterfaceResponseBase to check
						// errcode, then in setResponse as the full model. Any errcode other than
						// "0" shows errmsg and leaves the previous response in place.
						interfaceResponseBase = gson.fromJson(s, InterfaceResponseBase.class);
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(), R.string.info_json_error,
								1000);
						return;
					}

					if (interfaceResponseBase == null) {
						ToastUtil.show(getApplicationContext(), R.string.info_json_error,
								1000);
						return;
					}
					if (!"0".equals(interfaceResponseBase.errcode)) {
						ToastUtil.show(getApplicationContext(), interfaceResponseBase.errmsg,
								1000);
					} else {
						try {
							setResponse(s);
						} catch (Exception e) {
							ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error,
									1000);
						}
					}
				}

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					ToastUtil.show(getApplicationContext(), R.string.connect_server_fail,
							1000);
				}


				@Override
				public void onFinsh() {
					getStatusTip().dismiss();
					isLoading = false;
				}
			});
		}
	}

	/**
	 * Replaces response only when parsing succeeds. A non-null result sets the school name as
	 * title and renders the currently selected track.
	 */
	final void setResponse(String s) {
		try {
			response = gson.fromJson(s, SchoolScoreInfoResponseModel.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error,
					1000);
			return;
		}
		if (response != null) {
			mNewAppTitle.setAppTitle(uni_name);
			resetWenLiInfo();
		}
	}

	private void setMyAppTitle() {
		mNewAppTitle.setButtonsVisible(false, true, true, false, true);
		mNewAppTitle.setLeftButton(-1, -1, "返回");
		// The title bar's back button goes through onBackPressed, which simply finishes.
		mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {

			@Override
			public void onLeftButton2Click(View v) {
				onBackPressed();
			}
		});
	}


	private void initEventBus() {
		try {
			// Registers with the default EventBus under the method name onSelectAreaChangedEvent,
			// so area picks made in SelectAreaActivity arrive here; registration errors are
			// ignored.
			EventBus.getDefault().register(this, "onSelectAreaChangedEvent");
		} catch (Exception e) {
		}
	}

	/**
	 * Null events are ignored. Otherwise the new area replaces the current one and data is
	 * requested again, and the reply re-renders the current track.
	 */
	public void onSelectAreaChangedEvent(onSelectAreaChangedEvent event) {
		if(event != null) {
			selectAreaID = event.areaID;
			tvAreaName.setText(event.areaName);
			initData();
		}
	}

	/**
	 * IsS true hides the headline label and average and shows a message built from the current
	 * track name and the province label text. It also hides the content area; false reverses each
	 * visibility. NotiAdapter additionally removes all generated batch views.
	 */
	private void SetNoDataState(boolean IsS,boolean NotiAdapter) {
		if(IsS) {
			tvLuquLabel.setVisibility(View.GONE);
			tvThisAvg.setVisibility(View.GONE);
			String subName = thisIsWen ? "文科" : "理科";
			tvScoreNodate.setText("该校" + subName + "在" + tvAreaName.getText().toString() + "暂无招生或暂无数据");
			tvScoreNodate.setVisibility(View.VISIBLE);
			llScoreInfoContent.setVisibility(View.GONE);
		}else {
			tvLuquLabel.setVisibility(View.VISIBLE);
			tvThisAvg.setVisibility(View.VISIBLE);
			tvScoreNodate.setVisibility(View.GONE);
			llScoreInfoContent.setVisibility(View.VISIBLE);
		}

		if(NotiAdapter) {
			if(llScroeInfo != null) {
				llScroeInfo.removeAllViews();
			}
		}
	}


	/**
	 * Tab colours are updated first, so the selected track is highlighted even when the result
	 * ends in the no-data message.
	 */
	private void resetWenLiInfo() {
		try {
			if(thisIsWen) {
				tvWen.setTextColor(getResources().getColor(R.color.score_line_text_select));
				tvWen.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_select);

				tvLi.setTextColor(getResources().getColor(R.color.score_line_text_unselect));
				tvLi.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_unselect);
			}else {
				tvWen.setTextColor(getResources().getColor(R.color.score_line_text_unselect));
				tvWen.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_unselect);

				tvLi.setTextColor(getResources().getColor(R.color.score_line_text_select));
				tvLi.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_select);
			}

			if(response == null) {
				SetNoDataState(true,true);
			}else {
				if(response.res == null) {
					SetNoDataState(true,true);
				}else {
					// Only when every batch is null does this take the empty path. If any batch
					// exists but the chosen track has no rows, hasMHasSubData below decides.
					if(response.res.benkeyipi == null && response.res.benkeerpi == null && response.res.benkesanpi == null && response.res.zhuankepi == null) {
						SetNoDataState(true,true);
					}else {
						llScoreInfoContent.setVisibility(View.VISIBLE);
						llScoreTopContent.setVisibility(View.VISIBLE);
						if(llScroeInfo != null) {
							llScroeInfo.removeAllViews();
						}

						// hasMHasSubData answers "has rows", so it is negated to become
						// SetNoDataState's "no data" flag; false here leaves the existing rows
						// untouched since the container was just cleared.
						boolean IfHasData = !hasMHasSubData(response.res, thisIsWen);
						SetNoDataState(IfHasData, false);

						// Reset so the headline shows "-" if no row gets rendered.
						tvThisAvg.setText("-");
						boolean firstIn = true;

						SchoolScoreInfoList SubModel = null;
						String piciDesc = "";
						// Batches are visited in a fixed order (本科一批, 本科二批, 本科三批, 专科一批), and each
						// pass reassigns SubModel and piciDesc for exactly one batch. That order
						// also decides which row feeds the headline.
						for(int i=0;i<4;i++) {
							if(i == 0) {
								SubModel = response.res.benkeyipi;
								piciDesc = "本科一批";
							}else if(i == 1) {
								SubModel = response.res.benkeerpi;
								piciDesc = "本科二批";
							}else if(i == 2) {
								SubModel = response.res.benkesanpi;
								piciDesc = "本科三批";
							}else if(i == 3) {
								SubModel = response.res.zhuankepi;
								piciDesc = "专科一批";
							}

							String subName = "";
							List<SchoolScoreInfoItem> SubMainList = null;
							if(SubModel != null) {
								if(thisIsWen) {
									SubMainList = SubModel.score_list_wen;
									subName = "文科";
								}else {
									SubMainList = SubModel.score_list_li;
									subName = "理科";
								}
								// A batch whose list for the chosen track is null or empty
								// produces no section at all.
								if(SubMainList != null && SubMainList.size() > 0) {
									View SubView = View.inflate(getApplicationContext(), R.layout.view_schoolinfo_scorelist_item, null);
									LinearLayout llScoreList = (LinearLayout) SubView.findViewById(R.id.llScoreList);

									TextView tvPiciLabel = (TextView) SubView.findViewById(R.id.tvPiciLabel);
									tvPiciLabel.setText("往年 " + piciDesc + " 录取分数");

									for(int subIndex = 0,subSize = SubMainList.size();subIndex<subSize;subIndex++) {
										View ItemView = View.inflate(getApplicationContext(), R.layout.view_school_scoreinfo_item, null);

										TextView tvYear = (TextView) ItemView.findViewById(R.id.tvYear);
										TextView tvAvg = (TextView) ItemView.findViewById(R.id.tvAvg);
										TextView tvWeiciLabel = (TextView) ItemView.findViewById(R.id.tvWeici);
										TextView tvShengkongLabel = (TextView) ItemView.findViewById(R.id.tvShengKong);
										TextView tvLuqurenshu = (TextView) ItemView.findViewById(R.id.tvLuqurenshu);

										SchoolScoreInfoItem SubItem = SubMainList.get(subIndex);

										// Empty or "0" fields are replaced with "-" directly on
										// the cached model objects, so later re-renders of the
										// same response already see "-".
										if(TextUtils.isEmpty(SubItem.year) || SubItem.year.equals("0")) {
											SubItem.year = "-";
										}
										if(TextUtils.isEmpty(SubItem.avg) || SubItem.avg.equals("0")) {
											SubItem.avg = "-";
										}
										if(TextUtils.isEmpty(SubItem.weici) || SubItem.weici.equals("0")) {
											SubItem.weici = "-";
										}
										if(TextUtils.isEmpty(SubItem.shengkong) || SubItem.shengkong.equals("0")) {
											SubItem.shengkong = "-";
										}
										if(TextUtils.isEmpty(SubItem.luqurenshu) || SubItem.luqurenshu.equals("0")) {
											SubItem.luqurenshu = "-";
										}

										tvYear.setText(SubItem.year);
										tvAvg.setText(SubItem.avg);
										tvWeiciLabel.setText(SubItem.weici);
										tvShengkongLabel.setText(SubItem.shengkong);
										tvLuqurenshu.setText(SubItem.luqurenshu);

										// Only the first rendered row sets the headline. For
										// example, if 本科一批 has no wen rows but 本科二批 does, the
										// headline shows 本科二批's first year and average.
										if(firstIn) {
											tvLuquLabel.setText(SubItem.year + "年" + subName);
											tvThisAvg.setText(forMatNum(SubItem.avg));
											firstIn = false;
										}
										llScoreList.addView(ItemView);
									}

									if(llScroeInfo != null) {
										// Each batch becomes one section: a header with the batch
										// name, then one row per item, appended to llScroeInfo in
										// batch order.
										llScroeInfo.addView(SubView);
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e) {
			// Any failure while building views is only printed, so the screen may keep a partially
			// built list.
			e.printStackTrace();
		}catch(Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true ("no data") when the model is null, all four batches are null, or the selected
	 * track's lists are all null or all empty across the four batches; otherwise false.
	 */
	private boolean getSubNoData44(SchoolScoreInfoBenkeyipiModel SubModel,boolean IsWen) {
		if(SubModel == null) {
			return true;
		}else {
			if(SubModel.benkeyipi == null && SubModel.benkeerpi == null && SubModel.benkesanpi == null && SubModel.zhuankepi == null) {
				return true;
			}else {
				if(IsWen) {
					if(SubModel.benkeyipi.score_list_wen == null && SubModel.benkeerpi.score_list_wen == null && SubModel.benkesanpi.score_list_wen == null && SubModel.zhuankepi.score_list_wen == null) {
						return true;
					}

					if(SubModel.benkeyipi.score_list_wen.size() <= 0 && SubModel.benkeerpi.score_list_wen.size() <= 0 && SubModel.benkesanpi.score_list_wen.size() <= 0 && SubModel.zhuankepi.score_list_wen.size() <= 0) {
						return true;
					}
				}else {
					if(SubModel.benkeyipi.score_list_li == null && SubModel.benkeerpi.score_list_li == null && SubModel.benkesanpi.score_list_li == null && SubModel.zhuankepi.score_list_li == null) {
						return true;
					}

					if(SubModel.benkeyipi.score_list_li.size() <= 0 && SubModel.benkeerpi.score_list_li.size() <= 0 && SubModel.benkesanpi.score_list_li.size() <= 0 && SubModel.zhuankepi.score_list_li.size() <= 0) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * Callers must pass a non-null model. Each batch scores 1 when it exists and its list for the
	 * chosen track is non-null and non-empty. Any 1 yields true: for example, with IsWen false and
	 * only zhuankepi's li list holding 3 items, zhuankeHasData is 1 and the result is true.
	 */
	private boolean hasMHasSubData(SchoolScoreInfoBenkeyipiModel SubModel,boolean IsWen) {
		int yiPiHasData = 0;
		int erPiHasData = 0;
		int sanPiHasData = 0;
		int zhuankeHasData = 0;

		for(int i=0;i<4;i++) {
			switch (i) {
			case 0:
				yiPiHasData = SubModel.benkeyipi == null ? 0 : (IsWen ? (SubModel.benkeyipi.score_list_wen == null ? 0 : (SubModel.benkeyipi.score_list_wen.size() > 0 ? 1 : 0)) : (SubModel.benkeyipi.score_list_li == null ? 0 : (SubModel.benkeyipi.score_list_li.size() > 0 ? 1 : 0)));
				break;
			case 1:
				erPiHasData = SubModel.benkeerpi == null ? 0 : (IsWen ? (SubModel.benkeerpi.score_list_wen == null ? 0 : (SubModel.benkeerpi.score_list_wen.size() > 0 ? 1 : 0)) : (SubModel.benkeerpi.score_list_li == null ? 0 : (SubModel.benkeerpi.score_list_li.size() > 0 ? 1 : 0)));
				break;
			case 2:
				sanPiHasData = SubModel.benkesanpi == null ? 0 : (IsWen ? (SubModel.benkesanpi.score_list_wen == null ? 0 : (SubModel.benkesanpi.score_list_wen.size() > 0 ? 1 : 0)) : (SubModel.benkesanpi.score_list_li == null ? 0 : (SubModel.benkesanpi.score_list_li.size() > 0 ? 1 : 0)));
				break;
			case 3:
				zhuankeHasData = SubModel.zhuankepi == null ? 0 : (IsWen ? (SubModel.zhuankepi.score_list_wen == null ? 0 : (SubModel.zhuankepi.score_list_wen.size() > 0 ? 1 : 0)) : (SubModel.zhuankepi.score_list_li == null ? 0 : (SubModel.zhuankepi.score_list_li.size() > 0 ? 1 : 0)));
				break;
			}
		}
		if(yiPiHasData != 0 || erPiHasData != 0 || sanPiHasData != 0 || zhuankeHasData != 0) {
			return true;
		}else {
			return false;
		}
	}


	/**
	 * Maps empty or "0" to "-", otherwise returns the input unchanged.
	 */
	private String forMatNum(String str) {
		if(TextUtils.isEmpty(str)) {
			str = "-";
		}else if("0".equals(str)) {
			str = "-";
		}
		return str;
	}

	/**
	 * Passes the current province id so the picker can mark it. The chosen area comes back through
	 * the EventBus callback, not an activity result.
	 */
	private void selectArea() {
		Intent intent = new Intent(SchoolScoreInfoActivity.this, SelectAreaActivity.class);
		intent.putExtra(IndexActivity.SELECT_AREA_SELECTID, selectAreaID);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvWen:
			// Track switches re-render from the cached response with no network call; with no
			// response yet they show the no-data message.
			thisIsWen = true;
			resetWenLiInfo();
			break;
		case R.id.tvLi:
			thisIsWen = false;
			resetWenLiInfo();
			break;
		case R.id.tvAreaName:
			selectArea();
			break;
		default:
			break;
		}
	}

	/**
	 * Detaches the click listeners and drops the generated score rows.
	 */
	private void unRegisterListener() {
		if(tvAreaName != null) {
			tvAreaName.setOnClickListener(null);
		}
		if(tvWen != null) {
			tvWen.setOnClickListener(null);
		}
		if(tvLi != null) {
			tvLi.setOnClickListener(null);
		}
		if(llScroeInfo != null) {
			llScroeInfo.removeAllViews();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Pending requests are cancelled and EventBus registration removed before the views
			// are released. Any exception or Error is swallowed so super.onDestroy still runs.
			RequestManager.cancelRequests();
			EventBus.getDefault().unregister(this);
			unRegisterListener();
		} catch (Exception e) {
			e.printStackTrace();
		}catch(Error e) {}
		System.gc();
		super.onDestroy();
	}



	/**
	 * BaseAdapter over the same cached response for the current track.
	 */
	class mScoreListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Sums the selected track's list sizes over the non-null batches. For example, 3 rows
			// in 本科一批 and 2 in 专科一批 give 5.
			int datalength = 0;
			if(thisIsWen) {
				if(response.res.benkeyipi != null) {
					datalength = datalength + response.res.benkeyipi.score_list_wen.size();
				}
				if(response.res.benkeerpi != null) {
					datalength = datalength + response.res.benkeerpi.score_list_wen.size();
				}
				if(response.res.benkesanpi != null) {
					datalength = datalength + response.res.benkesanpi.score_list_wen.size();
				}
				if(response.res.zhuankepi != null) {
					datalength = datalength + response.res.zhuankepi.score_list_wen.size();
				}
			}else {
				if(response.res.benkeyipi != null) {
					datalength = datalength + response.res.benkeyipi.score_list_li.size();
				}
				if(response.res.benkeerpi != null) {
					datalength = datalength + response.res.benkeerpi.score_list_li.size();
				}
				if(response.res.benkesanpi != null) {
					datalength = datalength + response.res.benkesanpi.score_list_li.size();
				}
				if(response.res.zhuankepi != null) {
					datalength = datalength + response.res.zhuankepi.score_list_li.size();
				}
			}
			return datalength;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and reads the item at position from 本科一批's list
			// for the selected track.
			View view = View.inflate(getApplicationContext(), R.layout.view_school_scoreinfo_item, null);

			TextView tvYear = (TextView) view.findViewById(R.id.tvYear);
			TextView tvAvg = (TextView) view.findViewById(R.id.tvAvg);
			TextView tvWeici = (TextView) view.findViewById(R.id.tvWeici);
			TextView tvLuqurenshu = (TextView) view.findViewById(R.id.tvLuqurenshu);

			SchoolScoreInfoItem item = null;
			if(thisIsWen) {
				item = response.res.benkeyipi.score_list_wen.get(position);
			}else {
				item = response.res.benkeyipi.score_list_li.get(position);
			}

			tvYear.setText(TextUtils.isEmpty(item.year) ? "-" : item.year);
			tvAvg.setText(TextUtils.isEmpty(item.avg) ? "-" : item.avg);
			tvWeici.setText(TextUtils.isEmpty(item.weici) ? "-" : item.weici);
			tvLuqurenshu.setText(TextUtils.isEmpty(item.luqurenshu) ? "-" : item.luqurenshu);
			return view;
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are ignored rather than passed to BaseAdapter.
			if(observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}

}
