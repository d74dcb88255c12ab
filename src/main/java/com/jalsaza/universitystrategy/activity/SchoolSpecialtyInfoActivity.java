/*
 * Shows one university's majors as an expandable list grouped by category, and opens a major
 * detail screen when a child is tapped. The university id and name arrive as intent extras: the
 * name is the initial title and the id fills the major-list URL. loadMajorList fetches and parses
 * the response into majorInfo. SpecialtyAdapter and onChildClick both read majorInfo by group and
 * child position, and the click listener is attached only together with an adapter built from that
 * object.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorInfoResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.MajorInfoModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.AnimatedExpandableListView;

public class SchoolSpecialtyInfoActivity extends BaseLoadActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {

	private ExpandableListView listView;
	/**
	 * Shared HTTP client, obtained in initView before the first load.
	 */
	private HttpUtils apiClient;
	/**
	 * Parsed response, indexed by group and child position in both the adapter and the click
	 * handler.
	 */
	private MajorInfoResModel majorInfo;

	private String uniId = "";
	private String uniName = "";

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		// A missing extra yields null, replacing the empty-string defaults.
		uniId = getIntent().getStringExtra("UNI_ID_FLAG");
		uniName = getIntent().getStringExtra("UNI_NAME_FLAG");
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle(uniName);
		actionBars.setLeftImgBack(this);
		listView = (ExpandableListView) findViewById(R.id.elvList);
		apiClient = HttpUtils.getInstance();
		loadMajorList();
	}

	@Override
	public int setContentView() {
		return R.layout.activity_schoolinfo_specialtyinfo;
	}

	/**
	 * 网络加载数据
	 */
	protected void loadMajorList() {
		// The loading state is cleared on both the success and the error path.
		setLoading(true);
		String url = HttpUtils.formatUrl(AppConstants.majorListUrl,
				uniId);

		apiClient.request(url, new ResponseListener() {

			@Override
			public void onResponse(String json) {
				setLoading(false);
				majorInfo = HttpUtils
						.fromJson(json, MajorInfoResModel.class);
				if (majorInfo == null) {
					CommonUtils.showErrorTip(SchoolSpecialtyInfoActivity.this,
							R.string.info_json_error);
				} else if (!"0".equals(majorInfo.errcode)) {
					CommonUtils.showErrorTip(SchoolSpecialtyInfoActivity.this,
							majorInfo.errmsg);
				} else {
					if (majorInfo.res != null) {
						// The response title replaces the name passed in the intent.
						actionBars.setTitle(majorInfo.res.title);// 设置抬头
						// An empty major list shows the server's errmsg as a tip and attaches no
						// adapter.
						if (AppUtils.isCollectionEmpty(majorInfo.res.major_list)) {
							CommonUtils.showErrorTip(
									SchoolSpecialtyInfoActivity.this,
									majorInfo.errmsg);
						} else {
							SpecialtyAdapter adapter = new SpecialtyAdapter(
									majorInfo);
							listView.setAdapter(adapter);
							// Attached only together with a populated adapter, since onChildClick
							// indexes majorInfo directly.
							listView.setOnChildClickListener(SchoolSpecialtyInfoActivity.this);
							if (adapter.getGroupCount() > 0) {
								// Posted so the first group expands on a later pass of the UI
								// thread, after setAdapter has returned.
								listView.post(new Runnable() {
									
									@Override
									public void run() {
										listView.expandGroup(0);
									}
								});
							}
						}
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setLoading(false);
			}
		}).setTag(this.toString());
	}

	/**
	 * Specialty adapter
	 */
	private class SpecialtyAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {
		/**
		 * Same object as the activity's majorInfo. Groups are the entries of res.major_list, and
		 * each group's children are its child_major_list.
		 */
		private MajorInfoResModel majorInfo;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildModel(groupPosition, childPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupModel(groupPosition);
		}

		SpecialtyAdapter(MajorInfoResModel majorInfo) {
			this.majorInfo = majorInfo;
		}

		public ChildItemPlaceholder getChildModel(int groupPosition,
				int childPosition) {

			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * 每个子条目的视图
		 */
		@Override
		public View createChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// A fresh row is inflated for every child; convertView is not reused.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_specialty_item_item, parent, false);

			TextView majorName = (TextView) convertView
					.findViewById(R.id.tvMajor_children_name);
			TextView studyTime = (TextView) convertView
					.findViewById(R.id.tvStudy_time);
			TextView majorType = (TextView) convertView
					.findViewById(R.id.tvMajor_type);
			TextView majorTabTitle = (TextView) convertView
					.findViewById(R.id.tvMajor_tab_title);
			MajorInfoModel majorInfoModel = majorInfo.res.major_list
					.get(groupPosition).child_major_list.get(childPosition);
			majorName.setText(majorInfoModel.major_name);
			studyTime.setText(majorInfoModel.study_time);
			majorType.setText(majorInfoModel.major_type);
			majorTabTitle.setText(majorInfoModel.major_tab_title);

			// A rank of "0" hides the rank row; any other value is shown in it.
			if (majorInfoModel.major_rank.equals("0")) {
				convertView.findViewById(R.id.llRank).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.llRank)
						.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.tvRank))
						.setText(majorInfoModel.major_rank);
			}

			return convertView;
		}

		@Override
		public int countChildren(int groupPosition) {
			return majorInfo.res.major_list.get(groupPosition).child_major_list
					.size();
		}

		public GroupItemPlaceholder getGroupModel(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return majorInfo.res.major_list.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * 每个组条目的视图
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group rows are also inflated each time. The icon shows the down image when the group
			// is expanded and the right image when it is collapsed.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_specialty_group_item, parent, false);

			ImageView iv = (ImageView) convertView.findViewById(R.id.ivIcon);
			TextView textView_title = (TextView) convertView
					.findViewById(R.id.tvMajor_name);
			TextView textView_title_num = (TextView) convertView
					.findViewById(R.id.tvMajor_size);

			if (isExpanded) {
				iv.setBackgroundResource((R.drawable.ranklist_botton_icon));
			} else {
				iv.setBackgroundResource((R.drawable.ranklist_right_icon));
			}

			textView_title.setText(majorInfo.res.major_list.get(groupPosition).major_name);
			// Shows the group's child count as text; for example, a group with 12 majors shows
			// "12".
			textView_title_num.setText(""
					+ majorInfo.res.major_list.get(groupPosition).child_major_list
							.size());

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which stay stable because the data is fixed once the adapter is
			// built.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class ChildItemPlaceholder {
	}

	class GroupItemPlaceholder {
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Opens the detail screen with the tapped major's id, and returns true to mark the click
		// as handled.
		MajorInfoModel majorInfoModel = majorInfo.res.major_list
				.get(groupPosition).child_major_list.get(childPosition);
		Intent intent = new Intent(this, MajorDetailActivity.class);
		intent.putExtra("major_id", majorInfoModel.major_id);
		startActivity(intent);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Every click delivered here goes back; the activity registers itself as the action bar
		// back image's listener.
		onBackPressed();
	}
}
