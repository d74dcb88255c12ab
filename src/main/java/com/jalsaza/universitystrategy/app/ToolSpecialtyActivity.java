/*
 * Searches admission records for specialties by area, a "wen"/"li" subject type and a name, and
 * lists them as rows in a pull-to-refresh scroll view. A search button or a pull-up calls
 * searchData, which builds the request URL and issues it through RequestManager; a successful
 * reply is parsed in setResponse, which inflates one row per record and switches the view between
 * list and empty states. State shared across these steps is the accumulated record list, whose
 * size is the paging offset, and the isLoading flag, which keeps requests from overlapping. The
 * area choice arrives through an EventBus event after SelectAreaActivity is opened.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.ToolSpecialtyListResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.ToolSpecialtyItemModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.CustomPullToRefreshScrollView;
import com.jalsaza.universitystrategy.widget.CustomScrollView;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for the specialty search tool; it also handles clicks for the area picker, the type
 * toggles, the search button and the back-to-top button.
 */
public class ToolSpecialtyActivity extends mBaseActivity implements OnClickListener {
    CustomPullToRefreshScrollView src_data;
    ImageView ivBackTop;
    /**
     * Set to true in the request's onStart and back to false in onFinsh, so pulls and searches
     * made in between start no second request.
     */
    boolean isLoading = false;
    /**
     * Random value in [0, 1) chosen once in initData and sent with every area-picker launch as
     * "SELECT_AREA_FROM_LONG_FLAG".
     */
    private double selectAreaFromFlag = 0;
    /**
     * Zero counts as "no area", which searchData accepts only when a specialty name is also typed.
     */
    private int selectAreaID = 0;
    /**
     * False until the "wen" button is tapped, so a fresh screen searches with type "2".
     */
    private boolean isWen = false;

    private TextView tvSelectArea;
    private EditText etSpecialtyName;
    private TextView tvWen, tvLi;
    private LinearLayout llListHeader, llList;

    private RelativeLayout rlEmpty;

