/*
 * Shows three grids for one province whose id and name come in through the launching Intent: top
 * schools, hot cities, and other cities with their school counts. onCreate reads the extras, binds
 * the views and click listeners, then starts one request whose URL is filled with the province id.
 * On success, setResponse parses the body into the shared response field, gives each non-empty
 * grid an explicit height for its rows and attaches an adapter. Both the adapters and the click
 * listeners read that same field by position. isLoading is raised in the request's onStart and
 * cleared in onFinsh, and a back press uses it to cancel the load instead of leaving.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SearchSchoolByAreaListResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.ClickThrottle;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 按地区查找学校
 */
public class SearchSchoolByArea extends mBaseActivity {
    private TextView tvProv_name;
    /**
     * Each of these grids gets an explicit pixel height in setResponse, worked out from its item
     * count, rather than sizing itself.
     */
    private GridView gvTopSchoolList,//名校列表
                     gvHotCityList,//热招城市列表
                     gvCitySchoolInfoList;//更多城市列表

    /**
     * The launching Intent must carry the province id and name under exactly these two keys;
     * initIntent reads both.
     */
    private String SEARCHSCHOOLBYAREA_PROV_ID_FLAG = "SEARCHSCHOOLBYAREA_PROV_ID_FLAG";
    private String prov_id = "";

    private String SEARCHSCHOOLBYAREA_PROV_NAME_FLAG = "SEARCHSCHOOLBYAREA_PROV_NAME_FLAG";
    String prov_name = "";

