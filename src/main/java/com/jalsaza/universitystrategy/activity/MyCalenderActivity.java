/*
 * Posts the user id and a token computed from it to the calendar endpoint. The first study plan in
 * the reply is shown, together with the completed dates, in a RecyclerView through
 * CalenderAdapter. The activity registers itself on the default EventBus in initView. When a
 * "refreshCalender" string event arrives, it reloads the data without showing the loading state.
 * An error state shows the server's errmsg, an unparsable reply shows a JSON error tip, and a
 * missing plan leaves the list unchanged.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.CalenderAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.WordCalenderModel;
import com.jalsaza.universitystrategy.model.interfaceModel.WordsResponseModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.Map;

public class MyCalenderActivity extends BaseLoadActivity implements View.OnClickListener {
    private RecyclerView calenderList;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_mycalender;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        actionBars.setTitle("日历");
        actionBars.setLeftImgBack(this);
        actionBars.setLineVisible(false);

        calenderList = (RecyclerView) findViewById(R.id.rv_calenders);
        calenderList.setLayoutManager(new MyLinearLayoutManager(this));

        loadCalender(true);
    }


    /**
     * isShowLoading is false only for the EventBus-triggered refresh. Both callbacks still call
     * setLoading(false) either way.
     */
    private void loadCalender(boolean isShowLoading) {
        if (isShowLoading) {
            setLoading(true);
        }

        String uid = SpUtils.getUserInfo().user_id;
        // The initial capacity of 2 matches the two form fields sent: uid and gkptoken.
        Map<String, String> params = new ArrayMap<>(2);
        params.put("uid", uid);
        params.put("gkptoken", AppUtils.computeUserToken(uid));

        HttpUtils.getInstance()
                .post(AppConstants.MY_CALENDER_URL, params, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        setLoading(false);
                        showCalender(response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        setLoading(false);
                        // Every Volley error, not only a missing connection, shows the "no
                        // network" message.
                        CommonUtils.showErrorTip(MyCalenderActivity.this, R.string.has_no_network);
                    }
                }).setTag(toString());
    }


    private void showCalender(String s) {
        WordCalenderModel model = HttpUtils.parseJson(s, WordCalenderModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            return;
        }

        if (!"1".equals(model.state)) {
            CommonUtils.showErrorTip(this, model.errmsg);
            return;
        }

        // A null res or an empty user_plan list returns without a message. The adapter set by an
        // earlier load stays in place.
        if (model.res == null || AppUtils.isCollectionEmpty(model.res.user_plan)) {
            return;
        }

        // Only the first plan is shown, even when the list holds more than one.
        WordsResponseModel.ResBean.UserPlanBean plan = model.res.user_plan.get(0);
        calenderList.setAdapter(new CalenderAdapter(this, plan, model.res.complete_date));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    /**
     * greenrobot EventBus delivers posted String events to a method named onEvent. Empty strings
     * and any text other than "refreshCalender" are ignored.
     */
    public void onEvent(String message) {
        if (!TextUtils.isEmpty(message)) {
            if ("refreshCalender".equals(message)) {
                loadCalender(false);
            }
        }
    }
}
