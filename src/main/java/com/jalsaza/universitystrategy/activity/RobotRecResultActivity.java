/*
 * Shows one set of recommended application choices, either fetched from the server by the
 * "volunteer_id" intent extra or, when that extra is empty, parsed from the JSON string in the
 * "model" extra. initView relies on volunteerId and userInfo having been set by initData. Both
 * sources end in showResult, which fills the header texts and hands wishList to a WishListAdapter.
 * Tapping a row opens SchoolInfoActivity with that row's uni_id. wishList is the one list read by
 * both the adapter and the click handler, so row positions match between them.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.RobotVolunsResult;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class RobotRecResultActivity extends BaseLoadActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView resultList;
	private View descView;
	private TextView sourcesText;
	private TextView indexText;
	private TextView timeText;
	private TextView batchText;
	/**
	 * Cleared and refilled by showResult; the same instance is passed to the adapter, so
	 * onItemClick's position indexes the row that was tapped.
	 */
	private List<RobotVolunsResult.WishListBean> wishList;
	private String volunteerId;
	private UserInfoModelNew userInfo;
	private ScrollView scrollView;

	@Override
	protected void initData() {
		// A null or empty value makes initView fall back to the "model" extra instead of a network
		// request.
		volunteerId = getIntent().getStringExtra("volunteer_id");
		// Only the network path reads userInfo, and it dereferences user_id, so it must be
		// non-null whenever volunteerId is set.
		userInfo = SpUtils.getUserInfo();
	}

	@Override
	public int setContentView() {
		return R.layout.activity_volunteer_result;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// Created before either branch below runs, because showResult calls clear() on it.
		wishList = new ArrayList<>();

		actionBars.setTitleText("最优志愿");
		actionBars.setLeftImgBack(this);
		scrollView = (ScrollView) findViewById(R.id.sv_content);
		descView = findViewById(R.id.tv_desc);
		resultList = (ListView) findViewById(R.id.lv_volunteer_results);
		sourcesText = (TextView) findViewById(R.id.tv_myvolunteer_sources);
		timeText = (TextView) findViewById(R.id.tv_myvolunteer_time);
		indexText = (TextView) findViewById(R.id.tv_myvolunteer_index);
		batchText = (TextView) findViewById(R.id.tv_myvolunteer_pici);

		if (TextUtils.isEmpty(volunteerId)) {
			showResult(getIntent().getStringExtra("model"));
		} else {
			loadResult(volunteerId);
		}
	}

	/**
	 * Shows a loading dialog and dismisses it on both success and error; on error the list and
	 * header stay as they were, and on success the raw JSON goes to showResult.
	 */
	private void loadResult(String volunteerId) {

		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.showWithTimeout(6000000);
		// The template is filled in this order: user id, a token computed from that same id, then
		// the volunteer id.
		String url = HttpUtils.formatUrl(AppConstants.volunteerResultUrl,
				userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id),
				volunteerId);
		HttpUtils.getInstance().request(url, new ResponseListener() {
			@Override
			public void onResponse(String jsonStr) {
				dialog.dismiss();
				showResult(jsonStr);
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				super.onErrorResponse(volleyError);
				dialog.dismiss();
			}
		}).setTag(RobotRecResultActivity.this.toString());
	}

	/**
	 * Three outcomes show the "no result" view: JSON that does not parse (results null), state "0"
	 * (which also shows errmsg), or an empty wish list. When res is null, the views are left as
	 * they are.
	 */
	private void showResult(String jsonStr) {
		// Posting queues the scroll on the UI thread after the current work, so the content is
		// back at the top once the new data is in place.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});

		RobotVolunsResult results = HttpUtils.fromJson(jsonStr,
				RobotVolunsResult.class);
		View tv_no_res = findViewById(R.id.tv_no_res);
		if (results == null) {
			descView.setVisibility(View.INVISIBLE);
			resultList.setVisibility(View.GONE);
			tv_no_res.setVisibility(View.VISIBLE);
		} else if ("0".equals(results.state)) {
			CommonUtils.showErrorTip(this, results.errmsg);
			descView.setVisibility(View.INVISIBLE);
			resultList.setVisibility(View.GONE);
			tv_no_res.setVisibility(View.VISIBLE);
		} else {
			if (results.res != null) {
				if (results.res.my_info != null) {
					sourcesText
							.setText("成绩：" + results.res.my_info.score);
					indexText.setText("全省"
							+ " (市) " + "排名："
							+ results.res.my_info.weici);
					// A batch that is empty or contains the text "null" is shown as a dash, e.g.
					// batch "null" gives "批次： - ".
					if (TextUtils.isEmpty(results.res.my_info.batch) || results.res.my_info.batch.contains("null")) {
						batchText.setText("批次：" + " - ");
					} else
						batchText.setText("批次："
								+ results.res.my_info.batch);
					timeText.setText(results.res.my_info.date);
				}
				// Clearing first keeps a repeated call from showing duplicate rows.
				wishList.clear();
				if (results.res.wish_list != null)
					wishList.addAll(results.res.wish_list);
				if (AppUtils.isCollectionEmpty(wishList)) {
					descView.setVisibility(View.INVISIBLE);
					resultList.setVisibility(View.GONE);
					tv_no_res.setVisibility(View.VISIBLE);
				} else {
					// A fresh adapter is set on each successful call rather than notifying an
					// existing one.
					resultList.setAdapter(new WishListAdapter(wishList));
					resultList.setOnItemClickListener(this);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (wishList != null) {
			Intent intent = new Intent(this, SchoolInfoActivity.class).putExtra(
					"UNI_ID_FLAG", wishList.get(position).uni_id);
			startActivity(intent);
		}
	}

	/**
	 * Caches the eleven text views of one row so getView looks them up only when a row is
	 * inflated; it is kept as the row view's tag.
	 */
	private static class RobotRecResultViewHolder {
		TextView major01Text;
		TextView major02Text;
		TextView major03Text;
		TextView major04Text;
		TextView major05Text;
		TextView major06Text;
		TextView rankIndexText;
		TextView sourceText;
		TextView needNumsText;
		TextView rankNameText;
		TextView majorRateText;
	}

	/**
	 * Wraps the list it is given without copying it, so it shows the activity's wishList as it
	 * stands; item ids are simply row positions.
	 */
	static class WishListAdapter extends BaseAdapter {
		private List<RobotVolunsResult.WishListBean> wishes;

		public WishListAdapter(List<RobotVolunsResult.WishListBean> wishes) {
			this.wishes = wishes;
		}

		@Override
		public int getCount() {
			return wishes.size();
		}

		@Override
		public Object getItem(int position) {
			return getWish(position);
		}

		public RobotVolunsResult.WishListBean getWish(int position) {
			return wishes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RobotRecResultViewHolder holder;
			// A row is inflated only when no recycled view is offered; otherwise its holder comes
			// back from the tag.
			if (convertView == null) {
				holder = new RobotRecResultViewHolder();
				convertView = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.item_volunteer_result, parent, false);
				holder.major01Text = (TextView) convertView
						.findViewById(R.id.tv_major01);
				holder.major02Text = (TextView) convertView
						.findViewById(R.id.tv_major02);
				holder.major03Text = (TextView) convertView
						.findViewById(R.id.tv_major03);
				holder.major04Text = (TextView) convertView
						.findViewById(R.id.tv_major04);
				holder.major05Text = (TextView) convertView
						.findViewById(R.id.tv_major05);
				holder.major06Text = (TextView) convertView
						.findViewById(R.id.tv_major06);
				holder.rankIndexText = (TextView) convertView
						.findViewById(R.id.tv_rank_index);
				holder.sourceText = (TextView) convertView
						.findViewById(R.id.tv_source);
				holder.needNumsText = (TextView) convertView
						.findViewById(R.id.tv_need_nums);
				holder.rankNameText = (TextView) convertView
						.findViewById(R.id.tv_rank_name);
				holder.majorRateText = (TextView) convertView
						.findViewById(R.id.tv_major_rate);
				convertView.setTag(holder);
			} else {
				holder = (RobotRecResultViewHolder) convertView.getTag();
			}

			RobotVolunsResult.WishListBean wish = getWish(position);
			// A missing major list is replaced on the bean itself with an empty list, so each of
			// the six slots below falls through to its dash.
			if (wish.major_list == null)
				wish.major_list = new ArrayList<>();
			if (wish.major_list != null) {
				holder.rankIndexText.setText(wish.wish_id);
				// String concatenation turns the value into text, so setText displays it rather
				// than treating a numeric field as a resource id.
				holder.sourceText.setText("" + wish.low);
				holder.needNumsText.setText("" + wish.plan_num);
				holder.rankNameText.setText(wish.uni_name);
				holder.majorRateText.setText(wish.major_rate);

				// Six fixed slots: a list of two majors A and B gives "1.A", "2.B" and "3.-" to
				// "6.-"; entries after the sixth are not shown.
				if (wish.major_list.size() > 0)
					holder.major01Text.setText("1." + wish.major_list.get(0));
				else
					holder.major01Text.setText("1." + "-");

				if (wish.major_list.size() > 1)
					holder.major02Text.setText("2." + wish.major_list.get(1));
				else
					holder.major02Text.setText("2." + "-");

				if (wish.major_list.size() > 2)
					holder.major03Text.setText("3." + wish.major_list.get(2));
				else
					holder.major03Text.setText("3." + "-");

				if (wish.major_list.size() > 3)
					holder.major04Text.setText("4." + wish.major_list.get(3));
				else
					holder.major04Text.setText("4." + "-");

				if (wish.major_list.size() > 4) {
					holder.major05Text.setText("5." + wish.major_list.get(4));
				} else
					holder.major05Text.setText("5." + "-");

				if (wish.major_list.size() > 5) {
					holder.major06Text.setText("6." + wish.major_list.get(5));
				} else
					holder.major06Text.setText("6." + "-");
			}

			return convertView;
		}
	}
}
