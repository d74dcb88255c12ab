/*
 * Shows the detail screen for one university. On create it reads the university id from the intent
 * and builds the detail request URL. When offline it reads the raw reply from the local cache;
 * otherwise it fetches over the network. setResponse is the one place where reply JSON becomes UI,
 * and both paths call it. It stores the parsed model in the response field, which the follow
 * toggle, sharing, the album and tool navigation read later. Tool icons are paged into mToolsList
 * for the ViewPager, and dot indicators follow onPageSelected. onDestroy cancels requests,
 * unregisters from the event bus and drops click listeners.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitystrategy.model.MyInterface.IShareListener;
import com.jalsaza.universitystrategy.model.MyInterface.IndexModelFunction;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolInfoResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.DensityUtil;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.AnimatedExpandableListView;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.MyGridView;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.TipDialog;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for tool-page changes, view clicks, tool-grid item clicks and
 * share-result callbacks, so each of those paths ends in a method of this class.
 */
public class SchoolInfoActivity extends mBaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,AdapterView.OnItemClickListener,IShareListener{
	private MyAppTitle mNewAppTitle; 									        //顶部标题栏


	/**
	 * Each inner list is one pager page of tool icons. A full page holds eight items, and a last
	 * partial page is padded with blank entries up to four or eight. MyPagerAdapter reads this
	 * list at call time for both the page count and each page's grid.
	 */
	private List<List<IndexModelFunction>>  mToolsList;            //工具数据源
	private MyPagerAdapter  mPagerAdapter;
	private PopupWindow pop=null;
	/**
	 * Filled from a string array resource in initIntentData. setFunction uses it to filter the
	 * server's icons, and onItemClick uses it to decide whether a non-web tool may open.
	 */
	private List<String> supportFunctionIds;                                  //统一安卓端需要这个接口支持的功能列表   
	/**
	 * A quarter of the screen width, so that four grid columns give square cells. For example, a
	 * 720 px wide screen gives 180 px. setToolViewLines and every tool cell size themselves from
	 * this value.
	 */
	private int toolItemHeight;
	/**
	 * The same key is used to read the id from the incoming intent and to pass the id to the
	 * score, major and gallery screens.
	 */
	private String UNI_ID_FLAG = "UNI_ID_FLAG";   
	
	private ImageView  ivSchoolImage;
	private RoundedImageView riSlogo;
	
	private TextView tvUni_name; //学校名字
	TextView tvIs_guanzhu; //关注状态
	
	private TextView tvSchoolTagOne;       //985 211
	private TextView tvSchoolTagTwo;       //985 211
	private TextView tvSchoolTagThree;
	
	private TextView tvSchoolPosition;  //高普排名
	private TextView tvUni_intro;       //简介
	private TextView  tvImg_total;      //图片统计
	private LinearLayout llImg_total;   //点击查看图片
	
	private ViewPager  vpTools;                          //切换的viewPager
	private LinearLayout  llPointContent;                //添加小圆点的容器
	private LinearLayout  llPointRoot;                   //包裹点列表的容器布局
	
	//ListView
	AnimatedExpandableListView lvList;
	mExampleAdapter expandableListAdapter;
	
	// 滚动
	ScrollView svSchoolInfo;
	// 请求参数
	String uni_id = "0";
	/**
	 * Set from the reply in setResponse. The admission-probability click does nothing while this
	 * is still empty.
	 */
	private String uni_name = "";
	/**
	 * isLoading is set in onStart and cleared in onFinsh, and it stops initNetData from starting a
	 * second request while one is running. isUseCache records whether a parseable detail record
	 * was already cached under the key derived from localUrlStr.
	 */
	boolean isLoading = false, isUseCache = false;
	/**
	 * Always built with a last parameter of "1", whatever URL is actually requested. setResponse
	 * derives the cache key of the full detail record from it.
	 */
	String localUrlStr;
	/**
	 * The last parsed reply. It is null until setResponse parses one and is set to null again in
	 * onDestroy. Click handlers check it before reading res.
	 */
	SchoolInfoResponseModel response;

	/**
	 * Both message codes set the header image background to white; any other code is ignored.
	 */
	Handler mSchoolInfoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case 0:
				ivSchoolImage.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case 1:
				ivSchoolImage.setBackgroundColor(getResources().getColor(R.color.white));
				break;

