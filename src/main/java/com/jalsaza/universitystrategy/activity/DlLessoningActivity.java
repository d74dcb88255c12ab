/*
 * Lists the lessons still in the download list and lets the user start, pause, delete or clear
 * them. The list is read from CacheStatusManager, and every user action changes both the in-memory
 * row and the stored state before the DLLessonService is stopped or started. The service is bound
 * on resume and unbound on pause, and this activity registers itself as the service's callback
 * once the binding connects. Progress callbacks patch a single row, while start, finish, cancel
 * and error callbacks re-read the whole list. A posted EventBus string can also stop every
 * download.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.FileUtils2;
import de.greenrobot.event.EventBus;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.CachingClassAdapter;
import com.jalsaza.universitystrategy.base.BaseDownLessonActivity;
import com.jalsaza.universitystrategy.database.CacheStatusManager;
import com.jalsaza.universitystrategy.listener.OnShareListener;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.service.DLLessonService;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存课程
 */

public class DlLessoningActivity extends BaseDownLessonActivity implements View.OnClickListener, CachingClassAdapter.OnItemClickListener, CachingClassAdapter.OnDeleteListener, OnShareListener {

    /**
     * Its layout manager and dividers are set in initView, and reloadLessons posts its delayed
     * refresh through it.
     */
    private RecyclerView recyclerView;

    /**
     * The adapter is built on this same list instance, so the code changes it in place with clear,
     * addAll and remove rather than replacing it.
     */
    private List<DLPlistSkuModel> lessons;

    private CachingClassAdapter adapter;

    /**
     * Null until onServiceConnected runs, so every call on it is guarded.
     */
    private DLLessonService lessonService;

