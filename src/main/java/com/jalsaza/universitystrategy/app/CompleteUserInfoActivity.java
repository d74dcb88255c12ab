/*
 * Lets the user review and submit three profile values: an area, a 文/理 subtype and one of twelve
 * constellations. On creation it fetches the current profile with an HTTP GET and fills the area
 * label, radio group and grid from it. The area is picked in SelectAreaActivity, and that choice
 * comes back as an EventBus event rather than an activity result. Submitting, from the commit
 * button or the back key, sends the three IDs in a second GET; on success it copies them into
 * mUserInfo, posts onChangeUserInfoEvent and closes. selectAreaID, selectSubtype and
 * slectConstellationID hold the current choices between these steps, and isLoading keeps a second
 * request from starting while one is in flight.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.BaseInfo.VolleyInterFace;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.BaseInfo.mBaseHttpClient;
import com.jalsaza.universitystrategy.Constant;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SelectAreaActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.onChangeUserInfoEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.LoginResponseModel;
import com.jalsaza.universitystrategy.widget.ToastUtil;

/**
 * 完善用户信息页面
 */
public class CompleteUserInfoActivity extends mBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Last parsed profile; overwritten both by setResponse after the load and by the commit
     * success path.
     */
    private LoginResponseModel response;
    private TextView	tvSelectArea; // 用于显示用户归属
    private RadioGroup rgpWenLi;
    private RadioButton tbWen, tbLi;
    private GridView gvList;

    /**
     * Set in each request's onStart and cleared in its onFinsh; initData and commitUserInfo send
     * nothing while it is true.
     */
    private boolean isLoading = false;
    /**
     * Index i of this array pairs with ArrConstellationID[i], which is always i + 1, so grid
     * position and constellation ID differ by exactly one.
     */
    private String[] ArrConstellationName = { "水瓶座 1.20-2.18", "双鱼座 1.19-3.20", "白羊座 3.21-4.19",
            "金牛座 4.20-5.20", "双子座 5.21-6.21", "巨蟹座 6.22-7.22", "狮子座 7.23-8.22", "处女座 8.23-9.22",
            "天平座 9.23-10.23", "天蝎座 10.24-11.22", "射手座 11.23-12.21", "摩羯座 12.22-1.19" };
    private String[] ArrConstellationID = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
            "12" };

    /**
     * 0 means no area chosen yet; commitUserInfo refuses to submit while it stays 0.
     */
    private int selectAreaID = 0;
    /**
     * Kept in step with the radio group only through onCheckedChanged, so programmatic setChecked
     * calls also update it.
     */
    private int selectSubtype = 2; // 1为文科，2为理科
    /**
     * The default ID 1 matches grid position 0. The adapter draws the position of this ID as selected.
     */
    private int slectConstellationID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the base class's onCreate already has
        // the inflated views.
        setContentView(R.layout.activity_complete_userinfo);
        super.onCreate(savedInstanceState);

        // The views must be looked up before listeners are attached and before initData, which
        // uses gvList and the other fields.
        initLayout();
        initListener();
        initData();
        initEventBus();
    }

    @Override
    public void onBackPressed() {
        // Back does not simply leave: it submits, and the activity closes only from the commit
        // success path. With no area selected it shows a toast and stays open.
        commitUserInfo();
    }

    private void initLayout() {
        tvSelectArea = (TextView) findViewById(R.id.tvSelectArea);
        rgpWenLi = (RadioGroup) findViewById(R.id.rgpWenLi);
        tbWen = (RadioButton) findViewById(R.id.tbWen);
        tbLi = (RadioButton) findViewById(R.id.tbLi);
        gvList = (GridView) findViewById(R.id.gvList);
    }

    private void initListener() {
        // All five views of the area row open the same picker in onClick.
        findViewById(R.id.rlSelectArea).setOnClickListener(this);
        findViewById(R.id.tvSelectAreaLabel).setOnClickListener(this);
        findViewById(R.id.llSelectArea).setOnClickListener(this);
        findViewById(R.id.tvSelectArea).setOnClickListener(this);
        findViewById(R.id.ivSelectArea).setOnClickListener(this);
        findViewById(R.id.btnCommit).setOnClickListener(this);
        findViewById(R.id.btnBreak).setOnClickListener(this);

        rgpWenLi.setOnCheckedChangeListener(this);

        gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is passed as is; selectConstellationByPosition turns it into
                // the 1-based ID.
                selectConstellationByPosition(position);
            }
        });
    }

    private void initData() {

        // The adapter is set before the request, so the grid first draws with the default ID 1
        // until the profile arrives.
        gvList.setAdapter(new mAdapter());

        if (!isLoading) {
            // 获取用户信息
            String urlStr = Constant.URL_GET_USERINFO;

            mBaseHttpClient.HttpGet(urlStr, new VolleyInterFace() {
                @Override
                public void onStart() {
                    getStatusTip().showProgress();
                    isLoading = true;
                }

                @Override
                public void onResponse(String content) {
                    InterfaceResponseBase interFaceResponse;

                    try {
                        // The body is first parsed into the base model only to read errcode and
                        // errmsg; on success setResponse parses the same string again as
                        // LoginResponseModel.
                        interFaceResponse = gson.fromJson(content,
                                InterfaceResponseBase.class);
                    } catch (Exception e) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error,
                                1000);
                        return;
                    }
                    if (interFaceResponse == null) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error,
                                1000);
                        return;
                    }

                    // Only the string "0" counts as success; any other code, including a missing
                    // one, shows the server's errmsg.
                    if (!"0".equals(interFaceResponse.errcode)) { // 失败返回
                        ToastUtil.show(getApplicationContext(), interFaceResponse.errmsg,
                                1000);
                    } else {
                        // Catches exceptions thrown while filling the page, for example a null res
                        // or a non-numeric prov_id or xingzuo_id, and shows a load error instead.
                        try {
                            setResponse(content);
                        } catch (Exception e) {
                            ToastUtil.show(getApplicationContext(),
                                    R.string.info_loaddata_error, 1000);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError response) {
                    ToastUtil.show(getApplicationContext(), R.string.connect_server_fail,
                            1000);
                }

                @Override
                public void onFinsh() {
                    // Resetting the flag here is required; otherwise both initData and
                    // commitUserInfo would skip every later request.
                    getStatusTip().hideProgress();
                    isLoading = false;
                }
            });
        }

    }

    private void setResponse(String content) {
        try {
            response = gson.fromJson(content, LoginResponseModel.class);
        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.info_json_error,
                    1000);
            return;
        }

        // 根据用户信息填充页面
        if (TextUtils.isEmpty(response.res.prov_id)) {
            // An empty prov_id falls back to area ID 11 with the label 北京, which leaves
            // selectAreaID non-zero so commit can proceed without opening the picker.
            selectAreaID = 11;
            tvSelectArea.setText("北京");
        } else {
            // parseInt throws on a non-numeric value; the exception reaches the catch in
            // onResponse.
            selectAreaID = Integer.parseInt(response.res.prov_id);
            tvSelectArea.setText(response.res.prov_name);
        }

        // Subtype "1" checks 文; any other value, including null or empty, checks 理. Each
        // setChecked fires onCheckedChanged, which updates selectSubtype.
        if ("1".equals(response.res.subtype)) {
            tbWen.setChecked(true);
            tbLi.setChecked(false);
        } else {
            tbLi.setChecked(true);
            tbWen.setChecked(false);
        }

        // xingzuo_id is 1-based: "3" selects position 2 and ID 3. An out-of-range value such as
        // "13" leaves the ID unchanged and marks no visible cell.
        if (TextUtils.isEmpty(response.res.xingzuo_id)) {
            selectConstellationByPosition(0);
        } else {
            selectConstellationByPosition(Integer.parseInt(response.res.xingzuo_id) - 1);
        }
    }

    /**
     * 根据位置选择星座
     * 
     * @param position
     */
    private void selectConstellationByPosition(int position) {
        // The ID is recorded for any valid position. Visible children are mapped to adapter
        // positions through the first visible position, and the first missing child ends the loop
        // through the catch. Items drawn later take their state from the adapter.
        if (position >= 0 && position < ArrConstellationID.length) {
            // Since ArrConstellationID[position] equals position + 1, the adapter's test position
            // == slectConstellationID - 1 finds the same cell when it redraws.
            slectConstellationID = Integer.parseInt(ArrConstellationID[position]);
        }
        int firstPosition = gvList.getFirstVisiblePosition();
        for (int i = 0; i < 12; i++) {
            View v;
            try {
                v = gvList.getChildAt(i);

                // Example: with first visible position 3 and position 5, child index 2 is drawn as
                // selected and the others as unselected.
                if (firstPosition + i == position) {
                    v.findViewById(R.id.llStat).setBackgroundResource(
                            R.drawable.bg_constellation_select);
                    ((TextView) v.findViewById(R.id.tvName)).setTextColor(
                            getResources().getColor(R.color.complete_userinfo_constellation_bg_color_select));
                    ((ImageView) v.findViewById(R.id.ivSelectStat)).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.llStat).setBackgroundResource(
                            R.drawable.bg_constellation_unselect);
                    ((TextView) v.findViewById(R.id.tvName)).setTextColor(
                            getResources().getColor(R.color.complete_userinfo_constellation_bg_color_unselect));
                    ((ImageView) v.findViewById(R.id.ivSelectStat)).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * initEventBus:注册EventBus，接收地区选择变更事件
     */
    private void initEventBus() {
        try {
            // Registration is by method name, so onSelectAreaChangedEvent below is found through
            // that name; renaming it stops delivery. A failure here is swallowed, and area changes
            // from the picker are then not shown.
            EventBus.getDefault().register(this, "onSelectAreaChangedEvent");
        } catch (Exception e) {

        }
    }

    /**
     * onSelectAreaChangedEvent:更改选择地区事件
     * 
     * @param eventModel
     */
    public void onSelectAreaChangedEvent(OnSelectAreaChangedEvent eventModel) {

        // A null event is ignored; otherwise the picker's ID replaces selectAreaID, which also
        // makes a previously blocked commit possible.
        if (eventModel != null) {
            selectAreaID = eventModel.areaID;
            tvSelectArea.setText(eventModel.areaName);
        }
    }

    /**
     * commitUserInfo:保存用户信息
     */
    private void commitUserInfo() {
        // The URL below carries the area, subtype and constellation IDs as strings, in that order,
        // for example 11, 2 and 1.
        if (selectAreaID == 0) {
            ToastUtil.show(getApplicationContext(), R.string.info_select_area_string,
                    1000);
        } else if (!isLoading) {
            // 保存用户信息
            String urlStr = String.format(Constant.URL_GET_COMPLETE_USERINFO, selectAreaID + "",
                    selectSubtype + "", slectConstellationID + "");

            mBaseHttpClient.HttpGet(urlStr, new VolleyInterFace() {
                @Override
                public void onStart() {
                    getStatusTip().showProgress();
                    isLoading = true;
                }

                @Override
                public void onResponse(String content) {
                    InterfaceResponseBase interFaceResponse;

                    try {
                        interFaceResponse = gson.fromJson(content,
                                InterfaceResponseBase.class);
                    } catch (Exception e) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error,
                                1000);
                        return;
                    }
                    if (interFaceResponse == null) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error,
                                1000);
                        return;
                    }

                    if (!"0".equals(interFaceResponse.errcode)) { // 失败返回
                        ToastUtil.show(getApplicationContext(), interFaceResponse.errmsg,
                                1000);
                    } else {
                        try {
                            // If this second parse fails the method returns silently, and the
                            // activity stays open with no toast.
                            response = gson.fromJson(content, LoginResponseModel.class);
                        } catch (Exception e) {
                            return;
                        }

                        if (response != null) {
                            // On success the local user copy takes the submitted values, with the
                            // area name read from the label rather than from the response. It is
                            // then passed to initUserInfo before the change event is posted and
                            // the activity finishes.
                            mUserInfo.is_complete = "0";
                            mUserInfo.prov_id = selectAreaID+"";
                            mUserInfo.prov_name = tvSelectArea.getText().toString();
                            mUserInfo.subtype = selectSubtype+"";
                            mUserInfo.xingzuo_id = slectConstellationID+"";
                            initUserInfo(mUserInfo);
                            onChangeUserInfoEvent eventModel = new onChangeUserInfoEvent();
                            EventBus.getDefault().post(eventModel);
                            finish();
                        }
                    }
                }

                @Override
                public void onFinsh() {
                    getStatusTip().hideProgress();
                    isLoading = false;
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.show(getApplicationContext(), R.string.connect_server_fail,
                            1000);
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        Intent itSelectArea;

        // The current area ID goes to the picker as the extra SELECT_AREA_SELECTID; the new choice
        // returns through onSelectAreaChangedEvent.
        switch (v.getId()) {
        case R.id.rlSelectArea:
        case R.id.tvSelectArea:
        case R.id.ivSelectArea:
        case R.id.llSelectArea:
        case R.id.tvSelectAreaLabel:
            itSelectArea = new Intent(this, SelectAreaActivity.class);
            itSelectArea.putExtra("SELECT_AREA_SELECTID", selectAreaID);
            startActivity(itSelectArea);
            break;
        case R.id.btnCommit:
            commitUserInfo();
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int select_id) {
        // IDs other than the two radio buttons leave selectSubtype unchanged.
        switch (select_id) {
        case R.id.tbWen:
            selectSubtype = 1;
            break;
        case R.id.tbLi:
            selectSubtype = 2;
            break;
        }
    }

    /**
     * This inflates a fresh item on every call and ignores convertView. The position matching
     * slectConstellationID is drawn as selected.
     */
    class mAdapter extends BaseAdapter {
        /**
         * Holds the view built by the latest getView call, which that call returns.
         */
        View viewXingZuoItem;

        @Override
        public int getCount() {
            return ArrConstellationName.length;
        }

        /**
         * Clicks use the position argument directly, so no item object or ID is needed.
         */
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
            // Any exception while building the cell is swallowed, and the method still returns the
            // last assigned view.
            try {
                viewXingZuoItem = View.inflate(getApplicationContext(),
                        R.layout.view_constellation_item, null);
                TextView tvName = (TextView) viewXingZuoItem.findViewById(R.id.tvName);
                ImageView ivSelectStat = (ImageView) viewXingZuoItem.findViewById(R.id.ivSelectStat);

                tvName.setText(ArrConstellationName[position]);

                if (position == slectConstellationID - 1) {
                    viewXingZuoItem.findViewById(R.id.llStat).setBackgroundResource(
                            R.drawable.bg_constellation_select);
                    tvName.setTextColor(getResources().getColor(
                            R.color.complete_userinfo_constellation_bg_color_select));
                    ivSelectStat.setVisibility(View.VISIBLE);
                } else {
                    viewXingZuoItem.findViewById(R.id.llStat).setBackgroundResource(
                            R.drawable.bg_constellation_unselect);
                    tvName.setTextColor(getResources().getColor(
                            R.color.complete_userinfo_constellation_bg_color_unselect));
                    ivSelectStat.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            return viewXingZuoItem;
        }

    }

}
