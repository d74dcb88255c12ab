/*
 * Builds the news home screen: it fetches an optional ad banner and a tab list, then creates one
 * radio-button tab and one NewsFragment per tab, kept in step with a ViewPager and a sliding
 * indicator bar. When opened from a push with no logged-in user, it first sends the user to login
 * and builds its views on a later resume. A posted EventBus "finish" string closes it. The
 * starting tab comes from an intent extra, is clamped to the tab range and is applied through a
 * handler message after the pager adapter is set.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ListPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.essay.NewsFragment;
import com.jalsaza.universitystrategy.model.interfaceModel.NewsIndexResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯首页
 */
public class NewsIndexActivity extends BaseLoadActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Intent extra key for the tab to open first.
	 */
	public static String TAB_INDEX_FLAG = "NEWSINDEZ_TABINDEX_FLAG";
	private ViewPager  viewPager;
	private RadioGroup  tabGroup;
	private NetImageView adImage;
	private int tabIndex = 0;
	/**
	 * Index of the selected page, compared against the int positions in onPageScrolled.
	 */
	private double  currentPosition;
	/**
	 * End X of the last indicator animation, used as the next animation's start so the bar slides
	 * on from where it stopped.
	 */
	private float  indicatorX;
	private int  tabWidth;
	private View indicator;
	private boolean isPush;
	/**
	 * Together with isFirstResume, lets onResume build the views only after a login detour, and
	 * never twice.
	 */
	private boolean isLoaded;
	private boolean isFirstResume = true;

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		tabIndex = getIntent().getIntExtra(TAB_INDEX_FLAG, 0);
		isPush = getIntent().getBooleanExtra("isPush", false);
		if (isPush) {
			// Swipe-back is disabled for push launches.
			setSwipeBackEnable(false);
		}
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// Registering lets onEvent receive posted String events.
		EventBus.getDefault().register(this);
		if (isPush && !AppUtils.isUserLoggedIn()) {
			startActivity(new Intent(this, LoginActivity.class).putExtra(
					"isPush", true));
		} else {
			initViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The resume right after initView is skipped by isFirstResume; a later resume, such as a
		// return from login, builds the views once.
		if (isPush && !isLoaded && !isFirstResume) {
			initViews();
		}
		isFirstResume = false;
	}

	public void onEvent(String event) {
		if ("finish".equals(event)) {
			finish();
		}
	}

	protected void loadNews() {		
		setLoading(true);
		HttpUtils.getInstance().request(AppConstants.NEWS_INDEX_URL, 
										new ResponseListener() {
											@Override
											public void onResponse(String json) {
												// Both the success and the error path hide the
												// loading state after a one-second delay on the
												// pager's thread.
												viewPager.postDelayed(new Runnable() {
															@Override
															public void run() {
																setLoading(false);
															}
														},1000);
												NewsIndexResModel result = HttpUtils.parseJson(json,
																		NewsIndexResModel.class);
												if (result == null) {
													CommonUtils.showErrorTip(NewsIndexActivity.this,R.string.info_json_error);
												} else if (!"0".equals(result.errcode)) {
													CommonUtils.showErrorTip(NewsIndexActivity.this,result.errmsg);
												} else if (result.res != null) {
													showNews(result);
												}
											}
											@Override
											public void onErrorResponse(VolleyError error) {
												super.onErrorResponse(error);
												viewPager.postDelayed(new Runnable() {
													@Override
													public void run() {
														setLoading(false);
													}
												},1000);
											}
										}).setTag(toString());
	}

	@Override
	public int setContentView() {
		return R.layout.activity_news_index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivAd:
			Intent intent = new Intent(this, BrowserActivity.class);
			// The link URL was stored under tag_first by showNews.
			intent.putExtra("BROWSER_URL_INFO",
					(String) v.getTag(R.id.tag_first));
			intent.putExtra("SHARE_OPT_TYPE", 0);
			startActivity(intent);
			break;
		case R.id.left_image:
			onBackPressed();
			break;
		default:
			// 标签按钮的 id 即页码
			try {
				viewPager.setCurrentItem(v.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 初始化视图并加载数据
	 */
	private void initViews() {
		// Set first so onResume cannot call this method again.
		isLoaded = true;
		actionBars.setTitle("资讯");
		actionBars.setLeftImgBack(this);
		adImage = (NetImageView) findViewById(R.id.ivAd);
		indicator = findViewById(R.id.iv_mark);
		tabGroup = (RadioGroup) findViewById(R.id.rg_tabs);
		viewPager = (ViewPager) findViewById(R.id.vpNewsContent);
		loadNews();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Swiping forward from the current page reports position equal to currentPosition; swiping
		// back reports the page before it. With tabWidth 360, position 1 and offset 0.5, the
		// indicator slides from indicatorX to 540. fillAfter keeps it there.
		if (position == currentPosition) {
			TranslateAnimation animation = new TranslateAnimation(indicatorX,
					(int) (currentPosition * tabWidth)
							+ (positionOffset * tabWidth), 0, 0);
			indicatorX = (int) (currentPosition * tabWidth
					+ positionOffset * tabWidth);
			animation.setFillAfter(true);
			animation.setDuration(500);
			indicator.startAnimation(animation);
		} else if (position + 1 == currentPosition) {
			TranslateAnimation animation = new TranslateAnimation(indicatorX,
					position * tabWidth + (positionOffset * tabWidth), 0, 0);
			indicatorX = (int) (position * tabWidth
					+ positionOffset * tabWidth);
			animation.setFillAfter(true);
			animation.setDuration(500);
			indicator.startAnimation(animation);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}


	/**
	 * 展示新闻相关
	 */

	private void showNews(NewsIndexResModel newsModel) {
		// The ad view is shown and made clickable only when an image URL is present.
		if (!TextUtils.isEmpty(newsModel.res.ads_img)) {
			adImage.setVisibility(View.VISIBLE);
			adImage.setImageUrl(newsModel.res.ads_img);
			adImage.setTag(R.id.tag_first, newsModel.res.ads_href);
			adImage.setOnClickListener(this);
		}
		List<NewsIndexResModel.NewsTabItemModel> tabs = newsModel.res.tab_list;
		if (AppUtils.isCollectionEmpty(tabs)) {
			return;
		}
		// 指示条宽度设为单个标签宽度
		tabWidth = AppUtils.getScreenWidth()/ tabs.size();
		ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
		layoutParams.width = tabWidth;
		indicator.setLayoutParams(layoutParams);
		ArrayList fragments = new ArrayList<>();
		for (final NewsIndexResModel.NewsTabItemModel tab : tabs) {
			RadioButton button = new RadioButton(this);
			button.setTextColor(CommonUtils.getAppColor(R.color.major_query_item));
			button.setButtonDrawable(new BitmapDrawable());
			button.setPadding(0, 0, 0, 0);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(16);
			button.setText(tab.tab_name);
			// Each button's id is its tab index, which onCheckedChanged and onClick use as the
			// page number.
			button.setId(tabs.indexOf(tab));
			tabGroup.addView(button, tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			fragments.add(new NewsFragment(this, tab.tab_id));
		}
		viewPager.setAdapter(new ListPagerAdapter(fragments));
		// Clamps the requested tab into range: 7 with 3 tabs becomes 2, and a negative value
		// becomes 0.
		tabIndex = Math.max(0, tabIndex);
		tabIndex = Math.min(tabIndex, fragments.size() - 1);
		if (tabIndex != 0) {
			// Tab 0 is already the pager's first page; other tabs are selected in onMessage once
			// the message is handled.
			new BaseActivity.ActivityHandler(this).sendEmptyMessage(tabIndex);
		}
		// Listeners are attached after the tabs are built, so adding buttons fires no page change.
		tabGroup.setOnCheckedChangeListener(this);
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		try {
			viewPager.setCurrentItem(tabIndex);
			// Checking the button also fires onCheckedChanged, which sets the same page again.
			tabGroup.check(tabGroup.getChildAt(tabIndex).getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (isPush) {
			startActivity(new Intent(this, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is the tab index assigned as the button id in showNews.
		viewPager.setCurrentItem(checkedId);
	}
	

}
