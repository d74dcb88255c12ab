/*
 * Shows a paged list of lesson items in a RecyclerView wrapped by a swipe refresh/load-more
 * layout. Data arrives in two ways. showLessons takes an already-loaded LessonsIndex and binds it
 * after a 600 ms delay. requestLessons fetches a page of 10 from the network or from the JSON
 * cache and hands it to renderLessons. Both paths share lessonList and lessonsAdapter, creating
 * the adapter on first use and only notifying it afterwards, while firstLoad, pageOffset and
 * noMoreData carry state between the swipe callbacks and requestLessons.
 */
package com.jalsaza.universitystrategy.essay;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.LessonsActivity;
import com.jalsaza.universitystrategy.adapter.LessonListAdapter;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.LessonsModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SkuModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;

/**
 * 我的课程
 */
public class LessonsFragment extends BasePresenter implements OnRefreshListener, OnLoadMoreListener {
	private RecyclerView recyclerView;
	private ViewPager viewPager;
	private SwipeToLoadLayout refreshLayout;
	/**
	 * Stays true until renderLessons accepts a non-empty page; while it is true, requestLessons
	 * goes to the network even when isCharge is set.
	 */
	private boolean firstLoad = true;//第一次进来的时候加载默认数据
	private int pageOffset;
	private String categoryId;//分类
	private String sortKey;//排序
	private LessonListAdapter lessonsAdapter;
	private ArrayList<SkuModel> lessonList;
	/**
	 * Both are read once when the presenter is built, so every request URL carries the user id and
	 * token from that moment.
	 */
	private final String userId = SpUtils.getUserInfo().user_id;
	private final String userToken = AppUtils.computeUserToken(userId);
	/**
	 * Set by an empty successful page and cleared by a non-empty one; onLoadMore does not request
	 * while it is true.
	 */
	private boolean noMoreData;
	private TextView emptyView;
	public LessonsFragment(LessonsActivity activity,ViewPager viewPager) {
		super(activity);
		this.viewPager = viewPager;
	}

	@Override
	public void createView(ViewGroup container) {
		view = LayoutInflater.from(activity).inflate(R.layout.view_user_mypost_list, container, false);
		initView();
	}

	private void initView() {
		// createView inflates the layout into the pager and calls back into this method, so the
		// lookups below have a view to search.
		if (view == null)
			createView(viewPager);
		refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
		emptyView = (TextView) view.findViewById(R.id.tv_nodata);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
		recyclerView = (RecyclerView) view.findViewById(R.id.lv_mypost_list);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		recyclerView.setPadding(0, 0, 0, 0);
		recyclerView.setClipToPadding(false);
		recyclerView.setBackgroundColor(CommonUtils.getAppColor(R.color.color_f4f4f4));
		recyclerView.setLayoutManager(new MyLinearLayoutManager(activity));
	}

	@Override
	public void init() {
	}

	/**
	 * Replaces lessonList with the index data at once but binds the adapter 600 ms later on the
	 * presenter's handler; the runnable checks lessonsAdapter when it runs, so an adapter created
	 * meanwhile by renderLessons is reused rather than replaced.
	 */
	public void showLessons(final LessonsModel.LessonsIndex lessonsIndex){
		if (recyclerView == null){
			initView();
		}
		if (lessonList == null) {
			lessonList = new ArrayList<>(lessonsIndex.data);
		}else {
			lessonList.clear();
			lessonList.addAll(lessonsIndex.data);
		}
		int delyTime = 600;
		new PresenterHandler(this).postDelayed(new Runnable() {
			@Override
			public void run() {
				recyclerView.requestFocus();
				if (lessonsAdapter == null) {
					lessonsAdapter = new LessonListAdapter(activity, lessonList);
					lessonsAdapter.setHeadPages(lessonsIndex.lbt);
					recyclerView.setAdapter(lessonsAdapter);
				} else {
					lessonsAdapter.setHeadPages(lessonsIndex.lbt);
					lessonsAdapter.notifyDataSetChanged();
				}
			}
		},delyTime);
	}

	public void setCategory(String categoryId,String sortKey){
		this.categoryId = categoryId;
		this.sortKey = sortKey;
	}

