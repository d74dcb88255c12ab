/*
 * Builds the home feed screen: a RecyclerView inside a SwipeToLoadLayout, under an action bar that
 * goes from transparent to opaque as the list scrolls. loadData picks between cached JSON and a
 * network call based on the performance flag and connectivity. loadPage fetches pages ten items
 * apart, caches the first page, and passes each response to showHomeData, which creates, replaces
 * or extends the HomeAdapter. Dragging the header image down zooms it, and releasing past a
 * threshold reloads the first page with a spinner that hides on response or after 15 seconds.
 * EventBus events reload data or patch the current feed item, and a nested WebViewClient sends
 * in-page links to payment or browser activities.
 */
package com.jalsaza.universitystrategy.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.HomeAdapter;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.activity.PayChooseActivity;
import com.jalsaza.universitystrategy.constants.ConfigLimits;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.listener.OnRefreshTouchListener;
import com.jalsaza.universitystrategy.model.EventBusModel.BaoZhaoEvent;
import com.jalsaza.universitystrategy.model.EventBusModel.VoteChangeEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.HomeRespModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.MyWebViewClient;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.refresh.JdRefreshHeaderView;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;

public class HomeFragment extends BaseFragment implements OnRefreshTouchListener, JdRefreshHeaderView.SwipeListener, OnRefreshListener, OnLoadMoreListener {
    private String deviceId;
    private FragmentHandler handler;
    private ImageView loadingView;
    private ActionBars actionBar;
    private SwipeToLoadLayout loadLayout;
    private RecyclerView recyclerView;
    //无更多数据
    private boolean noMoreData;
    private HomeAdapter adapter;
    private MyLinearLayoutManager layoutManager;
    /**
     * Item offset of the last requested page: 0 for a fresh page and 10 more for each load-more.
     * It is rolled back to its previous value when that request fails.
     */
    private int offset;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before loadData and handlePullRelease run, because both post delayed messages to
        // it.
        handler = new FragmentHandler(this);
        // Registration lets the onEvent overloads below receive string, BaoZhaoEvent and
        // VoteChangeEvent posts.
        EventBus.getDefault().register(this);

