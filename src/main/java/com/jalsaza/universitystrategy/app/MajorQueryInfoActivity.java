/*
 * Shows one major's detail screen: a list header with name, degree, study time, intro, employment
 * rank and average salary, then adapter rows that switch among three tabs: employment direction
 * (type 1), offering schools with pull-up paging (type 2) and salary breakdowns with a chart (type
 * 3). Data comes from a network request, or from a cached JSON string when offline, and is parsed
 * with Gson into responseDetail and school_list, which the adapter reads on every redraw. The
 * static major_id_value must be set before the window attaches, since attaching starts the load.
 * One isLoading flag keeps the detail and school requests from overlapping, and a floating tab bar
 * mirrors the in-list tab row once the list scrolls past the header.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.haarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.chart.model.ChartPoint;
import com.jalsaza.chart.model.LineSeries;
import com.jalsaza.chart.view.ChartView;
import com.jalsaza.chart.view.LineChartView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeMajorStat;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorDetailCityTopBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorDetailDegreeRatioBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorDetailExperienceRatioBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorDetailSalaryRatioBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorDetailSalaryStairBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroResponsModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQueryAademyModelBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQueryDetailSalaryModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQueryInfoAademyResponsModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolInfoResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.ExpandableTextView;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewPrograssBarArea;
import com.jalsaza.universitystrategy.widget.ViewPrograssBarPercent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the list, the floating tab bar and the share callbacks. Clicks on the floating tabs and
 * the share and follow buttons come to onClick here; clicks inside list rows go to the adapter's
 * own onClick, and taps on whole rows go to onItemClick.
 */
public class MajorQueryInfoActivity extends mBaseActivity implements OnClickListener, OnItemClickListener,IShareListener {
	/**
	 * Pull-to-refresh wrapper around the list. Its mode is switched on each tab change, so pull-up
	 * paging is enabled only on the school tab (type 2).
	 */
	PullToRefreshListView src_data;
	/**
	 * Inner ListView of src_data. It carries the header view, the animated adapter and the scroll
	 * and item listeners.
	 */
	private ListView refreshableView;

	/**
	 * Floating copy of the tab row. The scroll listener shows it only when the first visible row
	 * index is above 1.
	 */
	LinearLayout llTopFloat;
	TextView tab1;
	TextView tab2;
	TextView tab3;
	
	private LinearLayout llShare;
	TextView tvMajorAttention;
	
	/**
	 * Shared by both request paths. While it is true, initNetData and initMajoraAademyData return
	 * without requesting, so a running detail load blocks school paging and the reverse.
	 */
	boolean isLoading = false;
	/**
	 * Static, so it can be set before this activity starts. initData only sends the detail request
	 * when it is non-empty, and it is put into every request URL and into the share link.
	 */
	public static String major_id_value = "";
	
