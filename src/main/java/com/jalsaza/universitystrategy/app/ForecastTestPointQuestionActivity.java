/*
 * Shows a series of forecast questions in a ViewPager, one page per question, and collects
 * per-question results into the shared QuestionAnswerCache for upload. The question array is sized
 * to the total from the launching Intent and filled in slices. In test-point mode, pages of up to
 * ten are fetched by offset as the user reaches the loaded edge; in my-question mode, one request
 * fills it. Network responses are cached under a URL-shaped key and replayed when offline. Answers
 * arrive through the page views' listener callbacks, and a submit builds upload strings from the
 * cache and opens the report screen on success.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.ForecastMyQuestionCallback;
import com.jalsaza.universitystrategy.model.MyInterface.OnForecastHasLookQuestionListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnForecastQuestionChangeListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnForecastQuestionMasterListener;
import com.jalsaza.universitystrategy.model.MyInterface.QuestionViewPagerInitData;
import com.jalsaza.universitystrategy.model.MyInterface.UploadQuestionResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastQuestionInfoModelNet;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastQuestionInfoResponseModelNet;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.util.QuestionAnswerCache;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewForecastQuestion;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**滑动答题界面*/
public class ForecastTestPointQuestionActivity extends mBaseActivity implements View.OnClickListener,OnForecastHasLookQuestionListener,OnForecastQuestionChangeListener,OnForecastQuestionMasterListener {
	private TextView pageTotal;
	ViewPager vpQuestionContent;
	private MyPagerAdapter mAdapter;
	/**
	 * Offset of the first question to fetch, sent as break_count; initNetData recomputes it before
	 * each request and clamps it to zero.
	 */
	private int brakCount=0;
	/**
	 * Holds every question slot, sized to total_num; a slot stays null until its page arrives. It
	 * is static so getCurrentQuestion can read it, and MyPagerAdapter holds the same array.
	 */
	static ForecastQuestionInfoModelNet[] questionList;
	private View reloadingQuestionLayout;
	private TextView tvReLoadData;
	private String kp_id;
	private String completed_num;
	String total_num;
	String showType;
	private String subjectId;
	private String date;
	TextView  pageNumber;
	/**
	 * Lowest filled index; reaching it in the pager triggers a backward load. Example:
	 * completed_num 5 gives 4.
	 */
	int firstQuestionPositon=0; 
	/**
	 * One past the highest filled index; selecting index loadQuestinlistLenght-1 triggers a
	 * forward load while this is below total_num.
	 */
	int loadQuestinlistLenght=0;
	/**
	 * Size of the next request; a backward load near the start shrinks it so the slice ends
	 * exactly at firstQuestionPositon.
	 */
	private int pageSize=10;
	private TextView tvSubmit;
	/**
	 * Maps a question id to whether its answer was revealed; instantiateItem restores that state
	 * on rebuilt pages. onDestroy nulls it, after which handSlidingQuestResult records nothing.
	 */
	private static HashMap<String, Boolean> hasLookMap;
	private static List< QuestionViewPagerInitData> questionMonitor;//控制第一次加载数据 以及滑动时 加载数据
	/**
	 * Set in onStart and cleared in onFinsh or onErrorResponse; initNetData returns at once while
	 * it is set, so swipes cannot start overlapping requests. Offline cache reads do not set it.
	 */
	boolean isLoading=false;
	boolean submitBtn=false;//正常提交
	boolean callBackMaster=false;//回调导致 提交
	 /**
	  * Static, and updated only by onPageSelected in test-point mode, so in my-question mode it
	  * keeps whatever value it already had.
	  */
	 static int currentQuesionIndex=0;//当前位置
	 /**添加一个答题监听*/
	 public static void addQuestionMonitort(QuestionViewPagerInitData listenner){
		 // Duplicates are ignored by list equality, so each listener is held once; its list
		 // position is the page index whose selection calls it.
		 if(!getLisMonitors().contains(listenner)){
			 getLisMonitors().add(listenner); 
		 }
	 }
	 
	 /**
	  * Empties the shared list without dropping it, so later getLisMonitors calls reuse the same
	  * instance.
	  */
	 public static void clearMonitors(){
		 if(questionMonitor!=null){
			 questionMonitor.clear();
		 }
	 }
	 
