/*
 * Shows the user's saved target universities in a grid fetched from the server, with one synthetic
 * "add more" cell appended after the real schools. An action-bar toggle flips the static isEditing
 * flag, which the adapter reads to show delete badges and hide the add cell. Tapping a badge
 * removes that school from the list the activity and adapter share, then reports the change to the
 * server. When the fetch fails or returns no schools, the grid is hidden and only the standalone
 * add button shows.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitystrategy.model.interfaceModel.SchRankListResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的目标大学
 */
public class MySchoolListActivity extends BaseLoadActivity implements
         View.OnClickListener, AdapterView.OnItemClickListener{
	

	/**
	 * Static so the static nested adapter can read it without an activity reference; it outlives
	 * the activity, which is why onBackPressed clears it.
	 */
	private static boolean isEditing;
	private View addButton;
	private GridView schoolGrid;
	private TextView editButton;
	/**
	 * Same list instance the adapter holds; after a successful load it holds the server schools
	 * followed by the add entry as its last element.
	 */
	private List<SchoolInfo> schools;
	private SchoolAdapter adapter;
	private UserInfoModelNew userInfo;

	@Override
	protected void initData() {
		setActionBarEnabled(true);
		// Read once here; loadSchools dereferences user_id, so a user must be stored before this
		// screen loads.
		userInfo = SpUtils.getUserInfo();
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		
		actionBars.setTitle("目标大学");
		schools = new ArrayList<SchoolInfo>();
		actionBars.setLeftImgBack(this);
		editButton = actionBars.getRightButton();
		editButton.setText("编辑");
		editButton.setSelected(false);
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(this);
		addButton = findViewById(R.id.tvAdd);
		schoolGrid = (GridView) findViewById(R.id.gv_my_schools);
		addButton.setOnClickListener(this);
		loadSchools();
	}

	protected void loadSchools() {		
		setLoading(true);
		// The URL carries the user id and a token computed from that id.
		String cacheKey = HttpUtils.formatUrl(AppConstants.MY_SCHOOLS_URL,
				userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
		HttpUtils.getInstance().request(cacheKey, new ResponseListener() {
									
									@Override
									public void onResponse(String json) {
										setLoading(false);
										showSchools(json);
									}
									@Override
									public void onErrorResponse(VolleyError error) {
										// Any failed request falls back to the empty state, with
										// the standalone add button visible.
										super.onErrorResponse(error);
										setLoading(false);
										showEmptyState();
									}
								}).setTag(toString());
	}

	/**
	 * Four outcomes: unparsable JSON shows the empty state plus a parse-error tip, a non-"0"
	 * errcode shows the server's errmsg, a missing or empty school_list shows the empty state
	 * silently, and anything else fills the grid.
	 */
	private void showSchools(String json) {
		SchRankListResModel result = HttpUtils
				.parseJson(json,
						SchRankListResModel.class);
		if (result == null) {
			showEmptyState();
			CommonUtils.showErrorTip(this, R.string.info_json_error);
		} else if (!"0".equals(result.errcode)) {
			showEmptyState();
			CommonUtils.showErrorTip(this, result.errmsg);
		} else if (result.res == null
				|| AppUtils.isCollectionEmpty(result.res.school_list)) {
			showEmptyState();
		} else {			
			schoolGrid.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
			// Clear, add the server list, then append the add entry, in that order, so the add
			// entry is always last. With 3 schools the size becomes 4 and index 3 is the add cell,
			// as getView and onItemClick expect.
			schools.clear();
			schools.addAll(result.res.school_list);
			addAddButtonItem();
			// The adapter is bound once to the shared list; later loads only notify it and scroll
			// back to the top.
			if(adapter == null){
				adapter = new SchoolAdapter(this,schools);
				schoolGrid.setAdapter(adapter);
				schoolGrid.setOnItemClickListener(this);
			}else{
				adapter.notifyDataSetChanged();
				schoolGrid.smoothScrollToPosition(0);
			}
		}
	}
	
	private void addAddButtonItem() {
		SchoolInfo addSchool = new SchoolInfo();
		// The drawable resource id is stored as a decimal string, and getView parses it back with
		// Integer.parseInt for the last cell.
		addSchool.header_img = String.valueOf(R.drawable.myschool_add_icon_new);
		addSchool.uni_name = "添加更多";
		schools.add(addSchool);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_myschool_list;
	}

	private void showEmptyState() {
		addButton.setVisibility(View.VISIBLE);
		schoolGrid.setVisibility(View.GONE);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.left_image:
			onBackPressed();
			break;
		case R.id.right_button:			
			// The button's selected state is the source of truth for the toggle; isEditing and the
			// label follow it.
			if(v.isSelected()){
				v.setSelected(false);
				isEditing = false;
				editButton.setText("编辑");
			}else{
				v.setSelected(true);
				isEditing = true;
				editButton.setText("完成");
			}
			// No adapter exists until the first successful load, so there is nothing to redraw
			// before then.
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			break;
		// Any other clicked view, here the standalone add button, opens the school search with a
		// slide-in transition.
		default:
			startActivity(new Intent(MySchoolListActivity.this, SearchSchool.class));
			this.overridePendingTransition(R.anim.activity_come_from_right,
					R.anim.activity_come_to_left);
		}
	}
	@Override
	public void onBackPressed() {
		isEditing = false;
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume lets schools added in the search screen appear on return.
		loadSchools();
	}

	/**
	 * Static, so it keeps no implicit activity reference; the activity is passed in for inflating
	 * and for the status change call.
	 */
	private static class SchoolAdapter extends BaseAdapter implements
			View.OnClickListener {

		private List<SchoolInfo> schools;
		private final int logoSize;
		private Activity context;

		SchoolAdapter(Activity context, List<SchoolInfo> schools) {
			this.schools = schools;
			// 60dp in pixels, used as both the width and the height in each logo URL.
			logoSize = AppUtils.dpToPx(60.0F);
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// The tag is the row's SchoolInfo, set in getView. When offline the tap does nothing;
			// when online the row is removed locally before the server call, which is passed false
			// and no callback.
			SchoolInfo school = (SchoolInfo) v.getTag();
			if (AppUtils.isNetworkConnected()) {
				schools.remove(school);
				notifyDataSetChanged();
				UserInfoModelNew  userInfo = SpUtils.getUserInfo();
				AppUtils.changeSchoolStatus(context, school.uni_id, userInfo.user_id, false, (ChangeSchoolStat) null);
			}
		}

		@Override
		public int getCount() {
			return schools.size();
		}

		@Override
		public Object getItem(int position) {
			return getSchool(position);
		}

		public SchoolInfo getSchool(int position) {
			return schools.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SchoolViewHolder holder = null;
			if (convertView == null) {
				holder = new SchoolViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_myschool_item, parent, false);
				holder.logoView = (NetImageView2) convertView
						.findViewById(R.id.riSlogo);
				holder.deleteView = convertView
						.findViewById(R.id.ivDeleteSchool);
				holder.contentView = convertView
						.findViewById(R.id.ll_content_layout);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.uni_name);
				convertView.setTag(holder);
			} else {
				holder = (SchoolViewHolder) convertView.getTag();
			}
			
			final SchoolInfo school = getSchool(position);
			// 最后一项是“添加更多”入口，编辑时隐藏
			if (position == schools.size() - 1) {
				holder.deleteView.setVisibility(View.GONE);
				if(isEditing){
					holder.contentView.setVisibility(View.GONE);
				}else{
					holder.contentView.setVisibility(View.VISIBLE);
					// The add entry's header_img holds a resource id, not a URL.
					holder.logoView.setImageResource(Integer.parseInt(school.header_img));
					holder.nameView.setText(school.uni_name);
				}
			} else {
				holder.contentView.setVisibility(View.VISIBLE);
				// The default header shows while the logo URL loads.
				holder.logoView
						.setDefaultImageResId(R.drawable.school_default_header);
				String logoUrl = HttpUtils.formatUrl(
						AppConstants.SCHOOL_LOGO_URL, school.uni_id,
						logoSize, logoSize);
				holder.logoView.setImageUrl(logoUrl);
				if (isEditing) {
					holder.deleteView.setVisibility(View.VISIBLE);
					// The tag and listener are attached only in edit mode; outside it the badge is
					// hidden, so a stale tag on a recycled view cannot be clicked.
					holder.deleteView.setTag(school);
					holder.deleteView.setOnClickListener(this);
				} else {
					holder.deleteView.setVisibility(View.GONE);
				}
				holder.nameView.setText(school.uni_name);
			}
			return convertView;
		}

	}

	/**
	 * Cached on each cell's view tag, so recycled cells skip the findViewById lookups.
	 */
	private static class SchoolViewHolder {

		NetImageView2 logoView;
		View deleteView;
		View contentView;
		TextView nameView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Outside edit mode the last position is the add entry and opens search; in edit mode it
		// does nothing. Every other tap opens details by that row's uni_id.
		if (position == schools.size() - 1){
			if (!isEditing) {
				startActivity(new Intent(this, SearchSchool.class));
			}
		}else{
			MobclickAgent.onEvent(getApplicationContext(), "college_detail");//统计目标大学数据
			startActivity(new Intent(this, SchoolInfoActivity.class).putExtra("UNI_ID_FLAG", schools.get(position).uni_id));
		}
	}

}
