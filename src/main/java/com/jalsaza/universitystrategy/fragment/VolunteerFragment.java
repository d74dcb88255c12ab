/*
 * Shows the volunteer index list from a single URL, under a search box and a backup-schools entry
 * that each open another screen. initData chooses between cached JSON and a network request. On
 * high-performance devices with network and cache, the cache is shown first and a delayed message
 * later triggers a request through onMessage. Without cache, the list is hidden behind a loading
 * animation until the response arrives. requestData lets one request run at a time, and a response
 * is cached only after showResult accepts it. When neither network nor cache gives data, a
 * FailreView offers a retry.
 */
package com.jalsaza.universitystrategy.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SearchSchool;
import com.jalsaza.universitystrategy.activity.VolunteerActivity;
import com.jalsaza.universitystrategy.adapter.VolunteerIndexAdapter;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.VolunteerIndexModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

public class VolunteerFragment extends BaseFragment implements View.OnClickListener, FailreView.FailClickListener, OnRefreshListener {

    private FailreView failView;
    private RelativeLayout rootLayout;
    private ImageView loadingView;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recycler;
    private VolunteerIndexAdapter adapter;
    private String requestUrl;// 请求的URL地址
    /**
     * Set in initData; requestData depends on initData having run first.
     */
    private HttpUtils volunteerHelper;
    /**
     * True while a request is in flight; requestData ignores calls until a callback clears it.
     */
    private boolean loading;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main_volunteer, container, false);
        // On EMUI builds above JELLY_BEAN_MR2, the status bar placeholder is made transparent.
        if (AppUtils.isEmuiRom() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            rootView.findViewById(R.id.v_statusbar).setBackgroundColor(Color.TRANSPARENT);
        }
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
        loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
        recycler = (RecyclerView) rootView.findViewById(R.id.rv_datas);
        recycler.setLayoutManager(new MyLinearLayoutManager(hostActivity));

        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.load_layout);
        // The index comes as a single response, so only pull-to-refresh is enabled.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnRefreshListener(this);

        EditText et_head = (EditText) rootView.findViewById(R.id.et_volunteer_head);
        // Not focusable, so a tap runs onClick and opens the search screen instead of raising the
        // keyboard.
        et_head.setFocusable(false);
        et_head.setOnClickListener(this);
        rootView.findViewById(R.id.tv_volunteer_backup).setOnClickListener(this);

        return rootView;
    }


    /**
     * Created on first use and added below the action bar, filling the root layout; later calls
     * only make it visible again. The retry listener is attached only when none is set.
     */
    private void showFailView() {
        if (failView == null) {
            failView = new FailreView(hostActivity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.action_bar);
            rootLayout.addView(failView, params);
        } else if (failView.getVisibility() != View.VISIBLE) {
            failView.setVisibility(View.VISIBLE);
        }
        if (failView.getOnFailClickListener() == null) {
            failView.setOnFailClickListener(this);
        }
    }

    @Override
    public void initData() {
        volunteerHelper = HttpUtils.getInstance();
        requestUrl = AppConstants.VOLUNTEER_INDEX_URL;
        String json = InterfaceCacheDao.getInstance().getJson(requestUrl);//从缓存中获取数据
        // High-performance devices show cached data first and refresh it afterwards. Other devices
        // request straight away when online and use the cache only when offline.
        if (AppUtils.isHighPerformance()) {
            if (AppUtils.isNetworkConnected()) {
                if (TextUtils.isEmpty(json)) {
                    // The list stays hidden while the loading animation runs, until requestData's
                    // callbacks show it again.
                    swipeLayout.setVisibility(View.INVISIBLE);
                    CommonUtils.setAnimationPlaying(loadingView, true);
                    requestData();
                } else {
                    showResult(json);
                    // Message what 200 after 500 ms. onMessage answers any message with
                    // requestData, so the cached page is updated shortly after it is displayed.
                    new FragmentHandler(this).sendEmptyMessageDelayed(200, 500);
                }
            } else if (!TextUtils.isEmpty(json)) {
                showResult(json);
            } else {
                // Offline with no cache, the failure view with its retry action is shown.
                showFailView();
            }
        } else {
            if (AppUtils.isNetworkConnected()) {
                swipeLayout.setVisibility(View.INVISIBLE);
                CommonUtils.setAnimationPlaying(loadingView, true);
                requestData();
            } else if (!TextUtils.isEmpty(json)) {
                showResult(json);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        requestData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * A model with no res is reported as a JSON error, and a non-zero errcode shows the server's
     * errmsg. Each success sets a new adapter holding the new list, and only then is true
     * returned.
     */
    private boolean showResult(String json) {
        VolunteerIndexModel model = HttpUtils.fromJson(json, VolunteerIndexModel.class);
        if (model != null && model.res != null) {
            if (("0").equals(model.errcode)) {
                adapter = new VolunteerIndexAdapter(hostActivity, model.res);
                recycler.setAdapter(adapter);
                return true;
            } else {
                CommonUtils.showErrorTip(hostActivity, model.errmsg);
            }
        } else {
            CommonUtils.showErrorTip(hostActivity, R.string.info_json_error);
        }
        return false;
    }

    private void requestData() {
        if (!loading) {
            loading = true;
            volunteerHelper.request(requestUrl, new ResponseListener() {

                @Override
                public void onResponse(String json) {
                    loading = false;
                    CommonUtils.setAnimationPlaying(loadingView, false);
                    // Undoes the hiding done in initData before the first load.
                    if (swipeLayout.getVisibility() != View.VISIBLE) {
                        swipeLayout.setVisibility(View.VISIBLE);
                    }
                    CommonUtils.stopRefreshing(swipeLayout);
                    if (showResult(json)) {
                        // Only accepted responses are cached, so an error reply does not replace
                        // earlier good JSON.
                        InterfaceCacheDao.getInstance().saveJson(requestUrl, json);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    super.onErrorResponse(error);
                    CommonUtils.stopRefreshing(swipeLayout);
                    CommonUtils.setAnimationPlaying(loadingView, false);
                    if (swipeLayout.getVisibility() != View.VISIBLE) {
                        swipeLayout.setVisibility(View.VISIBLE);
                    }
                    // The failure view appears only when nothing is cached for this URL.
                    if (TextUtils.isEmpty(InterfaceCacheDao.getInstance().getJson(requestUrl))) {
                        showFailView();
                    }
                }
            }).setTag(toString());
        }
    }

    @Override
    public void onRefresh() {
        // While a request is already in flight, requestData does nothing, and that request's
        // callbacks end the refresh indicator.
        if (CommonUtils.checkNetworkAndStopRefresh(getActivity(), swipeLayout)) {
            requestData();
        }
    }

    @Override
    public void onFailClick(View view, int action) {
        if (AppUtils.isNetworkConnected()) {
            // Hidden before retrying; a failed retry with no cache shows it again.
            failView.setVisibility(View.GONE);
            requestData();
        } else {
            CommonUtils.showErrorTip(hostActivity, R.string.has_no_network);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_volunteer_head:
                hostActivity.startActivity(new Intent(hostActivity, SearchSchool.class));
                break;
            case R.id.tv_volunteer_backup:// 备选院校
                // Passes type 1 as an extra to VolunteerActivity.
                hostActivity.startActivity(new Intent(hostActivity, VolunteerActivity.class).putExtra("type", 1));
                break;
        }
    }

}
