/*
 * Shows a pull-to-refresh list of users to find, under a header built from the stored user's
 * constellation and province, and pages through them by offset. requestPersons builds the request
 * URL and then either reads the interface cache when offline or sends an HTTP request with a
 * FindPersonRequestCallback. Cached results go through showPersons, which fills the shared persons
 * list behind the adapter and updates requestState. requestState's hasData and requestCount decide
 * the offset of the next pull-up load. Attention changes arrive over EventBus by row index.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.app.CommunityHotTopicActivity;
import com.jalsaza.universitystrategy.app.CommunityUserCenterActivity;
import com.jalsaza.universitystrategy.app.FindPersonActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnAttentionStateEvent;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.FindedPersons;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ViewFindPerson extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {


    /**
     * Read once from SpUtils in initView; the header and every request URL use its user_id and
     * constellation fields.
     */
    private UserInfoModelNew userInfo;
    PullToRefreshListView listView;
    com.jalsaza.universitystrategy.util.ContextHelper progressHelper;
    com.jalsaza.universitystrategy.util.StatusTip pageLoadingHelper;

    /**
     * Backs the adapter; showPersons adds to it, and onItemClick and onEvent index into it.
     */
    private ArrayList<UserInfoModelNew> persons;
    private PersonListAdapter adapter;

    /**
     * hasData records whether the last page had rows, and requestCount counts load-more pages
     * since the last refresh.
     */
    private NetRequestStateBean requestState;

    /**
     * While true, requestPersons returns at once without building or sending a request.
     */
    boolean loading;
    /**
     * Sent as the first URL field, 1 after the change-all button and 0 after a pull-down or the
     * first load.
     */
    boolean isRefresh;
    private Context context;

    public ViewFindPerson(Context context) {
        this(context, null);
    }

    public ViewFindPerson(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.view_find_person, this);
        // The handler is onEvent below; onDetachedFromWindow undoes this
        // registration.
        EventBus.getDefault().register(this);
        requestState = new NetRequestStateBean();
        persons = new ArrayList<>();
        // userInfo must be set before createHeaderView and requestPersons run, since both read its
        // fields.
        userInfo = SpUtils.getUserInfo();
        listView = (PullToRefreshListView) this.findViewById(R.id.src_data);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        listView.getRefreshableView().addHeaderView(createHeaderView());
        // BOTH enables pull-down, which calls onPullDownToRefresh, and pull-up, which calls
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        progressHelper = new com.jalsaza.universitystrategy.util.ContextHelper(this.getContext());
        pageLoadingHelper = new com.jalsaza.universitystrategy.util.StatusTip(this.getContext());

        adapter = new PersonListAdapter(persons, R.layout.item_matched_peoples);
        listView.setAdapter(adapter);

        listView.getRefreshableView().setOnItemClickListener(this);

        // The first load replaces the list from offset 0 with the progress helper; isRefresh is
        // still false, so the URL's first field is 0.
        requestPersons(true, true, 0);
    }

    private View createHeaderView() {
        View headerView = View.inflate(getContext(), R.layout.item_findperson_head, null);
        ImageView mIconiv = (ImageView) headerView.findViewById(R.id.iv_constellation);
        mIconiv.setImageResource(com.jalsaza.universitystrategy.utils.CommonUtils.getZodiacDrawable(userInfo.xingzuo_id));
        TextView mTvXingzuo = (TextView) headerView.findViewById(R.id.tv_my_constellation);
        mTvXingzuo.setText(com.jalsaza.universitystrategy.utils.CommonUtils.getConstellation(userInfo.xingzuo_id));

        TextView mTvXingzuoDesc = (TextView) headerView.findViewById(R.id.tv_my_constellation_desc);
        TextView mTvCityDesc = (TextView) headerView.findViewById(R.id.tv_my_city_desc);
        TextView mTvCity = (TextView) headerView.findViewById(R.id.tv_my_city);
        mTvCity.setText(userInfo.getDefaultProvName());

        mTvCityDesc.setText(com.jalsaza.universitystrategy.utils.AppUtils.getProvinceDesc(userInfo.getDefaultProvName()));

        mTvXingzuoDesc.setText(com.jalsaza.universitystrategy.utils.AppUtils.getConstellationDesc(userInfo.xingzuo_id));
        headerView.findViewById(R.id.rl_right_signs).setOnClickListener(this);
        headerView.findViewById(R.id.rl_left_area).setOnClickListener(this);
        headerView.findViewById(R.id.tv_changeAll).setOnClickListener(this);
        return headerView;
    }

    /*************
     * 关注事件
     **************/
    public void onEvent(OnAttentionStateEvent event) {
        // The event's boolean is compared as its string form with the row's is_focus, and the
        // adapter is notified only when the value changed.
        if (event != null && persons != null && adapter != null) {
            String attentionState = String.valueOf(event.attentionIsFocus);
            if (!persons.get(event.attentionPosition).is_focus.equals(attentionState)) {
                persons.get(event.attentionPosition).is_focus = attentionState;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Casts the context to CommunityHotTopicActivity; for any other context type the cast throws,
     * the exception is caught, and the result is false.
     */
    private boolean isCurrentTab(int position) {
        try {
            if (((CommunityHotTopicActivity) context).getCurrentIndex() == position)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Offline, the cache is read and the loading flag stays untouched; online, the flag is set
     * before the request is sent.
     */
    private void requestPersons(final boolean refresh, final boolean showProgress, final int offset) {
        if (loading)
            return;
        // Example: after the change-all button, with offset 0, the URL gets 1, 0, PAGE_SIZE, the
        // user id and a token computed from that id.
        final String urlStr = String.format(AppConstants.FIND_PERSON_URL, (isRefresh ? 1 : 0), offset, AppConstants.PAGE_SIZE, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
        if (!AppUtils.isNetworkConnected()) {
            loadCachedPersons(urlStr, refresh);
        } else {
            loading = true;
            // With showProgress, the progress helper appears only if tab 0 is current; otherwise
            // the page loading tip appears only when isRefresh is set.
            if (showProgress) {
                if (isCurrentTab(0))
                    progressHelper.show();
            } else if (isRefresh) {
                pageLoadingHelper.show();
            }
            HttpUtils.getInstance().request(urlStr, new FindPersonRequestCallback(this, refresh, urlStr));
        }
    }

    /**
     * 读取缓存
     *
     * @param urlStr
     * @param refresh
     */
    private void loadCachedPersons(String urlStr, boolean refresh) {
        // The key is the full URL, so a cached entry matches only the same flag, offset and user.
        String cachedString = InterfaceCacheDao.getInstance().getJson(urlStr);
        if (!TextUtils.isEmpty(cachedString)) {
            FindedPersons persons = HttpUtils.parseJson(cachedString, FindedPersons.class);
            if (persons != null && persons.res != null && persons.res.size() != 0) {
                LogUtil.log("persons 1 not null");
                showPersons(persons, refresh, isRefresh);
            } else {
                LogUtil.log("persons 1 null");
            }
        } else {
            // With no cache entry on a refresh, the pull indicator and both loading helpers are
            // dismissed, since no data will arrive.
            if (refresh) {
                if (listView.isRefreshing())
                    listView.onRefreshComplete();
                if (progressHelper.isShowing())
                    progressHelper.dismiss();
                if (pageLoadingHelper.isShowing())
                    pageLoadingHelper.dismiss();
            }
        }
        // A FindPersonLoadThread starts whether or not the cache held data.
        FindPersonLoadThread thread = new FindPersonLoadThread(this);
        thread.start();
    }

    /**
     * A null model shows a JSON-error toast, a non-"0" errcode shows the server's errmsg, and an
     * empty res shows a no-data toast with the list kept.
     */
    protected void showPersons(FindedPersons persons, boolean refresh, boolean isCache) {
        if (persons == null) {
            CommonUtils.showToast(R.string.info_json_error);
            LogUtil.log("persons 2  null");
        } else if (!"0".equals(persons.errcode)) {
            CommonUtils.showToast(persons.errmsg);
        } else {
            if (persons.res != null && persons.res.size() > 0) {
                // A refresh clears the list before adding, and a load-more appends.
                if (refresh) {
                    this.persons.clear();
                }
                this.persons.addAll(persons.res);
                adapter.notifyDataSetChanged();
            } else {
                CommonUtils.showToast("暂无数据");
            }
        }
        LogUtil.log("persons 3 not null");
        // requestState is updated even after an error; for example, a null model leaves hasData
        // false, so the next pull-up will not request.
        boolean hasData = persons != null && persons.res != null && persons.res.size() > 0;
        // A refresh resets requestCount to 0; each load-more result adds one.
        if (refresh) {
            requestState.hasData = hasData;
            requestState.requestCount = 0;
        } else {
            requestState.hasData = hasData;
            requestState.requestCount++;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_right_signs:
                MobclickAgent.onEvent(getContext().getApplicationContext(), "find_user_star");
                // Both header areas open FindPersonActivity and differ only in the type extra,
                // 9998 or 9999.
                getContext().startActivity(new Intent(getContext(), FindPersonActivity.class).putExtra("type", 9998));
                break;
            case R.id.rl_left_area:
                MobclickAgent.onEvent(getContext().getApplicationContext(), "find_user_city");
                getContext().startActivity(new Intent(getContext(), FindPersonActivity.class).putExtra("type", 9999));
                break;
            case R.id.tv_changeAll:
                // Setting isRefresh also makes requestPersons show the page loading tip, since
                // showProgress is false here.
                isRefresh = true;
                MobclickAgent.onEvent(getContext().getApplicationContext(), "find_user_refresh");
                requestPersons(true, false, 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are taken by header rows, one of them from createHeaderView, so list
        // row 0 is position 2.
        if (position >= 2) {
            UserInfoModelNew user = persons.get(position - 2);
            Intent intent = new Intent(getContext(), CommunityUserCenterActivity.class);
            intent.putExtra("user_id", user.user_id);
            intent.putExtra("user_pic", user.avatar);
            // The user center sends this index back in OnAttentionStateEvent.
            intent.putExtra("attentionPosition", persons.indexOf(user));
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down resets isRefresh to false, so the URL's first field is 0, unlike the
        // change-all button.
        isRefresh = false;
        requestPersons(true, false, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: after a refresh with data, requestCount is 0, so the offset is PAGE_SIZE; after
        // one more page it is 2 × PAGE_SIZE.
        int offset = -1;
        if (requestState.hasData) {
            offset = AppConstants.PAGE_SIZE * (requestState.requestCount + 1);
        }
        // When the last page had no rows, no request is made and a RetryRefreshRunnable is posted
        // one second later.
        if (persons == null || offset == -1) {
            listView.postDelayed(new RetryRefreshRunnable(this), 1000);
            return;
        }
        requestPersons(false, false, offset);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any exception from unregistering is ignored, so super.onDetachedFromWindow still runs.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        super.onDetachedFromWindow();
    }
}
