/*
 * Shows the lessons of one course that are recorded in DownloadChunkDao and lets the user clear
 * them all or open DlLessonInActivity to download more. lessonList is the adapter's own list and
 * is refilled in place by loadLessons, both in initView and on every onResume. Clearing deletes
 * the lesson files, removes the course from DownloadTaskManager and deletes its rows, then empties
 * the list.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.FileUtils2;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.CachedClassAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.database.DownloadTaskManager;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.FileUtils2;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 已缓存的
 */

public class DlLessonedActivity extends BaseLoadActivity implements View.OnClickListener
{
    /**
     * Required: initView closes the screen when it is empty.
     */
    private String skuId;
    private String skuTitle;

    private CachedClassAdapter adapter;

    /**
     * The adapter is given this same instance, so loadLessons refills it in place.
     */
    private List<DLPlistSkuModel> lessonList;

    @Override
    protected void initData()
    {

    }

    @Override
    protected int setContentView()
    {
        return R.layout.activity_cachedclass;
    }

    @Override
    public void initView(Bundle savedInstanceState)
    {
        skuId = getIntent().getStringExtra("skuId");
        skuTitle = getIntent().getStringExtra("skuTitle");
        if(TextUtils.isEmpty(skuId))
        {
            // Returning here leaves adapter null, which is why onResume checks it before
            // notifying.
            onBackPressed();
            return ;
        }
        lessonList = new ArrayList<>();
        // The list is filled before the adapter is created, so the adapter starts with the saved
        // lessons.
        loadLessons();
        actionBars.setTitle(skuTitle);
        actionBars.setLeftImgBack(this);
        actionBars.getRightButton().setText("清空");
        actionBars.getRightButton().setVisibility(View.VISIBLE);
        actionBars.getRightButton().setOnClickListener(this);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(2.0F), CommonUtils.getAppColor(R.color.color_f4f4f4)));
        adapter = new CachedClassAdapter(this, lessonList);
        mRecyclerView.setAdapter(adapter);
        findViewById(R.id.tvDownMore).setOnClickListener(this);
    }

    private void loadLessons()
    {
        // Clearing and then adding keeps the list instance the adapter holds. An empty or null
        // query result leaves the list empty.
        List<DLPlistSkuModel> savedLessons = DownloadChunkDao.getInstance().getLessonsBySkuId(skuId);
        lessonList.clear();
        if (!AppUtils.isCollectionEmpty(savedLessons))
        {
            lessonList.addAll(savedLessons);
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
            case R.id.tvDownMore:
            {
                // Passes the id and title so the download screen opens on the same course.
                startActivity(new Intent(this, DlLessonInActivity.class).putExtra("skuId", skuId).putExtra("skuTitle", skuTitle));
                break;
            }
            case R.id.right_button:
            {
                // A confirmation dialog whose listener dismisses it and then runs
                // clearAllDownloads.
                new LoadingDialog(this, LoadingDialog.TYPE_NORMAL)
                        .setContent("", "确定要清空所有下载吗")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmListener(new LoadingDialog.OnDialogClickListener()
                        {
                            @Override
                            public void onClick(LoadingDialog dialog, int which)
                            {
                                dialog.dismiss();
                                clearAllDownloads();
                            }
                        }).show();
                break;
            }
        }
    }

    private void clearAllDownloads()
    {
        // The files are deleted using lessons read before the rows are deleted, since the rows can
        // no longer be looked up afterwards.
        FileUtils2.deleteLessonFiles(DownloadChunkDao.getInstance().getLessonsBySkuId(skuId));
        DownloadTaskManager.getInstance().removeSku(skuId);
        DownloadChunkDao.getInstance().deleteBySkuId(skuId);
        lessonList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Lessons are reloaded on every return, for example after more were queued in
        // DlLessonInActivity.
        loadLessons();
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }
}