	/************分享登录*******************/
	private PopupWindow shareLoginPop;
	private TextView majorInfo_Name;
	private TextView majorInfo_Degree;
	private TextView majorInfo_StudyTime;
	private ExpandableTextView expandable_TextView;
	private TextView majorInfo_RankEmployment;
	private TextView majorInfo_AverageSalary;
	/**
	 * Parsed detail response. The intro and salary rows and the follow and share buttons all read
	 * it, and onDetachedFromWindow clears it.
	 */
	MajorQuerIntroResponsModel responseDetail;
	/**
	 * Salary block taken from the first entry of responseDetail.res.major_salary when tab 3 is
	 * clicked in the adapter's tab row. While it is null, the salary row shows its empty view.
	 */
	private MajorQueryDetailSalaryModel responseSalary;
	private MajorQueryInfoAademyResponsModel responseAademy;
	/**
	 * Schools shown on tab 2. Its size is also the start index of the next page request.
	 */
	List<MajorQueryAademyModelBaseModel> school_list;
	/**
	 * Pixel width for the area progress bars: 40% of the screen width minus 40dp, computed once in
	 * init.
	 */
	private int total;
	/**
	 * Expand or collapse state of the four salary sections. It is recreated on every window
	 * attach, so all sections start collapsed.
	 */
	private ExpandAbleFlag expandableOperate;
	MajaorInfoAdapter openAcademyAdapter;
	/**
	 * Intro text of the loaded major, kept for the share text.
	 */
	private String majorIntro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_majorquery_info);
		// initListener registers on views that initLayout looks up, so it must run after
		// initLayout.
		init();
		initLayout();
		initListener();
	}

	private void init() {
		int width = AppUtils.getScreenWidth(this);
		// Example: on a 1080px wide screen where 40dp converts to 120px, total = 432.0 - 120 =
		// 312. The int cast drops any fraction.
		total = (int) (width * 0.4 - AppUtils.dip2px(40, this));
	}

	@Override
	public void onAttachedToWindow() {
		// Loading starts on attach rather than in onCreate, so the adapter and data are rebuilt on
		// each attach. expandableOperate must exist before any salary row is bound, because
		// initSalaryData and the adapter's onClick read it.
		initData();
		expandableOperate = new ExpandAbleFlag();
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		// Clears the header text and drops the parsed responses, so a later attach starts from an
		// empty state.
		majorInfo_Name.setText("");
		majorInfo_Degree.setText("");
		majorInfo_StudyTime.setText("");
		expandable_TextView.setText("");
		majorInfo_RankEmployment.setText("");
		majorInfo_AverageSalary.setText("");
		responseSalary = null;
		responseDetail = null;
		responseAademy = null;
		majorIntro = "";
		super.onDetachedFromWindow();
	}

	/**
	 * Parses a cached JSON string into cls and creates the inherited gson on first use. It returns
	 * null for an empty string or when parsing throws, so callers only need a null check.
	 */
	private <T> T getLocalObject(String localData,Class<T> cls) {
		T t = null;
		if(gson == null){
			gson = new GsonBuilder().create();
		}
		if(!TextUtils.isEmpty(localData)){
			try {
				t = gson.fromJson(localData, cls);
			} catch (Exception e) {
				e.printStackTrace();
				t = null;
			}
		}
		return t;
	}
	
	/**
	 * Reports whether the cache holds an entry for cacheKey; the key is hashed through
	 * AppUtils.toCacheKey first. A cached string counts when Gson turns it into a non-null
	 * SchoolInfoResponseModel. The parsed model is only used for this test and is then discarded.
	 */
	private boolean checkHasCacheData(String cacheKey){
		String cacheStr = CacheManager.getInstance(getApplicationContext()).getCache(AppUtils.toCacheKey(cacheKey));
		SchoolInfoResponseModel schoolInfoResponseModel = getLocalObject(cacheStr, SchoolInfoResponseModel.class);
		if(schoolInfoResponseModel != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Resets the school list and builds a new adapter that starts on tab 1. The adapter is wrapped
	 * in swing-bottom and scale-in animation adapters, and setAbsListView tells the outer wrapper
	 * which list it animates.
	 */
	private void initData() {
		majorIntro = "";
		school_list = new ArrayList<MajorQueryAademyModelBaseModel>();
		openAcademyAdapter = new MajaorInfoAdapter(1,this);
		ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(
				new SwingBottomInAnimationAdapter(openAcademyAdapter));
		animationAdapter.setAbsListView(refreshableView);
		refreshableView.setAdapter(animationAdapter);
		
		// Without a major id nothing is requested, and the header stays blank.
		if (!TextUtils.isEmpty(major_id_value)) {
			initNetData();
		}
	}

	/**
	 * Detail URL that always ends with the flag "1". It is the cache key for the detail JSON,
	 * whichever flag is actually sent.
	 */
	private String localUrlStr;
	/**
	 * True when cached detail exists. It is set before each detail request and read again in
	 * setDeatilResponse.
	 */
	private boolean isUseCache = false;
	private void initNetData() {
		if (!isLoading) {
			// The last format argument is the flag. Building the key with a fixed "1" keeps the
			// key the same for both request variants.
			localUrlStr = String.format(AppConstants.MAJOR_DETAIL_URL, major_id_value,mUserInfo.user_id,AppUtils.getSign(mUserInfo.user_id),"1");
			isUseCache = checkHasCacheData(localUrlStr);
			// When cached detail exists, the request carries "0" instead of "1". setDeatilResponse
			// may then take the long text fields from the cache rather than from this response.
			final String urlStr = String.format(AppConstants.MAJOR_DETAIL_URL, major_id_value,mUserInfo.user_id,AppUtils.getSign(mUserInfo.user_id),isUseCache?"0":"1");
			LogUtil.log("专业信息:" + urlStr);
			// Offline, loadDataByCache with typeFlag 1 only switches the adapter to tab 1 when a
			// cached string exists. The cached detail JSON is not parsed on this path, so the
			// header is not filled from it.
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				loadDataByCache(urlStr,1,isUseCache);
			}else{
				RequestManager.request(urlStr, new RequestCallback() {
					
					@Override
					public void onStart() {
						// Shows the shared status tip and sets isLoading, so further calls are
						// ignored until onFinsh.
						getStatusTip().show();
						isLoading = true;
					}
					
					@Override
					public void onResponse(String json) {
						// Only the common envelope is parsed first. A parse exception or a null
						// result ends the response with a JSON-error toast and leaves the screen
						// unchanged.
						InterfaceResponseBase interfaceResponseBase = null;
						try{
							interfaceResponseBase = gson.fromJson(json, InterfaceResponseBase.class);
						}catch(Exception e){
							ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
							return ;
						}
						if (interfaceResponseBase == null) {
							ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
							return ;
						}
						// errcode "0" means success. The full JSON is then bound as detail and
						// also cached under the raw request URL. That entry is separate from the
						// hashed localUrlStr key that setDeatilResponse writes.
						if("0".equals(interfaceResponseBase.errcode)){
							try {
								setDeatilResponse(json);
								CacheManager.getInstance(
										getApplicationContext()).putCache(
										urlStr, json);
							} catch (Exception e) {
								// Any exception thrown while binding the detail or writing the
								// cache ends up here as a load-error toast.
								ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
							}
						}else{
							// On a server-side error, its errmsg is shown as sent.
							ToastUtil.show(getApplicationContext(), interfaceResponseBase.errmsg, 1000);
						}
					}
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						getStatusTip().hide();
						ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
					}
					
					@Override
					public void onFinsh() {
						// Hides the tip and clears isLoading, so later loads can run.
						getStatusTip().hide();
						isLoading = false;
					}
				});
			}
		}
	}

	private void initListener() {
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		llShare.setOnClickListener(this);
		tvMajorAttention.setOnClickListener(this);

		// Pull-to-refresh starts disabled because the first tab (type 1) has no paging.
		src_data.setMode(Mode.DISABLED);
		src_data
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					// Pull-down is never enabled, so this handler has nothing to do.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up appends the next page of schools, starting at the current
						// school_list size.
						initMajoraAademyData(false);
					}
				});

    	refreshableView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Once the first visible row index is above 1, the floating bar is shown
						// with the adapter's current tab highlighted. Otherwise the bar is hidden
						// and the in-list tab row is used.
						if (firstVisibleItem > 1) {
							int currType = openAcademyAdapter.getTypeValue();
							// All three tabs are reset to unselected colors first, so only one
							// ends up highlighted.
							initTableHost();
							if (currType == 1) {
								tab1.setBackgroundColor(getResources().getColor(R.color.white));
								tab1.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_select));
							} else if (currType == 2) {
								tab2.setBackgroundColor(getResources().getColor(R.color.white));
								tab2.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_select));
							} else if (currType == 3) {
								tab3.setBackgroundColor(getResources().getColor(R.color.white));
								tab3.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_select));
							}
							llTopFloat.setVisibility(View.VISIBLE);
						} else {
							llTopFloat.setVisibility(View.GONE);
						}
					}
				});

    	refreshableView.setOnItemClickListener(this);
	}

	/**
	 * The header widgets are looked up inside the inflated head layout, not the activity layout.
	 * The head view is added before initData sets the adapter, the order that ListView has long
	 * required for header views.
	 */
	private void initLayout() {
		src_data = (PullToRefreshListView) findViewById(R.id.major_info_test_list);
    	refreshableView = (ListView) src_data.getRefreshableView();

		View firstView = View.inflate(this, R.layout.view_majorquer_info_headview, null);
		
		expandable_TextView = (ExpandableTextView) firstView.findViewById(R.id.major_detail_expandable_TextView);
		llShare = (LinearLayout) firstView.findViewById(R.id.llShare);
		tvMajorAttention = (TextView) firstView.findViewById(R.id.tvMajorAttention);
		
		majorInfo_Name = (TextView) firstView.findViewById(R.id.major_query_detail_major_name);
		majorInfo_RankEmployment = (TextView) firstView
				.findViewById(R.id.major_query_detail_rank_employment);
		majorInfo_AverageSalary = (TextView) firstView
				.findViewById(R.id.major_query_detail_average_salary);
		majorInfo_Degree = (TextView) firstView.findViewById(R.id.major_query_detail_degree);
		majorInfo_StudyTime = (TextView) firstView
				.findViewById(R.id.major_query_detail_study_time);

		refreshableView.addHeaderView(firstView);

		// The floating tab views come from the activity layout. The adapter's tab row has its own
		// tab1 to tab3 with the same ids, so both onClick handlers match on the same R.id values.
		llTopFloat = (LinearLayout) findViewById(R.id.llTopFloat);
		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab3 = (TextView) findViewById(R.id.tab3);
	}

	/**
	 * Resets the floating tabs to unselected colors. The caller then highlights one of them.
	 */
	final void initTableHost() {
		tab1.setBackgroundColor(getResources().getColor(R.color.major_detail_tablehost_title_normal));
		tab2.setBackgroundColor(getResources().getColor(R.color.major_detail_tablehost_title_normal));
		tab3.setBackgroundColor(getResources().getColor(R.color.major_detail_tablehost_title_normal));
		
		tab1.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_normal));
		tab2.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_normal));
		tab3.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_normal));
	}

	@Override
	public void onClick(View v) {
		// Switching tabs first ends any running refresh, then sets the pull mode, with pull-up
		// enabled only for schools. Unlike the adapter's tab row, these branches neither fetch
		// schools nor choose responseSalary; they only redraw with what is already loaded.
		switch (v.getId()) {
		case R.id.tab1:
			completeRefresh();
			src_data.setMode(Mode.DISABLED);
			openAcademyAdapter.setTypeValue(1);
			openAcademyAdapter.notifyDataSetChanged();
			break;
		case R.id.tab2:
			completeRefresh();
			src_data.setMode(Mode.PULL_UP_TO_REFRESH);
			openAcademyAdapter.setTypeValue(2);
			openAcademyAdapter.notifyDataSetChanged();
			break;
		case R.id.tab3:
			completeRefresh();
			src_data.setMode(Mode.DISABLED);
			openAcademyAdapter.setTypeValue(3);
			openAcademyAdapter.notifyDataSetChanged();
			break;
		case R.id.llShare:
			shareMajor();
			break;
		case R.id.tvMajorAttention:
			attentionMajor();
			break;
		}
	}
	
	/**关注专业*/
	private void attentionMajor(){
		// Without a user id, a login popup is shown instead of a follow request.
		if(TextUtils.isEmpty(mUserInfo.user_id)){
			PopupWindow loginPop = getLoginPop(ThirdLoginActivity.ThiredLoginSource_SchoolInfo);
			loginPop.showAtLocation(findViewById(R.id.RlMajorContent), Gravity.CENTER, 0, 0);
			loginPop.update();
		}else{
			// Needs a loaded detail and a major id. The requested state is the opposite of the
			// current is_focus: "1" asks to unfollow, and any other value asks to follow. In the
			// callback, true shows the followed label and stores "1"; false shows the follow label
			// and stores "0".
			if(responseDetail != null && responseDetail.res != null && !TextUtils.isEmpty(major_id_value)){
				MobclickAgent.onEvent(getApplicationContext(), "follow_major");
				AppUtils.focusMajor(this,major_id_value, !responseDetail.res.is_focus.equals("1"),new ChangeMajorStat() {
					
					@Override
					public void changedMajorStatListener(boolean isAttentionSuccess) {
						if(isAttentionSuccess){
							tvMajorAttention.setText("已关注");
							tvMajorAttention.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_major_stat_hasattention));
							responseDetail.res.is_focus = "1";
						}else{
							tvMajorAttention.setText("关注");
							tvMajorAttention.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_major_stat_attention));
							responseDetail.res.is_focus = "0";
						}
					}
				});
			}
		}
	}
	/**分享专业*/
	private void shareMajor(){
		// Sharing needs the network and a loaded detail. Without the network a toast is shown;
		// without a loaded detail nothing happens.
		if(!AppUtils.isNetworkAvailable(getApplicationContext())){
			ToastUtil.show(getApplicationContext(), R.string.has_no_network, 1000);
		}else{
		
			if(responseDetail != null && responseDetail.res != null && !TextUtils.isEmpty(major_id_value)){
				MobclickAgent.onEvent(this, "share_major");
				// These inherited fields feed getShareLogin, so they must be set before the popup
				// is built. shareTitle gets the intro text, the link embeds the major id, and the
				// new-app title is the major name plus a fixed suffix.
				shareTitle = majorIntro;
				shareNotDownADRESS = String.format(AppConstants.SHARE_MAJOR_URL, major_id_value);
				shareNewAppTitle = getShareTitle(responseDetail.res.major_name);
				opreateType = 0;
				shareImage = "";
				// The popup is kept in shareLoginPop, so OnPopClose can dismiss it when a share
				// callback arrives.
				shareLoginPop = getShareLogin(this);
				shareLoginPop.showAtLocation(findViewById(R.id.RlMajorContent), Gravity.CENTER, 0, 0);
				shareLoginPop.update();
			}
		}
	}
	
	/**
	 * Appends the fixed recommendation suffix to the given name. shareMajor passes the major name.
	 */
	private String getShareTitle(String schoolName){
		StringBuilder builder = new StringBuilder();
		builder.append(schoolName);
		builder.append("——志愿通推荐");
		return builder.toString();
	}
	
	/**
	 * Parses the detail JSON into responseDetail, reconciles it with the cache, then fills the
	 * header and the follow button and switches the adapter to tab 1. If parsing throws, a toast
	 * is shown and the previous responseDetail stays in place.
	 */
	final void setDeatilResponse(String response) {
		try{
			responseDetail = gson.fromJson(response, MajorQuerIntroResponsModel.class);
		}catch(Exception e){
			ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
			return ;
		}
		if (responseDetail != null) {
			if(responseDetail.res != null){
				// When gaofengqi_state is "1" and a cached copy existed, job_prospect, intro and
				// major_salary are copied from the cached JSON at localUrlStr over this response's
				// values. Otherwise this response is written to that cache key, so the next load
				// can use it.
				if("1".equals(responseDetail.res.gaofengqi_state) && isUseCache){
					//如果允许使用缓存
					MajorQuerIntroResponsModel tempBaseModel = getLocalObject(CacheManager.getInstance(getApplicationContext()).getCache(AppUtils.toCacheKey(localUrlStr)), MajorQuerIntroResponsModel.class);
					if(tempBaseModel != null){
						//如果缓存数据并不为空,则使选择使用缓存的数据
						LogUtil.log("大学详情：==>使用了本地缓存数据！");
						responseDetail.res.job_prospect = tempBaseModel.res.job_prospect;
						responseDetail.res.intro = tempBaseModel.res.intro;
						responseDetail.res.major_salary = tempBaseModel.res.major_salary;
					}
				}else{
					CacheManager.getInstance(getApplicationContext()).putCache(AppUtils.toCacheKey(localUrlStr), response);
				}
			}
			// Header fields are bound directly from res, and the intro view is hidden when the
			// intro is empty.
			majorInfo_Name.setText(responseDetail.res.major_name);
			majorInfo_Degree.setText(responseDetail.res.degree);
			majorInfo_StudyTime.setText(responseDetail.res.study_time);
			expandable_TextView.setText(responseDetail.res.intro);
			majorIntro = responseDetail.res.intro;
			if(TextUtils.isEmpty(responseDetail.res.intro)){
				expandable_TextView.setVisibility(View.GONE);
			}else{
				expandable_TextView.setVisibility(View.VISIBLE);
			}
			majorInfo_RankEmployment.setText(responseDetail.res.employ_rank);
			majorInfo_AverageSalary.setText(responseDetail.res.salary_avg);
			
			// trim lets a "1" with surrounding spaces still count as followed.
			if("1".equals((responseDetail.res.is_focus.trim()))){
				tvMajorAttention.setText("已关注");
				tvMajorAttention.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_major_stat_hasattention));
			}else{
				tvMajorAttention.setText("关注");
				tvMajorAttention.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_major_stat_attention));
			}
			// Redraws the list on tab 1, which shows job_prospect.
			setEmploymentDirectionResponse();
		}
	}
	
	/**
	 * Forces the adapter back to tab 1 and redraws. It runs after a detail load and on the offline
	 * cache path.
	 */
	private void setEmploymentDirectionResponse() {
		openAcademyAdapter.setTypeValue(1);
		openAcademyAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads one page of schools for tab 2. isRefreshClear true empties school_list and requests
	 * from index 0; false requests from school_list.size(), so with 20 schools loaded the next
	 * request starts at 20. The call is ignored while any load is running.
	 */
	final void initMajoraAademyData(final boolean isRefreshClear) {
		if(!isLoading){
			int start_index = 0;
			if(isRefreshClear){
		    	school_list.clear();
			}else{
				start_index = school_list.size();
			}
			final String urlStr = String.format(AppConstants.MAJOR_ACADEMY_URL, major_id_value,start_index,mUserInfo.user_id,AppUtils.getSign(mUserInfo.user_id));
			LogUtil.log("院校信息:" + urlStr);
			// Offline, a refresh falls back to the cached page for the same URL, which with start
			// 0 is the first page. Offline paging only shows a toast and ends the pull.
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				if(isRefreshClear){
					loadDataByCache(urlStr, 2, isRefreshClear);
				}else{
					ToastUtil.show(getApplicationContext(), R.string.has_no_network, 1000);
					completeRefresh();
				}
			}else{
				RequestManager.request(urlStr,
						new RequestCallback() {
							@Override
							public void onStart() {
								// No status tip is shown here; the pull-to-refresh indicator shows
								// progress instead.
								isLoading = true;
							}

							@Override
							public void onResponse(String json) {
								InterfaceResponseBase interfaceResponseBase = null;
								try {
									interfaceResponseBase = gson.fromJson(json, InterfaceResponseBase.class);
								} catch (Exception e) {
									ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
									return;
								}
								if (interfaceResponseBase == null) {
									ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
									return;
								}
								
								// Success needs both errcode "0" and a state other than "0". Any
								// other combination shows errmsg.
								if("0".equals(interfaceResponseBase.errcode) && !"0".equals(interfaceResponseBase.state)){
									try {
										setAademyResponse(json,isRefreshClear);
										// Cached under the exact page URL, so only a request with
										// the same start index finds it again.
										CacheManager.getInstance(
												getApplicationContext())
												.putCache(urlStr, json);
									} catch (Exception e) {
										ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
									}
								}else{
									ToastUtil.show(getApplicationContext(), interfaceResponseBase.errmsg, 1000);
								}
							}

							@Override
							public void onErrorResponse(VolleyError arg0) {
								// Ends the pull animation and clears isLoading here as well as in
								// onFinsh.
								ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
								if(src_data!= null){
									src_data.onRefreshComplete();
								}
								isLoading = false;
							}

							@Override
							public void onFinsh() {
								if(src_data!= null){
									src_data.onRefreshComplete();
								}
								isLoading = false;
							}
						});
			}
		}
	}

	/**
	 * Parses one school page and merges it into school_list. A refresh replaces the list. An
	 * append adds the entries, or shows a no-more toast and keeps the list when the page is empty
	 * or missing. responseAademy is nulled first, so a failed parse leaves it null.
	 */
	final void setAademyResponse(String response,boolean isRefreshClear) {
		responseAademy = null;
		try {
			responseAademy = gson.fromJson(response, MajorQueryInfoAademyResponsModel.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}
		if(responseAademy != null){
			List<MajorQueryAademyModelBaseModel> list = responseAademy.res.school_list;
			if(isRefreshClear){
		    	// Cleared again here, so a refresh always ends with exactly this page, whatever
		    	// was appended after the request started.
		    	school_list.clear();
				school_list.addAll(list);
			}else{
				if (list != null && list.size() > 0) {
					school_list.addAll(list);
				} else {
					ToastUtil.show(getApplicationContext(), R.string.info_nomore_string, 1000);
				}
			}
			openAcademyAdapter.notifyDataSetChanged();
		}
	}
	

	/**
	 * Builds every list row from the activity's fields. Row 0 is always the in-list tab row. The
	 * other rows depend on type: one employment-direction row for 1, one salary row for 3, and one
	 * row per school for 2. Every row inflates the same layout holding all sections, and clicks
	 * inside rows return to this adapter's onClick, which changes type or expand flags and
	 * redraws.
	 */
	class MajaorInfoAdapter extends BaseAdapter implements OnClickListener {
		/**
		 * Current tab, 1 to 3. The activity reads it to highlight the floating bar and to decide
		 * whether a row tap opens a school.
		 */
		private int type;
		private Context mContext;

		public MajaorInfoAdapter(int type,Context context) {
			mContext = context;
			this.type = type;
		}

		public void setTypeValue(int type) {
			this.type = type;
		}
		public int getTypeValue(){
			return type;
		}

		@Override
		public int getCount() {
			// Tabs 1 and 3 always have two rows, the tab row plus the content. Tab 2 has the tab
			// row plus one row per school, so 5 schools give 6 rows; with no schools it has only
			// the tab row.
			if (type == 1 || type == 3) {
				return 2;
			}
			if (school_list != null && school_list.size() > 0) {
				return school_list.size() + 1;
			}
			return 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, since rows read their data from the activity's fields.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are looked up once per inflated row and kept in the tag. Recycled rows reuse
			// that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.adapter_majorinfo_item, null);
				holder.major_info_tabs = (LinearLayout) convertView
						.findViewById(R.id.major_info_tabs);
				holder.intruduce = (LinearLayout) convertView
						.findViewById(R.id.intruduce);
				holder.opensalary = (LinearLayout) convertView
						.findViewById(R.id.opensalary);
				holder.openschool = (RelativeLayout) convertView
						.findViewById(R.id.openschool);
				holder.rlSalaryEmpty = (RelativeLayout) convertView.findViewById(R.id.rlSalaryEmpty);
				holder.ll_salary_content = (LinearLayout) convertView.findViewById(R.id.ll_salary_content);
				holder.rlDirectEmpty = (RelativeLayout) convertView.findViewById(R.id.rlDirectEmpty);
				holder.ll_direct_content = (LinearLayout) convertView.findViewById(R.id.ll_direct_content);

				holder.tab1 = (TextView) convertView.findViewById(R.id.tab1);
				holder.tab2 = (TextView) convertView.findViewById(R.id.tab2);
				holder.tab3 = (TextView) convertView.findViewById(R.id.tab3);

				holder.ll_rank_area = (LinearLayout) convertView
						.findViewById(R.id.ll_rank_area);
				holder.ll_rank_money = (LinearLayout) convertView
						.findViewById(R.id.ll_rank_money);
				holder.ll_rank_experience = (LinearLayout) convertView
						.findViewById(R.id.ll_rank_experience);
				holder.ll_rank_education = (LinearLayout) convertView
						.findViewById(R.id.ll_rank_education);

				holder.loadmore_salary_rank_area = (ImageView) convertView
						.findViewById(R.id.loadmore_salary_rank_area);
				holder.loadmore_salary_rank_money = (ImageView) convertView
						.findViewById(R.id.loadmore_salary_rank_money);
				holder.loadmore_salary_rank_experience = (ImageView) convertView
						.findViewById(R.id.loadmore_salary_rank_experience);
				holder.loadmore_salary_rank_education = (ImageView) convertView
						.findViewById(R.id.loadmore_salary_rank_education);
				
				holder.rl_loadmore_salary_rank_area = (RelativeLayout) convertView
						.findViewById(R.id.rl_loadmore_salary_rank_area);
				holder.rl_loadmore_salary_rank_money = (RelativeLayout) convertView
						.findViewById(R.id.rl_loadmore_salary_rank_money);
				holder.rl_loadmore_salary_rank_experience = (RelativeLayout) convertView
						.findViewById(R.id.rl_loadmore_salary_rank_experience);
				holder.rl_loadmore_salary_rank_education = (RelativeLayout) convertView
						.findViewById(R.id.rl_loadmore_salary_rank_education);
				holder.line_area_2 = convertView.findViewById(R.id.line_area_2);
				holder.line_money_2 = convertView.findViewById(R.id.line_money_2);
				holder.line_experience_2 = convertView.findViewById(R.id.line_experience_2);
				
				holder.salary_chart_average = (TextView) convertView.findViewById(R.id.salary_chart_average);
				holder.ll_salary_average_content = (LinearLayout) convertView.findViewById(R.id.ll_salary_average_content);
				
				holder.ll_rank_area_content = (LinearLayout) convertView
						.findViewById(R.id.ll_rank_area_content);
				holder.ll_rank_salary_content = (LinearLayout) convertView
						.findViewById(R.id.ll_rank_salary_content);
				holder.ll_rank_experience_content = (LinearLayout) convertView
						.findViewById(R.id.ll_rank_experience_content);
				holder.ll_rank_education_content = (LinearLayout) convertView
						.findViewById(R.id.ll_rank_education_content);
				
				holder.ll_loadmore_salary_rank_area = (LinearLayout) convertView
						.findViewById(R.id.ll_loadmore_salary_rank_area);
				holder.ll_loadmore_salary_rank_money = (LinearLayout) convertView
						.findViewById(R.id.ll_loadmore_salary_rank_money);
				holder.ll_loadmore_salary_rank_experience = (LinearLayout) convertView
						.findViewById(R.id.ll_loadmore_salary_rank_experience);
				holder.ll_loadmore_salary_rank_education = (LinearLayout) convertView
						.findViewById(R.id.ll_loadmore_salary_rank_education);
				
				holder.ll_salary_chart = (LinearLayout) convertView
						.findViewById(R.id.ll_salary_chart);
				
				holder.loadmore_employment_direction = (ImageView) convertView
						.findViewById(R.id.loadmore_employment_direction);
				holder.employment_direction = (TextView) convertView
						.findViewById(R.id.employment_direction);

				holder.tvSchoolAttentionInMajorInfo = (TextView) convertView.findViewById(R.id.tvSchoolAttentionInMajorInfo);
				holder.major_query_detail_academy_name = (TextView) convertView
						.findViewById(R.id.major_query_detail_academy_name);
				holder.major_query_detail_academy_is211 = (TextView) convertView
						.findViewById(R.id.major_query_detail_academy_is211);
				holder.major_query_detail_academy_is985 = (TextView) convertView
						.findViewById(R.id.major_query_detail_academy_is985);
				holder.major_query_detail_academy_number = (TextView) convertView
						.findViewById(R.id.major_query_detail_academy_number);
				holder.major_query_detail_academy_uni_level = (TextView) convertView
						.findViewById(R.id.major_query_detail_academy_uni_level);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may still show another section, so all four sections are hidden
			// before the one that applies is shown.
			initViews(holder);
			
			// Row 0 shows the tab row with the current type highlighted.
			if (position == 0) {
				holder.major_info_tabs.setVisibility(View.VISIBLE);
				
				initTableHost(holder);
				if (type == 1) {
					holder.tab1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					holder.tab1.setTextColor(mContext.getResources()
							.getColor(R.color.major_detail_tablehost_title_text_select));
				} else if (type == 2) {
					holder.tab2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					holder.tab2.setTextColor(mContext.getResources()
							.getColor(R.color.major_detail_tablehost_title_text_select));
				} else if (type == 3) {
					holder.tab3.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					holder.tab3.setTextColor(mContext.getResources()
							.getColor(R.color.major_detail_tablehost_title_text_select));
				}
			} else {
				if (type == 1) {
					holder.intruduce.setVisibility(View.VISIBLE);
					initIntruduceData(holder);
				} else if (type == 2) {
					holder.openschool.setVisibility(View.VISIBLE);
					initAcademyData(holder,position);
					// A new listener is created on each bind and captures this row's position, so
					// a recycled view acts on the school it currently shows.
					holder.tvSchoolAttentionInMajorInfo.setOnClickListener(new OnSchoolAttentionClickListener(position));
				} else if (type == 3) {
					holder.opensalary.setVisibility(View.VISIBLE);
					initSalaryData(holder);
				}
			}
			
			// Listeners are set again on every bind. The adapter's onClick tells the views apart
			// by id.
			holder.tab1.setOnClickListener(this);
			holder.tab2.setOnClickListener(this);
			holder.tab3.setOnClickListener(this);
			holder.loadmore_employment_direction.setOnClickListener(this);
			holder.loadmore_salary_rank_area.setOnClickListener(this);
			holder.loadmore_salary_rank_money.setOnClickListener(this);
			holder.loadmore_salary_rank_experience.setOnClickListener(this);
			holder.loadmore_salary_rank_education.setOnClickListener(this);
			holder.ll_loadmore_salary_rank_area.setOnClickListener(this);
			holder.ll_loadmore_salary_rank_money.setOnClickListener(this);
			holder.ll_loadmore_salary_rank_experience.setOnClickListener(this);
			holder.ll_loadmore_salary_rank_education.setOnClickListener(this);
			holder.rl_loadmore_salary_rank_area.setOnClickListener(this);
			holder.rl_loadmore_salary_rank_money.setOnClickListener(this);
			holder.rl_loadmore_salary_rank_experience.setOnClickListener(this);
			holder.rl_loadmore_salary_rank_education.setOnClickListener(this);
			return convertView;
		}

		/**学校关注监听:绑定列表中的position*/
		class OnSchoolAttentionClickListener implements OnClickListener{
			/**
			 * List position of the row, not a school_list index. AttentionSchool subtracts one for
			 * the tab row.
			 */
			private int position;			
			public OnSchoolAttentionClickListener(int position){
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				// Users who are not logged in get the login popup. Otherwise the follow state of
				// this row's school is toggled.
				if(TextUtils.isEmpty(mBaseActivity.mUserInfo.user_id)){
					PopupWindow loginPop = getLoginPop(ThirdLoginActivity.ThiredLoginSource_SchoolInfo);
					loginPop.showAtLocation(findViewById(R.id.RlMajorContent), Gravity.CENTER, 0, 0);
					loginPop.update();
				}else{
					AttentionSchool(position);
				}
			}
		}
		
		/**
		 * Binds the school at position - 1, because row 0 is the tab row. Positions out of range
		 * leave the row's views as they were. The number label shows the row position, so the
		 * first school is labelled 1. The 985, 211 and level badges show only when set, and the
		 * follow label matches is_focus.
		 */
		private void initAcademyData(ViewHolder holder,int position) {
			// 显示院校信息
			if (school_list != null) {
				int index = position - 1;
				if(index >= 0 && index < school_list.size()){
					MajorQueryAademyModelBaseModel academyData = school_list.get(index);
					holder.major_query_detail_academy_name.setText(academyData.uni_name);
					
					if("1".equals(academyData.is_focus)){
						holder.tvSchoolAttentionInMajorInfo.setText("已关注");
						holder.tvSchoolAttentionInMajorInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_major_stat_hasattention));
					}else{
						holder.tvSchoolAttentionInMajorInfo.setText("关注");
						holder.tvSchoolAttentionInMajorInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_major_stat_attention));
					}
					
					if ("1".equals(academyData.is_985)) {
						holder.major_query_detail_academy_is985.setVisibility(View.VISIBLE);
					} else {
						holder.major_query_detail_academy_is985.setVisibility(View.GONE);
					}

					if ("1".equals(academyData.is_211)) {
						holder.major_query_detail_academy_is211.setVisibility(View.VISIBLE);
					} else {
						holder.major_query_detail_academy_is211.setVisibility(View.GONE);
					}
					
					if(!TextUtils.isEmpty(academyData.uni_level)){
						holder.major_query_detail_academy_uni_level.setVisibility(View.VISIBLE);
						holder.major_query_detail_academy_uni_level.setText(academyData.uni_level);
					}else{
						holder.major_query_detail_academy_uni_level.setVisibility(View.GONE);
					}
					holder.major_query_detail_academy_number.setText(String.valueOf(position));
				}
			}
		}

		/**
		 * Shows the job prospect text when present; otherwise shows the empty placeholder.
		 */
		private void initIntruduceData(ViewHolder holder) {
			if (responseDetail != null && responseDetail.res != null && responseDetail.res.job_prospect != null) {
				holder.employment_direction.setText(responseDetail.res.job_prospect);
				holder.ll_direct_content.setVisibility(View.VISIBLE);
				holder.rlDirectEmpty.setVisibility(View.GONE);
			}else{
				holder.rlDirectEmpty.setVisibility(View.VISIBLE);
				holder.ll_direct_content.setVisibility(View.GONE);
			}
		}

		private void initViews(ViewHolder holder) {
			holder.major_info_tabs.setVisibility(View.GONE);
			holder.intruduce.setVisibility(View.GONE);
			holder.opensalary.setVisibility(View.GONE);
			holder.openschool.setVisibility(View.GONE);
		}

		private void initTableHost(ViewHolder holder) {
			holder.tab1.setBackgroundColor(mContext.getResources().getColor(R.color.major_detail_tablehost_title_normal));
			holder.tab2.setBackgroundColor(mContext.getResources().getColor(R.color.major_detail_tablehost_title_normal));
			holder.tab3.setBackgroundColor(mContext.getResources().getColor(R.color.major_detail_tablehost_title_normal));
			
			holder.tab1.setTextColor(mContext.getResources().getColor(R.color.major_detail_tablehost_title_text_normal));
			holder.tab2.setTextColor(mContext.getResources().getColor(R.color.major_detail_tablehost_title_text_normal));
			holder.tab3.setTextColor(mContext.getResources().getColor(R.color.major_detail_tablehost_title_text_normal));
		}
		
		/**
		 * Handles clicks inside rows. Tab 2 also refreshes schools from index 0 before redrawing.
		 * Tab 3 copies the first major_salary entry into responseSalary and keeps the previous
		 * value when the list is empty or missing. Each salary section can be toggled from three
		 * ids (the outer layout, the inner container and the arrow), and every toggle redraws.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab1:
				completeRefresh();
				src_data.setMode(Mode.DISABLED);
				type = 1;
				notifyDataSetChanged();
				break;
			case R.id.tab2:
				completeRefresh();
				src_data.setMode(Mode.PULL_UP_TO_REFRESH);
				type = 2;
				initMajoraAademyData(true);
				notifyDataSetChanged();
				break;
			case R.id.tab3:
				completeRefresh();
				src_data.setMode(Mode.DISABLED);
				type = 3;
				if (responseDetail != null&& responseDetail.res != null) {
					List<MajorQueryDetailSalaryModel> testSalary = responseDetail.res.major_salary;
					if (testSalary != null && testSalary.size() > 0) {
						
						responseSalary = responseDetail.res.major_salary.get(0);
					}
				}
				notifyDataSetChanged();
				break;
			case R.id.rl_loadmore_salary_rank_area:
			case R.id.ll_loadmore_salary_rank_area:
			case R.id.loadmore_salary_rank_area:
				if (expandableOperate.salaryRankAreaIsExpand) {
					expandableOperate.salaryRankAreaIsExpand = false;
				} else {
					expandableOperate.salaryRankAreaIsExpand = true;
				}
				notifyDataSetChanged();
				break;
			case R.id.rl_loadmore_salary_rank_money:
			case R.id.ll_loadmore_salary_rank_money:
			case R.id.loadmore_salary_rank_money:
				if (expandableOperate.salaryRankMoneyIsExpand) {
					expandableOperate.salaryRankMoneyIsExpand = false;
				} else {
					expandableOperate.salaryRankMoneyIsExpand = true;
				}
				notifyDataSetChanged();
				break;
			case R.id.rl_loadmore_salary_rank_experience:
			case R.id.ll_loadmore_salary_rank_experience:
			case R.id.loadmore_salary_rank_experience:
				if (expandableOperate.salaryRankExperienceIsExpand) {
					expandableOperate.salaryRankExperienceIsExpand = false;
				} else {
					expandableOperate.salaryRankExperienceIsExpand = true;
				}
				notifyDataSetChanged();
				break;
			case R.id.rl_loadmore_salary_rank_education:
			case R.id.ll_loadmore_salary_rank_education:
			case R.id.loadmore_salary_rank_education:
				if (expandableOperate.salaryRankEducationIsExpand) {
					expandableOperate.salaryRankEducationIsExpand = false;
				} else {
					expandableOperate.salaryRankEducationIsExpand = true;
				}
				notifyDataSetChanged();
				break;
			
			default:
				break;
			}
		}
		
		/**关注学校*/
		private void AttentionSchool(final int position){
			// Index position - 1 points into school_list. The requested state is the opposite of
			// is_focus. The callback writes "1" or "0" back at that same index and redraws, so the
			// label changes without a reload.
			final int index = position - 1;
			if (school_list != null && school_list.size() > index && (index) >= 0) {
				MajorQueryAademyModelBaseModel tempModel = school_list.get(index);
				final boolean isFocus = !("1".equals(tempModel.is_focus));
				AppUtils.focusSchool(MajorQueryInfoActivity.this,tempModel.uni_id, isFocus,new ChangeSchoolStat() {
					
					@Override
					public void changedSchoolStatListener(boolean isAttentionSuccess) {
						if(isAttentionSuccess){
							school_list.get(index).is_focus = "1";
							openAcademyAdapter.notifyDataSetChanged();
						}else{
							school_list.get(index).is_focus = "0";
							openAcademyAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
		
		/**
		 * Fills the salary row from responseSalary and shows the empty view when it is null. Each
		 * of the four rank sections is rebuilt from scratch, or cleared and hidden when its list
		 * is null. The matching expand flag then decides whether that section's bars and arrow
		 * appear expanded.
		 */
		@SuppressWarnings("deprecation")
		private void initSalaryData(ViewHolder h) {
			if (responseSalary == null) {
				h.rlSalaryEmpty.setVisibility(View.VISIBLE);
				h.ll_salary_content.setVisibility(View.GONE);
			} else {
				//显示专业均薪资数据
				if(TextUtils.isEmpty(responseSalary.salary_avg)){
					// The average block needs both a non-empty salary_avg and at least two
					// salary_stair points. The chart is drawn only in that case.
					h.ll_salary_average_content.setVisibility(View.GONE);
				}else{
					h.ll_salary_average_content.setVisibility(View.VISIBLE);
					h.salary_chart_average.setText("￥" + responseSalary.salary_avg);
					//如果薪资阶梯的数据为空或个数小于2,则隐藏
					if(responseSalary.salary_stair != null){
						if(responseSalary.salary_stair.size() < 2){
							h.ll_salary_average_content.setVisibility(View.GONE);
						}else{
							h.ll_salary_average_content.setVisibility(View.VISIBLE);
							lineView2(h.ll_salary_chart);
						}
					}else{
						h.ll_salary_average_content.setVisibility(View.GONE);
					}
				}
				
				/** 填充各项百分比数据 */
				// 地区排行(地区优势)
				if (responseSalary.city_top != null) {
					List<MajorDetailCityTopBaseModel> area_data = responseSalary.city_top;
					if (area_data != null && area_data.size() > 0) {
						h.ll_rank_area.removeAllViews();
						for (int i = 0; i < area_data.size(); i++) {
							MajorDetailCityTopBaseModel data = area_data.get(i);

							ViewPrograssBarArea pb = new ViewPrograssBarArea(mContext);
							// Ratios arrive as text such as "35%", and the part before the last %
							// is parsed, giving 35. The area bar scales this to pixels: with total
							// 312 it gets 35 * 312 / 100 = 109 after integer division. job_num
							// must also be a plain integer string.
							int ratio = Integer.parseInt(data.ratio.substring(0, data.ratio.lastIndexOf("%")));
							
							int result = ratio * total / 100;
							pb.setData(i,data.city,Integer.parseInt(data.job_num),result);
							h.ll_rank_area.addView(pb);
						}
					}
					h.ll_rank_area_content.setVisibility(View.VISIBLE);
				} else {
					h.ll_rank_area.removeAllViews();
					h.ll_rank_area_content.setVisibility(View.GONE);
				}
				
				// 薪资排行(薪资水平)
				if (responseSalary.salary_ratio != null) {
					List<MajorDetailSalaryRatioBaseModel> money_data = responseSalary.salary_ratio;
					if (money_data != null && money_data.size() > 0) {
						h.ll_rank_money.removeAllViews();
						for (int i = 0; i < money_data.size(); i++) {
							MajorDetailSalaryRatioBaseModel data = money_data.get(i);
							Drawable pbDrawable = (Drawable) mContext.getResources()
									.getDrawable(R.drawable.progressbar_major_detail_salary);
							ViewPrograssBarPercent pb = new ViewPrograssBarPercent(mContext);
							int ratio = Integer.parseInt(data.ratio.substring(0,data.ratio.lastIndexOf("%")));
							// The salary, experience and degree bars take the raw percentage
							// together with a drawable for their section.
							pb.setData(data.salary, pbDrawable, ratio);
							h.ll_rank_money.addView(pb);
						}
					}
					h.ll_rank_salary_content.setVisibility(View.VISIBLE);
				} else {
					h.ll_rank_money.removeAllViews();
					h.ll_rank_salary_content.setVisibility(View.GONE);
				}
				
				// 经验排行(工作经验)
				if (responseSalary.experience_ratio != null) {
					List<MajorDetailExperienceRatioBaseModel> experience_data = responseSalary.experience_ratio;
					if (experience_data != null && experience_data.size() > 0) {
						h.ll_rank_experience.removeAllViews();
						for (int i = 0; i < experience_data.size(); i++) {
							MajorDetailExperienceRatioBaseModel data = experience_data
									.get(i);
							Drawable pbDrawable = (Drawable) mContext.getResources()
									.getDrawable(R.drawable.progressbar_major_detail_experience);
							ViewPrograssBarPercent pb = new ViewPrograssBarPercent(mContext);
							int ratio = Integer.parseInt(data.ratio.substring(0,data.ratio.lastIndexOf("%")));
							pb.setData(data.experience, pbDrawable, ratio);
							h.ll_rank_experience.addView(pb);
						}
					}
					h.ll_rank_experience_content.setVisibility(View.VISIBLE);
				} else {
					h.ll_rank_experience.removeAllViews();
					h.ll_rank_experience_content.setVisibility(View.GONE);
				}
				
				// 学历排行(学历)
				if (responseSalary.degree_ratio != null) {
					List<MajorDetailDegreeRatioBaseModel> degree_data = responseSalary.degree_ratio;
					if (degree_data != null && degree_data.size() > 0) {
						h.ll_rank_education.removeAllViews();
						for (int i = 0; i < degree_data.size(); i++) {
							MajorDetailDegreeRatioBaseModel data = degree_data.get(i);
							Drawable pbDrawable = (Drawable) mContext.getResources()
									.getDrawable(R.drawable.progressbar_major_detail_education);
							ViewPrograssBarPercent pb = new ViewPrograssBarPercent(mContext);
							int ratio = Integer.parseInt(data.ratio.substring(0,data.ratio.lastIndexOf("%")));
							pb.setData(data.degree, pbDrawable, ratio);
							h.ll_rank_education.addView(pb);
						}
					}
					h.ll_rank_education_content.setVisibility(View.VISIBLE);
				} else {
					h.ll_rank_education.removeAllViews();
					h.ll_rank_education_content.setVisibility(View.GONE);
				}

				
				// Expanded shows the bars, the collapse arrow and the divider. Collapsed hides the
				// bars and divider and shows the expand arrow.
				if (expandableOperate.salaryRankAreaIsExpand) {
					h.ll_rank_area.setVisibility(View.VISIBLE);
					h.loadmore_salary_rank_area.setImageDrawable(getResources().getDrawable(R.drawable.schoolinfo_item_off));
					h.line_area_2.setVisibility(View.VISIBLE);
				} else {
					if(!expandableOperate.salaryRankAreaIsExpand){
						h.ll_rank_area.setVisibility(View.GONE);
						h.loadmore_salary_rank_area.setImageDrawable(getResources().getDrawable(R.drawable.schoolinfo_item_on));
						h.line_area_2.setVisibility(View.GONE);
					}
				}
				
				
				if (expandableOperate.salaryRankMoneyIsExpand) {
					h.ll_rank_money.setVisibility(View.VISIBLE);
					h.loadmore_salary_rank_money.setImageDrawable(getResources().getDrawable(R.drawable.schoolinfo_item_off));
					h.line_money_2.setVisibility(View.VISIBLE);
				} else {
					if(!expandableOperate.salaryRankMoneyIsExpand){
						h.ll_rank_money.setVisibility(View.GONE);
						h.loadmore_salary_rank_money.setImageDrawable(getResources().getDrawable(R.drawable.schoolinfo_item_on));
						h.line_money_2.setVisibility(View.GONE);
					}
				}
				
				if (expandableOperate.salaryRankExperienceIsExpand) {
					h.ll_rank_experience.setVisibility(View.VISIBLE);
					h.loadmore_salary_rank_experience.setImageDrawable(getResources().getDrawable(R.drawable.schoolinfo_item_off));
					h.line_experience_2.setVisibility(View.VISIBLE);
				} else {
					if(!expandableOperate.salaryRankExperienceIsExpand){
						h.ll_rank_experience.setVisibility(View.GONE);
						h.loadmore_salary_rank_experience.setImageDrawable(getResources().getDrawable(R.drawable.schoolinfo_item_on));
						h.line_experience_2.setVisibility(View.GONE);
					}
				}
				
				// The education section has no divider line to toggle.
				if (expandableOperate.salaryRankEducationIsExpand) {
					h.ll_rank_education.setVisibility(View.VISIBLE);
					h.loadmore_salary_rank_education.setImageDrawable(getResources().getDrawable(R.drawable.schoolinfo_item_off));
				} else {
					if(!expandableOperate.salaryRankEducationIsExpand){
						h.ll_rank_education.setVisibility(View.GONE);
						h.loadmore_salary_rank_education.setImageDrawable(getResources().getDrawable(R.drawable.schoolinfo_item_on));
					}
				}
			}
		}
		
		/**
		 * Draws the salary-stair line chart into container and replaces any previous chart.
		 * Without at least two stair points, or without a container, nothing changes.
		 */
		private void lineView2(LinearLayout container) {
			List<MajorDetailSalaryStairBaseModel> data = responseSalary.salary_stair;
			if (data == null || (responseSalary.salary_stair.size()<2) || container == null) {
				return;
			}

			container.removeAllViews();

			LineChartView chartView = new LineChartView(MajorQueryInfoActivity.this);

			LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Leaves a 3dp gap at the bottom through both the margin and the padding.
			int marginOfPx = AppUtils.dip2px(3, getApplicationContext());
			pm.setMargins(0, 0,	0, marginOfPx);
			chartView.setLayoutParams(pm);
			chartView.setPadding(0, 0, 0, marginOfPx);
			container.addView(chartView);

			LineSeries series = new LineSeries();
			// 首尾各补一个无标签的点,使折线两端留出空白
			for (int i = 0; i < data.size(); i++) {
				MajorDetailSalaryStairBaseModel sub = data.get(i);
				// money must be an integer string. Values are plotted in thousands using integer
				// division, with one unlabeled point added before the first step and one after the
				// last to pad the ends. Example: 3000, 5000, 8000 gives 2, 3, 5, 8, 8, since
				// (3000-1000)/1000 = 2 and (8000+500)/1000 truncates to 8. Exactly two steps give
				// four points.
				int money = Integer.valueOf(sub.money);
				if (i == 0) {
					series.addPoint(new ChartPoint("", (money - 1000) / 1000));
					series.addPoint(new ChartPoint(sub.years, money / 1000));
				} else if (i == data.size() - 1) {
					series.addPoint(new ChartPoint(sub.years, money / 1000));
					series.addPoint(new ChartPoint("", (money + 500) / 1000));
				} else {
					series.addPoint(new ChartPoint(sub.years,
							money / 1000));
				}
			}

			series.setThickness(10.0F);
			series.setDotsColor(Color.WHITE);

			series.setDotsStrokeColor(Color.rgb(255, 149, 85));
			series.setLineColor(Color.rgb(255, 149, 85));
			// Fill uses the line color at alpha 77 of 255, about 30% opacity.
			series.setFillColor(Color.argb(77, 255, 149, 85));
			series.setSmooth(true);

			chartView.addData(series);

			chartView.setEnabled(true);

			Paint linePaint = new Paint();
			linePaint.setColor(Color.rgb(250, 250, 250));
			linePaint.setStrokeWidth(AppUtils.dip2px(1, MajorQueryInfoActivity.this));


			chartView.setGrid(ChartView.GridType.HORIZONTAL, linePaint);

			chartView.setLabelsColor(Color.rgb(255,149,85));

			chartView.setXAxis(true);
			chartView.setYAxis(false);

			chartView.setBorderSpacing(10.0F);
			chartView.setStep(5);
			chartView.setFontSize(10.0F);

			chartView.show();
		}

		/**
		 * Caches every view of adapter_majorinfo_item. Each row holds all sections, so the holder
		 * covers the tab row, intro, school and salary parts alike.
		 */
		class ViewHolder {
			LinearLayout major_info_tabs;
			LinearLayout intruduce;
			RelativeLayout openschool;
			RelativeLayout rlSalaryEmpty;
			RelativeLayout rlDirectEmpty;
			LinearLayout opensalary;
			LinearLayout ll_salary_content;
			LinearLayout ll_direct_content;

			TextView tab1;
			TextView tab2;
			TextView tab3;

			LinearLayout ll_rank_area;
			LinearLayout ll_rank_money;
			LinearLayout ll_rank_experience;
			LinearLayout ll_rank_education;

			ImageView loadmore_employment_direction;
			ImageView loadmore_salary_rank_area;
			ImageView loadmore_salary_rank_money;
			ImageView loadmore_salary_rank_experience;
			ImageView loadmore_salary_rank_education;

			RelativeLayout rl_loadmore_salary_rank_area;
			RelativeLayout rl_loadmore_salary_rank_money;
			RelativeLayout rl_loadmore_salary_rank_experience;
			RelativeLayout rl_loadmore_salary_rank_education;
			View line_area_2;
			View line_money_2;
			View line_experience_2;
			
			TextView salary_chart_average;
			LinearLayout ll_salary_average_content;
			LinearLayout ll_rank_area_content;
			LinearLayout ll_rank_salary_content;
			LinearLayout ll_rank_experience_content;
			LinearLayout ll_rank_education_content;
			
			LinearLayout ll_loadmore_salary_rank_area;
			LinearLayout ll_loadmore_salary_rank_money;
			LinearLayout ll_loadmore_salary_rank_experience;
			LinearLayout ll_loadmore_salary_rank_education;
			
			LinearLayout ll_salary_chart;
			TextView employment_direction;

			TextView tvSchoolAttentionInMajorInfo;
			TextView major_query_detail_academy_name;
			TextView major_query_detail_academy_is211;
			TextView major_query_detail_academy_is985;
			TextView major_query_detail_academy_number;
			TextView major_query_detail_academy_uni_level;
		}
	}

	/**
	 * Expand state for the salary sections, shared by all salary rows. Only the adapter's onClick
	 * flips these flags, and the new instance created on each attach resets them to collapsed.
	 */
	class ExpandAbleFlag {
		public boolean salaryRankAreaIsExpand = false;
		public boolean salaryRankMoneyIsExpand = false;
		public boolean salaryRankExperienceIsExpand = false;
		public boolean salaryRankEducationIsExpand = false;
	}

	@Override
	public void OnShareCancel(Platform plat) {
		// Each share outcome closes the share popup before its toast is shown.
		OnPopClose();
		ToastUtil.show(getApplicationContext(), "取消分享！", 1000);
	}

	@Override
	public void OnShareError(Platform plat, String errorMsg) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), errorMsg, 1000);
	}

	@Override
	public void OnShareComplete(Platform plat) {
		OnPopClose();
		ToastUtil.show(getApplicationContext(), "分享成功！", 1000);
	}

	@Override
	public void OnPopClose() {
		// Any exception from dismiss is printed and swallowed. After a successful dismiss the
		// field is nulled, so repeated calls do nothing.
		try {
			if(shareLoginPop != null){
				shareLoginPop.dismiss();
				shareLoginPop = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the pull indicator right away, through runOnUiThread, when a refresh is running.
	 * Otherwise it posts the same call with a 1000ms delay.
	 */
	private void completeRefresh() {
		if (src_data != null) {
			if(src_data.isRefreshing()){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						 src_data.onRefreshComplete();
					}
				});
			}else{
				src_data.postDelayed(
					new Runnable() {
						
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									 src_data.onRefreshComplete();
								}
							});
						}
					}, 1000);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only school rows open a school. The list position is reduced by 3: one for the tab row
		// at adapter position 0 and two for the rows ahead of the adapter, the same rows the
		// scroll listener's firstVisibleItem > 1 check skips. So list position 3 maps to school
		// index 0.
		if (openAcademyAdapter.getTypeValue() == 2) {
			position = position - 3;
			if(position >= 0 && position < school_list.size()){
				MobclickAgent.onEvent(getApplicationContext(), "college_detail");
				MajorQueryAademyModelBaseModel d = school_list.get(position);
				Intent intent = new Intent(MajorQueryInfoActivity.this,SchoolInfoActivity.class);
				intent.putExtra("UNI_ID_FLAG", d.uni_id);
				startActivity(intent);
			}
		}
	}

	/**
	 * Replays the cached JSON for urlStr in place of a network response. typeFlag picks the
	 * handler: 0 parses detail, 1 only redraws tab 1, 2 parses a school page with currIsUseCache
	 * as the refresh flag, and 3 shows the salary tab. With no cached string only typeFlag 0
	 * reacts, by hiding the intro view.
	 */
	private void loadDataByCache(String urlStr,int typeFlag,boolean currIsUseCache) {
		String cacheStr = CacheManager.getInstance(getApplicationContext()).getCache(
				urlStr);
		if (!TextUtils.isEmpty(cacheStr)) {
			switch (typeFlag) {
			case 0:
				setDeatilResponse(cacheStr);
				break;
			case 1:
				setEmploymentDirectionResponse();
				break;
			case 2:
				setAademyResponse(
						cacheStr,
						currIsUseCache);
				break;
			case 3:
				openAcademyAdapter.setTypeValue(3);
				openAcademyAdapter.notifyDataSetChanged();
				break;
			}
		}else{
			switch (typeFlag) {
			case 0:
				expandable_TextView.setVisibility(View.GONE);
				break;
			}
		}
	}

}