			default:
				break;
			}
        }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. initIntentData sets uni_id and toolItemHeight, which the request and
		// the grid use. initLayout finds vpTools before initData attaches the adapter, and
		// initListener registers on views found by initLayout. Any exception is only printed, so
		// the screen keeps whatever had been set up before it.
		try {
			setContentView(R.layout.activity_school_indexinfo);
			
			initIntentData();
			
			initLayout();
			initListener();
			initData();
			
			initEventBus();
		    setMyAppTitle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initIntentData() 
	{
		supportFunctionIds = new ArrayList<String>();
		// The resulting list defines which function ids this screen supports.
		supportFunctionIds = AppUtils.arrayToList(getResources().getStringArray(R.array.function_list_schoolinfo)); 
		toolItemHeight = AppUtils.getScreenWidth(this)/4;
		
		// getStringExtra returns null when the extra is absent. The share button checks for an
		// empty id before sharing.
		uni_id = getIntent().getStringExtra(UNI_ID_FLAG);
	}
	private void initLayout() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		llImg_total = (LinearLayout) findViewById(R.id.llImg_total);
		
		ivSchoolImage = (ImageView)findViewById(R.id.ivSchoolImage);
		svSchoolInfo = (ScrollView)findViewById(R.id.svSchoolInfo);
		
		riSlogo = (RoundedImageView)findViewById(R.id.riSlogo);
		tvUni_name = (TextView)findViewById(R.id.tvUni_name);
		tvIs_guanzhu = (TextView)findViewById(R.id.tvIs_guanzhu);
		tvUni_intro = (TextView)findViewById(R.id.tvUni_intro);
		tvImg_total = (TextView)findViewById(R.id.tvImg_total);
		
		lvList = (AnimatedExpandableListView) findViewById(R.id.lvList);
		
		
        tvSchoolTagOne = (TextView)findViewById(R.id.tvSchoolTagOne);
        tvSchoolTagTwo = (TextView)findViewById(R.id.tvSchoolTagTwo);
        tvSchoolTagThree = (TextView)findViewById(R.id.tvSchoolTagThree);
        
        llPointContent = (LinearLayout)findViewById(R.id.llPointContent);
        llPointRoot = (LinearLayout)findViewById(R.id.llPointRoot);
        
        vpTools = (ViewPager)findViewById(R.id.vpTools);
        
        tvSchoolPosition = (TextView)findViewById(R.id.tvSchoolPosition);

		
	}
	//根据行数动态调整工具栏的高度
	private void setToolViewLines(int lines)
	{
		// The cast requires vpTools to sit in a LinearLayout parent.
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)vpTools.getLayoutParams();
		// A width of -1 is MATCH_PARENT.
		layoutParams.width = -1;

		// The extra height matches the grid's 1dp top and bottom padding plus 1dp vertical spacing
		// between rows. One row needs 2dp extra and two rows need 3dp. For example, with a 180 px
		// cell, two rows take 360 px plus the pixels for 3dp.
		if(lines==1)
		{
			 layoutParams.height = toolItemHeight + DensityUtil.dip2px(2); //获取宽度的正方形
		}
		else
		{ 
			   layoutParams.height = toolItemHeight*2 + DensityUtil.dip2px(3); //获取宽度的正方形
		}
		
		vpTools.setLayoutParams(layoutParams);
	}
	/**
	 * This must run after initLayout, because it uses the llImg_total and vpTools fields found
	 * there. The image, count box, count icon and count text all lead to the album. The test
	 * button opens the admission-probability page.
	 */
	private void initListener() {
		findViewById(R.id.ivSchoolImage).setOnClickListener(this);
		llImg_total.setOnClickListener(this);
		findViewById(R.id.ivImg_total).setOnClickListener(this);
		findViewById(R.id.tvImg_total).setOnClickListener(this);
		
		findViewById(R.id.tvTestEnterProbability).setOnClickListener(this);
		
		
		vpTools.setOnPageChangeListener(this);
		
		
		
	}
	/**
	 * The adapter is attached while mToolsList is still empty, so the pager shows no pages until
	 * setFunction fills the list and notifies the adapter.
	 */
	private void initData() 
	{
		
		mToolsList = new ArrayList<List<IndexModelFunction>>();
		mPagerAdapter = new MyPagerAdapter();
		vpTools.setAdapter(mPagerAdapter);
		
		initNetData();
	}
	/**
	 * 从本地获取数据
	 */
	private <T> T getLocalObject(String info, Class<T> cls) {
		// Returns null for empty input or when parsing throws, so callers only need a null check.
		// The gson field is created here on first use.
		T localInfo = null;
		if (gson == null) {
			gson = new GsonBuilder().create();
		}
		if (!TextUtils.isEmpty(info)) {
			try {
				// When gson is a Gson instance, parsing is routed through the instrumentation
				// wrapper; otherwise plain fromJson is called.
				localInfo = (!(gson instanceof Gson) ? gson.fromJson(info, cls) : GsonInstrumentation.fromJson(gson, info, cls));
			} catch (Exception e) {
				e.printStackTrace();
				localInfo = null;
			}
		}
		return localInfo;
	}
	/**
	 * 检查是否有本地缓存数据
	 */
	private boolean checkHasCacheData(String url) {
		// Looks up the entry under AppUtils.getCacheKey(url). It reports true only when that text
		// exists and parses into a non-null model.
		SchoolInfoResponseModel localSchoolIndex = (SchoolInfoResponseModel) getLocalObject(CacheManager.getInstance(getApplicationContext()).get(AppUtils.getCacheKey(url)), SchoolInfoResponseModel.class);
		return localSchoolIndex != null;
	}
	/**
	 * 请求大学详情数据
	 */
	private void initNetData() {
		// Returns early while a request is running, so a repeated call cannot stack requests.
		if (isLoading)
			return;
		// The URL with "1" is used only to derive the cache key of the full record, so that key is
		// the same whether or not a cache exists.
		localUrlStr = String.format(AppConstants.SCHOOL_INFO_URL, uni_id, mUserInfo.user_id, AppUtils.getUserToken(mUserInfo.user_id),"1");// 获取网络请求地址
		isUseCache = checkHasCacheData(localUrlStr);
		// The requested URL differs only in its last parameter. A first visit with no cache
		// requests "1", and a later visit with a cached record requests "0".
		final String url = String.format(AppConstants.SCHOOL_INFO_URL, uni_id, mUserInfo.user_id, AppUtils.getUserToken(mUserInfo.user_id),isUseCache ? "0" : "1");// 获取网络请求地址
		LogUtil.log("大学详情："+url);
		
		// Offline, the raw reply is looked up under this exact request URL, the same key the
		// network path writes at the end of onResponse.
		if (!AppUtils.isNetworkAvailable(getApplicationContext()))
			{
			  loadDataByCache(url, isUseCache);
			  return;
			};

		RequestManager.request(url, new RequestCallback() 
		{
					@Override
					public void onStart() {
						// The status tip shown here is what onBackPressed checks to decide whether
						// back should cancel the request instead of closing the screen.
						getStatusTip().show();
						isLoading = true;
					}

					@Override
					public void onResponse(String result) 
					{
						InterfaceResponseBase baseResponse;
						try {
							// Only the common envelope (errcode and errmsg) is parsed first. Parse
							// failure or a null result shows a JSON error toast and leaves the
							// screen unchanged.
							baseResponse = (!(gson instanceof Gson) ? gson.fromJson(result, InterfaceResponseBase.class)
									: GsonInstrumentation.fromJson(gson, result, InterfaceResponseBase.class));
						} catch (Exception e) {
							ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
							return;
						}
						if (baseResponse == null) {
							ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
							return;
						}
						// 验证信息
						if (!"0".equals(baseResponse.errcode)) {
							ToastUtil.showText(getApplicationContext(), baseResponse.errmsg, 1000);
						} else {
							try {
								// setResponse parses the same text again, this time into the full
								// detail model.
								setResponse(localUrlStr, result,isUseCache); // 加载数据
							} catch (Exception e) {
								ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
							}
							// 缓存数据
							try {
								// The raw body is stored under the exact request URL, which is
								// what loadDataByCache reads when offline. A failure here is
								// swallowed, so caching cannot undo the display that already
								// happened.
								CacheManager.getInstance(getApplicationContext()).put(url, result);
							} catch (Exception e) {
							}
						}
					}
		
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure shows a toast and leaves any earlier content in place.
						// onFinsh still clears the loading state.
						ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
					}

					@Override
					public void onFinsh() {
						// Clearing isLoading here is what lets a later initNetData call run again.
						getStatusTip().dismiss();
						isLoading = false; // 结束
					}
		});
	}
	
	/**
	 * 使用本地数据
	 * 
	 * @Description 没有网络时使用已保存的数据
	 */
	private void loadDataByCache(String url2,boolean mIsUseCache) 
	{
		// The full-record url is passed on, so the detail-field cache is looked up and written under
		// the same key as when online.
		final String result = CacheManager.getInstance(getApplicationContext()).get(url2);
		// A missing or empty cache entry shows nothing.
		if (!TextUtils.isEmpty(result))
	    setResponse(localUrlStr, result,mIsUseCache);
	}
	// 对返回的数据做出相应的处理
	final void setResponse(String url, String result,boolean mIsUseCache) {
		try {
			response = (!(gson instanceof Gson) ? gson.fromJson(result, SchoolInfoResponseModel.class)
					: GsonInstrumentation.fromJson(gson, result, SchoolInfoResponseModel.class));
		} catch (Exception e) 
		{
			ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}
		if (response != null) {
			
			// Outside the peak state, or when no cache existed, the whole reply is stored under
			// getCacheKey(url). A later peak-state visit then has full text fields to copy from.
			if(response.res != null)
			{
				// The tool pages are rebuilt from the reply's function icons.
				if(response.res.function_icon != null)
				setFunction(response.res.function_icon);
				
				//高峰期且有缓存时，详情字段使用本地缓存的数据
				if("1".equals(response.res.gaofengqi_state)  && mIsUseCache)
				{
					//从本地拿缓存数据，但是需要拿到对象本身
				
					SchoolInfoResponseModel mLocalResponse = getLocalObject(CacheManager.getInstance(getApplicationContext()).get(AppUtils.getCacheKey(url)), SchoolInfoResponseModel.class);
					// In the peak state with a cache, the five long text fields (city, graduates,
					// fees, school features and intro) come from the cached full record. Every
					// other field comes from the fresh reply.
					if(mLocalResponse != null)
				    {
						LogUtil.log("大学详情：==>使用了本地缓存数据！");
						response.res.chengshi = mLocalResponse.res.chengshi;
						response.res.biyesheng = mLocalResponse.res.biyesheng;
						response.res.xuefei = mLocalResponse.res.xuefei;
						response.res.banxue = mLocalResponse.res.banxue;
						response.res.uni_intro = mLocalResponse.res.uni_intro;
				    }
					
				}
				else
				{
					//缓存数据
					CacheManager.getInstance(getApplicationContext()).put(AppUtils.getCacheKey(url), result);
				}
			}
			
			AppUtils.loadImage(ivSchoolImage, response.res.header_img,AppUtils.dip2px(150, getApplicationContext()),AppUtils.dip2px(MainActivity.screenWidth, getApplicationContext()));
			// The small logo is requested at 60dp converted to pixels.
			AppUtils.loadSchoolLogo(riSlogo, response.res.uni_id,AppUtils.dip2px(60.0f,getApplicationContext()));
			
			//小LOGO，要约束大小60dp
		    uni_name = response.res.uni_name;
			// The university name also becomes the title bar text and feeds the probability link
			// and the album intent.
			mNewAppTitle.setAppTitle(uni_name);//给顶部设置学校名称
			
			tvUni_name.setText(response.res.uni_name);
			tvUni_intro.setText(response.res.uni_intro);
			
			//设置985211 或者其他信息
			
			setSchoolTag(response.res,tvSchoolTagOne,tvSchoolTagTwo,tvSchoolTagThree);
			
			// A rank of "0" or an empty rank shows "-". For example, "12" shows as "NO.12".
			if("0".equals(response.res.gkp_rank) || TextUtils.isEmpty(response.res.gkp_rank))
			tvSchoolPosition.setText("-");
			else
			tvSchoolPosition.setText("NO."+response.res.gkp_rank); 
			
			// The album entry is hidden for an empty or "0" count, the same test
			// openSchoolImageList applies before opening.
			if(TextUtils.isEmpty(response.res.img_total) || response.res.img_total.equals("0"))
			{
				llImg_total.setVisibility(View.GONE);
			}
			else
			{
				llImg_total.setVisibility(View.VISIBLE);
				tvImg_total.setText(response.res.img_total);
			}
			// Only "1" means followed; any other value, including null, shows the not-followed
			// state.
			if("1".equals(response.res.is_focus))
			{
				setAttentionState(tvIs_guanzhu, true);
				
			}
			else
			{
				setAttentionState(tvIs_guanzhu, false);
			}
			// The listener reads response.res.is_focus at click time, so each click asks for the
			// opposite of the current state. When is_focus is "1", it asks to unfollow.
			tvIs_guanzhu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkLogin()) //检查登陆
					{
						boolean mIsAttention = !"1".equals(response.res.is_focus);
						AppUtils.changeSchoolAttention(SchoolInfoActivity.this, response.res.uni_id, mIsAttention, new ChangeSchoolStat() {
							
							@Override
							public void changedSchoolStatListener(boolean focus) {
								
								// The callback writes the new state back into the model, so the
								// next click toggles the other way. Only a follow is counted as an
								// analytics event.
								if(focus)
								{
									//统计
									MobclickAgent.onEvent(SchoolInfoActivity.this, "follow_school");
									response.res.is_focus ="1";
									setAttentionState(tvIs_guanzhu, true);
								}
								else
								{
									response.res.is_focus ="0";
									setAttentionState(tvIs_guanzhu, false);
								}
							}
						});
					}
					
				}
			});
			
		    // Groups are built in a fixed order of four titles. Each group is added only when its
		    // text is non-empty and holds exactly one child carrying that raw text. When all four
		    // are empty, the list has no groups.
		    ArrayList<GroupItem> items = new ArrayList<GroupItem>();

		    if(!TextUtils.isEmpty(response.res.banxue))
		    {
		        //有办学特色内容，就加一个item
				GroupItem item = new GroupItem();
		    	item.title = "办学特色";
				ChildItem child = new ChildItem();
				child.title = response.res.banxue;
				item.items.add(child);
				items.add(item);
		    }
		    if(!TextUtils.isEmpty(response.res.xuefei))
		    {
				GroupItem item = new GroupItem();
		    	item.title = "学费与奖金";
				ChildItem child = new ChildItem();
				child.title = response.res.xuefei;
				item.items.add(child);
				items.add(item);
		    }
		    if(!TextUtils.isEmpty(response.res.biyesheng))
		    {
				GroupItem item = new GroupItem();
		    	item.title = "毕业生与就业";
				ChildItem child = new ChildItem();
				child.title = response.res.biyesheng;
				item.items.add(child);
				items.add(item);
		    }
		    if(!TextUtils.isEmpty(response.res.chengshi))
		    {
				GroupItem item = new GroupItem();
		    	item.title = "城市特点";
				ChildItem child = new ChildItem();
				child.title = response.res.chengshi;
				item.items.add(child);
				items.add(item);
		    }
		

			// A new adapter is made on every call, so the list always reflects only the latest
			// reply.
			expandableListAdapter = new mExampleAdapter();
			expandableListAdapter.setData(items);
			lvList.setAdapter(expandableListAdapter);
			// Passing null removes the default group indicator; getGroupView draws its own arrow.
			lvList.setGroupIndicator(null); //去掉向下的箭头

			// In order to show animations, we need to use a custom click
			// handler
			// for our ExpandableListView.
			lvList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
			{

				@Override
				public boolean onGroupClick(ExpandableListView parent,
						View v, int groupPosition, long id) 
				{
					// We call collapseGroupWithAnimation(int) and
					// expandGroupWithAnimation(int) to animate group
					// expansion/collapse.
					if (lvList.isGroupExpanded(groupPosition)) //判断是否展开
					{
						lvList.collapseGroupWithAnimation(groupPosition);
						
					} else 
					{
						lvList.expandGroupWithAnimation(groupPosition);
						
					}
					// Returning true consumes the click, so the list's default expand and collapse
					// does not also run on top of the animated one.
					return true;
				}

			});
			
			
			// The scroll is posted so that it runs after the list has been laid out with its new
			// groups; otherwise the new content could leave the page scrolled away from the top.
			lvList.post(new Runnable() {
				
				@Override
				public void run() {
					svSchoolInfo.fullScroll(ScrollView.FOCUS_UP);//ScrollView滚回到最上面
					
				}
			});
			
			
		}
		
	}
	
	 /**
     *	 设置关注的状态，默认的为未关注，如果已经关注，那么就设置关注的状态
     * @param viewStat
     * @param mIsGuanzhu
     */
    final void setAttentionState(TextView viewStat,boolean mIsGuanzhu)
    {
    	// true shows the followed label with its background, and false shows the "+" label with
    	// the other background.
    	if(mIsGuanzhu)
    	{
    		tvIs_guanzhu.setText("已关注");
    		tvIs_guanzhu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_major_stat_hasattention));
    	}
    	else
    	{
    		tvIs_guanzhu.setText("+关注");
    		tvIs_guanzhu.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_school_stat_notattention));
    	}
    	
    	
    }
	
	/**
	 * 设置功能列表
	 */
	private void setFunction(List<IndexModelFunction> functionIcons)
	{
		// A null icon list, or a null result from the support filter, leaves the pager and dots
		// untouched.
		if(functionIcons == null)
		return;

		List<IndexModelFunction> ps = AppUtils.filterSupportFunctions(functionIcons, supportFunctionIds);
		if(ps == null)
		 {
			return;
		 }
		
		// Up to four icons fit one row; more than four need two rows of height.
		setToolViewLines(ps.size()>4?2:1);
		
	    //设置ViewPage 的数据源
		for(int i=0;i<ps.size(); i +=8)
	    {
			if(i + 8 <= ps.size())
			{
				this.mToolsList.add(ps.subList(i, i+8));
			}
			else
			{
				
				List<IndexModelFunction> subList = new ArrayList<IndexModelFunction>();
				
				List<IndexModelFunction> dl = ps.subList(i, ps.size());
				
				subList.addAll(dl);
				
				//数据不足8个，补全其中的集合
				int addCount = ps.size()>4?8:4;
				
				if(dl.size() < addCount)
				{
					for(int index =0;index<addCount - dl.size(); index ++)
					 {
						// A blank entry has an empty title, which MyToolAdapter treats as a hidden
						// slot that sets no click tag.
						subList.add(new IndexModelFunction());
					 }
				}
				
				this.mToolsList.add(subList);
			}
	    }
		// This must come after the list is filled, since the adapter's count reads mToolsList.
		mPagerAdapter.notifyDataSetChanged();
		//添加点
	    for(int i=0;i<mToolsList.size();i++)
	    {
	    	View pointView = new View(this);
			pointView.setBackgroundResource(R.drawable.bg_community_point_unselect);
			
			int size = AppUtils.dip2px(5, getApplicationContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
			layoutParams.setMargins(size, 0, 0, 0);
			pointView.setLayoutParams(layoutParams);
			llPointContent.addView(pointView);
	    }
	    
	    // The dot row is shown only when there is more than one page.
	    if (mToolsList.size()>1) 
	    {
			llPointRoot.setVisibility(View.VISIBLE);
		} else {
			llPointRoot.setVisibility(View.GONE);
		}
	    // Marks the first dot as selected, matching the pager's starting page.
	    setToolsIndex(0);
	}

	
	/**
	 * All three tags are hidden first, then filled in order from the level text, "985" and "211".
	 * For example, a non-empty level with only is_211 set to "1" shows the level and "211" and
	 * leaves the third tag hidden. A null school leaves all three hidden.
	 */
	private void setSchoolTag(SchoolInfo mSchoolInfo,TextView tvSchoolTagOne,TextView tvSchoolTagTwo,TextView tvSchoolTagThree)
	{
		
     tvSchoolTagOne.setVisibility(View.INVISIBLE);
     tvSchoolTagTwo.setVisibility(View.INVISIBLE);
     tvSchoolTagThree.setVisibility(View.INVISIBLE);
		
		
		List<String> tips = new ArrayList<String>();
		if(mSchoolInfo !=null)
		{
			if(!TextUtils.isEmpty(mSchoolInfo.uni_level))	
			tips.add(mSchoolInfo.uni_level);
			
			if("1".equals(mSchoolInfo.is_985))
			{
				tips.add("985");
			}
			if("1".equals(mSchoolInfo.is_211))
			{
				tips.add("211");
			}
			switch (tips.size()) 
			{
			case 0:
				tvSchoolTagOne.setVisibility(View.INVISIBLE);
				tvSchoolTagTwo.setVisibility(View.INVISIBLE);
				tvSchoolTagThree.setVisibility(View.INVISIBLE);
				break;
			case 1:
				tvSchoolTagOne.setVisibility(View.VISIBLE);
				tvSchoolTagTwo.setVisibility(View.INVISIBLE);
				tvSchoolTagThree.setVisibility(View.INVISIBLE);
				tvSchoolTagOne.setText(tips.get(0));
				break;
			case 2:
				tvSchoolTagOne.setVisibility(View.VISIBLE);
				tvSchoolTagTwo.setVisibility(View.VISIBLE);
				tvSchoolTagThree.setVisibility(View.INVISIBLE);
				
				tvSchoolTagOne.setText(tips.get(0));
				tvSchoolTagTwo.setText(tips.get(1));
				break;
			case 3:
				tvSchoolTagOne.setVisibility(View.VISIBLE);
				tvSchoolTagTwo.setVisibility(View.VISIBLE);
				tvSchoolTagThree.setVisibility(View.VISIBLE);
				
				tvSchoolTagOne.setText(tips.get(0));
				tvSchoolTagTwo.setText(tips.get(1));
				tvSchoolTagThree.setText(tips.get(2));
				break;
			default:
				break;
			}
		}
	}
/**
 * 添加在滑动的过程中改变index
 */
	private void setToolsIndex(int pos)
	{
		// An index at or past the number of dots changes nothing. Otherwise every dot is reset,
		// and only the one at index gets the selected drawable.
		final int index = pos;
		if (llPointContent != null) 
		{
			int size = llPointContent.getChildCount();
			if (index < size)
			 {
				
				for (int i = 0; i < size; i++) 
				{
					View pointView = llPointContent.getChildAt(i);
					if (i == index)
					 {
						pointView.setBackgroundResource(R.drawable.icon_index_banner_selected);
					 } 
					else 
					{
						pointView.setBackgroundResource(R.drawable.icon_index_banner_normal);
					}
				}
			}
		}
	
	}
	//格式化数字，当数字非空且不为0，直接输出，否则输出短横
	private String forMatNum(String oldStr)
	{
		// An empty value or "0" becomes "-", and anything else is returned unchanged. For example,
		// "35" stays "35".
		if (TextUtils.isEmpty(oldStr))
			oldStr = "-";
		else if ("0".equals(oldStr))
			oldStr = "-";
		
			return oldStr;
	}
	 /**
	  * 	订阅登入成功事件
	  */
	 private void initEventBus() {
			// Registers by method name, so the handler below must keep the name onUserLoginEvent
			// and stay public. A failed registration is only printed.
			try {
				EventBus.getDefault().register(this, "onUserLoginEvent");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only events with isLogin set are looked at; the login source is then compared against
		 * one source constant.
		 */
		public void onUserLoginEvent(onUserLoginEvent event) {
	        if (event != null && event.isLogin) 
	        {
	        	//忽略登入后的回调
	        	int loginType = event.loginSource;
	        	if(loginType == ThirdLoginActivity.ThiredLoginSource_SearchVolunteer)
	        	{
	        		//填报
	        	}
	        }
	    }
	    
	/**
	 * 顶部标题栏注册事件
	 */
	private void setMyAppTitle() {		
		// Sets up a back button on the left labelled with the back text, and a share button on the
		// right.
		this.mNewAppTitle.initViewsVisible(false, true, true, false, true);
		//左按钮
		mNewAppTitle.setTitleButton(true, AppConstants.TITLE_LEFT_BUTTON, 0);
		//左按钮的宽和高传-1，文字为返回
		mNewAppTitle.setLeftButton(-1, -1, "返回");
		
		mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener()
		  {
						
						@Override
			public void onLeftButton2Click(View v) 
			{
				onBackPressed();
			}
		});
		
		mNewAppTitle.setTitleButton(true, AppConstants.TITLE_RIGHT_BUTTON,0);
		//右分享按钮
		mNewAppTitle.setOnRightButtonClickListener(new com.jalsaza.universitystrategy.widget.MyAppTitle.OnRightButtonClickListener() 
		{
			@Override
			public void OnRightButtonClick(View v)
			  {
				// Sharing is skipped until an id and a parsed reply with res are available.
				if(TextUtils.isEmpty(uni_id) || SchoolInfoActivity.this.response == null || SchoolInfoActivity.this.response.res == null) //数据未加载时不分享
					return;
			   // The 60dp icon size is converted to pixels, and that pixel value is put into the
			   // icon URL for both dimensions.
			   String SHARE_NORMOL_ICON_SIZE = "60"; // 默认是60dp
			   int size = AppUtils.dip2px(Float.parseFloat(SHARE_NORMOL_ICON_SIZE), getApplicationContext());
			   
			   String SHARE_NOT_DOWNLOAD_ADRESS = String.format(AppConstants.SHARE_SCHOOL_URL, uni_id);	
			   String GET_ICON_URL = String.format(AppConstants.SCHOOL_ICON_URL, uni_id, size, size);
			   
				SchoolInfoActivity.this.shareSchool(response.res.uni_name, response.res.uni_intro, GET_ICON_URL, SHARE_NOT_DOWNLOAD_ADRESS);
				
			}
		});
	}

	    /**
	     * 新的界面分享 统一接口开始
	     */
		//分享登录框
		private PopupWindow shareLoginPop;

		/**
		 * Without a network it shows a toast and no popup. An empty description is replaced by the
		 * default share text. The share fields and operation type are assigned before
		 * getShareLogin builds the popup, which is then shown centred on the content view.
		 */
		final void shareSchool(String title, String content, String shareImage, String shareNotDownADRESS)
		 {
			if(!AppUtils.isNetworkAvailable(getApplicationContext()))
			{
				ToastUtil.show(getApplicationContext(), R.string.has_no_network, 1000);
				return;
			}
			
			if(TextUtils.isEmpty(content)) //验证非空
			{
				content = AppConstants.SHARE_DEFAULT_CONTENT;
			}
			
			MobclickAgent.onEvent(SchoolInfoActivity.this,"share_college");    //添加统计，分享
			
			shareTitle = content;
			this.shareNotDownADRESS = shareNotDownADRESS;
			this.shareImage = shareImage;
			shareNewAppTitle  = getShareTitle(title);
			opreateType=0;	 		
			shareLoginPop = getShareLogin(this);
		
			
			shareLoginPop.showAtLocation(findViewById(R.id.llSchoolInfoContent), Gravity.CENTER, 0, 0);
			shareLoginPop.update();
		 }
		
	 private String getShareTitle(String title)
	 {
		  // Appends a fixed recommendation suffix to the university name.
		  return title+"——高考帮推荐"; 
	 }
	/**
	 * 点击查看大学相册图片
	 */
	private void openSchoolImageList()
	{
		// Does nothing until a reply is loaded with a non-empty image count other than "0". It
		// passes the id and the university name to the album screen.
		if(response == null || TextUtils.isEmpty(response.res.img_total) || response.res.img_total.equals("0"))
		{
			return;
		}
		Intent mIntent = new Intent(SchoolInfoActivity.this, SchoolInfoImageList.class);
		mIntent.putExtra("UNI_ID_FLAG", uni_id);
		mIntent.putExtra("UNI_NAME_FLAG",response.res.uni_name); //传大学名称
		startActivity(mIntent);
	}
	 private void openSchoolLife()
	 {
		 // Opens the campus-life page, built from the id, in the in-app browser with share type 0.
		 Intent intent = new Intent(this, BrowserActivity.class);

		intent.putExtra("BROWSER_URL_INFO",String.format(AppConstants.SCHOOL_LIFE_URL, uni_id));
		intent.putExtra("SHARE_OPT_TYPE", 0);
				
				
		startActivity(intent);
	 }
@Override
public void onClick(View v) {
	// The image, the count box, the count icon and the count text all open the album.
	switch (v.getId()) {
	case R.id.ivSchoolImage:
	case R.id.llImg_total:
	case R.id.ivImg_total:
	case R.id.tvImg_total:
		this.openSchoolImageList();
		break;
    case R.id.tvTestEnterProbability:
         // The name is only known after a reply has loaded. It is URL-encoded as UTF-8 so
         // non-ASCII names survive in the query. If encoding fails, an empty name is sent.
         if(!TextUtils.isEmpty(uni_name))
         {
        	 String encode_name = "";
        	 try {
				encode_name = URLEncoder.encode(uni_name,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
        	 String advo_Url = String.format("http://m.school-partner.example/hezuowap-fenshuxian-cesuan?schoolid=%1$s&school=%2$s&e=%3$s",uni_id,encode_name,"1");
        	 Intent mIntent = new Intent(SchoolInfoActivity.this, BrowserActivity.class);
     		 
        	 mIntent.putExtra("BROWSER_URL_INFO", advo_Url);
        	 mIntent.putExtra("SHARE_OPT_TYPE", 0);	 
     		 startActivity(mIntent);//跳转到录取概率测算页面
         }  
         break;

	default:
		break;}
	}

	/**
	 * 接口字段替换：以tt分隔的段落，标题行转换为加粗的HTML
	 * 
	 *       双t\ntexttes多个段落
	 *        
	 * @param mStr
	 * @return
	 */
	public String replyTextStyle(String mStr)
	 {
		//不包含tt直接返回
		if(mStr.indexOf("tt") == -1)
		return mStr;
		
		// Text before the first "tt" is kept as plain text, and each following segment becomes a
		// bold title line plus body. For example, "Intro ttHead\nBody" becomes "Intro " followed
		// by two breaks, the bold "Head", one break, and "Body". A segment without a newline makes
		// substring throw, and getRealChildView then falls back to the raw text.
		StringBuffer mShowTextBase = new StringBuffer();
		mShowTextBase.append(mStr.substring(0, mStr.indexOf("tt")));
		
		// Because the split starts at the first "tt", the first element is always empty; the loop
		// below skips it.
		String[] allClildString = mStr.substring(mStr.indexOf("tt")).split("tt");
		
		boolean isFirstTitle = true;
		
		for(int i=0;i<allClildString.length;i++)
		{
			if(TextUtils.isEmpty(allClildString[i]))
				continue;
			
			int index = allClildString[i].indexOf("\n");
			
			// The first title gets no leading breaks when nothing came before it, so the text does
			// not start with blank lines.
			if(isFirstTitle)
			{
				//第一段前面没有内容时不换行
				if(TextUtils.isEmpty(mShowTextBase))
				{
					mShowTextBase.append("<font color='#3D3D3D'><strong>"+allClildString[i].substring(0, index)+"</strong></font><br>");
				}
				else
				{
					//剩余的段落，就需要在title换行
					mShowTextBase.append("<br><br><font color='#3D3D3D'><strong>"+allClildString[i].substring(0, index)+"</strong></font><br>");
				}
				isFirstTitle = false;
			}
			else
			{
				mShowTextBase.append("<br><br><font color='#3D3D3D'><strong>"+allClildString[i].substring(0, index)+"</strong></font><br>");
			}
			//添加标题后面的内容
			mShowTextBase.append(""+allClildString[i].substring(index+1));
		}
		return mShowTextBase.toString();
	 }
	
	
	@Override
	public void onBackPressed() {
		// While the status tip is showing, back closes it and cancels all queued requests. Only a
		// later back press finishes the screen.
		if (getStatusTip().isShowing()) {
			getStatusTip().dismiss();
			RequestManager.cancelAll();// 关闭请求
		} else {
			finish();
		}
	}
	/**
	 * 取消监听
	 */
	private void unRegisterListener()
		{
				// Clears the click listeners set in initListener when the screen is destroyed.
				findViewById(R.id.ivSchoolImage).setOnClickListener(null);
					if (llImg_total != null)
					llImg_total.setOnClickListener(null);
					findViewById(R.id.ivImg_total).setOnClickListener(null);
					findViewById(R.id.tvImg_total).setOnClickListener(null);
					
		  
		}
	
	
	@Override
	protected void onDestroy() 
    { //安全的销毁与清除
    	// Every step sits inside a catch for both Exception and Error, so super.onDestroy is
    	// always reached. Requests are cancelled so no callback touches views after destruction.
    	try {
    		if(response != null)
    		{
    			response = null;
    		}
    	  RequestManager.cancelAll();// 关闭请求
          //在有队列请求的情况下，要清理掉队列中的请求
    	  EventBus.getDefault().unregister(this);
          ImageLoader.getInstance().clearMemoryCache();// 清理图片加载器
          
          //取消监听
          unRegisterListener();//取消注册监听方法
    	} catch (Exception e) 
    	{
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
    	 System.gc();
        super.onDestroy();
    }
	@Override
	public void OnShareCancel(Platform platform) {
		// Closes the share popup, shows a cancel toast and hides the loading-failure view.
		OnPopClose();
		 ToastUtil.showText(getApplicationContext(), "取消分享！",1000);
		 getLoadingFailreView().hide();
	}
	@Override
	public void OnShareError(Platform platform, String error) {
		// Shows the error text passed by the share callback.
		OnPopClose(); 
		ToastUtil.showText(getApplicationContext(), error, 1000);
	}
	@Override
	public void OnShareComplete(Platform platform) {
		
		OnPopClose();
		ToastUtil.showText(getApplicationContext(), "分享成功！",1000);
	}
	@Override
	public void OnPopClose() {
		// Setting the field to null after dismissing means a later share builds a fresh popup.
		try {
			if(shareLoginPop != null)
			{
				shareLoginPop.dismiss();
				shareLoginPop = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-empty user_id counts as logged in. Otherwise a login popup is shown centred and false
	 * is returned, and any exception also yields false. The follow toggle and tool id "8" stop
	 * when this returns false.
	 */
	final boolean  checkLogin()
	{
        boolean  isLogin = false;
        try {
			if (TextUtils.isEmpty(mUserInfo.user_id)) 
			{
				
				pop=this.getLoginPop(ThirdLoginActivity.ThiredLoginSource_MyIndexLogin);
				pop.showAtLocation(findViewById(R.id.llSchoolInfoContent), Gravity.CENTER, 0, 0);
				pop.update();
			}
			else
			{
				isLogin = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) 
        {
			 e.printStackTrace();
		}
        
		return isLogin;
	}
@Override
	public void onPageScrollStateChanged(int state) {

		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		
	}
	@Override
	public void onPageSelected(int position) {
		// Keeps the dot indicators in step with the visible tool page.
		setToolsIndex(position);
		
	}

   
   
   
		/**
		 * Builds one four-column grid per page when it is requested, with the activity as its
		 * item-click listener.
		 */
		public class MyPagerAdapter extends PagerAdapter {
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The grid view itself is the key object returned by instantiateItem, so identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				// Reads mToolsList when called, so notifyDataSetChanged after setFunction is what
				// makes new pages appear.
				return mToolsList.size();
			}

			/**
			 * The container is cast to ViewPager before the grid is added, and the same grid is
			 * returned as the page key.
			 */
			@Override
			public Object instantiateItem(View container, int position) {
				ViewPager viewOne = (ViewPager) container;
				MyGridView gridView = new MyGridView(SchoolInfoActivity.this);
				gridView.setNumColumns(4);
				gridView.setBackgroundColor(getResources().getColor(
						R.color.volunteer_function_bg_color));
				gridView.setHorizontalSpacing(DensityUtil.dip2px(1));
				gridView.setSelector(R.color.medal_rank_trslante_bg);
				gridView.setVerticalSpacing(DensityUtil.dip2px(1));
				gridView.setPadding(0, DensityUtil.dip2px(1), 0, DensityUtil.dip2px(1));
				gridView.setOnItemClickListener(SchoolInfoActivity.this);

				gridView.setAdapter(new MyToolAdapter(mToolsList
						.get(position)));

				viewOne.addView(gridView);
				return gridView;
			}

		}

		// 	工具列表适配器
		class MyToolAdapter extends BaseAdapter {
			private List<IndexModelFunction> toollist;

			@Override
			public int getCount() {
				// A null list counts as empty.
				return toollist == null ? 0 : toollist.size();
			}

			public MyToolAdapter(List<IndexModelFunction> list) {
				this.toollist = list;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position rather than a model; onItemClick takes the model from the
				// view tag instead.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				ViewHolder holder;
				// Views are inflated once and their child lookups are cached in a holder on the
				// view's tag.
				if (convertView == null) 
				{
					holder = new ViewHolder();
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_index_tool, null);
					holder.ivToolImg = (NetImageView) convertView.findViewById(R.id.ivToolImg);
					holder.tvToolName = (TextView) convertView.findViewById(R.id.tvToolName);
					holder.ivToolOpen = (ImageView) convertView.findViewById(R.id.ivToolOpen);
					holder.rlToolRoot = (RelativeLayout)convertView.findViewById(R.id.rlToolRoot);
					convertView.setTag(holder);
				} else 
				{
					holder = (ViewHolder) convertView.getTag();
				}
				
				// A non-empty title marks a real tool. The model is tagged on the view for
				// onItemClick, and the icon is loaded. The indicator stays hidden when show is "1"
				// and appears otherwise. Blank padding slots hide their image, name and indicator
				// and get no model tag.
				IndexModelFunction modelTool = this.toollist.get(position);
				if (modelTool != null) 
				{
					if (!TextUtils.isEmpty(modelTool.title)) {
						convertView.setTag(R.id.tag_tool_object, modelTool);// 设置tag
						holder.ivToolImg.setDefaultImageResId(R.drawable.empty_pic);
						holder.ivToolImg.setImageUrl(modelTool.icon, NetImageView.ImageShape.DEFAULT);
						holder.tvToolName.setText(modelTool.title);
						holder.ivToolOpen.setVisibility(View.INVISIBLE);
						if ("1".equals(modelTool.show)) 
						{
							holder.ivToolOpen.setVisibility(View.INVISIBLE);
						}
						else 
						{
							holder.ivToolOpen.setVisibility(View.VISIBLE);
						}
					}
					else  //空余位，隐藏显示
					{
						holder.ivToolImg.setVisibility(View.INVISIBLE);
						holder.tvToolName.setVisibility(View.INVISIBLE);
						holder.ivToolOpen.setVisibility(View.INVISIBLE);
						holder.ivToolOpen.setVisibility(View.INVISIBLE);
						
					}
				}
				// Each cell is forced square at toolItemHeight, matching the row heights set by
				// setToolViewLines.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(toolItemHeight,toolItemHeight);
				holder.rlToolRoot.setLayoutParams(layoutParams);
				return convertView;
			}

			// 	内部类记录ToolViewHolder
			class ViewHolder {
				public NetImageView ivToolImg; 		 //工具图片
				public TextView tvToolName;  		 //工具名称
				public ImageView ivToolOpen; 		 //未开通显示
				public RelativeLayout  rlToolRoot;   //每个孩子的根布局，用来设置固定宽度和高度
				
			}
			

		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// A view without a model tag, such as a blank slot, or a model with an empty id is
			// ignored.
			final IndexModelFunction toolObject =  (IndexModelFunction) view.getTag(R.id.tag_tool_object);
			if(toolObject ==null || TextUtils.isEmpty(toolObject.id))
				return;
			
			// Icon type "0" marks a web tool. Id "8" first requires login. With a url, id "3" is
			// formatted as a campus-life link and other ids as a function link, then opened in the
			// browser. Without a url nothing happens.
			if("0".equals(toolObject.icon_type))
			{
				
				//ID为8时需要先登录
				if("8".equals(toolObject.id))
				{
					if(!checkLogin())//检查登陆
					 {
						return;
					 }
				}
				
				//非系统走这里
				String positionProper = "";
				if (!TextUtils.isEmpty(toolObject.url)) 
				{
					if ("3".equals(toolObject.id))
						positionProper = AppUtils.formatSchoolLifeUrl(toolObject.url, uni_id, "1");
					else
						positionProper = AppUtils.formatFunctionUrl(toolObject.url, uni_id, "1");
					
					Intent mIntent = new Intent(SchoolInfoActivity.this, BrowserActivity.class);
	        		 
	        		 mIntent.putExtra("BROWSER_URL_INFO", positionProper);
	        		 mIntent.putExtra("SHARE_OPT_TYPE", 0);	 
	        		 startActivity(mIntent);
				}
				
			}
			else
			{
				
				
				//系统走这里
				if(!AppUtils.isSupportFunction(supportFunctionIds, toolObject.id))
				{
					//	还么有开通这个功能哦
					 final TipDialog dialog = new TipDialog(SchoolInfoActivity.this, R.style.mydialog_dialog);
			    	 dialog.setTipText(getResources().getString(R.string.not_support_forupgrade));
			    	 dialog.show();
			    	 
					
				}
				else  //已经有了这个功能
				{
					int functionId = -1;
					try 
					{
						// A non-numeric id becomes -1, and nothing is opened.
						functionId = Integer.parseInt(toolObject.id);
					} catch (Exception e)
					 {
						e.printStackTrace();
						functionId = -1;
					 }
					if(functionId!=-1)
					{
						//跳转到对应的界面
						Intent intent = null;
						// Id 5 opens scores and id 2 opens majors; both may return null after a
						// toast. Id 3 opens campus life directly, and id 4 opens the gallery with
						// the university id. Any other id opens nothing.
						switch (functionId) 
						{
						case 5://大学录取分数线
							intent = enterScore();
							break;
							
						case 2://大学招生专业
							intent = openMajor();
							break;
						case 3://校园生活 -----
							MobclickAgent.onEvent(SchoolInfoActivity.this, "life");  //添加统计，校园生活
							this.openSchoolLife();
							break;
						case 4://大学风采 ---
							
							intent = new Intent(this,SchoolInfoBeautifulActivity.class);
							intent.putExtra(UNI_ID_FLAG, uni_id);	
							
							break;
						default:
							break;
						}
						if(intent!=null)
						this.startActivity(intent);
					}
				}
			}
			
		}
		//进入专业
		private Intent openMajor()
		  {
			 // Needs a loaded reply with a non-empty name. Otherwise it shows a server-failure
			 // toast and returns null, so the caller starts nothing.
			 Intent mIntent = null;
			 if(response == null)
			 {
				 ToastUtil.showText(getApplicationContext(), getResources().getString(R.string.inf_connect_server_fail), 1000);
			 }
			 else if(response.res == null)
			 {
				 ToastUtil.showText(getApplicationContext(), getResources().getString(R.string.inf_connect_server_fail), 1000);
			 }
			 else if(TextUtils.isEmpty(response.res.uni_name))
			 {
				 ToastUtil.showText(getApplicationContext(), getResources().getString(R.string.inf_connect_server_fail), 1000);
			 }
			 else
			 {
				 //统计
					 MobclickAgent.onEvent(SchoolInfoActivity.this, "major");  //添加统计，专业
				 mIntent = new Intent(SchoolInfoActivity.this,SchoolSpecialtyInfoActivity.class);
				 mIntent.putExtra(UNI_ID_FLAG, uni_id);	
				 mIntent.putExtra("UNI_NAME_FLAG", response.res.uni_name);
			 }
			 return mIntent;
		  }
		//进入录取分数
		private Intent enterScore()
		  {
			 // Applies the same checks as openMajor, but opens the score screen and counts a score
			 // event.
			 Intent mIntent = null;
			 if(response == null)
			 {
				 ToastUtil.showText(getApplicationContext(), getResources().getString(R.string.inf_connect_server_fail), 1000);
			 }
			 else if(response.res == null)
			 {
				 ToastUtil.showText(getApplicationContext(), getResources().getString(R.string.inf_connect_server_fail), 1000);
			 }
			 else if(TextUtils.isEmpty(response.res.uni_name))
			 {
				 ToastUtil.showText(getApplicationContext(), getResources().getString(R.string.inf_connect_server_fail), 1000);
			 }
			 else
			 {
				 //统计
					 MobclickAgent.onEvent(SchoolInfoActivity.this, "score");  //添加统计，分数
				  mIntent = new Intent(SchoolInfoActivity.this,SchoolScoreInfoActivity.class);
				 mIntent.putExtra(UNI_ID_FLAG, uni_id);	
				 mIntent.putExtra("UNI_NAME_FLAG", response.res.uni_name);
			 }
			 return mIntent;
		  }
		/**
		 * setResponse gives each group exactly one child holding the section text.
		 */
		class GroupItem {
			   String title;
			   List<ChildItem> items = new ArrayList<ChildItem>();
		}
		class ChildItem {
				String title;
				String hint;
		}
	
			
		/**
		 * Data must be given through setData before the adapter is attached, since every count and
		 * getter reads items directly.
		 */
		class mExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
			private List<GroupItem> items;

			private mExampleAdapter() {
			}

			public void setData(List<GroupItem> items)
			 {
				this.items = items;
			}

			@Override
			public ChildItem getChild(int groupPosition, int childPosition) {
				return items.get(groupPosition).items.get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public View getRealChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				
				
				// A new child view is inflated on every call. The text always comes from child 0,
				// which is the only child each group has. It passes through replyTextStyle and
				// then Html.fromHtml, and if styling throws, the raw text is rendered instead.
				View childView = View.inflate(getApplicationContext(), R.layout.view_search_history_item_schoolinfo,null);
				
				TextView tv = (TextView) childView.findViewById(R.id.tvName);
				
				String content = "";
				try {
					content = items.get(groupPosition).items.get(0).title;
					LogUtil.log(content);
					content = replyTextStyle(content);
				} catch (Exception e) 
				{
					content = items.get(groupPosition).items.get(0).title;
					e.printStackTrace();
				}
				tv.setText(Html.fromHtml(content));
				
				return childView;
			}

			@Override
			public int getRealChildrenCount(int groupPosition) {
				return items.get(groupPosition).items.size();
			}

			@Override
			public GroupItem getGroup(int groupPosition) {
				return items.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return items.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				
				// The pressed arrow is drawn only for an expanded group; collapsed groups keep the
				// layout's default icon.
				View groupView =  View.inflate(getApplicationContext(), R.layout.view_school_index_info_item,null);
				
				TextView tvItemTitle = (TextView) groupView.findViewById(R.id.tvTabName);
				ImageView ivItemArrow = (ImageView) groupView.findViewById(R.id.ivTabIcon);
				
				if(isExpanded)
				{
					ivItemArrow.setBackgroundResource(R.drawable.arrow_right_icon_pressed);
				}
				tvItemTitle.setText(items.get(groupPosition).title);
				return groupView;
				
			}

			@Override
			public boolean hasStableIds() {
				// Group and child ids are their positions, which stay fixed because the group list
				// is replaced as a whole with a new adapter on each reply.
				return true;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

		}
		class GroupHolder {
			TextView title;
		}
		class ChildHolder {
			TextView title;
			TextView hint;
		}
	
	
	
	
}
