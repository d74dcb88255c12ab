package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.BaseInfo.BasePager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ToolSearchVolunteerActivity;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.essay.VolunteerFilterPage.FilterCriteria;
import com.jalsaza.universitystrategy.widget.ActionSheetDialog.SheetItemColor;
import com.jalsaza.universitystrategy.widget.ListDialogBuilder;
import com.jalsaza.universitystrategy.widget.ListDialogBuilder.OnItemSelectListener;

import java.util.Arrays;
import java.util.List;

/**
 * Second step: the user picks six preferences, which are stored as ids in the shared criteria and
 * passed on when the search is tapped.
 */
public class Volunteer2Pager extends BasePager implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView lv_lists;
	/**
	 * Each array's index 0 is "不限". Apart from area, an array index is the id stored in the criteria.
	 */
	String[] areas = { "不限", "东北地区", "华北地区", "西南地区", "西北地区", "华南地区", "华中地区",
			"华东地区" };
	String[] deeps = { "不限", "小于20%", "20%—50%之间", "大于50%" };
	String[] gradus = { "不限", "40%", "20%", "10%", "5%" };
	String[] envs = { "不限", "1星", "2星", "3星", "4星" };
	String[] sexs = { "不限", "男多", "差不多", "女多" };
	String[] inds = { "不限", "计算机/互联网/通信/电子", "会计/金融/银行/保险", "贸易/消费/制造/营运",
			"制药/医疗", "广告/媒体", "房地产/建筑", "法律/教育/培训/翻译", "服务业", "物流/运输",
			"能源/农业/科研/环保" };

	public Volunteer2Pager(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		view = View.inflate(context, R.layout.page_volunteer2, null);
		lv_lists = (ListView) view.findViewById(R.id.lv_lists);

		view.findViewById(R.id.tvSearch).setOnClickListener(this);

	}

	@Override
	public void initData() {

        // A fresh criteria object has every id at 0, so every row first shows "不限". Each initData call resets
        // choices made earlier.
        bean = new FilterCriteria();

		// The order of these labels must match the position branches in convert and onItemClick.
		List<String> lists = Arrays.asList("学校所在地 :", "学习深造 :", "就业竞争力(毕业生质量) :",
				"校园环境 :", "男女生比例 :", "行业选择 :");

		MyAdapter adapter = new MyAdapter(context, lists,
				R.layout.item_volunteer_tuijian);
		lv_lists.setAdapter(adapter);
		lv_lists.setOnItemClickListener(this);

	}

	class MyAdapter extends BaseListAdapter<String> {

		public MyAdapter(Context context, List<String> mDatas, int itemLayoutId) {
			super(mDatas, itemLayoutId);
		}

		@Override
		public void convert(AdapterViewHolder holder, int position, String item) {
			holder.setText(R.id.tv_category01, item);

			TextView tv = (TextView) holder.getView(R.id.tv_volunteer_info01);
			TextView views = (TextView) holder.getView(R.id.tv_volunteer_desc);

			// Reverse of the id mapping in onItemClick: id 6 shows areas[5] "华南地区", while id 4
			// shows areas[4].
			if (position == 0) {
                // area ids above 5 are one more than their list index
                if (bean.regionIndex > 5)
                    tv.setText(areas[bean.regionIndex - 1]);
                else tv.setText(areas[bean.regionIndex]);
				views.setText("你希望在哪里体会人生的风景：）");
			} else if (position == 1) {
                tv.setText(deeps[bean.ratioIndex]);
				views.setText("数值越大，表示该校考研氛围越强，读研人数越多。");
			} else if (position == 2) {
                tv.setText(gradus[bean.rankIndex]);
				views.setText("排名越靠前，表示该校毕业生就业竞争力越强。");
			} else if (position == 3) {
                tv.setText(envs[bean.starIndex]);
				views.setText("等级越高，表示该校软硬件环境越好，学生越满意。");
			} else if (position == 4) {
                tv.setText(sexs[bean.genderIndex]);
				views.setText("你懂的");
			} else if (position == 5) {
                tv.setText(inds[bean.industryIndex]);
				views.setText("具有行业优势的大学会为毕业生在某行业就业创造更多的机会");
			}

		}
	}

	/**
	 * Only tvSearch is registered, so any click hands the current criteria to the activity and moves
	 * to page 2.
	 */
	@Override
	public void onClick(View v) {
        ((ToolSearchVolunteerActivity) context).setFilter(bean);
		((ToolSearchVolunteerActivity) context).showPage(2);
	}

	/**
	 * Static, so every Volunteer2Pager shares one criteria object; Volunteer3Pager reads it back through
	 * getFilter.
	 */
	static FilterCriteria bean;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row's TextView is captured so that the dialog can update it at once; convert
		// shows the same value on rebind because the criteria change too.
		final TextView textView = (TextView) view
				.findViewById(R.id.tv_volunteer_info01);

		if (position == 0) {
			ListDialogBuilder builder = new ListDialogBuilder(context).builder();
			OnItemSelectListener listener = new OnItemSelectListener() {
				@Override
				public void onClick(int which) {
					// Here which is used as a 1-based position. Indexes 0–4 store ids 0–4 and
					// indexes 5–7 store ids 6–8, so id 5 is never stored.
					textView.setText(areas[which - 1]);
					// area ids above 5 are one more than their list index
					if (which <= 5)
						bean.regionIndex = which - 1;
					else bean.regionIndex = which;
				}
			};
			for (String item : areas) {
				builder.addItem(item, SheetItemColor.Black, listener);
			}
			builder.show();
		} else if (position == 1) {
			ListDialogBuilder builder = new ListDialogBuilder(context).builder();
			OnItemSelectListener listener = new OnItemSelectListener() {
				@Override
				public void onClick(int which) {
					textView.setText(deeps[which - 1]);
					bean.ratioIndex = which-1;
				}
			};
			for (String item : deeps) {
				builder.addItem(item, SheetItemColor.Black, listener);
			}
			builder.show();
		} else if (position == 2) {
			ListDialogBuilder builder = new ListDialogBuilder(context).builder();
			OnItemSelectListener listener = new OnItemSelectListener() {
				@Override
				public void onClick(int which) {
					textView.setText(gradus[which - 1]);
                    bean.rankIndex = which-1;
                }
			};
			for (String item : gradus) {
				builder.addItem(item, SheetItemColor.Black, listener);
			}
			builder.show();
		} else if (position == 3) {
			ListDialogBuilder builder = new ListDialogBuilder(context).builder();
			OnItemSelectListener listener = new OnItemSelectListener() {
				@Override
				public void onClick(int which) {
					textView.setText(envs[which - 1]);
                    bean.starIndex = which -1;
                }
			};
			for (String item : envs) {
				builder.addItem(item, SheetItemColor.Black, listener);
			}
			builder.show();
		} else if (position == 4) {
			ListDialogBuilder builder = new ListDialogBuilder(context).builder();
			OnItemSelectListener listener = new OnItemSelectListener() {
				@Override
				public void onClick(int which) {
					textView.setText(sexs[which - 1]);
                    bean.genderIndex = which - 1;
				}
			};
			for (String item : sexs) {
				builder.addItem(item, SheetItemColor.Black, listener);
			}
			builder.show();
		} else {
			ListDialogBuilder builder = new ListDialogBuilder(context).builder();
			OnItemSelectListener listener = new OnItemSelectListener() {
				@Override
				public void onClick(int which) {
					textView.setText(inds[which - 1]);
                    bean.industryIndex = which-1;
                }
			};
			for (String item : inds) {
				builder.addItem(item, SheetItemColor.Black, listener);
			}
			builder.show();
		}
	}

}
