/*
 * Shows a list of recommended university wishes together with the student's score summary. The
 * result JSON either comes straight from the "model" extra or is fetched with the volunteer_id
 * extra. Both paths end in showResult, which parses it into RobotVolunsResult, fills the header
 * text views and binds wish_list to WishListAdapter. Tapping a row opens SchoolInfoActivity for
 * that entry's uni_id. initView relies on volunteerId and userInfo, so initData has to run before
 * it.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.RobotVolunsResult;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.List;

/**
 * Serves as its own click listener for the back image and as the item listener for the result
 * rows.
 */
public class RobotRecommendResultActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Null or empty selects the path that reads JSON from the intent; otherwise it is the key sent
     * to the server.
     */
    private String volunteerId;
    /**
     * Read from SpUtils; its user_id and the token computed from that id go into the request URL,
     * so it is only used on the fetch path.
     */
    private UserInfoModelNew userInfo;

    private View descView;
    private ListView resultList;
    private ScrollView scrollView;
    private TextView sourcesText;
    private TextView timeText;
    private TextView indexText;
    private TextView batchText;
    /**
     * Keeps the list bound to the adapter so onItemClick can map a row position back to a uni_id;
     * it stays null until showResult reaches a non-null res.
     */
    private List<RobotVolunsResult.WishListBean> wishList;

    @Override
    protected void initData() {
        volunteerId = getIntent().getStringExtra("volunteer_id");
        userInfo = SpUtils.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_volunteer_result;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("最优志愿");
        actionBars.setLeftImgBack(this);
        scrollView = (ScrollView) findViewById(R.id.sv_content);
        descView = findViewById(R.id.tv_desc);
        resultList = (ListView) findViewById(R.id.lv_volunteer_results);
        sourcesText = (TextView) findViewById(R.id.tv_myvolunteer_sources);
        timeText = (TextView) findViewById(R.id.tv_myvolunteer_time);
        indexText = (TextView) findViewById(R.id.tv_myvolunteer_index);
        batchText = (TextView) findViewById(R.id.tv_myvolunteer_pici);
        // Without a volunteer id the result JSON is passed in directly
        if (TextUtils.isEmpty(volunteerId)) {
            showResult(getIntent().getStringExtra("model"));
        } else {
            requestResult(volunteerId);
        }
    }

    /**
     * Builds the URL from the user id, a token derived from that id and the volunteer id, then
     * shows the result on success. A loading dialog stays up until a response or an error arrives.
     */
    private void requestResult(String volunteerId) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showWithTimeout(6000000);
        String url = HttpUtils.formatUrl(AppConstants.ROBOT_VOLUNTEER_RESULT,
                userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id), volunteerId);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes even when the response
                // turns out to be empty or invalid.
                dialog.dismiss();
                showResult(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The base listener handles the error first; the screen is then left as the layout
                // defines it, with neither the list nor the empty view changed.
                super.onErrorResponse(error);
                dialog.dismiss();
            }
        }).setTag(toString());
    }

    /**
     * Has three outcomes: the empty state for a null parse or state "0", header and list for a
     * non-empty wish_list, or the header with the empty state for an empty one.
     */
    private void showResult(String json) {
        // Posting the scroll lets it run after the current UI work, so it applies to the freshly
        // filled content and starts the view at the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        RobotVolunsResult result = HttpUtils.parseJson(json, RobotVolunsResult.class);
        View emptyView = findViewById(R.id.tv_no_res);
        // A null result, for example from a missing "model" extra or unparseable text, hides the
        // description and list and shows the no-result view.
        if (result == null) {
            descView.setVisibility(View.INVISIBLE);
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else if ("0".equals(result.state)) {
            CommonUtils.showErrorTip(this, result.errmsg);
            descView.setVisibility(View.INVISIBLE);
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // When res is null, nothing below runs, so neither the header texts nor the visibilities
        // change.
        if (result.res != null) {
            if (result.res.my_info != null) {
                sourcesText.setText("成绩：" + result.res.my_info.score);
                indexText.setText("全省 (市) 排名：" + result.res.my_info.weici);
                // An empty batch or any value containing the text "null" is shown as a dash. For
                // example, "null" displays as "批次： - ".
                if (TextUtils.isEmpty(result.res.my_info.batch) || result.res.my_info.batch.contains("null")) {
                    batchText.setText("批次：" + " - ");
                } else {
                    batchText.setText("批次：" + result.res.my_info.batch);
                }
                timeText.setText(result.res.my_info.date);
            }

            // Stored even when empty, because onItemClick guards only against null.
            wishList = result.res.wish_list;
            // A null or empty list hides the description and list, even though the header above
            // may already be filled.
            if (AppUtils.isCollectionEmpty(wishList)) {
                descView.setVisibility(View.INVISIBLE);
                resultList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                resultList.setAdapter(new WishListAdapter(wishList, R.layout.item_volunteer_result));
                resultList.setOnItemClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Prevents a crash if a row tap arrives before any list has been stored.
        if (wishList != null) {
            startActivity(new Intent(this, SchoolInfoActivity.class).
                    putExtra("UNI_ID_FLAG", wishList.get(position).uni_id));
        }
    }

    /**
     * Binds one wish entry to each row of item_volunteer_result.
     */
    static class WishListAdapter extends BaseListAdapter<RobotVolunsResult.WishListBean> {

        public WishListAdapter(List<RobotVolunsResult.WishListBean> datas, int layoutId) {
            super(datas, layoutId);
        }

        /**
         * ListView reuses row views, so all six major slots are reset to "n.-" first. Otherwise a
         * row that earlier showed a school with more majors would keep stale names.
         */
        @Override
        public void convert(AdapterViewHolder viewHolder, int position, RobotVolunsResult.WishListBean wishListBean) {
            // Placeholders for up to six majors, overwritten below when present
            viewHolder.setText(R.id.tv_major01, "1.-");
            viewHolder.setText(R.id.tv_major02, "2.-");
            viewHolder.setText(R.id.tv_major03, "3.-");
            viewHolder.setText(R.id.tv_major04, "4.-");
            viewHolder.setText(R.id.tv_major05, "5.-");
            viewHolder.setText(R.id.tv_major06, "6.-");
            viewHolder.setText(R.id.tv_rank_index, wishListBean.wish_id);
            // The numeric fields are joined with "" so that setText receives strings.
            viewHolder.setText(R.id.tv_source, wishListBean.low + "");
            viewHolder.setText(R.id.tv_need_nums, wishListBean.plan_num + "");
            viewHolder.setText(R.id.tv_rank_name, wishListBean.uni_name);
            viewHolder.setText(R.id.tv_major_rate, wishListBean.major_rate);
            // Each slot is filled only when the list is long enough. With three majors A, B and C
            // the row reads "1.A", "2.B", "3.C", "4.-", "5.-", "6.-". Entries past the sixth are
            // not shown.
            if (wishListBean.major_list != null) {
                if (wishListBean.major_list.size() > 0) {
                    viewHolder.setText(R.id.tv_major01, "1." + wishListBean.major_list.get(0));
                }
                if (wishListBean.major_list.size() > 1) {
                    viewHolder.setText(R.id.tv_major02, "2." + wishListBean.major_list.get(1));
                }
                if (wishListBean.major_list.size() > 2) {
                    viewHolder.setText(R.id.tv_major03, "3." + wishListBean.major_list.get(2));
                }
                if (wishListBean.major_list.size() > 3) {
                    viewHolder.setText(R.id.tv_major04, "4." + wishListBean.major_list.get(3));
                }
                if (wishListBean.major_list.size() > 4) {
                    viewHolder.setText(R.id.tv_major05, "5." + wishListBean.major_list.get(4));
                }
                if (wishListBean.major_list.size() > 5) {
                    viewHolder.setText(R.id.tv_major06, "6." + wishListBean.major_list.get(5));
                }
            }
        }
    }
}
