/*
 * Lets the user pick a province and an arts or science track, then fetches that province's
 * score-line list and draws one row per year and batch. onCreate binds views, wires listeners,
 * loads the user's default province, registers for area-change events and sets the title. The area
 * picker opens SelectAreaActivity with a random flag; only events carrying that flag back change
 * the chosen area. The search button builds a URL from the area id and track. It checks the
 * reply's errcode and errmsg, then setResponse re-parses the same text and rebuilds the rows. Back
 * while the loading tip shows cancels requests instead of leaving.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.ProvinceLineListResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.ProvinceLineModel;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

public class ProvinceLineSearch extends mBaseActivity implements
        View.OnClickListener {
    /**
     * Set true in onStart and false in onFinsh; while true, loadData returns at once, so repeated
     * taps on search do not start overlapping requests.
     */
    boolean isLoading = false;
    ImageView ivBackTop;
    ScrollView svData;
    // 所选地区
    private double selectAreaFromFlag = 0d;
    /**
     * Province id put into the request URL; starts as the user's default province and changes only
     * through matching area events.
     */
    private int selectAreaID = 0;
    private TextView tvSelectArea, tvWen, tvLi;
    private LinearLayout llListHeader, llList;
    private RelativeLayout rlEmpty;
    // 数据
    private ProvinceLineListResponseModel response;
    // 是否是文科
    private boolean isWen = false;// li

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_provinceline_search);
        super.onCreate(savedInstanceState);
        // initLayout must run first, because initListener and initData use the view fields it
        // fills.
        initLayout();
        initListener();
        initData();
        initEventBus();
        setMyAppTitle();
    }

    private void initLayout() {
        svData = (ScrollView) findViewById(R.id.svData);
        tvSelectArea = (TextView) findViewById(R.id.tvSelectArea);
        tvWen = (TextView) findViewById(R.id.tvWen);
        tvLi = (TextView) findViewById(R.id.tvLi);
        llListHeader = (LinearLayout) findViewById(R.id.llListHeader);
        llList = (LinearLayout) findViewById(R.id.llList);
        rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
        ivBackTop = (ImageView) findViewById(R.id.ivBackTop);
    }

    private void initListener() {
        findViewById(R.id.llSelectArea).setOnClickListener(this);
        tvWen.setOnClickListener(this);
        tvLi.setOnClickListener(this);
        findViewById(R.id.tvSearch).setOnClickListener(this);
        ivBackTop.setOnClickListener(this);
        // Tracks vertical drag since ACTION_DOWN to show or hide the back-to-top button; returning
        // false lets the ScrollView still handle the touch and scroll.
        svData.setOnTouchListener(new View.OnTouchListener() {
            double startY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Measured against the startY of the previous ACTION_DOWN; on ACTION_DOWN itself
                // the value is not used.
                double deltaY = event.getY() - startY;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Finger moved up more than 40 px, e.g. down at y=500 and now at 450 gives
                        // -50, so the button appears; moving down more than 100 px hides it, and
                        // between -40 and 100 nothing changes.
                        if (deltaY < -40) {
                            ivBackTop.setVisibility(View.VISIBLE);
                        }
                        if (deltaY > 100) {
                            ivBackTop.setVisibility(View.GONE);
                        }
                    // ACTION_MOVE falls through here, which only breaks.
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void initData() {
        selectAreaFromFlag = Math.random();
        // Integer.parseInt throws NumberFormatException if the stored default province id is not a
        // plain integer.
        selectAreaID = Integer.parseInt(mUserInfo.getDefaultProvID());
        tvSelectArea.setText(mUserInfo.getDefaultProvName());
    }

    // 加載等分線數據
    private void loadData() {
        if (isLoading) {
            return;
        }
        // Example: selectAreaID 11 with isWen true fills the format with 11 and "1"; the argument
        // order must match the placeholders in PROVINCE_LINE_URL.
        String url = String.format(AppConstants.PROVINCE_LINE_URL, selectAreaID, isWen ? "1"
                : "2");
        RequestManager.request(url, new RequestCallback() {

            @Override
            public void onStart() {
                getStatusTip().show();
                isLoading = true;
            }

            @Override
            public void onResponse(String response) {
                InterfaceResponseBase dataJson;
                try {
                    // First pass parses only the common envelope; the list is parsed later in
                    // setResponse from the same string.
                    dataJson = gson.fromJson(response,
                            InterfaceResponseBase.class);
                } catch (Exception e) {
                    ToastUtil.showRes(getApplicationContext(), R.string.info_json_error,
                            1000);
                    return;
                }
                if (dataJson == null) {
                    ToastUtil.showRes(getApplicationContext(), R.string.info_json_error,
                            1000);
                    return;
                }
                // Success needs errcode "0" and an empty errmsg; any other case shows errmsg as a
                // toast and leaves the current rows on screen.
                if ("0".equals(dataJson.errcode)
                        && TextUtils.isEmpty(dataJson.errmsg)) {
                    try {
                        // Any exception thrown while building rows, such as a null res or list, is
                        // caught here and shown as a load error.
                        setResponse(response);
                    } catch (Exception e) {
                        ToastUtil.showRes(getApplicationContext(),
                                R.string.info_loaddata_error, 1000);
                    }
                } else {
                    ToastUtil.show(getApplicationContext(), dataJson.errmsg, 1000);
                }
            }

            @Override
            public void onFinsh() {
                getStatusTip().dismiss();
                // Clearing the flag here lets the next search request run.
                isLoading = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only shows a toast; this handler itself does not dismiss the tip or reset
                // isLoading.
                ToastUtil.showRes(getApplicationContext(),
                        R.string.connect_server_fail, 1000);

            }
        });
    }

    // 设置json数据
    final void setResponse(String responseStr) {
        // Parses the full list model and shows either the empty view, when the list is empty, or
        // the header plus one inflated row per item.
        try {
            response = gson.fromJson(responseStr,
                    ProvinceLineListResponseModel.class);
        } catch (Exception e) {
            ToastUtil.showRes(getApplicationContext(), R.string.info_json_error,
                    1000);
            return;
        }
        if (response != null) {
            // 进行数据解析显示
            int len = response.res.list.size();
            if (len == 0) {
                llListHeader.setVisibility(View.GONE);
                llList.setVisibility(View.GONE);
                rlEmpty.setVisibility(View.VISIBLE);
            } else {
                if (llListHeader.getVisibility() != View.VISIBLE) {
                    llListHeader.setVisibility(View.VISIBLE);
                }
                llList.setVisibility(View.VISIBLE);
                rlEmpty.setVisibility(View.GONE);
                // Old rows are removed so a new search replaces the list rather than appending to
                // it.
                llList.removeAllViews();
                for (int i = 0; i < len; i++) {
                    ProvinceLineModel item = response.res.list.get(i);
                    View view = View.inflate(getApplicationContext(),
                            R.layout.view_tool_shengkong_item, null);
                    TextView tvYear = (TextView) view.findViewById(R.id.tvYear), tvBatch = (TextView) view
                            .findViewById(R.id.tvBatch), tvShengkong = (TextView) view
                            .findViewById(R.id.tvShengKong);
                    tvYear.setText(item.year);
                    tvBatch.setText(item.batch);
                    tvShengkong.setText(item.shengkong);
                    // Rows alternate backgrounds: index 0, 2, 4 get the single color and 1, 3, 5
                    // the double color.
                    if (i % 2 == 0) {
                        view.setBackgroundResource(R.color.tool_gkcf_luqu_singel);
                    } else {
                        view.setBackgroundResource(R.color.tool_gkcf_luqu_double);
                    }
                    llList.addView(view);
                }
            }
        }
    }

    // eventbus
    private void initEventBus() {
        try {
            // Registers with the handler name as a string, so renaming onSelectAreaChangedEvent
            // breaks delivery; a failed registration is silently ignored.
            EventBus.getDefault()
                    .register(this, "onSelectAreaChangedEvent");
        } catch (Exception e) {
        }
    }

    /**
     * Updates only the area id and label; no reload happens until the user taps search again.
     */
    public void onSelectAreaChangedEvent(onSelectAreaChangedEvent event) {
        if (event != null && event.fromFlag == selectAreaFromFlag) {
            selectAreaID = event.areaID;
            tvSelectArea.setText(event.areaName);
        }
    }

    // 设置顶部导航栏
    private void setMyAppTitle() {
        MyAppTitle mtitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        mtitle.setViewsVisible(false, true, true, false, true);

        mtitle.setAppTitle(getString(R.string.toptitle_tool_ProvinceLineSearch));
        mtitle.setLeftButtonLayout(true, AppConstants.TITLE_LEFT_BUTTON_WIDTH, 0);
        mtitle.setLeftButton(-1, -1, "返回");
        mtitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {

            @Override
            public void onLeftButton2Click(View v) {
                // Routes through onBackPressed so the tip-cancelling branch also applies to the
                // title's back button.
                onBackPressed();
            }
        });
    }

    // 选择地区
    private void selectArea() {
        Intent intent = new Intent(this, SelectAreaActivity.class);
        // Passes the current selection and the flag; SelectAreaActivity is expected to put that
        // flag into the event it posts back.
        intent.putExtra(IndexActivity.SELECT_AREA_SELECTID, selectAreaID);
        intent.putExtra("SELECT_AREA_FROM_LONG_FLAG", selectAreaFromFlag);
        startActivity(intent);
    }

    // 选择文科
    private void selectSubTypeWen() {
        // Swaps the selected drawable and text colors onto tvWen and sets isWen; the list is not
        // reloaded until the next search.
        tvWen.setBackgroundResource(R.drawable.bg_index_search_area_wen_select);
        ColorStateList csl = getResources().getColorStateList(
                R.color.index_button_wenli_textcolor_select);
        tvWen.setTextColor(csl);

        tvLi.setBackgroundResource(R.drawable.bg_index_search_area_wen_unselect);
        csl = getResources().getColorStateList(
                R.color.index_button_wenli_textcolor_unselect);
        tvLi.setTextColor(csl);
        isWen = true;
    }

    // 选择理科
    private void selectSubTypeLi() {
        tvLi.setBackgroundResource(R.drawable.bg_index_search_area_wen_select);
        ColorStateList csl = getResources().getColorStateList(
                R.color.index_button_wenli_textcolor_select);
        tvLi.setTextColor(csl);

        tvWen.setBackgroundResource(R.drawable.bg_index_search_area_wen_unselect);
        csl = getResources().getColorStateList(
                R.color.index_button_wenli_textcolor_unselect);
        tvWen.setTextColor(csl);
        isWen = false;
    }

    @Override
    public void onBackPressed() {
        // While a request's tip is showing, the first back press dismisses it and cancels all
        // requests, and only a later press leaves the screen.
        if (getStatusTip().isShowing()) {
            getStatusTip().dismiss();
            RequestManager.cancelAll();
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
            case R.id.ivBackTop:
                // Jumps to the top and hides the button until the next upward drag shows it again.
                svData.scrollTo(0, 0);
                ivBackTop.setVisibility(View.GONE);
                break;
            case R.id.tvSearch:
                loadData();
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
     * Clears listeners before destroy; findViewById results are used without null checks, so those
     * views must exist in the layout.
     */
    private void unRegisterListener() {
        findViewById(R.id.llSelectArea).setOnClickListener(null);
        if (tvWen!=null) tvWen.setOnClickListener(null);

        if (tvLi!=null) tvLi.setOnClickListener(null);
        findViewById(R.id.tvSearch).setOnClickListener(null);
        if (ivBackTop != null)
            ivBackTop.setOnClickListener(this);
        if (svData != null)
            svData.setOnTouchListener(null);
    }

    @Override
    protected void onDestroy()
    {
        // Pending requests are cancelled and the bus registration removed; the try keeps a failure
        // here from skipping super.onDestroy.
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
