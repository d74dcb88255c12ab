/*
 * Lists a course's MP4 lessons and queues the chosen ones for download. initView reads the course
 * id and title from the intent, and loadSkuDetail fetches the course detail, or its cached JSON
 * when offline, which parseSkuDetail turns into skuList for the adapter. A lesson tap or the
 * download-all button builds a '#'-joined id string: top VIP users go straight to addToDownload
 * with gold "-1", while others go through requestDownload, whose reply leads to the gold-shortage
 * dialog, an error tip or addToDownload. addToDownload saves each lesson with CacheStatusManager
 * and starts the bound DLLessonService, whose callbacks refresh the list while the service is
 * bound between onResume and onPause.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.CacheLessonAdapter;
import com.jalsaza.universitystrategy.base.BaseDownLessonActivity;
import com.jalsaza.universitystrategy.database.CacheStatusManager;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.listener.OnShareListener;
import com.jalsaza.universitystrategy.model.interfaceModel.DlRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SkuDetailRspModel;
import com.jalsaza.universitystrategy.service.DLLessonService;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.PermissionManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 缓存课程
 */

public class DlLessonInActivity extends BaseDownLessonActivity implements View.OnClickListener, CacheLessonAdapter.OnLessonClickListener, OnShareListener
{
    /**
     * Course id from the "skuId" intent extra. It is sent to the server as "lessonid" and stored
     * with every lesson saved for download.
     */
    private String skuId;

    /**
     * Title from the "skuTitle" intent extra, stored alongside each saved lesson.
     */
    private String skuTitle;

    /**
     * Button that opens the download list. Its R.id.tag_first tag holds an Integer count of
     * lessons added one at a time since the button was last pressed.
     */
    private TextView cacheButton;

    /**
     * Lessons shown by the adapter. The adapter receives this same list instance, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<PlistSkuModel> skuList;

    private CacheLessonAdapter adapter;

    private LinearLayout goldLayout;

    private TextView goldLabel;

    /**
     * Created on the first gold shortage and reused afterwards.
     */
    private LoadingDialog goldDialog;

    /**
     * Set in onServiceConnected. It is null until the service binds, so callers check it before
     * use.
     */
    private DLLessonService downloadService;

    @Override
    protected void initData()
    {

    }

    @Override
    protected int setContentView()
    {
        return R.layout.activity_cachelesson_in;
    }

