/*
 * First step of the volunteer search: collects a predicted score, a subject type (tvWen or tvLi)
 * and an area, then hands them to the hosting ToolSearchVolunteerActivity when tvSearch is tapped.
 * initView must run before initData, because initData writes into the views that initView finds.
 * initView also registers with EventBus so that onEvent can refresh the area whenever an
 * OnSelectAreaChangedEvent is posted, and onDestory unregisters. The area view's tag holds the
 * area id; initData and onEvent set it, and the search click reads it back. A score is accepted
 * only as a whole number from 1 to 900.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.BaseInfo.BasePager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SelectAreaActivity;
import com.jalsaza.universitystrategy.activity.ToolSearchVolunteerActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.UserInfoStore;
import com.jalsaza.universitystrategy.utils.CommonUtils;

public class Volunteer1Pager extends BasePager implements View.OnClickListener {

    View tvWen;
    View tvLi;
    private EditText et_input_sources;
    TextView tv_input_areas;

    public Volunteer1Pager(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // Pairs with the unregister in onDestory; without this call onEvent never receives area
        // changes.
        EventBus.getDefault().register(this);
        view = View.inflate(context, R.layout.page_volunteer1, null);
        et_input_sources = (EditText) view.findViewById(R.id.et_input_sources);
        et_input_sources.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard; returning false leaves the editor's own
                // handling of every action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CommonUtils.hideKeyboard(v);
                }
                return false;
            }
        });

        tvWen = view.findViewById(R.id.tvWen);
        tvLi = view.findViewById(R.id.tvLi);

        // tvWen and tvLi act as a two-way toggle: onClick selects the tapped one and clears the
        // other, and the search reads only tvWen's selected state.
        tvWen.setOnClickListener(this);
        tvLi.setOnClickListener(this);

        tv_input_areas = (TextView) view.findViewById(R.id.tv_input_areas);
        view.findViewById(R.id.ll_choose_area).setOnClickListener(this);
        view.findViewById(R.id.tv_input_desc).setOnClickListener(this);
        view.findViewById(R.id.tvSearch).setOnClickListener(this);
    }

    @Override
    public void initData() {
        UserInfoModelNew uimn = new UserInfoStore(context).getUserInfo();

        String type = uimn.subtype;
        // A subtype of "1" selects tvWen; any other value, null included, selects tvLi.
        if ("1".equals(type)) {
            tvWen.setSelected(true);
        } else {
            tvLi.setSelected(true);
        }
        tv_input_areas.setText(uimn.getDefaultProvName());
        // The tag, not the text, carries the area id passed to setArea; the search branch casts it
        // to String.
        tv_input_areas.setTag(uimn.getDefaultProvID());
    }

    public void onEvent(OnSelectAreaChangedEvent event) {
        // String.valueOf keeps the tag a String, so the cast in the search branch still works
        // after an area change.
        tv_input_areas.setTag(String.valueOf(event.areaID));
        tv_input_areas.setText(event.areaName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSearch:
                // Nothing is sent unless checkInputError accepts the score; the subject goes as
                // "1" when tvWen is selected and "2" otherwise, with 1 as the first argument.
                if (checkInputError(et_input_sources)) {
                    ((ToolSearchVolunteerActivity) context).setArea((String) tv_input_areas.getTag());
                    ((ToolSearchVolunteerActivity) context).setSearchParams(1, et_input_sources.getText().toString(), (tvWen.isSelected() ? "1" : "2"));
                }
                break;
            case R.id.tvWen:
                v.setSelected(true);
                tvLi.setSelected(false);
                break;
            case R.id.tvLi:
                v.setSelected(true);
                tvWen.setSelected(false);
                break;
            case R.id.ll_choose_area:
                context.startActivity(new Intent(context, SelectAreaActivity.class));
                break;
        }
    }

    private boolean checkInputError(EditText et_input_source) {
        boolean result = false;
        // An empty field shows a toast and returns false before any parsing.
        if (TextUtils.isEmpty(et_input_sources.getText())) {
            CommonUtils.showToast("请先输入你的预测分数");
            return result;
        }

        String string = et_input_source.getText().toString();
        try {
            // Letters, decimals or surrounding spaces make parseInt throw, which lands in the
            // catch and returns false; "650" passes, while "0" and "901" fail the range check.
            int score = Integer.parseInt(string);
            if (score > 900 || score < 1) {
                CommonUtils.showToast(R.string.info_input_fraction_error1);
            } else {
                result = true;
                CommonUtils.hideKeyboard(et_input_source);
            }
        } catch (Exception e) {
            CommonUtils.showToast("你输入的不是分数吧");
        }
        return result;

    }

    @Override
    public void onDestory() {
        // Any exception from unregister is swallowed so super.onDestory still runs.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        super.onDestory();
    }

}
