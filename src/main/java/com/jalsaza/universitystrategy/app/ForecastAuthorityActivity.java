/*
 * Shows a knowledge point's forecast detail screen: a list header holding the point's name, its
 * usual question type, a circular rate view, a difficulty rating bar and a trend line chart, above
 * an expandable list of previous years' question types per province. The ids come from the
 * launching intent, and `initAuthorityData` builds a URL from the point id and user id. When the
 * network is up it fetches that URL and caches a successful body under it; otherwise it replays
 * the cached body. Either path ends in `setResponse`, which appends to `previousTypes` (the list
 * the inner adapter reads), fills the header and chart, and expands every group. `initLayout` adds
 * the header before `initData` sets the adapter, the order `ListView` needed on older Android
 * versions.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.chart.model.LineChartSeries;
import com.jalsaza.chart.model.ChartPoint;
import com.jalsaza.chart.view.ChartView;
import com.jalsaza.chart.view.LineChartView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeAuthorityResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeAuthorityResModel.ForecastAuthorityTrendModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeAuthorityTypeModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.widget.ForecastCircleView;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 估分权威版
 * 
 */
public class ForecastAuthorityActivity extends mBaseActivity implements
		View.OnClickListener {
	private TextView kpName, tvForecastQuestionType;
	private RelativeLayout rlLineChart;
	private RatingBar ratingBar;
	/**
	 * Guards `initAuthorityData` against a second request: set true in the request's `onStart`,
	 * cleared in `onErrorResponse` and `onFinsh`.
	 */
	boolean isLoading = false;
	private ForecastCircleView	attendanceRate ;
    	private String kp_id,kp_name,subject_id;
	private ExpandableListView mExpandableListView;
	/**
	 * Groups of the expandable list, one per year with its per-province detail rows; the inner
	 * adapter reads this field directly, so it must be non-null before the adapter is asked for
	 * views.
	 */
	private List<ForeAuthorityTypeModel> previousTypes;
	private IdeasExpandableListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forecast_authority);
        initIntentData();
		initLayout();
		initListener();
		isLoading = false;
		initData();

	}

	private void initData() {
		previousTypes = new ArrayList<ForeAuthorityTypeModel>();
		adapter = new IdeasExpandableListAdapter(this);
		mExpandableListView.setAdapter(adapter);
		initAuthorityData();
	}

	private void initIntentData() {
		kp_id = getIntent().getStringExtra("kp_id");
		kp_name = getIntent().getStringExtra("kp_name");
		subject_id = getIntent().getStringExtra("subject_id");
	}

	private void initListener() {

	}

	private void initLayout() {
		mExpandableListView = (ExpandableListView) findViewById(R.id.mExpandableListView);
		initHeader();
		// Places the group expand indicator in a 30-pixel strip ending 10 pixels from the right
		// edge; on a 1080-pixel-wide display that is 1040 to 1070.
		int width =  getWindowManager().getDefaultDisplay().getWidth();
		mExpandableListView.setIndicatorBounds(width - 40, width - 10);

		findViewById(R.id.tvClose).setOnClickListener(this);
	}
	private void initHeader() {
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.view_forecast_authority_head, null);
		mExpandableListView.addHeaderView(headerView);


		kpName = (TextView) headerView.findViewById(R.id.kpName);
		tvForecastQuestionType = (TextView) headerView
				.findViewById(R.id.tvForecastQuestionType);
		rlLineChart = (RelativeLayout) headerView
				.findViewById(R.id.rlLineChart);
        // Looked up on the activity's content view rather than on `headerView`.
        attendanceRate = (ForecastCircleView)findViewById(R.id.attendance_rate);
		ratingBar = (RatingBar) headerView.findViewById(R.id.ratingBar1);
	}

	

	/**
	 * Caps the score at 100 and picks a colour band: exactly 100 and below 80 get different
	 * colours, while [90,100) and [80,90) get their own; e.g. 85 falls in the [80,90) band and
	 * gets rgb(219,235,134). Values below 0 are not clamped here; `updatePage` only passes values
	 * in 0..100.
	 */
	private void setAppearProbability(ForecastCircleView attendanceRate,float score) {
		// 0-100
		float value = score;
		if (value > 100) {
			value = 100;
		}
		int color = Color.rgb(255, 151, 117);
		if (value == 100) {
			color = Color.rgb(255, 151, 117);
		} else if (value >= 90 && value < 100) {
			color = Color.rgb(255, 210, 150);
		} else if (value >= 80 && value < 90) {
			color = Color.rgb(219, 235, 134);
		} else {
			color = Color.rgb(137, 216, 251);
		}

		attendanceRate.setSelectColor(color);
		attendanceRate.setTextColor(color);
		attendanceRate.setProgress(value);
	}

	/**
	 * Builds a new `LineChartView` and adds it to `rlLineChart` on each call, plotting each trend
	 * entry's `count` against its `year`.
	 */
	private void setLineChart( ForeAuthorityResModel rs){
		if(rs == null || rs.res == null || rs.res.kp_trend == null || rs.res.kp_trend.size()<0){
			return;
		}
	LineChartView chartView = new LineChartView(this);

	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int pading = AppUtils.dip2px(3, getApplicationContext());
		layoutParams.setMargins(0, 0, 0, pading);
	chartView.setLayoutParams(layoutParams);

	// Left padding is the pixel width of the widest expected y label, measured with a default
	// `Paint`, plus 10dp, so axis labels are not clipped; the same 10dp is used as right padding.
	int left = measureYPading("100(次)");
	int other = AppUtils.dip2px(10, ForecastAuthorityActivity.this);
	left += other;

	chartView.setPadding(left, pading, other, pading);
	chartView.setYUnit("(次)");

	rlLineChart.addView(chartView);

	// create line series

	LineChartSeries trendSeries = new LineChartSeries();

		// padding points before the first and after the last year keep the line off the chart edges
		Collections.reverse(rs.res.kp_trend);
		// The trend list is reversed in place first, so the model keeps the reversed order. Counts
		// go through `Integer.parseInt`, so a non-numeric count throws out of this method. Example
		// counts 2, 5, 7 produce points ("",1), (y1,2), (y2,5), (y3,7), ("",10): the leading pad
		// is count-3 only when count exceeds 4, else 1. A single-entry list hits only the first
		// branch and gets no trailing pad.
		for (int i = 0; i < rs.res.kp_trend.size(); i++) {
			ForecastAuthorityTrendModel model = rs.res.kp_trend.get(i);
			int pointCount = Integer.parseInt(model.count);
			if (i == 0) {
				if (pointCount > 4) {
					trendSeries.addPoint(new ChartPoint("", pointCount - 3));
				} else {
					trendSeries.addPoint(new ChartPoint("", 1));
				}
				trendSeries.addPoint(new ChartPoint(model.year, pointCount));
			} else if (i == (rs.res.kp_trend.size() - 1)) {
				trendSeries.addPoint(new ChartPoint(model.year, pointCount));
				trendSeries.addPoint(new ChartPoint("", pointCount + 3));
			} else {
				trendSeries.addPoint(new ChartPoint(model.year, pointCount));
			}

		}
	trendSeries.setLineWidth(10f);
		trendSeries.setPointInnerColor(Color.WHITE);
		trendSeries.setPointColor(Color.rgb(0, 163, 245));
		trendSeries.setLineColor(Color.rgb(0, 163, 245));
	trendSeries.setFillColor(Color.argb(77, 31, 179, 244));
	trendSeries.setFillEnabled(true);

	chartView.addSeries(trendSeries);
	chartView .setEnabled(true);

		Paint paint = new Paint();
		paint.setColor(Color.rgb(218, 218, 218));
	paint.setStrokeWidth(AppUtils.dip2px(1,ForecastAuthorityActivity.this));
	chartView .setGrid(ChartView.GridDirection.HORIZONTAL, paint);
		chartView .setAxisColor(Color.rgb(31, 179, 244));
	chartView .setShowLabels(true);
	chartView .setShowBorder(false);
	chartView .setLabelTextSize(10f);
	chartView .setLabelPadding(10);
	chartView .setPointRadius(10f);
		chartView .refresh();

}

	/**
	 * Returns the text's bounding width in pixels at the default `Paint` text size, not the
	 * chart's label size.
	 */
	private int measureYPading(String yLabel) {
		Paint paint = new Paint();
		Rect bounds = new Rect();
		paint.getTextBounds(yLabel, 0, yLabel.length(), bounds);
		return bounds.width();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvClose:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over the outer `previousTypes` list. It inflates a fresh view on every call instead
	 * of reusing `convertView`, and draws vertical connector lines so the groups and children read
	 * as one timeline.
	 */
	class IdeasExpandableListAdapter extends BaseExpandableListAdapter {
		private Context mContext = null;


		public IdeasExpandableListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return previousTypes.get(groupPosition).detail
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Throws if the group or child index is out of range, unlike `getChildrenCount`, which
			// guards its index.
			String province_name = previousTypes.get(groupPosition).detail.get(childPosition).province_name;
			String q_type = previousTypes.get(groupPosition).detail.get(childPosition).q_type;

			View item = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_time_child, null);
			TextView tvName = (TextView) item
					.findViewById(R.id.adapter_time_child_name);
            TextView line = (TextView) item
                    .findViewById(R.id.forecast_authority_child_line_bottom);
            TextView tvQuestionType = (TextView) item
                    .findViewById(R.id.adapter_time_child_type);
			// Only the very last child of the last group hides its bottom connector, so the
			// timeline line stops at the final row.
			if (groupPosition == (previousTypes.size() - 1)) {
				if (childPosition == previousTypes.get(groupPosition).detail.size() - 1) {
					line.setVisibility(View.INVISIBLE);
				} else {
					line.setVisibility(View.VISIBLE);

				}
			} else {
				line.setVisibility(View.VISIBLE);
			}
			tvName.setText(province_name);
			tvQuestionType.setText(getStrType(q_type));

			return item;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
            // Returns 0 for a null list or an out-of-range group instead of throwing.
            if(previousTypes != null && groupPosition<previousTypes.size() ){

                int size = previousTypes.get(groupPosition).detail
                        .size();
                return size;
            }

			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return previousTypes.get(groupPosition).year;
		}

		@Override
		public int getGroupCount() {
			return previousTypes != null ?previousTypes.size():0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View item = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_time_group, null);
			TextView tvName = (TextView) item
					.findViewById(R.id.adapter_time_group_name);
            TextView tvlineTop = (TextView) item
                    .findViewById(R.id.forecast_authority_line_top);
            TextView tvlineBottom = (TextView) item
                    .findViewById(R.id.forecast_authority_line_bottom);
            ImageView mIndicator = (ImageView) item
                    .findViewById(R.id.icon_forecast_authority_arrow);
            // The first group hides its top line. The last group shows its bottom line only when
            // expanded, so the line continues into its children. If there is just one group, the
            // first-group branch wins and its bottom line stays visible. The arrow image switches
            // on `isExpanded` in every case.
            if(groupPosition == 0 ||groupPosition  == previousTypes.size() - 1){
                if(groupPosition == 0){
                    tvlineTop.setVisibility(View.INVISIBLE);
                    tvlineBottom.setVisibility(View.VISIBLE);
                    if(isExpanded){
                        mIndicator.setImageResource(R.drawable.arrow_right_icon_pressed);
                    }else{
                        mIndicator.setImageResource(R.drawable.schoolinfo_item_on);

                    }
                }else{
                    if(isExpanded){
                        tvlineTop.setVisibility(View.VISIBLE);
                        tvlineBottom.setVisibility(View.VISIBLE);
                        mIndicator.setImageResource(R.drawable.arrow_right_icon_pressed);
                    }else{
                        tvlineTop.setVisibility(View.VISIBLE);
                        tvlineBottom.setVisibility(View.INVISIBLE);
                        mIndicator.setImageResource(R.drawable.schoolinfo_item_on);

                    }
                }
			}else{
                tvlineTop.setVisibility(View.VISIBLE);
                tvlineBottom.setVisibility(View.VISIBLE);
                if(isExpanded){
                    mIndicator.setImageResource(R.drawable.arrow_right_icon_pressed);
                }else{
                    mIndicator.setImageResource(R.drawable.schoolinfo_item_on);

                }

            }
			tvName.setText(previousTypes.get(groupPosition).year);
			return item;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * Reports a fixed 200 rows, each a freshly inflated `adapter_forecast_schoolreport_item` with
	 * no data bound.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 200;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = LayoutInflater.from(ForecastAuthorityActivity.this)
					.inflate(R.layout.adapter_forecast_schoolreport_item, null);

			return item;
		}

	}

	@Override
	protected void onDestroy() {
		//销毁请求
		RequestManager.cancelAll();
		System.gc();
		super.onDestroy();
	}
	private void initAuthorityData(){
		if(isLoading)
			return;
		// An empty or missing point id falls back to "1".
		if(TextUtils.isEmpty(kp_id) ){
			kp_id = "1";
		}
		String userId = getUserInfo().user_id;
		if (TextUtils.isEmpty(userId.trim()))
			userId = "";
		// `FORECAST_AUTHORITY_URL` is formatted with the point id then the user id. The resulting
		// string is also the cache key that `loadDataByCache` and the success path both use.
		String urlStr = String.format(AppConstants.FORECAST_AUTHORITY_URL,
				kp_id,userId);
		LogUtil.log("urlStr:" + urlStr);
		boolean netState = AppUtils
				.isNetworkAvailable(getApplicationContext());
		// Offline, the last successful body for this exact URL is shown; if nothing is cached, the
		// screen stays empty without a message.
		if (!netState) {
			loadDataByCache( urlStr);
		} else {
			RequestManager.get( urlStr,
					new RequestCallback() {
						@Override
						public void onStart() {
							getStatusTip().showProgress();
							isLoading = true;
						}

						@Override
						public void onResponse(String response) {
							InterfaceResponseBase mInterfaceResponseBase;
							try {
								// The body is first parsed only as the common envelope to read
								// `errcode` and `errmsg`. `setResponse` then parses the same
								// string again as the full model.
								mInterfaceResponseBase =  gson.fromJson(response, InterfaceResponseBase.class);
							} catch (Exception e) {
								ToastUtil.showRes(
										getApplicationContext(),
										R.string.info_json_error,
										1000);
								return;
							}
							if (mInterfaceResponseBase == null) {
								ToastUtil.showRes(
										getApplicationContext(),
										R.string.info_json_error,
										1000);
								return;
							}
							// Only errcode "0" counts as success. Any other value shows the
							// server's `errmsg`, and nothing is displayed or cached.
							if (!("0"
									.equals(mInterfaceResponseBase.errcode))) {
								ToastUtil.show(
										getApplicationContext(),
										mInterfaceResponseBase.errmsg,
										1000);
							} else {
								try {
									setResponse( response);
								} catch (Exception e) {
									ToastUtil.showRes(
											getApplicationContext(),
											R.string.info_loaddata_error,
											1000);
								}
								try {
									// Cached only after a successful errcode, even if
									// `setResponse` threw. A failure to write the cache is
									// ignored.
									CacheManager.getInstance(getApplicationContext())
											.putCache(urlStr,
													response);
								} catch (Exception e) {

								}
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							isLoading = false;
							ToastUtil.showRes(
									getApplicationContext(),
									R.string.connect_server_fail,
									1000);
						}

						@Override
						public void onFinsh() {
							getStatusTip().hideProgress();
							isLoading = false;
						}

					});
		}
	}
	private void loadDataByCache(String url){
		String response = CacheManager.getInstance(
				getApplicationContext()).getCache(url);
		if (!TextUtils.isEmpty(response)) {
			try {
				setResponse(response);
			} catch (Exception e) {
				ToastUtil.showRes(getApplicationContext(),
						R.string.info_loaddata_error, 1000);
			}
		}
	}
	/**
	 * Callers wrap this in try/catch because number parsing in `updatePage` and `setLineChart` can
	 * throw. A JSON parse failure is handled here with its own toast.
	 */
	final void setResponse(String response){
		ForeAuthorityResModel mForecastAuthorityResponseModel;
		try{
			mForecastAuthorityResponseModel = gson.fromJson(response, ForeAuthorityResModel.class);
		}catch (Exception e){
			ToastUtil.showRes(getApplicationContext(),R.string.info_json_error,1000);
			return;
		}
		if(mForecastAuthorityResponseModel == null)
			return;

		if (mForecastAuthorityResponseModel.res != null && mForecastAuthorityResponseModel.res.kp_previous_type != null){
			// Appends rather than replaces, so a second call would duplicate the year groups.
			previousTypes.addAll(mForecastAuthorityResponseModel.res.kp_previous_type);
		}

		if(previousTypes != null ){
			adapter.notifyDataSetChanged();
		}
		// Header fields and the chart are filled before the groups are expanded; expansion uses
		// the count after the append, so every group present is opened.
		updatePage(mForecastAuthorityResponseModel);
		setLineChart(mForecastAuthorityResponseModel);
//        扩展所有节点
        for(int i =0;i<previousTypes.size();i++){
            mExpandableListView.expandGroup(i);
        }
	}
	private void updatePage(ForeAuthorityResModel rs){
		// Only `kpName` and `rs` are null-checked; `rs.res` being null is caught for the question
		// type but not for `kp_name`.
		if(kpName != null && rs != null){
            try {
                tvForecastQuestionType.setText(getStrType(rs.res.kp_familiar_type));
            }catch (Exception e){
                tvForecastQuestionType.setText("选择题");
            }
			kpName.setText(rs.res.kp_name);
//			获取到会考概率
            String kp_attendance_rate = rs.res.kp_attendance_rate;
            // The rate must parse as a float within 0..100 inclusive. Difficulty is read only
            // then, and applied to the rating bar only when it is 0..5, so e.g. rate 120 leaves
            // both widgets untouched.
            if(!TextUtils.isEmpty(kp_attendance_rate)){
                float rate = Float.parseFloat(kp_attendance_rate);
                if(!(rate <0) && !( rate > 100) ){
                    setAppearProbability( attendanceRate ,rate);
                    int difficulty = Integer.parseInt(rs.res.kp_difficulty);
                    if(difficulty >=0&&difficulty<=5){
                        ratingBar.setProgress(difficulty );
                    }
                }
            }


		}
	}


	/**
	 * Maps codes 0 to 4 to question-type labels, and any other integer to the same label as 1.
	 * `Integer.parseInt` throws on null or non-numeric input, which is why `updatePage` wraps the
	 * call.
	 */
	public String getStrType(String type) {
		int i = Integer.parseInt(type);
		String question_type = "";
		switch (i) {
		case 1:
			question_type = "选择题";
			break;
		case 0:
			question_type = "填空题";
			break;
		case 3:
			question_type = "写作题";
			break;
		case 4:
			question_type = "作文题";
			break;
		case 2:
			question_type = "问答题";
			break;
		default:
			question_type = "选择题";
			break;
		}

		return question_type;

	}
}
