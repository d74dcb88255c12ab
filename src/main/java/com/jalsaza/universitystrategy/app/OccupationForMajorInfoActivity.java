/*
 * Shows, for one occupation given by intent extras, a scrolling page whose list header sums up the
 * job and whose rows are the majors linked to it, loaded page by page. The header holds the intro
 * text, a salary-ratio circle with up to five colored labels, a salary line chart, and average
 * salary and rank. onCreate wires the views, listeners and adapter, then initNetData fetches the
 * first page. Responses, whether fresh from the network or read from the per-URL cache used
 * offline, go through setNetResponse. A refresh or first load redraws the header via updatePage
 * and replaces majorList, while a pull-up appends to it and advances the page counter in
 * mNetRequestStateBean; three top2 flags set by the header sections decide together whether llTop2
 * is shown.
 */
package com.jalsaza.universitystrategy.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.chart.data.ChartPoint;
import com.jalsaza.chart.data.LineSeries;
import com.jalsaza.chart.view.ChartView;
import com.jalsaza.chart.view.LineChartView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.HttpUtil;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.HttpRequestInterface;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorChartSalaryStairModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorDetailSalaryRatioBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorInfoModel2;
import com.jalsaza.universitystrategy.model.interfaceModel.OccupationForMajorInfoResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.OccupationForMajorInfoResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheUtil;
import com.jalsaza.universitystrategy.util.DensityUtil;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.SalaryRatioComparator;
import com.jalsaza.universitystrategy.widget.CustomToast;
import com.jalsaza.universitystrategy.widget.MajorCircleView;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the click listener for the choose-major entry and the item click listener for the
 * major rows, both registered in initListener; the item listener is cleared again in onDestroy.
 */
