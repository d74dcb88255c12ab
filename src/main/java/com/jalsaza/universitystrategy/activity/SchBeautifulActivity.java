/*
 * Pages between two lists for one university, with two tabs kept in step with the pager. Both
 * pages are built up front from the intent's university id and a type string, "0" or "1". A tab
 * tap or a swipe calls selectHua or selectCao, which set tab selection and colour, move the pager
 * and call init on the chosen page. The close icon finishes the activity.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.ListPagerAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.essay.SchoolBeautifulListPage;

import java.util.ArrayList;

public class SchBeautifulActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private String uniIdKey = "UNI_ID_FLAG";
	private String uniId = "";
	private TextView huaTab;
	private TextView caoTab;
	private ViewPager contentPager;
	private ArrayList<SchoolBeautifulListPage> pages;

	@Override
	protected void initData() {
		setActionBarVisible(false);
		uniId = getIntent().getStringExtra(uniIdKey);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		huaTab = (TextView) findViewById(R.id.tvHua);
		// The first tab starts selected to match page 0, but initView calls init on neither page;
		// init runs only from selectHua or selectCao.
		huaTab.setSelected(true);
		caoTab = (TextView) findViewById(R.id.tvCao);
		contentPager = (ViewPager) findViewById(R.id.vpContent);

		findViewById(R.id.ivClose).setOnClickListener(this);
		huaTab.setOnClickListener(this);
		caoTab.setOnClickListener(this);

		pages = new ArrayList<>();
		pages.add(new SchoolBeautifulListPage(this, uniId, 0 + "", contentPager));
		pages.add(new SchoolBeautifulListPage(this, uniId, 1 + "", contentPager));
		contentPager.setAdapter(new ListPagerAdapter(pages));
		contentPager.addOnPageChangeListener(this);

	}

	@Override
	public int setContentView() {
		return R.layout.activity_schoolinfo_beautiful;
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {
	}

	@Override
	public void onPageSelected(int i) {
		// Any position other than 0 is treated as the second tab.
		if (i == 0) {
			selectHua();
		} else {
			selectCao();
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	private void selectHua() {
		huaTab.setSelected(true);
		caoTab.setSelected(false);
		huaTab.setTextColor(Color.WHITE);
		caoTab.setTextColor(0xff48c8f7);
		contentPager.setCurrentItem(0);
		// init is called every time a tab is selected, so the same page can receive it more than
		// once.
		pages.get(0).init();
	}

	private void selectCao() {
		huaTab.setSelected(false);
		caoTab.setSelected(true);
		caoTab.setTextColor(Color.WHITE);
		huaTab.setTextColor(0xff48c8f7);
		contentPager.setCurrentItem(1);
		pages.get(1).init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivClose:
				finish();
				break;
			case R.id.tvHua:
				selectHua();
				break;
			case R.id.tvCao:
				selectCao();
				break;
		}
	}
}