    @Override
    public void initView(Bundle savedInstanceState)
    {
        // Storage permission is requested at startup, and a denial closes the screen in
        // onRequestPermissionsResult.
        PermissionManager.getInstance().requestStoragePermission(this, PermissionManager.getInstance().storageRequestCode);
        skuList = new ArrayList<>();
        skuId = getIntent().getStringExtra("skuId");
        skuTitle = getIntent().getStringExtra("skuTitle");
        actionBars.setTitle("课程下载");
        actionBars.setLeftImgBack(this);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(1.0F), CommonUtils.getAppColor(R.color.color_f4f4f4)));
        adapter = new CacheLessonAdapter(this, skuList);
        adapter.setOnLessonClickListener(this);
        mRecyclerView.setAdapter(adapter);
        goldLayout = (LinearLayout) findViewById(R.id.llGoldLayout);
        goldLabel = (TextView) findViewById(R.id.tvGoldLabel);
        findViewById(R.id.ivGoldClose).setOnClickListener(this);
        cacheButton = (TextView) findViewById(R.id.tvToCache);
        // The counter starts at 0, and addToDownload raises it for each single-lesson add.
        cacheButton.setTag(R.id.tag_first, 0);
        cacheButton.setOnClickListener(this);
        TextView downloadAllButton = (TextView) findViewById(R.id.tvSelected);
        downloadAllButton.setTag(R.id.tag_first, false);
        downloadAllButton.setOnClickListener(this);

        if(TextUtils.isEmpty(skuId) || TextUtils.isEmpty(skuId))
        {
            CommonUtils.showSnackbar(this,"参数错误!", PromptType.WARNING);
            // The one-second delay leaves the warning snackbar visible before the screen closes.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            },1000);
        }

        // The course detail is loaded only when AppUtils.checkStorageAndClear() returns false;
        // otherwise the list stays empty.
        if (!AppUtils.checkStorageAndClear()) {
            loadSkuDetail();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void loadSkuDetail()
    {
        if(!TextUtils.isEmpty(skuId))
        {
            // The same URL string is the key for InterfaceCacheDao, so the offline read and the
            // online save address the same entry.
            String url = HttpUtils.formatUrl(AppConstants.SKU_DETAIL_URL, SpUtils.getUserId(), AppUtils.computeUserToken(SpUtils.getUserId()), skuId);
            // When offline, the cached response is parsed if one exists and no request is sent. An
            // empty cache leaves the list empty with no message.
            if (!AppUtils.isNetworkConnected()) { // 无网络时尝试加载缓存接口
                String json = InterfaceCacheDao.getInstance().getJson(url);
                if (!TextUtils.isEmpty(json)) {
                    parseSkuDetail(json);
                }
                return;
            }
            setLoading(true);
            HttpUtils.getInstance().get(url, new ResponseListener()
            {
                @Override
                public void onResponse(String result)
                {
                    setLoading(false);
                    // The raw response is cached before it is parsed, so whatever the server
                    // returned becomes the offline copy for this URL.
                    InterfaceCacheDao.getInstance().saveJson(url, result);
                    parseSkuDetail(result);
                }

                @Override
                public void onErrorResponse(VolleyError e)
                {
                    super.onErrorResponse(e);
                    setLoading(false);
                }
            }).setTag(this.toString());
        }
    }

    private void parseSkuDetail(String result)
    {
        // There are three outcomes. An unparseable body or a missing res shows the generic JSON
        // error, a state other than "1" shows the server's errmsg, and otherwise the list is
        // rebuilt.
        SkuDetailRspModel rspModel = HttpUtils.parseJson(result, SkuDetailRspModel.class);
        if (rspModel == null || rspModel.res == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"1".equals(rspModel.state)) {
            CommonUtils.showErrorTip(this, rspModel.errmsg);
        } else {
            skuList.clear();
            if (rspModel.res != null) {
                // The cost banner stays hidden if this user closed it before (the preference key
                // is userId + "closeGoldLabel") or if the server sent no download_gold.
                if(SpUtils.getBoolean(SpUtils.getUserId() + "closeGoldLabel", false) || TextUtils.isEmpty(rspModel.res.download_gold)) {
                    goldLayout.setVisibility(View.GONE);
                } else {
                    goldLabel.setVisibility(View.VISIBLE);
                    goldLabel.setText("*下载一讲课程需消耗" + rspModel.res.download_gold + "金砖");
                }
                if (!AppUtils.isCollectionEmpty(rspModel.res.detail_info)) {
                    for (PlistSkuModel ele : rspModel.res.detail_info) {
                        // Only entries with a media URL that AppUtils.isMp4Url accepts become
                        // rows. For example, five entries with one null entry and one non-MP4 URL
                        // give three rows.
                        if (ele == null || TextUtils.isEmpty(ele.media)) {
                            continue;
                        }
                        if (AppUtils.isMp4Url(ele.media)) {
                            skuList.add(ele);
                        }
                    }
                }
            }
            // The adapter is notified even when nothing was added, so a reload that yields no
            // lessons also removes the old rows.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes this activity the listener for the service's download events, which it handles through
     * the onDownload* methods.
     */
    private void registerDownloadCallback() {
        downloadService.setCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding in onResume and unbinding in onPause means callbacks arrive only while the
        // screen is visible. The notify picks up status changes made while the screen was away.
        bindDownLessonService(serviceConnection);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        unbindDownLessonService(serviceConnection);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The screen closes only for the storage request code, and only when the permission is
        // still missing after the result.
        if(requestCode == PermissionManager.getInstance().storageRequestCode && !PermissionManager.getInstance().hasStoragePermission(this))
        {
            onBackPressed();
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            // The binder is cast to DLLessonService.LessonBinder to reach the service instance.
            downloadService = ((DLLessonService.LessonBinder) iBinder).getService();
            if(downloadService != null)
            {
                registerDownloadCallback();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {

        }
    };

    /**
     * details is a '#'-joined list of lesson ids and num is how many it holds. For example, two
     * lessons give "a#b" and 2.
     */
    private void requestDownload(String details, int num) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", SpUtils.getUserId());
        params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserId()));
        params.put("lessonid", skuId);
        params.put("details", details);
        params.put("num", String.valueOf(num));
        HttpUtils.getInstance().post(AppConstants.LESSON_DOWNLOAD_URL, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                DlRspModel rspModel = HttpUtils.parseJson(response, DlRspModel.class);
                if (rspModel == null) {
                    CommonUtils.showErrorTip(DlLessonInActivity.this, R.string.info_json_error);
                } else {
                    // errcode "91" is checked before state, so it shows the gold-shortage dialog
                    // whatever state says.
                    if ("91".equals(rspModel.errcode)) {
                        showGoldNotEnough();
                    } else if("1".equals(rspModel.state)) {
                        // A successful reply without res changes nothing. Otherwise the server's
                        // details and gold values decide what is queued and shown.
                        if (rspModel.res != null) {
                            addToDownload(rspModel.res.details, rspModel.res.gold);
                        }
                    } else {
                        CommonUtils.showErrorTip(DlLessonInActivity.this, rspModel.errmsg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
    }

    /**
     * lessonIds is '#'-joined. gold "-1" marks an add with no charge, which shows the toast
     * without a cost, while any other value is shown as the cost deducted. An empty lessonIds does
     * nothing.
     */
    private void addToDownload(String lessonIds, String gold) {
        if(!TextUtils.isEmpty(lessonIds)) {
            if (!TextUtils.isEmpty(gold) && gold.equals("-1")) {
                CommonUtils.showStyledToast(this, CommonUtils.concatColored("已添加至下载",
                        new ForegroundColorSpan(Color.parseColor("#ffffff")),
                        "",  new ForegroundColorSpan(Color.parseColor("#d9b076"))));
            } else {
                CommonUtils.showStyledToast(this, CommonUtils.concatColored("已添加至下载",
                        new ForegroundColorSpan(Color.parseColor("#ffffff")),
                        "( -" + gold + "金砖 )",  new ForegroundColorSpan(Color.parseColor("#d9b076"))));
            }
            // Ids not found in skuList are skipped when saving, but they still count in
            // detailList.size() for the button label.
            List<String> detailList = splitIds(lessonIds);
            if (!AppUtils.isCollectionEmpty(detailList)) {
                for (String ele : detailList) {
                    PlistSkuModel detailModel = findSkuById(ele);
                    if (detailModel == null) {
                        continue;
                    }
                    CacheStatusManager.getInstance().saveLesson(AppUtils.twoDigits(detailModel.lesson_num), skuId, skuTitle, detailModel);
                }
                // If the service has not bound yet, the lessons are saved but startDownload is not
                // called here.
                if (downloadService != null) {
                    downloadService.startDownload();
                }
                refreshList();
                // Single adds accumulate: a tag of 2 becomes 3 and the label reads "查看下载(3)". A
                // multi-lesson add sets the label to its own size and leaves the tag unchanged.
                if(detailList.size() == 1) {
                    int count = (int) cacheButton.getTag(R.id.tag_first);
                    count += 1;
                    cacheButton.setTag(R.id.tag_first, count);
                    cacheButton.setText(count < 1 ? "查看下载" : "查看下载(" + count + ")");
                } else {
                    cacheButton.setText("查看下载(" + detailList.size() + ")");
                }
            }
        }
    }

    /**
     * Returns null for empty input. Otherwise it returns the non-empty pieces between '#'
     * characters, so "a##b#" gives [a, b] and "a" gives [a].
     */
    private List<String> splitIds(String ids) {
        List<String> list = null;
        if (!TextUtils.isEmpty(ids)) {
            list = new ArrayList<>();
            if (ids.contains("#")) {
                String[] array = ids.split("#");
                for (String ele : array) {
                    if (!TextUtils.isEmpty(ele)) {
                        list.add(ele);
                    }
                }
            } else {
                list.add(ids);
            }
        }
        return list;
    }

    /**
     * Linear search of skuList by id. It returns null when the list is empty, the id is empty, or
     * nothing matches.
     */
    private PlistSkuModel findSkuById(String detailId) {
        if (AppUtils.isCollectionEmpty(skuList) || TextUtils.isEmpty(detailId)) {
            return null;
        }
        for (PlistSkuModel ele : skuList) {
            if (detailId.equals(ele.id)) {
                return ele;
            }
        }
        return null;
    }

    /**
     * The dialog is reused, and setType(TYPE_NORMAL) restores its style. Every click dismisses it,
     * and only the confirm button opens the task screen.
     */
    private void showGoldNotEnough() {
        // Nothing is shown once the activity is finishing.
        if (!isFinishing()) {
            if (goldDialog == null) {
                goldDialog = new LoadingDialog(this, LoadingDialog.TYPE_NORMAL);
            } else {
                goldDialog.setType(LoadingDialog.TYPE_NORMAL);
            }
            goldDialog.setContent("金砖不足", getResources().getString(R.string.gold_not_enough))
                    .setCancelText("知道了")
                    .setConfirmText("做任务")
                    .setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(LoadingDialog dialog, int which) {
                            dialog.dismiss();
                            if (which == LoadingDialog.BUTTON_CONFIRM) {
                                DlLessonInActivity.this.startActivity(new Intent(dialog.getContext(), UserMyTaskActivity.class));
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_image:
            {
                onBackPressed();
                break;
            }
            case R.id.tvSelected:
            {
                MobclickAgent.onEvent(getApplicationContext(), "download_lesson_all");
                downloadAll();
                break;
            }
            case R.id.ivGoldClose:
            {
                hideGoldLabel();
                break;
            }
            case R.id.tvToCache:
            {
                // Pressing the button resets the counter and its label before opening
                // DlLessonActivity.
                cacheButton.setTag(R.id.tag_first, 0);
                cacheButton.setText("查看下载");
                MobclickAgent.onEvent(getApplicationContext(), "lesson_offline_list");
                startActivity(new Intent(this, DlLessonActivity.class));
                break;
            }
        }
    }

    private void hideGoldLabel()
    {
        goldLayout.setVisibility(View.GONE);
        // The choice is stored per user, so parseSkuDetail keeps the banner hidden on later loads.
        SpUtils.putBoolean(SpUtils.getUserId() + "closeGoldLabel", true);
    }

    /**
     * Returns null when skuList is empty. Otherwise it returns a list, possibly empty, of the
     * lessons for which AppUtils.needsDownload is true.
     */
    private List<PlistSkuModel> getDownloadableSkus()
    {
        List<PlistSkuModel> list = null;
        if(!AppUtils.isCollectionEmpty(skuList))
        {
            for(PlistSkuModel ele : skuList)
            {
                if(list == null)
                {
                    list = new ArrayList<>();
                }
                if(AppUtils.needsDownload(ele.id))
                {
                    list.add(ele);
                }
            }
        }
        return list;
    }

    private void downloadAll() {
        // When AppUtils.isNetworkReady fails, the 3G notice is shown and nothing else happens.
        // Connectivity is checked separately afterwards.
        if (!AppUtils.isNetworkReady(this))
        {
            AppUtils.show3gNotice(this);
            return;
        }
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showSnackbar(this, R.string.has_no_network, PromptType.WARNING);
            return;
        }
        List<PlistSkuModel> list = getDownloadableSkus();
        if (AppUtils.isCollectionEmpty(list)) {
            CommonUtils.showSnackbar(this, "已在下载队列或者已经下载", PromptType.SUCCESS);
        } else {
            // Ids a, b and c build "a#b#c#", and the trailing '#' is then trimmed to give "a#b#c".
            String details = "";
            for (PlistSkuModel detail : list) {
                details += detail.id + "#";
            }
            if (details.endsWith("#")) {
                details = details.substring(0, details.length() - 1);
            }
            // Top VIP users skip the server request and the gold charge.
            if (AppUtils.isCurrentUserTopVip()) {
                addToDownload(details, "-1");
            } else {
                requestDownload(details, list.size());
            }
        }
    }

    @Override
    public void onLessonClick(int position, PlistSkuModel lesson)
    {
        if (!AppUtils.isNetworkReady(this))
        {
            AppUtils.show3gNotice(this);
            return;
        }
        if(lesson == null)
        {
            return;
        }
        // A lesson already recorded in DownloadChunkDao is ignored without a message.
        if(DownloadChunkDao.getInstance().findById(lesson.id) != null)
        {
            return;// 已存在
        }
        if(AppUtils.needsDownload(lesson.id))
        {
            if (!AppUtils.isNetworkConnected()) {
                CommonUtils.showSnackbar(this, R.string.has_no_network, PromptType.WARNING);
                return;
            }
            MobclickAgent.onEvent(getApplicationContext(), "download_lesson");
            // A lesson already saved by CacheStatusManager is not requested or added again.
            if(CacheStatusManager.getInstance().findById(lesson.id) == null) {
                if (AppUtils.isCurrentUserTopVip()) {
                    addToDownload(lesson.id, "-1");
                } else {
                    requestDownload(lesson.id, 1);
                }
            }
        }
        else
        {
            // The toast says the lesson is already in the download queue.
            CommonUtils.showToast(lesson.title + "已经在下载队列里");
        }
    }

    @Override
    public void onDownloadStart(String skuId, String lessonId) {
        refreshList();
    }

    @Override
    public void onDownloadProgress(String lessonId, int percent, int downloadedSize, int totalSize) {
        // Progress refreshes the list only at 100 percent, not on every update.
        if (percent == 100) {
            refreshList();
        }
    }

    @Override
    public void onDownloadFinish(String skuId, String lessonId) {
        refreshList();
    }

    @Override
    public void onDownloadCancel(String skuId, String lessonId) {
        refreshList();
    }

    @Override
    public void onDownloadError(String skuId, String lessonId, String error) {
        refreshList();
    }

    /**
     * Service callbacks may arrive off the main thread, so the adapter is notified on the UI
     * thread.
     */
    private void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