public class OccupationForMajorInfoActivity extends mBaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Custom title bar, configured by setMyAppTitle with job_name as its title text.
	 */
	private MyAppTitle mNewAppTitle;

	/**
	 * Row adapter reading majorList; it is wrapped in two animation adapters before being set on
	 * the list, and changes are announced on this inner adapter.
	 */
	private MyAdapter mAdapter;
	
	/**
	 * Read from the launching intent; job_name becomes the title, and job_id feeds both the list
	 * URL and the choose-major URL.
	 */
	private String job_name;
	private String job_id;
	
	/**职业对应的专业pulltorefresh控件*/
	PullToRefreshListView src_data;
	
	/**
	 * Last URL built by initNetData; it also serves as the key under which a response is cached
	 * and later looked up when offline.
	 */
	String urlStr;
	
	/**网络请求相关属性*/
	private NetRequestStateBean mNetRequestStateBean;
	
	/**
	 * Requests are only issued while this is false; onNetFinish sets it back to false.
	 */
	boolean isLoading = false;
	/**
	 * Majors shown as rows: cleared and refilled on a refresh, appended to on load-more; both the
	 * adapter and onItemClick index into it.
	 */
	private List<MajorInfoModel2> majorList;
	
	/**选专业入口*/
	private TextView tvOptE;
	
	/**无数据时页面*/
	private LinearLayout llEmptyMessageLayout;
	
	/**头部文字介绍*/
	private LinearLayout llHeaderBottom;
	/**
	 * Holds the job introduction parsed from HTML in updatePage.
	 */
	private TextView mTextView;
	
	/**顶部控件1*/
	private LinearLayout llHearPart1;
	/**
	 * Circle chart of the salary ratios; it receives colorArray, the same array that colors the
	 * five ratio labels.
	 */
	private MajorCircleView mMajorCircleView;
	private LinearLayout llTopPart2Title;
	private LinearLayout llChartTitle;
	private LinearLayout llSalarySpreadTitle;
	private LinearLayout llChartContent;
	private RelativeLayout rlSalarySpread;
	/**
	 * Labels for the first five sorted salary ratios; label i uses colorArray[i] for its ratio
	 * text.
	 */
	private TextView tvRatioLabel1;
	private TextView tvRatioLabel2;
	private TextView tvRatioLabel3;
	private TextView tvRatioLabel4;
	private TextView tvRatioLabel5;
	
	/**
	 * Wrapper shown only when the rank/average block, the circle and the line chart all have data,
	 * as recorded in the three top2 flags.
	 */
	private LinearLayout llTop2;
	/**
	 * Average salary and rank texts, filled verbatim from the response in updatePage.
	 */
	private TextView tvArvSalary;
	private TextView tvRank;
	private RelativeLayout rlTopPart2Content;
	private View rlTopPart2Line;
	
	/**颜色数组*/
	private int[] colorArray;
	
	/**
	 * 顶部控件是否有数据
	 */
	private boolean top2_1HasData = false;
	
	/**
	 * 顶部控件是否有数据
	 */
	private boolean top2_2HasData = false;
	
	/**
	 * 第三部分控件是否有数据
	 */
	private boolean top2_3HasData = false;
	
	/**
	 * Order matters: intent data must be read before initLayout, which already sets the title from
	 * job_name, and initData comes last because it uses the list and header views found earlier
	 * and starts the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_occupation_for_majorinfo);
		
		init();
				
		initIntentData();

		initLayout();

		setMyAppTitle();
		
		initListener();
		
		initData();
		
	}

	/**
	 * 近期初始化数据
	 */
	private void init() {
		// Five label colors; ratio label i is drawn in colorArray[i], and the same array is handed
		// to the circle view.
		colorArray = new int[] { 
								Color.rgb(252, 107, 90),
								Color.rgb(255, 200, 27),
								Color.rgb(153, 211, 101),
								Color.rgb(109, 151, 209),
								Color.rgb(67, 200, 235) }; 
	}

	/**
	 * Either extra is null if the intent lacks it; onClick guards job_id with TextUtils.isEmpty
	 * before building its URL.
	 */
	private void initIntentData() {
		job_name = getIntent().getStringExtra("job_name");
		job_id=getIntent().getStringExtra("job_id");
	}
	
	/**
	 * Inflates the header layout without a parent, looks up every header child through it, then
	 * adds it as a list header; because of this extra row, list positions are shifted relative to
	 * majorList (see onItemClick).
	 */
	private void initLayout() {
		
		mNewAppTitle =(MyAppTitle) findViewById(R.id.myNewAppTitle);
		
		setMyAppTitle();
	
		src_data=(PullToRefreshListView)findViewById(R.id.lvMessageSeeme);
		llEmptyMessageLayout = (LinearLayout) findViewById(R.id.llEmptyMessageLayout);

		//头部控件 占位
		LayoutInflater inflater = LayoutInflater
				.from(OccupationForMajorInfoActivity.this);
		View headerview = inflater.inflate(R.layout.header_ccupation_for_major,
				null);
		
		mMajorCircleView = (MajorCircleView) headerview
				.findViewById(R.id.mMajorCircleView);
		
		llChartContent = (LinearLayout) headerview
				.findViewById(R.id.llChartContent);
		
		llChartTitle  = (LinearLayout) headerview
				.findViewById(R.id.llChartTitle);
		
		llSalarySpreadTitle  = (LinearLayout) headerview
				.findViewById(R.id.llSalarySpreadTitle);

		llHearPart1 = (LinearLayout) headerview
				.findViewById(R.id.llHearPart1);
		
		llTopPart2Title = (LinearLayout) headerview
				.findViewById(R.id.llTopPart2Title);
		
		llTop2 = (LinearLayout) headerview.findViewById(R.id.llTop2);
		
		rlTopPart2Content = (RelativeLayout) headerview
				.findViewById(R.id.rlTopPart2Content);
		
		rlTopPart2Line = headerview.findViewById(R.id.rlTopPart2Line);
		
		rlSalarySpread = (RelativeLayout) headerview
				.findViewById(R.id.rlSalarySpread);

		tvRatioLabel1 = (TextView) headerview.findViewById(R.id.tvRatioLabel1);
		tvRatioLabel2 = (TextView) headerview.findViewById(R.id.tvRatioLabel2);
		tvRatioLabel3 = (TextView) headerview.findViewById(R.id.tvRatioLabel3);
		tvRatioLabel4 = (TextView) headerview.findViewById(R.id.tvRatioLabel4);
		tvRatioLabel5 = (TextView) headerview.findViewById(R.id.tvRatioLabel5);

		llHeaderBottom = (LinearLayout) headerview.findViewById(R.id.llHeaderBottom);
		mTextView = (TextView)headerview.findViewById(R.id.mTextView);
		tvOptE = (TextView) headerview.findViewById(R.id.tvOptE);
		tvArvSalary = (TextView) headerview.findViewById(R.id.tvArvSalary);
		tvRank = (TextView) headerview.findViewById(R.id.tvRank);
			
		// The header must be added before initData calls setAdapter, since older Android versions
		// reject addHeaderView on a ListView that already has an adapter.
		src_data.getRefreshableView().addHeaderView(headerview);
	}
	
	/**
	 * tvOptE lives inside the header, so it can only be wired after initLayout has found it.
	 */
	private void initListener() {
		tvOptE.setOnClickListener(this);
		
		src_data.setOnItemClickListener(this);
	}


	/**
	 * Creates the paging state and the row list before the adapter can be queried, then enables
	 * pulling in both directions: pulling down reloads page 0 as a refresh, pulling up asks for
	 * the page after mNetRequestStateBean.requestCount.
	 */
	private void initData() {

		mNetRequestStateBean = new NetRequestStateBean();
		
		majorList = new ArrayList<MajorInfoModel2>();
		
		//缩放动画
		mAdapter = new MyAdapter();
		src_data.setMode(PullToRefreshBase.Mode.BOTH);
		src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initNetData(true, false, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after the first load requestCount is 0, so the first pull-up asks for
				// page 1; a successful load-more raises requestCount to 1, and the next pull-up
				// asks for page 2.
				initNetData(false, false, mNetRequestStateBean.requestCount + 1);
			}
		});
		ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(new SwingBottomInAnimationAdapter(mAdapter));
		// The animation adapter is given the list view itself so it can run its item animations on
		// it.
		animationAdapter.setAbsListView(src_data.getRefreshableView());
		src_data.setAdapter(animationAdapter);
		//最初开始请求网络
		initNetData(true, true, 0);	
	
		
		// Placeholder circle values shown until a response with salary ratios arrives and
		// setCirclePrograssData replaces them.
		mMajorCircleView.setRadius(DensityUtil.dp2px(50));
		mMajorCircleView.setColorList(colorArray);
		mMajorCircleView.setPrograssList(100, 0, 0, 0, 0);
		
	}

	/**
	 * 开设折线图
	 * 
	 * @param useSampleData 是否使用示例数据
	 * @param list 真实数据集合
	 */
	private void line(boolean useSampleData,List<MajorChartSalaryStairModel> list) {
		// A null list hides the chart and leaves any earlier chart view in place; an empty list
		// also hides it but still rebuilds an empty chart below. Otherwise a fresh LineChartView
		// replaces the old one on every call, so repeated refreshes do not stack charts.
		if(list==null){
			setChartVisible(false);
			
		}else{
			if (list.size() <= 0) {
				setChartVisible(false);
				
			} else {
				setChartVisible(true);
			}

			if (llChartContent.getChildCount() > 0) {
				llChartContent.removeAllViews();
			}

			LineChartView mChartView = new LineChartView(this);
			mChartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// This 3 dp value is applied as both the bottom margin and the bottom padding of the
			// chart view.
			int topPadding = AppUtils.dip2px(3, getApplicationContext());
			((LinearLayout.LayoutParams) mChartView.getLayoutParams()).setMargins(0, 0, 0, topPadding);
			mChartView.setPadding(0, 0, 0, topPadding);
			mChartView.setYUnit("k");
			mChartView.setDrawHorizontalGridMid(false);
			llChartContent.addView(mChartView);

			LineSeries mLineSeries = new LineSeries();

			String dataTemp;
			// The sample branch is a fixed seven-point series; updatePage always passes false, so
			// the real-data branch below is the one used.
			if (useSampleData) {
				mLineSeries.addPoint(new ChartPoint("", 99));
				mLineSeries.addPoint(new ChartPoint("2015", 10));
				mLineSeries.addPoint(new ChartPoint("2015", 10));
				mLineSeries.addPoint(new ChartPoint("2015", 1));
				mLineSeries.addPoint(new ChartPoint("2015", 10));
				mLineSeries.addPoint(new ChartPoint("2015", 9));	
				mLineSeries.addPoint(new ChartPoint("", 99));
		
			} else {
				// Money values are parsed as integers and plotted in thousands by integer
				// division, e.g. "5600" becomes 5; a non-numeric value throws
				// NumberFormatException.
				for (int i = 0; i < list.size(); i++) {
					MajorChartSalaryStairModel model = list.get(i);
					int value = Integer.valueOf(model.money);

					// The first real point is preceded by an unlabeled forecast point and the last
					// one is followed by another, so the filled line extends past the data at both
					// ends. With a one-element list only this first branch runs, so no trailing
					// point is added.
					if (i == 0) {
						dataTemp = "";
						int firstForecastValue = getStartForecastValue(true, list);
						mLineSeries.addPoint(new ChartPoint(dataTemp, firstForecastValue));
						
						LogUtil.log( "addPoint_Value=>   " + firstForecastValue);
						
						mLineSeries.addPoint(new ChartPoint(model.year, value / 1000));// 安实际数据float值插入折线点
						
						LogUtil.log("addPoint_Value=>" + model.year + "   "
								+ value / 1000);
						
					} else if (i == list.size() - 1) {
						mLineSeries.addPoint(new ChartPoint(model.year, value / 1000));// 安实际数据float值插入折线点
						
						LogUtil.log( "addPoint_Value=>" + model.year + "   "
								+ (value / 1000));
						
						dataTemp = "";
						int lastIndexForecast = getStartForecastValue(false, list);
						mLineSeries.addPoint(new ChartPoint(dataTemp, lastIndexForecast));
						
						LogUtil.log( "addPoint_Value=>   " + lastIndexForecast);

					} else {
						mLineSeries.addPoint(new ChartPoint(model.year, value / 1000));// 安实际数据float值插入折线点
						
						LogUtil.log( "addPoint_Value=>" + model.year + "   "
								+ value / 1000);
					}
				}
			}
			
			mLineSeries.setLineWidth((float)AppUtils.dip2px(1,OccupationForMajorInfoActivity.this));//设置折线宽度
			
			mLineSeries.setPointColor(Color.rgb(102, 206, 255)); // 设置点的颜色 蓝
			mLineSeries.setPointLabelColor(Color.rgb(102, 206, 255)); // 坐标label颜色					
			mLineSeries.setLineColor(Color.rgb(102, 206, 255)); // 折线颜色           
			mLineSeries.setFillColor(Color.argb(77, 143, 226, 255));
			
			mLineSeries.setFillEnabled(true); // 封闭多边形
			  
			mChartView.addSeries(mLineSeries);
			mChartView.setEnabled(true);
			
			Paint mp = new Paint();
			mp.setColor(Color.rgb(250, 250, 250));
			mp.setStrokeWidth(AppUtils.dip2px(1,OccupationForMajorInfoActivity.this));
			mChartView.setGridPaint(ChartView.Orientation.HORIZONTAL, mp);
			mChartView.setAxisLabelColor(Color.rgb(68, 68, 68));
			mChartView.setShowBorder(true); // 设置整个折线图的显示边框
			mChartView.setShowBottomLabels(false); // 不显示底边的数字显示
			mChartView.setStartGridValue(10.0F);// 设置其实格值
		
			LogUtil.log("setp zhi=>>"
					+getMyStepValue(getChartMaxValue(list)));
			
			//设置多少份
			mChartView.setStepValue(getMyStepValue(getChartMaxValue(list)));
			
			mChartView.setPointOffset(10.0F);//设置像素点距离下标1像素
			mChartView.refresh();
		}
	
	}

	/**
	 * 设置折线图的可见状态
	 * 
	 * @param isHave 是否有折线图
	 */
	private void setChartVisible(boolean isHave) {
		// Also records in top2_3HasData whether the chart section has data, which updatePage reads
		// afterwards to decide on llTop2.
		llChartTitle.setVisibility(isHave?View.VISIBLE:View.GONE);
		llChartContent.setVisibility(isHave?View.VISIBLE:View.GONE);
		top2_3HasData = isHave;
	}

	/**
	 * 获取折线图中储存工资值中最大的值
	 * 
	 * @param majorChartSalaryStairModelList
	 *            储存折线图中工资的集合
	 * @return 返回值
	 */
	private int getChartMaxValue(List<MajorChartSalaryStairModel> majorChartSalaryStairModelList) {

		// Returns the largest raw money value, not divided by 1000, or 0 for a null or empty list;
		// e.g. "4800","7200","6500" gives 7200. Each entry must parse as an int.
		int tmpCurrentValue = 0;
		
		if (majorChartSalaryStairModelList != null && majorChartSalaryStairModelList.size() > 0) {

			tmpCurrentValue = Integer.parseInt(majorChartSalaryStairModelList.get(0).money);

			for (int i = 1; i < majorChartSalaryStairModelList.size(); i++) {
				int value = Integer.parseInt(majorChartSalaryStairModelList.get(i).money);
				if (value > tmpCurrentValue) {
					tmpCurrentValue = value;
				}
			}
		}

		return tmpCurrentValue;
	}

	/**
	 * 获取当前数据最合适显示5条线的步进值，单位为1000
	 * 
	 * @param value
	 *            数据中最大的值
	 * @return 返回步进值
	 */
	private int getMyStepValue(int value) {
		
		LogUtil.log("maxValue=>"	+ value);
		
		// Works in whole thousands: value/1000 is raised by one whenever it is not a multiple of
		// 1000, then split into five and rounded up. Example 12000: 12, raised to 13, and 13/5 = 2
		// with remainder 3, so the step is 3. A value of 0 gives a step of 0.
		int firstValue = value / 1000;
		if ((firstValue % 1000) != 0) {//当除不整的时候
			firstValue = firstValue + 1;
		}

		int myStepValue = firstValue / 5;

		if (firstValue % 5 != 0) {
			myStepValue += 1;
		}
		return myStepValue;
	}

	/**
	 * 获取折线图第一个或者最后一个数值的预估值
	 * 
	 * @param isFirstValue
	 *            true为第一个，falge为最后一个
	 * @param majorChartSalaryStairModelList
	 *            真实的折线图数据集合
	 * @return 返回对应预估值，单位为1000
	 */
	private int getStartForecastValue(boolean isFirstValue,
			List<MajorChartSalaryStairModel> majorChartSalaryStairModelList) {
		
		// Works on raw money values and divides by 1000 only at the end. With two or more entries,
		// an endpoint higher than its neighbour is raised by 1000, otherwise kept. For the first
		// point, 6000 then 5000 gives 7, and 4500 then 5000 gives 4. A single entry for the first
		// point gives its value minus 1000, and null or empty input yields 0.
		int returnValue = 0;
		
		int firstValue = 0;
		int secondValue = 0;
		
		if (majorChartSalaryStairModelList != null && majorChartSalaryStairModelList.size() > 0) {
			if (isFirstValue) {
				if (majorChartSalaryStairModelList.size() < 2) {//当返回的集合只有一个对象时
					returnValue = Integer.parseInt(majorChartSalaryStairModelList.get(0).money) - 1*1000;
				} else {
					firstValue = Integer.parseInt(majorChartSalaryStairModelList.get(0).money);
					
					secondValue = Integer.parseInt(majorChartSalaryStairModelList.get(1).money);
					
					if (firstValue > secondValue) {
						returnValue = firstValue + 1 * 1000;
					} else {
						returnValue = firstValue;
					}

				}

			} else {
				if (majorChartSalaryStairModelList.size() < 2) {
					returnValue = Integer.parseInt(majorChartSalaryStairModelList.get(
							majorChartSalaryStairModelList.size() - 1).money) - 1 * 1;
				} else {
					firstValue = Integer.parseInt(majorChartSalaryStairModelList.get(
							majorChartSalaryStairModelList.size() - 1).money);
					
					secondValue = Integer.parseInt(majorChartSalaryStairModelList.get(
							majorChartSalaryStairModelList.size() - 2).money);

					if (firstValue > secondValue) {// 当最后一个数比倒数第二个数值大时
						returnValue = firstValue + 1 * 1000;

					} else {

						returnValue = firstValue;
					}
				}

			}
		}
        
		return returnValue / 1000;
	}

	/**
	 * 设置自定义组合顶部
	 */
	private void setMyAppTitle() {
		// Shows job_name as the title and a left button that closes the activity; job_name must
		// already be read from the intent when this runs, which holds for both calls.
		mNewAppTitle.setButtonsVisible(false, true, true, false, true);
		mNewAppTitle.setRightButton(true, AppConstants.TITLE_RIGHT_BUTTON, 0);
		mNewAppTitle.setAppTitle(job_name);
		mNewAppTitle.setLeftButton(-1, -1, "返回");

    	
		mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButtonClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	/**
	 * 初始化网络请求数据
	 * @param isDownLoad true-初始化或刷新，false-加载更多
	 * @param showProgressDialog 是否显示提示对话框
	 * @param task 网络请求页数（翻页请求数据使用）
	 */
	private void initNetData(final boolean isDownLoad,final boolean showProgressDialog,int task) {
		
		// Builds the page URL from job_id, the page number, the page size, the user id and the
		// value AppUtils.getUserSign returns for it. Offline, only the cached response for that
		// exact URL can be shown; online, each received body is applied and cached under urlStr.
		if(!isLoading){
		
			 urlStr=String.format(
					AppConstants.URL_OCCUPATION_MAJOR_LIST,
					job_id,task,AppConstants.PAGE_SIZE,
					mUserInfo.user_id,AppUtils.getUserSign(mUserInfo.user_id)
				);
	
			LogUtil.log("urlStr:" + urlStr);
		
			if (!AppUtils.isNetworkConnected(getApplicationContext())) {//无网络			
				loadDataByCache(urlStr, isDownLoad);///无网络时使用缓存数据
			}else{
				// 网络请求
				HttpUtil.sendGet(urlStr,
						new HttpRequestInterface.MyHttpRequestCallBack() {
							
							@Override
							public void onNetStart() {
								// Only the initial load asks for the progress dialog; both pull
								// gestures pass false and show the pull-to-refresh indicator
								// instead.
								if (showProgressDialog) {
									OccupationForMajorInfoActivity.this.showCustomProgressDialog("正在加载中");
								}
							}
							
							@Override
							public void onReceiveData(String str) {
								// The body is cached before parsing, so even a body that later
								// fails JSON parsing is stored under this URL.
								CacheUtil.getInstance(getApplicationContext()).putCache(urlStr, str);
								
								setNetResponse(str, isDownLoad);
							}
							
							@Override
							public void onFilure(HttpException exception, String msg) {
								// A failure only shows a toast; majorList and requestCount stay
								// unchanged, so the next pull-up asks for the same page again.
								CustomToast.show(getApplicationContext(), R.string.info_net_error, 1000);
							}

							@Override
						     public void onNetFinish(boolean isSuccess) {
								// Closes the dialog and ends the pull animation; unless the list
								// stacks from the bottom, it also resets the pull labels and shows
								// the current time as the last refresh time.
								OccupationForMajorInfoActivity.this.dismissdCustomProgressDialog();
								
								src_data.onRefreshComplete();
								
								//取消顶部刷新动画和设置顶部字样
						    	if (!src_data.getRefreshableView().isStackFromBottom()) {
								    	src_data.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
								    	src_data.getLoadingLayoutProxy().setPullLabel("");
								    	src_data.getLoadingLayoutProxy().setReleaseLabel("");
								    	//设置刷新时间
								    	String sb =getDateTimeforResource(System.currentTimeMillis());
								    	src_data.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + sb);
						    		}    	

								isLoading=false;
							}
						});
			}

		}
	}

	/**
	 * 无网络时加载缓存数据
	 * 
	 */
	private void loadDataByCache(String urlStr,boolean isDownLoad) {
		//获取缓存
		String json =CacheUtil.getInstance(getApplicationContext()).getCache(urlStr);
		
		// A missing or empty cache entry leaves the page as it is, without the empty-state view;
		// otherwise the cached JSON goes through the same parsing path as a network response.
		if (!TextUtils.isEmpty(json)) {
			setNetResponse(json, isDownLoad);
		} 	
		
		// 有数据后来直接取消
		new Thread() {
			// The dismissal is posted to the UI thread from a separate thread, so it runs after
			// the current call returns rather than inside the refresh callback; it is skipped once
			// the activity is finishing.
			@Override
			public void run() {
				if (OccupationForMajorInfoActivity.this != null
						&& !OccupationForMajorInfoActivity.this.isFinishing()) {
					OccupationForMajorInfoActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Checked again on the UI thread because the activity may start
							// finishing between posting and running.
							if (OccupationForMajorInfoActivity.this != null
									&& !OccupationForMajorInfoActivity.this.isFinishing()) {
								
								OccupationForMajorInfoActivity.this.dismissdCustomProgressDialog();
								src_data.onRefreshComplete();
							
							}
						}
					});
				}
			}
		}.start();
		
	}
	
	/**
	 * 解析成bean对象，设置点到数据
	 * @param str
	 * @param isDownLoad true-初始化或刷新，false-加载更多
	 */
	 final void setNetResponse(String str,boolean isDownLoad) {
		// A JSON parse error shows a toast and returns without touching the list or the
		// empty-state view, whereas a null result or a missing res shows the empty page.
		OccupationForMajorInfoResponseModel operationMajorBaen;
		try {
			operationMajorBaen = gson.fromJson(str, OccupationForMajorInfoResponseModel.class);		
		} catch (Exception e) {
			CustomToast.show(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}
		
		if (operationMajorBaen == null) {
			setEmptyPageState(true);
		} else {
			if (operationMajorBaen.res == null) {
				setEmptyPageState(true);
			}else{
				//假,隐藏无数据页面 
				setEmptyPageState(false);
				
				// 如果是初始化或刷新
				if (isDownLoad) {
					//更新UI界面，对应职业的专业界面
					updatePage(operationMajorBaen.res);
					// A refresh replaces the rows and resets requestCount to 0, so the next
					// pull-up asks for page 1; hasData is true only if this page returned any
					// majors.
					majorList.clear();
					if (operationMajorBaen.res != null) {
						if (operationMajorBaen.res.major_list.size() > 0) {
							majorList.addAll(operationMajorBaen.res.major_list);
						} 
						mNetRequestStateBean.hasData = operationMajorBaen.res.major_list.size() > 0 ? true : false;// 是否有后续数据
						mNetRequestStateBean.requestCount = 0;
					} 
				} else {// 加载更多布局
					// Load-more appends to the existing rows and raises requestCount by one, so it
					// then equals the page number just received.
					if (operationMajorBaen.res != null ) {
						if (operationMajorBaen.res.major_list.size() > 0) {
							majorList.addAll(operationMajorBaen.res.major_list);
						} 
						mNetRequestStateBean.hasData = operationMajorBaen.res.major_list.size() > 0 ? true : false;// 是否有后续数据
						mNetRequestStateBean.requestCount++;
					}
				}		
				
				//设置与更新专业Listview
				setMajorListViewAdapter();	
			}		
		}
	}

	/**
	 * for 更新或设置对应职业的专业列表
	 */
	private void setMajorListViewAdapter() {
		// Rows are read straight from majorList, so after it changes only a data-set change notice
		// is needed.
		mAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * 更新页面显示
	 * @param mContentBean 数据bean对象
	 */
	private void updatePage(OccupationForMajorInfoResModel mContentBean) {
		// Each header section hides itself when its data is missing. The circle and the chart are
		// set first because they update top2_2HasData and top2_3HasData, which the final llTop2
		// check reads together with top2_1HasData.
		if (mContentBean != null) {
		
			//设置头部对应的职业介绍			
			if (TextUtils.isEmpty(mContentBean.job_intro)) {
				llHearPart1.setVisibility(View.GONE);
			} else {
				llHearPart1.setVisibility(View.VISIBLE);
				// The first parse decodes the markup; parsing its plain text a second time treats
				// it as HTML again, where line breaks count as ordinary whitespace.
				Spanned spanned = Html.fromHtml(mContentBean.job_intro);
				//将网络数据转移的文字再次clone去掉一些自动的换行符
				spanned = (Spanned) Html.fromHtml(spanned.toString());
				mTextView.setText(spanned);
			}	
			
			//设置顶部扇形图数据
			setCirclePrograssData(mContentBean.salary_ratio);
			
			//设置顶部折线图数据
			line(false,mContentBean.salary_stair);
			
			tvRank.setText(mContentBean.salary_rank);//设置就业排名
			tvArvSalary.setText(mContentBean.salary_avg);//设置平均工资
			
			// The rank/average block is hidden only when both values are empty or "-"; e.g. rank
			// "-" with average "6500" still shows it.
			if ("-".equals(mContentBean.salary_rank) || TextUtils.isEmpty(mContentBean.salary_rank)) {
				if("-".equals(mContentBean.salary_avg) || TextUtils.isEmpty(mContentBean.salary_avg)){//都为空假象，第三部分隐藏				
					llTopPart2Title.setVisibility(View.GONE);
					rlTopPart2Content.setVisibility(View.GONE);	
					rlTopPart2Line.setVisibility(View.GONE);
					top2_1HasData = false;					 
				}else{//平均工资不为空，第三部分显示出来
					llTopPart2Title.setVisibility(View.VISIBLE);
					rlTopPart2Content.setVisibility(View.VISIBLE);		
					rlTopPart2Line.setVisibility(View.VISIBLE);
					top2_1HasData = true;
				}
			}else{//有一个不为空，第三部分显示出来
				llTopPart2Title.setVisibility(View.VISIBLE);
				rlTopPart2Content.setVisibility(View.VISIBLE);
				rlTopPart2Line.setVisibility(View.VISIBLE);	
				top2_1HasData = true;
			}
			
			if (top2_1HasData && top2_2HasData && top2_3HasData) {//都有数据时显示
				llTop2.setVisibility(View.VISIBLE);
			}else{
				llTop2.setVisibility(View.GONE);
			}
			
		}
	}
	/**
	 * 设置顶部扇形图内数据
	 * @param salaryRatioList
	 */
	private void setCirclePrograssData(List<MajorDetailSalaryRatioBaseModel> salaryRatioList) {
		// Sorts the response list in place with SalaryRatioComparator, so segment order, label
		// order and label colors all follow that ordering. Only the first five entries get a
		// label, but every entry becomes a circle value.
		if (salaryRatioList == null) {
			setCircleVisible(false);
		} else {
				
			if (salaryRatioList.size() > 0) {
				Comparator comp=new  SalaryRatioComparator() ;  //比较类
				Collections.sort(salaryRatioList, comp);//排序
				
				setCircleVisible(true);
				
				mMajorCircleView.setRadius(DensityUtil.dp2px(50));
				mMajorCircleView.setColorList(colorArray);
				double[] prograssList = new double[salaryRatioList.size()];
				for (int i = 0; i < salaryRatioList.size(); i++) {
					MajorDetailSalaryRatioBaseModel tmpModel = salaryRatioList.get(i);
					
					String dataStr = null;
					switch (i) {
					case 0:
						// The ratio is drawn in colorArray[i], followed after three spaces by the
						// salary in dark gray.
						dataStr = tmpModel.ratio + "   ";
						tvRatioLabel1.setText(getSpannableText(dataStr, new ForegroundColorSpan(colorArray[0]), 
																tmpModel.salary,  new ForegroundColorSpan(Color.rgb(68, 68, 68))));
						break;
					case 1:
						dataStr = tmpModel.ratio + "   ";
						tvRatioLabel2.setText(getSpannableText(dataStr, new ForegroundColorSpan(colorArray[1]), 
																	tmpModel.salary,  new ForegroundColorSpan(Color.rgb(68, 68, 68))));
						break;
					case 2:
						dataStr = tmpModel.ratio + "   ";
						tvRatioLabel3.setText(getSpannableText(dataStr, new ForegroundColorSpan(colorArray[2]), 
																tmpModel.salary,  new ForegroundColorSpan(Color.rgb(68, 68, 68))));
						break;
					case 3:
						dataStr = tmpModel.ratio + "   ";
						tvRatioLabel4.setText(getSpannableText(dataStr, new ForegroundColorSpan(colorArray[3]), 
																tmpModel.salary,  new ForegroundColorSpan(Color.rgb(68, 68, 68))));
						break;
					case 4:
						dataStr = tmpModel.ratio + "   ";
						tvRatioLabel5.setText(getSpannableText(dataStr, new ForegroundColorSpan(colorArray[4]), 
																	tmpModel.salary,  new ForegroundColorSpan(Color.rgb(68, 68, 68))));
						break;
					default:
						break;
					}
											
					String tempValue = tmpModel.ratio;
					// Each ratio must contain a "%": "35.5%" becomes 35.5, while a ratio without
					// one makes substring(0, -1) throw.
					double value = Double.parseDouble(tempValue.substring(0, tempValue.lastIndexOf("%")));//去掉最后的百分号
					prograssList[i] = value;
				}				
				mMajorCircleView.setPrograssList(prograssList);
			}else{
				setCircleVisible(false);
			}
				
		}
	}
	
	/**
	 * 设置扇形图的可见
	 * 
	 * @param isHave 是否有扇形图
	 */
	private void setCircleVisible(boolean isHave) {
		// Records in top2_2HasData whether the circle section has data; updatePage reads it after
		// this call.
		llSalarySpreadTitle.setVisibility(isHave?View.VISIBLE:View.GONE);
		rlSalarySpread.setVisibility(isHave?View.VISIBLE:View.GONE);	
		top2_2HasData = isHave;
	}
	
	/**
	 * 设置空数据页面是否显示
	 * @param state
	 */
	 private void setEmptyPageState(boolean state) {
		// Called with true when the response or its res is null, and with false before a valid res
		// is applied.
		if (state) {//假象，显示空数据布局
			llEmptyMessageLayout.setVisibility(View.VISIBLE);			
		}else{//否者，隐藏空数据布局
			llEmptyMessageLayout.setVisibility(View.GONE);			
		}		
	  }
		
	  /**
	   * 专业列表点击事件
	   */
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Position counts the rows ahead of the data, including the header added in
			// initLayout; subtracting 2 maps position 2 to majorList[0]. Taps on those leading
			// rows, or taps while the list is empty, do nothing.
			if (majorList!=null && majorList.size() > 0) {
				int tempPosition = position - 2;
				if (tempPosition >= 0 && tempPosition < majorList.size()) {
					MajorInfoModel2 majorInfoModel = majorList.get(tempPosition);
					
					Intent intent = new Intent(
							OccupationForMajorInfoActivity.this,
							MajorQueryActivity.class);
					// The next screen receives only the major id.
					intent.putExtra("major_id", majorInfoModel.major_id);
					
					OccupationForMajorInfoActivity.this.startActivity(intent);
					
				}
				
			}
	  	
	  }
	  /**
	   * 得到ListView的所有数据数量，没有数据时为1
	   * 
	   * @return
	   */
	  private int getListViewCount() {
	
			// Never returns 0: a null or empty list still reports one row, which getView draws
			// with its content hidden. Each count query also shows the header's bottom part only
			// when there are majors.
			int listViewCount = 1;
	
			if (majorList == null) {
				llHeaderBottom.setVisibility(View.GONE);
				
			} else {
				if (majorList.size() == 0) {
					llHeaderBottom.setVisibility(View.GONE);
				} else {
					llHeaderBottom.setVisibility(View.VISIBLE);
					listViewCount = majorList.size();
				}
	
			}
	
			return listViewCount;
	
	  }
	  
	  /**
	   * Rows read majorList directly; getItem and getItemId just return the position.
	   */
	  class MyAdapter extends BaseAdapter{
	
			@Override
			public int getCount() {
				return getListViewCount();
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
				
				// Row views are inflated once and then reused through the ViewHolder stored as the
				// view's tag.
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(OccupationForMajorInfoActivity.this).inflate(
							R.layout.adapter_majorlist_item_occupation, null);
					
					viewHolder.major_list_title = (TextView) convertView.findViewById(R.id.major_list_title);
					viewHolder.major_rank_employment = (TextView) convertView
							.findViewById(R.id.major_rank_employment);
					viewHolder.major_average_salary = (TextView) convertView
							.findViewById(R.id.major_average_salary);
					viewHolder.tvAverageSalaryLabel = (TextView) convertView.findViewById(R.id.tvAverageSalaryLabel);
					
					viewHolder.llItemRoot = (LinearLayout) convertView.findViewById(R.id.llItemRoot);
					viewHolder.llItemTop = (LinearLayout) convertView.findViewById(R.id.llItemTop);
					viewHolder.llItemBootomLine = convertView.findViewById(R.id.llItemBootomLine);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// With no majors, the single placeholder row is drawn with its root and top views
				// hidden; they are set back to VISIBLE below once majors exist.
				if (majorList == null ) {
					viewHolder.llItemRoot.setVisibility(View.GONE);
					viewHolder.llItemTop.setVisibility(View.GONE);
					
				} else {
					if (majorList.size() == 0) {
						viewHolder.llItemRoot.setVisibility(View.GONE);
						viewHolder.llItemTop.setVisibility(View.GONE);
					} else {
						// A reused view may still carry the last-row style, so every row sets
						// background, divider and padding explicitly. The last row gets the
						// rounded bottom background, a hidden divider and 1.5 dp bottom padding,
						// while the others get the plain color and no padding.
						if (position < majorList.size()) {
							
							if (position == majorList.size()-1) {
								viewHolder.llItemRoot.setBackgroundResource(R.drawable.rounded_rectangle_white_gray_boder_bottom);
								viewHolder.llItemBootomLine.setVisibility(View.INVISIBLE);
								viewHolder.llItemRoot.setPadding(0,0,0, DensityUtil.dp2px(1.5f));
							}else{
								viewHolder.llItemRoot.setBackgroundColor(getResources().getColor(R.color.major_list_occupation_bg));
								viewHolder.llItemBootomLine.setVisibility(View.VISIBLE);
								viewHolder.llItemRoot.setPadding(0,0,0, 0);
							}
	
							viewHolder.llItemRoot.setVisibility(View.VISIBLE);
							viewHolder.llItemTop.setVisibility(View.VISIBLE);


							MajorInfoModel2 majorInfoModel = majorList.get(position);
							if (majorInfoModel != null) {
								viewHolder.major_list_title.setText(majorInfoModel.major_name);		
								viewHolder.major_rank_employment.setText(majorInfoModel.employ_rank);
									
								viewHolder.major_average_salary.setText(majorInfoModel.salary_avg);
								viewHolder.tvAverageSalaryLabel.setTextColor(getResources().getColor(R.color.major_list_salary_avg_color));
								viewHolder.major_average_salary.setTextColor(getResources().getColor(R.color.major_list_salary_avg_color));
							
							}
						}
					}

				}

				return convertView;
			}
			/**
			 * Caches the row's child views so findViewById runs only when a row is first inflated.
			 */
			class ViewHolder {
				TextView major_list_title;
				TextView major_rank_employment;
				TextView major_average_salary;
				TextView tvAverageSalaryLabel;
				
				LinearLayout llItemRoot;
				LinearLayout llItemTop;
				View llItemBootomLine;
			}
		}
	  
	  
	  //设置多彩文字
	    @SuppressLint("NewApi")
	    private SpannableStringBuilder getSpannableText(String str1,ForegroundColorSpan style1,String str2,ForegroundColorSpan style2){
	             
	            // Builds one text from two parts, each colored over its full length by its own
	            // span; SPAN_EXCLUSIVE_EXCLUSIVE keeps each color from spreading to text inserted
	            // at its edges.
	            SpannableStringBuilder ssb = new SpannableStringBuilder() ;  

	            SpannableString spannableString1  = new SpannableString(str1);
	            //第一段文字颜色设置
	            spannableString1.setSpan(style1, 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	            ssb.append(spannableString1);
	            
	            //第二段文字颜色设置
	            SpannableString spannableString2  = new SpannableString(str2);
	            spannableString2.setSpan(style2, 0, str2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	            ssb.append(spannableString2);
	            
	       
	                        
	            return ssb;
	            
	      }
	  
	  /**
		 * 卸载点击事件
		 * 
		 */
		private void unRegisterListener() {
			
			// Removes the list's item click callback so the view no longer holds it.
			if (src_data != null) {
				src_data.setOnItemClickListener(null);
			}
		}
	  
		/**
		 * Any exception from unregistering is ignored so that super.onDestroy is still reached.
		 */
		@Override
		protected void onDestroy() {
			
			try {
				unRegisterListener();
			} catch (Exception e) {
				
			}
			super.onDestroy();
		}

		/**
		 * Only the choose-major entry is handled: it opens the in-app browser on a URL built from
		 * job_id with share type 0, and does nothing when job_id is empty.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tvOptE: //选择专业
					if(!TextUtils.isEmpty(job_id)){
						String mUrlInfo = String.format(AppConstants.URL_OCCUPATION_CHOOSE_MAJOR, job_id);
						Intent intent = new Intent(this, BrowserActivity.class);
						intent.putExtra("BROWSER_URL_INFO", mUrlInfo);
						intent.putExtra("SHARE_OPT_TYPE", 0);
						this.startActivity(intent);
					}
					
					break;
	
				default:
					break;
			}
		}

	

}
