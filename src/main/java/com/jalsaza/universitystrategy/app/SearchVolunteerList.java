/*
 * Lists schools from a paged search whose URL is built from the score id, subject type and
 * province id in the launching Intent, plus an offset. A pull-down starts over at offset 0 after
 * clearing the shared mVolunteerList; a pull-up asks for the next page, using the current list
 * size as the offset. setResponse appends each successful page and mAdapter shows it, switching to
 * an empty view when nothing at all is loaded. isLoading, raised in onStart and cleared in
 * onFinsh, stops a second request while one is in flight. The activity registers with the default
 * EventBus, and onDestroy cancels requests and removes that registration.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.Constant;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SchoolInfoActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SearchVolunteerResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SearchVolunteerResponseModel.SearchSchoolModel;
import com.jalsaza.universitystrategy.util.TimeUtil;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.VolunteerItem;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 大家都在搜的民校
 */
public class SearchVolunteerList extends mBaseActivity {

    /**
     * These are Intent extra keys and their values; initIntentData reads the three values, and
     * searchData formats them into the list URL.
     */
    private String SCOREID_FLAG = "SCOREID_FLAG";
    private String scoreID = "";

    private String SUBTYPE_FLAG = "SUBTYPE_FLAG";
    private String subType = "";

    private String PROID_FLAG = "PROID_FLAG";
    private String proid = "";


    private ListView lvList;
    /**
     * This pull-to-refresh wrapper holds the adapter, and setResponse swaps its visibility with
     * llEmpty.
     */
    PullToRefreshListView src_data;

    private LinearLayout llEmpty;
    private MyAppTitle mNewAppTitle;

    boolean isLoading = false;


