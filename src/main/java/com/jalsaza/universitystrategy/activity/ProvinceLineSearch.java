/*
 * Lets the user pick a province and an arts or science stream, asks the server for that province's
 * admission lines and fills a scrolling list with one row per result. initData registers with
 * EventBus, so a choice made in SelectAreaActivity arrives through onEvent and replaces provinceId
 * and the shown name. initView binds the views, marks the arts tab selected and loads the user's
 * default province. A search builds the URL from provinceId and the selected tab and shows a
 * loading state; on success it either shows the empty placeholder or rebuilds the rows. A
 * back-to-top arrow appears while the user drags once the list has scrolled past 10 pixels.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.ProvinceLineListModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

/**
 * 工具--各省录取线查询
 */
public class ProvinceLineSearch extends BaseLoadActivity implements
		View.OnClickListener {

	private TextView tvSelectArea;
	private TextView tvWen;
	private TextView tvLi;
	private RelativeLayout rlEmpty;
	private LinearLayout llListHeader;
	private LinearLayout llList;
	private ScrollView svData;
	private ImageView ivBackTop;

	/* 省份id */
	private int provinceId;

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		// Registration is what lets onEvent receive OnSelectAreaChangedEvent posts; without it,
		// picks made on the area screen would never reach provinceId.
		EventBus.getDefault().register(this);

	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("各省录取线");
		actionBars.setLeftImgBack(this);

		svData = (ScrollView) findViewById(R.id.svData);

		tvSelectArea = (TextView) findViewById(R.id.tvSelectArea);
		tvWen = (TextView) findViewById(R.id.tvWen);
		// The arts tab starts selected, so a search made before any tab tap asks for type "1".
		tvWen.setSelected(true);
		tvLi = (TextView) findViewById(R.id.tvLi);
		llListHeader = (LinearLayout) findViewById(R.id.llListHeader);
		llList = (LinearLayout) findViewById(R.id.llList);
		rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
		ivBackTop = (ImageView) findViewById(R.id.ivBackTop);

		initListener();
	}

	private void initListener() {
		tvSelectArea.setOnClickListener(this);
		tvWen.setOnClickListener(this);
		tvLi.setOnClickListener(this);
		findViewById(R.id.tvSearch).setOnClickListener(this);
		ivBackTop.setOnClickListener(this);

		svData.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The arrow is only re-checked on ACTION_MOVE, so a fling that keeps scrolling
				// after the finger lifts does not change it; a scroll offset under 10 pixels
				// counts as being at the top.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (svData.getScrollY() < 10) {
						ivBackTop.setVisibility(View.GONE);
					} else {
						ivBackTop.setVisibility(View.VISIBLE);
					}
				}
				// 此句话很重要，应该返回false。不改变它本来的监听。
				return false;
			}
		});

		// Runs after every view is bound, because it writes into tvSelectArea.
		loadDefaultProvince();
	}

	/**
	 * 加载默认省
	 */
	private void loadDefaultProvince() {
		UserInfoModelNew userInfo = SpUtils.getUserInfo();
		// parseInt throws NumberFormatException unless the stored default id is a decimal integer,
		// e.g. "12" gives 12.
		provinceId = Integer.parseInt(userInfo.getDefaultProvID());
		tvSelectArea.setText(userInfo.getDefaultProvName());
	}

	@Override
	public int setContentView() {
		return R.layout.activity_provinceline_search;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvSelectArea:
			// Passes the current provinceId to the selection screen; the choice comes back as an
			// EventBus event, not as an activity result.
			startActivity(new Intent(ProvinceLineSearch.this,
					SelectAreaActivity.class).putExtra(
					"SELECT_AREA_SELECTID", provinceId));
			break;

		case R.id.ivBackTop:
			// The arrow is hidden here directly, because scrollTo produces no touch moves for the
			// touch listener to react to.
			svData.scrollTo(0, 0);
			ivBackTop.setVisibility(View.GONE);
			break;

		case R.id.tvSearch:
			loadProvinceLines();
			break;

		case R.id.tvWen:
			// The two tabs act as a two-way toggle that only changes selected state; no request is
			// sent until search is tapped.
			view.setSelected(true);
			tvLi.setSelected(false);
			break;

		case R.id.tvLi:
			view.setSelected(true);
			tvWen.setSelected(false);
			break;

		case R.id.left_image:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * EventBus finds this handler by the onEvent name and its parameter type. It only updates the
	 * state, so the list keeps showing the old results until the next search.
	 */
	public void onEvent(OnSelectAreaChangedEvent event) {
		provinceId = event.areaID;
		tvSelectArea.setText(event.areaName);
	}

	/**
	 * 按省份和文理科请求录取线
	 */
	public void loadProvinceLines() {
		// The selected tab sets the type argument: arts gives "1" and science gives "2". Both are
		// passed with provinceId to HttpUtils.formatUrl to build the request.
		String url = HttpUtils
				.formatUrl(AppConstants.PROVINCE_LINE_URL,
						provinceId,
						tvWen.isSelected() ? "1" : "2");
		setLoading(true);
		HttpUtils.getInstance().get(url, new ResponseListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setLoading(false);
			}

			@Override
			public void onResponse(String response) {
				// Loading is cleared first, so it ends whichever branch follows.
				setLoading(false);
				ProvinceLineListModel lineModel = HttpUtils.fromJson(response,
						ProvinceLineListModel.class);
				// null means the body could not be parsed, and errcode "0" means success.
				// "0".equals treats a null errcode as failure and shows errmsg. A success with a
				// null res leaves the screen unchanged.
				if (lineModel == null) {
					CommonUtils.showErrorTip(ProvinceLineSearch.this,
							R.string.info_json_error);
				} else if ("0".equals(lineModel.errcode)) {
					if (lineModel.res != null) {
						showLines(lineModel);
					}
				} else {
					CommonUtils
							.showErrorTip(ProvinceLineSearch.this,
									lineModel.errmsg);
				}
			}

		}).setTag(toString());

	}

	private void showLines(ProvinceLineListModel lineModel) {
		// A missing or empty list swaps the header and rows for the empty view.
		if (AppUtils.isCollectionEmpty(lineModel.res.list)) {
			llListHeader.setVisibility(View.GONE);
			llList.setVisibility(View.GONE);
			rlEmpty.setVisibility(View.VISIBLE);
		} else {
			// The header visibility is set only when it is not already visible; the row container
			// and empty view are always reset.
			if (llListHeader.getVisibility() != View.VISIBLE) {
				llListHeader.setVisibility(View.VISIBLE);
			}
			llList.setVisibility(View.VISIBLE);
			rlEmpty.setVisibility(View.GONE);
			// Old rows are cleared first, so a repeated search replaces the list instead of adding
			// to it.
			llList.removeAllViews();
			// 添加数据
			int size = lineModel.res.list.size();
			for (int i = 0; i < size; ++i) {
				ProvinceLineListModel.ProvinceLineModel model = lineModel.res.list.get(i);
				View layout = View.inflate(getApplicationContext(),
						R.layout.view_tool_shengkong_item, null);
				TextView tvYear = (TextView) layout.findViewById(R.id.tvYear);
				TextView tvBatch = (TextView) layout
						.findViewById(R.id.tvBatch);
				TextView tvShengKong = (TextView) layout
						.findViewById(R.id.tvShengKong);
				tvYear.setText(model.year);
				tvBatch.setText(model.batch);
				tvShengKong.setText(model.shengkong);

				// Rows alternate in color: indices 0, 2, 4 use tool_gkcf_luqu_singel and 1, 3, 5
				// use color_e5e5e5.
				if (i % 2 == 0) {
					layout.setBackgroundResource(R.color.tool_gkcf_luqu_singel);
				} else {
					layout.setBackgroundResource(R.color.color_e5e5e5);
				}

				llList.addView(layout);
			}
		}
	}
}
