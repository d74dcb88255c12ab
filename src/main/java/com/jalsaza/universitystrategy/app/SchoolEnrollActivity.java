/*
 * Shows past enrollment figures for one chosen school in a chosen area and subject type (Wen or
 * Li). The area and school pickers are separate activities, started with a random per-instance
 * flag, and the EventBus handlers apply a pick only when its event carries that same flag. Tapping
 * search builds a URL from area id, subject code and school id and requests it through
 * RequestManager. The reply's errcode and errmsg are checked, then setResponse parses the full
 * model and rebuilds the rows or shows the empty view. isLoading blocks a second request while one
 * is in flight.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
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
import com.jalsaza.universitystrategy.model.EventBusModel.onSelectSchoolChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolEnrollListResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolEnrollItemModel;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

/**
 * 招生
 */
public class SchoolEnrollActivity extends mBaseActivity implements View.OnClickListener {
    /**
     * Last parsed enrollment list; replaced on each setResponse call.
     */
    private SchoolEnrollListResponseModel response;

    ScrollView svData;
    ImageView ivBackTop;
    /**
     * True between a request's onStart and onFinsh; loadData starts no new request while it is
     * set.
     */
    boolean isLoading = false;

    private TextView tvSelectArea,tvWen,tvLi;
    private TextView tvSchoolName;
    private LinearLayout llListHeader,llList;
    private RelativeLayout rlEmpty;
    /**
     * Random tag set in initData and sent to both pickers; events whose fromFlag differs are
     * ignored.
     */
    private double selectAreaFromFlag = 0;
    /**
     * Zero means no school has been chosen yet, and loadData refuses to search in that state.
     */
    private int selectschool_Uni_id = 0;
    private int selectAreaID=0;
    /**
     * Starts false, so a search before tvWen is tapped sends subject code "2".
     */
    private boolean isWen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_schoolenroll);

        super.onCreate(savedInstanceState);
        // The order matters: initListener and setMyAppTitle use views found by initLayout, and
        // initData writes into tvSelectArea.
        initLayout();
        initListener();
        setMyAppTitle();
        initEventBus();
        initData();
    }
    private void initLayout()
    {
        svData = (ScrollView) findViewById(R.id.svData);
        tvSelectArea = (TextView) findViewById(R.id.tvSelectArea);
        tvWen = (TextView) findViewById(R.id.tvWen);
        tvLi = (TextView) findViewById(R.id.tvLi);
        tvSchoolName = (TextView) findViewById(R.id.tvSchoolName);

        llListHeader = (LinearLayout) findViewById(R.id.llListHeader);
        llList = (LinearLayout) findViewById(R.id.llList);
        rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);

        ivBackTop = (ImageView) findViewById(R.id.ivBackTop);

    }

    private void initListener()
    {
        findViewById(R.id.llSelectArea).setOnClickListener(this);
        tvWen.setOnClickListener(this);
        tvLi.setOnClickListener(this);
        tvSchoolName.setOnClickListener(this);
        findViewById(R.id.tvSearch).setOnClickListener(this);
        ivBackTop.setOnClickListener(this);
        svData.setOnTouchListener(new OnTouchListener() {
            int lastY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Stops the parent from intercepting, so the scroll view keeps the whole
                        // drag.
                        svData.getParent().requestDisallowInterceptTouchEvent(true);
                        lastY = (int)event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        // Hands interception back to the parent once the gesture ends.
                        svData.getParent().requestDisallowInterceptTouchEvent(false);
                        int y = (int) event.getY();
                        int scrollYY = Math.abs(y -lastY);
                        // A release that moved less than AppConstants.TOUCH_SLOP is also fed to
                        // svData.onTouchEvent; e.g. down at y=200 and up at y=203 gives 3, which
                        // qualifies whenever the slop is above 3.
                        if(scrollYY < AppConstants.TOUCH_SLOP)
                            svData.onTouchEvent(event);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        svData.getParent().requestDisallowInterceptTouchEvent(true);


                        break;
                }
                // Returning false leaves every event unconsumed, so the scroll view still runs its
                // own handling.
                return false;
            }
        });
    }
    private void initEventBus()
    {
        try
        {
            // Registers the two named handler methods; any exception from registration is
            // swallowed and startup continues.
            EventBus.getDefault().register(this, "onSelectAreaChangedEvent");
            EventBus.getDefault().register(this, "onSelectSchoolChangedEvent");
        } catch (Exception e)
        {
        }
    }
    public void onSelectAreaChangedEvent(onSelectAreaChangedEvent event)
    {
        if(event == null)
            return;
        // Exact double comparison: only an event carrying the very value drawn in initData
        // matches.
        if(event.fromFlag == selectAreaFromFlag)
        {
            //选中地区发生变化
            selectAreaID = event.areaID;
            tvSelectArea.setText(event.areaName);
        }
    }
    public void onSelectSchoolChangedEvent(onSelectSchoolChangedEvent event)
    {
        if(event == null)
            return;
        // School picks are matched against the same flag, which selectSchool sends as its from
        // flag.
        if(event.fromFlag == selectAreaFromFlag)
        {
            //选中学校发生变化
            selectschool_Uni_id = event.uni_id;
            tvSchoolName.setText(event.uni_name);
        }
    }
    private void setMyAppTitle() {
        MyAppTitle title =  (MyAppTitle) findViewById(R.id.myNewAppTitle);
        title.setViewsVisible(false, true, true, false, true);
        title.setAppTitle(getString(R.string.toptitle_tool_SchoolEnrollActivity));
        title.setTitleStyle(true, AppConstants.TITLE_STYLE, 0);
        title.setLeftButton(-1, -1, "返回");
        title.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
            @Override
            public void onLeftButton2Click(View v) {
                SchoolEnrollActivity.this.onBackPressed();
            }
        });
    }
    private void initData()
    {

        // A value in [0, 1) drawn once per instance, so two open copies of this screen are very
        // unlikely to share a flag and each reacts only to its own pickers.
        selectAreaFromFlag = Math.random();
        // The default province id must be a numeric string, or parseInt throws
        // NumberFormatException and onCreate fails.
        selectAreaID = Integer.parseInt(mUserInfo.getDefaultProvID());
        tvSelectArea.setText(mUserInfo.getDefaultProvName());
    }

    private void loadData()
    {
        // A school must be chosen first; the area always has a value from initData.
        if(selectschool_Uni_id == 0)
            ToastUtil.show(getApplicationContext(), "请输入正确的学校！", 1000);
        else if (!isLoading)
        {
            // Placeholders are filled in order: area id, subject code ("1" when isWen, else "2"),
            // school id; e.g. area 11, Li, school 305 gives 11, "2", 305.
            String getUrl = String.format(AppConstants.SCHOOL_ENROLL_URL,
                    selectAreaID, isWen ?"1":"2", selectschool_Uni_id
            );
            RequestManager.request(getUrl, new RequestCallback() {

                @Override
                public void onStart() {
                    // The tip stays shown until onFinsh, and onBackPressed uses its visibility to
                    // decide whether to cancel requests.
                    getStatusTip().show();
                    isLoading = true;
                }

                @Override
                public void onResponse(String response) {
                    InterfaceResponseBase initResponse = null;
                    try
                    {
                        // This first parse reads only the common envelope so success can be
                        // checked before the full model is parsed in setResponse.
                        initResponse = gson.fromJson(response, InterfaceResponseBase.class);
                    }
                    catch (Exception ee)
                    {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                        return;
                    }
                    // Success needs errcode exactly "0" and a null or empty errmsg; anything else
                    // ends in an error toast.
                    if(initResponse != null && "0".equals(initResponse.errcode) && TextUtils.isEmpty(initResponse.errmsg))
                    {
                        try
                        {
                            // A body whose res or list is missing throws inside setResponse and is
                            // reported here as a load error.
                            setResponse(response);
                        }
                        catch (Exception e)
                        {
                            ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                        }
                    }
                    else
                    {
                        // initResponse is null when Gson maps the body to null, e.g. an empty
                        // string; then the generic JSON error text is shown instead of errmsg.
                        ToastUtil.show(getApplicationContext(), initResponse == null ? SchoolEnrollActivity.this.getString(R.string.info_json_error) : initResponse.errmsg, 1000);
                    }


                }

                @Override
                public void onFinsh() {
                    getStatusTip().dismiss();
                    // Clearing the flag here lets the next search start.
                    isLoading = false;
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only a toast is shown; the views keep the previous result.
                    ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
                }

            });

        }

    }
    /**
     * Parses the full list model and rebuilds the rows; in this file it is called only from
     * onResponse after the envelope check.
     */
    final void setResponse(String response)
    {
        try
        {
            this.response = gson.fromJson(response, SchoolEnrollListResponseModel.class);
        } catch (Exception ee)
        {
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }
        if (null != this.response)
        {
            int dataCount = this.response.res.list.size();
            // An empty list hides header and rows and shows rlEmpty; earlier rows stay inside the
            // hidden llList.
            if(dataCount == 0)
            {
                llListHeader.setVisibility(View.GONE);
                llList.setVisibility(View.GONE);
                rlEmpty.setVisibility(View.VISIBLE);
            }
            else
            {
                if(llListHeader.getVisibility() !=View.VISIBLE)
                {
                    llListHeader.setVisibility(View.VISIBLE);
                }
                llList.setVisibility(View.VISIBLE);
                rlEmpty.setVisibility(View.GONE);
                // Old rows are removed first so each search shows only the new result.
                llList.removeAllViews();
                for (int i = 0; i < dataCount; i++)
                {
                    SchoolEnrollItemModel item = this.response.res.list.get(i);
                    // Inflated with a null parent; addView then gives the row llList's default
                    // layout params.
                    View itemView = View.inflate(getApplicationContext(), R.layout.view_tool_schoolenroll_item, null);
                    TextView tvYear = (TextView) itemView.findViewById(R.id.tvYear);
                    TextView tvAvg = (TextView) itemView.findViewById(R.id.tvAvg);
                    TextView tvLowest = (TextView) itemView.findViewById(R.id.tvLowest);
                    TextView tvShengKong = (TextView) itemView.findViewById(R.id.tvShengKong);
                    TextView tvBatch = (TextView) itemView.findViewById(R.id.tvBatch);
                    tvYear.setText(item.year);
                    tvAvg.setText(item.avg);
                    tvLowest.setText(item.low);
                    tvShengKong.setText(item.shengkong);
                    tvBatch.setText(item.batch);
                    // Even indexes get the singel colour and odd ones the double colour, so the
                    // first row is singel and rows alternate from there.
                    if(i % 2 == 0)
                    {
                        itemView.setBackgroundResource(R.color.tool_gkcf_luqu_singel);
                    }
                    else
                    {
                        itemView.setBackgroundResource(R.color.tool_gkcf_luqu_double);
                    }
                    llList.addView(itemView);
                }

            }
        }


    }
    /**
     * 选择地区
     */
    private void selectArea()
    {
        // Nothing is awaited here; selectAreaID changes only when a matching
        // onSelectAreaChangedEvent arrives.
        Intent intent = new Intent(this, SelectAreaActivity.class);
        intent.putExtra(IndexActivity.SELECT_AREA_SELECTID, selectAreaID);
        intent.putExtra("SELECT_AREA_FROM_LONG_FLAG", selectAreaFromFlag);
        startActivity(intent);

    }
    private void selectSchool()
    {
        // Passes the current school id, the text now in tvSchoolName, the shared flag and optType
        // 1.
        Intent intent = new Intent(this, SearchSchool.class);
        intent.putExtra("SELECT_SCHOOL_ID_FLAG", selectschool_Uni_id);
        intent.putExtra("SELECT_SCHOOL_NAME_FLAG", tvSchoolName.getText().toString());
        intent.putExtra("SELECT_SCHOOL_FROM_LONG_FLAG", selectAreaFromFlag);
        intent.putExtra("optType", 1);
        startActivity(intent);

    }
    /**
     * Gives tvWen the select background and text colours and tvLi the unselect ones;
     * selectSubTypeLi mirrors this, and isWen records the choice for the next search.
     */
    private void selectSubTypeWen(){
        tvWen.setBackgroundResource(R.drawable.bg_index_search_area_wen_select);
        ColorStateList csl_txt = getResources().getColorStateList(R.color.index_button_wenli_textcolor_select);
        tvWen.setTextColor(csl_txt);
        tvLi.setBackgroundResource(R.drawable.bg_index_search_area_wen_unselect);
        csl_txt = getResources().getColorStateList(R.color.index_button_wenli_textcolor_unselect);
        tvLi.setTextColor(csl_txt);
        isWen = true;
    }
    private void selectSubTypeLi(){
        tvLi.setBackgroundResource(R.drawable.bg_index_search_area_wen_select);
        ColorStateList csl_txt = getResources().getColorStateList(R.color.index_button_wenli_textcolor_select);
        tvLi.setTextColor(csl_txt);
        tvWen.setBackgroundResource(R.drawable.bg_index_search_area_wen_unselect);
        csl_txt = getResources().getColorStateList(R.color.index_button_wenli_textcolor_unselect);
        tvWen.setTextColor(csl_txt);
        isWen = false;
    }
    @Override
    public void onBackPressed() {
        // While a request's tip is showing, back dismisses it and calls RequestManager.cancelAll
        // instead of leaving; the next back press leaves.
        if (getStatusTip().isShowing()) {
            getStatusTip().dismiss();
            RequestManager.cancelAll();
        } else
            super.onBackPressed();
    }
    private void unRegisterListener()
    {
        findViewById(R.id.llSelectArea).setOnClickListener(null);
        if(tvWen!=null){
            tvWen.setOnClickListener(null);
        }
        if(tvLi!=null){
            tvLi.setOnClickListener(null);
        }
        if(tvSchoolName!=null){
            tvSchoolName.setOnClickListener(null);
        }
        findViewById(R.id.tvSearch).setOnClickListener(null);
        if(svData!=null){
            svData.setOnTouchListener(null);
        }
    }
    @Override
    protected void onDestroy() {
        // An exception stops the later teardown steps but is only printed, and super.onDestroy
        // still runs.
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
    @Override
    public void onClick(View v) {
        // Routes every click registered in initListener by view id.
        switch (v.getId()) {
            case R.id.llSelectArea:
                selectArea();
                break;
            case R.id.ivBackTop:
                // Jumps to the top of the list and hides the button.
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
            case R.id.tvSchoolName:
                selectSchool();
                break;
            default:
                break;
        }
    }
}