        deviceId = SpUtils.getUserId();
        rootView = inflater.inflate(R.layout.fragment_main_home2, container, false);
        loadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.load_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_datas);
        // The layout's own pull-to-refresh is off; a refresh comes from the header zoom gesture in
        // bindPullToZoom, while load-more stays with the layout.
        loadLayout.setRefreshEnabled(false);
        loadLayout.setLoadMoreEnabled(true);
        loadLayout.setHeaderZoomEnabled(true);
        layoutManager = new MyLinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);

        loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
        // Stays hidden until loadData starts it for a network load with nothing shown yet;
        // loadPage stops it on success or error.
        loadingView.setVisibility(View.GONE);

        // The header may be absent, so the swipe callback is attached only when one exists.
        JdRefreshHeaderView jdHeaderView = loadLayout.getJdRefreshHeaderView();
        if (jdHeaderView != null) {
            jdHeaderView.setOnMSwipeListener(this);
        }

        actionBar = (ActionBars) rootView.findViewById(R.id.action_bar);
        actionBar.setLineVisible(false);
        actionBar.setTextColor(CommonUtils.getAppColor(R.color.white));
        actionBar.adjustStatusBarHeight();
        // The bar starts fully transparent over the header image, and the scroll listener in
        // initData raises the alpha.
        actionBar.getBackground().setAlpha(0);

        //刷新控件
        refreshLoadingView = (ImageView) rootView.findViewById(R.id.ivRefreshLoading);
        return rootView;
    }


    @Override
    public void initData() {
        loadLayout.setOnRefreshListener(HomeFragment.this);
        loadLayout.setOnLoadMoreListener(HomeFragment.this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Sums every dy reported, so it holds the total vertical scroll since the listener was
            // installed.
            private int scrollDistance;
            private boolean toolbarVisible;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollDistance += dy;
                // Passing 250 px once makes the bar opaque with dark text and a line;
                // toolbarVisible stops this from being reapplied on each later scroll event.
                if (scrollDistance > 250 && !toolbarVisible) {
                    //toolbar 文字深色, 显示线, 背景不透明
                    actionBar.setTextColor(CommonUtils.getAppColor(R.color.color_474747));
                    actionBar.setLineVisible(true);
                    actionBar.getBackground().setAlpha(255);
                    toolbarVisible = true;
                } else if (scrollDistance < 250) {
                    if (toolbarVisible) {
                       //toolbar 状态白色, 移除线
                        actionBar.setTextColor(CommonUtils.getAppColor(R.color.white));
                        actionBar.setLineVisible(false);
                        toolbarVisible = false;
                    }
                    // Below 250 px the alpha follows the distance directly: 100 px gives alpha 100
                    // of 255, and anything under 60 gives 0. A distance of exactly 250 matches
                    // neither branch, so the bar is left as it was.
                    actionBar.getBackground().setAlpha(scrollDistance < 60 ? 0 : scrollDistance);
                }
            }
        });
        // Runs after the listeners are set, so a cached page shown at once already reacts to
        // scrolling and loading more.
        loadData();
    }

    //加载数据
    private void loadData() {
        // Offset 0 with the same arguments as loadPage, so this key matches the first page that
        // loadPage saves to the cache.
        final String url = HttpUtils.buildUrl(AppConstants.HOME_URL, deviceId, AppUtils.computeUserToken(deviceId), 0);
        // On the high-performance path the cache is read first and shown at once; on the other
        // path it is read only when offline.
        if (AppUtils.isHighPerformance()) {
            final String json = InterfaceCacheDao.getInstance().getJson(url);

            // Online with a cache hit, the cached page is shown, then message 200 is posted for
            // 500 ms later; onMessage treats any value other than 99 as a refresh.
            if (AppUtils.isNetworkConnected()) {
                if (TextUtils.isEmpty(json)) {
                    //如果没有缓存，就加载网络数据
                    CommonUtils.setAnimationPlaying(loadingView, true);
                    onRefresh();
                } else {
                    //显示加载的缓存数据
                    showHomeData(json, true, false);
                    //有网络，延时刷新网络数据
                    handler.sendEmptyMessageDelayed(200, 500);
                }
            } else {//没有网络
                if (!TextUtils.isEmpty(json)) {//如果缓存存在，显示缓存数据
                    // validParams is false for cached JSON, so a bad cache entry shows no error
                    // tip; only network responses show parse or server errors.
                    showHomeData(json, true, false);
                } else {
                    CommonUtils.showErrorTip(hostActivity, R.string.has_no_network);
                }
            }
        } else {//性能低
            // On the low-performance path a network load is tried first, and the cache is only a
            // fallback when offline.
            if (AppUtils.isNetworkConnected()) {
                CommonUtils.setAnimationPlaying(loadingView, true);
                onRefresh();
            } else {
                final String json = InterfaceCacheDao.getInstance().getJson(url);
                if (!TextUtils.isEmpty(json)) {//有缓存显示
                    showHomeData(json, true, false);
                } else {//无网络无缓存，提示无网络
                    CommonUtils.showErrorTip(hostActivity, R.string.has_no_network);
                }
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // 99 is the value handlePullRelease schedules 15 seconds after a pull, so the spinner
            // hides even if no response arrives.
            case 99:
                hideRefreshLoading();
                break;

            default:
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Goes on only when the check returns true. Clearing noMoreData lets load-more run again
        // once a fresh first page is loaded.
        if (CommonUtils.checkNetworkAndStopRefresh(getActivity(), loadLayout)) {
            noMoreData = false;
            loadPage(true);
        }
    }

    private void loadPage(final boolean newPage) {
        // Kept so a failed request can restore it. Example: at offset 20 a load-more asks for 30;
        // on an error offset returns to 20, so the next load-more asks for 30 again.
        final int previousOffset = offset;
        offset = newPage ? 0 : offset + 10;
        final String url = HttpUtils.buildUrl(AppConstants.HOME_URL, deviceId, AppUtils.computeUserToken(deviceId), offset);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                CommonUtils.stopRefreshing(loadLayout);
                CommonUtils.setAnimationPlaying(loadingView, false);
                // Only first pages are saved, under the offset-0 URL that loadData looks up.
                if (newPage) InterfaceCacheDao.getInstance().saveJson(url, response);

                hideRefreshLoading();
                // validParams true here, so a bad or failed response shows an error tip.
                showHomeData(response, newPage, true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                offset = previousOffset;
                CommonUtils.stopRefreshing(loadLayout);
                CommonUtils.setAnimationPlaying(loadingView, false);

                hideRefreshLoading();
            }
        }).setTag(toString());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {//Fragment隐藏和显示都会调用此方法
        super.onHiddenChanged(hidden);
        // Stops a refresh that is still showing when the fragment is hidden; showing it again
        // needs no action.
        if (hidden) {
            CommonUtils.stopRefreshing(loadLayout);
        }
    }

    /**
     * 显示首页数据
     */
    private void showHomeData(final String json, boolean newPage, boolean validParams) {
        // A parse result of null means the text was not valid for HomeRespModel and ends here with
        // a JSON error tip.
        HomeRespModel model = HttpUtils.parseJson(json, HomeRespModel.class);
        if (model == null) {
            if (validParams) {
                CommonUtils.showErrorTip(hostActivity, R.string.info_json_error);
            }
            return;
        }
        // A state of "0" or a missing res counts as a server failure; the tip shows the server's
        // errmsg.
        if ("0".equals(model.state) || model.res == null) {
            if (validParams) {
                CommonUtils.showErrorTip(hostActivity, model.errmsg);
            }
            return;
        }
        // The countdown title comes only from first pages; load-more pages leave it unchanged.
        if (newPage) {
            actionBar.setTitle(model.res.gaokao_djs);
        }
        // The first successful parse creates the adapter whatever newPage says; later first pages
        // replace its data and load-more pages append.
        if (adapter == null) {
            adapter = new HomeAdapter(hostActivity, model.res);
            adapter.setRefreshListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            if (newPage) {
                adapter.updateData(model.res);
            } else {
                // New items go after the feeds already held. Example: with 10 feeds and a batch of
                // 10, startPosition is 10 and endPosition, which holds the batch size, is 10.
                int startPosition = adapter.getFeedCount();
                // An empty batch marks the end, so later onLoadMore calls stop the load-more
                // indicator without a request.
                if (AppUtils.isCollectionEmpty(model.res.feed_data)) {
                    noMoreData = true;
                } else {
                    int endPosition = model.res.feed_data.size();
                    adapter.appendFeeds(model.res.feed_data, startPosition, endPosition);
                }
            }
        }
    }

    //=================event bus message=================
    public void onEvent(String event) {
        // Strings other than these three are ignored.
        switch (event) {
            case "net"://网络可用需要刷新数据
                loadData();
                break;
            case "buySuccess"://刷新数据
                onRefresh();
                break;
            case "teacherBack"://老师界面回来直接，设置actionbar的背景
                // Makes the bar opaque but leaves the scroll listener's toolbarVisible flag and
                // text colour unchanged.
                actionBar.getBackground().setAlpha(255);
                break;
        }
    }

    public void onEvent(BaoZhaoEvent event) {
        // Requires the host to be MainActivity. Only acts while the home tab is current and the
        // adapter has a current feed; it copies the event's fields into that feed and rebinds its
        // row, printing any rebind exception.
        if (((MainActivity)hostActivity).getCurrentTabIndex() == MainActivity.TAB_HOME
                && event != null && adapter != null && adapter.currentFeed != null) {
            adapter.currentFeed.ext_do = event.ext_do;
            adapter.currentFeed.ext_grade = event.ext_grade;
            try {
                adapter.rebindFeed(adapter.currentFeedIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onEvent(VoteChangeEvent event) {
        if (((MainActivity)hostActivity).getCurrentTabIndex() == MainActivity.TAB_HOME
                && event != null && adapter != null && adapter.currentFeed != null) {
            adapter.currentFeed.ext_do = event.ext_do;
            // Replaces the first entry of the feed's vote list with the event's value.
            if(adapter.currentFeed.ext_vote != null){
                adapter.currentFeed.ext_vote.set(0, event.ext_vote);
            }
            try {
                adapter.rebindFeed(adapter.currentFeedIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Header swipe progress is not used here.
     */
    @Override
    public void onScrollChanged(int dx, int dy, boolean first, boolean second) {
    }

    @Override
    public void onLoadMore() {
        // Loads the next page only when online and more data remains; otherwise the load-more
        // indicator is stopped at once.
        if (AppUtils.isNetworkConnected() && !noMoreData) {
            loadPage(false);
        } else {
            loadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onDestroy() {
        // Catching Throwable also covers a destroy before any data arrived, when adapter is still
        // null.
        super.onDestroy();
        try {
            adapter.releaseWebView();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 下拉放大  start
    private float touchStartY;
    //用于保持初始的屏幕宽度和高度
    private DisplayMetrics displayMetrics;
    //是否正在下拉，用于下拉和缩放过程不能拦截滑动事件
    private Boolean pulling = false;
    //用于保持初始的Y值，与滑动到当前的Y的距离，作为放大的参考
    private float pullStartY = 0;
    //头部动态控件（顶部图片）
    private View headerView;
    //刷新动画
    private ImageView refreshLoadingView;

    @Override
    public void onRefreshTouch(View headerView) {
        // Stored for the touch listener and for handlePullRelease. The screen metrics supply the
        // width the header keeps while zooming.
        this.headerView = headerView;
        displayMetrics = new DisplayMetrics();
        //得到当前屏幕的像素尺寸
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //绑定滑动事件
        bindPullToZoom(recyclerView, layoutManager, handler);
    }

    /**
     * Does nothing unless the header, list and layout manager all exist. Each call replaces the
     * list's touch listener.
     */
    protected void bindPullToZoom(final RecyclerView recyclerView, final MyLinearLayoutManager layoutManager, final Handler handler) {
        if (headerView != null && recyclerView != null && layoutManager != null) {
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The cast requires the header's parent to be a LinearLayout.
                    LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The release distance is measured from this down position, not from
                            // pullStartY.
                            touchStartY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            pulling = false;
                            // A refresh is possible only at the list top: first visible position 0
                            // or below, which includes an empty list's -1, and no scroll offset.
                            boolean canRefresh = layoutManager.findFirstVisibleItemPosition() <= 0 && recyclerView.getScrollY() == 0;
                            handlePullRelease(event.getY() - touchStartY, handler, canRefresh);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //如果不是从头部开始滑动的，不能执行放大操作
                            if (pulling || layoutManager.findFirstVisibleItemPosition() == 0) {
                                // pullStartY is taken on the first move seen at the list top, so
                                // zoom starts from zero there.
                                if (!pulling) {
                                    //记录刚触摸开始第一个Y，作为后面滑动过程放大的基准值
                                    pullStartY = event.getY();
                                }
                                //缩放的滑动距离
                                int offset = (int) ((event.getY() - pullStartY) * 0.6);
                                //不小于0的时候屏蔽滑动，即执行放大操作
                                if (offset >= 0) {
                                    // Finger travel is scaled by 0.6: 100 px below pullStartY
                                    // gives 60, so the header is 245 dp in pixels plus 60.
                                    // Returning true consumes the move so the list does not scroll
                                    // while zooming; moving back above pullStartY falls through to
                                    // normal scrolling.
                                    pulling = true;
                                    headerLayoutParams.width = displayMetrics.widthPixels;
                                    //滑动到再次下拉放回到正常的高度，需要给一个初始正常高度的参考值
                                    headerLayoutParams.height = AppUtils.dpToPx(245) + offset;
                                    headerView.setLayoutParams(headerLayoutParams);
                                    //拦截滑动事件
                                    return true;
                                }
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Reloads only when the pull started at the top and moved further than pullRefreshDistanceDp
     * converted to pixels. The header is animated back to its normal size after any release.
     */
    private void handlePullRelease(float dY, Handler handler, boolean canRefresh) {


        if (headerView != null) {
            //刷新
            if (canRefresh && dY > AppUtils.dpToPx((float) ConfigLimits.pullRefreshDistanceDp)) {
                // The spinner appears only when online; zoomRefresh checks the network again
                // before loading.
                if (AppUtils.isNetworkConnected()) {
                    showRefreshLoading();
                }
                zoomRefresh();

                //15秒后隐藏刷新动画
                if (handler != null) {
                    // Clearing any pending 99 first leaves a single 15000 ms timer after repeated
                    // pulls.
                    handler.removeMessages(99);
                    handler.sendEmptyMessageDelayed(99, 15 * 1000);
                }
            }
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();

            // Start values are the zoomed size left by the last move.
            final float fromWidth = headerView.getLayoutParams().width;
            final float fromHeight = headerView.getLayoutParams().height;
            //放回到初始状态的屏幕宽度
            final float toWidth = displayMetrics.widthPixels;
            //放回到起始状态的ImageView高度
            final float toHeight = AppUtils.dpToPx(245);
            //执行动画
            ValueAnimator animator = ObjectAnimator.ofFloat(0.0F, 1.0F).setDuration(200);
            // Over 200 ms the size moves from the start values toward the normal ones as fraction
            // goes from 0 to 1; a height of 800 px returning to 600 px is 700 at fraction 0.5.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    //逐渐恢复到原来的宽度
                    layoutParams.width = (int) (fromWidth - (fromWidth - toWidth) * fraction);
                    //逐渐恢复到原来的高度
                    layoutParams.height = (int) (fromHeight - (fromHeight - toHeight) * fraction);
                    headerView.setLayoutParams(layoutParams);
                }
            });
            animator.start();
        }
    }

    /**
     *  下啦放大刷新
     */
    private void zoomRefresh() {
        LogUtil.debug("test", "onZoomRefresh");
        //放大结束后执行刷新操作
        if (AppUtils.isNetworkConnected()) {
            // Same as onRefresh, minus the swipe layout check, because the refresh comes from the
            // zoom gesture.
            noMoreData = false;
            loadPage(true);
        }
    }

    /**
     * Called on a response, on an error, and on the 15-second message 99.
     */
    protected void hideRefreshLoading() {
        //零时隐藏刷新控件
        if (refreshLoadingView != null) {
            refreshLoadingView.clearAnimation();
            refreshLoadingView.setVisibility(View.GONE);
        }
    }

    private void showRefreshLoading() {
        //显示刷新控件并开始旋转动画
        if (refreshLoadingView != null) {
            refreshLoadingView.setVisibility(View.VISIBLE);
            // rotate_circle with a linear interpolator spins at a constant speed until
            // hideRefreshLoading clears it.
            Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_circle);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            refreshLoadingView.startAnimation(operatingAnim);
        }
    }
    // 下拉放大  end




    public static class H5WebViewClient extends MyWebViewClient {
        /**
         * Weak references keep this client from holding the WebView or the Activity alive.
         */
        private WeakReference<WebView> webViewRef;
        private WeakReference<Activity> activityRef;

        public H5WebViewClient(WebView webView, Activity activity) {
            super(webView);

            webViewRef = new WeakReference<>(webView);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.debug("shouldOverrideUrlLoading", "h5界面点击的url:" + url);
            // Once the WebView or Activity is gone or finishing, the URL is consumed and not
            // loaded.
            if (webViewRef.get() == null)
                return true;

            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
                return true;

            // URLs in this scheme are handled by MyWebViewClient.
            if (url.startsWith("wvjbscheme"))
                return super.shouldOverrideUrlLoading(view, url);

            // This order link opens PayChooseActivity with the URL instead of loading it in the
            // page.
            if (url.startsWith("http://m.schoolapp.example/app/buygoldorder")) {
                activity.startActivity(new Intent(activity, PayChooseActivity.class).putExtra("url", url));
                return true;
            }

            // Pay URLs get "&sdk=1" added once if they carry no sdk parameter, then load in the
            // same view.
            if (url.startsWith(AppConstants.PAY_URL_PREFIX)) {
                if (!url.contains("&sdk="))
                    url += "&sdk=1";
                view.loadUrl(url);
                return true;
            }

            // The VIP list link opens PayChooseActivity with isVip set to true.
            if (url.startsWith("http://api.schoolapp.example/Pay-Order-viplist?")) {
                activity.startActivity(new Intent(activity, PayChooseActivity.class).putExtra("url", url).putExtra("isVip", true));
                return true;
            }



            // type is read before the branch but used only for native control links.
            String type = AppUtils.extractUrlParam(url, "type");
            // Native control links go to BrowserActivity.webRedrict; any other URL opens a new
            // BrowserActivity with share type 0. Every branch except the bridge scheme returns
            // true, so the WebView does not follow the link itself.
            if (url.contains("gaokao://native_control/type=")) {
                //原生跳转
                BrowserActivity.webRedrict(activity, url, type, view, null, null, null);
                return true;
            } else {
                activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", url).putExtra("SHARE_OPT_TYPE", 0));
            }
            return true;
        }

    }



}
