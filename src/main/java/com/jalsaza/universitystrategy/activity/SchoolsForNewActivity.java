/*
 * Lists the schools from the local database grouped by province in an expandable list, and opens a
 * school's guide when one is tapped. When the school table is empty, a background service fills it
 * first and reports back through EventBus String events. onEvent turns those events into handler
 * messages, and onMessage then starts the grouping task, shows a failure message or closes the
 * screen. SchoolLoadTask reads and groups the rows off the main thread and hands the result to
 * showSchools, which stores it in groupedSchools for onChildClick to read. One lazily built
 * loading dialog is shared by all of these steps.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListView;

import de.greenrobot.event.EventBus;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.SchoolGroupAdapter;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.UniversityDao;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfoBean;
import com.jalsaza.universitystrategy.service.SchoolDaoService;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SchoolInfoComparator;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择学校
 */
public class SchoolsForNewActivity extends BaseLoadActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {
    private ExpandableListView schoolListView;
    private LoadingDialog loadingDialog;

    /**
     * Posts the message codes handled in onMessage. It is created in initData, and onEvent sends
     * through it, so it must exist before the service reports back.
     */
    private BaseActivity.ActivityHandler handler;
    /**
     * Null until the first successful load. onChildClick reads it to map a tapped row back to a
     * school.
     */
    private List<Pair<String, List<SchoolInfoBean>>> groupedSchools;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        // Registering here lets the service started in initView deliver its insertSuccess or
        // insertFail String event to onEvent.
        EventBus.getDefault().register(this);
        handler = new BaseActivity.ActivityHandler(this);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_schools_for_new;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // When the table already has rows, the grouping task runs at once. Otherwise the service
        // must fill the table first, and the task runs only after onEvent receives insertSuccess.
        if (UniversityDao.getInstance().hasSchools()) {
            getLoadingDialog().showLoading(2000, false);
            new SchoolLoadTask(this).execute();
        } else {
            getLoadingDialog().show(2000, "\u7B2C\u4E00\u6B21\u89E3\u538B\u6570\u636E,\u8BF7\u7A0D\u540E", false);
            SchoolDaoService.start(this);
        }

