/*
 * Shows a recommended-wish result: the user's score, rank, batch and date above a list of
 * recommended universities. With a non-empty "volunteer_id" extra it fetches the result from the
 * server using the user id and token. Otherwise it parses the JSON text passed in the "model"
 * extra. Both paths end in initData, which shows an empty view for missing data or state "0" and
 * otherwise hands the parsed result to setResponse to fill the header and list. Tapping a row
 * opens SchoolInfoActivity for that university.
 */
package com.jalsaza.universitystrategy.app;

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
import com.jalsaza.universitystrategy.BaseInfo.BaseListAdapter;
import com.jalsaza.universitystrategy.BaseInfo.ViewHolder;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.RobotVolunsResult;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.ContextHelper;
import com.jalsaza.universitystrategy.util.JsonRequestBuilder;
import com.jalsaza.universitystrategy.util.MessageToast;
import com.jalsaza.universitystrategy.util.ResponseListener;
import com.jalsaza.universitystrategy.widget.MyAppTitle;

import java.util.List;

/**
 * <p>
 * 最优志愿界面视图
 * </p>
 */
public class RobotRecommendResultActivity extends mBaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Header fields filled from res.my_info in setResponse.
     */
    private TextView tv_myvolunteer_sources, tv_myvolunteer_time, tv_myvolunteer_index, tv_myvolunteer_pici;
    private ListView lv_volunteer_results;
    ScrollView sv_content;
    private View tv_desc;
    /**
     * Looked up in initData rather than initView1, so it stays null until initData first runs;
     * setResponse reaches it only after that lookup.
     */
    private View tv_no_res;

    /**
     * Kept so onItemClick can map a list position back to the row's uni_id.
     */
    private List<RobotVolunsResult.WishListBean> wish_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_result);
        // initView1 must precede initIntentData, because the "model" path calls initData at once
        // and uses the view fields.
        initView1();
        initIntentData();
        setMyAppTitle();
    }

    private void initView1() {
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        tv_desc = findViewById(R.id.tv_desc);
        lv_volunteer_results = (ListView) findViewById(R.id.lv_volunteer_results);
        tv_myvolunteer_sources = (TextView) findViewById(R.id.tv_myvolunteer_sources);
        tv_myvolunteer_time = (TextView) findViewById(R.id.tv_myvolunteer_time);
        tv_myvolunteer_index = (TextView) findViewById(R.id.tv_myvolunteer_index);
        tv_myvolunteer_pici = (TextView) findViewById(R.id.tv_myvolunteer_pici);
    }

    private void initIntentData() {
        // A non-empty volunteer_id takes priority; the "model" extra is read only when the id is
        // missing or empty.
        String volunteer_id = getIntent().getStringExtra("volunteer_id");
        if (TextUtils.isEmpty(volunteer_id)) {
            String model = getIntent().getStringExtra("model");
            initData(model);
        } else {
            initSingleData(volunteer_id);
        }

    }

    private void initSingleData(String volunteer_id) {
        // The tip is shown before the request and dismissed in both the response and error
        // callbacks.
        final ContextHelper statusTip = getStatusTip();
        statusTip.show();
        // Arguments go in order user id, token, volunteer id, matching the placeholders of
        // ROBOT_RESULT_URL.
        String url = String.format(AppConstants.ROBOT_RESULT_URL,
                new Object[]{mUserInfo.user_id,
                        AppUtils.getUserToken(mUserInfo.user_id), volunteer_id});
        JsonRequestBuilder.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                statusTip.dismiss();
                initData(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // After the base error handling the tip is closed; initData is not called, so the
                // views keep their layout defaults.
                super.onErrorResponse(error);
                statusTip.dismiss();
            }
        }).attachTo(this);
    }

    /**
     * 设置Action_bar
     */
    private void setMyAppTitle() {
        MyAppTitle mtitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        mtitle.setViewsVisible(false, true, true, false, true);

        mtitle.setAppTitle("最优志愿");
        mtitle.setLeftButtonLayout(true, AppConstants.TITLE_LEFT_BUTTON_WIDTH, 0);
        mtitle.setLeftButton(-1, -1, "返回");
        mtitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {

            @Override
            public void onLeftButton2Click(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 加载数据
     */

    final void initData(String model) {
        // Posted so the scroll reset runs later on the UI thread, after the content set below is
        // laid out.
        sv_content.post(new Runnable() {
            @Override
            public void run() {
                sv_content.scrollTo(0, 0);
            }
        });
        RobotVolunsResult result = JsonRequestBuilder.getInstance().fromJson(model, RobotVolunsResult.class);
        tv_no_res = findViewById(R.id.tv_no_res);
        // A null parse result or missing res shows the empty view and hides the list.
        if (result == null || result.res == null) {
            tv_desc.setVisibility(View.INVISIBLE);
            lv_volunteer_results.setVisibility(View.GONE);
            tv_no_res.setVisibility(View.VISIBLE);
            return;
        }
        // State "0" counts as failure even when res is present: errmsg is toasted and the empty
        // view shown.
        if ("0".equals(result.state)) {
            MessageToast.show(result.errmsg);
            tv_desc.setVisibility(View.INVISIBLE);
            lv_volunteer_results.setVisibility(View.GONE);
            tv_no_res.setVisibility(View.VISIBLE);
        } else {
            setResponse(result);
        }
    }

    private void setResponse(RobotVolunsResult result) {
        if (result.res.my_info != null) {
            tv_myvolunteer_sources.setText("成绩：" + result.res.my_info.score);
            tv_myvolunteer_index.setText("全省 (市) 排名：" + result.res.my_info.weici);
            // An empty batch or one containing the text "null" is shown as " - ".
            if (TextUtils.isEmpty(result.res.my_info.batch)||result.res.my_info.batch.contains("null")) {
                tv_myvolunteer_pici.setText("批次：" + " - ");
            } else {
                tv_myvolunteer_pici.setText("批次：" + result.res.my_info.batch);
            }
            tv_myvolunteer_time.setText(result.res.my_info.date);
        }

        wish_list = result.res.wish_list;
        // The adapter and click listener are set only for a non-empty list; a null or empty list
        // shows the empty view.
        if (wish_list != null && wish_list.size() > 0) {
            lv_volunteer_results.setAdapter(new MyAdapter(wish_list, R.layout.item_volunteer_result));
            lv_volunteer_results.setOnItemClickListener(this);
        } else {
            tv_desc.setVisibility(View.INVISIBLE);
            lv_volunteer_results.setVisibility(View.GONE);
            tv_no_res.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes wish_list directly, which holds because the adapter was built from
        // this same list.
        if (wish_list != null) {
            Intent intent = new Intent(RobotRecommendResultActivity.this, SchoolInfoActivity.class);
            intent.putExtra("UNI_ID_FLAG", wish_list.get(position).uni_id);
            startActivity(intent);
        }
    }

    /**
     * Static, so the adapter keeps no reference to the activity.
     */
    static class MyAdapter extends BaseListAdapter<RobotVolunsResult.WishListBean> {

        public MyAdapter(List<RobotVolunsResult.WishListBean> list, int layoutId) {
            super(list, layoutId);
        }

        @Override
        public void convert(ViewHolder viewHolder, int position, RobotVolunsResult.WishListBean item) {
            // All six major slots are reset to "n.-" on each bind, so a row with fewer majors
            // shows dashes; e.g. two majors fill slots 1 and 2 and leave "3.-" to "6.-".
            viewHolder.setText(R.id.tv_major01, "1.-");
            viewHolder.setText(R.id.tv_major02, "2.-");
            viewHolder.setText(R.id.tv_major03, "3.-");
            viewHolder.setText(R.id.tv_major04, "4.-");
            viewHolder.setText(R.id.tv_major05, "5.-");
            viewHolder.setText(R.id.tv_major06, "6.-");
            viewHolder.setText(R.id.tv_rank_index, item.wish_id);
            // Concatenating "" turns these fields into text before setText, whatever their
            // declared type.
            viewHolder.setText(R.id.tv_source, item.low + "");
            viewHolder.setText(R.id.tv_need_nums, item.plan_num + "");
            viewHolder.setText(R.id.tv_rank_name, item.uni_name);
            viewHolder.setText(R.id.tv_major_rate, item.major_rate);
            // Up to six majors are shown; entries beyond index 5 are not displayed.
            if (item.major_list != null) {
                if (item.major_list.size() > 0) {
                    viewHolder.setText(R.id.tv_major01, "1." + item.major_list.get(0));
                }
                if (item.major_list.size() > 1) {
                    viewHolder.setText(R.id.tv_major02, "2." + item.major_list.get(1));
                }
                if (item.major_list.size() > 2) {
                    viewHolder.setText(R.id.tv_major03, "3." + item.major_list.get(2));
                }
                if (item.major_list.size() > 3) {
                    viewHolder.setText(R.id.tv_major04, "4." + item.major_list.get(3));
                }
                if (item.major_list.size() > 4) {
                    viewHolder.setText(R.id.tv_major05, "5." + item.major_list.get(4));
                }
                if (item.major_list.size() > 5) {
                    viewHolder.setText(R.id.tv_major06, "6." + item.major_list.get(5));
                }
            }
        }
    }

}