    //搜索并显示的数据列表
    private mAdapter mDataAdapter;
    /**
     * This list backs mAdapter. A new search clears it, each page is appended to it, and its size
     * is the offset sent for the next page.
     */
    private List<SearchSchoolModel> mVolunteerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_index_searchvolunteer_list);
        super.onCreate(savedInstanceState);

        // The extras are read before initData, because the first search already needs them.
        initIntentData();

        initLayout();
        initListener();
        // initData must follow initLayout, because it sets the adapter on src_data and starts the
        // first search at once.
        initData();
        setMyAppTitle();
        initEventBus();

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }


    ////init
    private void initIntentData() {
        scoreID = getIntent().getStringExtra(SCOREID_FLAG);

        subType = getIntent().getStringExtra(SUBTYPE_FLAG);
        proid = getIntent().getStringExtra(PROID_FLAG);
    }

    private void initLayout() {
        lvList = (ListView)findViewById(R.id.lvList);
        src_data = (PullToRefreshListView)findViewById(R.id.src_data);
        // BOTH turns on pull-down, which restarts the search, and pull-up, which loads the next
        // page.
        src_data.setMode(PullToRefreshBase.Mode.BOTH);
        llEmpty = (LinearLayout)findViewById(R.id.llEmpty);
    }

    private void initListener() {

        src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    searchData(true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    searchData(false);
                }
            }
        });
    }

    private void initData() {
        // The list and adapter are created before the first searchData call, because searchData
        // clears and reads the list and notifies the adapter.
        mVolunteerList = new ArrayList<SearchSchoolModel>();
        mDataAdapter = new mAdapter();
        src_data.setAdapter(mDataAdapter);

        searchData(true);

    }



     final void searchData(final boolean isSearchNew) {

        if (!isLoading) {

            final int page ;
            if (isSearchNew) {
                // A new search clears the list and notifies the adapter at once, so old rows
                // vanish before the response arrives.
                page = 0;
                mVolunteerList.clear();
                mDataAdapter.notifyDataSetChanged();
            } else {
                // For example, with 20 schools already loaded, the next request sends 20 as its
                // page argument.
                page = mVolunteerList.size();
            }


            RequestManager.request(String.format(Constant.URL_GET_VOLUNTEER_LIST,
                    scoreID, subType,
                    proid,
                    page),

                    new RequestCallback() {
                        @Override
                        public void onStart() {
                            // The progress tip is skipped when a pull gesture started the request,
                            // because the widget is then REFRESHING and shows its own indicator.
                            if (src_data.getState() != PullToRefreshBase.State.REFRESHING) {
                                getStatusTip().showProgress();
                            }
                            isLoading = true;
                        }

                        @Override
                        public void onResponse(String response) {

                            InterfaceResponseBase base;
                            try {
                                base = gson.fromJson(response, InterfaceResponseBase.class);
                            } catch (Exception e) {
                                ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                                return;
                            }
                            if (base == null) {
                                ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                                return;
                            }
                            // Success needs both errcode "0" and an empty errmsg; anything else
                            // shows errmsg as a toast.
                            if ("0".equals(base.errcode) && TextUtils.isEmpty(base.errmsg)) {
                                try {
                                    // Any exception from setResponse, including a non-numeric
                                    // total reaching parseInt, lands in this catch, which shows
                                    // the load error and calls onError.
                                    setResponse(response);

                                } catch (Exception e) {
                                    ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                                    onError();

                                }

                            } else {
                                //接口请求失败！
                                ToastUtil.show(getApplicationContext(), base.errmsg, 1000);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);


                        }

                        @Override
                        public void onFinsh() {
                            // Ends the pull animation and hides the progress, then clears
                            // isLoading so the next pull can search.
                            src_data.onRefreshComplete();
                            getStatusTip().hideProgress();

                            isLoading = false;
                        }
                    });
        }
    }


    private SearchVolunteerResponseModel response;

    final void setResponse(String data) {

        try {
            response = gson.fromJson(data, SearchVolunteerResponseModel.class);
        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }

        if (response != null) {
            // The page is appended before the emptiness check, so the choice between list and
            // empty view depends on everything loaded so far, not just this page.
            mVolunteerList.addAll(response.res.school_list);
            if(mVolunteerList.size()>0) {
                if(src_data.getVisibility() !=View.VISIBLE){
                    src_data.setVisibility(View.VISIBLE);

                }
                if(llEmpty.getVisibility() != View.GONE){
                    llEmpty.setVisibility(View.GONE);

                }

                // The adapter is notified only when this page had rows. An empty page with the
                // loaded count at or above the server total, for example 35 loaded and total "35",
                // shows the no-more toast instead.
                if (response.res.school_list.size() > 0) {

                    mDataAdapter.notifyDataSetChanged();
                } else if (mVolunteerList.size() >= Integer.parseInt(response.res.total)) {
                    ToastUtil.show(getApplicationContext(), R.string.info_nomore_string, 1000);
                }
            }else{
                // With nothing loaded at all, the pull list is hidden and the empty layout shown.
                if(src_data.getVisibility() != View.GONE){
                    src_data.setVisibility(View.GONE);

                }
                if(llEmpty.getVisibility() != View.VISIBLE) {
                    llEmpty.setVisibility(View.VISIBLE);

                }
            }

        }
    }



    /**
     * Runs after a failed load: it hides lvList and shows the empty layout, ignoring any
     * exception.
     */
    final void onError() {
        try{
            lvList.setVisibility(View.GONE);
            findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);

        }catch (Exception e)
        {

        }
    }


    private void setMyAppTitle() {
        //标题设置
        mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        mNewAppTitle.setViewsVisible(false, true, true, false, true);
        mNewAppTitle.setAppTitle(getString(R.string.topt_searchvolunteer_title));

        mNewAppTitle.setLeftButton(-1, -1, "返回");


        // The left title button routes through onBackPressed.
        mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {

            @Override
            public void onLeftButton2Click(View v) {
                onBackPressed();
            }
        });

    }

    private void initEventBus() {
        try {
            // Registers this activity with the default EventBus, naming onUserLoginEvent as the
            // handler method; any exception is ignored.
            EventBus.getDefault().register(this,"onUserLoginEvent");
        }catch (Exception e)
        {

        }

    }

    //以下方法为登录执行后自动回调
    public void onUserLoginEvent(onUserLoginEvent event){

    }

    @Override
    protected void onDestroy() {
        try {
            // Pending requests are cancelled and the EventBus registration removed before
            // super.onDestroy; an exception here is printed, not rethrown.
            RequestManager.cancelAll();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();

    }


    /**
     * Rows are VolunteerItem views, recycled through a viewHolder stored as the tag. getItem and
     * getItemId return null and 0 and are not used for clicks.
     */
    class mAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mVolunteerList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            viewHolder viewholder;

            if (convertView == null) {

                final VolunteerItem view = new VolunteerItem(getApplicationContext());

                viewholder = new viewHolder();
                viewholder.mVolunteerItem = view;

                view.setTag(viewholder);

                convertView = view;
            } else {
                viewholder = (viewHolder) convertView.getTag();
            }


            // bind runs for every position, with this activity and the content container, so a
            // recycled VolunteerItem always shows the current school.
            viewholder.mVolunteerItem.bind(mVolunteerList.get(position), SearchVolunteerList.this, findViewById(R.id.llSearchvolunteerContent));

            // uni_id is captured on each bind and a new click listener is set, so a recycled row
            // opens the school it shows now, not the one it was created for.
            final String uni_id = mVolunteerList.get(position).uni_id;

            viewholder.mVolunteerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TimeUtil.isFastDoubleClick()) {//防止快速点击事件
                        return;
                    }
                    MobclickAgent.onEvent(getApplicationContext(), "college_detail");

                    Intent it = new Intent(SearchVolunteerList.this, SchoolInfoActivity.class);
                    it.putExtra("UNI_ID_FLAG", uni_id);
                    startActivity(it);

                }
            });

            return convertView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

            // Only a non-null observer is passed on to BaseAdapter.
            if (observer != null) {

                super.unregisterDataSetObserver(observer);
            }
        }

        class viewHolder {
            VolunteerItem mVolunteerItem;

        }
    }


}
