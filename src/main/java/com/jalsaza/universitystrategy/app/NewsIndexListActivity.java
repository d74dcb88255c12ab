/*
 * Shows a paged news list for the one tab whose id arrives in the intent. Pulling down reloads
 * from offset 0, and pulling up continues from the current item count. Data flows from loadData to
 * the request callback, which checks the envelope, and then to setResponse, which parses the page,
 * appends it to mNews_list, notifies the adapter and switches between the list and the no-data
 * layout. The adapter reads mNews_list directly, and isLoading keeps a second request from
 * starting while one is in flight. Tapping any of the no-data views reloads the list. Tapping a
 * row opens BrowserActivity.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.NewsListResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.NewsIndexResModel.NewsItemModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻主页列表页
 * */
public class NewsIndexListActivity extends mBaseActivity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_news_list);
		super.onCreate(savedInstanceState);
		
		initLayout();
		initListener();
		initIntentData();
		// initIntentData must come before initData, since the first loadData formats the URL with
		// thisNewsTabID.
		initData();
	}
	
	public static String NEWSTABID_FLAG = "NEWSTABID_FLAG";
	/**传入的页卡编号，用于获取数据*/
	private String thisNewsTabID = "";
	/**初始化传入参数*/
	private void initIntentData() {
		thisNewsTabID = getIntent().getStringExtra(NEWSTABID_FLAG);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	PullToRefreshListView src_list;
	
	//初始化页面
	private void initLayout() {
		src_list =  (PullToRefreshListView) findViewById(R.id.src_list);
		// BOTH enables the pull-down and pull-up gestures handled in initListener.
		src_list.setMode(Mode.BOTH);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key's release is stopped here and never reaches super.dispatchKeyEvent, so the
		// activity's key-up handling never sees it; the press still passes through.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK &&event.getAction()==KeyEvent.ACTION_UP)
			return false;
		return super.dispatchKeyEvent(event);
	}
	
	//注册监听
	private void initListener() {
		findViewById(R.id.llNoData).setOnClickListener(this);
		findViewById(R.id.ivNoData).setOnClickListener(this);
		findViewById(R.id.tvNoDataLavel).setOnClickListener(this);
		findViewById(R.id.tvNoData).setOnClickListener(this);

		// Both gestures check isLoading, and loadData checks it again.
		src_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isLoading)
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isLoading)
				loadData(false);
			}
		});
	}

	private List<NewsItemModel> mNews_list;
	
	private mAdapter dataAdapter;
	
	/**初始化页面数据*/
	private void initData() {
		mNews_list = new ArrayList<NewsItemModel>();
		dataAdapter = new mAdapter();
		//加入动画
		ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(new SwingBottomInAnimationAdapter(dataAdapter));
		scaleAdapter.setAbsListView(src_list.getRefreshableView());
		src_list.setAdapter(scaleAdapter);
		loadData(true);
	}
	
	/**是否正在加载*/
	boolean isLoading = false;
	/**
	 * 加载页面数据
	 * @param isRefresh 是否需要刷新
	 * */
	final void loadData(boolean isRefresh) {
		if(!isLoading)
		{
		// The page value is an item offset, not a page number: with 20 items loaded, a pull-up
		// sends 20, and a refresh sends 0.
		int page = isRefresh?0:mNews_list.size();//让page自动累加刷新
		// The list is emptied when the request is made, not when the reply arrives, and the
		// adapter is notified at once.
		if(isRefresh){mNews_list.clear();dataAdapter.notifyDataSetChanged();}
		
		RequestManager.request(String.format(AppConstants.NEWS_LIST_URL,thisNewsTabID,page),new RequestCallback() {
			
			@Override
			public void onStart() {
				// A pull shows its own refreshing header, so the status-tip spinner appears only
				// for the first load or a no-data tap.
				if(src_list.getState()!=State.REFRESHING)getStatusTip().showProgress();
				// The guard relies on onStart being called, since loadData itself never sets the
				// flag.
				isLoading  = true;
			}
			
			@Override
			public void onResponse(String response) {
				InterfaceResponseBase re;
				try {
					re = gson.fromJson(response
							,InterfaceResponseBase.class);	
				} catch (Exception e) {
					ToastUtil.show(getApplicationContext(),R.string.info_json_error,1000);
					return;
				}
				
				if(re == null){
					ToastUtil.show(getApplicationContext(),R.string.info_json_error,1000);
					return;
				}
				
				// As in the envelope check elsewhere, any errcode but "0" shows errmsg, and
				// nothing is appended.
				if(!"0".equals(re.errcode)){//请求错误
					ToastUtil.showMessage(getApplicationContext(),re.errmsg,1000);
					return;
				}
				else{//没有错误
					try {
						// setResponse handles its own parse failures; any other exception there,
						// such as a missing res or a non-numeric total, shows a load-error toast
						// and the no-data layout.
						setResponse(response);
					} catch (Exception e) {
						ToastUtil.show(getApplicationContext(),R.string.info_loaddata_error,
								1000);
						onError();
					}
					
				}
			}
			
			@Override
			public void onFinsh() {
				// The pull header is closed and the flag cleared, so the next gesture can load.
				src_list.onRefreshComplete();
				getStatusTip().hideProgress();
				isLoading = false;
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a connection error only a toast appears; after a refresh the list stays
				// empty, since it was cleared when the request was made.
				ToastUtil.show(getApplicationContext(),R.string.connect_server_fail,1000);
			}
		});
		}
	}
	
	private NewsListResModel response;
	
	/**设置页面内容*/
	final void setResponse(String response) {
		try {
			this.response  = gson.fromJson(response
					,NewsListResModel.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(),R.string.info_json_error,1000);
			return;
		}
		
		// Items are appended, so a pull-up extends the list; after a refresh they fill the list
		// that was emptied earlier.
		this.mNews_list.addAll(this.response.res.news_list);
		dataAdapter.notifyDataSetChanged();//通知刷新ListView
	
		//判断数据是否全部加载
		if ( mNews_list.size() >= Integer
				.parseInt(this.response.res.total)) 
			ToastUtil.show(getApplicationContext(), R.string.info_nomore_string,
					1000);

		//判断是否显示无数据状态
		if (mNews_list.size() == 0) {
			// An empty result hides the list and shows the no-data layout, whose views reload when
			// tapped.
			src_list.setVisibility(View.GONE);
			findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
		} else {
			src_list.setVisibility(View.VISIBLE);
			findViewById(R.id.layoutNoData).setVisibility(View.GONE);
		}
	}

	/**加载数据发生错误*/
	final void onError() {
		// Failures while switching views are ignored.
		try {
			src_list.setVisibility(View.GONE);
			findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}
	
	/**适配器*/
	class mAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mNews_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return constants, so callers cannot use them for lookup;
			// getView reads mNews_list by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * The holder is stored in the row's tag, so a recycled row skips its findViewById lookups.
		 */
		class viewHolder{
			ImageView ivNews_img;
			TextView tvNews_name;
			TextView tvNews_intro;
			TextView tvNews_time;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parant) {
			viewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.activity_news_item, null);
				holder = new viewHolder();
				
				holder.ivNews_img = (ImageView) convertView.findViewById(R.id.ivNews_img);
				holder.tvNews_name = (TextView) convertView.findViewById(R.id.tvNews_name);
				holder.tvNews_intro = (TextView) convertView.findViewById(R.id.tvNews_intro);
				holder.tvNews_time = (TextView) convertView.findViewById(R.id.tvNews_time);
				
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			
			final NewsItemModel model = mNews_list.get(position);
			final String news_id = model.news_id;
			
			// The image call receives news_id and an 80dp size converted to pixels for this
			// device.
			AppUtils.loadImage(holder.ivNews_img,model.news_id,AppUtils.dip2px(80.0F, getApplicationContext()));

			holder.tvNews_name.setText(model.news_name);
			holder.tvNews_intro.setText(model.news_intro);
			holder.tvNews_time.setText(model.news_time);
			
			// The listener is replaced on every bind, so a recycled row opens the item it
			// currently shows, through the captured news_id.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(NewsIndexListActivity.this, BrowserActivity.class);
					
					// The detail URL is built from news_id at tap time.
					intent.putExtra("BROWSER_URL_INFO",String.format(AppConstants.URL_NEWS_DETAIL,news_id));
					
					intent.putExtra("SHARE_OPT_TYPE", 2);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are ignored, and only non-null ones are passed to the superclass.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llNoData:
		case R.id.ivNoData:
		case R.id.tvNoDataLavel:
		case R.id.tvNoData:
			// A tap on any of the four views gives a full refresh; loadData ignores taps while a
			// load is running.
			loadData(true);
			break;

		default:
			break;
		}
	}
	
	//反注册监听器
	private void unRegisterListener() {
		
		// Only these four click listeners are cleared; the refresh listener stays.
		findViewById(R.id.llNoData).setOnClickListener(null);
		findViewById(R.id.ivNoData).setOnClickListener(null);
		findViewById(R.id.tvNoDataLavel).setOnClickListener(null);
		findViewById(R.id.tvNoData).setOnClickListener(null);
		
	}

	@Override
	protected void onDestroy() {
		
		try {
			// Exceptions are swallowed so that super.onDestroy still runs.
			unRegisterListener();
		} catch (Exception e) {
		}
		
		super.onDestroy();
	}
}
