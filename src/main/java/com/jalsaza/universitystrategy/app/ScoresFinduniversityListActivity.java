/*
 * Shows a list of admission tiers built from the intent's cate_list and opens a school list when a
 * tier is tapped. onCreate reads the intent extras first, then binds the list view and title bar,
 * attaches the click listener, and finally sets an adapter that reads the shared list field. A tap
 * maps the row to a tier. It forwards the score, wenLiId and area extras with that tier's title
 * and a type code to SchoolCanObtainActivity, but only if the tier's count is neither empty nor
 * "0".
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.widget.MyAppTitle;

import java.util.ArrayList;
import java.util.List;

public class ScoresFinduniversityListActivity extends mBaseActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView src_data;
	private MyAdapter mAdapter;

	private String scores;
	private String wenLiId;
	private String selectAreaID;
	private List<Zhiyuan> list;
	
	private MyAppTitle mNewAppTitle;// 标题栏View
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_scoresfinduniversity_list);

		// initIntentData must run before initData because the adapter reads list, and initLayout
		// must run before initListener, which uses src_data.
		initIntentData();
		initLayout();
		setMyAppTitle();
		initListener();
		initData();
	}
	
	private void initIntentData() {
		scores = getIntent().getStringExtra("scores");
		wenLiId = getIntent().getStringExtra("wenLiId");
		selectAreaID = getIntent().getStringExtra("selectAreaID");
		
		// Each entry is a count for one tier, in order: index 0 is reach, 1 is safe and 2 is
		// fallback. When the extra is null or empty, list stays null and the adapter shows zero
		// rows.
		ArrayList<String> cate_list = getIntent().getStringArrayListExtra("cate_list");
		if (cate_list != null && cate_list.size() > 0) {
			list = new ArrayList<Zhiyuan>();
			list.clear();
			for (int j=0; j<cate_list.size(); j++) {
				String number = cate_list.get(j);
				Zhiyuan zhiyuan = new Zhiyuan();
				zhiyuan.number = number;
				// Entries past index 2 get only a number, and their title, title2 and suggest stay
				// null.
				if (j == 0) {
					zhiyuan.title = "可冲击大学推荐";
					zhiyuan.title2 = "可冲击志愿";
					zhiyuan.suggest = "被录取有一定风险，专业需谨慎。建议设置为A/B志愿";
				} else if (j == 1) {
					zhiyuan.title = "稳妥大学推荐";
					zhiyuan.title2 = "稳妥志愿";
					zhiyuan.suggest = "被录取概率较大，热门专业有风险。建议设置为C/D/E志愿";
				} else if (j == 2) {
					zhiyuan.title = "保底大学推荐";
					zhiyuan.title2 = "保底志愿";
					zhiyuan.suggest = "报考该校及专业有较大的余地。建议设置为F志愿";
				}
				list.add(zhiyuan);
			}
		}
	}

	private void initListener() {	
		src_data.setOnItemClickListener(this);
	}

	private void initLayout() {
		src_data = (PullToRefreshListView) findViewById(R.id.src_data);
	}
	
	/**
	 * 设置标题栏
	 */
	private void setMyAppTitle() {
		mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
		mNewAppTitle.setButtonsVisible(false, true, true, false, true);
		mNewAppTitle.setAppTitle(getResources().getString(R.string.scores_select_univisty));// 设置标题
		mNewAppTitle.setRightButton(true, AppConstants.TITLE_RIGHT_BUTTON, 0);
		mNewAppTitle.setLeftButton2(-1, -1, "返回");
		mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
			
			@Override
			public void onLeftButton2Click(View v) {
				onBackPressed();
			}
		});
	}

	private void initData() {	
		mAdapter = new MyAdapter();
		// DISABLED turns pull-to-refresh off, so the list stays fixed once it is shown.
		src_data.setMode(PullToRefreshBase.Mode.DISABLED);
		src_data.setAdapter(mAdapter);
	}
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Zhiyuan, so click handling reads list directly
			// instead of going through the adapter.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row and caches its three TextViews in the tag once, and recycled rows
			// reuse them from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ScoresFinduniversityListActivity.this).inflate(R.layout.adapter_score_university, null);	
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvSuggest = (TextView) convertView.findViewById(R.id.tvSuggest);
				holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Zhiyuan zhiyuan = list.get(position);
			if (zhiyuan != null) {
				// The row displays title2, while a click forwards title.
				holder.tvTitle.setText(zhiyuan.title2);
				holder.tvSuggest.setText(zhiyuan.suggest);
				holder.tvNumber.setText(zhiyuan.number);
			}

			return convertView;
		}
		
		class ViewHolder {
			TextView tvTitle;
			TextView tvSuggest;
			TextView tvNumber;
		}
	}
	
	/**
	 * Holds one tier row: title is sent on click, title2 and suggest are displayed, and number is
	 * the count string from the intent.
	 */
	class Zhiyuan {
		public String title;
		public String title2;
		public String suggest;
		public String number;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// list positions start after the pull-to-refresh header
		int mposition = position -1;
		String type = "";
		// The switch uses the raw position, so position 1 (list index 0) gives type "1", 2 gives
		// "2" and 3 gives "3". Any later row sends an empty type.
		switch (position) {
		case 1:
			type = "1";
			break;
		case 2:
			type = "2";
			break;
		case 3:
			type = "3";
			break;
		default :
			break;
		}
		
		if (list != null && list.size() > 0) {
			Zhiyuan zhiyuan = list.get(mposition);
			if (zhiyuan != null) {
				// A tier with no count or a count of "0" opens nothing. For example, cate_list
				// ["12","0","5"] leaves the second row inert.
				if (!TextUtils.isEmpty(zhiyuan.number) && !"0".equals(zhiyuan.number)) {
					// optType is fixed at 1, and list.get(position - 1) is the same entry as
					// zhiyuan.
					startActivity(new Intent(this, SchoolCanObtainActivity.class).putExtra("optType", 1).putExtra("scores", scores).putExtra("wenLiId", wenLiId).putExtra("selectAreaID", String.valueOf(selectAreaID)).putExtra("typeTitle", list.get(position -1).title).putExtra("type", type));
				}
			}
		}
	}
}
