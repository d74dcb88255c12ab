package com.jalsaza.universitystrategy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.MineAdapter;
import com.jalsaza.universitystrategy.activity.LoginActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.activity.UserMyMessageActivity;
import com.jalsaza.universitystrategy.activity.UserSettingActivity;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.EventBusModel.MessageEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.OnNewNotificationEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的页面
 *
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,OnRefreshListener{
    /**
     * The "my" tab: shows the user's info from cache first and then from the network, and keeps
     * the message red dot and tab badge in step with unread messages.
     */
    private SwipeToLoadLayout swipeLayout;
    private ActionBars actionBar;
    private RecyclerView recyclerView;
    private MineAdapter adapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_mine, container, false);
        initViews(rootView);
        EventBus.getDefault().register(this);//注册事件接收

        return rootView;
    }

    private void initViews(View rootView) {
        actionBar = (ActionBars) rootView.findViewById(R.id.action_bar);
        actionBar.adjustStatusBarHeight();
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity()));
    }
    /**
     * Casts hostActivity to MainActivity, so this fragment only works when MainActivity hosts it.
     * Slot 3 is this fragment's tab badge.
     */
    private void refreshTabBadge() {
    	((MainActivity)hostActivity).setTabBadge(3,AppUtils.hasUnreadNotify());
    }

    @Override
    public void onResume() {
    	super.onResume();
    	refreshTabBadge();
    }
    
    /**
     * Refreshes the badge and then sets the event's isHandled flag to true.
     */
    public void onEventMainThread(MessageEvent event) {
    	refreshTabBadge();
    	event.isHandled = true;
    }

    @Override
    public void initData() {
        actionBar.setTitle("个人中心");

        TextView left_button = actionBar.getLeft_button();
        left_button.setText("消息");
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);

        TextView right_button = actionBar.getRightButton();
        right_button.setText("设置");
        right_button.setVisibility(View.VISIBLE);
        right_button.setOnClickListener(this);

        loadUserInfo(true);
    }

    /**
     * With useCache true, the cached JSON for the same URL is shown at once, and the network
     * result replaces it later. The URL is built from the user id and token, so each user has a
     * separate cache entry. Pull-to-refresh and event reloads pass false, so they never show or
     * overwrite the cache.
     */
    private void loadUserInfo(final boolean useCache) {
        final String url = HttpUtils.buildUrl(AppConstants.URL_USER_MY_INFO, SpUtils.getUserId(),
                AppUtils.computeUserToken(SpUtils.getUserId()));
        if (useCache) {
            final String cache = InterfaceCacheDao.getInstance().getJson(url);
            // showError is false here, so a missing or unparsable cache entry shows no error tip.
            showUserInfo(cache, false);
        }
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped on both success and error, so a pull-to-refresh never
                // stays stuck.
                CommonUtils.stopRefreshing(swipeLayout);
                showUserInfo(response, true);
                if (useCache) {
                    InterfaceCacheDao.getInstance().saveJson(url, response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(toString());
    }

    /**
     * A state of "0" is an error that carries errmsg, and any other state counts as success. Only
     * the first entry of center is used. When showError is false, failures change nothing on
     * screen.
     */
    private void showUserInfo(String response, boolean showError) {
        UseMyInfoResModel userInfo = HttpUtils.fromJson(response,UseMyInfoResModel.class);
        if (userInfo == null) {
            if (showError) {
                CommonUtils.showErrorTip(hostActivity,R.string.info_json_error);
            }
        } else {
            if ("0".equals(userInfo.state)) {
                if (showError) {
                    CommonUtils.showErrorTip(hostActivity, userInfo.errmsg);
                }
            } else {
                if (userInfo.res != null) {
                    // An empty center returns here, so the red dot update below is skipped as
                    // well.
                    if (AppUtils.isCollectionEmpty(userInfo.res.center)) return;
                    UserInfoModelNew userInfoModel = userInfo.res.center.get(0);
                    SpUtils.saveUserInfo(userInfoModel);
                    if (adapter != null) {
                        // The old adapter is detached before its replacement is built, and a new
                        // adapter is built on every successful response.
                        recyclerView.setAdapter(null);
                        adapter = null;
                    }
                    adapter = new MineAdapter(getActivity(), userInfoModel, userInfo.res);
                    recyclerView.setAdapter(adapter);
                    refreshTabBadge();

                }
                // This runs even when res is null, as long as the state was not "0".
                if (AppUtils.hasUnreadNotify()) {
                    //有未读的消息
                    actionBar.setLeftRedDot(true);
                } else {
                    //没有未读的消息
                    actionBar.setLeftRedDot(false);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
           refreshTabBadge();
        }
    }

    /**
     * Only these two messages trigger a reload, and the reload always skips the cache.
     */
    public void onEvent(String msg) {
        if ("buySuccess".equals(msg) || "edit_userinfo".equals(msg)) {
            loadUserInfo(false);
            EventBus.getDefault().cancelEventDelivery(msg);
        }
    }

    /**
     * Sets the action bar dot and the tab 3 badge together, so both show the same unread state.
     */
    public void onEventMainThread(OnNewNotificationEvent event) {
		if (event != null) {
			if(AppUtils.hasUnreadNotify()) {
				actionBar.setLeftRedDot(true);
				((MainActivity)hostActivity).setTabBadge(3,true);
			} else {
				actionBar.setLeftRedDot(false);
				((MainActivity)hostActivity).setTabBadge(3,false);
			}
		}
	}
    
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.right_button:
                // 设置
                intent = new Intent(hostActivity, UserSettingActivity.class);
                // Request code 99 must match the check in onActivityResult.
                startActivityForResult(intent, 99);
                break;
            case R.id.left_button:
                // 我的消息
                MobclickAgent.onEvent(hostActivity, "my_msg");
                intent = new Intent(hostActivity, UserMyMessageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from settings is handled as logout. Finishing the host after opening
        // LoginActivity means Back cannot return to the logged-in screens.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            // 退出登录
            Intent intent = new Intent(hostActivity, LoginActivity.class);
            startActivity(intent);
            hostActivity.finish();
        }
    }

    @Override
    public void onRefresh() {
        // The reload only happens when the network check returns true.
        if (CommonUtils.checkNetworkAndStopRefresh(getActivity(), swipeLayout)) {
            loadUserInfo(false);
        }
    }
}
