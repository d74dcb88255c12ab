/*
 * Shows a pull-to-refresh list of users fetched page by page from the server, in one of two modes
 * chosen by the "type" intent extra: a same-province list, or a xingzuo match list with an extra
 * header row. onCreate registers for attention events, sets up the list and title (adding the
 * header in xingzuo mode), then loads the first page. Each response is parsed into FindedPersons
 * or FindedPersonsByXingZuo and merged into one shared list that backs PersonListAdapter.
 * Attention events and item clicks both address users by their index in that list.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.ApiConstants;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.FindedPersons;
import com.jalsaza.universitystrategy.model.interfaceModel.FindedPersonsByXingZuo;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.ContextHelper;
import com.jalsaza.universitystrategy.util.MessageToast;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.JsonRequestBuilder;
import com.jalsaza.universitystrategy.util.ResponseListener;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.PersonListAdapter;

import java.util.ArrayList;

public class FindPersonActivity extends mBaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * 9999 selects same-province mode and is also the default when no "type" extra is given. Any
     * other value selects xingzuo mode.
     */
    int extra;
    private MyAppTitle my_title;
    PullToRefreshListView lv_datas;
    /**
     * The adapter holds this same list, so it is cleared and appended in place and then followed
     * by notifyDataSetChanged.
     */
    private ArrayList<UserInfoModelNew> list;
    private PersonListAdapter mAdapter;
    /**
     * Offset of the last page that got a response; a pull-up asks for breakCount + PAGE_SIZE.
     */
    private int breakCount;
    /**
     * Loading tip shown only for the very first load, before any adapter exists.
     */
    ContextHelper statusTip;
    /**
     * These header views are filled only by initHeader, which runs only in xingzuo mode, so they
     * stay null in same-province mode.
     */
    private ImageView niv_left_xingzuo;
    private TextView tv_left_text;
    private ImageView niv_right_xingzuo;
    private TextView tv_right_text;
    private TextView tv_match_level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_person);
        // Registered by method name so onAttentionStateEvent receives follow-state changes;
        // onDestroy unregisters.
        EventBus.getDefault().register(this, "onAttentionStateEvent");
        my_title = (MyAppTitle) findViewById(R.id.my_title);
        extra = getIntent().getIntExtra("type", 9999);
        lv_datas = (PullToRefreshListView) findViewById(R.id.lv_datas);
        // BOTH enables pull-down to reload from offset 0 and pull-up to fetch the next page.
        lv_datas.setMode(PullToRefreshBase.Mode.BOTH);
        lv_datas.setOnRefreshListener(this);
        // Must run after lv_datas is found and before any adapter is set, because xingzuo mode
        // adds a header view to the list here.
        setAppTitle();
        statusTip = new ContextHelper(this);
        list = new ArrayList<UserInfoModelNew>();
        // A first load with refresh true requests offset 0 and shows the status tip, since
        // mAdapter is still null.
        initNetData(true);
    }

    private void setAppTitle() {
        my_title.setButtonVisibility(false, true, true, false, true);
        String provName = mUserInfo.getDefaultProvName();
        // In xingzuo mode the title is set later from the response, through setHeaderTitle.
        if (9999 == extra) {
            my_title.setAppTitle(provName + "同城");
        } else {
            lv_datas.getRefreshableView().addHeaderView(initHeader());
        }
        my_title.setLeftButton(-1, -1, "返回");
        my_title.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
            @Override
            public void onLeftButton2Click(View v) {
                onBackPressed();
            }
        });
    }

    private void initNetData(final boolean refresh) {
        String provID = mUserInfo.getDefaultProvID();
        // offset is the row offset of the requested page. With a page size of 20, a refresh
        // asks from 0 and each pull-up then asks from 20, 40 and so on. breakCount takes it once
        // a response arrives.
        final int offset = refresh ? 0 : breakCount + ApiConstants.PAGE_SIZE;
        String url = extra == 9999 ? String.format(ApiConstants.FIND_SAME_CITY_URL, provID, offset,
                ApiConstants.PAGE_SIZE, mUserInfo.user_id,
                AppUtils.signUserId(mUserInfo.user_id)) : String.format(ApiConstants.FIND_SAME_XINGZUO_URL,
                        mUserInfo.xingzuo_id, offset, ApiConstants.PAGE_SIZE, mUserInfo.user_id,
                        AppUtils.signUserId(mUserInfo.user_id));
        // Later refreshes rely on the pull indicator instead of the tip, so the tip appears only
        // while the list is still empty.
        if (refresh) {
            if (mAdapter == null) {
                statusTip.show();
            }
        }
        JsonRequestBuilder.getInstance().request(url, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                // A pull-triggered request ends the pull animation; the initial load instead
                // dismisses the tip.
                if (lv_datas.isRefreshing()) {
                    lv_datas.onRefreshComplete();
                } else {
                    if (statusTip.isShowing()) {
                        statusTip.dismiss();
                    }
                }
                // Set only when a response arrives, so a failed pull-up leaves breakCount
                // unchanged and the next pull-up asks for the same offset again. For example, with
                // breakCount at 20 a pull-up asks for 40; if it fails, the next one asks for 40
                // again.
                breakCount = offset;
                if (extra == 9999) {
                    FindedPersons obj = JsonRequestBuilder.getInstance().fromJson(response, FindedPersons.class);
                    if (obj == null || obj.res == null || obj.res.size() == 0) {
                        // An empty or unreadable page turns off pull-up loading. A page with
                        // data switches the mode back to BOTH.
                        lv_datas.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        lv_datas.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    setNetResponse(obj, refresh);
                } else {
                    FindedPersonsByXingZuo obj = JsonRequestBuilder.getInstance().fromJson(response,
                            FindedPersonsByXingZuo.class);
                    if (obj == null || obj.res == null || obj.res.user == null || obj.res.user.size() == 0) {
                        lv_datas.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        lv_datas.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    setXingzuoResponse(obj, refresh);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same cleanup as on success, so neither the pull indicator nor the tip stays up
                // after a failure.
                if (lv_datas.isRefreshing()) {
                    lv_datas.onRefreshComplete();
                } else {
                    if (statusTip.isShowing()) {
                        statusTip.dismiss();
                    }
                }
                super.onErrorResponse(error);
            }
        }).setTag(this);
    }

    /**
     * The header is filled whenever errcode is "0", even when the user list is empty. A refresh
     * clears old rows only if the new page has users, so an empty refresh keeps the previous list
     * on screen.
     */
    protected void setXingzuoResponse(FindedPersonsByXingZuo obj, boolean refresh) {
        if (obj != null && obj.res != null) {
            if ("0".equals(obj.errcode)) {
                resolveHeader(obj.res.info);
                if (obj.res.user == null || obj.res.user.size() <= 0) {
                    MessageToast.show("暂无数据");
                } else {
                    if (refresh) {
                        list.clear();
                    }
                    list.addAll(obj.res.user);
                    // The adapter and click listener are created lazily on the first non-empty
                    // page, and later pages only notify.
                    if (mAdapter == null) {
                        mAdapter = new PersonListAdapter(list, R.layout.item_matched_peoples);
                        lv_datas.setOnItemClickListener(this);
                        lv_datas.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                MessageToast.show(obj.errmsg);
            }
        } else {
            // In xingzuo mode a null res counts as a parse error, unlike setNetResponse, which
            // treats a null res as "no data".
            MessageToast.showResource(R.string.info_json_error);
        }
    }

    /**
     * Relies on initHeader having inflated the header views; only setXingzuoResponse calls it, and
     * that happens only in xingzuo mode.
     */
    private void resolveHeader(FindedPersonsByXingZuo.MatchInfo info) {
        if (info != null) {
            niv_left_xingzuo.setImageResource(AppUtils.getXingzuoIcon(mUserInfo.xingzuo_id));
            niv_right_xingzuo.setImageResource(AppUtils.getXingzuoIcon(info.match_id));
            setHeaderTitle(AppUtils.getXingzuoName(info.match_id));
            tv_left_text.setText(AppUtils.getXingzuoName(mUserInfo.xingzuo_id));
            tv_right_text.setText(AppUtils.getXingzuoName(info.match_id));
            tv_match_level.setText(info.degree);
        }
    }

    private void setHeaderTitle(String string) {
        SpannableString title = new SpannableString("TA们都是" + string);
        int length = title.length();
        // Only the appended name is colored. With the five-character prefix "TA们都是" and a
        // three-character name, length is 8 and the span covers 5 to 8.
        title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue)), length - string.length(),
                length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        my_title.setAppTitle(title);
    }

    private View initHeader() {
        // Inflated without a parent; its child views are kept in fields so resolveHeader can fill
        // them after each response.
        View convertView = View.inflate(this, R.layout.item_head_xingzuo, null);
        niv_left_xingzuo = (ImageView) convertView.findViewById(R.id.niv_left_xingzuo);
        niv_right_xingzuo = (ImageView) convertView.findViewById(R.id.niv_right_xingzuo);
        tv_left_text = (TextView) convertView.findViewById(R.id.tv_left_text);
        tv_right_text = (TextView) convertView.findViewById(R.id.tv_right_text);
        tv_match_level = (TextView) convertView.findViewById(R.id.tv_match_level);
        return convertView;
    }

    protected void setNetResponse(FindedPersons obj, boolean refresh) {
        // A null object means the response could not be parsed; a non-"0" errcode shows the
        // server's errmsg instead.
        if (obj == null) {
            MessageToast.showResource(R.string.info_json_error);
        } else {
            if ("0".equals(obj.errcode)) {
                if (obj.res == null || obj.res.size() <= 0) {
                    MessageToast.show("暂无数据");
                } else {
                    // As in xingzuo mode, old rows are dropped only when the refreshed page
                    // actually has data.
                    if (refresh) {
                        list.clear();
                    }
                    list.addAll(obj.res);
                    if (mAdapter == null) {
                        mAdapter = new PersonListAdapter(list, R.layout.item_matched_peoples);
                        lv_datas.setOnItemClickListener(this);
                        lv_datas.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                MessageToast.show(obj.errmsg);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        initNetData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        initNetData(false);
    }

    /**
     * attentionPosition indexes list directly; it is the value onItemClick passed on as
     * "attentionPosition".
     */
    public void onAttentionStateEvent(onAttentionStateEvent event) {
        if (event != null && list != null && mAdapter != null) {
            // The state is stored as a string, so the new value is converted and compared first,
            // and the list is redrawn only on a real change.
            String isFocus = String.valueOf(event.attentionIsFocus);
            if (!list.get((event.attentionPosition)).is_focus.equals(isFocus)) {
                list.get((event.attentionPosition)).is_focus = isFocus;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        UserInfoModelNew userInfo;
        // Positions include the list's header views, so they are skipped here
        if (extra == 9999) {
            // Same-province mode skips one leading position, xingzuo mode skips two. For example,
            // tapping position 3 in xingzuo mode opens list item 1.
            if (arg2 == 0) {
                return;
            }
            userInfo = list.get(arg2 - 1);
        } else {
            if (arg2 < 2) {
                return;
            }
            userInfo = list.get(arg2 - 2);
        }
        Intent intent = new Intent(this, CommunityUserCenterActivity.class);
        intent.putExtra("user_id", userInfo.user_id);
        intent.putExtra("user_pic", userInfo.avatar);
        // The index is sent to the user center screen so a later attention event can point back at
        // this row.
        intent.putExtra("attentionPosition", list.indexOf(userInfo));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is ignored so that destroying the activity does not
        // fail.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

}
