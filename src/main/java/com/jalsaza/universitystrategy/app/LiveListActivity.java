/*
 * Shows a pull-to-refresh list of live sessions, either all of them or those of one user chosen by
 * intent extras, and loads it page by page. Opening the screen or pulling down fetches from offset
 * 0 and replaces the list, while pulling up appends the next page at an offset derived from how
 * many pages were already appended. When the network is up each request goes through
 * RequestManager, and a successful JSON body is stored in CacheManager under its URL; offline, the
 * same URL is read back from the cache instead. setNetResponse is where parsed rows enter liveList
 * and the paging state in mNetRequestStateBean is updated, after which the animated adapter
 * redraws.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.haarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.MyAppTitle.OnLeftButton2ClickListener;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.TipDialog;
import com.jalsaza.universitystrategy.widget.ViewLiveItem;

import java.util.ArrayList;
import java.util.List;

public class LiveListActivity extends mBaseActivity implements OnItemClickListener{
    
    private MyAppTitle mNewAppTitle;
    PullToRefreshListView src_data;
    List<LiveListModel> liveList;
    private MyAdapter mAdapter;
    /**
     * Paging state: hasData turns false once a page comes back empty, which stops further pull-up
     * loads, and requestCount counts pages appended since the last header load.
     */
    NetRequestStateBean mNetRequestStateBean;
    private int optType = 0; //0:全部直播 其他:指定用户的直播
    private String uid;
    /**
     * URL of the latest request; it is also the cache key, so each page offset and each user gets
     * its own cached entry.
     */
    String urlStr;
    /**
     * True from a request's onStart until its onErrorResponse or onFinsh; while set, initNetData
     * ignores new calls.
     */
    boolean isLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livelist);
        // Order matters: intent extras must be read before initData starts the first request, and
        // initLayout must find src_data before the listener and adapter are attached to it.
        initIntentData();
        initLayout();
        initListener();
        setMyAppTitle();
        initData();
    }
    
    private void initListener(){
        src_data.setOnRefreshListener(new OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                initNetData(true,false,0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                final int page;
                if(mNetRequestStateBean.hasData){
                    // Example: after the first load requestCount is 0, so the value is 30; after
                    // one appended page it is 1, giving 60.
                    page = (mNetRequestStateBean.requestCount + 1) * 30;
                }else{
                    page = -1;
                }
                
                if (liveList != null && page != -1) {
                    
                    initNetData(false,false,page);
                } else {
                    // With no more data the request is skipped, but the pull-up indicator is still
                    // closed one second later.
                    src_data.postDelayed(new Runnable() {
                        public void run() {
                            src_data.onRefreshComplete();
                        }
                    }, 1000);
                }
                
            }});
        
        src_data.setOnItemClickListener(this);
    }

    private void initIntentData() {
        // optType falls back to 0 (all sessions) when the extra is absent; uid is only used in the
        // URL when optType is non-zero.
        optType = getIntent().getIntExtra("optType", 0);
        uid = getIntent().getStringExtra("uid");
    }

    private void setMyAppTitle() {
        mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        mNewAppTitle.setVisibilities(false, true, true, false,true);
        mNewAppTitle.setAppTitle("直播答疑");
        mNewAppTitle.setRightButton(true, AppConstants.titleIcon, 0);
        mNewAppTitle.setLeftButton(-1, -1, "返回");
        // 返回
        mNewAppTitle.setOnLeftButton2ClickListener(new OnLeftButton2ClickListener() {

            @Override
            public void onLeftButton2Click(View v) {
                onBackPressed();
            }

        });
    }

    private void initData() {
        mNetRequestStateBean = new NetRequestStateBean();
        liveList = new ArrayList<LiveListModel>();
        mAdapter = new MyAdapter();
        // The row adapter is wrapped twice for entry animations; setAbsListView hands the outer
        // wrapper the inner ListView it animates.
        ScaleInAnimationAdapter animAdapter = new ScaleInAnimationAdapter(new SwingBottomInAnimationAdapter(mAdapter));
        animAdapter.setAbsListView(src_data.getRefreshableView());
        src_data.setAdapter(animAdapter);
        
      // The first load acts like a pull-down (replace the list, offset 0) but also shows the
      // loading tip.
      initNetData(true,true,0);

    }
    
    private void initLayout(){
        src_data = (PullToRefreshListView)findViewById(R.id.src_data);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        src_data.setMode(Mode.BOTH);
    }
    
    final void initNetData(final boolean isHeader, final boolean showProgress,int pageNum) {
        // A call made while a request is in flight is dropped; that request's own completion
        // closes the refresh indicator.
        if(isLoading){
            return;
        }
    	// The URL templates take the offset and page size, plus the uid for a single user's list.
    	if(optType == 0){
            urlStr = String.format(AppConstants.liveListUrl,
                    pageNum,
                    AppConstants.pageSize);

    	}else{
    	    urlStr = String.format(AppConstants.liveListUserUrl,
                    pageNum,
                    AppConstants.pageSize,
    	            uid);
    	}
        
        // Offline, no request is made and the cached response for the same URL is shown instead.
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            loadDataByCache(urlStr, isHeader);
        } else {

            System.out.println(urlStr);
            RequestManager.request(urlStr, new RequestCallback() {

                @Override
                public void onStart() {
                    if (showProgress) {
                        getStatusTip().showLoading();
                    }
                    isLoading = true;
                }

                @Override
                public void onResponse(String result) {
                    InterfaceResponseBase responseBase = null;
                    try {
                        responseBase = gson.fromJson(result,InterfaceResponseBase.class);
                        if (responseBase == null) {
                            ToastUtil.showToast(getApplicationContext(),R.string.info_json_error, 1000);
                            return;
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(getApplicationContext(),R.string.info_json_error, 1000);
                        return;
                    }
                    // errcode "0" marks success; any other value shows the server's errmsg and
                    // leaves the list and cache untouched.
                    if (!"0".equals(responseBase.errcode)) {
                        ToastUtil.showToast(getApplicationContext(),responseBase.errmsg, 1000);
                    } else {
                        try {
                            setNetResponse(result, isHeader);
                        } catch (Exception e) {
                            ToastUtil.showToast(getApplicationContext(),R.string.info_loaddata_error, 1000);
                        }
                        // The raw body is cached after any success errcode, even if rendering it
                        // failed; cache write errors are ignored.
                        try {
                            CacheManager.getInstance(getApplicationContext()).putCache(urlStr, result);
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading  = false;
                    ToastUtil.showToast(getApplicationContext(),R.string.connect_server_fail, 1000);
                    // The indicator is a view, so closing it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            src_data.onRefreshComplete();
                        }
                    });
                }

                @Override
                public void onFinsh() {
                    getStatusTip().hideLoading();
                    isLoading  = false;
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            src_data.onRefreshComplete();
                        }
                    });
                }
            });
        }
    }
    
    private void loadDataByCache(final String url,final boolean isHeader){

        String responseStr = CacheManager.getInstance(this.getApplicationContext()).getCache(url);
        // A missing or empty cache entry leaves the current list as it is.
        if (!TextUtils.isEmpty(responseStr)) {
           setNetResponse(responseStr, isHeader);
        }
        
        // The refresh indicator is closed one second later on the UI thread, whether or not the
        // cache had data.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        src_data.onRefreshComplete();
                    }
                });
            }
        };
        thread.start();
    }
    
    final void setNetResponse(String result, boolean isHeader) {
        LiveListResponseModel responseModel = null;
        try {
            // A parse failure shows a toast and changes nothing; a null result is dropped
            // silently.
            responseModel = gson.fromJson(result.trim(),LiveListResponseModel.class);
            if(responseModel == null){
                return;
            }
        } catch (Exception e) {
            ToastUtil.showToast(getApplicationContext(),R.string.info_json_error, 1000);
            return;
        }
        
        // A response without res leaves both the rows and the paging state unchanged.
        if (responseModel.res != null) {
            
            if (isHeader) {
                // Header load: replace every row and restart paging at zero.
                liveList.clear();
                liveList.addAll(responseModel.res);
                mNetRequestStateBean.hasData = (responseModel.res.size() > 0) ? true : false;
                mNetRequestStateBean.requestCount = 0;
            } else {
                // Append load: add the rows and count one more page; an empty page sets hasData
                // false, which blocks further pull-up loads.
                liveList.addAll(responseModel.res);
                mNetRequestStateBean.hasData = (responseModel.res.size() > 0) ? true : false;
                mNetRequestStateBean.requestCount = mNetRequestStateBean.requestCount + 1;
            }
            
            mAdapter.notifyDataSetChanged();
            
        }
    }


    class MyAdapter extends BaseAdapter{
        class ViewHolder{
            ViewLiveItem mViewLiveItem;
        }
        @Override
        public int getCount() {
            return liveList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row model; row data is read from liveList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is a ViewLiveItem created once and reused through the holder kept in its
            // tag.
            if(convertView == null){
                holder = new ViewHolder();
                View mView = new ViewLiveItem(LiveListActivity.this);
                holder.mViewLiveItem = (ViewLiveItem) mView;
                mView.setTag(holder);
                convertView = mView;
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            LiveListModel bean = liveList.get(position);
            if(bean != null){
                // Only the first entry of bean.user supplies the nickname and teach_source shown
                // in the row.
                holder.mViewLiveItem.setData(0, bean.type, bean.icon, bean.title,
                        bean.user.get(0).nickname, bean.user.get(0).teach_source, bean.start_time
                        , bean.live_tag, bean.live_status);
            }
            
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // the list's first row is the pull-to-refresh header
        int position = pos - 1;
        if(liveList != null && position < liveList.size()){
            // Type "1" opens the question screen for the row's post_id, passing an empty title and
            // "zero" reply ids as given; any other type only shows a TipDialog.
            if("1".equals(liveList.get(position).type)){
                Intent intent = new Intent(this,HandleQuestionActivity.class);
                intent.putExtra("post_id", liveList.get(position).post_id);
                intent.putExtra("post_title", "");
                intent.putExtra("intentReplyId", "zero");
                intent.putExtra("intentReplyReplyId", "zero");
                startActivity(intent);
            }else{
                TipDialog mTipDialog = new TipDialog(this,R.style.mydialog_dialog);
                mTipDialog.show();
            }
        }
    }
    
    private void unRegisterListener(){
        if(src_data != null){
            src_data.setOnItemClickListener(null);
        }
    }
    
    @Override
    protected void onDestroy() {
        try {
            // Detaching the click listener is best-effort; any exception is swallowed so
            // super.onDestroy still runs.
            unRegisterListener();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
