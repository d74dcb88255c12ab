/*
 * Lets the user enter a school name, sends it to the server and shows one of three result panels
 * for that name. A tap on the search view runs searchData, which formats the URL-encoded name into
 * AppConstants.SCHOOL_REAL_URL and sends it through RequestManager. The reply is parsed twice:
 * first as InterfaceResponseBase to check the error fields, then in setResponse as
 * SchoolRealResponseModel to choose a panel. The callbacks share the isLoading flag and the status
 * tip with onBackPressed, which cancels pending requests while the tip is showing.
 */
package com.jalsaza.universitystrategy.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolRealResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

import java.net.URLEncoder;

/**
 * 根据学校名称查询并显示查询结果
 */
public class SchoolRealActivity extends mBaseActivity implements OnClickListener {

    private EditText etUni_name;
    private TextView tvSearchUni_name;
    private TextView tvSearch;
    private LinearLayout llSearchInfo, llYes, llNo, llSorry;

    /**
     * Holds the most recent parsed reply; it is replaced on each successful search.
     */
    private SchoolRealResponseModel response;

    /**
     * Set in onStart and cleared in onFinsh; searchData sends nothing while it is true.
     */
    boolean isLoading = false;// 防止重复请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_schoolreal);
        super.onCreate(savedInstanceState);
        initLayout();
        initListener();
        setMyAppTitle();

    }

    private void initLayout() {
        etUni_name = (EditText) findViewById(R.id.etUni_name);
        tvSearchUni_name = (TextView) findViewById(R.id.tvSearchUni_name);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        llSearchInfo = (LinearLayout) findViewById(R.id.llSearchInfo);
        llYes = (LinearLayout) findViewById(R.id.llYes);
        llNo = (LinearLayout) findViewById(R.id.llNo);
        llSorry = (LinearLayout) findViewById(R.id.llSorry);
    }

    private void initListener() {
        tvSearch.setOnClickListener(this);
    }

    private void setMyAppTitle() {
        MyAppTitle myNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        // The title bar's back button calls onBackPressed, so it also cancels a running request
        // instead of leaving.
        myNewAppTitle.initViewsVisible(false, true, true, false, true);

        myNewAppTitle.setAppTitle(getString(R.string.toptitle_tool_SchoolRealActivity));

        myNewAppTitle.setLeftButton(true, AppConstants.BACK_ICON, 0);
        myNewAppTitle.setLeftText(-1, -1, "返回");

        myNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {

            @Override
            public void onLeftButton2Click(View contentView) {
                onBackPressed();
            }
        });
    }

    private void searchData() {
        // The check uses the untrimmed text, while the request below uses the trimmed text.
        if (TextUtils.isEmpty(etUni_name.getText().toString())) {
            ToastUtil.showToast(getApplicationContext(), "学校名称不能为空！", 1000);
        } else {
            AppUtils.hideKeyboard(this);
            if (!isLoading) {
                // URLEncoder.encode turns spaces and non-ASCII characters into URL-safe form, so
                // "a b" is sent as "a+b".
                RequestManager.request(String.format(AppConstants.SCHOOL_REAL_URL,
                        URLEncoder.encode(etUni_name.getText().toString().trim())), new RequestCallback() {

                    @Override
                    public void onStart() {
                        // The tip stays visible until onFinsh, and onBackPressed tests it to
                        // decide whether a request is in progress.
                        getStatusTip().show();
                        isLoading = true;
                    }

                    @Override
                    public void onResponse(String json) {
                        InterfaceResponseBase base;
                        try {
                            // Only the shared error fields are read here; the full model is parsed
                            // later in setResponse.
                            base = GsonInstrumentation.fromJson(gson, json, InterfaceResponseBase.class);
                        } catch (Exception e) {
                            ToastUtil.showToast(getApplicationContext(), R.string.info_json_error, 1000);
                            return;
                        }
                        if (base == null) {
                            ToastUtil.showToast(getApplicationContext(), R.string.info_json_error, 1000);
                            return;
                        }
                        // Success requires both errcode "0" and an empty errmsg; any other
                        // combination shows the server's errmsg.
                        if ("0".equals(base.errcode) && TextUtils.isEmpty(base.errmsg)) {
                            try {
                                // The same JSON string is parsed a second time, this time into the
                                // full result model.
                                setResponse(json);
                            } catch (Exception e) {
                                ToastUtil.showToast(getApplicationContext(), R.string.info_loaddata_error, 1000);
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), base.errmsg, 1000);
                        }
                    }

                    @Override
                    public void onFinsh() {
                        getStatusTip().dismiss();
                        isLoading = false;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a toast is shown here; clearing isLoading is left to onFinsh.
                        ToastUtil.showToast(getApplicationContext(), R.string.connect_server_fail, 1000);
                    }
                });
            }

        }
    }

    final void setResponse(String json) {
        try {
            this.response = GsonInstrumentation.fromJson(gson, json, SchoolRealResponseModel.class);
        } catch (Exception e) {
            ToastUtil.showToast(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }
        if (response != null) {
            // The info block starts hidden in the layout until the first reply arrives, then stays
            // visible for later searches.
            if (llSearchInfo.getVisibility() != View.VISIBLE)
                llSearchInfo.setVisibility(View.VISIBLE);
            // Shows the name as currently typed, untrimmed, which may differ from what was sent if
            // the field was edited during the request.
            tvSearchUni_name.setText(etUni_name.getText().toString());
            // Exactly one panel is shown for res "1", "2" or "3". Any other value leaves the
            // panels as the previous search left them.
            if ("1".equals(response.res)) {
                llYes.setVisibility(View.VISIBLE);
                llNo.setVisibility(View.GONE);
                llSorry.setVisibility(View.GONE);
            } else if ("2".equals(response.res)) {
                llYes.setVisibility(View.GONE);
                llNo.setVisibility(View.VISIBLE);
                llSorry.setVisibility(View.GONE);
            } else if ("3".equals(response.res)) {
                llYes.setVisibility(View.GONE);
                llNo.setVisibility(View.GONE);
                llSorry.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * While the status tip is showing, the first back press dismisses it and cancels every pending
     * request without leaving. A second press closes the activity.
     */
    @Override
    public void onBackPressed() {
        // 加载中按返回键时取消请求
        if (getStatusTip().isShowing()) {
            getStatusTip().dismiss();
            RequestManager.cancelAll();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSearch:
                searchData();
                break;
            default:
                break;
        }
    }

    /**
     * Drops the activity reference held by the search view's click listener.
     */
    private void unRegisterListener() {
        if (tvSearch != null)
            tvSearch.setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        // Any failure while unregistering is swallowed so that super.onDestroy still runs.
        try {
            unRegisterListener();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