    /**
     * 服务连接
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to DLLessonService.LessonBinder, so this connection only works
            // with the binder that service returns.
            lessonService = ((DLLessonService.LessonBinder) iBinder).getService();
            if (lessonService != null) {
                // Without this registration the service has no listener, and no progress or state
                // callbacks reach this list.
                registerDownloadCallback();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @Override
    protected void initData() {
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_cachingclass;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        lessons = new ArrayList<>();
        // Takes a first snapshot from the store; an empty or null result leaves the list empty.
        List<DLPlistSkuModel>    downloadingLessons = CacheStatusManager.getInstance().getDownloadingLessons();
        if (!AppUtils.isCollectionEmpty(downloadingLessons)) {
            lessons.addAll(downloadingLessons);
        }
        actionBars.setTitle("正在下载");
        actionBars.setLeftImgBack(this);
        actionBars.getRightButton().setText("清空");
        actionBars.getRightButton().setVisibility(View.VISIBLE);
        actionBars.getRightButton().setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(2f), CommonUtils.getAppColor(R.color.color_f4f4f4)));
        // With no item animator, the frequent notifyItemChanged calls from progress updates redraw
        // the row without the default change animation.
        recyclerView.setItemAnimator(null);
        adapter = new CachingClassAdapter(this, lessons);
        adapter.setPlayListener(this);
        adapter.setDeleteListener(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tvStartAll).setOnClickListener(this);
        findViewById(R.id.tvStopAll).setOnClickListener(this);
        // The return value is ignored here, whereas startAllDownloads aborts when this returns
        // true.
        AppUtils.checkStorageAndClear();
    }

    private void registerDownloadCallback() {
        lessonService.setCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding completes asynchronously, so lessonService may still be null on the next line.
        bindDownLessonService(serviceConnection);
        if (recyclerView != null) {
            // The one-second delay gives onServiceConnected time to set lessonService; if it is
            // still null by then, nothing starts until a later action.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lessonService != null) {
                        lessonService.startDownload();
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        // Unbinding before super.onPause mirrors the bind after super.onResume, so the service is
        // only bound while the activity is resumed.
        unbindDownLessonService(serviceConnection);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.tvStartAll:
                startAllDownloads();
                break;
            case R.id.tvStopAll:
                stopAllDownloads();
                break;
            case R.id.right_button:
                // The clear only runs after the user confirms; cancelling the dialog leaves
                // downloads and files untouched.
                new LoadingDialog(DlLessoningActivity.this, LoadingDialog.TYPE_NORMAL).setContent("", "确定要清空正在下载的下载吗").setCancelText("取消").setConfirmText("确定").setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(LoadingDialog dialog, int which) {
                        dialog.dismiss();
                        clearAllDownloads();
                    }
                }).show();
                break;
        }
    }

    /**
     * 停止所有下载
     */
    private void stopAllDownloads() {
        // On an empty list nothing happens at all, including the service stop.
        if (!AppUtils.isCollectionEmpty(lessons)) {
            for (int i = 0; i < lessons.size(); i++) {
                DLPlistSkuModel dlPlistSkuModel = lessons.get(i);
                // Rows in state 0 or 1 are set to 2 (the existing comment calls 2 stopped), and
                // rows already in another state keep it.
                if (dlPlistSkuModel.lesson_dl_state == 1 || dlPlistSkuModel.lesson_dl_state == 0) {
                    lessons.get(i).lesson_dl_state = 2;
                }
            }
            // Persists the stop for the store as a whole with one call, rather than row by row.
            CacheStatusManager.getInstance().updateAllStates(2);
            if (lessonService != null) {
                lessonService.stopDownload();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 开启所有下载
     */
    private void startAllDownloads() {
        // The checks run in order: network, then storage, then Wi-Fi, and each failure shows its
        // own notice and starts nothing.
        if (!AppUtils.isNetworkConnected()) {//无网络
            CommonUtils.showSnackbar(this, R.string.has_no_network, PromptType.WARNING);
            return;
        }
        if (AppUtils.checkStorageAndClear()) {
            return;
        }

        if (!AppUtils.isWifiConnected()) {
            AppUtils.show3gNotice(this);
            return;
        }
        if (!AppUtils.isCollectionEmpty(lessons)) {
            for (int i = 0; i < lessons.size(); i++) {
                DLPlistSkuModel dlPlistSkuModel = lessons.get(i);
                // Only rows in state 2 are reset to 0, in both the store and memory; rows in state
                // 1 are left as they are.
                if (dlPlistSkuModel.lesson_dl_state == 2) {
                    CacheStatusManager.getInstance().updateState(dlPlistSkuModel.id, 0);
                    lessons.get(i).lesson_dl_state = 0;
                }
            }
            adapter.notifyDataSetChanged();
            if (lessonService != null) {
                lessonService.startDownload();
            }
        }
    }

    /**
     * 清空所有下载
     */
    private void clearAllDownloads() {
        // Stored states are set to 2 and the service is stopped before any files are removed, so
        // the service is halted while its files are deleted.
        CacheStatusManager.getInstance().updateAllStates(2);
        if (lessonService != null) {
            lessonService.stopDownload();
        }
        // Files go first, then the store records, then the in-memory rows, all from the same list.
        // Unlike stopAllDownloads, this runs even when the list is empty.
        FileUtils2.deleteLessonFiles(lessons);
        CacheStatusManager.getInstance().deleteLessons(lessons);
        lessons.clear();
        adapter.notifyDataSetChanged();

    }

    /**
     * 查找下标
     */
    private int indexOfLesson(String id) {
        // Returns -1 for an empty list, an empty or null id, or an id that is not present. For
        // example, rows with ids a and b give 1 for b.
        if (AppUtils.isCollectionEmpty(lessons) || TextUtils.isEmpty(id)) {
            return -1;
        }
        for (int i = 0; i < lessons.size(); i++) {
            if (id.equals(lessons.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    private void reloadLessons() {
        // Waits 500 ms, then replaces the list contents from the store and redraws every row.
        // Because rows are swapped in place, an adapter position taken before the reload may point
        // to a different lesson afterwards.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<DLPlistSkuModel> downloadingLessons = CacheStatusManager.getInstance().getDownloadingLessons();
                        lessons.clear();
                        if (!AppUtils.isCollectionEmpty(downloadingLessons)) {
                            lessons.addAll(downloadingLessons);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, 500);
    }

    @Override
    public void onDownloadStart(String skuId, String lessonId) {
        // Start, finish, cancel and error all trigger the same full reload.
        reloadLessons();
    }

    /**
     * 修改通知
     *
     * @param id
     * @param percent
     * @param finishSize
     * @param totalSize
     */
    @Override
    public void onDownloadProgress(final String id, int percent, final int finishSize, final int totalSize) {
        // The callback may arrive off the main thread, so the list and adapter are only touched
        // inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index = indexOfLesson(id);
                // Progress for an id no longer in the list, for example one removed by a reload or
                // a delete, is dropped.
                if (index != -1) {
                    // Only the finished and total sizes are stored; the row is redrawn alone with
                    // notifyItemChanged, not the whole list.
                    lessons.get(index).lesson_dl_finishsize = finishSize;
                    lessons.get(index).lesson_dl_totalsize = totalSize;
                    if (adapter != null) {
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadFinish(String skuId, String lessonId) {
        reloadLessons();
    }

    @Override
    public void onDownloadCancel(String skuId, String lessonId) {
        reloadLessons();
    }

    @Override
    public void onDownloadError(String skuId, String lessonId, String error) {
        reloadLessons();
    }

    /**
     * 开始暂停下载
     */
    @Override
    public void onPlay(int index) {
        // The index comes from the adapter and is only guarded by the empty-list check.
        if (AppUtils.isCollectionEmpty(lessons)) {
            return;
        }
        DLPlistSkuModel dlPlistSkuModel = lessons.get(index);
        if (dlPlistSkuModel == null) {
            return;
        }
        // A row in state 2 resumes only if isNetworkReady passes. It is set to 0, and the service
        // is asked to start.
        if (dlPlistSkuModel.lesson_dl_state == 2) {//当前状态是停止  则下载
            if (!isNetworkReady()) {
                return;
            }
            CacheStatusManager.getInstance().updateState(dlPlistSkuModel.id, 0);
            lessons.get(index).lesson_dl_state = 0;
            adapter.notifyDataSetChanged();
            if (lessonService != null) {
                lessonService.startDownload();
            }
            return;
        }

        // A row in state 1 is paused: it is marked 2 and the service is stopped. The service is
        // then restarted, when the network is ready, so that the other queued rows carry on.
        if (dlPlistSkuModel.lesson_dl_state == 1) {//或者下载中
            CacheStatusManager.getInstance().updateState(dlPlistSkuModel.id, 2);
            lessons.get(index).lesson_dl_state = 2;
            if (lessonService != null) {
                lessonService.stopDownload();
            }
            adapter.notifyDataSetChanged();
            if (isNetworkReady()) {
                if (lessonService != null) {
                    lessonService.startDownload();
                }
            }
            return;
        }
        // Any other state, such as 0, is handled the same way as state 1: the row is marked 2 and
        // the service is stopped and restarted.
        CacheStatusManager.getInstance().updateState(dlPlistSkuModel.id, 2);
        lessons.get(index).lesson_dl_state = 2;
        if (lessonService != null) {
            lessonService.stopDownload();
        }
        adapter.notifyDataSetChanged();
        if (isNetworkReady()) {
            if (lessonService != null) {
                lessonService.startDownload();
            }
        }
    }

    /**
     * Same network and Wi-Fi checks and notices as startAllDownloads, but without the storage
     * check.
     */
    private boolean isNetworkReady() {
        if (!AppUtils.isNetworkConnected()) {//无网络
            CommonUtils.showSnackbar(this, R.string.has_no_network, PromptType.WARNING);
            return false;
        }

        if (!AppUtils.isWifiConnected()) {
            AppUtils.show3gNotice(this);
            return false;
        }
        return true;
    }

    @Override
    public void onDelete(int index) {
        if (AppUtils.isCollectionEmpty(lessons)) {
            return;
        }
        // Negative indexes are rejected; an index at or past the list size is not checked here.
        if(index<0){
            return;
        }
        if (lessons.get(index) == null) {
            return;
        }
        DLPlistSkuModel dlPlistSkuModel = lessons.get(index);
        if (lessonService != null) {
            // The service is stopped before the lesson's file is deleted, and it is restarted
            // afterwards so the remaining rows continue.
            lessonService.stopDownload();
        }
        FileUtils2.deleteFileByPath(dlPlistSkuModel.lesson_dl_path);
        // The state is set to 2 before the record is removed from the store.
        CacheStatusManager.getInstance().updateState(dlPlistSkuModel.id, 2);
        CacheStatusManager.getInstance().remove(dlPlistSkuModel.id);
        lessons.remove(index);
        adapter.notifyDataSetChanged();
        if (lessonService != null) {
            lessonService.startDownload();
        }
    }

    /**
     * 接收到事件  停止下载
     * @param type
     */
    public void onEvent(String type) {
        LogUtil.info("test","DlLessoningActivity  收到停止下载所有的课程========");
        if (!TextUtils.isEmpty(type)) {
            if ("stopLesoonDownload".equals(type)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopAllDownloads();
                    }
                });
            }
        }
    }
}