    /**
     * True from the request's onStart until its onFinsh; initData and onBackPressed both branch on
     * it.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_searchschool_byarea);
        super.onCreate(savedInstanceState);
        // initIntent comes first because initData builds its URL from prov_id, and initLayout must
        // run before initListener because the listeners attach to the grids it finds.
        initIntent();
        initLayout();
        initListener();
        initData();
        setMyAppTitle();
    }

    ///init
    private void initIntent() {
        prov_id = getIntent().getStringExtra(SEARCHSCHOOLBYAREA_PROV_ID_FLAG);
        prov_name = getIntent().getStringExtra(SEARCHSCHOOLBYAREA_PROV_NAME_FLAG);
    }

    private void initLayout() {
        tvProv_name = (TextView)findViewById(R.id.tvProv_name);
        gvTopSchoolList = (GridView)findViewById(R.id.gvTopSchoolList);
        gvHotCityList = (GridView)findViewById(R.id.gvHotCityList);
        gvCitySchoolInfoList=(GridView)findViewById(R.id.gvCitySchoolInfoList);


    }

    private void initListener() {
        gvTopSchoolList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(ClickThrottle.isFastClick())//防止快速点击事件
                {
                    return ;
                }
                // The top-school adapter shows one cell more than there are schools, the "更多" cell
                // at position == size, so a tap on that cell returns here without opening
                // anything.
                if (position >= response.res.top_school_list.size()) {
                    return;
                }
                Intent it = new Intent(SearchSchoolByArea.this, SchoolInfoActivity.class);
                it.putExtra("UNI_ID_FLAG", response.res.top_school_list.get(position).uni_id);

                // Unlike the city grid below, this analytics event is sent only after the throttle
                // and bounds checks pass.
                MobclickAgent.onEvent(getApplicationContext(), "college_detail");
                startActivity(it);
            }
        });

        gvHotCityList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = null;
                if(ClickThrottle.isFastClick())//防止快速点击事件
                {
                    return ;
                }
                it = new Intent(SearchSchoolByArea.this, SchoolListActivity.class);
                // Opens SchoolListActivity in search mode "2", keyed by the tapped hot city's
                // name.
                it.putExtra("SEARCH_FLAG", "2");
                it.putExtra("SEARCH_KEY_FLAG", response.res.hot_city.get(position).city_name);
                startActivity(it);
            }
        });

        gvCitySchoolInfoList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The analytics event is sent before the throttle check, so it is counted even for
                // taps that are then dropped.
                MobclickAgent.onEvent(getApplicationContext(), "search_bycitycollege");
                if(ClickThrottle.isFastClick())//防止快速点击事件
                {
                    return ;
                }

                Intent it = new Intent(SearchSchoolByArea.this,SearchSchoolByArea_More.class);
                // The city id and name travel under the target activity's own key constants, which
                // that activity defines.
                it.putExtra(SearchSchoolByArea_More.CITYID_FLAG, response.res.city_school_info.get(position).city_id);
                it.putExtra(SearchSchoolByArea_More.CITYNAME_FLAG, response.res.city_school_info.get(position).city_name);
                startActivity(it);
            }
        });
    }

    //注册监听后 就会开始加载数据
    private void initData() {
        // While a request is in flight a call does nothing, so at most one load runs at a time.
        if (!isLoading) {
            RequestManager.request(String.format(AppConstants.URL_SEARCH_SCHOOL_BY_AREA, prov_id), new RequestCallback() {
                @Override
                public void onStart() {
                    getStatusTip().show();
                    isLoading = true;
                }

                @Override
                public void onResponse(String response) {
                    InterfaceResponseBase base;
                    try {
                        // The body is first parsed only as the common envelope to read errcode and
                        // errmsg; if that parse throws, the JSON error toast is shown and nothing
                        // else happens.
                        base = gson.fromJson(response, InterfaceResponseBase.class);
                    } catch (Exception e) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                        return;
                    }
                    //接口请求失败！
                    if (!"0".equals(base.errcode)) {
                        // Any errcode other than the string "0" counts as a failure, and the
                        // server's errmsg is shown as it is.
                        ToastUtil.show(getApplicationContext(), base.errmsg, 1000);
                    } else {
                        //接口请求成功
                        try {
                            // The same raw body is parsed a second time into the full model; any
                            // exception while filling the grids shows the load-data error toast
                            // instead.
                            setResponse(response);
                        } catch (Exception e) {
                            ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
                }

                @Override
                public void onFinsh() {
                    // Clearing isLoading here lets the next back press finish the activity.
                    getStatusTip().hide();
                    isLoading = false;
                }
            });
        }
    }


    //数据加载(data)
    SearchSchoolByAreaListResponseModel response ;
    final void setResponse(String data) {
        try {
            // The whole model is replaced, and every adapter and click listener reads from this
            // field.
            response = gson.fromJson(data,SearchSchoolByAreaListResponseModel.class);
        }catch (Exception e){
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }
        // Gson returns null for an empty body, in which case the screen stays unfilled.
        if (response != null) {
            tvProv_name.setText(prov_name);

            //名校
            if(response.res.top_school_list.size()>0){
                // A section is only sized and given an adapter when its list is non-empty; an
                // empty list leaves that grid with its layout height and no adapter.
                LayoutParams params = gvTopSchoolList.getLayoutParams();
                // The grid gets an explicit height of two columns at 110dp per row, rounded up, for
                // the schools plus the "更多" cell. For example, 4 schools and 更多 give 5/2 = 2
                // rows = 220dp, plus 110dp for the odd one, so 330dp.
                params.height = ((response.res.top_school_list.size() + 1) / 2) * AppUtils.dip2px(110,getApplicationContext());
                if ((response.res.top_school_list.size() + 1) % 2 !=0) {
                    params.height += AppUtils.dip2px(110,getApplicationContext());
                }
                gvTopSchoolList.setLayoutParams(params);
                gvTopSchoolList.setAdapter(new topSchoolAdapter());
            }
            //城市
            if(response.res.hot_city.size()>0){
                LayoutParams params = gvHotCityList.getLayoutParams();
                // The hot-city grid is three columns at 50dp per row plus 10dp. For example, 7
                // cities give 7/3 = 2 rows = 100dp + 10dp = 110dp, and 7 % 3 = 1 adds 50dp, for
                // 160dp.
                params.height = (response.res.hot_city.size() / 3) * AppUtils.dip2px(50,getApplicationContext())+AppUtils.dip2px(10,getApplicationContext());
                if (response.res.hot_city.size() % 3 !=0) {
                    params.height += AppUtils.dip2px(50,getApplicationContext());
                }
                gvHotCityList.setLayoutParams(params);
                gvHotCityList.setAdapter(new hotCityAdapter());
            }

            //更多城市
            if(response.res.city_school_info.size()>0){
                LayoutParams params = gvCitySchoolInfoList.getLayoutParams();
                // The row count here is size/2 + 1 at 40dp, plus 10dp, plus another 40dp when the
                // size is odd. For example, 4 cities give 3 × 40 + 10 = 130dp, and 5 cities give
                // (2 + 1) × 40 + 10 = 130dp, plus 40 for the odd count, so 170dp.
                params.height = ((response.res.city_school_info.size() / 2)+1) * AppUtils.dip2px(40,getApplicationContext())+AppUtils.dip2px(10,getApplicationContext());
                if (response.res.city_school_info.size() % 2 !=0) {
                    params.height += AppUtils.dip2px(40,getApplicationContext());
                }
                gvCitySchoolInfoList.setLayoutParams(params);
                gvCitySchoolInfoList.setAdapter(new citySchoolInfoAdapter());
            }

        }
    }


    private void setMyAppTitle() {
        //标题设置
        MyAppTitle mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        mNewAppTitle.setViewsVisibility(false, true, true, false, true);
        mNewAppTitle.setAppTitle(getString(R.string.toptitle_searchschool_byarea));
        mNewAppTitle.setRightButton(true, AppConstants.TITLE_RIGHT_BUTTON, 0);
        mNewAppTitle.setLeftButton(-1, -1, "返回");
        // The title's left button goes through onBackPressed, so it shares the cancel-first
        // behaviour.
        mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {

            @Override
            public void onLeftButton2Click(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A back press during a load hides the status tip, clears the flag and calls
        // RequestManager.cancelAll. Only a back press with nothing loading closes the screen.
        if (isLoading) {

            getStatusTip().hide();
            isLoading = false;
            RequestManager.cancelAll();
        } else {
            finish();
        }
    }

    /**
     * Has one cell per top school plus a trailing "更多" cell. getView inflates a new view on every
     * call, ignoring convertView. getItem and getItemId return null and 0, so the click listener
     * indexes response directly.
     */
    class  topSchoolAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The +1 is the "更多" cell; positions below the list size are schools.
            return response.res.top_school_list.size()+1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent) {

            View view = View.inflate(SearchSchoolByArea.this.getApplicationContext(),R.layout.view_searchschool_byarea_topschool_item, null);
            ImageView ivSchool = (ImageView)view.findViewById(R.id.ivSchool);
            TextView tvUni_name = (TextView)view.findViewById(R.id.tvUni_name);
            if(position<response.res.top_school_list.size()) {
                AppUtils.loadImage(ivSchool, response.res.top_school_list.get(position).header_img,
                        AppUtils.dip2px(100, getApplicationContext()),
                        AppUtils.dip2px(MainActivity.screenWidth / 2, getApplicationContext())
                );
                tvUni_name.setText(response.res.top_school_list.get(position).uni_name);
            }else{
                // The extra cell gets its own background colour and no image.
                view.setBackgroundResource(R.color.view_school_index_topschool_more);
                tvUni_name.setText("更多");
            }
            return view;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

            // Only a non-null observer is passed on to BaseAdapter.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }

    /**
     * Has one cell per hot city, showing just its name, with a new view inflated on every call.
     */
    class  hotCityAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return response.res.hot_city.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent) {

            View view = View.inflate(SearchSchoolByArea.this.getApplicationContext(),R.layout.view_searchschool_byarea_hotcity_item, null);
            TextView tvCityName = (TextView)view.findViewById(R.id.tvCityName);
            tvCityName.setText(response.res.hot_city.get(position).city_name);
            return view;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }

    /**
     * Shows each city with its school count. A row is inflated only when convertView is null, and
     * its two TextViews are cached in a ViewHolder kept as the view's tag, so findViewById runs
     * once per inflated row.
     */
    class  citySchoolInfoAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return response.res.city_school_info.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent) {

            ViewHolder holderView;

           if(convertView == null) {
               convertView = View.inflate(SearchSchoolByArea.this.getApplicationContext(),R.layout.view_searchschool_byarea_cityschoolinfo_item, null);

               holderView = new ViewHolder();
               holderView.tvCityName = (TextView)convertView.findViewById(R.id.tvCityName);
               holderView.tvSchoolCounts = (TextView)convertView.findViewById(R.id.tvSchoolCounts);


               convertView.setTag(holderView);

            }else{
               // A recycled row brings its holder back through the tag set when it was inflated.
               holderView = (ViewHolder)convertView.getTag();
           }


            // Both texts are overwritten for every position, so a recycled row never keeps the
            // previous city's values.
            holderView.tvCityName.setText(response.res.city_school_info.get(position).city_name);
            holderView.tvSchoolCounts.setText(response.res.city_school_info.get(position).school_count);

            return convertView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }


        class ViewHolder {
            TextView tvCityName;
            TextView tvSchoolCounts;

        }
    }




    //activity被销毁时调用
    private void unRegisterListener() {
        if (gvTopSchoolList != null) {
            gvTopSchoolList.setOnItemClickListener(null);
        }

        if (gvHotCityList != null) {
            gvHotCityList.setOnItemClickListener(null);
        }
        if(gvCitySchoolInfoList !=null){
            gvCitySchoolInfoList.setOnItemClickListener(null);

        }
    }

    @Override
    protected void onDestroy() {
        try {
            // An exception thrown while clearing the listeners is ignored, so super.onDestroy
            // still runs.
            unRegisterListener();
        }catch (Exception e)
        {

        }
        super.onDestroy();
    }


}
