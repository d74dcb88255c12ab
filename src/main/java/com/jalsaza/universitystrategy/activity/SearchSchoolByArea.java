/*
 * Loads one province's area data from the server and shows it in three grids: top schools followed
 * by a 更多 cell, hot cities, and each city with its school count. initData reads the province id
 * and name, initView wires the grids and starts loadArea, and a successful response stores
 * areaModel and runs fillGrids. Each grid gets an explicit height computed from its item count
 * before its adapter is set. onItemClick reads areaModel by position and opens SchoolInfoActivity
 * for a school or SchListByTagActivity for a city. The grids hold no items before the load, so no
 * tap can arrive before areaModel is set.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.jalsaza.universitystrategy.model.interfaceModel.SearchSchByAreaModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SearchSchByAreaModel.CityInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 按地域查找学校Activity
 */
public class SearchSchoolByArea extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set on every response, even an unusable one, and read by fillGrids and onItemClick.
	 */
	private SearchSchByAreaModel	areaModel;
	/**
	 * Province id placed into loadArea's URL.
	 */
	private String provId = "";
	/**
	 * Shown as the title and compared with city names when the extra top-school cell is tapped.
	 */
	private String provName = "";
	private GridView topSchoolGrid, hotCityGrid, cityGrid;

	@Override
	protected void initData() {
		provId = getIntent().getStringExtra("SEARCHSCHOOLBYAREA_PROV_ID_FLAG");
		provName = getIntent().getStringExtra("SEARCHSCHOOLBYAREA_PROV_NAME_FLAG");
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("按地域查找");
		actionBars.setLeftImgBack(this);
		TextView title = (TextView) findViewById(R.id.tvProv_name);
		topSchoolGrid = (GridView) findViewById(R.id.gvTopSchoolList);
		hotCityGrid = (GridView) findViewById(R.id.gvHotCityList);
		cityGrid = (GridView) findViewById(R.id.gvCitySchoolInfoList);
		title.setText(provName);
		topSchoolGrid.setOnItemClickListener(this);
		hotCityGrid.setOnItemClickListener(this);
		cityGrid.setOnItemClickListener(this);
		// The grids stay empty until a successful response fills them.
		loadArea();
	}

	/**
	 * A parse failure or missing res shows the JSON error tip, and an errcode other than "0" shows
	 * the server's errmsg. Only errcode "0" fills the grids.
	 */
	protected void loadArea() {
		setLoading(true);
		String url = HttpUtils.buildUrl(AppConstants.searchByAreaUrl, provId);
		HttpUtils.getInstance().get(url, new ResponseListener() {

			@Override
			public void onResponse(String resp) {
				setLoading(false);
				areaModel = HttpUtils.parseJson(resp, SearchSchByAreaModel.class);
				if (areaModel == null || null == areaModel.res) {
					CommonUtils.showErrorTip(SearchSchoolByArea.this, R.string.info_json_error);
				} else {
					if (!"0".equals(areaModel.errcode)) {
						CommonUtils.showErrorTip(SearchSchoolByArea.this, areaModel.errmsg);
					} else {
						fillGrids();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setLoading(false);
				CommonUtils.showErrorTip(SearchSchoolByArea.this, R.string.connect_server_fail);
			}
		}).setTag(this.toString());
	}

	/**
	 * A grid whose list is empty keeps its layout height and gets no adapter.
	 */
	private void fillGrids() {
		if (!AppUtils.isCollectionEmpty(areaModel.res.top_school_list)) {
			ViewGroup.LayoutParams params = topSchoolGrid.getLayoutParams();

			// Two cells per row (the schools plus the extra "更多" cell) at 110dp each, rounded up.
			// Example: 5 schools give 3 rows, so 330dp.
			int rows = (areaModel.res.top_school_list.size() + 1) / 2;
			if ((areaModel.res.top_school_list.size() + 1) % 2 != 0) {
				rows += 1;
			}
			params.height = rows * AppUtils.dpToPx(110.0F);

			topSchoolGrid.setLayoutParams(params);
			topSchoolGrid.setAdapter(new TopSchoolAdapter(areaModel.res.top_school_list));
		}
		if (!AppUtils.isCollectionEmpty(areaModel.res.hot_city)) {
			ViewGroup.LayoutParams params = hotCityGrid.getLayoutParams();
			// Three cities per row at 50dp, rounded up, plus 10dp. For example, 7 cities give 7/3
			// = 2 rows plus 1 for the remainder, so 3 rows and 160dp.
			int rows = areaModel.res.hot_city.size() / 3;
			if (areaModel.res.hot_city.size() % 3 != 0) {
				rows += 1;
			}
			params.height = rows * AppUtils.dpToPx(50.0F) + AppUtils.dpToPx(10.0F);
			hotCityGrid.setLayoutParams(params);
			hotCityGrid.setAdapter(new HotCityAdapter(areaModel.res.hot_city));
		}
		if (!AppUtils.isCollectionEmpty(areaModel.res.city_school_info)) {
			ViewGroup.LayoutParams params = cityGrid.getLayoutParams();
			// Counts one row per two cities plus one, and one more for an odd count, at 40dp each
			// plus 10dp. For example, 5 cities give 5/2 + 1 = 3 rows, plus 1 for the odd count, so
			// 4 rows and 170dp; 4 cities give 3 rows and 130dp.
			int rows = areaModel.res.city_school_info.size() / 2 + 1;
			if (areaModel.res.city_school_info.size() % 2 != 0) {
				rows += 1;
			}
			params.height = rows * AppUtils.dpToPx(40.0F) + AppUtils.dpToPx(10.0F);
			cityGrid.setLayoutParams(params);
			cityGrid.setAdapter(new CityAdapter(this, areaModel.res.city_school_info));
		}
	}

	@Override
	public int setContentView() {
		return R.layout.activity_searchschool_byarea;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position equal to the school count is the extra cell added by TopSchoolAdapter.
		if (parent == topSchoolGrid) {
			if (position == areaModel.res.top_school_list.size()) {
				String cityId = null, cityName = null;
				// The first city whose name equals the province name is used. If none matches or
				// its id is empty, the fixed id "1" and name "北京" are sent instead.
				for (CityInfoModel cityInfo : areaModel.res.city_school_info) {
					if (provName.equals(cityInfo.city_name)) {
						cityId = cityInfo.city_id;
						cityName = cityInfo.city_name;
						break;
					}
				}
				if (TextUtils.isEmpty(cityId)) {
					cityId = "1";
					cityName = "北京";
				}
				Intent intent = new Intent(this, SchListByTagActivity.class);
				intent.putExtra("SCHOOL_CITY_SEARCH_TYPE", 1);
				intent.putExtra("SCHOOL_CITY_ID", cityId);
				intent.putExtra("SCHOOL_CITY_NAME", cityName);
				startActivity(intent);
			} else {
				// Other top-school cells log an analytics event and open that school by uni_id.
				MobclickAgent.onEvent(getApplicationContext(), "college_detail");
				Intent intent = new Intent(this, SchoolInfoActivity.class);
				intent.putExtra("UNI_ID_FLAG", areaModel.res.top_school_list.get(position).uni_id);
				startActivity(intent);
			}
		} else if (hotCityGrid == parent) {
			// Opens the same city list screen as the extra cell, with search type 1 and the tapped
			// city's id and name.
			Intent intent = new Intent(this, SchListByTagActivity.class);
			intent.putExtra("SCHOOL_CITY_SEARCH_TYPE", 1);
			intent.putExtra("SCHOOL_CITY_ID", areaModel.res.hot_city.get(position).city_id);
			intent.putExtra("SCHOOL_CITY_NAME", areaModel.res.hot_city.get(position).city_name);
			startActivity(intent);
		} else {
			// Only the three grids get this listener, so the remaining case is cityGrid.
			Intent intent = new Intent(this, SchListByTagActivity.class);
			intent.putExtra("SCHOOL_CITY_SEARCH_TYPE", 1);
			intent.putExtra("SCHOOL_CITY_ID", areaModel.res.city_school_info.get(position).city_id);
			intent.putExtra("SCHOOL_CITY_NAME", areaModel.res.city_school_info.get(position).city_name);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click delivered here goes back; initView passes this listener to
		// actionBars.setLeftImgBack.
		onBackPressed();
	}

	private static class CityAdapter extends BaseAdapter {

		private List<CityInfoModel>	cities;
		private Context				context;

		private CityAdapter(Context context, List<CityInfoModel> cities) {
			this.context = context;
			this.cities = cities;
		}

		@Override
		public int getCount() {
			// No null check is needed here because fillGrids only creates this adapter for a
			// non-empty list.
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			View rowView;
			CityHolder holder;
			// Rows are inflated once and reused through the tag holder; only the two texts change
			// per position.
			if (convertview == null) {
				holder = new CityHolder();
				rowView = LayoutInflater.from(context).inflate(
						R.layout.view_searchschool_byarea_cityschoolinfo_item,
						parent, false);
				holder.cityName = (TextView) rowView.findViewById(R.id.tvCityName);
				holder.schoolCount = (TextView) rowView.findViewById(R.id.tvSchoolCounts);
				rowView.setTag(holder);
			} else {
				rowView = convertview;
				holder = (CityHolder) rowView.getTag();
			}
			holder.schoolCount.setText(cities.get(position).school_count);
			holder.cityName.setText(cities.get(position).city_name);
			return rowView;
		}

		private static class CityHolder {

			TextView	cityName;
			TextView	schoolCount;
		}
	}

	private static class HotCityAdapter extends BaseAdapter {

		private List<CityInfoModel>	cities;

		private HotCityAdapter(List<CityInfoModel> cities) {
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			View rowView;
			HotCityHolder holder = null;
			if (convertview == null) {
				holder = new HotCityHolder();
				// Inflates with the grid's own context, so, unlike CityAdapter, no context is
				// stored.
				rowView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_searchschool_byarea_hotcity_item, parent, false);
				holder.cityName = (TextView) rowView.findViewById(R.id.tvCityName);
				rowView.setTag(holder);
			} else {
				rowView = convertview;
				holder = (HotCityHolder) rowView.getTag();
			}
			holder.cityName.setText(cities.get(position).city_name);
			return rowView;
		}

		private static class HotCityHolder {

			TextView	cityName;
		}
	}

	private static class TopSchoolAdapter extends BaseAdapter {

		private List<SchoolInfo>	schools;

		TopSchoolAdapter(List<SchoolInfo> queryResult) {
			this.schools = queryResult;
		}

		@Override
		public int getCount() {
			// One cell more than there are schools, for the trailing 更多 cell, for which getSchool
			// returns null.
			return schools.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return getSchool(position);
		}

		public SchoolInfo getSchool(int position) {
			return position < schools.size() ? schools.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			View rowView;
			TopSchoolHolder holder;
			if (convertview == null) {
				holder = new TopSchoolHolder();
				rowView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_searchschool_byarea_topschool_item, parent, false);
				holder.logo = (NetImageView) rowView.findViewById(R.id.ivSchool);
				holder.uniName = (TextView) rowView.findViewById(R.id.tvUni_name);
				rowView.setTag(holder);
			} else {
				rowView = convertview;
				holder = (TopSchoolHolder) rowView.getTag();
			}
			// School cells load schoolImageBaseUrl plus header_img with empty_photo as the
			// placeholder. The extra cell gets a grey background and the text 更多 and leaves the
			// logo untouched.
			if (position < schools.size()) {
				SchoolInfo school = getSchool(position);
				String logoUrl = AppConstants.schoolImageBaseUrl+ school.header_img;
				holder.logo.setDefaultImageResId(R.drawable.empty_photo);
				holder.logo.setImageUrl(logoUrl);
				holder.uniName.setText(school.uni_name);
			} else {
				rowView.setBackgroundColor(CommonUtils.getAppColor(R.color.color_cccccc));
				holder.uniName.setText("更多");
			}
			return rowView;
		}

		private static class TopSchoolHolder {

			NetImageView	logo;
			TextView		uniName;
		}
	}
}
