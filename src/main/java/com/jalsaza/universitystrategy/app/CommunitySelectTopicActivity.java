/*
 * Lets the user pick a community topic from a paged list and hands it back to the calling
 * activity. onCreate binds views and listeners, then loads the first page through initNetData.
 * Pull-down reloads from offset 0 and pull-up appends from the current list size, going to either
 * the topic list request or the keyword search request depending on hasClickSearch. Both request
 * paths share isLoading as a guard and parse results through setNetResponse into communityList,
 * which MyAdapter renders. Each successful response is cached under its URL so it can be replayed
 * when offline, and tapping a row returns the topic id and title through setResult.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunitySelectTopicModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunitySelectTopicResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.LoadingFailreViewProgrammer;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CommunitySelectTopicActivity extends mBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		LoadingFailreViewProgrammer.OnLoadingFailreClickListener {
	private EditText etKeyWord;
	PullToRefreshListView src_data;
	private MyAdapter mAdapter;
	private TextView tvEmptyData;
	/**
	 * Set true in a request's onStart and false in onErrorResponse or onFinsh; while it is true,
	 * both initNetData and initSearchData return at once, so pull gestures cannot start an
	 * overlapping load.
	 */
	boolean isLoading = false;
	/**
	 * Chooses which request the pull gestures repeat. It is set once a search finishes or is
	 * served offline, and nothing in this class sets it back to false, so later refreshes keep
	 * searching with the current text of etKeyWord.
	 */
	boolean hasClickSearch = false;

	/**
	 * Backing list for MyAdapter; its size doubles as the offset for the next page.
	 */
	private List<CommunitySelectTopicModel> communityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_selecttopic);
		initLayout();
		initListener();
		initData();
	}

	private void initLayout() {
		this.etKeyWord = (EditText) findViewById(R.id.etKeyWord);
		this.src_data = (PullToRefreshListView) findViewById(R.id.lvSelectTopic);
		this.tvEmptyData = (TextView) findViewById(R.id.tvEmptyData);
	}

	private void initListener() {
		findViewById(R.id.ivClearInput).setOnClickListener(this);
		findViewById(R.id.tvSearch).setOnClickListener(this);
		this.src_data
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!hasClickSearch) {
							initNetData(true, false);
						} else {
							initSearchData(true, false);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!hasClickSearch) {
							initNetData(false, false);
						} else {
							initSearchData(false, false);
						}
					}
				});

		this.etKeyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				s.length();
			}
		});
	}

	private void initData() {
		this.communityList = new ArrayList<CommunitySelectTopicModel>();

		this.mAdapter = new MyAdapter();
		// BOTH enables pull-down, which reloads from the start, and pull-up, which appends the
		// next page.
		src_data.setMode(PullToRefreshBase.Mode.BOTH);
		src_data.setAdapter(mAdapter);
		src_data.setOnItemClickListener(this);
		initNetData(true, true);
	}

	/**
	 * isHeader chooses between a fresh load from offset 0 that replaces communityList and an
	 * append that starts at the current list size; showProgress only controls the status tip.
	 */
	final void initNetData(final boolean isHeader, final boolean showProgress) {
		if (isLoading) {
			return;
		}

		// Paging is offset based with a page size of 30: after two pages the list holds 60 items,
		// so the next pull-up requests offset 60.
		int mPageNo = 0;
		if (isHeader) {
			mPageNo = 0;
		} else {
			if (communityList != null) {
				mPageNo = communityList.size();
			}
		}
		final String url = String.format(AppConstants.topicListUrl, mPageNo, 30,
				0, mUserInfo.user_id,
				AppUtils.getUserToken(mUserInfo.user_id));
		// When offline, the response cached under this exact URL is replayed instead, so only a
		// page fetched earlier with the same offset, user and token can be found.
		// onRefreshComplete is posted to the list so the indicator resets after the gesture has
		// been handled.
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			loadDataByCache(url, isHeader);
			src_data.post(new Runnable() {
				@Override
				public void run() {
					src_data.onRefreshComplete();
				}
			});
			return;
		}

		RequestManager.sendRequest(url,
				new RequestCallback() {

					@Override
					public void onStart() {
						if (showProgress) {
							getStatusTip().show();
						}
						isLoading = true;
					}

					@Override
					public void onResponse(String response) {
						// The body is first parsed only as the shared envelope to check errcode;
						// any other errcode shows the server's errmsg and leaves the current list
						// as it is.
						InterfaceResponseBase result = null;
						try {
							result = gson.fromJson(response,
									InterfaceResponseBase.class);
						} catch (Exception e) {
							ToastUtil.show(getApplicationContext(),
									R.string.info_json_error, 1000);
							return;
						}
						if (result == null) {
							ToastUtil.show(getApplicationContext(),
									R.string.info_json_error, 1000);
							return;
						}
						if (!"0".equals(result.errcode)) {
							ToastUtil
									.show(getApplicationContext(), result.errmsg, 1000);
							return;
						} else {
							// Parsing and caching sit in separate try blocks, so a failure while
							// building the list does not stop the raw response from being cached.
							try {
								setNetResponse(response, isHeader);
							} catch (Exception e) {
								ToastUtil.show(
										getApplicationContext(),
										R.string.info_loaddata_error, 1000);
							}
							try {
								CacheManager cacheManager = CacheManager
										.getInstance(getApplicationContext());
								cacheManager.putCache(url, response);
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						ToastUtil
								.show(getApplicationContext(),
										R.string.connect_server_fail, 1000);
						CommunitySelectTopicActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
						// The failure view is offered only for first-page loads; a failed pull-up
						// only shows the toast.
						if (isHeader && isHeader) {
							shouLoadingFailreView();
						}
					}

					@Override
					public void onFinsh() {
						getStatusTip().dismiss();
						isLoading = false;
						// The list view is touched through runOnUiThread because this callback
						// does not assume it runs on the UI thread.
						CommunitySelectTopicActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								src_data.onRefreshComplete();
							}
						});
					}
				});
	}

	/**
	 * Wires the failure view's retry click back to onLoadingFailreClick.
	 */
	final void shouLoadingFailreView() {
		getLoadingFailreView().bindListeners();
		getLoadingFailreView().context.setOnLoadingFailreClickListener(this);
	}

	private void loadDataByCache(String url, boolean isHeader) {
		CacheManager mCacheManager = CacheManager.getInstance(getApplicationContext());
		String response = mCacheManager.getCache(url);
		// A missing or empty cache entry counts as no data, and only a first-page load then shows
		// the failure view.
		if (!TextUtils.isEmpty(response)) {
			setNetResponse(response, isHeader);
		} else {
			if (isHeader && isHeader) {
				shouLoadingFailreView();
			}
		}
	}

	/**
	 * Follows the same flow as initNetData but builds the search URL from the untrimmed text of
	 * etKeyWord, so pull gestures reuse whatever is typed at that moment.
	 */
	final void initSearchData(final boolean isHeader, final boolean showProgress) {
		if(etKeyWord == null){
			return;
		}
		final String key = etKeyWord.getText().toString();
		if (isLoading) {
			return;
		}
		
		int mPageNo = 0;
		if (isHeader) {
			mPageNo = 0;
		} else {
			if (communityList != null) {
				mPageNo = communityList.size();
			}
		}
		// The keyword is URL-encoded as UTF-8 before it is formatted in; if encoding throws, an
		// empty keyword is sent.
		String ekeyword = "";
		try {
			ekeyword = URLEncoder.encode(key, "utf-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String mUrl = String.format(AppConstants.searchTopicUrl,mPageNo,30,ekeyword);
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			loadDataByCache(mUrl, isHeader);
			// Marked as a search even when offline, so later pulls stay in search mode.
			hasClickSearch = true;
			src_data.post(new Runnable() {
				@Override
				public void run() {
					src_data.onRefreshComplete();
				}
			});
			return;
		}
		

		RequestManager.sendRequest(mUrl,
				new RequestCallback() {

					@Override
					public void onStart() {
						if (showProgress) {
							getStatusTip().show();
						}
						isLoading = true;
					}

					@Override
					public void onResponse(String response) {
						InterfaceResponseBase result = null;
						try {
							result = gson.fromJson(response,
									InterfaceResponseBase.class);
						} catch (Exception e) {
							ToastUtil.show(getApplicationContext(),
									R.string.info_json_error, 1000);
							return;
						}
						if (result == null) {
							ToastUtil.show(getApplicationContext(),
									R.string.info_json_error, 1000);
							return;
						}
						if (!"0".equals(result.errcode)) {
							ToastUtil
									.show(getApplicationContext(), result.errmsg, 1000);
							return;
						} else {
							try {
								setNetResponse(response, isHeader);
							} catch (Exception e) {
								ToastUtil.show(
										getApplicationContext(),
										R.string.info_loaddata_error, 1000);
							}
							try {
								CacheManager cacheManager = CacheManager
										.getInstance(getApplicationContext());
								cacheManager.putCache(mUrl, response);
							} catch (Exception e) {
							}
						}
					}

					// Unlike the topic list path, a failed search never shows the failure view.
					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						ToastUtil
								.show(getApplicationContext(),
										R.string.connect_server_fail, 1000);

						CommunitySelectTopicActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}

					@Override
					public void onFinsh() {
						// Set when the search request ends, so the pulls that follow continue the
						// search.
						hasClickSearch = true;
						getStatusTip().dismiss();
						isLoading = false;
						CommunitySelectTopicActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								src_data.onRefreshComplete();
							}
						});
					}
				});
	
	}
	/**
	 * Parses the full response model and merges result.res into communityList; a null res leaves
	 * both the list and the hint untouched.
	 */
	final void setNetResponse(String response, boolean isHeader) {
		CommunitySelectTopicResponseModel result = null;
		try {
			result = gson.fromJson(response,
					CommunitySelectTopicResponseModel.class);
		} catch (Exception e) {
			ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
			return;
		}

		if (result == null) {
			return;
		}

		if (result.res != null) {
			// A fresh load replaces the list and an append adds to its end. An empty page shows
			// the empty text only on a fresh load, so running out of pages on pull-up keeps the
			// existing rows.
			if (result.res.size() > 0) {
				setEmtpyStyle(false);
				if (isHeader) {
					communityList.clear();
				}
				communityList.addAll(result.res);
			} else {
				if (isHeader) {
					setEmtpyStyle(true);
				}
			}
			mAdapter.notifyDataSetChanged();
			updateHint(result.res);
		}
	}

	/**
	 * Builds the search box hint from the fifth topic of the latest page; a page with fewer than
	 * five items leaves the previous hint in place.
	 */
	private void updateHint(List<CommunitySelectTopicModel> res) {
		String tHint = "大家都在搜索~";
		if(res == null){
			return;
		}
		if(res.size()>=5){
			CommunitySelectTopicModel mModel = res.get(4);//取热门词汇
			if(mModel!=null){
				tHint += mModel.title;
				etKeyWord.setHint(tHint);
			}
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return communityList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the model; the code here reads communityList
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						CommunitySelectTopicActivity.this).inflate(
						R.layout.adapter_community_selecttopic, null);
				mViewHolder.tvTopicTitle = (TextView) convertView
						.findViewById(R.id.tvTopicTitle);
				mViewHolder.ivHeadView = (ImageView) convertView
						.findViewById(R.id.ivHeadView);
				mViewHolder.tvAttention = (TextView) convertView
						.findViewById(R.id.tvAttention);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// The rounded placeholder is set on every bind, so a recycled row does not keep the
			// previous topic's picture when this topic has no img.
			BitmapDrawable drawable_default = (BitmapDrawable) getResources()
					.getDrawable(R.drawable.empty_photo);
			mViewHolder.ivHeadView.setImageBitmap(AppUtils.toRoundCorner(
					drawable_default.getBitmap(), 10.0F));

			if (communityList != null) {
				CommunitySelectTopicModel mModel = communityList.get(position);
				if (mModel != null) {
					mViewHolder.tvTopicTitle.setText("#"+mModel.title+"#");
				}
				
				if (!TextUtils.isEmpty(mModel.img)) {
					// The image URL is imageBaseUrl followed by img, loaded at 50dp converted to
					// pixels with a corner radius of 10.
					String path = AppConstants.imageBaseUrl + mModel.img;
					AppUtils.loadImage(AppUtils.dip2px(50.0F, CommunitySelectTopicActivity.this), mViewHolder.ivHeadView, path,
							10);
				}
				
				mViewHolder.tvAttention.setText(mModel.join_num+"人关注");
			}
			return convertView;
		}

		class ViewHolder {
			ImageView ivHeadView;
			TextView tvAttention;
			TextView tvTopicTitle;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is shifted down by one before indexing communityList, so position 1
		// selects element 0.
		position--;
		if (communityList != null) {
			CommunitySelectTopicModel mModel = communityList.get(position);
			if (mModel != null) {
				Intent mIntent = new Intent();
				mIntent.putExtra("subjectId", mModel.id);
				mIntent.putExtra("subjectTitle", mModel.title);
				// The caller receives result code 100 with the extras subjectId and subjectTitle.
				setResult(100, mIntent);
				finish();
			}
		}
	}

	private void hideSoftInput() {
		if (etKeyWord != null) {
			InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(etKeyWord.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClearInput:
			if (etKeyWord != null) {
				etKeyWord.setText("");
			}
			break;
		case R.id.tvSearch:
			// Empty or whitespace-only input is rejected with a toast, and no request is sent.
			String key = etKeyWord.getText().toString().trim();
			if (TextUtils.isEmpty(key)) {
				ToastUtil.show(this, "请输入查询内容", 1000);
				return;
			}
			MobclickAgent.onEvent(getApplicationContext(), "search_topic");
			hideSoftInput();
			// A search click always starts from offset 0 and replaces the list.
			initSearchData(true, true);
			break;

		default:
			break;
		}
	}

	/**
	 * Switches between the empty text and the list so that exactly one of them is visible.
	 */
	private void setEmtpyStyle(boolean isEmpty) {
		if (isEmpty) {
			this.tvEmptyData.setVisibility(View.VISIBLE);
			this.src_data.setVisibility(View.GONE);
		} else {
			this.tvEmptyData.setVisibility(View.GONE);
			this.src_data.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadingFailreClick(int sign) {
		switch (sign) {
		// Sign 1 retries the first page of the topic list, never the search.
		case 1:
			getLoadingFailreView().findViews();
			initNetData(true, true);
			break;
		}
	}

	private void unRegisterListener() {
		if (this.etKeyWord != null) {
			this.etKeyWord.addTextChangedListener(null);
		}
		findViewById(R.id.ivClearInput).setOnClickListener(null);
		findViewById(R.id.tvSearch).setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		try {
			// Pending requests are cancelled before the screen is torn down; any exception here is
			// swallowed so that super.onDestroy still runs.
			RequestManager.cancelAll();
			unRegisterListener();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}
}
