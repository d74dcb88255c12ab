/*
 * Shows the signed-in user's list of "good" (like) entries in a pull-to-refresh list, loaded page
 * by page from a server and cached per request URL. Pulling down or opening the screen replaces
 * the list from offset 0, and pulling up appends the next block of 30 entries using the paging
 * state kept in mNetRequestStateBean. Each response passes through setNetResponse, which fills
 * goodList, the list shared with the adapter, and then refreshes the views. When there is no
 * network, the last cached response for the same URL is shown instead. Tapping a row opens the
 * post, and tapping an avatar in a row's header opens that user's profile.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.jalsaza.universitystrategy.model.interfaceModel.CommunityTopicDetailJoinModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.UserGoodModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserGoodResponseModel;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewCommunityTopicHeader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that owns the list, its adapter and the paging state, and also handles row clicks and
 * avatar clicks from each row's header view.
 */
public class UserGoodActivity extends mBaseActivity implements AdapterView.OnItemClickListener ,ViewCommunityTopicHeader.OnHeaderInterClickListener{
    
    private MyAppTitle mNewAppTitle;
    /**
     * The pull-to-refresh list; its ListView gets an extra header row, so click positions are
     * shifted by one compared with goodList.
     */
    PullToRefreshListView src_data;
    
    /**
     * Paging state: hasData records whether the last page returned any entries, and requestCount
     * counts how many pull-up pages have been appended since the last full reload.
     */
    NetRequestStateBean mNetRequestStateBean;
    /**
     * Backing list for MyAdapter; it is replaced on reload and grown on pull-up, then
     * notifyDataSetChanged is called.
     */
    List<UserGoodModel> goodList;
    private MyAdapter mAdapter;
    
    private LinearLayout llEmptyMessageLayout;
    