    /**
     * Holds every record loaded so far across pages; its size is the start index of the next page
     * request.
     */
    public List<ToolSpecialtyItemModel> mToolSpecialtyItemModelLis;
    /**
     * Holds only the most recently parsed page, not the whole list.
     */
    private ToolSpecialtyListResponseModel response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The init steps run in this order because the listener and data setup read the view
        // fields that initLayout fills.
        setContentView(R.layout.activity_toolspecialty);
        super.onCreate(savedInstanceState);
        initLayout();
        initListener();
        initEventBus();
        initData();
        setMyAppTitle();
    }

    private void initLayout() {
        this.src_data= (CustomPullToRefreshScrollView)findViewById(R.id.src_data);
        // Pulling stays off until the first non-empty result, when setResponse switches to
        // PULL_FROM_END for paging.
        src_data.setMode(Mode.DISABLED);
        this.tvSelectArea = (TextView) findViewById(R.id.tvSelectArea);
        this.etSpecialtyName = (EditText) findViewById(R.id.etSpecialtyName);
        this.tvWen = (TextView) findViewById(R.id.tvWen);
        this.tvLi = (TextView) findViewById(R.id.tvLi);
        this.llListHeader = (LinearLayout) findViewById(R.id.llListHeader);
        this.llList = (LinearLayout) findViewById(R.id.llList);
        this.rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
        this.ivBackTop = (ImageView) findViewById(R.id.ivBackTop);
    }

    private void initListener() {
        this.findViewById(R.id.llSelectArea).setOnClickListener(this);
        this.tvWen.setOnClickListener(this);
        this.tvLi.setOnClickListener(this);
        this.findViewById(R.id.tvSearch).setOnClickListener(this);
        src_data.setOnRefreshListener(new OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase arg0) {
                if (!isLoading) {
                    searchData(true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase arg0) {
                if (!isLoading) {
                    searchData(false);
                }
            }
        });
        ((CustomScrollView) src_data.getRefreshableView()).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The back-to-top button shows once the content has scrolled more than 300 pixels,
                // e.g. scrollY 450 shows it and 120 hides it.
                if (((CustomScrollView) src_data.getRefreshableView()).getScrollY() > 300) {
                    ivBackTop.setVisibility(View.VISIBLE);
                } else {
                    ivBackTop.setVisibility(View.GONE);
                }
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });
        ivBackTop.setOnClickListener(this);
    }

    private void initEventBus() {
        try {
            // Registers with the handler name given as a string, so the method below must keep
            // exactly that name; registration errors are ignored.
            EventBus.getDefault().register(this, "onSelectAreaChangedEvent");
        } catch (Exception e) {
        }
    }

    /**
     * Updates only the stored area and its label; no search runs until the user triggers one.
     */
    public void onSelectAreaChangedEvent(onSelectAreaChangedEvent event) {
        if (event != null) {
            this.selectAreaID = event.areaID;
            this.tvSelectArea.setText(event.areaName);
        }
    }

    private void initData() {
        selectAreaFromFlag = Math.random();
        this.mToolSpecialtyItemModelLis = new ArrayList<ToolSpecialtyItemModel>();
        // The default province ID is stored as a string and must parse as an integer, or this line
        // throws during onCreate.
        this.selectAreaID = Integer.parseInt(mUserInfo.getDefaultProvID());
        this.tvSelectArea.setText(mUserInfo.getDefaultProvName());
        searchItem = new SearchItem();
    }

    /**
     * Snapshot of the criteria sent with a request, filled at the start of each searchData call.
     */
    class SearchItem {
        int selectAreaID = 0;
        String SpecialtyName = "";
        String wenli = "";
    }

    SearchItem searchItem;

    /**
     * Runs a search: true starts over from offset 0 and clears the rows, false appends the next
     * page after the records already loaded.
     */
    final void searchData(final boolean isLoadHeader) {
        searchItem.selectAreaID = selectAreaID;
        // A search needs a non-zero area or a non-empty name; otherwise only a prompt toast is
        // shown.
        if (searchItem.selectAreaID != 0 || !TextUtils.isEmpty(etSpecialtyName.getText().toString())) {
            searchItem.SpecialtyName = etSpecialtyName.getText().toString();
            // The type is sent as "1" for wen and "2" for li.
            searchItem.wenli = isWen ? "1" : "2";

            AppUtils.hideSoftInput(this);

            if (!isLoading) {
                int startIndex = 0;
                if (isLoadHeader) {
                    llList.removeAllViews();
                    mToolSpecialtyItemModelLis.clear();
                } else {
                    // Paging offset is the count held so far, e.g. after two pages of 20 the next
                    // request starts at 40.
                    startIndex = mToolSpecialtyItemModelLis.size();
                }

                // The format arguments go in the order area, type, URL-encoded trimmed name, start
                // index; URLEncoder.encode without a charset uses the platform default and turns
                // spaces into '+'.
                String url = String.format(AppConstants.TOOL_SPECIALTY_URL, searchItem.selectAreaID, searchItem.wenli, URLEncoder.encode(searchItem.SpecialtyName.trim()), startIndex);
                LogUtil.log("url:" + url);
                RequestManager.request(url, new RequestCallback() {
                    @Override
                    public void onStart() {
                        // During a pull refresh the pull widget shows its own indicator, so the
                        // status tip is shown only for button-started searches.
                        if (src_data.getState() != State.REFRESHING) {
                            getStatusTip().show();
                        }
                        isLoading = true;
                    }

                    @Override
                    public void onResponse(String result) {
                        InterfaceResponseBase responseBase;
                        try {
                            responseBase = gson.fromJson(result, InterfaceResponseBase.class);
                        } catch (Exception e1) {
                            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                            return;
                        }
                        if (responseBase == null) {
                            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                            return;
                        }
                        // Success means errcode "0" and an empty errmsg; anything else shows the
                        // server's errmsg as a toast.
                        if ("0".equals(responseBase.errcode) && TextUtils.isEmpty(responseBase.errmsg)) {
                            try {
                                // setResponse parses the reply again, this time into the full list
                                // model.
                                setResponse(result, isLoadHeader);
                            } catch (Exception e2) {
                                ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                                return;
                            }

                        } else {
                            ToastUtil.show(getApplicationContext(), responseBase.errmsg, 1000);
                            return;
                        }
                    }

                    @Override
                    public void onFinsh() {
                        // Runs after a response or an error, ending the pull animation and
                        // releasing the isLoading guard.
                        src_data.onRefreshComplete();
                        getStatusTip().dismiss();
                        isLoading = false;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
                    }
                });
            }
        } else {
            ToastUtil.show(getApplicationContext(), "请输入专业名称", 1000);
        }

    }

    /**
     * Appends the parsed page to the record list and renders it; isLoadHeader decides whether the
     * view scrolls after rendering.
     */
    final void setResponse(String response_str, boolean isLoadHeader) {
        try {
            response = gson.fromJson(response_str, ToolSpecialtyListResponseModel.class);
        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }

        if (response != null) {
            // 设置全局数组
            mToolSpecialtyItemModelLis.addAll(response.res.list);

            // This checks the accumulated list, so an empty later page keeps the earlier rows
            // visible instead of showing the empty state.
            if (mToolSpecialtyItemModelLis.size() > 0) {
                if (llList.getVisibility() != View.VISIBLE) {
                    llList.setVisibility(View.VISIBLE);
                }
                if (rlEmpty.getVisibility() != View.GONE) {
                    rlEmpty.setVisibility(View.GONE);
                }
                // From now on a pull at the end of the list calls searchData(false) for the next
                // page.
                src_data.setMode(Mode.PULL_FROM_END);
                // 需要加载
                if (response.res.list.size() > 0) {
                    if (llListHeader.getVisibility() != View.VISIBLE) {
                        llListHeader.setVisibility(View.VISIBLE);
                    }

                    int size = response.res.list.size();
                    for (int i = 0; i < size; i++) {
                        final ToolSpecialtyItemModel model = response.res.list.get(i);
                        // One row layout is inflated per record and added to llList after any rows
                        // already there.
                        View view = View.inflate(getApplicationContext(), R.layout.view_tool_specialty_item, null);

                        TextView tvYear = (TextView) view.findViewById(R.id.tvYear);
                        TextView tvMajor_name = (TextView) view.findViewById(R.id.tvMajor_name);
                        TextView tvUni_name = (TextView) view.findViewById(R.id.tvUni_name);
                        TextView tvBath = (TextView) view.findViewById(R.id.tvBath);
                        TextView tvAvg = (TextView) view.findViewById(R.id.tvAvg);
                        // textview赋值
                        tvYear.setText(model.year);
                        tvMajor_name.setText(model.major_name);
                        tvUni_name.setText(model.uni_name);
                        tvBath.setText(model.batch);
                        tvAvg.setText(model.avg);
                        // Tapping the major name opens CompositionClusterActivity for that major's
                        // ID and name.
                        tvMajor_name.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ToolSpecialtyActivity.this, CompositionClusterActivity.class);
                                intent.putExtra(AppConstants.JUMP_TO_COMPOSITION_CLUSTER_MAJOR_ID, model.major_id);
                                intent.putExtra(AppConstants.JUMP_TO_COMPOSITION_CLUSTER_MAJOR_NAME, model.major_name);
                                startActivity(intent);
                            }
                        });
                        // Tapping the school name opens HomeDetail for that school, starting on
                        // tab 0.
                        tvUni_name.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ToolSpecialtyActivity.this, HomeDetail.class);
                                ScoreLineShow back = new ScoreLineShow("院校", model.uni_id, model.uni_name);
                                intent.putExtra(AppConstants.Show_School_Or_ZY, back);
                                intent.putExtra(AppConstants.HomeDetail_ShowTabWhich, 0);

                                startActivity(intent);
                            }
                        });

                        // 背景色
                        if (i % 2 == 0) {
                            // The stripe index restarts at 0 for each page, so striping follows
                            // the position within the page, not within the whole list.
                            view.setBackgroundResource(R.color.tool_gkcf_luqu_singel);
                        } else {
                            view.setBackgroundResource(R.color.tool_gkcf_luqu_double);
                        }

                        llList.addView(view);
                    }

                    // After a page is appended the view scrolls down 30dp, converted to pixels, so
                    // the new rows come into sight.
                    if (!isLoadHeader) {
                        ((CustomScrollView) src_data.getRefreshableView()).scrollTo(((CustomScrollView) src_data.getRefreshableView()).getScrollX(), ((CustomScrollView) src_data.getRefreshableView()).getScrollY()
                                + AppUtils.dip2px(30.0F, getApplicationContext()));
                    }
                } else {
                    // 返回为空
                    if (mToolSpecialtyItemModelLis.size() >= Integer.parseInt(response.res.total)) {
                        // The total arrives as a string; the "no more" toast shows once the loaded
                        // count reaches it, e.g. 57 loaded of total "57".
                        ToastUtil.show(getApplicationContext(), R.string.info_nomore_string, 1000);
                    }
                }
            } else {
                // 为空页面
                llListHeader.setVisibility(View.GONE);
                // Only reached when no record has been loaded at all, so the header and list hide
                // and the empty view shows.
                llList.setVisibility(View.GONE);
                rlEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setMyAppTitle() {
        MyAppTitle mMyAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        // The five flags set which parts of the shared title bar are visible.
        mMyAppTitle.initViewsVisible(false, true, true, false, true);
        mMyAppTitle.setAppTitle(getString(R.string.toptitle_tool_toolspecialty));
        mMyAppTitle.setRightButton(true, AppConstants.TOOL_SPECIALTY_RIGHT_TITLE, 0);
        mMyAppTitle.setLeftButton(-1, -1, "返回");

        mMyAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {

            @Override
            public void onLeftButton2Click(View v) {
                // The title's back button goes through onBackPressed, so a running request is
                // cancelled before the screen closes.
                onBackPressed();
            }
        });
    }

    private void selectArea() {
        Intent SelectAreaIntent = new Intent(ToolSpecialtyActivity.this, SelectAreaActivity.class);
        SelectAreaIntent.putExtra(IndexActivity.SELECT_AREA_SELECTID, selectAreaID);
        // Sends the current area so the picker can mark it, together with this screen's random
        // flag value.
        SelectAreaIntent.putExtra("SELECT_AREA_FROM_LONG_FLAG", selectAreaFromFlag);
        this.startActivity(SelectAreaIntent);
    }

    /**
     * Styles "wen" as selected and "li" as not; the new type takes effect only on the next search.
     */
    private void selectSubTypeWen() {
        tvWen.setBackgroundResource(R.drawable.bg_index_search_area_wen_select);
        ColorStateList wenStateList = getResources().getColorStateList(R.color.index_button_wenli_textcolor_select);
        tvWen.setTextColor(wenStateList);
        tvLi.setBackgroundResource(R.drawable.bg_index_search_area_wen_unselect);
        ColorStateList liStateList = getResources().getColorStateList(R.color.index_button_wenli_textcolor_unselect);
        tvLi.setTextColor(liStateList);
        isWen = true;
    }

    /**
     * Mirror of selectSubTypeWen: styles "li" as selected and sets the type back to "2".
     */
    private void selectSubTypeLi() {
        tvLi.setBackgroundResource(R.drawable.bg_index_search_area_wen_select);
        ColorStateList wenStateList = getResources().getColorStateList(R.color.index_button_wenli_textcolor_select);
        tvLi.setTextColor(wenStateList);
        tvWen.setBackgroundResource(R.drawable.bg_index_search_area_wen_unselect);
        ColorStateList liStateList = getResources().getColorStateList(R.color.index_button_wenli_textcolor_unselect);
        tvWen.setTextColor(liStateList);
        isWen = false;
    }

    @Override
    public void onBackPressed() {
        // While the status tip is showing, back cancels every pending request and ends the pull
        // state instead of leaving the screen.
        if (getStatusTip().isShowing()) {
            getStatusTip().dismiss();
            RequestManager.cancelAll();
            src_data.onRefreshComplete();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSelectArea:
                selectArea();
                break;
            // Jumps back to the top and hides the button at once, since the touch listener updates
            // it only on the next touch.
            case R.id.ivBackTop:
                ((CustomScrollView) src_data.getRefreshableView()).scrollTo(0, 0);
                ivBackTop.setVisibility(View.GONE);
                break;
            case R.id.tvSearch:
                // The search button always starts a fresh search from offset 0.
                searchData(true);
                break;
            case R.id.tvWen:
                selectSubTypeWen();
                break;
            case R.id.tvLi:
                selectSubTypeLi();
                break;
            default:
                break;
        }
    }

    /**
     * Detaches the listeners set in initListener; the null checks skip views that were never
     * found.
     */
    private void unRegisterListener() {
        this.findViewById(R.id.llSelectArea).setOnClickListener(null);
        if (tvWen != null) {
            this.tvWen.setOnClickListener(null);
        }
        if (tvLi != null) {
            this.tvLi.setOnClickListener(null);
        }
        this.findViewById(R.id.tvSearch).setOnClickListener(null);
        if (src_data != null) {
            ((CustomScrollView) src_data.getRefreshableView()).setOnTouchListener(null);
        }
        if (ivBackTop != null) {
            ivBackTop.setOnClickListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled first so their callbacks do not touch views of a
        // destroyed screen; any failure in cleanup is only logged.
        try {
            RequestManager.cancelAll();
            EventBus.getDefault().unregister(this);
            unRegisterListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }
}
