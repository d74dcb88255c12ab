/*
 * Shows a question-bank leaderboard as a ParallaxListView, with a header holding today's date and
 * the current user's own rank. createView builds the list and header in code and reads the rank
 * type from the arguments. initData requests the ranking with the user id, a token and the type,
 * and on a network error it falls back to JSON cached under the same URL. handleRankResponse
 * parses the data, caches a successful response, binds the adapter and fills the header through
 * showMyRank. showMyRank falls back to the stored profile when there is no personal entry. Rank
 * type 0 shows a question count; any other type shows an accuracy percentage.
 */
package com.jalsaza.universitystrategy.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.TiKuRankAdapter;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuRankModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.ParallaxListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TiKuRankFragment extends BaseFragment {

	private NetImageView2 myAvatar;
	private TextView      myNameView;
	private TextView      myScoreView;
	private TextView      myRankView;
	/**
	 * Taken from the "type" argument; it stays 0 when there are no arguments, and getInt also
	 * returns 0 when the key is missing.
	 */
	private int           rankType;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState) {
		// The root view is the list itself, so later code casts rootView to ParallaxListView or
		// ListView.
		rootView = new ParallaxListView(hostActivity);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rootView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		View headView = LayoutInflater.from(hostActivity).inflate(R.layout
				.item_tiku_rank_head, null);
		myAvatar = (NetImageView2) headView.findViewById(R.id.niv_my_icon);
		View rl_head = headView.findViewById(R.id.rl_head);
		myScoreView = (TextView) headView.findViewById(R.id.tv_rank_mydata);
		TextView rank_date = (TextView) headView.findViewById(R.id.tv_rank_date);
		rank_date.setText(currentDate());
		myNameView = (TextView) headView.findViewById(R.id.tv_rank_myname);
		myRankView = (TextView) headView.findViewById(R.id.tv_rank_myindex);
		myAvatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
		myAvatar.setBorderColor(Color.rgb(128, 187, 254));
		myAvatar.setBorderWidth((float) AppUtils.dpToPx(2.0F));
		myAvatar.setOval(true);
		((ParallaxListView) rootView).setDivider(null);
		((ParallaxListView) rootView).setSelector(new ColorDrawable(0x00000000));  //设置透明色
		((ParallaxListView) rootView).setZoomRatio(2.0);
		((ParallaxListView) rootView).setParallaxView(rl_head, AppUtils.dpToPx(135.0F));
		((ParallaxListView) rootView).addHeaderView(headView);
		Bundle args = getArguments();
		if (args != null) {
			rankType = args.getInt("type");
		}
		return rootView;
	}

	@Override
	public void initData() {
		String uid = SpUtils.getUserInfo().user_id;
		// The token is derived from the stored user id and is sent in the same URL as the uid and
		// rankType.
		final String token = AppUtils.computeUserToken(uid);
		final String url = HttpUtils.formatUrl(AppConstants.URL_TIKU_RANK, uid, token, rankType);
		HttpUtils.getInstance()
				.request(url, new ResponseListener() {
					@Override
					public void onResponse(String s) {
						LogUtil.debug("response", s);
						handleRankResponse(url, s, false);
					}

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						super.onErrorResponse(volleyError);
						// On a network error the last cached JSON for this exact URL is shown
						// instead, with fromCache set so that no error tips appear.
						String json = InterfaceCacheDao.getInstance().getJson(url);
						handleRankResponse(url, json, true);
					}
				})
				.setTag(this.toString());
	}

	private void handleRankResponse(String url, String json, boolean fromCache) {
		final TiKuRankModel model = HttpUtils.parseJson(json, TiKuRankModel.class);
		if (model == null) {
			// Error tips are shown only for live responses; failures from cached data are silent.
			if (!fromCache) {
				CommonUtils.showErrorTip(hostActivity, R.string.info_json_error);
			}
		} else if (!"1".equals(model.state)) {
			if (!fromCache) {
				CommonUtils.showErrorTip(hostActivity, model.errmsg);
			}
		} else {
			if (model.res != null) {
				// Only a successful response with res present is cached, so the fallback only ever
				// replays usable data.
				InterfaceCacheDao.getInstance().saveJson(url, json);
				((ListView) rootView).setAdapter(new TiKuRankAdapter(hostActivity, rankType,
						model.res.rank));
				showMyRank(model.res.myrank);
			}
		}
	}

	private void showMyRank(List<TiKuRankModel.TiKuRank> myrank) {
		// The profile fallback is used when there is no personal entry, or when the first entry
		// has an empty user_id.
		if (AppUtils.isCollectionEmpty(myrank)) {
			showDefaultRank();
		} else {
			TiKuRankModel.TiKuRank tiKuRank = myrank.get(0);
			if (TextUtils.isEmpty(tiKuRank.user_id)) {
				showDefaultRank();
			} else {
				myAvatar.setImageUrl(tiKuRank.avatar);
				myNameView.setText(tiKuRank.nickname);
				if (rankType == 0) {
					// For type 0, an empty count or "0" shows "-"; "25" shows "25道".
					if (TextUtils.isEmpty(tiKuRank.total_num) || "0".equals(tiKuRank.total_num)) {
						myScoreView.setText("-");
					} else {
						myScoreView.setText(tiKuRank.total_num + "道");
					}
				} else {
					myScoreView.setText(formatAccuracy(tiKuRank.true_rate));
				}
				// A place is shown only from 1 to 50: rank 7 shows "第7名", while 0 or 51 shows
				// "无排名".
				if (tiKuRank.rank_num > 0 && tiKuRank.rank_num < 51) {
					myRankView.setText("第" + tiKuRank.rank_num + "名");
				} else {
					myRankView.setText("无排名");
				}
			}
		}
	}

	private void showDefaultRank() {
		UserInfoModelNew userInfo = SpUtils.getUserInfo();
		myAvatar.setImageUrl(userInfo.avatar);
		myNameView.setText(userInfo.nickname);
		myScoreView.setText("-");
		myRankView.setText("无排名");
	}

	private String currentDate() {
		// Two-digit month and day in the Chinese pattern, for the header date.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		Date date = new Date();
		return simpleDateFormat.format(date);
	}

	private String formatAccuracy(float trueRate) {
		String res;
		try {
			// A rate of exactly 0 skips formatting. Other rates are scaled to percent with at most
			// one decimal and no forced integer digit: 0.856 gives "85.6%对", 0.5 gives "50%对", and
			// 0.0042 gives ".4%对".
			if (0f == trueRate) {
				res = "0%对";
			} else {
				DecimalFormat f = new DecimalFormat(".#");
				res = f.format((100 * trueRate)) + "%对";
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = "0%对";
		}
		return res;
	}
}