    /**
     * Set in the request's onStart and cleared in onErrorResponse or onFinsh, so a refresh gesture
     * during an in-flight request is ignored.
     */
    boolean isLoading = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_good);
        
        // Views must be found before listeners are attached to them, and the adapter and state
        // must exist before the first request fills them.
        initLayout();
        initListener();
        initData();
    }
    
    private void initLayout() {
        mNewAppTitle = (MyAppTitle)findViewById(R.id.myNewAppTitle);
        setMyAppTitle();
        src_data  = (PullToRefreshListView) findViewById(R.id.lvMessageGood);
        llEmptyMessageLayout = (LinearLayout) findViewById(R.id.llEmptyMessageLayout);
    }
    
    private void initListener() {
        
        src_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from offset 0 and replaces the list, without the blocking
                // status dialog.
                initNetData(true,false,0);
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                
                // The next offset is one page past those already loaded, with 30 entries per page:
                // after the initial load (requestCount 0) this gives 30, and after one pull-up
                // (requestCount 1) it gives 60.
                int pageindex = -1;
                if(mNetRequestStateBean.hasData) {
                    pageindex = (mNetRequestStateBean.requestCount+1)*30;
                }
                
                if(goodList !=null && pageindex != -1) {
                    initNetData(false,false,pageindex);
                } else {
                    // If the last page was empty there is nothing more to fetch, but the refresh
                    // spinner still has to be closed; the delay lets the pull animation finish
                    // first.
                    src_data.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            src_data.onRefreshComplete();
                        }
                    }, 1000);
                }
            }
        });
        src_data.setOnItemClickListener(this);
    }
    
    private void initData() {
        mNetRequestStateBean = new NetRequestStateBean();
        goodList= new ArrayList<UserGoodModel>();
        mAdapter = new MyAdapter(UserGoodActivity.this);
        
        // BOTH enables pull-down (reload) and pull-up (next page) gestures.
        src_data.setMode(PullToRefreshBase.Mode.BOTH);
        src_data.setAdapter(mAdapter);
        
        // The first load replaces the list and shows the status dialog.
        initNetData(true,true,0);
    }
    
    private void setMyAppTitle(){
        mNewAppTitle.setViewsVisible(false, true, true, false, true);
        mNewAppTitle.setRightButtonInfo(true, AppConstants.titleRightIcon, 0);
        mNewAppTitle.setAppTitle("赞");
        mNewAppTitle.setLeftButtonInfo(-1, -1, "返回");
        // The left title button behaves like the system back key.
        mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
            @Override
            public void onLeftButton2Click(View v) {
                onBackPressed();
            }
        });
    }
    
    /**
     * Starts a load for one page: setAdapter true means replace the list (reload), false means
     * append (next page); hasDialog shows the status tip; pageindex is the entry offset.
     */
    final void initNetData(final boolean setAdapter,final boolean hasDialog,final int pageindex) {
        // A second call while a request is running does nothing.
        if(!isLoading) {
            
            // The URL carries the user id, token, offset and page size 30, and also serves as the
            // cache key, so a cache hit needs the same user, token and offset.
            final String url = String.format(AppConstants.userGoodUrl,mUserInfo.user_id,
                                             AppUtils.getUserToken(mUserInfo.user_id),pageindex,30);
            //if no net go to load cache
            if(!AppUtils.isNetworkAvailable(getApplicationContext())){
                // Offline, the cached copy of this exact URL is shown if present, and the refresh
                // spinner is closed either way.
                loadDataByCache(url,setAdapter);
            } else {
                RequestManager.sendRequest(url,new RequestCallback() {
                    @Override
                    public void onStart() {
                        // Only the initial load passes hasDialog, so pull gestures rely on the
                        // list's own spinner.
                        if(hasDialog) {
                            getStatusTip().show();
                        }
                        
                        isLoading = true;
                    }
                    
                    @Override
                    public void onResponse(String response) {
                        InterfaceResponseBase baseModel;
                        try{
                            // The response is parsed first only as the common envelope to check
                            // errcode and errmsg; the full list is parsed later in setNetResponse.
                            baseModel = gson.fromJson(response, InterfaceResponseBase.class);
                            if(baseModel==null) {
                                ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                                return;
                            }
                        }catch(Exception ex){
                            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                            return;
                        }
                        
                        // errcode "0" is success; any other value shows the server's errmsg and
                        // leaves the list unchanged and uncached.
                        if(!"0".equals(baseModel.errcode)){
                            ToastUtil.show(getApplicationContext(), baseModel.errmsg, 1000);
                            return;
                        } else {
                            try{
                                // A failure while applying the data only shows a toast; the
                                // response is still cached below.
                                setNetResponse(response,setAdapter);
                            }catch(Exception ex){
                                ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                            }
                            // Only successful responses are cached, keyed by URL, for later
                            // offline use by loadDataByCache; cache failures are ignored.
                            try{
                                //cache
                                CacheManager.getInstance(getApplicationContext()).save(url, response);
                            }catch(Exception ex){
                                
                            }
                        }
                        
                    }
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clears the guard so the user can retry, and closes the spinner on the UI
                        // thread.
                        isLoading = false;
                        ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                src_data.onRefreshComplete();
                            };
                        });
                    }
                    
                    @Override
                    public void onFinsh() {
                        // Runs after a completed request, so the dialog, the loading flag and the
                        // spinner are reset here.
                        getStatusTip().dismiss();
                        isLoading = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                src_data.onRefreshComplete();
                            };
                        });
                    }
                });
            }
        }
    }
    
    /**
     * Reads the cached response for this URL; an empty or missing cache leaves the list as it is.
     */
    private void loadDataByCache(final String url,final boolean setAdapter) {
        String responseCache = CacheManager.getInstance(getApplicationContext()).read(url);
        if(!TextUtils.isEmpty(responseCache)) {
            setNetResponse(responseCache, setAdapter);
        }
        // The spinner is closed by posting back to the UI thread from a new thread, so the call
        // does not run inside the current refresh callback.
        new Thread(){
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        src_data.onRefreshComplete();
                        
                    }
                });
            }
        }.start();
    }
    
    /**
     * Parses the full response and merges its res list into goodList: replaced when setAdapter is
     * true, appended when false. A null or unparsable body leaves both the list and the paging
     * state unchanged.
     */
    final void setNetResponse(String response,boolean setAdapter) {
        UserGoodResponseModel feedModel = null;
        try{
            feedModel = gson.fromJson(response, UserGoodResponseModel.class);
            if(feedModel==null) {
                return;
            }
        }catch(Exception ex){
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }
        
        if(feedModel.res!=null) {
            // On reload the list is cleared even when the new page is empty, so an empty response
            // empties the screen.
            if(setAdapter) {
                //pull down
                goodList.clear();
                if(feedModel.res!=null) {
                    if(feedModel.res.size()>0) {
                        goodList.addAll(feedModel.res);
                    }
                    // An empty page sets hasData to false, which stops further pull-up requests
                    // until the next reload.
                    mNetRequestStateBean.hasData = feedModel.res.size()>0;
                    // A reload resets the page count, so the next pull-up asks for offset 30.
                    mNetRequestStateBean.requestCount = 0;
                }
            } else {
                //pull up
                if(feedModel.res!=null) {
                    if(feedModel.res.size()>0) {
                        goodList.addAll(feedModel.res);
                    }
                    mNetRequestStateBean.hasData = feedModel.res.size()>0;
                    // Each appended page moves the next offset forward by 30.
                    mNetRequestStateBean.requestCount+=1;
                }
            }
            // The empty-state layout is updated only on reload; appending an empty page never
            // shows it over existing rows.
            if(setAdapter) {
                if(goodList==null){
                    setEmptyPageState(true);
                } else if(goodList.size()>0) {
                    setEmptyPageState(false);
                } else {
                    setEmptyPageState(true);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * true shows the empty-message layout, false removes it from the layout entirely (GONE).
     */
    private void setEmptyPageState(boolean visibiltyLayout){
        if(visibiltyLayout){
            llEmptyMessageLayout.setVisibility(View.VISIBLE);
        } else {
            llEmptyMessageLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Adapter that renders goodList rows; it reads the activity's list directly, so every change
     * to goodList must be followed by notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;
        public MyAdapter(Context mContext){
            this.mContext = mContext;
        }
        
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return goodList==null?0:goodList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the model; callers read goodList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so every field must be
            // reset below to avoid showing the previous row's data.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_message_good, null);
                holder.tvPostContent  = (TextView) convertView.findViewById(R.id.tvPostContent);
                holder.tvPostReplyTotal  = (TextView) convertView.findViewById(R.id.tvPostReplyTotal);
                holder.ivPostPic  = (ImageView) convertView.findViewById(R.id.ivPostPic);
                holder.mViewUserGoodHeader  = (ViewCommunityTopicHeader) convertView.findViewById(R.id.mViewUserGoodHeader);
                convertView.setTag(holder);
            } else{
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Adapter positions start at 0 and exclude the pull-to-refresh header, so they index
            // goodList directly.
            UserGoodModel model = goodList.get(position);
            if(model!=null) {
                setPostImage(holder.ivPostPic,model);
                setJoinHeader(holder.mViewUserGoodHeader,model);
                // Without a post, the reply count shows "0" and the content is cleared, so
                // recycled rows show no stale text.
                if(model.post!=null){
                    holder.tvPostReplyTotal.setText(model.post.reply_num);
                    holder.tvPostContent.setText(AppUtils.formatContent(mContext, model.post.content,true));
                } else {
                    holder.tvPostReplyTotal.setText("0");
                    holder.tvPostContent.setText("");
                }
            }
            
            return convertView;
        }

        /**
         * Shows the joined-users header only when join_user has entries, passing the list and its
         * total; otherwise the header is hidden.
         */
        private void setJoinHeader(ViewCommunityTopicHeader mViewUserGoodHeader, UserGoodModel model) {
            List<CommunityTopicDetailJoinModel> users =model.join_user;
            if(users != null){
                if(users.size()>0){
                    if(mViewUserGoodHeader!=null){
                        mViewUserGoodHeader.setVisibility(View.VISIBLE);
                        //set total join
                        mViewUserGoodHeader.setData(users,model.join_user_total,1);
                        mViewUserGoodHeader.setOnHeaderInterClickListener(UserGoodActivity.this);
                    }
                }else {
                    // Unlike the branch above, this branch does not check the header view for
                    // null.
                    mViewUserGoodHeader.setVisibility(View.GONE);
                }
            }else {
                mViewUserGoodHeader.setVisibility(View.GONE);
            }
        }

        /**
         * Holds the row's child views so findViewById runs only once per inflated row.
         */
        class ViewHolder{
            ViewCommunityTopicHeader mViewUserGoodHeader;
            TextView tvPostContent;
            TextView tvPostReplyTotal;
            ImageView ivPostPic;
        }
    }
    
    /**
     * Shows the post's first image when img has at least one entry; a null model, null post, or
     * null or empty img hides the image view.
     */
    private void setPostImage(ImageView pic, UserGoodModel model){
        if(model==null){
            pic.setVisibility(View.GONE);
        } else if(model.post==null){
            pic.setVisibility(View.GONE);
        }else if(model.post.img!=null){
            if(model.post.img.size()>0){
                pic.setVisibility(View.VISIBLE);
                // The placeholder is set before loading so a recycled row does not briefly show
                // the previous row's picture.
                pic.setImageResource(R.drawable.empty_photo);
                AppUtils.loadImage(pic, AppConstants.imageBaseUrl+model.post.img.get(0), null);
            } else {
                pic.setVisibility(View.GONE);
            }
        } else  {
            pic.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the detail screen of the tapped row's post; rows without a post id are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list's first position is the pull-to-refresh header
        int i = position-1;
        // Bounds check on the shifted index: a tap on the header gives -1, which is skipped.
        if(goodList!=null && i >= 0 && i<goodList.size()) {
            UserGoodModel info =goodList.get(i);
            if(info != null && info.post != null) {
                if(!TextUtils.isEmpty(info.post.id)) {
                    MobclickAgent.onEvent(getApplicationContext(), "detail_thread");
                    Intent intent = new Intent(this,CommunityPostDetailActivity.class);
                    intent.putExtra("post_id", info.post.id);
                    intent.putExtra("post_title", info.post.content);
                    // Both reply extras are set to "zero", the values the detail screen receives
                    // when it is opened from a post rather than from a reply.
                    intent.putExtra("intentReplyId", "zero");
                    intent.putExtra("intentReplyReplyId", "zero");
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Called by a row's header view when an avatar is tapped; only position 0 leads anywhere.
     */
    @Override
    public void onHeaderInterClick(CommunityTopicDetailJoinModel user,int role, int position) {
        switch (position) {
        case 0:
            MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
            if(user!=null) {
                String uid = user.user_id;
                if(!TextUtils.isEmpty(uid)) {
                    // The target screen is chosen from the user model's role field: "2" opens the
                    // teacher profile, and any other value opens the regular profile, which also
                    // gets the avatar.
                    if("2".equals(user.role)){
                        Intent intent = new Intent(this,CommunityTeacherUserCenterActivity.class);
                        intent.putExtra("user_id", uid);
                        startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "homepage");
                        Intent intent = new Intent(this,CommunityUserCenterActivity.class);
                        intent.putExtra("user_id", uid);
                        intent.putExtra("user_pic", user.avatar);
                        startActivity(intent);
                    }
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * cancel listen when destroy
     */
    private void unRegisterListener() {
        // Detaches the click listener so the list holds no reference back to the finishing
        // activity.
        if (src_data != null) {
            src_data.setOnItemClickListener(null);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Pending requests are cancelled so their callbacks do not touch destroyed views; any
        // exception is swallowed so that super.onDestroy always runs.
        try{
            RequestManager.cancelAll();
            unRegisterListener();
        }catch(Exception ex){
            
        }
        super.onDestroy();
    }
}
