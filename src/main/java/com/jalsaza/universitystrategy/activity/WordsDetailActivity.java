/*
 * Shows a swipeable pager of word detail pages in one of two modes chosen by the "type" extra.
 * Mode 0 pages through a word list copied from WordCache, while mode 1 fetches a challenge word
 * list from the server and ends with a submit step. Each page selection updates the progress
 * label, the previous/next button states, the current word id and the current page's added state.
 * Page views are built by the inner adapter and report add/remove results back through onSubmit.
 * Callbacks stored with putDetail under a page-index key let the activity ask the current page to
 * refresh or toggle its added state, and finish clears that map, the word cache and both lists.
 */
package com.jalsaza.universitystrategy.activity;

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
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.constants.ConfigLimits;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.listener.OnSubmitListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnWordsDetail;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsBean;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsDetailResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsResultModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.WordCache;
import com.jalsaza.universitystrategy.widget.ViewWordsDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WordsDetailActivity extends BaseLoadActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, OnSubmitListener {

	private ViewPager viewPager;
	/**
	 * Mode-0 data: a new list filled from WordCache in initView, read for page count, page data
	 * and progress only when type is 0.
	 */
	private List<WordsBean> words;
	/**
	 * 0 pages through the cached list, 1 loads a challenge from the server; the adapter, progress
	 * and onPageSelected all branch on it.
	 */
	private int type;
	private WordsPagerAdapter pagerAdapter;
	/**
	 * Mode-1 data, refilled in place by parseResponse so the adapter, which holds this same list
	 * object, sees the new words after notifyDataSetChanged.
	 */
	private List<WordsInfoModel> wordInfos;
	private TextView previousView;
	private TextView nextView;
	private TextView titleView;
	private TextView progressView;
	private TextView addToNewWordView;
	private int startIndex;
	/**
	 * Last selected page, used as the key when looking up the current page's callback in
	 * detailMap.
	 */
	private int currentPosition;
	/**
	 * When true in mode 1, the challenge counts as finished: the commit button is never shown and
	 * the last-page prompt is allowed.
	 */
	private boolean isComplete;
	private TextView commitView;
	private String date;
	/**
	 * Id of the word on the current page; onSubmit ignores reports whose item id differs from it.
	 */
	private String wordId;
	/**
	 * Taken from the first user_plan entry of the challenge response and passed to
	 * WordsResultActivity after a successful submit.
	 */
	private String planId;
	/**
	 * Only selects the title in mode 0: 0, 1 and 2 each set one label, and other values leave the
	 * title unchanged.
	 */
	private int sub0Type;

	@Override
	protected void initData() {
		// The screen uses its own back view and title view instead of the base action bar.
		setActionBarEnabled(false);
		setActionBarVisible(false);
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_wordsdetail;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		type = getIntent().getIntExtra("type", 0);
		isComplete = getIntent().getBooleanExtra("isComplete", false);
		date = getIntent().getStringExtra("date");
		startIndex = getIntent().getIntExtra("startIndex", 0);
		sub0Type = getIntent().getIntExtra("sub0Type", 0);
		findViewById(R.id.tvBack).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.mTitle);
		progressView = (TextView) findViewById(R.id.mProgress);
		words = new ArrayList<WordsBean>();
		words.addAll(WordCache.getInstance().getWords());
		viewPager = (ViewPager) findViewById(R.id.mViewPager);
		previousView = (TextView) findViewById(R.id.mPrevious);
		previousView.setOnClickListener(this);
		nextView = (TextView) findViewById(R.id.mNext);
		nextView.setOnClickListener(this);
		addToNewWordView = (TextView) findViewById(R.id.mAddToNewWord);
		addToNewWordView.setOnClickListener(this);
		commitView = (TextView) findViewById(R.id.mCommit);
		commitView.setOnClickListener(this);
		wordInfos = new ArrayList<WordsInfoModel>();
		currentPosition = startIndex;
		switch (type) {
		case 0:
			// Guards a startIndex outside the copied list, such as an empty cache, in which case
			// wordId stays null.
			try {
				wordId = words.get(startIndex).word_id;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (sub0Type == 0) {
				titleView.setText("单词库");
			} else if (sub0Type == 1) {
				titleView.setText("高频词");
			} else if (sub0Type == 2) {
				titleView.setText("生词本");
			}
			break;
		case 1:
			// In mode 1 the lists are still empty here; positioning, progress and buttons are done
			// in parseResponse once the request returns.
			loadWordList();
			titleView.setText("挑战模式");
			break;
		}
		viewPager.addOnPageChangeListener(this);
		// Both lists are passed by reference, so refilling them and calling notifyDataSetChanged
		// is enough to update the pages.
		pagerAdapter = new WordsPagerAdapter(words, wordInfos);
		viewPager.setAdapter(pagerAdapter);
		if (type == 0) {
			// Progress and button states are set directly instead of relying on onPageSelected to
			// run for the start page.
			viewPager.setCurrentItem(startIndex);
			updateProgress(startIndex);
			updatePageButtons(startIndex);
		}
	}

	/**
	 * Sends uid, a token computed from the user id and the optional date "t"; the loading
	 * indicator stays on until either callback clears it.
	 */
	private void loadWordList() {
		String url = AppConstants.WORDS_CHALLENGE_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", SpUtils.getUserInfo().user_id);
		params.put("gkptoken",
				AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
		if (!TextUtils.isEmpty(date)) {
			params.put("t", date);
		}
		setLoading(true);
		HttpUtils.getInstance().request(url, params, new ResponseListener() {
			@Override
			public void onResponse(String result) {
				setLoading(false);
				// Parsing runs before caching, and the cache under the bare URL is written for any
				// non-empty body whether or not it parsed.
				parseResponse(result);
				if (!TextUtils.isEmpty(result)) {
					InterfaceCacheDao.getInstance().saveJson(url, result);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setLoading(false);
				CommonUtils.showErrorTip(WordsDetailActivity.this,
						R.string.connect_server_fail);
			}
		}).setTag(toString());
	}

	private void parseResponse(String result) {
		WordsDetailResModel response = HttpUtils.fromJson(result,
				WordsDetailResModel.class);
		if (response != null && response.res != null) {
			if (!AppUtils.isCollectionEmpty(response.res.user_plan)) {
				// Only the first plan is used, both for planId and for replacing the title with
				// its target name.
				planId = response.res.user_plan.get(0).id;
				if (response.res.user_plan.get(0).target_name != null) {
					if (!TextUtils.isEmpty(response.res.user_plan.get(0).target_name.name)) {
						titleView.setText(response.res.user_plan.get(0).target_name.name);
					}
				}
			}
			if (!AppUtils.isCollectionEmpty(response.res.word_list)) {
				wordInfos.clear();
				wordInfos.addAll(response.res.word_list);
				if (pagerAdapter != null) {
					pagerAdapter.notifyDataSetChanged();
				}
				// setCurrentItem does not report a page that is already current.
				boolean samePage = viewPager.getCurrentItem() == startIndex;
				updateProgress(startIndex);
				viewPager.setCurrentItem(startIndex);
				updatePageButtons(startIndex);
				if (samePage) {
					onPageSelected(startIndex);
				}
				if (wordInfos.get(startIndex) != null) {
					// The initial word id and add-button state come from the start word, since
					// onPageSelected only asks the page callback to refresh.
					wordId = wordInfos.get(startIndex).word_id;
					updateAddButton(wordInfos.get(startIndex).added);
				}
			}
		} else {
			// Shown only when the body does not parse or has no res; an empty word_list leaves the
			// screen as it was.
			CommonUtils.showErrorTip(this, R.string.info_json_error);
		}
	}

	/**
	 * "0" means the word is not in the vocabulary book and shows the add label in the first color;
	 * any other value shows the remove label in the second.
	 */
	private void updateAddButton(String added) {
		if (added.equals("0")) {
			addToNewWordView.setText("加入生词本");
			addToNewWordView.setTextColor(getResources().getColor(
					R.color.color_2397ff));
		} else {
			addToNewWordView.setText("移出生词本");
			addToNewWordView.setTextColor(getResources().getColor(
					R.color.color_ff6b28));
		}
	}

	/**
	 * Called by page views, which register this activity with setOnWordInfoListener, with their
	 * page index as a string, their word id and the new added state. Reports for a page other than
	 * the current word are ignored. In mode 1 the state is written back to wordInfos at that
	 * index, so index "3" updates wordInfos.get(3); mode 0 only updates the button.
	 */
	@Override
	public void onSubmit(String index, String itemId, String state) {
		if (!TextUtils.isEmpty(wordId) && !TextUtils.isEmpty(itemId)
				&& wordId.equals(itemId)) {
			if (type == 1) {
				wordInfos.get(Integer.parseInt(index)).added = state;
			}
			updateAddButton(state);
		}
	}

	/**
	 * Throttle: the first call is allowed, and later calls only when at least
	 * ConfigLimits.lastPagePromptInterval ms have passed. Every call resets the timer, so steady
	 * dragging keeps it refused. If the interval were 1000: allowed at 0, refused at 600,
	 * refused at 1400 (gap 800), allowed at 2500.
	 */
	private boolean isPromptAllowed() {
		boolean isAllowed = true;
		long now = System.currentTimeMillis();
		if (lastPromptTime == 0) {
			lastPromptTime = now;
		} else {
			long gap = now - lastPromptTime;
			if (gap >= ConfigLimits.lastPagePromptInterval) { // 间隔足够长才允许再次提示
				isAllowed = true;
				lastPromptTime = now;
			} else {
				isAllowed = false;
				lastPromptTime = now;
			}
		}
		return isAllowed;
	}

	/**
	 * 0 means no prompt has been recorded, which isPromptAllowed treats as the first call.
	 */
	private long lastPromptTime = 0;                // 上次提示时间

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		try {
			// Adding then removing the oldest entry once the size hits 4 keeps a window of at most
			// three offsets, oldest first.
			scrollOffsets.add((double) positionOffset);
			if (scrollOffsets.size() == 4) {
				scrollOffsets.remove(0);
			}
			// 连续三次偏移为0，说明已在首页或末页继续拖动
			if (!AppUtils.isCollectionEmpty(scrollOffsets)) {
				if (scrollOffsets.size() >= 3) {
					// Three zero offsets in a row means the user is dragging while the pager stays
					// on an edge page; for example 0.0, 0.0, 0.0 sets the flag, while 0.0, 0.3,
					// 0.0 does not.
					if (scrollOffsets.get(0) == 0.0 && scrollOffsets.get(1) == 0.0
							&& scrollOffsets.get(2) == 0.0) {
						atLastPage = true;
					}
				}
			}
			if (atLastPage && viewPager.getCurrentItem() == 0) {
				// Clearing the window means three more zero offsets are needed before the next
				// check can fire.
				scrollOffsets.clear();
			} else if (atLastPage
					&& viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
				scrollOffsets.clear();

				// In an unfinished challenge the last page already offers the commit button, so no
				// last-word prompt is shown.
				if (type == 1 && !isComplete) {
					return;
				}
				if (isPromptAllowed()) {
					CommonUtils.showSnackbar(this, "已到最后一个单词",
							PromptType.WARNING);
				}
			}
			atLastPage = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sliding window of the last three positionOffset values reported by onPageScrolled.
	 */
	List<Double> scrollOffsets = new ArrayList<Double>();
	/**
	 * Set when the window is all zeros; despite the name it covers dragging at either the first or
	 * the last page.
	 */
	boolean atLastPage = false;


	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Updates progress, records the page, sets wordId from the list for the current mode and asks
	 * that page's callback to refresh its added state. In an unfinished challenge the last page
	 * swaps Next for Commit; every other case shows Next.
	 */
	@Override
	public void onPageSelected(int position) {
		updateProgress(position);
		// Must be set before notifyDetailAddState, which looks up the callback by currentPosition.
		currentPosition = position;
		if (type == 0) {
			showCommitOrNext(false);
			wordId = words.get(position).word_id;
			notifyDetailAddState();
		} else if (type == 1) {
			if (isComplete) {
				showCommitOrNext(false);
				wordId = wordInfos.get(position).word_id;
				notifyDetailAddState();
			} else {
				wordId = wordInfos.get(position).word_id;
				notifyDetailAddState();
				if (position == pagerAdapter.getCount() - 1) {
					showCommitOrNext(true);
				} else {
					showCommitOrNext(false);
				}
			}
		}
		updatePageButtons(position);
	}

	/**
	 * With 5 pages, position 0 marks only Previous as hidden, position 4 only Next, positions 1 to
	 * 3 neither, and a single page marks both; zero pages leaves both unchanged.
	 */
	private void updatePageButtons(int position) {
		if (pagerAdapter.getCount() > 0) {
			if (pagerAdapter.getCount() == 1) {
				setButtonShown(previousView, false);
				setButtonShown(nextView, false);
			} else if (position == 0) {
				setButtonShown(previousView, false);
				setButtonShown(nextView, true);
			} else if (position == pagerAdapter.getCount() - 1) {
				setButtonShown(previousView, true);
				setButtonShown(nextView, false);
			} else {
				setButtonShown(previousView, true);
				setButtonShown(nextView, true);
			}
		}
	}

	/**
	 * Hiding is expressed only through the selected state; visibility is handled in
	 * showCommitOrNext.
	 */
	private void setButtonShown(TextView textView, boolean isShown) {
		if (isShown) {
			textView.setSelected(false);
		} else {
			textView.setSelected(true);
		}
	}

	/**
	 * Shows a one-based position over the size of the mode's list; position 2 of 10 words gives
	 * "3/10", and a null list gives a total of 0.
	 */
	private void updateProgress(int position) {
		int total = 0;
		if (type == 0) {
			if (words != null) {
				total = words.size();
			}
		} else if (type == 1) {
			if (wordInfos != null) {
				total = wordInfos.size();
			}
		}
		progressView.setText((position + 1) + "/" + total);
	}

	/**
	 * Visibility is changed only when it differs, but the submit snackbar is shown on every call
	 * with true, so reselecting the last page shows it again.
	 */
	private void showCommitOrNext(boolean showSubmit) {
		if (showSubmit) {
			if (commitView.getVisibility() != View.VISIBLE) {
				commitView.setVisibility(View.VISIBLE);
			}
			if (nextView.getVisibility() != View.GONE) {
				nextView.setVisibility(View.GONE);
			}
			CommonUtils.showSnackbar(this, "这是最后一个词，点击右下角“提交”一下吧。", PromptType.SUCCESS);
		} else {
			if (commitView.getVisibility() != View.GONE) {
				commitView.setVisibility(View.GONE);
			}
			if (nextView.getVisibility() != View.VISIBLE) {
				nextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Creates a fresh ViewWordsDetail for each page and reads the outer type to choose between the
	 * two lists. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged makes
	 * the pager destroy and rebuild its pages instead of keeping the old views.
	 */
	private class WordsPagerAdapter extends PagerAdapter {
		List<WordsBean> words;
		List<WordsInfoModel> infos;

		public WordsPagerAdapter(List<WordsBean> words,
								 List<WordsInfoModel> infos) {
			this.words = words;
			this.infos = infos;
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
			int size = 0;
			if (type == 0) {
				if (words != null) {
					size = words.size();
				}
			} else {
				if (infos != null) {
					size = infos.size();
				}
			}
			return size;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewWordsDetail child = new ViewWordsDetail(WordsDetailActivity.this);
			child.setOnWordInfoListener(WordsDetailActivity.this);
			// The index set here is the string onSubmit later receives and parses back into a
			// wordInfos position.
			child.setIndex(String.valueOf(position));
			if (type == 0) {
				child.setData(words.get(position));
			} else {
				child.setData(infos.get(position));
			}
			container.addView(child);
			return child;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Static, so it is shared by every instance of this activity; keys are page indices as
	 * strings, and getDetailMap creates it lazily.
	 */
	private static LinkedHashMap<String, OnWordsDetail> detailMap;

	/**
	 * Removing before putting moves a re-registered key to the end of the insertion order as well
	 * as replacing its value, which a plain put would not do.
	 */
	public static void putDetail(String key, OnWordsDetail value) {
		if (getDetailMap().keySet().contains(key)) {
			getDetailMap().remove(key);
		}
		getDetailMap().put(key, value);
	}

	private void notifyDetailAddState() {
		OnWordsDetail detail = getDetailMap().get(
				String.valueOf(currentPosition));
		if (detail != null) {
			detail.onSetAddState();
		}
	}

	public static LinkedHashMap<String, OnWordsDetail> getDetailMap() {
		if (detailMap == null) {
			detailMap = new LinkedHashMap<String, OnWordsDetail>();
		}
		return detailMap;
	}

	@Override
	public void finish() {
		// Emptying and dropping the static map keeps callbacks from this screen from being found
		// by the next instance.
		if (detailMap != null) {
			detailMap.clear();
		}
		detailMap = null;
		WordCache.getInstance().clearWords();
		if (words != null) {
			words.clear();
			words = null;
		}
		if (wordInfos != null) {
			wordInfos.clear();
			wordInfos = null;
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvBack:
				onBackPressed();
				break;
			case R.id.mPrevious:
				if (viewPager != null) {
					// ViewPager clamps the target into the valid range, so Previous on the first
					// page or Next on the last leaves the page unchanged; the selected state set
					// by setButtonShown does not block clicks.
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
				}
				break;
			case R.id.mNext:
				if (viewPager != null) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				}
				break;
			case R.id.mAddToNewWord:
				LinkedHashMap<String, OnWordsDetail> detailMap = getDetailMap();
				if (detailMap != null) {
					// The toggle is delegated to the current page's callback; the button label
					// changes only when the page reports back through onSubmit.
					OnWordsDetail detail = detailMap.get(String
							.valueOf(currentPosition));
					if (detail != null) {
						detail.onAddNewWord();
					}
				}
				break;
			case R.id.mCommit:
				submitWords();
				break;
		}
	}

	/**
	 * Posts the same uid, token and optional date as loadWordList. On code 1 it shows success and,
	 * after 2000 ms, opens WordsResultActivity with res.info as "date", planId, the current title
	 * as "type" and the progress text as "nums" (for example "10/10"), then finishes; any other
	 * code shows res.info as an error.
	 */
	private void submitWords() {
		String url = AppConstants.WORDS_SUBMIT_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", SpUtils.getUserInfo().user_id);
		params.put("gkptoken",
				AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
		if (!TextUtils.isEmpty(date)) {
			params.put("t", date);
		}
		HttpUtils.getInstance().request(url, params, new ResponseListener() {
			@Override
			public void onResponse(String result) {
				setLoading(false);
				final WordsResultModel response = HttpUtils.fromJson(result,
						WordsResultModel.class);
				if (response != null && response.res != null) {
					if (response.res.code == 1) {
						CommonUtils.showSnackbar(WordsDetailActivity.this, "提交成功",
								PromptType.SUCCESS);
						// The delay keeps this screen up while the success snackbar is showing.
						titleView.postDelayed(new Runnable() {
							@Override
							public void run() {
								startActivity(new Intent(WordsDetailActivity.this,
										WordsResultActivity.class)
										.putExtra(
												"date",
												response.res.info)
										.putExtra(
												"planid",
												planId)
										.putExtra(
												"type",
												titleView.getText().toString())
										.putExtra(
												"nums",
												progressView.getText()
														.toString()));
								finish();
							}
						}, 2000);
					} else {
						CommonUtils.showErrorTip(WordsDetailActivity.this,
								response.res.info);
					}
				} else {
					CommonUtils.showErrorTip(WordsDetailActivity.this,
							R.string.info_json_error);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setLoading(false);
				CommonUtils.showErrorTip(WordsDetailActivity.this,
						R.string.connect_server_fail);
			}
		}).setTag(toString());
	}

	@Override
	public void onTrimMemory(int level) {
		// Through POSITION_NONE this makes the pager destroy and recreate all of its pages.
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
		super.onTrimMemory(level);
	}

	@Override
	public void onLowMemory() {
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
		super.onLowMemory();
	}
}
