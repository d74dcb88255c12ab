/*
 * Lists exam paper sets per subject in a seven-tab pager, titled by the "type" extra, one page per
 * subject, with tab and list index matching. initView builds the tabs, the pages and an underline
 * sized to one tab. Tab taps go through selectTab to the pager. Pager callbacks slide the
 * underline and move the tab highlight using currentPage and indicatorX.
 */
package com.jalsaza.universitystrategy.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ListPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.essay.TiKuMorePage;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class TiKuMoreActivity extends BaseLoadActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Read from SpUtils in initData; initView uses its subtype, so initData must have run first.
	 */
	private UserInfoModelNew user;// 用户
	private int type;// 1:真题套卷 其他:模考套卷

	private TextView[] subjectTabs;// 切换科目的indicator
	private View indicatorLine;// 滑动显示的indicator
	private ViewPager viewPager;
	private List<TiKuMorePage> fragments;

	private int itemWidth;
	private int currentPage;// 记录当前的page
	private float indicatorX;//记录当前滑动的距离

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		user = SpUtils.getUserInfo();
		// A missing "type" extra counts as 1.
		type=getIntent().getIntExtra("type", 1);
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_tiku_datas;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		if(type==1){
			actionBars.setTitle("真题套卷");
		}else{
			actionBars.setTitle("模考套卷");
		}
		actionBars.setLeftImgBack(this);

		subjectTabs = new TextView[7];
		subjectTabs[0] = (TextView) findViewById(R.id.tv_subject_00);
		subjectTabs[0].setOnClickListener(this);
		subjectTabs[0].setSelected(true);
		subjectTabs[1] = (TextView) findViewById(R.id.tv_subject_01);
		subjectTabs[1].setOnClickListener(this);
		subjectTabs[2] = (TextView) findViewById(R.id.tv_subject_02);
		subjectTabs[2].setOnClickListener(this);
		subjectTabs[3] = (TextView) findViewById(R.id.tv_subject_03);
		subjectTabs[3].setOnClickListener(this);
		subjectTabs[4] = (TextView) findViewById(R.id.tv_subject_04);
		subjectTabs[4].setOnClickListener(this);
		subjectTabs[5] = (TextView) findViewById(R.id.tv_subject_05);
		subjectTabs[5].setOnClickListener(this);
		subjectTabs[6] = (TextView) findViewById(R.id.tv_subject_06);
		subjectTabs[6].setOnClickListener(this);

		// Each page takes the subject code and the type, not a user id; the list order matches the
		// tabs.
		fragments=new ArrayList<TiKuMorePage>();
		fragments.add(new TiKuMorePage(this,0,type));
		// When subtype is "1", tabs 4 to 6 get new labels and pages 1 to 6 get codes 2, 3, 4, 8,
		// 9, 10; otherwise 1, 3, 4, 5, 6, 7. Page 0 is code 0 in both cases.
		if ("1".equals(user.subtype)) {
			subjectTabs[4].setText("历史");
			subjectTabs[5].setText("地理");
			subjectTabs[6].setText("政治");

			fragments.add(new TiKuMorePage(this, 2,type));
			fragments.add(new TiKuMorePage(this, 3,type));
			fragments.add(new TiKuMorePage(this, 4,type));
			fragments.add(new TiKuMorePage(this, 8,type));
			fragments.add(new TiKuMorePage(this, 9,type));
			fragments.add(new TiKuMorePage(this, 10,type));
		} else {
			fragments.add(new TiKuMorePage(this, 1,type));
			fragments.add(new TiKuMorePage(this, 3,type));
			fragments.add(new TiKuMorePage(this, 4,type));
			fragments.add(new TiKuMorePage(this, 5,type));
			fragments.add(new TiKuMorePage(this, 6,type));
			fragments.add(new TiKuMorePage(this, 7,type));
		}

		indicatorLine = findViewById(R.id.view_line);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorLine
				.getLayoutParams();
		// Seven equal tabs; the line is half a tab wide with a quarter tab on each side, so a
		// 1440-pixel screen gives itemWidth 205, width 102 and margins of 51.
		itemWidth = AppUtils.getScreenWidth() / 7;
		lp.width = itemWidth / 2;
		lp.setMargins(lp.width / 2, 0, lp.width / 2, 0);
		indicatorLine.setLayoutParams(lp);

		viewPager = (ViewPager) findViewById(R.id.vp_datas);
		viewPager.setAdapter(new ListPagerAdapter(fragments));
		viewPager.setOnPageChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		// Taps on a tab select its page; any other id falls through to onBackPressed, which covers
		// the view setLeftImgBack is given this activity for.
		switch (v.getId()) {
		case R.id.tv_subject_00:
			selectTab(0);
			break;
		case R.id.tv_subject_01:
			selectTab(1);
			break;
		case R.id.tv_subject_02:
			selectTab(2);
			break;
		case R.id.tv_subject_03:
			selectTab(3);
			break;
		case R.id.tv_subject_04:
			selectTab(4);
			break;
		case R.id.tv_subject_05:
			selectTab(5);
			break;
		case R.id.tv_subject_06:
			selectTab(6);
			break;
		default:
			onBackPressed();
			break;
		}
	}

	public void selectTab(int position) {
		if (viewPager.getCurrentItem() != position) {
			viewPager.setCurrentItem(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Moving toward the next page from currentPage, the line goes to itemWidth × (currentPage
		// + arg1), so page 0 with arg1 0.8 and itemWidth 205 gives 164. Other positions do not
		// move it.
		if (arg0 == currentPage) {
			final TranslateAnimation animation = new TranslateAnimation(indicatorX,
					itemWidth * currentPage + itemWidth * arg1, 0f, 0f);
			indicatorX = (int) (itemWidth * currentPage + itemWidth * arg1);
			// Fill-after holds the line at the end, because a TranslateAnimation leaves the layout
			// unmoved; each callback starts a fresh one from indicatorX.
			animation.setFillAfter(true);
			animation.setDuration(500);
			indicatorLine.startAnimation(animation);
		} else if (arg0 + 1 == currentPage) {
			TranslateAnimation animation = new TranslateAnimation(indicatorX,
					itemWidth * arg0 + itemWidth * arg1, 0f, 0f);
			indicatorX = (int) (itemWidth * arg0 + itemWidth * arg1);
			animation.setFillAfter(true);
			animation.setDuration(500);
			indicatorLine.startAnimation(animation);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		// Every selection calls refreshView, whatever the jump size.
		fragments.get(arg0).refreshView();//展示数据
		// The old tab is cleared through the previous currentPage, so the field is updated only
		// after both tab changes.
		subjectTabs[arg0].setSelected(true);
		subjectTabs[currentPage].setSelected(false);
		currentPage = arg0;
	}
}
