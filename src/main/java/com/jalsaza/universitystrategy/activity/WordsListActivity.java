/*
 * Lists words for one of three kinds chosen by the "type" extra: 0 the word library, 1
 * high-frequency words, 2 the user's vocabulary book. Kinds 0 and 1 use JSON cached that day when
 * present and request the list only when the cache is empty or dated another day; kind 2 always
 * requests. Each successful load ends in showWords, which builds a WordsAdapter, switches between
 * the list and the empty view and clears loading. A SideBarView letter index scrolls the list and
 * shows the touched letter in a tip view.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsBean;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsListAllResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsListResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.contact.SideBarView;
import com.jalsaza.universitystrategy.utils.contact.WordsAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordsListActivity extends BaseLoadActivity implements
		View.OnClickListener, SideBarView.OnLetterSelectListener {

	private WordsAdapter adapter;
	private TextView tipView;
	private SideBarView sideBar;
	private ListView listView;
	private TextView emptyView;
	/**
	 * 0, 1 or 2 from the intent, selecting both the data source and the title; it is also passed
	 * into WordsAdapter.
	 */
	private int type;

	@Override
	protected void initData() {

	}

	@Override
	protected int setContentView() {
		return R.layout.activity_wordslist;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		type = getIntent().getIntExtra("type", 0);
		actionBars = getActionBars();
		actionBars.setLeftImgBack(this);
		emptyView = (TextView) findViewById(R.id.llEmptyMessageLayout);
		listView = (ListView) findViewById(R.id.listview);
		sideBar = (SideBarView) findViewById(R.id.sidebarview);
		sideBar.setOnLetterSelectListen(this);
		tipView = (TextView) findViewById(R.id.tip);
		switch (type) {
		case 0:
			// On a same-day cache hit the list is shown before this returns, since loadCachedWords
			// parses the stored JSON directly.
			loadCachedWords("0");
			actionBars.setTitle("单词库");
			break;
		case 1:
			loadCachedWords("1");
			actionBars.setTitle("高频词");
			break;
		case 2:
			requestWordsList(true);
			actionBars.setTitle("生词本");
			break;
		}
	}

	/**
	 * The side bar is hidden together with the list, so letter scrolling is unavailable while the
	 * empty view shows.
	 */
	private void setListVisible(boolean isShown) {
		if (isShown) {
			emptyView.setVisibility(View.GONE);
			sideBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * A new adapter is built on every call, and the list is shown only when the word collection is
	 * not empty; this is the point where successful loads clear loading.
	 */
	private void showWords(List<WordsBean> words) {
		adapter = new WordsAdapter(this, 0, type);
		adapter.setData(words);
		listView.setAdapter(adapter);
		setListVisible(!AppUtils.isCollectionEmpty(words));
		setLoading(false);
	}

	/**
	 * isShowLoading only decides whether loading is turned on; the response is cached under the
	 * bare URL.
	 */
	private void requestWordsList(boolean isShowLoading) {
		if (isShowLoading) {
			setLoading(true);
		}
		String url = AppConstants.NEW_WORDS_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", SpUtils.getUserInfo().user_id);
		params.put("gkptoken",
				AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
		HttpUtils.getInstance().request(url, params, new ResponseListener() {
			@Override
			public void onResponse(String result) {
				parseWordsList(result);
				if (!TextUtils.isEmpty(result)) {
					InterfaceCacheDao.getInstance().saveJson(url, result);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setLoading(false);
				CommonUtils.showErrorTip(WordsListActivity.this,
						R.string.connect_server_fail);
			}

		}).setTag(toString());
	}

	private void parseWordsList(String result) {
		WordsListResModel response = HttpUtils.fromJson(result,
				WordsListResModel.class);
		if (response == null) {
			CommonUtils.showErrorTip(this, R.string.info_json_error);
			setLoading(false);
		} else {
			// res is passed to showWords as is, which decides between the list and the empty view.
			showWords(response.res);
		}
	}

	private void parseAllWordsList(String result) {
		WordsListAllResModel response = HttpUtils.fromJson(result,
				WordsListAllResModel.class);
		if (response == null || response.res == null) {
			CommonUtils.showErrorTip(this, R.string.info_json_error);
			setLoading(false);
		} else {
			showWords(response.res);
		}
	}

	// 当天已缓存的数据直接使用，否则重新请求
	private void loadCachedWords(String high) {
		// The cache key is the URL plus "?" and the kind, for example "?1" for high-frequency
		// words, and the date key is "wordsList1"; requestWords writes under these same keys.
		setLoading(true);
		String result = InterfaceCacheDao.getInstance().getJson(
				AppConstants.WORDS_LIST_URL + "?" + high);
		if (TextUtils.isEmpty(result)
				|| !AppUtils.getTodayDate().equals(
				SpUtils.getString("wordsList" + high))) {
			requestWords(high);
		} else {
			parseAllWordsList(result);
		}
	}

	private void requestWords(final String high) {
		String url = AppConstants.WORDS_LIST_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", SpUtils.getUserInfo().user_id);
		params.put("gkptoken",
				AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
		// The "high" parameter is sent only for "1"; "0" requests the plain list but is still
		// cached under its own "?0" key.
		if (high.equals("1")) {
			params.put("high", high);
		}
		HttpUtils.getInstance().request(url, params, new ResponseListener() {
			@Override
			public void onResponse(String result) {
				parseAllWordsList(result);
				// Cache and date are written only for a non-empty body that parses. A stored
				// date makes the next open that day skip the request.
				WordsListAllResModel parsed = HttpUtils.fromJson(result,
						WordsListAllResModel.class);
				if (!TextUtils.isEmpty(result) && parsed != null
						&& parsed.res != null) {
					InterfaceCacheDao.getInstance().saveJson(url + "?" + high,
							result);
					SpUtils.putString("wordsList" + high,
							AppUtils.getTodayDate());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setLoading(false);
				CommonUtils.showErrorTip(WordsListActivity.this,
						R.string.connect_server_fail);
			}
		}).setTag(toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_image:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onLetterTouched(String letter) {
		// Touching a letter scrolls and shows the tip, dragging to another letter only scrolls and
		// updates the text, and releasing hides the tip.
		scrollToLetter(letter);
		tipView.setText(letter);
		tipView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLetterChanged(String letter) {
		scrollToLetter(letter);
		tipView.setText(letter);
	}

	@Override
	public void onLetterReleased(String letter) {
		tipView.setVisibility(View.GONE);
	}

	private void scrollToLetter(String letter) {
		if (adapter != null && !TextUtils.isEmpty(letter)) {
			int position = adapter.getPositionForLetter(letter);
			// -1 means the adapter has no entry for that letter, in which case the list stays
			// where it is.
			if (position != -1) {
				listView.setSelection(position);
			}
		}
	}
}