	public void requestLessons(String categoryId,String sortKey, final boolean isRefresh,boolean isCharge) {
		this.categoryId = categoryId;
		this.sortKey = sortKey;
		// Page size is 10. A refresh gives offset 0, and each load-more adds 10 (10, 20, ...). A
		// failed request restores the previous offset.
		final int previousOffset = pageOffset;
		pageOffset = isRefresh ? 0 : pageOffset + 10;
		final String url = HttpUtils.formatUrl(AppConstants.LESSONS_URL, userId, userToken, categoryId, pageOffset, 10, sortKey);
		// Cached JSON is written only for refresh responses and is keyed by the full URL, offset
		// included; the cache branch always renders as a refresh, replacing the list.
		if (!firstLoad && isCharge){
			loadFromCache(url);
		}else{
			HttpUtils.getInstance().request(url, new ResponseListener() {
				@Override
				public void onResponse(String response) {
					CommonUtils.stopRefreshing(refreshLayout);
					renderLessons(response, isRefresh);
					// Only first pages are stored, so the cache holds them under the offset-0 URL.
					if (isRefresh) {
						InterfaceCacheDao.getInstance().saveJson(url, response);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					pageOffset = previousOffset;
					CommonUtils.showErrorTip(activity, R.string.has_no_network);
					CommonUtils.stopRefreshing(refreshLayout);
				}
			}).setTag(toString());
		}
	}

	private void renderLessons(String json, boolean isRefresh) {
		LessonsModel model = HttpUtils.fromJson(json, LessonsModel.class);
		// An unparsable body or one without res shows the JSON error tip and leaves the list and
		// adapter as they were.
		if (model == null || model.res == null) {
			CommonUtils.showErrorTip(activity, R.string.info_json_error);
			return;
		}
		if ("1".equals(model.state)) {
			// An empty page marks the end of data; on a refresh it also swaps the list for the
			// empty text, while on load-more the shown rows stay.
			if (AppUtils.isCollectionEmpty(model.res.data)) {
				noMoreData = true;
				if (isRefresh) {
					emptyView.setText("还没有课程哦");
					CommonUtils.showView(emptyView);
					CommonUtils.hideView(refreshLayout);
				}
				return;
			}
			CommonUtils.showView(refreshLayout);
			CommonUtils.hideView(emptyView);
			noMoreData = false;
			firstLoad = false;
			// The same list instance is kept and filled in place, since the adapter was
			// constructed from it.
			if (lessonList != null && isRefresh) {
				lessonList.clear();
			}
			if (lessonList == null) {
				lessonList = new ArrayList<>(model.res.data);
			} else {
				lessonList.addAll(model.res.data);
			}
			if (lessonsAdapter == null) {
				lessonsAdapter = new LessonListAdapter(activity, lessonList);
				lessonsAdapter.setHeadPages(model.res.lbt);
				recyclerView.setAdapter(lessonsAdapter);
			} else {
				if (isRefresh) {
					lessonsAdapter.notifyDataSetChanged();
					lessonsAdapter.resetPosition();
				} else {
					// Finds where the new rows start: 10 rows plus 10 new gives size 20 and start
					// 20 - 10 = 10, or 11 when this response carries lbt pages, which shift the
					// rows by one.
					if (AppUtils.isCollectionEmpty(model.res.lbt)) {
						lessonsAdapter.notifyItemRangeInserted(lessonList.size() - model.res.data.size(), model.res.data.size());
					} else {
						lessonsAdapter.notifyItemRangeInserted(lessonList.size() - model.res.data.size() + 1, model.res.data.size());
					}
				}
			}
		} else {
			CommonUtils.showErrorTip(activity, model.errmsg);
		}
	}

	private void loadFromCache(String url) {
		String responseJson = InterfaceCacheDao.getInstance().getJson(url);
		// Always rendered as a refresh, so the cached page replaces whatever rows are shown.
		renderLessons(responseJson, true);

	}

	@Override
	public void onRefresh() {
		if (AppUtils.isNetworkConnected()) {
			// Passes isCharge false, so a pull-to-refresh always hits the network; offline it only
			// closes the spinner.
			requestLessons(categoryId, sortKey, true, false);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page only when online and the last page was not empty; otherwise the
		// load-more indicator closes at once.
		if (AppUtils.isNetworkConnected() && !noMoreData) {
			requestLessons(categoryId, sortKey, false, false);
		} else {
			refreshLayout.setLoadingMore(false);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// The adapter exists only once data has been bound, so auto-scroll can only be running
		// then.
		if (lessonsAdapter!=null){
			lessonsAdapter.stopAutoScroll();
		}
	}
}
