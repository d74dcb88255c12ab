/*
 * Searches community posts by a typed keyword and shows the results in a pull-to-refresh list. The
 * search button, a pull gesture or the retry view calls initNetData. It builds a paged URL from
 * the URL-encoded keyword, a start offset and the page size. It then sends that URL through
 * RequestManager, or, with no network, reads the cached response stored under that exact URL.
 * setNetResponse parses each response and either replaces the list (refresh) or appends to it
 * (load more), then updates the paging state in mNetRequestStateBean that pull-up reads to compute
 * the next offset. isLoading stops a second request while one is in flight.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.CommunityPostDetailActivity;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunitySeachPostResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.LoadingFailreViewProgrammer;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CommunitySearchPostActivity extends mBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,LoadingFailreViewProgrammer.OnLoadingFailreClickListener {
	private MyAppTitle mNewAppTitle;
	private EditText etKeyWord;
	private ImageView ivClearInput;
	PullToRefreshListView src_data;
	
    /**
     * Shared paging state: hasData records whether the last parsed page had rows, and requestCount
     * counts load-more pages since the last refresh, which resets it to 0.
     */
    NetRequestStateBean mNetRequestStateBean;
    /**
     * Backing list for MyAdapter; only setNetResponse changes it, and it always notifies the
     * adapter afterwards.
     */
    List<FeedBaseBean> communityList;
    private MyAdapter mAdapter;
    private  TextView tvEmptyContent;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_searchpost);
		// initLayout must run first, because initListener and initData use the views it looks up.
		initLayout();
		setMyAppTitle();
		initListener();
		initData();
	}
    
    /**
     * 设置App Title属性
     */
	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.setViewsVisible(false, true, true, false, true);
		mNewAppTitle.setAppTitle("查找帖子");
		mNewAppTitle.setAppBackground(true, AppConstants.TITLE_BAR_COLOR, 0);
		mNewAppTitle.setLeftButton(-1,-1, "返回");
		mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
			public void onLeftButton2Click(View view)
			{
				onBackPressed();
			}
		});
	}		
	
	private void initLayout(){
		src_data = (PullToRefreshListView) findViewById(R.id.lvSearchPost);
		etKeyWord = (EditText) findViewById(R.id.etKeyWord);
		ivClearInput = (ImageView) findViewById(R.id.ivClearInput);
		tvEmptyContent = (TextView) findViewById(R.id.tvEmptyContent);
	}
	
	private void initListener(){
		findViewById(R.id.tvBack).setOnClickListener(this);
		findViewById(R.id.tvSearchPost).setOnClickListener(this);
		ivClearInput.setOnClickListener(this);
		src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			public void onPullDownToRefresh(PullToRefreshBase pulltorefreshbase)
			{
				// Pull-down reloads from offset 0 as a refresh, without the progress tip.
				initNetData(true, false, 0);
			}

			public void onPullUpToRefresh(PullToRefreshBase pulltorefreshbase)
			{
				// -1 means no further page. With requestCount 0 after a refresh, the offset is
				// PAGE_SIZE; after one appended page it is 2 * PAGE_SIZE. If the last page was
				// empty, hasData is false, i stays -1 and no request is sent.
				int i = -1;
				if (mNetRequestStateBean.hasData)
				{
					i = (mNetRequestStateBean.requestCount + 1) * AppConstants.PAGE_SIZE;
				}
				if (communityList == null || i == -1)
				{
					// With no request to wait for, the indicator is still closed after one second
					// so the list leaves its refreshing state.
					src_data.postDelayed(new Runnable() {
						public void run() {
							src_data.onRefreshComplete();
						}
					}, 1000L);
					return;
				} else
				{
					initNetData(false, false, i);
					return;
				}
			}
		});
	}
	
	private void initData(){
		mNetRequestStateBean = new NetRequestStateBean();
		communityList = new ArrayList<FeedBaseBean>();
		mAdapter = new MyAdapter();
		src_data.setMode(PullToRefreshBase.Mode.BOTH);
        src_data.setAdapter(mAdapter);
        src_data.setOnItemClickListener(this);
	}
	
    /**
     * Set true in onStart and cleared in onErrorResponse and onFinsh; while it is true,
     * initNetData returns early.
     */
    boolean isLoading = false;
	/**
	 * hasRefresh replaces the list and shows the failure view on error; hasLoading shows the
	 * progress tip; start is the row offset sent to the server.
	 */
	final void initNetData(final boolean hasRefresh,final boolean hasLoading,int start){
		if(etKeyWord != null){
			String keyWord = etKeyWord.getText().toString();
			// Pull gestures reach here with untrimmed text, so only a truly empty field is
			// refused; the search button also rejects whitespace-only input.
			if(TextUtils.isEmpty(keyWord)){
				src_data.postDelayed(new Runnable() {
					public void run() {
						src_data.onRefreshComplete();
					}
				}, 1000);
				return;
			}
			if(isLoading){
				return;
			}
			String keyword2 = "";
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run.
			try {
				keyword2 = URLEncoder.encode(keyWord,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The same string is the cache key for putCache and getCache, so each keyword and
			// offset pair is cached separately.
			final String urlStr = String.format(AppConstants.URL_COMMUNITY_SEARCH_POST, keyword2,start,AppConstants.PAGE_SIZE);
			if(!AppUtils.isNetworkAvailable(getApplicationContext())){
				// Offline, the cached page stands in for the network response and no request is
				// made.
				loadDataByCache(urlStr, hasRefresh);
				return;
			}
			RequestManager.sendRequest(urlStr, new RequestCallback() {
			    public void onStart()
			    {
			        if (hasLoading)
			        {
			            getStatusTip().showProgress();
			        }
			        isLoading = true;
			    }

			    public void onResponse(String s)
			    {
			        InterfaceResponseBase interfaceresponsebase;
			        try
			        {
			            // Only the error fields are read here; setNetResponse parses the full
			            // result model again.
			            interfaceresponsebase = CommunitySearchPostActivity.gson.fromJson(s, InterfaceResponseBase.class);
			        }
			        catch (Exception exception)
			        {
			            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
			            return;
			        }
			        if (interfaceresponsebase == null)
			        {
			            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
			            return;
			        }
			        // "0" marks success, and only successful bodies are cached. A failure inside
			        // setNetResponse is shown as a toast, but the body is still cached.
			        if ("0".equals(interfaceresponsebase.errcode))
			        {
			            try
			            {
			                setNetResponse(s, hasRefresh);
			            }
			            catch (Exception exception1)
			            {
			                ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
			            }
			            // 缓存数据
			            try
			            {
			                CacheManager cachemanager = CacheManager.getInstance(getApplicationContext());
			                cachemanager.putCache(urlStr, s);
			                return;
			            }
			            catch (Exception exception2)
			            {
			                return;
			            }
			        } else
			        {
			            ToastUtil.show(getApplicationContext(), interfaceresponsebase.errmsg, 1000);
			            return;
			        }
			    }

			    public void onErrorResponse(VolleyError error)
			    {
			        // The failure view replaces the screen only on a refresh; a failed load-more
			        // keeps the rows already shown.
			        if (hasRefresh)
			        {
			            shouLoadingFailreView();
			        }
			        // Posted with runOnUiThread so the list view is only touched on the main
			        // thread.
			        runOnUiThread(new Runnable() {
			            public void run() {
			                src_data.onRefreshComplete();
			            }
			        });
			        isLoading = false;
			        ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
			    }

			    public void onFinsh()
			    {
			        getStatusTip().hideProgress();
			        isLoading = false;
			        runOnUiThread(new Runnable() {
			            public void run() {
			                src_data.onRefreshComplete();
			            }
			        });
			    }
			});
		}
	}
	
	/**
	 * Registers this activity so the retry action reaches onLoadingFailreClick.
	 */
	final void shouLoadingFailreView(){
		 getLoadingFailreView().setVisibility(View.VISIBLE);
		 getLoadingFailreView().setOnLoadingFailreClickListener(this);
	}
    
    /**
     * 加载帖子列表
     */
	private void loadDataByCache(String urlStr,final boolean hasFresh) {
		String resposeString = null;
		CacheManager inst = CacheManager.getInstance(getApplicationContext());
		resposeString = inst.getCache(urlStr);
		// A cache hit goes through the same setNetResponse as a live response. A miss shows the
		// failure view only on a refresh; a load-more miss changes nothing.
		if(!TextUtils.isEmpty(resposeString)){
			setNetResponse(resposeString,hasFresh);
		}else{
			if(hasFresh)shouLoadingFailreView();
		}
		// The refresh indicator is closed on both the hit and the miss path.
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						src_data.onRefreshComplete();
					}
				});
			}
		}.start();
	}
	
	final void setNetResponse(String response,boolean hasRefresh){
		CommunitySeachPostResponseModel searchResponse;
	    try {
	    	searchResponse = gson.fromJson(response, CommunitySeachPostResponseModel.class);
	    	// A null parse result returns without touching the list, paging state or adapter.
	    	if(searchResponse == null)return;
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}
	    	
    	// A null or empty page leaves the list as it was, even on refresh. In that case
    	// setNoPostSytle(false) hides the list and shows the empty text instead.
    	if(searchResponse.res != null && searchResponse.res.size() > 0){
    		if(hasRefresh){
    			communityList.clear();
    			communityList.addAll(searchResponse.res);
    		}else{
    			communityList.addAll(searchResponse.res);
    		}
    	}
    	
    	if(hasRefresh){
    		setNoPostSytle(searchResponse.res != null && searchResponse.res.size() > 0);
			if(searchResponse.res != null){
				// After a refresh with 0 rows, hasData becomes false, so the next pull-up closes
				// without a request.
				mNetRequestStateBean.hasData = searchResponse.res.size() > 0 ?true:false;
				mNetRequestStateBean.requestCount = 0;
			}
		}else{
			if(searchResponse.res != null){
				mNetRequestStateBean.hasData = searchResponse.res.size() > 0 ?true:false;
				// requestCount grows for every non-null page, empty ones included; an empty page
				// also sets hasData false, which stops further paging.
				mNetRequestStateBean.requestCount += 1;
			}
		}
    	mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 控制空帖子的样式
	 */
	private void setNoPostSytle(boolean hasPost){
    	if(hasPost){
    		tvEmptyContent.setVisibility(View.GONE);
    		src_data.setVisibility(View.VISIBLE);
    	}else{
    		tvEmptyContent.setVisibility(View.VISIBLE);
    		src_data.setVisibility(View.GONE);
    	}
    }
    
    private void hideSoftInput(){
    	if(etKeyWord != null){
    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(etKeyWord.getWindowToken(), 0);
    	}
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.ivClearInput:
			etKeyWord.setText("");
			break;
		case R.id.tvSearchPost:
			// Whitespace-only input is refused here, but initNetData sends the untrimmed text.
			if(TextUtils.isEmpty(etKeyWord.getText().toString().trim())){
				ToastUtil.show(CommunitySearchPostActivity.this, "请输入查询内容", 1000);
				return;
			}
			hideSoftInput();
			initNetData(true,true,0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's click position counts one row before the first item, so position 1 maps to
		// communityList index 0.
		int pos = position - 1;
		if(communityList == null || communityList.size() <= 0 || pos > (communityList.size() - 1)){
			return;
		}
		FeedBaseBean postModel = communityList.get(pos);
		// Rows without an id are not opened, because the detail screen is keyed by post_id.
		if(postModel == null || TextUtils.isEmpty(postModel.id))return;
		//点击进入查看该帖子详情
		MobclickAgent.onEvent(getApplicationContext(), "detail_thread");
		Intent intent = new Intent(CommunitySearchPostActivity.this, CommunityPostDetailActivity.class);
		intent.putExtra("post_id", postModel.id);
		intent.putExtra("post_title", postModel.content);
		// Both reply id extras get the literal string "zero".
		intent.putExtra("intentReplyId", "zero");
       	intent.putExtra("intentReplyReplyId", "zero");
		startActivity(intent);
	}
	
	@Override
	public void onLoadingFailreClick(int code) {
		switch (code) {
		// Only code 1 retries: it hides the failure view and reloads from offset 0 as a refresh
		// with the progress tip.
		case 1:
			getLoadingFailreView().setVisibility(View.GONE);
			initNetData(true,true,0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 排除所有的监听事件
	 */
	private void unRegisterListener(){
		findViewById(R.id.tvBack).setOnClickListener(null);
		findViewById(R.id.tvSearchPost).setOnClickListener(null);
	}
	
    /**
	 * 页面被销毁时调用
	 */
	@Override
	protected void onDestroy() {
		try {
			// Pending requests are dropped so no callback updates this activity after it is gone.
			// Exceptions are ignored so super.onDestroy always runs.
			RequestManager.cancelAll();
			unRegisterListener();
		} catch (Exception e) {}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Reads communityList directly, so its size and order match what setNetResponse built; getItem
	 * returns the position, not the bean.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return communityList.size();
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
			ViewHolder holder;
			// A new row inflates its layout once and keeps its TextViews in a ViewHolder tag;
			// recycled rows reuse them.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CommunitySearchPostActivity.this).inflate(R.layout.adapter_community_searchpost, null);
				holder.tvSearchContent = (TextView) convertView.findViewById(R.id.tvSearchContent);
				holder.tvSearchAttention = (TextView) convertView.findViewById(R.id.tvSearchAttention);
				holder.tvSearchReply = (TextView) convertView.findViewById(R.id.tvSearchReply);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			FeedBaseBean model = communityList.get(position);
			// A null entry leaves a recycled row showing its previous post's text.
			if(model != null){
				//帖子内容
				SpannableString content = AppUtils.getContentSpannable(CommunitySearchPostActivity.this, model.content, false);
				holder.tvSearchContent.setText(content);
				// Counts are joined as raw field values with fixed suffixes, so a missing count
				// appears as the field's default text.
				holder.tvSearchReply.setText(model.reply_num + "个回答");//回复数量
				holder.tvSearchAttention.setText(model.good_num + "人点赞");//点赞数
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tvSearchContent;//帖子内容
			TextView tvSearchReply;//回复数
			TextView tvSearchAttention;//点赞数
		}
	}
}
