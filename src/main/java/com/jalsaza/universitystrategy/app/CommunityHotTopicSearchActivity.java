/*
 * Shows a searchable list of community topics, seeded from a list passed in the launching Intent
 * and refilled by keyword searches against a paged topic URL. A search or pull-down calls
 * initSearchData with offset 0, which fetches over the network, or reads a cached copy keyed by
 * the exact URL when offline. setNetResponse then parses the JSON into communityList, updates the
 * paging state in mNetRequestStateBean and refreshes MyAdapter. Pull-up asks for the next offset
 * from that paging state, and the isLoading flag drops new requests while one is still running.
 * Tapping a row opens the topic's detail screen with its id and title.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.MyInterface.NetRequestStateBean;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunitySelectTopicModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CommunitySelectTopicResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.LoadingFailreViewProgrammer;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click handler for the back, search and clear buttons, as row-click handler for the
 * list, and as retry handler for the loading-failure view.
 */
public class CommunityHotTopicSearchActivity extends mBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadingFailreViewProgrammer.OnLoadingFailreClickListener {
    /**
     * Paging state: hasData records whether the last response had rows, and requestCount counts
     * the pages loaded after the first, reset to 0 by a first-page load.
     */
    NetRequestStateBean mNetRequestStateBean;
    private EditText etKeyWord;
    /**
     * Topics passed by the caller under the "data" extra; they are shown before any search is
     * made.
     */
    private List<CommunitySelectTopicModel> arrayListExtra;
    private TextView tvEmptyData;
    /**
     * Hint text passed by the caller; initData shows an empty hint when it is null.
     */
    private String seachHint;
    PullToRefreshListView src_data;
    List<CommunitySelectTopicModel> communityList;
    /**
     * True from a request's onStart until onFinsh or onErrorResponse; while set, initSearchData
     * does nothing, so requests never overlap.
     */
    boolean isLoading = false;
    private MyAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_community_hottopic_search);
        // Order matters: initData reads the Intent values set by initIntentData, and initListener
        // needs the views found by initLayout.
        initIntentData();
        initLayout();
        initListener();
        initData();
    }    
    
    /**
     * Reads the hint and the preloaded topic list from the launching Intent; either may be null.
     */
    private void initIntentData() {       
        Intent mIntent = this.getIntent();
        seachHint = mIntent.getStringExtra("seachHint");
        arrayListExtra  =mIntent.getParcelableArrayListExtra("data");
        if (arrayListExtra != null) {
            System.out.println(arrayListExtra.size());
        }
    }

    private void initLayout() {
        etKeyWord = (EditText) findViewById(R.id.etKeyWord);
        src_data = (PullToRefreshListView) findViewById(R.id.lvHotTopic);
        tvEmptyData = (TextView) findViewById(R.id.tvEmptyData);
    }

    private void initListener() {
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvSearch).setOnClickListener(this);
        findViewById(R.id.ivClearInput).setOnClickListener(this);
        // Pulling down reloads the first page, and pulling up asks for the next page after the
        // pages already loaded.
        src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Offset 0 with loadAll true makes setNetResponse replace the list and reset
                // requestCount.
                initSearchData(
                    true,
                    0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Stays -1 when the last response was empty, so no further page is requested.
                int start_id=-1;
                if (mNetRequestStateBean.hasData) {
                    if (mNetRequestStateBean.hasData) {
                        // Example: if PAGE_SIZE were 10, right after the first page requestCount
                        // is 0 and the offset is 10; after one more page it is 1 and the offset is
                        // 20.
                        start_id = (mNetRequestStateBean.requestCount + 1)*AppConstants.PAGE_SIZE;
                    }
                }
                if (communityList != null && start_id!=-1) {
                    initSearchData(false, start_id);
                } else {
                    // With nothing more to load, the refresh indicator is closed after one second
                    // instead of waiting for a request.
                    src_data.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            src_data.onRefreshComplete();
                        }
                    }, (long) (1 * 1000));
                }
            }
        });

    }

    private void initData() {
        // Created here, before pulling is enabled, so the pull-up handler always finds it set.
        mNetRequestStateBean=new NetRequestStateBean();
        etKeyWord.setHint(seachHint == null ? "" : seachHint);
        communityList = new ArrayList<CommunitySelectTopicModel>();
        communityList.clear();
        if (arrayListExtra != null) {
            if (arrayListExtra.size() > 0) {               
                communityList.addAll(arrayListExtra);
            }
        }
        // ListView适配器
        mAdapter = new MyAdapter();
        // Pulling stays off until a search or a cache load turns on Mode.BOTH, so the preloaded
        // list cannot be paged by an empty keyword.
        src_data.setMode(PullToRefreshBase.Mode.DISABLED);
        src_data.setAdapter(mAdapter);
        src_data.setOnItemClickListener(this);
    }

    /**
     * Binds the failure view's listeners and routes its retry clicks to onLoadingFailreClick.
     */
    private void shouLoadingFailreView() {
        getLoadingFailreView().bindListeners();
        getLoadingFailreView().context.setOnLoadingFailreClickListener(this);
    }

    /**
     * Offline path: the cache is looked up by the same URL that a successful online response was
     * stored under, so only a keyword and offset seen before can be served. A cache miss shows the
     * failure view only for the first page; a miss on a later page changes nothing.
     */
    private void loadDataByCache(String url, boolean isFirstPage) {
        String cacheData =CacheManager.getInstance(getApplicationContext()).getCache(url);
        
        if (!TextUtils.isEmpty(cacheData)) {
            setNetResponse(cacheData, isFirstPage);
        } else {
            if (isFirstPage) {
                shouLoadingFailreView();
            }
        }
        // Waits one second on a background thread, then closes the refresh indicator and turns
        // pulling on, on the UI thread, whether or not the cache had data.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                } finally {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            src_data.onRefreshComplete();
                            src_data.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Parses a topic response and merges it into communityList; a parse failure shows a toast, and
     * a null result or null res list leaves the list and paging state unchanged.
     */
    final void setNetResponse(String response, boolean loadFirstPage) {
        CommunitySelectTopicResponseModel resp;
        try {
            resp = gson.fromJson(response,
                    CommunitySelectTopicResponseModel.class);
            if (resp == null)
                return;
        } catch (Exception e1) {
            ToastUtil.show(getApplicationContext(),
                    R.string.info_json_error, 1000);
            return;
        }
        if (resp.res != null) {
            if (resp.res.size() > 0) {
                setEmtpyStyle(false);
                if (loadFirstPage) {
                    communityList.clear();
                    // Only a non-empty first page replaces the list and the hint; a later page is
                    // appended to what is already shown.
                    updateHint(resp.res);
                }
                communityList.addAll(resp.res);
            } else {
                if (loadFirstPage) {
                    // An empty first page hides the list and shows the empty-data text, but the
                    // old rows stay in communityList; an empty later page keeps the current view.
                    setEmtpyStyle(true);
                }
            }
            // A first page resets requestCount to 0 and a later page adds one, so the next pull-up
            // offset moves forward one page at a time.
            if (loadFirstPage) {
                if (resp.res != null) {
                    mNetRequestStateBean.hasData = resp.res.size() > 0;
                    mNetRequestStateBean.requestCount = 0;
                }
            } else {
                if (resp.res != null) {
                    mNetRequestStateBean.hasData = resp.res.size() > 0;
                    mNetRequestStateBean.requestCount++;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 用返回的第5个实体的title充当下次查询的hint
     */
    private void updateHint(List<CommunitySelectTopicModel> listres) {
        // With fewer than five results, or a null fifth item, the hint is left as it was.
        if (listres != null) {
            if (listres.size() >= 5) {
                if (listres.get(4) != null) {
                    etKeyWord.setHint("#" + listres.get(4).title + "#");
                }
            }
        }
    }

    /**
     * Builds the search URL from the offset, the page size and the URL-encoded keyword, then
     * fetches it or falls back to the cache; loadAll marks a first-page load.
     */
    final void initSearchData(final boolean loadAll, final int start_id) {
        if (etKeyWord == null)
            return;
        final String keyName = etKeyWord.getText().toString();
        // A call made while a request is running is dropped, and no refresh-complete call is made
        // for it.
        if (!isLoading) {
            String encKey = "";
            try {
                // If encoding fails, encKey stays empty and the URL is built with no keyword.
                encKey = URLEncoder.encode(keyName, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String urlTemplete = AppConstants.searchTopicUrl;
            // searchTopicUrl takes its arguments in this order: offset, page size, encoded
            // keyword.
            final String urlStr = String.format(urlTemplete, start_id, AppConstants.PAGE_SIZE, encKey);
            LogUtil.debug("urlStr:" + urlStr);
            // 请求网络后台返回数据
            if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                // With no network, loadAll is passed as the first-page flag, so only a first-page
                // cache miss shows the failure view.
                loadDataByCache(urlStr, loadAll);
            } else {
                RequestManager.get(urlStr, new RequestCallback() {
                    @Override
                    public void onStart() {
                        getStatusTip().show();
                        // Set in onStart, not before the call, so initSearchData only sees it once
                        // the request has started.
                        isLoading = true;
                    }

                    @Override
                    public void onResponse(String response) {
                        InterfaceResponseBase res;
                        try {
                            res = gson.fromJson(response,
                                    InterfaceResponseBase.class);
                            if (res == null)
                                return;
                        } catch (Exception e) {
                            ToastUtil
                                    .show(getApplicationContext(), R.string.info_json_error, 1000);
                            return;
                        }
                        // The body is first parsed only for errcode and errmsg; any code other
                        // than "0" shows the server message and the data is neither applied nor
                        // cached.
                        if (!"0".equals(res.errcode)) {
                            ToastUtil.show(getApplicationContext(), res.errmsg, 1000);
                        } else {
                            try {
                                setNetResponse(response, loadAll);
                            } catch (Exception e) {
                                ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                            }
                            try {
                                // Only responses with errcode "0" are cached, keyed by the full
                                // URL, and a failed cache write is ignored.
                                CacheManager.getInstance(getApplicationContext()).putCache(urlStr, response);
                            } catch (Exception e) {
                            }

                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Clears the flag here as well, so a failed request does not block later
                        // searches.
                        isLoading = false;
                        ToastUtil.show(getApplicationContext(), R.string.connect_server_fail,
                                1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onFinsh() {
                        // Hides the status tip, allows new requests and closes the pull-to-refresh
                        // indicator on the UI thread.
                        getStatusTip().dismiss();
                        isLoading = false;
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvSearch:
                MobclickAgent.onEvent(getApplicationContext(), "search_topic");
                // A blank or whitespace-only keyword is rejected with a toast, but an accepted
                // keyword is sent untrimmed.
                if (TextUtils.isEmpty(etKeyWord.getText().toString().trim())) {
                    ToastUtil.show(this, "请输入查询内容", 1000);
                    return;
                }
                // A keyword search turns on both pull directions and always starts again from
                // offset 0.
                src_data.setMode(PullToRefreshBase.Mode.BOTH);
                hideSoftInput();
                initSearchData(true, 0);
                break;
            case R.id.ivClearInput:
                if (etKeyWord != null) {
                    etKeyWord.setText("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (communityList != null) {
            // The clicked position counts one row ahead of the topic index, so the topic read is
            // position - 1, and the check allows any position up to the list size.
            if (position <= communityList.size()) {
                CommunitySelectTopicModel selModel = communityList.get(position - 1);
                if(selModel!=null){
                    MobclickAgent.onEvent(getApplicationContext(), "topic_detail");
                    Intent intent = new Intent(CommunityHotTopicSearchActivity.this,
                            CommunityTopicDetailActivity.class);
                    intent.putExtra("subject_id",selModel.id);
                    intent.putExtra("subject_title",selModel.title);
                    startActivity(intent);
                }
            }
        }
    }
    
    /**
     * Hides the soft keyboard attached to the keyword field's window before the results load.
     */
    private void hideSoftInput() {
        if (etKeyWord != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    etKeyWord.getWindowToken(),
                    0);
        }
    }

    /**
     * Shows either the result list or the empty-data text, never both.
     */
    private void setEmtpyStyle(boolean isEmpty) {
        if (isEmpty) {
            tvEmptyData.setVisibility(View.VISIBLE);
            src_data.setVisibility(View.GONE);
        } else {
            tvEmptyData.setVisibility(View.GONE);
            src_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds communityList to rows that show the participant count, the title wrapped in '#', and a
     * rounded icon.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return communityList == null ? 0 : communityList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the topic; row clicks read the topic from communityList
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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CommunityHotTopicSearchActivity.this)
                        .inflate(R.layout.adapter_community_hottopic_search,
                        null);
                holder.tvAttention = (TextView) convertView
                        .findViewById(R.id.tvAttention);
                holder.tvTopicTitle = (TextView) convertView
                        .findViewById(R.id.tvTopicTitle);
                holder.ivHeadView = (ImageView) convertView
                        .findViewById(R.id.ivHeadView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CommunitySelectTopicModel model = communityList.get(position);
            // A rounded placeholder is set on every bind, so a recycled row does not keep its
            // previous icon; a remote image, when the topic has one, then replaces it.
            BitmapDrawable icon = (BitmapDrawable) getResources()
                        .getDrawable(
                                R.drawable.empty_photo);
            holder.ivHeadView
                    .setImageBitmap(AppUtils.getRoundedBitmap(
                            icon.getBitmap(), 10f));
            if (model != null) {
                holder.tvAttention.setText(model.join_num + "人参与");
                holder.tvTopicTitle.setText("#" + model.title + "#");
                if (!TextUtils.isEmpty(model.img)) {
                    String imguri = AppConstants.imageBaseUrl + model.img;
                    int pixel = AppUtils
                            .dip2px(50f,
                                    CommunityHotTopicSearchActivity.this);
                   // The image is loaded at 50dp converted to pixels, with the same corner value
                   // as the placeholder.
                   AppUtils.loadImage(pixel, holder.ivHeadView, imguri, 10);
                }
            }
           
            return convertView;
        }

        class ViewHolder {
            TextView tvAttention;
            TextView tvTopicTitle;
            ImageView ivHeadView;
        }
    }

    @Override
    public void onLoadingFailreClick(int flag) {
        switch (flag) {
            case 1:
                getLoadingFailreView().findViews();
                break;
            default:
                break;
        }
    }

    /**
     * Click listener bound to one topic and a tab index: it logs an analytics event chosen by the
     * index (0, 1 or 2, others log none), then opens the topic's detail screen.
     */
    class OnTabClinckLisener implements View.OnClickListener {
        private CommunitySelectTopicModel communityModel;
        private int position;

        public OnTabClinckLisener(final CommunitySelectTopicModel communityModel,
                int position) {
            super();
            this.communityModel = communityModel;
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {
            switch (position) {
                case 0:
                    MobclickAgent.onEvent(getApplicationContext(), "topic_uni");
                    break;
                case 1:
                    MobclickAgent.onEvent(getApplicationContext(), "topic_major");
                    break;
                case 2:
                    MobclickAgent.onEvent(getApplicationContext(), "topic_volunteer");
                    break;
                default:
                    break;
            }
            if (communityModel != null) {
                // The detail screen opens only when the topic has a non-empty id.
                if (!TextUtils.isEmpty(communityModel.id)) {
                    MobclickAgent.onEvent(getApplicationContext(),
                            "topic_detail");
                    Intent intent = new Intent(
                            CommunityHotTopicSearchActivity.this,
                                    CommunityTopicDetailActivity.class);
                    intent.putExtra("subject_id", communityModel.id);
                    intent.putExtra("subject_title", communityModel.title);
                    startActivity(intent);
                }
            }

        }
    }

    /**
     * Detaches the three button listeners so the views stop pointing back to this activity.
     */
    private void unRegisterListener() {
        findViewById(R.id.tvBack).setOnClickListener(null);
        findViewById(R.id.tvSearch).setOnClickListener(null);
        findViewById(R.id.ivClearInput).setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        try {
            unRegisterListener();
            // Cancels pending requests so their callbacks do not touch this activity after it is
            // destroyed; exceptions during cleanup are ignored so super.onDestroy still runs.
            RequestManager.cancelAll();
        } catch (Exception e) {
        }
        System.gc();
        super.onDestroy();
    }


   
}
