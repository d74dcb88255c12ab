/*
 * Shows hot topics as three top images, a search box and a pull-to-refresh list. The list is
 * filled from a paged topic list fetched over HTTP or, when offline, from a cache keyed by the
 * request URL. Each parsed page lands in topics: on a fresh load the first three entries feed the
 * top images and the fifth supplies the search hint, while the adapter lists the rest from index 3
 * on. Pull-down reloads from offset 0, and pull-up appends the next page. Responses are used only
 * while the host activity reports index 1 as current.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.util.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.CommunityHotTopicActivity;
import com.jalsaza.universitystrategy.activity.CommunityHotTopicSearchActivity;
import com.jalsaza.universitystrategy.activity.CommunityTopicDetailActivity;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.CommSelectTopicModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SelectTopicModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.util.ContextHelper;
import com.jalsaza.universitystrategy.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ViewCommunityHotTopic extends LinearLayout implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private ImageView tabImage1;
	private ImageView tabImage2;
	private ImageView tabImage3;
	private EditText searchEdit;
	PullToRefreshListView listView;
	List<CommSelectTopicModel> topics;
	private TopicAdapter adapter;
	private Context context;
	private String searchHint = "";
	private TextWatcher searchWatcher;
	/**
	 * Paging state: requestCount counts the pages appended since the last fresh load, and hasData
	 * tells whether the last page had topics.
	 */
	NetRequestStateBean requestState;
	
	ContextHelper helper;
	private UserInfoModelNew userInfo;
	public ViewCommunityHotTopic(Context context) {
		this(context,null);
	}

	public ViewCommunityHotTopic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context);
	}

	public ViewCommunityHotTopic(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Order matters here. Views must be found before listeners are bound, and setupList issues the
	 * first request, which needs the adapter, the list and the requestState it creates.
	 */
	private void init(Context context){
		this.context = context;
		helper=new ContextHelper(context);
		inflate(context, R.layout.activity_community_hottopic, this);
		findViews();
		bindListeners();
		setupList();
	}
	
	private void findViews(){
		searchEdit = (EditText) findViewById(R.id.etKeyWord);
		listView = (PullToRefreshListView) findViewById(R.id.lvHotTopic);
		tabImage1 = (ImageView) findViewById(R.id.tab1);
		tabImage2 = (ImageView) findViewById(R.id.tab2);
		tabImage3 = (ImageView) findViewById(R.id.tab3);
	}
	
	private void bindListeners(){
		searchEdit.setOnClickListener(this);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestTopics(true,false,0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Appends only while requestCount is at most 5 and the last page was not empty.
				// Counts 0 to 5 request pages 1 to 6 past the first, so at most seven pages load.
				// After that, a pull just ends the refresh and sets hasData to false.
				if (requestState.requestCount <= 5&&requestState.hasData) {
					requestTopics(false,false,(requestState.requestCount + 1) * AppConstants.PAGE_SIZE);
				}else {
					requestState.hasData  = false;
					listView.onRefreshComplete();
				}
			}
		});
		searchEdit.addTextChangedListener(searchWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void setupList(){
		
		userInfo = SpUtils.getUserInfo();
		requestState = new NetRequestStateBean();
		topics = new ArrayList<CommSelectTopicModel>();
		adapter = new TopicAdapter();
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		requestTopics(true, true,0);
	}
	
	private boolean isCurrentTab(int currentTab){
		try {
			// Any failure, such as a host context that is not a CommunityHotTopicActivity, is
			// caught and counts as not current, so the callbacks drop their result.
			if ( ((CommunityHotTopicActivity)context).getCurrentIndex() == currentTab ) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	boolean loading = false;
	final void requestTopics(final boolean clear,final boolean firstLoad,int offset){
		// A call returns at once while loading is true; both callbacks set it back to false after
		// handling.
		if ( loading )
			return;
		// offset is the break_count (topics already loaded) and 30 the page size. The whole URL is
		// the cache key, so only an identical URL finds cached data.
		final String url = String.format(AppConstants.topicListUrl, offset,AppConstants.PAGE_SIZE,1,userInfo.user_id,AppUtils.computeUserToken(userInfo.user_id));
		// Offline, the list comes only from a cache entry saved under this exact URL, and the
		// refresh indicator is closed immediately.
		if(!AppUtils.isNetworkConnected()){
			loadCachedTopics(url, clear);
			listView.onRefreshComplete();
		}else {
			HttpUtils.getInstance().request(url, new ResponseListener(){

				@Override
				public void onResponse(String response) {
					// When the host is on another tab, the response is dropped before anything
					// else runs.
					if ( !isCurrentTab(1) )
						return;
					listView.onRefreshComplete();
					// Only the first load, made from setupList, is cached, together with the save
					// time that loadCachedTopics later checks for expiry.
					if ( firstLoad ) {
						InterfaceCacheDao.getInstance().saveJson(url, response);
						PreferenceUtil.commitLong("cache_date_4_1_topic_hot_list", System.currentTimeMillis());
					}
					parseTopics(response, clear);
					loading = false;
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					if ( !isCurrentTab(1) )
						return;
					// An error stops further pull-up paging until a reload brings data.
					requestState.hasData  = false;
					listView.onRefreshComplete();
					loading = false;
					// The empty state is shown only when no page has been appended since the last
					// fresh load.
					if( requestState.requestCount == 0 ){
						showEmpty();
					}
				}
			});
		}
	}
	
	final void showEmpty(){
		
	}
	
	private void loadCachedTopics(final String url,final boolean clear){
		String cache_response = InterfaceCacheDao.getInstance().getJson(url);
		// A missing or empty entry shows the empty state only for a reload, not for an append.
		if ( !TextUtils.isEmpty(cache_response) ) {
			parseTopics(cache_response, clear);
		} else {
			if ( clear ) {
				showEmpty();
			}
		}

		// 后台清理过期的缓存
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					// Runs after the cache was already parsed, so an expired entry is still shown
					// this once, and a stored time of 0 means there is nothing to expire. More
					// than three days by AppUtils.daysOfTwo blanks the entry for this URL and
					// resets the time to 0.
					long last_cache_date = PreferenceUtil.getLong("cache_date_4_1_topic_hot_list", 0);
					if ( last_cache_date != 0 ) {
						int days = AppUtils.daysOfTwo(last_cache_date, System.currentTimeMillis());
						if ( days > 3) {
							InterfaceCacheDao.getInstance().saveJson(url, "");
							PreferenceUtil.commitLong("cache_date_4_1_topic_hot_list", 0);	
						}
					}
				} catch (Exception e) {e.printStackTrace();}
			}
		
		});
		thread.start();
	}
	
	final void parseTopics(final String response,final boolean clear){
		SelectTopicModel models;
		try {
			Gson gson = new GsonBuilder().create();
			models = gson.fromJson(response, SelectTopicModel.class);
		} catch (Exception e) {
			ToastUtil.show(getContext().getApplicationContext() ,R.string.info_json_error,1000);
			return;
		}
		if(models==null) return;
		
		// A null res changes nothing. A fresh load with results replaces topics and refreshes the
		// top images and the hint. An empty fresh load keeps the old topics but still resets the
		// count and marks that there is no more data.
		if (models.res!= null) {
			if (models.res.size()>0){
				if (clear) {
					topics.clear();
					bindTopImages(models.res);
					showSearchHint(models.res);
				}
				topics.addAll(models.res);
			}
			// clear resets requestCount to 0, and each appended page adds 1. The next page starts
			// after requestCount + 1 pages of 30 topics.
			if (clear) {
				requestState.hasData  = models.res.size()>0;
				requestState.requestCount = 0;
			}else {
				requestState.hasData  = models.res.size()>0;
				requestState.requestCount += 1;
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void showSearchHint(List<CommSelectTopicModel> data){
		// Needs at least five topics. The hint is the title of the fifth one and is also passed to
		// the search screen.
		if ( data == null || data.size() < 5 )
			return;
		if (data.get(4) != null) {
			searchHint = data.get(4).title;
			searchEdit.setHint(searchHint);
		}
	}
	
	class TopicAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The first three topics appear as top images, so the list has size - 3 rows: 10
			// topics give 7 rows, and 3 or fewer give none.
			int count = 0;
			if (topics == null) {
				count =0;
			}else if(topics.size()<=3){
				count = 0;
			}else if (topics.size()>3) {
				count = topics.size()-3;
			}
			return count >= 0 ? count : 0;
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
			ViewHolder viewHolder;
			if (convertView ==null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_community_hottopic, null);
				viewHolder.numText = (TextView) convertView.findViewById(R.id.tvTopicNum);
				viewHolder.contentText = (TextView) convertView.findViewById(R.id.tvTopicContent);
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.tvTopicTitle);
				viewHolder.headImage = (ImageView) convertView.findViewById(R.id.ivHeadView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row position 0 shows topics[3]. The placeholder is set before loading so a recycled
			// row never keeps the previous topic's image, and a topic with no img keeps the
			// placeholder.
			CommSelectTopicModel model = topics.get(position+3);
			BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.empty_photo);
			viewHolder.headImage.setImageBitmap(AppUtils.roundCorner(bd.getBitmap(), 10));
			if (model != null) {
				viewHolder.numText.setText(model.join_num+"人");
				viewHolder.contentText.setText(model.desc);
				viewHolder.titleText.setText("#"+model.title+"#");
				if(!TextUtils.isEmpty(model.img)){
					String url = AppConstants.imageBaseUrl+model.img;
					AppUtils.loadRoundImage(AppUtils.dpToPx(50), viewHolder.headImage, url, 10);
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView numText;
			TextView titleText;
			TextView contentText;
			ImageView headImage;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etKeyWord:
			Intent searchIntent = new Intent(getContext(), CommunityHotTopicSearchActivity.class);
			searchIntent.putExtra("seachHint", searchHint);
			// Sends the whole loaded list, top topics included, together with the current hint.
			searchIntent.putParcelableArrayListExtra("data",(ArrayList<? extends Parcelable>) topics);
			getContext().startActivity(searchIntent);
			break;
			
		default:
			break;
		}
	}
	
	
	private void bindTopImages(List<CommSelectTopicModel> data){
		// Needs at least three topics. A slot whose topic has no img keeps its earlier image and
		// listener.
		if ( data == null || data.size() < 3)
			return;
		for (int i = 0; i < 3; i++) {
			CommSelectTopicModel topic = data.get(i);
			if ( !TextUtils.isEmpty(topic.img)) {
				switch (i) {
				case 0:{
					AppUtils.loadImage(tabImage1, topic.img);
					tabImage1.setOnClickListener(new TopImageClickListener(topic, 0));
				}break;
				case 1:{
					AppUtils.loadImage(tabImage2, topic.img);
					tabImage2.setOnClickListener(new TopImageClickListener(topic, 1));
				}break;
				case 2:{
					AppUtils.loadImage(tabImage3, topic.img);
					tabImage3.setOnClickListener(new TopImageClickListener(topic, 2));
				}break;
				default:
					break;
				}
			}
		}
	}
	
	class TopImageClickListener implements View.OnClickListener {
		
		private CommSelectTopicModel topic;
		private int index = -1;
		
		public TopImageClickListener(CommSelectTopicModel topic,int index) {
			this.topic = topic;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			// The per-slot analytics event is sent even when the topic has no id and nothing
			// opens.
			case 0: MobclickAgent.onEvent(getContext().getApplicationContext(), "topic_uni"); break;
			case 1: MobclickAgent.onEvent(getContext().getApplicationContext(), "topic_major");break;
			case 2: MobclickAgent.onEvent(getContext().getApplicationContext(), "topic_volunteer");break;
			default:break;
			}
			if (topic == null || TextUtils.isEmpty(topic.id))
			{
				return;
			}else {
				MobclickAgent.onEvent(getContext().getApplicationContext(), "topic_detail");
				Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
				intent.putExtra("subject_id",topic.id);
				intent.putExtra("subject_title", topic.title);
				getContext().startActivity(intent);
			}
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(topics==null) return;
		// List positions count one header row before the data, so position 1 maps to topics[3],
		// matching the adapter's offset. Indexes past the end are ignored.
		int index = (position - 1)+3;
		if ( index >=topics.size() )
			return;
		CommSelectTopicModel topic = topics.get(index);
		if (  topic == null ) 
			return;
		Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
		intent.putExtra("subject_id", topic.id);
		intent.putExtra("subject_title", topic.title);
		getContext().startActivity(intent);
	}
	
	private void clearListeners() {
		if (searchEdit != null) {
			searchEdit.setOnClickListener(null);
			searchEdit.removeTextChangedListener(searchWatcher);
		}
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// Removing before adding keeps exactly one registration of the watcher, which
		// onDetachedFromWindow removed.
		if (searchEdit != null && searchWatcher != null) {
			searchEdit.removeTextChangedListener(searchWatcher);
			searchEdit.addTextChangedListener(searchWatcher);
		}
	}
	
	@Override
	protected void onDetachedFromWindow(){
		// Cancels HTTP requests under the tag toString() and unhooks the search box. Errors are
		// caught, so super.onDetachedFromWindow still runs.
		try {
			HttpUtils.getInstance().cancelRequests(toString());
			clearListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDetachedFromWindow();
	}

}
