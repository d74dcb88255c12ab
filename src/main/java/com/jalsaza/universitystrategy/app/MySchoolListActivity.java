/*
 * Shows the user's followed schools in a grid, loaded from one server request keyed by the user id
 * and its sign, with a trailing cell for adding more. The parsed result is kept in response, which
 * the adapter reads directly for its count and cells. The title's right button toggles an edit
 * mode in which each school cell shows a delete icon. Confirming a removal drops that school from
 * the in-memory list and redraws the grid without a reload. A sign-school event on the event bus
 * triggers a fresh load, and isLoading stops overlapping requests.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onSignSchoolEvent;
import com.jalsaza.universitystrategy.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolRankListResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.RoundedImageView;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的关注学校列表
 */
public class MySchoolListActivity extends mBaseActivity implements View.OnClickListener {
    private GridView gvList;
    private RelativeLayout rlEmpty;
    MyAppTitle mNewAppTitle;
    /**
     * Last successfully parsed list; mAdapter reads response.res.school_list live, so any change
     * to it must be followed by notifyDataSetChanged or a new adapter.
     */
    private SchoolRankListResponseModel response;
    /**
     * Set in onStart and cleared in onFinsh; while true, LoadData returns without sending
     * anything.
     */
    boolean isLoading = false;
    mAdapter adapter;
    View viewShade;
    /**
     * Read by getView to pick between delete icons and normal click handling, so it must be set
     * before the adapter is notified.
     */
    boolean isEditSchool = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myschool_list);
        super.onCreate(savedInstanceState);
        // initLayout must run first because the title, listener and data steps all use the views
        // it finds, and the request callbacks write to gvList and rlEmpty.
        initLayout();
        setMyAppTitle();
        initListener();
        initData();
        initEventBus();
    }


    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of going through the base back handling.
        finish();
    }

    private void initLayout() {
        gvList = (GridView) findViewById(R.id.gvList);
        rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
        viewShade = findViewById(R.id.viewShade);
    }

    private void initListener() {
        rlEmpty.setOnClickListener(this);
        findViewById(R.id.ivAdd).setOnClickListener(this);
        findViewById(R.id.tvAdd).setOnClickListener(this);
    }

    private void initData() {
        LoadData();
    }

    private void LoadData() {
        // A call made while a request is in flight, such as a sign-school event, is dropped rather
        // than queued.
        if (!isLoading) {
            RequestManager.load(String.format(AppConstants.MY_SCHOOL_LIST_URL, mUserInfo.user_id, AppUtils.getSign(mUserInfo.user_id)),
                    new RequestCallback() {

                        @Override
                        public void onStart() {
                            getStatusTip().show();
                            isLoading = true;
                        }

                        @Override
                        public void onResponse(String json) {
                            InterfaceResponseBase interfaceResponseBase;
                            try {
                                // Only the common envelope is parsed first, so errcode can be
                                // checked before building the full list model.
                                interfaceResponseBase = gson.fromJson(json, InterfaceResponseBase.class);
                            } catch (Exception e) {
                                ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                                return;
                            }
                            if (interfaceResponseBase == null) {
                                ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                                return;
                            }
                            // errcode is compared as the string "0"; any other value, including
                            // null, shows errmsg and leaves the views unchanged.
                            if (!"0".equals(interfaceResponseBase.errcode)) {
                                ToastUtil.show(getApplicationContext(), interfaceResponseBase.errmsg, 1000);
                            } else {
                                try {
                                    setResponse(json);
                                } catch (Exception e) {
                                    ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                                    // A failure while building the list falls back to the empty
                                    // layout, which still lets the user tap through to add a
                                    // school.
                                    onError();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failure only shows a toast; the grid or empty layout keeps
                            // whatever it showed before.
                            ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
                        }

                        @Override
                        public void onFinsh() {
                            getStatusTip().hide();
                            // Until this runs, LoadData stays blocked.
                            isLoading = false;
                        }
                    });
        }
    }

    /**
     * The JSON is parsed a second time into the full model, and each successful load builds a new
     * adapter. For example, three schools give a visible grid of four cells, the last being the
     * add cell; zero schools hide the grid and show the empty layout. A null res or school_list
     * throws here, and the catch in onResponse turns that into the empty state.
     */
    final void setResponse(String json) {
        try {
            response = gson.fromJson(json, SchoolRankListResponseModel.class);
        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }
        // A null parse result leaves both views as they were.
        if (response != null) {
            //有学校
            if (response.res.school_list.size() > 0) {
                gvList.setVisibility(View.VISIBLE);
                rlEmpty.setVisibility(View.GONE);
                adapter = new mAdapter();
                gvList.setAdapter(adapter);
            } else {
                rlEmpty.setVisibility(View.VISIBLE);
                gvList.setVisibility(View.GONE);
            }
        }
    }

    final void onError() {
        try {
            rlEmpty.setVisibility(View.VISIBLE);
            gvList.setVisibility(View.GONE);
        } catch (Exception e) {
        }

    }

    private void setMyAppTitle() {
        mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        mNewAppTitle.setVisibleButtons(false, true, true, false, true);
        mNewAppTitle.setAppTitle(getString(R.string.toptitle_myschool_list));
        mNewAppTitle.setRightButton(true, "编辑", 0);
        mNewAppTitle.setLeftButton2(-1, -1, "返回");

        //事件监听
        mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
            @Override
            public void onLeftButton2Click(View view) {
                MySchoolListActivity.this.onBackPressed();
            }
        });

        mNewAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
            @Override
            public void OnRightButtonClick(View view) {
                // Leaving edit mode also hides viewShade; entering it does not show it. The
                // adapter refresh then swaps delete icons and the add cell in or out.
                if (isEditSchool) {
                    isEditSchool = false;
                    mNewAppTitle.setRightButton(true, "编辑", 0);
                    viewShade.setVisibility(View.GONE);
                } else {
                    isEditSchool = true;
                    mNewAppTitle.setRightButton(true, "完成", 0);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initEventBus() {
        try {
            // Subscribes by method name, so onSignSchoolEvent must keep that name and its
            // parameter type; a registration failure is ignored and the list then never
            // auto-refreshes.
            EventBus.getDefault().register(this, "onSignSchoolEvent");
        } catch (Exception e) {
        }
    }

    /**
     * 刷新我关注学校列表
     */
    public void onSignSchoolEvent(onSignSchoolEvent event) {
        // Any non-null event reloads the whole list, subject to the isLoading guard.
        if (event != null) {
            LoadData();
        }

    }

    /**
     * 删除本地数据
     */
    final void deleteLocalData(String uni_id) {
        // Only runs from a delete icon, which exists only after an adapter has been set, so
        // response and adapter are non-null here. An unknown id leaves the list untouched.
        int index = getDeleteModeIndex(uni_id);
        if (index != -1) {
            response.res.school_list.remove(index);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search returning the first index whose uni_id matches, or -1 for a null or empty list
     * or an empty id. For ids [a, b, c] and uni_id "b" it returns 1.
     */
    private int getDeleteModeIndex(String uni_id) {
        {
            if (response.res.school_list == null)
                return -1;
            if (response.res.school_list.size() <= 0)
                return -1;
            if (TextUtils.isEmpty(uni_id))
                return -1;
            for (int i = 0; i < response.res.school_list.size(); i++) {
                if (uni_id.equals(response.res.school_list.get(i).uni_id)) {
                    return i;
                }
            }
            return -1;

        }
    }

    /**
     * 到关注学校
     */
    final void addSchoolInfo() {
        // Schools followed from the search screen reach this list only through the sign-school
        // event.
        startActivity(new Intent(this, SearchSchool.class));
    }

    @Override
    public void onClick(View v) {
        // The empty layout, add icon and add text all lead to the same search screen.
        switch (v.getId()) {
            case R.id.rlEmpty:
            case R.id.ivAdd:
            case R.id.tvAdd:
                addSchoolInfo();
                break;
        }
    }

    /**
     * 取消所有事件
     */
    private void unRegisterListener() {
        // ivAdd and tvAdd are looked up again rather than kept in fields.
        if (rlEmpty != null) {
            rlEmpty.setOnClickListener(null);
        }
        findViewById(R.id.ivAdd).setOnClickListener(null);
        findViewById(R.id.tvAdd).setOnClickListener(null);
    }


    @Override
    protected void onDestroy() {
        // All cleanup shares one try, so an exception in one step skips the steps after it;
        // System.gc and super.onDestroy still run.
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

    /**
     * 学校删除关注
     */
    class OnDeleteclickListener implements View.OnClickListener {
        /**
         * The school shown by the cell this listener belongs to, captured when the cell is built.
         */
        private SchoolInfo schoolInfo;

        public OnDeleteclickListener(SchoolInfo schoolInfo) {
            this.schoolInfo = schoolInfo;
        }

        @Override
        public void onClick(View v) {
            if (schoolInfo != null) {
                // The id is copied before the asynchronous call so the callback removes the school
                // that was tapped.
                final String uni_id = schoolInfo.uni_id;
                // Passes false to stop following the school; the local list is only trimmed when
                // the callback reports that the user did not cancel.
                AppUtils.changeSchoolState(MySchoolListActivity.this, schoolInfo.uni_id, false, new ChangeSchoolStat() {
                    @Override
                    public void changedSchoolStatListener(boolean isCancle) {
                        if (!isCancle) {
                            deleteLocalData(uni_id);
                        }
                    }
                });
            }
        }
    }

    /**
     * Index positions 0 to size-1 map to schools and position size is the add cell; getItem and
     * getItemId carry no data.
     */
    class mAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell for the add entry, for example two schools give a count of three.
            return response.res.school_list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for every position and convertView is ignored, so no click
            // listener from an earlier cell is carried over.
            View view = View.inflate(getApplicationContext(), R.layout.view_myschool_item, null);
            RoundedImageView riSlogo = (RoundedImageView) view.findViewById(R.id.riSlogo);
            TextView uni_name = (TextView) view.findViewById(R.id.uni_name);
            ImageView ivDeleteSchool = (ImageView) view.findViewById(R.id.ivDeleteSchool);

            if (position == response.res.school_list.size()) {
                //点击添加更多状态
                if (isEditSchool) {
                    // In edit mode the add cell is hidden but still takes its grid position.
                    view.setVisibility(View.GONE);
                    uni_name.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);

                    uni_name.setVisibility(View.VISIBLE);
                    uni_name.setText("添加更多");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addSchoolInfo();
                        }
                    });
                }

            } else {
                final SchoolInfo schoolInfo = response.res.school_list.get(position);
                AppUtils.loadSchoolLogo(riSlogo, schoolInfo.uni_id, AppUtils.dp2px(60.0F, getApplicationContext()));
                uni_name.setText(schoolInfo.uni_name);
                // In edit mode only the delete icon has a listener; the cell itself stays
                // unclickable because the view is new.
                if (isEditSchool) {
                    ivDeleteSchool.setVisibility(View.VISIBLE);
                    ivDeleteSchool.setOnClickListener(new OnDeleteclickListener(schoolInfo));
                } else {
                    ivDeleteSchool.setVisibility(View.GONE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs an analytics event, then opens the school details with the id
                            // under the UNI_ID_FLAG extra.
                            MobclickAgent.onEvent(getApplicationContext(), "college_detail");
                            Intent intent = new Intent(MySchoolListActivity.this, SchoolInfoActivity.class);
                            intent.putExtra("UNI_ID_FLAG", schoolInfo.uni_id);
                            startActivity(intent);
                        }
                    });
                }
            }
            return view;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are not passed on to the base adapter.
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }
    }

}
