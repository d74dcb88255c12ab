package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.CenterMyMajorModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的专业. The list is fetched again on every onResume, so a major followed or unfollowed on
 * its detail screen shows up on return.
 */
public class UserMyMajorActivity extends BaseLoadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private List<CenterMyMajorModel.MyMajorModel> majors;
    private MajorAdapter adapter;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_user_my_major;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("我关注的专业");
        actionBars.setLeftImgBack(this);
        majors = new ArrayList<CenterMyMajorModel.MyMajorModel>();
        adapter = new MajorAdapter(majors);
        ListView listView = (ListView) findViewById(R.id.mSwipeListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.tvAddMajor).setOnClickListener(this);
        findViewById(R.id.llAddMajor).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMajors();
    }

    private void loadMajors() {
        setLoading(true);
        UserInfoModelNew user = SpUtils.getUserInfo();
        String url = HttpUtils.formatUrl(AppConstants.USER_MAJOR_LIST_URL, user.user_id,
                AppUtils.computeUserToken(user.user_id));
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                showMajors(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
                CommonUtils.showErrorTip(UserMyMajorActivity.this, R.string.connect_server_fail);
            }
        }).setTag(this);
    }

    private void showMajors(String json) {
        CenterMyMajorModel result = HttpUtils.parseJson(json, CenterMyMajorModel.class);
        if (result == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(result.errcode)) {
            CommonUtils.showErrorTip(this, result.errmsg);
        } else {
            majors.clear();
            if (result.res != null && !AppUtils.isCollectionEmpty(result.res.major_list)) {
                majors.addAll(result.res.major_list);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            // The add entries open the major query.
            default:
                startActivity(new Intent(this, MajorQueryActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, MajorDetailActivity.class).putExtra("major_id", majors.get(position).major_id));
    }

    private static class MajorAdapter extends BaseListAdapter<CenterMyMajorModel.MyMajorModel> {

        MajorAdapter(List<CenterMyMajorModel.MyMajorModel> majors) {
            super(majors, R.layout.adapter_majorlist_item);
        }

        @Override
        public void convert(AdapterViewHolder holder, int position, CenterMyMajorModel.MyMajorModel item) {
            holder.setText(R.id.major_list_title, item.major_name);
        }
    }
}
