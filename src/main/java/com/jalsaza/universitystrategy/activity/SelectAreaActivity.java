/*
 * Shows the areas from the area_info string array and marks the one whose ID matches the caller's
 * SELECT_AREA_SELECTID extra, scrolling the list to it. A choice is reported by posting an
 * OnSelectAreaChangedEvent on the default EventBus, then closing the screen. Tapping a row sends
 * that row's ID and name. The use-this-area button sends the GPS province stored in SpUtils
 * instead. Both paths echo back the fromFlag value the caller passed.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

public class SelectAreaActivity extends BaseLoadActivity implements  View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;

	/**
	 * The Area info, loaded from resources, The format is "ID, AreaName".
	 */
	private String[] areaInfo;
	/**
	 * Key for the double extra copied into every posted event; it is 0 when the caller omits it.
	 */
	private String longFlagExtraKey = "SELECT_AREA_FROM_LONG_FLAG";
	private double fromFlag = 0;
	/**
	 * Row index of the current area, used both for the scroll target and for the adapter's check
	 * mark.
	 */
	private int selectedPosition;
	private int selectedId;

	@Override
	protected void initData() {
		setSwipeBackEnable(false);
		// A missing extra gives ID 0; when no entry has a matching ID, findSelectedIndex falls
		// back to the first row.
		selectedId = getIntent().getIntExtra("SELECT_AREA_SELECTID", 0);
		fromFlag = getIntent().getDoubleExtra(longFlagExtraKey, 0);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		listView = (ListView) findViewById(R.id.lvList);
		findViewById(R.id.tvUseThisArea).setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// actionBar
		actionBars.setTitle("选择地区");
		actionBars.setLeftImgBack(this);

		initAreaList();
	}

	private void initAreaList() {
		areaInfo = getResources().getStringArray(R.array.area_info);

		selectedPosition = findSelectedIndex();
		listView.setAdapter(new AreaAdapter());
		//滚动到选中的位置
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPosition(selectedPosition);
			}
		});
	}

	@Override
	public int setContentView() {
		return R.layout.activity_select_area_list;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_image:
				onBackPressed();
				break;

			// Apart from the back image, the only view given this listener here is tvUseThisArea.
			default:
				//发送自动定位信息
				confirmSelection();
				break;
		}
	}

	private void confirmSelection() {
		String[] province = SpUtils.getGpsProvince();
		// The stored province must have exactly two parts, a numeric ID and then a name; otherwise
		// an error tip shows and the screen stays open.
		if (province != null && province.length == 2) {
			OnSelectAreaChangedEvent event = new OnSelectAreaChangedEvent();
			event.areaID = Integer.parseInt(province[0]);
			event.areaName = province[1];
			event.fromFlag = fromFlag;
			EventBus.getDefault().post(event);
			finish();
		} else {
			CommonUtils.showErrorTip(this, R.string.info_getarea_error_string);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//发送用户点击信息
		OnSelectAreaChangedEvent event = new OnSelectAreaChangedEvent();
		// Each entry is split on commas and only the first two parts are used, so "12,Name" posts
		// ID 12 and name "Name".
		event.areaID = Integer.parseInt(areaInfo[position].split(",")[0]);
		event.areaName = areaInfo[position].split(",")[1];
		event.fromFlag = fromFlag;
		EventBus.getDefault().post(event);
		// The event is posted before the screen closes, so subscribers get the choice while this
		// activity is still finishing.
		onBackPressed();
	}

	private int findSelectedIndex() {
		for (int i = 0; i < areaInfo.length; i++) {
			// IDs are compared as strings, so selectedId 5 matches "5" but not "05".
			if (areaInfo[i].split(",")[0].equals("" + selectedId)) {
				return i;
			}
		}

		return 0;
	}

	private class AreaAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return areaInfo.length;
		}

		@Override
		public Object getItem(int position) {
			// Clicks are handled by position in onItemClick, so the list never needs item objects
			// or IDs from this adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			AreaViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.activity_select_area_item, null);
				holder = new AreaViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				holder.idView = (TextView) convertView.findViewById(R.id.tvID);
				holder.flagView = (ImageView) convertView.findViewById(R.id.ivSelectFlag);
				convertView.setTag(holder);
			} else {
				holder = (AreaViewHolder) convertView.getTag();
			}

			// The entry is split again for every row drawn, with the same ID-then-name layout as
			// in onItemClick.
			holder.idView.setText(areaInfo[position].split(",")[0]);
			holder.nameView.setText(areaInfo[position].split(",")[1]);

			// Visibility is set on both branches because recycled rows may still show the mark
			// from an earlier position.
			if (selectedPosition == position) {
				holder.flagView.setVisibility(View.VISIBLE);
			} else {
				holder.flagView.setVisibility(View.GONE);
			}

			return convertView;
		}

		class AreaViewHolder {
			TextView nameView;
			TextView idView;
			ImageView flagView;

		}
	}
}
