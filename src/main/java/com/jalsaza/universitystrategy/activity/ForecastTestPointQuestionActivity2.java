/*
 * Shows a run of exam questions in a ViewPager, one page per question, with an extra submit page
 * at the end for the answering types. initData reads the launch extras. initView binds the views
 * and then calls initPager, which picks a loader from qType and qDataType. Each loader fetches
 * JSON over HTTP, or reads the local cache or an intent extra, and passes it to showQuestions (a
 * flat list) or showPaper (a whole paper). These parse it into the shared questionList, refresh
 * the adapter, start the chronometer and jump to a resume page. Per-page and submit data live in
 * static collections that the page views reach through the static accessors, and onDestroy clears
 * them.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.QuestionTUDao;
import com.jalsaza.universitystrategy.database.QuestionTDao;
import com.jalsaza.universitystrategy.database.Question5Dao;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionChildOptListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionCommitListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionOptListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionReviewListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionSeeListener;
import com.jalsaza.universitystrategy.model.MyInterface.QuestionCommitInitData;
import com.jalsaza.universitystrategy.model.MyInterface.QuestionViewPagerInitData;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastPaperResponseModelNet;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeQuestionModel;
import com.jalsaza.universitystrategy.model.interfaceModel.QuestionInfoResModelNet;
import com.jalsaza.universitystrategy.model.usuallyModel.QuestionTUBean;
import com.jalsaza.universitystrategy.model.usuallyModel.QuestionTempBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ViewQuestionCommit;
import com.jalsaza.universitystrategy.widget.ViewQuestionTample;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ForecastTestPointQuestionActivity2 extends BaseLoadActivity implements
		View.OnClickListener, OnQuestionChildOptListener, OnQuestionCommitListener,
		OnQuestionOptListener, OnQuestionReviewListener,OnQuestionSeeListener{
	private ViewPager viewPager;
	/**
	 * Static per-page data keyed by the page index as a string ("0", "1", …), so it outlives any
	 * single instance until onDestroy clears it; onQuestionReview and the resume code in showPaper
	 * look pages up here by index.
	 */
	private static LinkedHashMap<String, QuestionViewPagerInitData> pageDataMap;
	/**
	 * After setCommitData runs this list holds exactly one entry, and the page listener reads
	 * entry 0 when the submit page is selected.
	 */
	private static ArrayList<QuestionCommitInitData> commitDataList;

	/**
	 * Static and shared with the adapter, which keeps this same reference, so items added here
	 * show up after notifyDataSetChanged; initPager replaces it with an empty list.
	 */
	private static List<ForeQuestionModel> questionList;
	private QuestionPagerAdapter pagerAdapter;
	/** request url初始化 **/
	private String requestUrl = "";

	private TextView progressView;
	private ImageView menuButton;

	private TextView reloadButton;
	private View reloadingLayout;

	private String kpId;
	private String subjectId;
	private String paperId;
	private String qType;
	private String paperType;
	/**
	 * A value of 0 means the questions are fetched from the server; any other value makes
	 * initPager parse the "q5tring" extra instead.
	 */
	private int qDataType;
	private String date;//用于加载信息时提供参数
	private UserInfoModelNew userInfo;
	/**
	 * Page to open for qj and qtj, also used for the first progress text in showQuestions.
	 */
	private int startIndex;
	private String rawJson;
	/**
	 * Static; showPaper sets it, and it is handed to every question page through bindData.
	 */
	public static String totalCount;
	/**
	 * Index of the selected page, used by askForHelp and onQuestionSee; it equals
	 * questionList.size() on the submit page.
	 */
	private int currentIndex = 0;
	/**
	 * A value of 1 together with qType "qp" hides the progress text, stores the paper in the local
	 * DAOs, and deletes it again in finish.
	 */
	private int paperShowType;

	/** 底部标题1 **/
	private TextView firstTitleView;
	/** 码表计时view **/
	private Chronometer timer;

	/**
	 * Visible only in bottom bar mode 2, which is used on the submit page.
	 */
	private TextView thirdTitleView;
	/**  $已提交的耗时$ **/
	public static int elapsedSeconds;

	/**
	 * When true, the qt/qtj request adds the subject and nextpaper=1 to the query.
	 */
	private boolean continueFlag;//是否要继续做下去
	
	/** 套卷试题临时bean **/
	private List<QuestionTempBean> tempBeanList;
	/**
	 * Child question to select on the startIndex page for qtj, applied 150 ms after the page
	 * switch.
	 */
	private int startChildIndex;
	
	/**
	 * Created lazily by showLoading and reused afterwards.
	 */
	private LoadingDialog loadingDialog;
	
	/**
	 * 告诉如何初始化view的参数，在此方法中获取
	 */
	@Override
	protected void initData() {
		this.setActionBarVisible(false);
		this.setLoading(false);
		Intent intent = getIntent();
		userInfo = SpUtils.getUserInfo();
		kpId = intent.getStringExtra("kp_id");
		subjectId = intent.getStringExtra("subjectId");
		date = intent.getStringExtra("date");
		qType = intent.getStringExtra("qType");
		qDataType = intent.getIntExtra("qDataType", 0);
		startIndex = intent.getIntExtra("startindex", 0);
		startChildIndex = intent.getIntExtra("startChildIndex", 0);
		paperId = intent.getStringExtra("paperid");
		// The extra keys are read exactly as spelled, so callers must use "pareType" and
		// "pareShowType".
		paperType = intent.getStringExtra("pareType");
		
		continueFlag = intent.getBooleanExtra("qtContinue", false);
		paperShowType = intent.getIntExtra("pareShowType", 0);
		// Without an extra the type falls back to "q5", which loadPaperQuestions maps to the
		// knowledge-point request; later code calls qType.equals, so qType must not stay null.
		if (TextUtils.isEmpty(qType)) {
			qType = "q5";
		}
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setSwipeBackEnable(false);
		// Must run before reloadButton gets its listener, because bindViews is what assigns
		// reloadButton.
		bindViews();
		findViewById(R.id.tvBack).setOnClickListener(this);
		progressView = (TextView) findViewById(R.id.tvQProgress);
		firstTitleView = (TextView) findViewById(R.id.title1);
		timer = (Chronometer) findViewById(R.id.timer);
		thirdTitleView = (TextView) findViewById(R.id.title3);
		reloadButton.setOnClickListener(this);
		// && binds tighter than ||, so this hides progress for qt, for qtj, and for qp only when
		// paperShowType is 1.
		if (qType.equals("qt") || qType.equals("qtj") || qType.equals("qp") && paperShowType == 1) {
			progressView.setVisibility(View.INVISIBLE);
		}
		// Review types hide the whole timer bar from the start; the page listener keeps them in
		// mode 0.
		if (qType.equals("qj") || qType.equals("qtj") || qType.equals("qs") || qType.equals("qp")) {
			setBottomBarMode(0);
		}

		// Runs last because the loaders and showQuestions touch the views bound above.
		initPager();

	}

	/**
	 * 初始化pager设置好监听及刷新数据
	 */
	private void initPager() {
		questionList = new ArrayList<ForeQuestionModel>();
		pagerAdapter = new QuestionPagerAdapter(questionList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		
		// The dispatch here matches the reload button in onClick, so a retry repeats the same kind
		// of request.
		if (qDataType == 0) {//无数据源标志
			switch (qType) {
			case "qs"://科目试题
				loadSubjectQuestions();
				break;
			case "qp"://真题
				loadParsedPaper();
				break;
			default:
				//其他需要从服务器获取的试题
				loadPaperQuestions();
				break;
			}
		}else{
			// Kept in rawJson as well, because the submit page receives it through setQ5tring.
			rawJson = getIntent().getStringExtra("q5tring");
			showQuestions(rawJson);
		}

	}

	@Override
	public int setContentView() {
		return R.layout.activity_forecast_testpoint_question2;
	}

	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.vpQuestionContent);
		reloadingLayout = findViewById(R.id.reloadingQuestionLayout);
		reloadButton = (TextView) findViewById(R.id.tvReLoadData);
		menuButton = (ImageView) findViewById(R.id.ivMenuRight);
		menuButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			onBackPressed();
			break;
		case R.id.ivMenuRight:
			askForHelp();
			break;
		// Reload calls the same loader that initPager chose; showContent makes the pager visible
		// again once a response is parsed.
		case R.id.tvReLoadData:
			switch (qType) {
			case "qs"://科目试题
				loadSubjectQuestions();
				break;
			case "qp"://真题
				loadParsedPaper();
				break;
			default:
				//其他需要从服务器获取的试题
				loadPaperQuestions();
				break;
			}
		default:
			break;
		}

	}

	/**
	 * Shares only from a question page whose model has a non-empty id; on the submit page
	 * currentIndex equals the list size, so nothing happens.
	 */
	private void askForHelp() {
		if (!AppUtils.isCollectionEmpty(questionList) && currentIndex < questionList.size()) {
			if (questionList.get(currentIndex) != null && !TextUtils.isEmpty(questionList.get(currentIndex).id)) {
				new ShareDialog(this)
						.setImageUrl(null)
						.setTitle("高考帮上这道题好难，有牛人在吗，求虐智商~~")
						.setText("高考帮上这道题好难，有牛人在吗，求虐智商~~")
						.setShareUrl(HttpUtils.formatUrl(AppConstants.QUESTION_SHARE_URL, questionList.get(currentIndex).id))
						.show();
			}
		}
	}

	private class QuestionPagerAdapter extends PagerAdapter {
		private List<ForeQuestionModel> questions;

		public QuestionPagerAdapter(List<ForeQuestionModel> ques) {
			this.questions = ques;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Review types (qj, qs, qtj, qp) get one page per question. Every other type gets one
			// extra page for submitting: with 10 questions there are 11 pages, and page 10 is the
			// submit view.
			if (qType.equals("qj") || qType.equals("qs") || qType.equals("qtj") || qType.equals("qp")) {
				// 解析页取正常试题个数
				return questions == null ? 0 : questions.size();
				
			}else if (!AppUtils.isCollectionEmpty(questions)) {
				// 试卷为试题个数+1
				return questions.size() + 1;
			}else {
				return 0;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;
			// Only reachable when getCount added the submit page, since review types never ask for
			// position size.
			if (position == questions.size()) {
				ViewQuestionCommit commitView = new ViewQuestionCommit(ForecastTestPointQuestionActivity2.this);
				commitView.setType(qType);
				commitView.setSubjectId(subjectId);
				commitView.setKId(kpId);
				commitView.setPId(paperId);
				commitView.setIndex(String.valueOf(position));
				commitView.setQ5tring(rawJson);
				commitView.setOnQuestionReviewListener(ForecastTestPointQuestionActivity2.this);
				commitView.setOnQuestionCommitListener(ForecastTestPointQuestionActivity2.this);
				v = commitView;
			} else {
				ViewQuestionTample comTample = new ViewQuestionTample(ForecastTestPointQuestionActivity2.this);
				comTample.setOnQuestionOptListener(ForecastTestPointQuestionActivity2.this);
				comTample.setOnQuestionSeeListener(ForecastTestPointQuestionActivity2.this);
				comTample.setOnQuestionChildOptListener(ForecastTestPointQuestionActivity2.this);
				comTample.setPareShowType(paperShowType);
				comTample.setQType(qType);
				comTample.setPaperId(paperId);
				comTample.setIndex(String.valueOf(position));
				QuestionTempBean tempBean = null;
				// tempBeanList is filled only by showPaper for paper types; otherwise the page is
				// bound with a null temp bean.
				if (tempBeanList != null && position >= 0 && position < tempBeanList.size()) {
					tempBean = tempBeanList.get(position);
				}
				if (position >= 0 && position<questions.size()) {
					comTample.bindData(questions.get(position), totalCount, tempBean);
				}
				v = comTample;
			}

			container.addView(v);
			return v;
		}
		
		 /**
		  * Also matters because showPaper inserts at index 0, which shifts every position, so
		  * pages that were already built must not be reused.
		  */
		 @Override  
		    public int getItemPosition(Object object) {  
		        //返回POSITION_NONE则每次更新viewpage的时候都会重新加载页面  
		        return POSITION_NONE;  
		    }
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// Holds the last three positionOffset values and is used to detect that the user keeps
		// dragging against an end of the pager.
		List<Double> scrollOffsets = new ArrayList<Double>();
		boolean reachEnds = false;

		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			if (qType.equals("qs") || qType.equals("qj") || qType.equals("qk") || qType.equals("q5")
					|| qType.equals("qp")) {
				// The submit page's index equals the question count, so the progress text is
				// hidden there.
				if (position == questionList.size()) {
					// 最后一页隐藏进度条
					progressView.setVisibility(View.INVISIBLE);
				} else {
					if (qType.equals("qp") && paperShowType == 1) {
						// 根据套卷显示类型----> 套卷试题，不显示进度条
						
					}else {
						updateProgressText(String.valueOf(position + 1));
						progressView.setVisibility(View.VISIBLE);
					}
				}

			}
			if (qType.equals("qs")|| qType.equals("qj")|| qType.equals("qk")|| qType.equals("q5")|| qType.equals("qt")|| qType.equals("qtj") || qType.equals("qp")) {
				if (position == questionList.size()) {
					menuButton.setVisibility(View.GONE);
				}else{
					// For qt the menu button is only ever hidden here, never shown.
					if (!qType.equals("qt")) {
						menuButton.setVisibility(View.VISIBLE);
					}
				}
			}
			// Requires setCommitData to have stored an entry before the submit page is selected,
			// because entry 0 is read unconditionally.
			if (qType.equals("qk") || qType.equals("q5") || qType.equals("qt")) {
				if (position == questionList.size()) {
					// 交卷页初始化作答数据
					getCommitDataList().get(0).initQuestionData(position);
				}
			}
			// Mode 0 hides the bar, mode 1 shows the first title and the timer, and mode 2 shows
			// only the third title.
			if (qType.equals("qj") || qType.equals("qtj") || qType.equals("qp") || qType.equals("qs")) {
				setBottomBarMode(0);
			} else {
				if (position == questionList.size()) {
					// 最后一页是交卷按钮组
					setBottomBarMode(2);
				} else {
					// 不是交卷按钮组
					setBottomBarMode(1);
				}
			}
		}

		/**
		 * 用于标记进入解析页及告诉用户结束了试卷解析
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			 
			// The edge check runs only in the review modes qj and qtj; any exception inside is
			// logged and ignored.
			try {
				if (!TextUtils.isEmpty(qType)) {
					if (qType.equals("qj") || qType.equals("qtj")) {
						if (AppUtils.isCollectionEmpty(questionList) || viewPager == null) {
							return;
						}
						scrollOffsets.add((double) positionOffset);
						// Adding a fourth sample drops the oldest, so the list never exceeds three
						// entries. With fewer than three samples, get(2) throws, and the catch
						// below absorbs it.
						if (scrollOffsets.size() == 4) {
							scrollOffsets.remove(0);
						}
						// 最近三次偏移量都为0时视为停在边界
						if (scrollOffsets.get(0) == 0.0 && scrollOffsets.get(1) == 0.0 && scrollOffsets.get(2) == 0.0) {
							reachEnds = true;
						} else {
							reachEnds = false;
						}
						// At the first page the samples are just reset. At the last question the
						// samples are reset and a warning shows, throttled by isTimeToWarn.
						if (reachEnds && viewPager.getCurrentItem() == 0) {
							scrollOffsets.clear();
						}else{
							if (reachEnds && viewPager.getCurrentItem() == questionList.size() - 1) {
								scrollOffsets.clear();
								if (isTimeToWarn()) {
									// 告诉他已经到达最后一题解析页
									CommonUtils.showSnackbar(ForecastTestPointQuestionActivity2.this, "已到最后一题解析",PromptType.WARNING);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	/** 缓存试题数据结构 **/
	public static void putPageData(String key, QuestionViewPagerInitData pageData) {
		// Removing before putting moves an existing key to the end of the LinkedHashMap's
		// insertion order, because a plain put on an existing key keeps its old position.
		if (getPageDataMap().keySet().contains(key)) {
			getPageDataMap().remove(key);
		}
		getPageDataMap().put(key, pageData);
	}
	
	/** 缓存试题数据结构 **/
	public static void setCommitData(String key, QuestionCommitInitData commitData) {
		// The key is ignored; the list keeps only the latest commit data.
		getCommitDataList().clear();
		getCommitDataList().add(commitData);
	}

	/**
	 * Lazily created so the static callers never see null, even before any instance exists.
	 */
	public static LinkedHashMap<String, QuestionViewPagerInitData> getPageDataMap() {
		if (pageDataMap == null) {
			pageDataMap = new LinkedHashMap<String, QuestionViewPagerInitData>();
		}
		return pageDataMap;
	}

	public static ArrayList<QuestionCommitInitData> getCommitDataList() {
		if (commitDataList == null) {
			commitDataList = new ArrayList<QuestionCommitInitData>();
		}
		return commitDataList;
	}

	/* OnQuestionOptListener */
	@Override
	public void onQuestionOpt(String paperId, String questionId, String option, boolean selected) {
		// Selecting an option, rather than clearing it, advances to the next page.
		if (selected) {
			// ViewPager clamps the index to the last page, so selecting on the final page leaves
			// it in place.
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}
	}

	@Override
	public void onQuestionChildOpt(String paperId, String questionId, String option, boolean selected) {
		// Same advance rule for a child question's option.
		if (selected) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}
	}

	@Override
	public void onQuestionReview(int position, int child_position, int question_index) {
		LogUtil.debug("test", "onQuestionReview");
		// Position 0 with child 0 and a non-negative question_index jumps straight to page
		// question_index.
		if (position == 0 && child_position == 0 && question_index >= 0) {
			viewPager.setCurrentItem(question_index);
		} else {
			viewPager.setCurrentItem(position);
			// 延时等待页面切换完成后再选中子题
			viewPager.postDelayed(new Runnable() {
				// Waits 500 ms so the page at position can register its data before the child is
				// selected; nothing is selected if the page has not registered.
				@Override
				public void run() {
					QuestionViewPagerInitData pagerData = getPageDataMap().get(String.valueOf(position));
					if (pagerData != null) {
						pagerData.setChildSeledtedIndex(child_position);
					}
				}
			}, 500);
		}
	}

	@Override
	public void onQuestionCommit() {
		// Reads the chronometer text into the static elapsedSeconds before stopping it, so the
		// value stays fixed after submission.
		if (timer != null) {
			elapsedSeconds = getElapsedSeconds(timer);
			timer.stop();
		}
	}

	@Override
	public void onQuestionSee(int parent_child_see) {
		// Records which child the user viewed on the current page, but only when the index is
		// below that page's child count: with a count of 3, index 2 is stored and 3 is ignored.
		if (!AppUtils.isCollectionEmpty(tempBeanList) && currentIndex >= 0 && currentIndex < tempBeanList.size()) {
			QuestionTempBean tempBean = tempBeanList.get(currentIndex);
			if (tempBean != null && tempBean.parent_child_count > parent_child_see) {
				tempBean.parent_child_see = parent_child_see;
				tempBeanList.set(currentIndex, tempBean);
				LogUtil.debug("test", "设置孩子结点查看的位置！！");
			}
		}
	}

	/**
	 * 加载非套卷试卷
	 */
	private void loadPaperQuestions() {
		// Builds the GET URL from qType: q5 by knowledge point, qk by subject, qt/qtj by paper.
		// Any other type keeps the previous requestUrl value.
		final String uid = SpUtils.getUserInfo().user_id;
		if (qType.equals("q5")) {
			requestUrl = AppConstants.FORECAST_KP_QUESTIONS + "?uid=" + uid + "&gkptoken="
					+ AppUtils.computeUserToken(SpUtils.getUserInfo().user_id) + "&kid=" + kpId;
		} else if (qType.equals("qk")) {
			requestUrl = AppConstants.FORECAST_SUBJECT_QUESTIONS + "?uid=" + uid + "&gkptoken="
					+ AppUtils.computeUserToken(SpUtils.getUserInfo().user_id) + "&subject="
					+ subjectId;
		} else if (qType.equals("qt") || qType.equals("qtj")) {
			if (continueFlag) {
				requestUrl = AppConstants.FORECAST_PAPER_QUESTIONS + "?uid=" + uid + "&gkptoken="
						+ AppUtils.computeUserToken(SpUtils.getUserInfo().user_id) + "&paperid="
						+ paperId + "&subject=" + subjectId+"&nextpaper=1&break_count=0&pagesize=1000";
			} else {
				requestUrl = AppConstants.FORECAST_PAPER_QUESTIONS + "?uid=" + uid + "&gkptoken="
						+ AppUtils.computeUserToken(SpUtils.getUserInfo().user_id) + "&paperid="
						+ paperId + "&break_count=0&pagesize=1000";
			}
			
		}
		showLoading();
		HttpUtils.getInstance().get(requestUrl, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				hideLoading();
				// Only the flat-list types keep the raw response, which the submit page receives.
				if (qType.equals("q5") || qType.equals("qk")) {
					rawJson = response;
				}
				setLoading(false);
				// qt/qtj responses are whole papers; q5/qk responses are plain question lists.
				if (qType.equals("qt") || qType.equals("qtj")){
					showPaper(response);
				}else{
					showQuestions(response);
				}
				// 写入缓存
				InterfaceCacheDao.getInstance().saveJson(requestUrl, response);
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				hideLoading();
				showLoadError();
				setLoading(false);
			}
		}).setTag(toString());
	}
	
	/**
	 * 加载科目试题
	 */
	private void loadSubjectQuestions() {
		final String url = HttpUtils.formatUrl(AppConstants.SUBJECT_DAILY_QUESTIONS, userInfo.user_id, subjectId, date);
		// Offline, it shows the copy cached by an earlier successful load of the same URL, without
		// the loading dialog.
		if (!AppUtils.isNetworkConnected()) {
			loadFromLocalCache(url);
			return;
		}
		showLoading();
		HttpUtils.getInstance().get(url, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				hideLoading();
				InterfaceCacheDao.getInstance().saveJson(url, response);
				showQuestions(response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				hideLoading();
				showLoadError();
			}
		}).setTag(this.toString());
	}
	
	/**
	 * 加载真题
	 */
	private void loadParsedPaper() {
		// Posts the parameters instead of using a query string; date is sent as parseid, and the
		// logged URL masks the token.
		final String uid = SpUtils.getUserInfo().user_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("gkptoken", AppUtils.computeUserToken(uid));
		params.put("type", paperType);
		params.put("parseid", date);
		params.put("subject", subjectId);
		params.put("break_count", "0");
		params.put("pagesize", "10000");
		LogUtil.debug("test", AppConstants.PARSED_PAPER_QUESTIONS +"?uid=" + uid + "&gkptoken="
				+ "***" + "&type="
				+ paperType + "&parseid=" + date + "&subject=" + subjectId+"&break_count=0&pagesize=1000");
		showLoading();
		HttpUtils.getInstance().post(AppConstants.PARSED_PAPER_QUESTIONS, params, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				hideLoading();
				setLoading(false);
				showPaper(response);
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				hideLoading();
				showLoadError();
				setLoading(false);
			}
		}).setTag(toString());
	}

	/**
	 * An empty or missing cache entry leads to the reload layout.
	 */
	private void loadFromLocalCache(String requestUrl) {
		String jsonObj = InterfaceCacheDao.getInstance().getJson(requestUrl);
		if (!TextUtils.isEmpty(jsonObj)) {
			showQuestions(jsonObj);
		} else {
			// 显示加载错误
			showLoadError();
		}
	}

	private void showLoadError() {
		viewPager.setVisibility(View.GONE);
		reloadingLayout.setVisibility(View.VISIBLE);
	}

	private void showContent() {
		viewPager.setVisibility(View.VISIBLE);
		reloadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 用来显示非套卷试题 或科目试题
	 * @param jsonObj
	 */
	private void showQuestions(String jsonObj) {
		// Shows the pager first so the error path below can hide it again in favour of the reload
		// layout.
		showContent();
		QuestionInfoResModelNet response = HttpUtils.fromJson(jsonObj,
				QuestionInfoResModelNet.class);
		if (response == null) {
			// 返回值异常
			CommonUtils.showErrorTip(this, R.string.info_json_error);
			// 显示加载错误
			showLoadError();
		} else {
			// An empty result closes the screen after one second, through onBackPressed.
			if (AppUtils.isCollectionEmpty(response.res)) {
				// 没有试题时延时关闭界面
				viewPager.postDelayed(new Runnable() {
					@Override
					public void run() {
						ForecastTestPointQuestionActivity2.this.onBackPressed();
					}
				}, 1000);
			}else {
				// Timed practice types start the clock from zero and keep the questions in
				// Question5Dao.
				if (qType.equals("q5") || qType.equals("qk")) {
					/** 设置码表开始计时 **/
					timer.setBase(SystemClock.elapsedRealtime());
					timer.start();
					Question5Dao.getInstance().replaceAll(response.res);
				}
			}
			// Appended after any questions already in the list.
			if (!AppUtils.isCollectionEmpty(response.res)) {
				questionList.addAll(response.res);
				pagerAdapter.notifyDataSetChanged();
			}
			// Jumps to startIndex only for the review types; for q5/qk/qs the progress below still
			// reads startIndex + 1, so 1 when no start index was passed.
			if (qType.equals("qj") || qType.equals("qtj")) {
				viewPager.setCurrentItem(startIndex);
			}
			if (qType.equals("q5") || qType.equals("qk") || qType.equals("qs") || qType.equals("qj")) {
				updateProgressText(String.valueOf(startIndex + 1));
			}
		}
	}

	/**
	 * 用来显示套卷
	 * @param jsonObj
	 */
	private void showPaper(String jsonObj) {
		showContent();
		ForecastPaperResponseModelNet response = HttpUtils.fromJson(jsonObj, ForecastPaperResponseModelNet.class);
		if (response == null || response.res == null) {
			// 返回值异常
			CommonUtils.showErrorTip(this, R.string.info_json_error);
			// 显示加载错误
			showLoadError();
		} else {
			// The total passed to the pages comes from total_num for qp with paperShowType 1, and
			// from total otherwise.
			if (qType.equals("qp") && paperShowType == 1) {
				totalCount = response.res.total_num;
			}else {
				totalCount = response.res.total;
			}
			// A non-empty paper id from the server replaces the one from the intent, so the DAO
			// calls below and finish use the server's id.
			if (!TextUtils.isEmpty(response.res.paper_id)) {
				paperId = response.res.paper_id;
			}
			if (qType.equals("qt") || qType.equals("qtj")
					|| qType.equals("qp") && paperShowType == 1) {
				// Builds the temp beans that track children per question. Only the first load of a
				// paper stores it, with a cost time of 0, so a stored paper is not overwritten.
				if (!AppUtils.isCollectionEmpty(response.res.question)) {
					tempBeanList = AppUtils.buildQuestionTemps(response.res.question);
					if (QuestionTUDao.getInstance().findByPaperId(paperId) == null) {
						QuestionTUDao.getInstance().insertPaper(paperId, 0L);
						QuestionTDao.getInstance().saveQuestions(paperId, response.res.question);
					}
				}
			}
			if (qType.equals("qt")) {
				/** 设置码表开始计时 **/
				QuestionTUBean temBean = QuestionTUDao.getInstance().findByPaperId(paperId);
				if (temBean != null && temBean.cost_time > 0) {
					// Resumes the clock by moving its base back by the saved seconds: a cost_time
					// of 90 makes the chronometer start at 01:30.
					timer.setBase(SystemClock.elapsedRealtime() - temBean.cost_time * 1000L);
				} else {
					timer.setBase(SystemClock.elapsedRealtime());
				}
                timer.start();
			}
			if (!AppUtils.isCollectionEmpty(response.res.question)) {
				// Inserted at the front, ahead of any questions already in the list.
				questionList.addAll(0, response.res.question);
				pagerAdapter.notifyDataSetChanged();
			}
			if (qType.equals("qj")) {
				viewPager.setCurrentItem(startIndex);
			} else if (qType.equals("qtj")) {
				viewPager.setCurrentItem(startIndex);
				// 延时等待页面切换完成后再选中子题
				viewPager.postDelayed(new Runnable() {
					@Override
					public void run() {
						QuestionViewPagerInitData pagerData = getPageDataMap().get(String.valueOf(startIndex));
						if (pagerData != null) {
							pagerData.setChildSeledtedIndex(startChildIndex);
						}
					}
				}, 150);
			} else if (qType.equals("qt")) {
				QuestionTUBean temBean = QuestionTUDao.getInstance().findByPaperId(paperId);
				// Resume point of a qt paper; -1 when nothing is stored, in which case the pager
				// stays on the first page.
				final int pIndex = temBean != null ? temBean.finished_parent_index : -1;
				final int cIndex = temBean != null ? temBean.finished_child_index : -1;
				if (pIndex >= 0) {
					QuestionTempBean tempBean = tempBeanList.get(pIndex);
					// If a later child remains, the same page is opened and the next child is
					// selected after 150 ms; otherwise the pager moves to the next page. With 4
					// children, cIndex 1 resumes at child 2, and cIndex 3 moves to page pIndex +
					// 1.
					if (cIndex >= 0 && cIndex < tempBean.parent_child_count -1) {
						viewPager.setCurrentItem(pIndex);
						// 延时等待页面切换完成后再选中下一个子题
						viewPager.postDelayed(new Runnable() {
							@Override
							public void run() {
								QuestionViewPagerInitData pagerData = getPageDataMap().get(String.valueOf(pIndex));
								if (pagerData != null) {
									pagerData.setChildSeledtedIndex(cIndex + 1);
								}
							}
						}, 150);
					} else {
						viewPager.setCurrentItem(pIndex + 1);
					}
				}
			}
			// Progress for qp follows whatever page is current after the jumps above.
			if (qType.equals("qp")) {
				updateProgressText(String.valueOf(viewPager.getCurrentItem() + 1));
			}
		}
	}

	/**
	 * Parses the chronometer text, which is "MM:SS" (5 characters) or "H:MM:SS" (7 characters).
	 * "12:34" gives 754 and "1:02:03" gives 3723; any other length gives 0.
	 */
	public static int getElapsedSeconds(Chronometer chronometer) {
		int elapsedSeconds = 0;
		String timeStr = chronometer.getText().toString();
		if (timeStr.length() == 7) {
			String[] components = timeStr.split(":");
			elapsedSeconds = Integer.parseInt(components[0]) * 3600
					+ Integer.parseInt(components[1]) * 60
					+ Integer.parseInt(components[2]);
		} else if (timeStr.length() == 5) {
			String[] components = timeStr.split(":");
			elapsedSeconds = Integer.parseInt(components[0]) * 60
					+ Integer.parseInt(components[1]);
		}
		return elapsedSeconds;
	}

	private void updateProgressText(String indicator) {
		if (!AppUtils.isCollectionEmpty(questionList)) {
			// Shows "current/total" followed by the question unit, for example "3/20题"; nothing
			// changes while the list is empty.
			progressView.setText(indicator + "/" + questionList.size() + "题");
		}
	}

	/**
	 * 设置底部码表条状栏 title三种模式
	 * 
	 * @param mode
	 */
	private void setBottomBarMode(int mode) {
		// Each mode shows exactly one combination of the three bar views; unknown modes change
		// nothing.
		switch (mode) {
		case 0:
			firstTitleView.setVisibility(View.GONE);
			timer.setVisibility(View.GONE);
			thirdTitleView.setVisibility(View.GONE);
			break;
		case 1:
			firstTitleView.setVisibility(View.VISIBLE);
			timer.setVisibility(View.VISIBLE);
			thirdTitleView.setVisibility(View.GONE);
			break;
		case 2:
			firstTitleView.setVisibility(View.GONE);
			timer.setVisibility(View.GONE);
			thirdTitleView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private long lastActionTime = 0;

	/**
	 * Returns true on the first call, or when at least ACTION_INTERVAL has passed since the
	 * previous call. Every call resets the timestamp, so repeated calls closer together than the
	 * interval keep returning false.
	 */
	private boolean isTimeToWarn() {
		long currentTime = System.currentTimeMillis();
		if (lastActionTime == 0) {// 初始化lastActionTime
			lastActionTime = currentTime;
			return true;
		}
		if (currentTime - lastActionTime >= AppConstants.ACTION_INTERVAL) {
			lastActionTime = currentTime;
			return true;
		}
		lastActionTime = currentTime;
		return false;
	}
	
	private void showLoading() {
		// If the dialog is already showing, nothing happens, so overlapping loads don't stack
		// dialogs; hideLoading is what closes it.
		if (this.loadingDialog == null) {
			this.loadingDialog = new LoadingDialog(this);
		} else {
			if (this.loadingDialog.isShowing()) {
				return;
			}
		}

		this.loadingDialog.showWithTimeout(Integer.MAX_VALUE);
	}
	
	private void hideLoading() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		// For qt, saves the time spent on the paper so showPaper can resume the clock. It then
		// empties the static caches so the next instance does not see this instance's pages.
		if (qType.equals("qt")) {
			elapsedSeconds = getElapsedSeconds(timer);
			timer.stop();
			QuestionTUDao.getInstance().updateCostTime(paperId, elapsedSeconds);
		}
		if (pageDataMap != null) {
			pageDataMap.clear();
		}
		if (commitDataList != null) {
			commitDataList.clear();
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// For qp with paperShowType 1, drops the paper rows that showPaper stored, so the paper is
		// not resumed from the database later.
		super.finish();
		if (qType.equals("qp") && paperShowType == 1) {
			QuestionTDao.getInstance().deleteByPaperId(paperId);
			QuestionTUDao.getInstance().deleteByPaperId(paperId);
		}
	}
	
	@Override
	public void onBackPressed() {
		// For qt the user must confirm leaving. Both buttons save elapsedSeconds, which holds the
		// value from the last commit or destroy; only confirm actually leaves.
		if (qType.equals("qt")) {
			new LoadingDialog(ForecastTestPointQuestionActivity2.this, LoadingDialog.TYPE_NORMAL)
					.setContent("退出练习？", null)
					.setCancelText("取消")
					.setConfirmText("确定")
					.setCancelListener(new LoadingDialog.DialogButtonListener() {
						@Override
						public void onClick(LoadingDialog dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
							QuestionTUDao.getInstance().updateCostTime(paperId, elapsedSeconds);
						}
					}).setConfirmListener(new LoadingDialog.DialogButtonListener() {
						@Override
						public void onClick(LoadingDialog dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
							QuestionTUDao.getInstance().updateCostTime(paperId, elapsedSeconds);
							ForecastTestPointQuestionActivity2.super.onBackPressed();
						}
					}).show();
		}else {
			super.onBackPressed();
		}
	}

}
