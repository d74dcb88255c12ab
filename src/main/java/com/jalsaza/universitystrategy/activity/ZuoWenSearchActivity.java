/*
 * Searches essays by title keyword, 30 at a time. It shows either the matches or, when none match,
 * the server's recommendations under an empty-result header. The keyword field gets focus and the
 * keyboard 700 ms after setup. The IME search action and the search button both reject blank text
 * and start a fresh search. search moves offset before sending and restores it on a network error.
 * showResults parses the reply and updates zuowenList, which the adapter shares, along with the
 * adapter's keyword and header flag. Load-more is refused while the recommendation header is
 * shown.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ZuoWenAdapter2;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenSeachModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ZuoWenSearchActivity extends BaseLoadActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {


	private EditText keywordEdit;
	private String keyword;
	private SwipeToLoadLayout swipeLayout;
	private RecyclerView recyclerView;
	private ArrayList<ZuoWenModel> zuowenList;
	private int offset;
	private ZuoWenAdapter2 adapter;
	private MyLinearLayoutManager layoutManager;

	private String userId;
    /**
     * Computed once in initData from userId and reused by every search request.
     */
    private String sign;
	private LoadingDialog loadingDialog;

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		setContentLayoutId(R.layout.head_zuowen_search);
		userId = SpUtils.getUserInfo().user_id;
        sign = AppUtils.computeUserToken(userId);
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_zuowen_search;
	}

	@Override
	public void initView(Bundle savedInstanceState) {

		// Created up front, so showResults can clear and append without a null check.
		zuowenList = new ArrayList<>();

		View statusBarLayout = findViewById(R.id.user_statusBar);
		if (Build.VERSION.SDK_INT > 18) {
			statusBarLayout.getLayoutParams().height = AppUtils.getStatusBarHeight();
			if (AppUtils.isEmuiRom())
				statusBarLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.rv_zuowens);
		layoutManager = new MyLinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tvSearch).setOnClickListener(this);
		keywordEdit = (EditText) findViewById(R.id.etKeyWord);
		keywordEdit.setHint("输入作文标题");

		// The delayed post gives the screen time to lay out before the field takes focus and the
		// keyboard is asked to show.
		new BaseActivity.ActivityHandler(this).postDelayed(new Runnable() {
			@Override
			public void run() {
				keywordEdit.requestFocus();
				CommonUtils.showKeyboard(keywordEdit);
			}
		}, 700L);

		keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = keywordEdit.getText().toString();
					// Rejects both empty and whitespace-only input; the untrimmed text is what
					// gets searched.
					if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())) {
						CommonUtils.hideKeyboard(v);
						search(true, true, keyword);
					}
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});

	}

	private void search(final boolean isRefresh, boolean showDialog,
                        final String keyword) {
		// offset moves before the request and is put back only by the error callback. For example,
		// load-more at offset 30 sends 60, and a network error restores 30.
		final int previousOffset = offset;
		offset = isRefresh ? 0 : offset + 30;
		String url = HttpUtils.formatUrl(AppConstants.ZUOWEN_SEARCH_URL,
				userId, sign, URLEncoder.encode(keyword), offset);

		if(showDialog) showLoading();

		HttpUtils.getInstance().request(url, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				CommonUtils.stopRefreshing(swipeLayout);
				hideLoading();
				showResults(response, isRefresh);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				offset = previousOffset;
				CommonUtils.stopRefreshing(swipeLayout);
				hideLoading();
			}
		}).setTag(this.toString());
	}

	private void showResults(String response, boolean isRefresh) {
		ZuoWenSeachModel model = HttpUtils.parseJson(response, ZuoWenSeachModel.class);
		// Nothing changes unless the reply parses, has state "1" and a non-null res; in that case
		// a refresh first empties the list.
		if (model != null && "1".equals(model.state) && model.res != null) {

			if (isRefresh)
				zuowenList.clear();

			if (!AppUtils.isCollectionEmpty(model.res.result)) {

				if (isRefresh)
					zuowenList.clear();

				zuowenList.addAll(model.res.result);

				// The adapter is built with the keyword and the shared list; later calls update
				// its keyword instead of building a new one.
				if (adapter == null) {
					adapter = new ZuoWenAdapter2(this, zuowenList, keyword);
					adapter.setShowEmptyHeader(false);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.setShowEmptyHeader(false);
					if (isRefresh) {
						adapter.setKeyword(keyword);
						adapter.notifyDataSetChanged();
						// After a refresh the list jumps back to the top so the new first match is
						// visible.
						layoutManager.scrollToPositionWithOffset(0, 0);
					} else {
						adapter.setKeyword(keyword);
						int size = model.res.result.size();
						// Only the appended rows are announced, starting at the old list size,
						// e.g. 30 old plus 30 new inserts 30 rows at 30.
						adapter.notifyItemRangeInserted(zuowenList.size() - size, size);
					}
				}
			} else {
				if (isRefresh)
					zuowenList.clear();

				// With no matches, the recommendations fill the list and the empty header is on
				// exactly when there are any. A load-more with neither only redraws with the
				// header off.
				boolean hasRecommend = false;
				if (!AppUtils.isCollectionEmpty(model.res.recommend)) {
					hasRecommend = true;
				}

				if (hasRecommend) {
					zuowenList.addAll(model.res.recommend);
				}

				if (adapter == null) {
					adapter = new ZuoWenAdapter2(this, zuowenList, keyword);
					adapter.setShowEmptyHeader(hasRecommend);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.setShowEmptyHeader(hasRecommend);
					adapter.setKeyword(keyword);
					adapter.notifyDataSetChanged();

					if (isRefresh)
						layoutManager.scrollToPositionWithOffset(0, 0);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				onBackPressed();
				break;
			default:
				keyword = keywordEdit.getText().toString();
				if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())) {
					CommonUtils.hideKeyboard(keywordEdit);
					search(true, true, keyword);
				}
				break;
		}
	}

	@Override
	public void onRefresh() {
		// Refresh goes ahead only when the network helper returns true and a non-blank keyword
		// from an earlier search exists.
		if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout))
			if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim()))
				search(true, false, keyword);
	}

	@Override
	public void onLoadMore() {
		// While recommendations are shown there is nothing further to page, so the load-more
		// indicator is stopped. It is also stopped when offline or when no keyword has been
		// searched.
		if (adapter != null && adapter.isShowEmptyHeader())
			swipeLayout.setLoadingMore(false);
		else if (AppUtils.isNetworkConnected()) {
			if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim()))
				search(false, false, keyword);
			else
				swipeLayout.setLoadingMore(false);
		} else
			swipeLayout.setLoadingMore(false);

	}

	/**
	 * One dialog is reused. If it is already showing, the call returns. The largest int value is
	 * passed as its timeout.
	 */
	private void showLoading(){
		if(loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		else if(loadingDialog.isShowing())
			return;
		loadingDialog.showWithTimeout(Integer.MAX_VALUE);
	}

	private void hideLoading(){
		// Does nothing when no dialog was ever created.
		if(loadingDialog != null)
			loadingDialog.dismiss();
	}
}
