/*
 * Shows a paged list of video courses: a teacher's group classes (listType 0, teacher id from the
 * "tid" extra) or the user's bought courses (listType 1). initView shows a cached first page at
 * once if one exists, then refreshes it from the network. buildRequestUrl moves pageOffset, and
 * RequestCallback feeds each page to handleResponse and rolls the offset back on failure. Item
 * taps route by the course's permiss flag to a recorded video, a classroom chat, a warning or a
 * purchase dialog. A purchase, or a "buySuccess" event from EventBus, reloads the list from the
 * first page.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.ClassHasBuyResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.CenterUserInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.VideoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.XiaozuListResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.FailreView;
import com.jalsaza.universitystrategy.widget.ViewLiveItem380;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class XiaozuListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FailreView.FailClickListener, OnLoadMoreListener,
        OnRefreshListener {

    /**
     * listType 列表类型，小组课程列表还是用户已购买视频课程列表 0小组课程 1视频课程
     **/
    public int listType = 0;
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;

    private VideoListAdapter adapter;
    /**
     * The adapter holds this same list, so clearing or adding here and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<VideoModel> videos;
    private String teacherId;
    /**
     * Set when a page comes back empty; onLoadMore stops asking until a non-empty page clears it.
     */
    private boolean noMoreData;
    /**
     * Offset of the last page requested; buildRequestUrl moves it before each request, and
     * RequestCallback restores it if the request fails.
     */
    private int pageOffset;
    private HttpUtils jsonHelper;
    /**
     * Taken only from refresh pages of group-class lists; onItemClick uses its first classroom to
     * open the chat.
     */
    private CenterUserInfoModel teacherInfo;
    /**
     * Set by showNoPermissionDialog so that BuyClickListener can dismiss it; each call replaces it
     * with a new dialog.
     */
    Dialog permissDialog;

    @Override protected void initData() {
        setActionBarEnabled(true);
        // Registers onEvent so that a successful payment elsewhere reloads this list.
        EventBus.getDefault().register(this);
    }

    @Override public int setContentView() {
        return R.layout.activity_xiaozulist;
    }

    @Override public void initView(Bundle savedInstanceState) {
        FrameLayout rootView = (FrameLayout) findViewById(R.id.fl_root);
        teacherId = getIntent().getStringExtra("tid");
        // Only 0 and 1 set a title and a request URL.
        listType = getIntent().getIntExtra("type", 0);

        if (listType == 0) {
            actionBars.setTitle("小组课");
        } else if (listType == 1) {
            actionBars.setTitle("购买的课程");
        }
        actionBars.setLeftImgBack(this);
        listView = (ListView) findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.load_layout);
        jsonHelper = HttpUtils.getInstance();
        videos = new ArrayList<>();
        // buildRequestUrl(true) also resets pageOffset to 0, and its URL is the key under which
        // RequestCallback stores the first page.
        String cacheData = InterfaceCacheDao.getInstance().getJson(buildRequestUrl(true));
        // Cached data is drawn without the loading overlay and then refreshed in the background;
        // offline with no cache, the failure view offers a retry.
        if (!TextUtils.isEmpty(cacheData)) {
            handleResponse(true, cacheData);
            requestData(true);
        } else {
            if (AppUtils.isNetworkConnected()) {
                setLoading(true);
                requestData(true);
            } else {
                showFailView(rootView, this);
            }
        }
    }

    private String buildRequestUrl(boolean refresh) {
        // A refresh starts at 0 and each load-more adds AppConstants.PAGE_SIZE, so offsets run 0,
        // PAGE_SIZE, 2×PAGE_SIZE and so on; the field changes even when the URL is only needed as
        // a cache key.
        pageOffset = refresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        String url = "";
        if (listType == 0) {
            // Both URLs carry the user id and a token computed from it; only the group-class URL
            // adds the teacher id.
            url = String.format(AppConstants.XIAOZU_LIST, SpUtils.getUserInfo().user_id, AppUtils.computeUserToken(SpUtils.getUserInfo().user_id), pageOffset,
                    teacherId);
        } else if (listType == 1) {
            url = String.format(AppConstants.CLASS_HAS_BUY_LIST, SpUtils.getUserInfo().user_id, AppUtils.computeUserToken(SpUtils.getUserInfo().user_id), pageOffset);
        }
        return url;
    }

    private void handleResponse(boolean refresh, String response) {

        if (listType == 0) {
            XiaozuListResponseModel model = jsonHelper.parseJson(response, XiaozuListResponseModel.class);
            if (model != null && model.res != null) {
                // An empty page marks the end of paging and leaves the shown list as it is.
                if (AppUtils.isCollectionEmpty(model.res.video_list)) {
                    noMoreData = true;
                } else {
                    noMoreData = false;
                    // A refresh replaces the list and takes teacher_info; a load-more page only
                    // appends.
                    if (refresh) {
                        videos.clear();
                        teacherInfo = model.res.teacher_info;
                    }
                    videos.addAll(model.res.video_list);
                    // The adapter and the refresh, load-more and click listeners are attached with
                    // the first non-empty page, so pull gestures and taps do nothing before then.
                    if (adapter == null) {
                        adapter = new VideoListAdapter(this, videos, listType);
                        listView.setAdapter(adapter);
                        swipeLayout.setOnRefreshListener(this);
                        swipeLayout.setOnLoadMoreListener(this);
                        listView.setOnItemClickListener(this);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                CommonUtils.showErrorTip(this, R.string.info_json_error);
            }
        } else {
            // Any listType other than 0 is parsed as the bought-courses model, whose res is the
            // list itself.
            ClassHasBuyResponseModel model = jsonHelper.parseJson(response, ClassHasBuyResponseModel.class);
            if (model == null) {
                CommonUtils.showErrorTip(this, R.string.info_json_error);
            } else {
                if (AppUtils.isCollectionEmpty(model.res)) {
                    noMoreData = true;
                } else {
                    noMoreData = false;
                    if (refresh) {
                        videos.clear();
                    }
                    videos.addAll(model.res);

                    if (adapter == null) {
                        adapter = new VideoListAdapter(this, videos, listType);
                        listView.setAdapter(adapter);
                        swipeLayout.setOnRefreshListener(this);
                        swipeLayout.setOnLoadMoreListener(this);
                        listView.setOnItemClickListener(this);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    protected void requestData(boolean refresh) {
        // The offset is saved before buildRequestUrl moves it, so a failed load-more can be
        // undone: at 2×PAGE_SIZE a load-more asks for 3×PAGE_SIZE, and on error the offset returns
        // to 2×PAGE_SIZE so the next try asks for the same page.
        int previousOffset = pageOffset;
        String url = buildRequestUrl(refresh);
        RequestCallback callback = new RequestCallback(this, refresh, url, previousOffset);
        jsonHelper.request(url, callback).setTag(this);

    }

    /**
     * EventBus回调处理用户支付结果
     **/
    public void onEvent(String event) {
        // Only the "buySuccess" string triggers a full reload with the loading overlay; other
        // strings are ignored.
        if ("buySuccess".equals(event)) {
            setLoading(true);
            requestData(true);
        }
    }

    /**
     * Runs before each response is handled, on success or failure, to clear both the loading
     * overlay and the pull-to-refresh spinner.
     */
    final void finishLoading() {
        if (isLoading()) {
            setLoading(false);
        }
        CommonUtils.stopRefreshing(swipeLayout);
    }

    /**
     * initView gives this listener to the action bar's back image, so a click here goes back.
     */
    @Override public void onClick(View v) {
        onBackPressed();
    }

    @Override public void onRefresh() {
        // Offline, the spinner is stopped at once instead of waiting on a request that is never
        // sent.
        if (AppUtils.isNetworkConnected()) {
            requestData(true);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override public void onLoadMore() {
        // Load-more is skipped, and its spinner stopped, when offline or after an empty page has
        // set noMoreData.
        if (AppUtils.isNetworkConnected() && !noMoreData) {
            requestData(false);
        } else {
            swipeLayout.setLoadingMore(false);
        }
    }

    private boolean hasPermission(VideoModel m) {
        // Access needs permiss to equal "1"; a null model, or a null, empty or other value, counts
        // as no access.
        return m != null && !TextUtils.isEmpty(m.permiss) && "1".equals(m.permiss);
    }

    /**
     * Binds each VideoModel to a ViewLiveItem380 row; it holds the activity's own list, so changes
     * there show after notifyDataSetChanged.
     */
    static class VideoListAdapter extends BaseAdapter {
        private List<VideoModel> videos;
        private Context context;
        private int listType;

        public VideoListAdapter(Context context, List videos, int listType) {
            this.videos = videos;
            this.context = context;
            this.listType = listType;
        }

        @Override public int getCount() {
            return videos.size();
        }

        @Override public Object getItem(int position) {
            return position;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are always ViewLiveItem380 views, with their holder stored in the view tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                ViewLiveItem380 itemView = new ViewLiveItem380(context);
                viewHolder.itemView = itemView;
                itemView.setTag(viewHolder);
                convertView = itemView;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            VideoModel video = videos.get(position);
            if (video != null) {
                viewHolder.itemView.setData(video);
            }
            return convertView;

        }

        class ViewHolder {
            ViewLiveItem380 itemView;
        }

    }

    final void showGoldNotEnoughDialog() {
        LoadingDialog dialog = new LoadingDialog(this, LoadingDialog.TYPE_NORMAL);
        // Called from BuyClickListener when the purchase reply reports too few gold bricks.
        dialog.setContent("金砖不足", getResources().getString(R.string.gold_not_enough)).setCancelText("知道了").setConfirmText("做任务").setButtonClickListener(new GoldDialogListener(this)).show();
    }

    private void showNoPermissionDialog(VideoModel m) {
        // Stored in permissDialog before the buy button's listener is attached, so that listener
        // can dismiss it.
        permissDialog = new Dialog(this, R.style.mydialog_dialog);
        permissDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissDialog.setContentView(R.layout.popup_xiaozu_no_permiss);
        TextView notice = (TextView) permissDialog.findViewById(R.id.tvPremissNotice);
        notice.setText(m.permiss_alert);
        TextView buy = (TextView) permissDialog.findViewById(R.id.tvPremissBuy);
        // The button shows the course's permiss_gold price, and tapping it buys this model.
        buy.setText(m.permiss_gold + "金砖开通");
        buy.setOnClickListener(new BuyClickListener(this, m));
        permissDialog.show();
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position check skips a tap on a row past the end of the current list.
        if (videos != null && position < videos.size()) {
            VideoModel m = videos.get(position);
            if (m != null) {
                // No access opens the purchase dialog; access with a permiss_alert text only shows
                // that text as a warning; access without one opens the course.
                if (hasPermission(m)) {//有权限进入
                    if (TextUtils.isEmpty(m.permiss_alert)) {//无权限提示
                        if (listType == 1) {
                            // play_status "0" opens the recorded video with the whole model; any
                            // other status opens the classroom chat by the course's own group_id,
                            // and nothing happens if that id is empty.
                            if (!TextUtils.isEmpty(m.play_status) && m.play_status.equals("0")) {
                                startActivity(new Intent(this, RecordVideoActivity.class).putExtra("video_model", m));
                            } else {
                                if (!TextUtils.isEmpty(m.group_id)) {
                                    startActivity(new Intent(this, ClassRoomChatActivity.class).putExtra("groupId", m.group_id));
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(m.play_status) && m.play_status.equals("0")) {
                                startActivity(new Intent(this, RecordVideoActivity.class).putExtra("video_model", m));
                            } else {
                                // Group-class courses open the chat of the first classroom in the
                                // teacher info from the last refresh; with no teacher info, no
                                // classrooms or a null first entry, the tap does nothing.
                                if (teacherInfo != null && !AppUtils.isCollectionEmpty(teacherInfo.classroom)) {
                                    if (teacherInfo.classroom.get(0) != null) {
                                        startActivity(
                                                new Intent(this, ClassRoomChatActivity.class).putExtra("groupId", teacherInfo.classroom.get(0).group_id));
                                    }
                                }
                            }
                        }
                    } else {
                        CommonUtils.showSnackbar(this, m.permiss_alert, PromptType.WARNING);
                    }

                } else {
                    showNoPermissionDialog(m);
                }
            }
        }
    }

    @Override public void onFailClick(View view, int type) {
        // Offline, the retry tap is ignored and the failure view stays.
        if (AppUtils.isNetworkConnected()) {
            hideFailView();
            setLoading(true);
            requestData(true);
        }
    }

    /**
     * A page that arrives is handed to handleResponse; the first page is also kept as the cache
     * that initView shows at once.
     */
    static class RequestCallback extends ResponseListener {
        private final XiaozuListActivity activity;
        private final boolean refresh;
        private final String url;
        /**
         * The offset before this request moved it; written back on error.
         */
        private final int previousOffset;

        RequestCallback(XiaozuListActivity activity, boolean refresh, String url, int previousOffset) {
            this.activity = activity;
            this.refresh = refresh;
            this.url = url;
            this.previousOffset = previousOffset;
        }

        @Override
        public void onResponse(String response) {
            // Loading is finished before parsing, so a malformed reply still clears the spinners.
            activity.finishLoading();
            if (refresh) {
                // Only refresh replies are cached, under the offset-0 URL that initView looks up;
                // load-more pages are not stored.
                InterfaceCacheDao.getInstance().saveJson(url, response);
            }
            activity.handleResponse(refresh, response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // Undoes the advance made by buildRequestUrl so paging resumes from the page that
            // failed; after a failed refresh the offset still matches the pages on screen.
            activity.pageOffset = previousOffset;
            activity.finishLoading();
            CommonUtils.showErrorTip(activity, R.string.connect_server_fail);
        }
    }

    /**
     * 金砖不足：“做任务”打开任务页，“知道了”只关闭对话框
     */
    static class GoldDialogListener implements LoadingDialog.OnDialogClickListener {
        private final XiaozuListActivity activity;

        GoldDialogListener(XiaozuListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(LoadingDialog dialog, int which) {
            dialog.dismiss();
            if (which == LoadingDialog.BUTTON_CONFIRM) {
                activity.startActivity(new Intent(activity, UserMyTaskActivity.class));
            }
        }
    }

    /**
     * 用金砖开通课程; errcode "91" means too few gold bricks.
     */
    static class BuyClickListener implements View.OnClickListener {
        private final XiaozuListActivity activity;
        private final VideoModel video;

        BuyClickListener(XiaozuListActivity activity, VideoModel video) {
            this.activity = activity;
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            // The permission dialog closes before the request is sent, whatever the reply turns
            // out to be.
            activity.permissDialog.dismiss();
            String userId = SpUtils.getUserInfo().user_id;
            Map<String, String> params = new HashMap<>();
            params.put("uid", userId);
            // The same user id and derived token as the list URLs, plus the course id as vid.
            params.put("gkptoken", AppUtils.computeUserToken(userId));
            params.put("vid", video.id);
            HttpUtils.getInstance().post(AppConstants.BUY_VIDEO_URL, params, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    StrRspModel rspModel = HttpUtils.fromJson(response, StrRspModel.class);
                    if (rspModel == null) {
                        CommonUtils.showErrorTip(activity, R.string.info_json_error);
                    } else if ("91".equals(rspModel.errcode)) {
                        activity.showGoldNotEnoughDialog();
                    } else if ("1".equals(rspModel.state)) {
                        CommonUtils.showSnackbar(activity, rspModel.res, PromptType.SUCCESS);
                        // Reloads from the first page so the tapped course is fetched again with
                        // its current permiss value.
                        activity.setLoading(true);
                        activity.requestData(true);
                    } else {
                        // Any other reply shows the server's errmsg.
                        CommonUtils.showErrorTip(activity, rspModel.errmsg);
                    }
                }
            }).setTag(activity);
        }
    }

}