    /**获取答题监听列表*/
     public static List< QuestionViewPagerInitData> getLisMonitors(){
    	 // Created lazily, so callers never receive null.
    	 if(questionMonitor==null){
    		 questionMonitor=new ArrayList<QuestionViewPagerInitData>();
    	 }
    	 return questionMonitor;
     }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forecast_testpoint_question);
		
		// initIntentData must run first: initLayout reads total_num and showType to set the submit
		// button, and initData parses total_num and completed_num.
		initIntentData(); 
		initLayout();
		initListener();
	    isLoading=false;
	 //清除之前的缓存数据
	    QuestionAnswerCache.getInstance().getAnswers().clear();
	    initData();
	}

	
	
	private void initIntentData() {
		kp_id = getIntent().getStringExtra("kp_id");
		completed_num = getIntent().getStringExtra("completed_num");
		total_num = getIntent().getStringExtra("total_num");
		showType = getIntent().getStringExtra("showType");
		subjectId = getIntent().getStringExtra("subjectId");
		date= getIntent().getStringExtra("date");
	}

	   private void initData(){
		   // Reset before the adapter exists, so the first instantiateItem calls see an empty map.
		   hasLookMap=new HashMap<String, Boolean>();
		   // Integer.valueOf throws NumberFormatException unless total_num is a numeric string, so
		   // the launching Intent must carry one.
		   questionList=new ForecastQuestionInfoModelNet[Integer.valueOf(total_num)];
		   mAdapter = new MyPagerAdapter(questionList);
	       // The adapter holds this same array, so later writes into questionList only need
	       // notifyDataSetChanged or setAdapter to appear.
	       vpQuestionContent.setAdapter(mAdapter);
	       vpQuestionContent.setOnPageChangeListener(vpPicListener);
	       if(questionList!=null){
	    	 // Page numbers are one-based: 5 completed questions shows 6.
	    	 setPageNumber(String.valueOf(Integer.parseInt(completed_num)+1));
	       }
	       
		   int compl=Integer.parseInt(completed_num);
		 
		   // Maps the completed count to the first slot to fill: 0 and 1 both give 0, and a larger
		   // count c gives c-1, e.g. 5 gives 4; a negative count leaves the initial 0.
		   if(compl==0){ //没有回答的题目
		   	   firstQuestionPositon=0;
		    }else if(compl==1){
		    	firstQuestionPositon=0;
		    }else if(compl>1){//已经回答的题目
		    	firstQuestionPositon=compl-1;
		    }
		   
		   // Any other showType loads nothing and leaves every page blank.
		   if(showType.equals("TestPointList")){//测试点答题数据
			   initNetData(true,true);
		   }else if(showType.equals("myQuestionList")){
			   initMyQuestionData(); 
		   }
	   }
	   
	 

	private void initMyQuestionData() {
		 String uid = getUserInfo().user_id;
		 // trim() requires a non-null user_id; a blank id is sent as an empty string.
		 if(TextUtils.isEmpty(uid.trim())){
			 uid="";
		 } 
		 getStatusTip().show();
		 // Used only as a cache key, written after a successful load and read when offline; no
		 // request is made to it.
		 final String tempUr=new StringBuilder().append(AppConstants.FORECAST_MY_QUESTION_URL).append("?uid=").append(uid).append("&subject=").append(subjectId).append("?date=").append(date).toString();
		 // Offline, the cached response is rendered as an initial load, and the progress tip is
		 // closed here because no callback will close it.
		 if(!AppUtils.isNetworkAvailable(getApplicationContext())){ //网络不可用时读取缓存
				loadDataByCache(tempUr,true,true);
			    getStatusTip().dismiss();
			    return;
		   } 
		  
		 AppUtils.loadMyQuestions(ForecastTestPointQuestionActivity.this, uid, subjectId, date, new ForecastMyQuestionCallback() {
			@Override
			public void onMyQuestionCallback(String result) {
				dissMissReload();
				getStatusTip().dismiss();
				// Cached before rendering, so the next offline visit can replay this response.
				CacheManager.getInstance(getApplicationContext()).put(tempUr, result);
				setNetResponse(result,true,true);//设置数据
			}
			
			@Override
			public void onFaild(String msg) {
				getStatusTip().dismiss();
				showReload();
			}
		}); 
	}
	
	
	/**load question data*/
   final void  initNetData(final boolean isPullDown,final boolean isChangePostion){
	   // A call made while a request is in flight is dropped, not queued.
	   if(isLoading)return;
	   // True covers the first load (isPullDown true) and forward loads (false); false means a
	   // backward load before firstQuestionPositon.
	   if(isChangePostion){//改变的当前数据 
			  if(TextUtils.isEmpty(completed_num.trim())){
				   if(isPullDown){
					   brakCount=0;
				   }else{
					   brakCount=loadQuestinlistLenght; 
				   }	  
			  }else{//数据正常
				 int compl=Integer.parseInt(completed_num) ;
				 if(compl>0){
					 if(isPullDown){
						 // Initial load resumes one before the completed count. Example:
						 // completed_num 5 gives offset 4, and loadQuestinlistLenght becomes 4 so
						 // the fill starts there.
						 brakCount=compl-1;
						 loadQuestinlistLenght=compl-1;
					 }else{
						 // A forward load continues right after the highest filled index.
						 brakCount=loadQuestinlistLenght;
					 }	
				 }else{
					 brakCount=loadQuestinlistLenght;
				 }		 
			 } 
			 pageSize=10;	 
	   }else{
		   // A backward load takes the ten before firstQuestionPositon or, near the start,
		   // everything down to 0. Example: first 14 gives offset 4, size 10; first 4 gives offset
		   // 0, size 4.
		   if(firstQuestionPositon-pageSize>= 0){
			   brakCount= firstQuestionPositon-pageSize;
			   pageSize=10;
		   }else{
			   brakCount=0;
			   pageSize=firstQuestionPositon;
		   } 
	   } 
	   
	 //获取问题列表
	 final String tempUr= String.format(AppConstants.FORECAST_QUESTION_URL);
	 System.out.println("urlStr:"+tempUr);
      String uid = getUserInfo().user_id;
      if(TextUtils.isEmpty(uid.trim())){
			 uid="";
	   } 
      if(brakCount<0){
    	  brakCount=0; 
      }
      HashMap<String, String> map = new HashMap<String, String>();
	  map.put("uid", uid);
	  map.put("kid", kp_id); 
	  map.put("break_count", String.valueOf(brakCount));
	  map.put("pagesize", String.valueOf(pageSize));
      // Built from the same uid, kid, offset and size as the request map, so an offline read finds
      // the response stored for exactly this slice.
      final String urlStr2= new StringBuilder().append(AppConstants.FORECAST_QUESTION_URL).append("?uid=").append(uid).append("&kid=").append(kp_id)
			 .append("&break_count=").append(String.valueOf(brakCount))
			 .append("&pagesize=").append(String.valueOf(pageSize)).toString();
	  
	  // Offline, the cached slice is rendered with the same flags; isLoading and the progress tip
	  // are untouched on this path.
	  if(!AppUtils.isNetworkAvailable(getApplicationContext())){ //网络不可用时读取缓存
			loadDataByCache(urlStr2,isPullDown,isChangePostion);
		    return;
	   } 
      RequestManager.request(tempUr, map, new RequestCallback() {
		@Override
		public void onStart() {
			isLoading=true;
			getStatusTip().show();
		}
		@Override
		public void onResponse(String result) {
			InterfaceResponseBase infoBase=null;
			try {
				infoBase=gson.fromJson(result, InterfaceResponseBase.class);
			} catch (Exception e) {
				ToastUtil.show(getApplicationContext(),R.string.info_json_error, 1000);
				showReload();
				return;
			}
			if (infoBase == null) {
				ToastUtil.show(getApplicationContext(),R.string.info_json_error, 1000);
				showReload();
				return;
			}
			// Only errcode "0" counts as success; other codes show the server message and render
			// nothing.
			if(!"0".equals(infoBase.errcode)){
				 ToastUtil.show(getApplicationContext(),infoBase.errmsg, 1000);
			}else{
				// Rendering and caching are wrapped separately, so a render failure still caches
				// the raw response.
				try {
					setNetResponse(result,isPullDown,isChangePostion);
				} catch (Exception e) {
					ToastUtil.show(getApplicationContext(),R.string.info_loaddata_error, 1000);
				}
				try {//设置缓存，键与离线读取时相同
					CacheManager.getInstance(getApplicationContext()).put(urlStr2, result);
				} catch (Exception e) {
				}
			}	
		}
		@Override
		public void onFinsh() {
			isLoading=false;
			getStatusTip().dismiss();
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			// A transport failure swaps the pager for the reload layout, whose button repeats the
			// first load.
			showReload();
			isLoading=false;
			getStatusTip().dismiss();
			System.out.println("volleyError");
		}
	});
  }
   
	/**加载 缓存中的数据*/
	private void loadDataByCache(String urlStr,boolean isPullDown,boolean isChangePostion) {
		String result = CacheManager.getInstance(getApplicationContext()).get(urlStr);
		// A missing or empty cache entry shows the reload layout instead of blank pages.
		if (!TextUtils.isEmpty(result)) {
			try {
				setNetResponse(result,isPullDown,isChangePostion);
			} catch (Exception e) {
				ToastUtil.show(getApplicationContext(),R.string.info_loaddata_error, 1000);
			}
		} else {
			showReload();
		}
	}

	/**获取数据后设置数据*/
	final void setNetResponse(String result,boolean isPullDown,boolean isChangePostion){
		// Shows the pager again first, since a retry reaches here after showReload hid it.
		dissMissReload();
		ForecastQuestionInfoResponseModelNet  netModel= null;
		try {
			netModel=gson.fromJson(result, ForecastQuestionInfoResponseModelNet.class);
		} catch (Exception e1) {
			ToastUtil.show(getApplicationContext(),R.string.info_json_error, 1000);
			showReload();
			return;
		}
		// A null parse result returns without any message.
		if(null==netModel)return;//数据 null
		 
		//将请求回来的答案装载到内存中
		if(netModel.res!=null && netModel.res.size()>0){ 
			for (int i = 0; i < netModel.res.size(); i++) {
				if(!netModel.res.get(i).user_got_it.equals("0")){//0 没用回答
					QuestionAnswerCache.getInstance().putAnswer(netModel.res.get(i).id, netModel.res.get(i).user_got_it,false);
				}
			}
		}
		//将数据插入到当前位置
	  if(isChangePostion){//更改集合 
		  // Initial load: the slice goes in at firstQuestionPositon, matching the offset
		  // initNetData requested.
		  if(isPullDown){
			  for (int j = firstQuestionPositon; j < firstQuestionPositon+netModel.res.size(); j++) {
			      questionList[j]=netModel.res.get(j-firstQuestionPositon);
			  }
			  // Setting the adapter again rebuilds pages that were created as blanks before their
			  // slots were filled.
			  vpQuestionContent.setAdapter(mAdapter);
			  mAdapter.notifyDataSetChanged();
			  // Example: first 4 and ten results fill 4..13 and set the length to 14.
			  loadQuestinlistLenght=firstQuestionPositon+netModel.res.size();
				// Lands on index completed_num and records that question; completed_num 5 gives
				// index 5, shown as page 6.
				vpQuestionContent.setCurrentItem(Integer.valueOf(completed_num));
			  if(Integer.valueOf(completed_num)>=0){//页面定位后要给第一页设置跟答案
				  handSlidingQuestResult(Integer.valueOf(completed_num));
			  }
				LogUtil.log("首次加载 ——加载数据完成了-------------------");
		  }else{//向后加载
			  if(netModel.res.size()>0){ 
				  for (int j = loadQuestinlistLenght; j < loadQuestinlistLenght+netModel.res.size(); j++) {
					  // Writes stop at total_num, but the length still grows by the full response
					  // size. Example: length 14, ten results, total 20 fills 14..19 and sets the
					  // length to 24; the call for 23 below is out of range and records nothing.
					  if(j-loadQuestinlistLenght<netModel.res.size() && j-loadQuestinlistLenght>=0 && j<Integer.parseInt(total_num)){
						  questionList[j]=netModel.res.get(j-loadQuestinlistLenght);
					  } 
				  }
				  
				  vpQuestionContent.setAdapter(mAdapter);
				  mAdapter.notifyDataSetChanged();
				  // Selects the page that was last loaded before this load, keeping
				  // the user where the forward load was triggered.
				  int lastLoaded=loadQuestinlistLenght-1;
				  loadQuestinlistLenght=loadQuestinlistLenght+netModel.res.size();
				  vpQuestionContent.setCurrentItem(lastLoaded);
					if(loadQuestinlistLenght-1>=0){//页面定位后要给第一页设置答案
						handSlidingQuestResult(loadQuestinlistLenght-1);
					}
			  }else{
				 ToastUtil.show(getApplicationContext(),"没有更多", 1000);
			  } 
		  }
		 
		  mAdapter.notifyDataSetChanged();
	  }else{//填入集合
			if(netModel.res.size()>0){
				//填入集合 当前位置+
				 for (int i = 0; i < netModel.res.size(); i++) {
					 // Backward load: the slice goes in at the requested offset, ending just
					 // before the old firstQuestionPositon.
					 questionList[brakCount+i]=netModel.res.get(i);
				 }
				 
				 mAdapter.notifyDataSetChanged();
				 // The old first index is kept so the pager returns to the page whose selection
				 // triggered the load. Example: first 14 fills 4..13, first becomes 4, and the
				 // pager goes back to 14.
				 int oldFirst=firstQuestionPositon;
				 firstQuestionPositon=brakCount;
				 // The returned-to question is also recorded only when the load reached index 0
				 // and began under 10.
				 if(brakCount==0&&oldFirst<10){
					 vpQuestionContent.setAdapter(mAdapter);
					 vpQuestionContent.setCurrentItem(oldFirst);
					 if(oldFirst>=0){//页面定位后要给第一页设置答案
						  handSlidingQuestResult(oldFirst);
					  }
				 }else{
					 vpQuestionContent.setAdapter(mAdapter);
					 vpQuestionContent.setCurrentItem(oldFirst);
				 }
			
				 firstQuestionPositon=brakCount; 
			}else{
				 ToastUtil.show(getApplicationContext(),"没有更多", 1000);
			}
	    }
	}

	private void initListener() {
		tvReLoadData.setOnClickListener(this);
	}

	private void initLayout() {
	    vpQuestionContent = (ViewPager) findViewById(R.id.vpQuestionContent);
		reloadingQuestionLayout=findViewById(R.id.reloadingQuestionLayout);
		tvReLoadData=(TextView) findViewById(R.id.tvReLoadData); 
		pageNumber = (TextView) findViewById(R.id.pageNumber);
		pageTotal=(TextView) findViewById(R.id.pageTotal);
	    tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		findViewById(R.id.tvClose).setOnClickListener(this);
		findViewById(R.id.ivShare).setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		//判断是否隐藏提交按钮
		  if(Integer.valueOf(total_num)==1){//只有一题时显示
			  if(showType.equals("myQuestionList")){
				  dismissSubmit(); 
			  }else{
				  showSubmit();
			  }
		  }else{
			 dismissSubmit();
		  }
		  
	}

	protected void showSubmit() {
		tvSubmit.setVisibility(View.VISIBLE);
	}

	protected void dismissSubmit() {
		tvSubmit.setVisibility(View.GONE);
	}
	/**
	 * Set true only after a successful upload; submitResult then skips uploading.
	 */
	boolean hasSubmit = false;//防止重复提交
	private void unRegisterListener(){
		if(tvReLoadData!=null){
			tvReLoadData.setOnClickListener(null);
		}
	}

	
	@Override
	protected void onDestroy() {
		try {
			// Static state outlives the activity, so it is reset here; nulling hasLookMap makes
			// handSlidingQuestResult and instantiateItem skip their map-dependent work.
			clearMonitors();
			if(hasLookMap!=null){
				hasLookMap.clear();
				hasLookMap=null;
			}
			QuestionAnswerCache.getInstance().getAnswers().clear();
			RequestManager.cancelAll();
			unRegisterListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// On the last page, the last question is recorded before submitting. The upload still
		// runs, but its callback reacts only if submitBtn or callBackMaster was set earlier.
		if(questionList!=null && currentQuesionIndex==questionList.length-1 ){
			 handLastQuestResult();
		}
		 submitResult();
		 super.onBackPressed();
	}
	

	
	
	/**view page数据显示过程的监听 控制跟随 滑动  加载数据*/
	ViewPager.OnPageChangeListener vpPicListener = new ViewPager.OnPageChangeListener() {
		// Sliding window of the three most recent scroll offsets.
		List<Double> arPx = new ArrayList<Double>();
		boolean isScroll=false;
		@Override
		public void onPageSelected(int position) {
			// Records the previous and the newly selected question before any load starts.
			setISeeData(position-1,position);
			if(showType.equals("myQuestionList")){
				setPageNumber(String.valueOf(position+1));
			}else{
				 if(pageNumber==null || questionList==null){//问题不存在
					 return;
				 }
				 // Example: with slots 4..13 filled, selecting 13 fetches from 14 onward, and
				 // selecting 4 fetches 0..3.
				 if(position==loadQuestinlistLenght-1 && loadQuestinlistLenght<Integer.parseInt(total_num)){//向后加载
					 initNetData(false,true);
				 }else	if(position==firstQuestionPositon && firstQuestionPositon>0){
					 initNetData(false,false);
				 }
				 setPageNumber(String.valueOf(position+1));
				 currentQuesionIndex=position ;
			}
		
			//定位加数据
			if(currentQuesionIndex<getLisMonitors().size()){//加载答题数据
				getLisMonitors().get(currentQuesionIndex).InitQuestionData(currentQuesionIndex); 
			}
			//显示提交按钮
			 if(showType.equals("TestPointList")){//测试点
				  // Submit is offered only on the last page in test-point mode, and never in
				  // my-question mode.
				  if(position+1==Integer.valueOf(total_num)){
					  showSubmit(); 
				  }else{
					  if(position==0&&Integer.valueOf(total_num)==1){
						  showSubmit();
					  }else{
						  dismissSubmit();
					  }
				  }
			  }else if(showType.equals("myQuestionList")){
				   dismissSubmit();
			  }
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			//获取滑动数据
			if(showType.equals("myQuestionList")){
				
			 }else{
				 try {
					 // Until three offsets are held, get(2) throws and the empty catch drops it;
					 // after that the oldest is removed, so at most three remain. Example: 0.3,
					 // 0.0, 0.0, 0.0 leaves three zeros and sets isScroll.
					 arPx.add((double) arg1);
						if (arPx.size() == 4) {
							arPx.remove(0);
						}
						if(arPx.get(0) == 0.0 && arPx.get(1) == 0.0 && arPx.get(2) == 0.0){
							isScroll = true;
						}
						// Three resting offsets on the first or last page clear the history;
						// isScroll is reset after every call.
						if(isScroll && vpQuestionContent.getCurrentItem() == 0){//对于第一个 
							arPx.clear();
						}else if(isScroll && vpQuestionContent.getCurrentItem() == questionList.length - 1){
							arPx.clear();
						}
						isScroll = false;
				} catch (Exception e2) {
				}
				 
				
			 }
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * onPageSelected passes (position-1, position), so prev is below currentP; on page 0, prev is
	 * -1 and handSlidingQuestResult ignores it.
	 */
	protected void setISeeData( int prev,int currentP) {//更新上一项数据及2边答题数据
		  if((prev<currentP&&prev>=0) || currentP == 0 ){
			  handSlidingQuestResult(prev);
		  } 
		  
		  if(currentP>=0){
			  handSlidingQuestResult(currentP);
		   }
		
	}

	/**
	 * Records a viewed question: unanswered ("0") is stored as "2", the code
	 * OnForecastQuestionMaster stores for a wrong answer; any other value is kept. Null slots,
	 * out-of-range positions and a null hasLookMap record nothing.
	 */
	private void handSlidingQuestResult(int position) {//调用后缓存数据
		if(questionList!=null  && questionList.length>0 && hasLookMap!=null
				&& position<=questionList.length-1 && position>=0){
                 ForecastQuestionInfoModelNet currentModel=questionList[position];
                 if(currentModel!=null){
                	 if(currentModel.user_got_it.equals("0")){
                		 QuestionAnswerCache.getInstance().putAnswer(currentModel.id, "2",false);
                	 }else{
                		 QuestionAnswerCache.getInstance().putAnswer(currentModel.id, currentModel.user_got_it,false);
                	 }
                 }
		 }
	}

	/**
	 * The pager and the reload layout are shown one at a time; these two methods swap between
	 * them.
	 */
	final void dissMissReload(){
		vpQuestionContent.setVisibility(View.VISIBLE);
		reloadingQuestionLayout.setVisibility(View.GONE);
	}
	
	final void showReload(){
		vpQuestionContent.setVisibility(View.GONE);
		reloadingQuestionLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvClose:
			//关闭
			onBackPressed();
			break;
		// Retry repeats the current mode's first load from scratch.
		case R.id.tvReLoadData://单独加载数据
             if(showType.equals("TestPointList")){
            	 initNetData(true,true);
			  }else if(showType.equals("myQuestionList")){
				   initMyQuestionData();
			  }
			break;
		case R.id.tvSubmit://提交 按钮
			// submitBtn selects the callback branch that shows messages; it stays set, so later
			// uploads from this screen show them too.
			submitBtn=true;
			handLastQuestResult(); 
			submitResult();
			break;
		default:
			break;
		}
	}

	private void submitResult() {
		MobclickAgent.onEvent(getApplicationContext(), "submit");
		// My-question mode never uploads.
		if(!showType.equals("myQuestionList")){
			  // true builds the id list and false the matching values from the same cache; an
			  // empty id list returns without uploading.
			  final String id = QuestionAnswerCache.getInstance().buildSubmitString(true);//提交id
			  final String result = QuestionAnswerCache.getInstance().buildSubmitString(false);
			  System.out.println("==========================");
			  System.out.println("key:"+id);  
			  System.out.println("value:"+result); 
			  System.out.println("==========================");
			  if(TextUtils.isEmpty(id.trim()))return;
			  if(!hasSubmit){
                   AppUtils.uploadQuestionResult(ForecastTestPointQuestionActivity.this,id,result,new UploadQuestionResulCallback() {
				 @Override
		 		  public void uploadResul(boolean success) {
		 			  // submitBtn is checked first, so a button submit wins over the last-answer
		 			  // auto submit. Both branches open the report on success, but only the button
		 			  // branch shows a message.
		 			  if(submitBtn){
		 				  if(success){//成功
		 					  hasSubmit=true;
		 					  ToastUtil.show(ForecastTestPointQuestionActivity.this, "提交成功！", 1000);
		 					 changeReportPage();;
		 				  }else{//失败
		 					 hasSubmit=false;
		 					 ToastUtil.show(ForecastTestPointQuestionActivity.this, "提交失败！", 1000);
		 				  }
		 			  }else if(callBackMaster){
		 				  if(success){//成功
		 					  hasSubmit=true; 
		 					 changeReportPage();
		 				  }else{ 
		 					 hasSubmit=false;
		 				  } 
		 			  }
		 			
				  }
			 });
		 }
		}
	}
	
	/**  跳報告   需要kp_id subjectId*/
  protected void changeReportPage() {
	  // Requires non-blank kp_id and subjectId; finish() removes this screen, so Back from the
	  // report does not return to it.
	  if(!TextUtils.isEmpty(kp_id.trim()) && !TextUtils.isEmpty(subjectId.trim())){
		  Intent reportIntent = new Intent(this,ForecastSchoolReportActivity.class);
		  reportIntent.putExtra("kp_id",kp_id); 
		  reportIntent.putExtra("subjectId", subjectId); 
		  startActivity(reportIntent);
		  finish(); 
	  }
  }



private void handLastQuestResult() {
	if(questionList!=null  && questionList.length>0){
		int questionTotal=Integer.parseInt(total_num);
		// Records the last slot under the same rule as handSlidingQuestResult; a null last slot
		// records nothing.
		if(questionList.length==questionTotal){
			ForecastQuestionInfoModelNet lastModel=questionList[questionTotal-1];
			 if(lastModel!=null){
            	 if(lastModel.user_got_it.equals("0")){
            		 QuestionAnswerCache.getInstance().putAnswer(lastModel.id, "2",false);
            	 }else{
            		 QuestionAnswerCache.getInstance().putAnswer(lastModel.id, lastModel.user_got_it,false);
            	 }
             }
		}
		
	} 
}



	@Override
	public void OnForecastQuestionChange(boolean isNext) {
		if(questionList!=null){
			// Next and previous move one page and stop at either end; the move fires
			// onPageSelected, which records answers and may load.
			int currentIndex=vpQuestionContent.getCurrentItem();
			if(isNext){ //下一页
				MobclickAgent.onEvent(getApplicationContext(), "next");
				if(currentIndex<questionList.length-1){
					 vpQuestionContent.setCurrentItem(vpQuestionContent.getCurrentItem()+1); 
				}
			}else{
				MobclickAgent.onEvent(getApplicationContext(), "back");
				if(currentIndex>=1){
					 vpQuestionContent.setCurrentItem(vpQuestionContent.getCurrentItem()-1); 
				    }
			}	
		}
	}


	@Override
	public void OnForecastQuestionMaster(boolean isCorrent,String currentId,boolean autoNext) {
		//记录答案 到集合中
		QuestionAnswerCache.getInstance().putAnswer(currentId, isCorrent?"1":"2",true);
		 MobclickAgent.onEvent(getApplicationContext(), "get");
	     //查看是否需要提交答案
		 if(questionList!=null){//最后一题回答正确
			 // A correct answer whose id matches the last slot triggers an automatic submit,
			 // flagged by callBackMaster; an unloaded last slot cannot match.
			 ForecastQuestionInfoModelNet currentModel=questionList[questionList.length-1];
			 if(currentModel!=null  && isCorrent && currentId.equals(currentModel.id)){
			    callBackMaster=true;
				submitResult(); 
			 }
		 }
		
		 // Auto-advance stops at the last page.
		 if(autoNext){
			 //进行下一题 是否超出范围
			 if(questionList!=null && vpQuestionContent.getCurrentItem()+1<questionList.length){
				 vpQuestionContent.setCurrentItem(vpQuestionContent.getCurrentItem()+1); 
			 }
		 }
	}
	

	
	@Override
	public void OnForecastQuestionHasLook(String questionId, boolean hasLook) {
		MobclickAgent.onEvent(getApplicationContext(), "answer");
		if(hasLookMap!=null){
			// Remembered so that a page the adapter rebuilds shows or hides its answer the same
			// way.
			hasLookMap.put(questionId, hasLook);
		}
	}

	
	/**适配器*/
	  public class MyPagerAdapter extends PagerAdapter {
			/**
			 * The same array as questionList, so getCount is total_num and unloaded slots become
			 * blank pages.
			 */
			ForecastQuestionInfoModelNet[] list;

			public MyPagerAdapter(ForecastQuestionInfoModelNet[] list) {
				this.list = list;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page object is its view, so an identity comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return list.length;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				ViewForecastQuestion view = new ViewForecastQuestion(ForecastTestPointQuestionActivity.this);
				view.setScreenWidth(AppUtils.getScreenWidth(ForecastTestPointQuestionActivity.this));
				view.setScreenDensity(AppUtils.getScreenDensity(ForecastTestPointQuestionActivity.this));//密度
				if(showType.equals("myQuestionList")){//我的试题
					view.setCanOperateISee(false);
					view.setShowBottom(false);
					view.setOnForecastQuestionChangeListener(ForecastTestPointQuestionActivity.this);
				}else{//测试点
					//收藏 回答监听
					view.setShowBottom(true);
					view.setOnForecastQuestionChangeListener(ForecastTestPointQuestionActivity.this);
					view.setOnForecastQuestionMasterListener(ForecastTestPointQuestionActivity.this);
					view.setOnForecastHasLookQuestionListener(ForecastTestPointQuestionActivity.this);
					// Previous and next are disabled at the ends: the first page has only next,
					// the last only previous, and a single page neither.
					if(list.length==1){//没有上一页  也没有下一页
						view.setNavigationEnabled(false, false); 
					}else if(list.length>1){//大于一页
						if(position==0){//第一页
							view.setNavigationEnabled(false, true); 
						}else if(position==list.length-1){//最后一页
							view.setNavigationEnabled(true, false); 
						}else{
							view.setNavigationEnabled(true, true); 
						} 
					} 
				}
				//判断问题试卷是否存在  答案是否显示
				ForecastQuestionInfoModelNet currentModel=list[position];
				// A page whose slot is still null gets no data and stays empty until the adapter
				// is reset after loading.
				if(currentModel!=null && currentModel.id!=null &&  hasLookMap != null){
					if(hasLookMap.containsKey(currentModel.id)){
						view.setShowAnswer(hasLookMap.get(currentModel.id));
					}else{
						view.setShowAnswer(false);
					} 
					view.setdata(list[position]);
				}
				((ViewPager) container).addView(view);
				return view;
			}

		}
	

	  /**加载几题*/
	  final void setPageNumber(String pNumber){
		  // Shown as current/total, e.g. 6/20.
		  pageNumber.setText(pNumber);
		  pageTotal.setText("/"+total_num);
	  }
	  
	  /**
	   * Returns null before any load, for an unfilled slot, or when the index is past the array.
	   */
	  public static ForecastQuestionInfoModelNet getCurrentQuestion(){
		  ForecastQuestionInfoModelNet qIM=null;
		  if(questionList!=null && currentQuesionIndex<questionList.length){
			  qIM = questionList[currentQuesionIndex]; 
		  }
		  return qIM;
	  }
	  
}
