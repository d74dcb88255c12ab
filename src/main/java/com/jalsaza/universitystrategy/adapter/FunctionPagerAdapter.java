/*
 * Pages a flat list of function icons into grids of eight, four columns wide, and opens the
 * matching screen when a cell is tapped. instantiateItem builds one grid per page from a slice of
 * the list and tags the grid with its page index. onItemClick reads that tag back to find the
 * tapped icon in the full list. openFunction then either opens a web page or picks a native screen
 * by the icon's id.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.activity.AstScoreSearch;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.IndexSchoolRankActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.activity.MajorQueryActivity;
import com.jalsaza.universitystrategy.activity.OccForMajorActivity;
import com.jalsaza.universitystrategy.activity.ProvinceLineSearch;
import com.jalsaza.universitystrategy.activity.SchListByTagActivity;
import com.jalsaza.universitystrategy.activity.SchoolEnrollActivity;
import com.jalsaza.universitystrategy.activity.SchoolInfoEverydayActivity;
import com.jalsaza.universitystrategy.activity.SchoolRealActivity;
import com.jalsaza.universitystrategy.activity.SchoolSelectActivity;
import com.jalsaza.universitystrategy.activity.ScoresFinduniActivity;
import com.jalsaza.universitystrategy.activity.SearchSchoolByArea;
import com.jalsaza.universitystrategy.activity.ToolSpecialtyActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.FunctionIconBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is also the click listener of every grid it creates, so all pages share one handler
 * and the same items list.
 */
class FunctionPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	private List<FunctionIconBean> items;

	FunctionPagerAdapter(Context context, List<FunctionIconBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// This is a ceiling division by eight. For example, 17 items give 17 / 8 = 2 with
		// remainder 1, so 3 pages, and an empty list gives 0 pages.
		return items.size() % 8 == 0 ? items.size() / 8 : items.size() / 8 + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MyGridView gridView = new MyGridView(context);
		gridView.setNumColumns(4);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setPadding(0, 1, 0, 1);
		// The page index is boxed to an Integer here, and onItemClick casts it back to turn a cell
		// position into a list index.
		gridView.setTag(position);
		gridView.setOnItemClickListener(this);
		// For page 2 of 17 items the slice is subList(16, 17). The slice is copied because a
		// subList is a view: adding padding nulls to it directly would insert them into items.
		List<FunctionIconBean> subList = items.subList(position * 8, Math.min((position + 1) * 8, items.size()));
		ArrayList<FunctionIconBean> dataList = new ArrayList<>(subList);
		// fill the page up to a full grid of 8 cells
		for (int i = dataList.size(); i < 8; i++) {
			dataList.add(null);
		}
		gridView.setAdapter(new ToolListAdapter(dataList));
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// instantiateItem returns the grid itself as the page key, which is why isViewFromObject
		// compares by identity and this cast to View holds.
		container.removeView((View) object);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For example, page 1, cell 3 gives 1 * 8 + 3 = 11.
		int realPosition = ((Integer) parent.getTag()) * 8 + position;
		// Padding cells on the last page map past the end of items and are ignored here.
		if (realPosition < items.size()) {
			FunctionIconBean iconBean = items.get(realPosition);
			// A tap needs a non-empty id and an open value other than "0"; a null open still
			// passes.
			if (iconBean != null && !TextUtils.isEmpty(iconBean.id) && !"0".equals(iconBean.open)) {
				openFunction(context, iconBean.icon_type, iconBean.url, iconBean.id);
			}
		}
	}

	private void openFunction(Context context, String icon_type, String url, String id) {
		// When icon_type is "0" the icon opens its url in BrowserActivity, and an empty url does
		// nothing. Any other type falls through to the id switch.
		if ("0".equals(icon_type)) {
			if (!TextUtils.isEmpty(url)) {
				context.startActivity(new Intent(context, BrowserActivity.class)
						.putExtra("BROWSER_URL_INFO", url));
			}
		} else if (!TextUtils.isEmpty(id)) {
			switch (id) {
				case "1":
					//所有招生院校
					MobclickAgent.onEvent(context.getApplicationContext(), "college_list");
					context.startActivity(new Intent(context, SchoolSelectActivity.class));
					break;
				case "2":
					//我要查专业
					MobclickAgent.onEvent(context.getApplicationContext(), "search_as_major");
					context.startActivity(new Intent(context, MajorQueryActivity.class)
							.putExtra("BROWSER_URL_INFO", AppConstants.MAJOR_QUERY_URL)
							.putExtra("SHARE_OPT_TYPE", 0));
					break;
				case "3":
					//院校排行
					MobclickAgent.onEvent(context.getApplicationContext(), "college_rank");
					context.startActivity(new Intent(context, IndexSchoolRankActivity.class));
					break;
				case "4":
					//我的地区
					UserInfoModelNew user = SpUtils.getUserInfo();
					context.startActivity(new Intent(context, SearchSchoolByArea.class)
							.putExtra("SEARCHSCHOOLBYAREA_PROV_ID_FLAG", user.getDefaultProvID())
							.putExtra("SEARCHSCHOOLBYAREA_PROV_NAME_FLAG", user.getDefaultProvName()));
					break;
				case "5":
					//查大学
					MobclickAgent.onEvent(context.getApplicationContext(), "search_as_score");
					context.startActivity(new Intent(context, ScoresFinduniActivity.class).putExtra("type", 0));
					break;
				case "6":
					//同分
					MobclickAgent.onEvent(context.getApplicationContext(), "tongfen");
					String[] schPro = SpUtils.getGpsProvince();
					// Only the first element of the stored GPS province is used, with "11" as the
					// fallback when none is stored.
					String province = schPro == null ? "11" : schPro[0];
					context.startActivity(new Intent(context, BrowserActivity.class)
							.putExtra("BROWSER_URL_INFO", HttpUtils.formatUrl(AppConstants.SAME_SCORE_URL, province))
							.putExtra("SHARE_OPT_TYPE", 0));
					break;
				case "7":
					//职业指导
					context.startActivity(new Intent(context, OccForMajorActivity.class));
					break;
				case "9":
					//985
					context.startActivity(new Intent(context, SchListByTagActivity.class)
							.putExtra("SCHOOL_TAG_ID", "1").putExtra("SCHOOL_TAG_NAME", "985"));
					break;
				case "10":
					//211
					context.startActivity(new Intent(context, SchListByTagActivity.class)
							.putExtra("SCHOOL_TAG_ID", "2").putExtra("SCHOOL_TAG_NAME", "211"));
					break;
				case "11":
					context.startActivity(new Intent(context, SchoolRealActivity.class));
					break;
				case "12":
					//分数线查询
					context.startActivity(new Intent(context, ProvinceLineSearch.class));
					break;
				case "13":
					//招生计划
					context.startActivity(new Intent(context, SchoolEnrollActivity.class));
					break;
				case "14":
					context.startActivity(new Intent(context, ToolSpecialtyActivity.class));
					break;
				case "15":
					//高考分数查询
					context.startActivity(new Intent(context, AstScoreSearch.class));
					break;
				case "16":
					//院校信息每日更新
					context.startActivity(new Intent(context, SchoolInfoEverydayActivity.class));
					break;
				// Ids with no case, such as "8", show an update prompt. This cast requires the
				// adapter to have been built with a MainActivity context, or it throws
				// ClassCastException.
				default:
					((MainActivity) context).getShareDialog().showMessage("当前版本不支持该功能，请及时更新应用");
					break;
			}
		}
	}

}