        actionBars.setTitle("\u9009\u62E9\u5B66\u6821");
        actionBars.setLeftImgBack(this);
        schoolListView = (ExpandableListView) findViewById(R.id.elv_schools);
        schoolListView.setOnChildClickListener(this);

    }

    /**
     * Builds the dialog on first use, so initView, onMessage, the task callbacks and the error
     * path all share one instance.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, 5);
        }
        return loadingDialog;
    }

    @Override
    protected void onMessage(Message msg) {
        // Code 1 closes the screen, 200 starts loading the newly filled table and 404 shows the
        // failure text on the dialog.
        switch (msg.what) {
            case 1:
                getLoadingDialog().dismiss();
                finish();
                break;
            case 200:
                new SchoolLoadTask(this).execute();
                break;
            case 404:
                getLoadingDialog().setType(1);
                getLoadingDialog().showMessage(null, "\u52A0\u8F7D\u6570\u636E\u5E93\u5931\u8D25\uff0C\u8BF7\u91CD\u8BD5");
                break;
        }
    }

    /**
     * EventBus calls this by its method name for each posted String. Any string other than the two
     * handled ones is ignored.
     */
    public void onEvent(String type) {
        if ("insertSuccess".equals(type)) {
            // Cancelling stops the same String event from going on to other subscribers.
            EventBus.getDefault().cancelEventDelivery(type);
            handler.sendEmptyMessage(200);
        } else if ("insertFail".equals(type)) {
            EventBus.getDefault().cancelEventDelivery(type);
            handler.sendEmptyMessage(404);
            // The delayed code 1 keeps the failure text visible for 1500 ms before the dialog is
            // dismissed and the screen closed.
            handler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    /**
     * Runs on the main thread from onPostExecute. The list is saved before the adapter is set, so
     * taps see the same data the adapter shows.
     */
    private void showSchools(ArrayList<Pair<String, List<SchoolInfoBean>>> groupedSchools) {
        getLoadingDialog().dismiss();
        this.groupedSchools = groupedSchools;
        SchoolGroupAdapter adapter = new SchoolGroupAdapter(this, groupedSchools);
        schoolListView.setAdapter(adapter);
    }

    private void finishWithError() {
        getLoadingDialog().dismiss();
        finish();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Every index is bounds-checked against the stored groups, so a tap before loading or on a
        // missing entry starts nothing. The method returns false in every case.
        if (AppUtils.isCollectionEmpty(groupedSchools)) return false;
        if (groupPosition < groupedSchools.size() && !AppUtils.isCollectionEmpty(groupedSchools.get(groupPosition).second)) {
            if (childPosition < groupedSchools.get(groupPosition).second.size() && groupedSchools.get(groupPosition).second.get(childPosition) != null) {
                // The id is turned into a String by concatenation; for example, id 1024 is sent as
                // "1024".
                startActivity(new Intent(this, SchoolGuideActivity.class)
                        .putExtra("schoolId", groupedSchools.get(groupPosition).second.get(childPosition).id + "")
                        .putExtra("schoolName", groupedSchools.get(groupPosition).second.get(childPosition).name));
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The only view given this listener in initView is the action bar back image, so a click
        // goes back.
        onBackPressed();
    }


    /**
     * Keeps an explicit reference to the activity so the main-thread callbacks can reach its
     * dialog, showSchools and finishWithError.
     */
    private class SchoolLoadTask extends AsyncTask<Void, Integer, ArrayList<Pair<String, List<SchoolInfoBean>>>> {
        private SchoolsForNewActivity activity;

        private SchoolLoadTask(SchoolsForNewActivity activity) {
            this.activity = activity;
        }

        /**
         * Runs off the main thread. It returns null when the database gives no schools, and
         * onPostExecute then closes the screen through finishWithError.
         */
        @Override
        protected ArrayList<Pair<String, List<SchoolInfoBean>>> doInBackground(Void... params) {
            List<SchoolInfoBean> schoolList = UniversityDao.getInstance().getAllSchools();

            ArrayList<Pair<String, List<SchoolInfoBean>>> groupedSchools = null;
            if (!AppUtils.isCollectionEmpty(schoolList)) {
                groupedSchools = new ArrayList<>();
                for (int i = 0, size = schoolList.size(); i < size; i++) {
                    SchoolInfoBean bean = schoolList.get(i);
                    String provinceName = bean.prov_name;

                    // Groups keep first-seen order. For example, schools A (Beijing), B (Shanghai)
                    // and C (Beijing) give [(Beijing, [A, C]), (Shanghai, [B])].
                    int groupIndex = findProvinceIndex(groupedSchools, provinceName);
                    if (groupIndex == -1) {
                        List<SchoolInfoBean> tmp = new ArrayList<>();
                        tmp.add(bean);
                        groupedSchools.add(new Pair<>(provinceName, tmp));
                    } else {
                        groupedSchools.get(groupIndex).second.add(bean);
                    }
                }

                // Sorting happens only after every school is placed. Each group is sorted on its
                // own by SchoolInfoComparator.
                for (Pair<String, List<SchoolInfoBean>> p : groupedSchools) {
                    Collections.sort(p.second, new SchoolInfoComparator());
                }
            }

            return groupedSchools;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            activity.getLoadingDialog().updateProgress(values[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, List<SchoolInfoBean>>> groupedSchools) {
            super.onPostExecute(groupedSchools);
            if (groupedSchools == null) {
                activity.finishWithError();
            } else {
                activity.showSchools(groupedSchools);
            }
        }
    }

    /**
     * 在已有的分组数据中找到相关省份的原素引位置, 如果不存在返回-1
     */
    private int findProvinceIndex(ArrayList<Pair<String, List<SchoolInfoBean>>> groups, String provinceName) {
        // An empty or null province name never matches, so each such school starts a group of its
        // own. Names are compared after trimming, so "Hubei " joins a group keyed "Hubei".
        if (AppUtils.isCollectionEmpty(groups) || TextUtils.isEmpty(provinceName)) return -1;
        for (int i = 0; i < groups.size(); i++) {
            Pair<String, List<SchoolInfoBean>> pair = groups.get(i);
            if (provinceName.trim().equals(pair.first.trim())) return i;
        }
        return -1;
    }
}
