/*
 * Shows a paged list of followed items: circles when type is 1, users for any other type. Both
 * come from FOCUS_LIST_URL at a growing offset. createView builds a RecyclerView inside a
 * SwipeToLoadLayout and registers this object for pull-to-refresh and load-more; type 2 starts
 * loading there, and other types load when init is called. requestPage sends the request and
 * passes the JSON to showCircles or showUsers. These replace the list on a refreshed non-empty
 * page, append on load-more, and create the adapter on the first non-empty page, sharing
 * requestOffset, noMoreData and hasLoaded across requests.
 */
package com.jalsaza.universitystrategy.essay;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.MyFocusActivity;
import com.jalsaza.universitystrategy.adapter.FocusCircleAdapter;
import com.jalsaza.universitystrategy.adapter.FocusStudentAdapter;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.model.interfaceModel.FocusCircleBean;
import com.jalsaza.universitystrategy.model.interfaceModel.UserListBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class FocusListFragment extends BasePresenter implements OnRefreshListener, OnLoadMoreListener {

    private TextView empty_tip;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recycler;
    private FocusCircleAdapter circleAdapter;
    private FocusStudentAdapter studentAdapter;
    private List<FocusCircleBean.FocusCircle> circleBeans;// 圈子模型集合
    private List<UserInfoModelNew> userBeans;// 同学模型集合
    /**
     * noMoreData is set by an empty page and cleared by a non-empty one, and while it is set
     * onLoadMore ends at once. hasLoaded turns true on the first non-empty page and stays true.
     * After that, init sends nothing and later requests no longer turn on the activity's loading
     * state.
     */
    private boolean noMoreData, hasLoaded;
    private int requestOffset;
    /**
     * 1 selects the circle list; every other value selects the user list.
     */
    private final int type;
    private final String userId;
    private final String token;
    private MyFocusActivity focusActivity;

    /**
     * Only the list for this type is created and the other stays null. The request callback and
     * the two show methods branch on the same type test, so each type touches only its own list.
     */
    public FocusListFragment(MyFocusActivity focusActivity, int type) {
        super(focusActivity);
        this.focusActivity = focusActivity;
        this.type = type;
        userId = SpUtils.getUserId();
        // The id and its token are read once here and reused by every request from this fragment.
        token = AppUtils.computeUserToken(userId);
        if (type == 1) {
            circleBeans = new ArrayList<>();
        } else {
            userBeans = new ArrayList<>();
        }
    }

    @Override
    public void createView(ViewGroup container) {
        view = LayoutInflater.from(focusActivity).inflate(R.layout.page_tiku_errors, container, false);
        recycler = ((RecyclerView) view.findViewById(R.id.rv_datas));
        recycler.setClipToPadding(false);
        // With clipping off, the 5 dp top padding leaves a gap above the first row while rows
        // still scroll through that area.
        recycler.setPadding(0, AppUtils.dpToPx(5.0F), 0, 0);
        empty_tip = (TextView) view.findViewById(R.id.tv_no_data);
        recycler.setLayoutManager(new MyLinearLayoutManager(focusActivity));
        recycler.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(5.0F), Color.rgb(0xf4, 0xf4, 0xf4)));
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Only type 2 loads as soon as its view exists; other types wait for init.
        if (type == 2) {
            init();
        }
    }

    @Override
    public void init() {
        // Once a non-empty page has been shown, init does nothing and reloading goes through
        // onRefresh.
        if (!hasLoaded) {
            requestPage(true);
        }
    }

    private void requestPage(final boolean refresh) {
        // Pages step by 30: offsets 0, 30, 60. A failed request restores the previous offset, so
        // the next load-more asks for the same offset.
        final int previousOffset = requestOffset;
        requestOffset = refresh ? 0 : requestOffset + AppConstants.PAGE_SIZE;
        String url = HttpUtils.formatUrl(AppConstants.FOCUS_LIST_URL, type, userId, token, requestOffset);
        // The activity-wide loading state is used only until data has been shown; later requests
        // rely on the swipe layout's own indicators.
        if (!hasLoaded) {
            focusActivity.setLoading(true);
        }
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                focusActivity.setLoading(false);
                // Stopped before parsing, so it ends whether or not the response is accepted.
                CommonUtils.stopRefreshing(swipeLayout);
                if (type == 1) {
                    showCircles(response, refresh);
                } else {
                    showUsers(response, refresh);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                focusActivity.setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
                requestOffset = previousOffset;
            }

        }).setTag(this.toString());
    }

    /**
     * A response with state "0" shows the server's errmsg and the empty tip. An empty res only
     * sets noMoreData and leaves the list and adapter unchanged. A non-empty res replaces the list
     * on refresh and appends on load-more, and then the adapter is created or notified.
     */
    private void showUsers(String response, final boolean refresh) {
        UserListBean bean = HttpUtils.fromJson(response, UserListBean.class);
        if (bean != null) {
            if (("0").equals(bean.state)) {
                CommonUtils.showErrorTip(focusActivity, bean.errmsg);
                empty_tip.setVisibility(View.VISIBLE);
            } else {
                if (AppUtils.isCollectionEmpty(bean.res)) {
                    noMoreData = true;
                } else {
                    noMoreData = false;
                    hasLoaded = true;
                    empty_tip.setVisibility(View.GONE);
                    if (refresh) {
                        userBeans.clear();
                    }
                    userBeans.addAll(bean.res);
                    // The adapter is bound to userBeans itself, so later pages only change that
                    // list and notify.
                    if (studentAdapter == null) {
                        studentAdapter = new FocusStudentAdapter(focusActivity, userBeans);
                        recycler.setAdapter(studentAdapter);
                    } else {
                        if (refresh) {
                            studentAdapter.notifyDataSetChanged();
                        } else {
                            // New rows sit at the end of the list. With 30 rows held and 12
                            // arriving, notifyItemRangeInserted receives start 30 and count 12.
                            studentAdapter.notifyItemRangeInserted(userBeans.size() - bean.res.size(), bean.res.size());
                        }
                    }
                }
            }
        } else {
            // A null bean means the JSON could not be parsed.
            CommonUtils.showErrorTip(focusActivity, R.string.info_json_error);
            empty_tip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Follows the same steps as showUsers. In addition, a failed state, a parse failure and an
     * empty refreshed page all hide the swipe layout and show the tip with the no-followed-circles
     * text.
     */
    private void showCircles(String response, final boolean refresh) {
        FocusCircleBean bean = HttpUtils.fromJson(response, FocusCircleBean.class);
        if (bean != null) {
            if (("0").equals(bean.state)) {
                CommonUtils.showErrorTip(focusActivity, bean.errmsg);
                empty_tip.setText("你没有关注的圈子");
                swipeLayout.setVisibility(View.GONE);
                empty_tip.setVisibility(View.VISIBLE);
            } else {
                if (AppUtils.isCollectionEmpty(bean.res)) {
                    noMoreData = true;
                    // An empty load-more page keeps the rows already shown; only an empty
                    // refreshed page switches to the empty state.
                    if (refresh) {
                        swipeLayout.setVisibility(View.GONE);
                        empty_tip.setText("你没有关注的圈子");
                        empty_tip.setVisibility(View.VISIBLE);
                    }
                } else {
                    noMoreData = false;
                    hasLoaded = true;
                    empty_tip.setVisibility(View.GONE);
                    // Shown again because an earlier empty or failed result may have hidden it.
                    swipeLayout.setVisibility(View.VISIBLE);
                    if (refresh) {
                        circleBeans.clear();
                    }
                    circleBeans.addAll(bean.res);
                    if (circleAdapter == null) {
                        circleAdapter = new FocusCircleAdapter(focusActivity, circleBeans);
                        recycler.setAdapter(circleAdapter);
                    } else {
                        if (refresh) {
                            circleAdapter.notifyDataSetChanged();
                        } else {
                            // Same arithmetic as the user list: start is the old size, count is
                            // the number of new rows.
                            circleAdapter.notifyItemRangeInserted(circleBeans.size() - bean.res.size(), bean.res.size());
                        }
                    }
                }
            }
        } else {
            CommonUtils.showErrorTip(focusActivity, R.string.info_json_error);
            empty_tip.setText("你没有关注的圈子");
            swipeLayout.setVisibility(View.GONE);
            empty_tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        // Without network, or after an empty page, the load-more indicator is stopped and no
        // request is sent.
        if (!AppUtils.isNetworkConnected() || noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            requestPage(false);
        }
    }

    @Override
    public void onRefresh() {
        // Offline, the refresh indicator is stopped and the current list stays.
        if (!AppUtils.isNetworkConnected()) {
            swipeLayout.setRefreshing(false);
        } else {
            requestPage(true);
        }
    }

}
