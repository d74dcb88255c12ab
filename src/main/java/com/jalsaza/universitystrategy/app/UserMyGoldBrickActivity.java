/*
 * Shows the signed-in user's gold bricks, experience and task list, with an optional recharge
 * entry. onCreate reads an optional purchase model from the intent, builds a header into the
 * ListView, fills it from mUserInfo and then loads the task list. The avatar is fetched on a
 * background thread and handed to mHandler, which also triggers reloads from task clicks. The task
 * list comes from the network when it is reachable and from the URL-keyed cache when it is not.
 * myTaskList backs MyAdapter, and isLoading keeps a second request from starting while one is
 * running.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onGoCommunityEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.PersonPageResponseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PersonPageTaskModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserInfoBuyGoldModelNew;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.util.ImageLoader;
import com.jalsaza.universitystrategy.util.LogUtil;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.jalsaza.universitystrategy.widget.ViewUserCenterGrade;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserMyGoldBrickActivity extends mBaseActivity implements View.OnClickListener {

    private ListView src_data;
    private MyAppTitle mNewAppTitle;
    ImageView ivbgHeader;
    TextView tvMyGold;
    TextView tvMyXp;
    private RelativeLayout rlRecharge;

    /**
     * Null when the intent has no "mBuyGoldModel" extra or the cast fails. The recharge row and
     * the tvChargeRight click both depend on it.
     */
    private UserInfoBuyGoldModelNew mBuyGoldModel;
    /**
     * Created in initData before the first request, so setNetResponse always has a list to fill.
     */
    private List<PersonPageTaskModel> myTaskList;
    private MyAdapter mAdapter;
    ViewUserCenterGrade mViewUserCenterGrade;
    String user_pic;
    /**
     * Set in the request's onStart and cleared in onFinsh or onErrorResponse. initNetData and the
     * reload message do nothing while it is true.
     */
    boolean isLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_my_goldbrick);
        // Intent data must come first because setRechangeState, called from initLayout, reads
        // mBuyGoldModel. initData runs last because it fills header views that initLayout created.
        initIntentData();
        initLayout();
        setMyAppTitle();
        initListener();
        initData();


    }

    private void setMyAppTitle() {
        mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        mNewAppTitle.initViewsVisible(false, true, true, false, true);
        mNewAppTitle.setAppTitle("种田");

        mNewAppTitle.setRightTitle(true, AppConstants.TITLE_RIGHT_TEXT, 0);

        mNewAppTitle.setLeftTitle(-1, -1, "返回");
        mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {
            @Override
            public void onLeftButton2Click(View v) {
                onBackPressed();

            }
        });
    }

    private void initIntentData() {

        try {
            // A missing or mismatched extra lands here and leaves mBuyGoldModel null, which hides
            // the recharge row.
            mBuyGoldModel = (UserInfoBuyGoldModelNew) getIntent().getSerializableExtra("mBuyGoldModel");
        } catch (Exception e) {
            e.printStackTrace();
        }

        user_pic = mUserInfo.avatar;

    }

    private void initLayout() {

        src_data = (ListView) findViewById(R.id.lvTask);
        // The header is inflated without a parent and then attached with addHeaderView, so it
        // scrolls with the tasks. Adapter positions count only task rows.
        View view = LayoutInflater.from(this).inflate(R.layout.header_my_gold, null);
        ivbgHeader = (ImageView) view.findViewById(R.id.ivbgHeader);
        mViewUserCenterGrade = (ViewUserCenterGrade) view.findViewById(R.id.mViewUserCenterGrade);
        tvMyGold = (TextView) view.findViewById(R.id.tvMyGold);
        tvMyXp = (TextView) view.findViewById(R.id.tvMyXp);
        rlRecharge = (RelativeLayout) view.findViewById(R.id.rlRecharge);
        setRechangeState();
        src_data.addHeaderView(view);

    }

    // 设置充值状态
    private void setRechangeState() {
        // The row is visible only when a model exists and its url is non-empty. onClick checks the
        // same condition before opening the browser.
        if (mBuyGoldModel == null) {
            rlRecharge.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(mBuyGoldModel.url)) {
                rlRecharge.setVisibility(View.GONE);
            } else {
                rlRecharge.setVisibility(View.VISIBLE);
            }

        }

    }

    private void initListener() {

        // This is the only view given this activity as its click listener, so onClick only needs
        // to handle tvChargeRight.
        findViewById(R.id.tvChargeRight).setOnClickListener(this);

    }

    private void initData() {
        int windowWidth = AppUtils.getScreenWidth(this);

        List<String> gradeTips = new ArrayList<String>();
        String data = mUserInfo.level;
        if (!TextUtils.isEmpty(data)) {
            // The level must be a numeric string. Five labels centred on the level are built only
            // from level 3 up, so level 5 gives lv3, lv4, lv5, lv6 and lv7. Below 3, or with no
            // level, the list stays empty.
            int gradeIndex = Integer.parseInt(data);
            if (gradeIndex >= 3) {
                gradeTips.add("lv" + (gradeIndex - 2));
                gradeTips.add("lv" + (gradeIndex - 1));
                gradeTips.add("lv" + gradeIndex);
                gradeTips.add("lv" + (gradeIndex + 1));
                gradeTips.add("lv" + (gradeIndex + 2));
            }
        }
        String bottomTip = "距升级  " + mUserInfo.next_level_exp + "XP";
        String goldTip = "金砖：" + mUserInfo.mygold_num + "个";
        // tvMyGold gets the gold count followed by the gold brick label, while tvMyXp gets the
        // same text as bottomTip.
        String XPTip = mUserInfo.mygold_num + "  " + "金砖";
        mViewUserCenterGrade.setBottomInfoShowState(false);
        mViewUserCenterGrade.setData(windowWidth, gradeTips, bottomTip, goldTip);
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.topic_default_header_icon);
        // The cast assumes the default icon is bitmap-backed. This bitmap stays in the header
        // until an avatar arrives.
        Bitmap defaultBitmap = ((BitmapDrawable) defaultDrawable).getBitmap();
        mViewUserCenterGrade.setHeaderBitmap(defaultBitmap);
        tvMyXp.setText(bottomTip);
        tvMyGold.setText(XPTip);

        if (!TextUtils.isEmpty(user_pic)) {

            // 后台加载头像，加载完成后交给 mHandler 显示
            new Thread() {
                public void run() {
                    // Only a non-null bitmap is posted. If the load fails, the default icon simply
                    // remains.
                    Bitmap bitmap = ImageLoader.getInstance().loadBitmap(user_pic);
                    if (bitmap != null) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = bitmap;
                        // The work is posted through mHandler so that the header view is updated
                        // on the thread that owns the handler, not on this worker thread.
                        mHandler.sendMessage(msg);
                    }
                }

                ;
            }.start();

        }

        myTaskList = new ArrayList<PersonPageTaskModel>();
        mAdapter = new MyAdapter();
        src_data.setAdapter(mAdapter);
        initNetData(true);

    }

    /**
     * The Handler is created while the activity is constructed, so it uses that thread's looper.
     * what 0 carries the avatar bitmap and what 1 asks for a fresh task list.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                Bitmap bitmap = (Bitmap) msg.obj;
                mViewUserCenterGrade.setHeaderBitmap(bitmap);


            } else if (msg.what == 1) {
                // A reload is skipped rather than queued if a request is already running.
                if (!isLoading) {
                    initNetData(true);
                }


            }
        }
    };

    private void initNetData(final boolean isHeader) {


        if (!isLoading) {
            String user_id = mUserInfo.user_id;
            // The token is looked up only for a non-empty user_id. Otherwise the URL is formatted
            // with an empty token.
            String login_token = "";
            if (!TextUtils.isEmpty(user_id)) {
                login_token = AppUtils.getLoginToken(user_id);
            }
            // The same URL string is the cache key for saving in onResponse and for reading in
            // loadDataByCache.
            final String url = String.format(AppConstants.PERSON_PAGE_URL, user_id, login_token);
            LogUtil.log("urlStr:" + url);
            if (!AppUtils.isNetworkAvailable(this.getApplicationContext())) {
                // Offline, the last successful response for this URL is shown. If nothing is
                // cached, the list is left unchanged and isLoading is never touched.
                loadDataByCache(url, isHeader);
            } else {

                RequestManager.request(url, new RequestCallback() {

                    @Override
                    public void onStart() {
                        getStatusTip().showLoading();
                        isLoading = true;
                    }

                    @Override
                    public void onResponse(String result) {

                        InterfaceResponseBase baseResponseModel = null;
                        try {
                            // The first parse reads only the common envelope so errcode can be
                            // checked. The full model is parsed later in setNetResponse.
                            baseResponseModel = gson.fromJson(result, InterfaceResponseBase.class);
                        } catch (Exception e) {
                            ToastUtil.showToastRes(getApplicationContext(), R.string.info_json_error, 1000);
                            return;
                        }
                        if (baseResponseModel == null) {
                            ToastUtil.showToastRes(getApplicationContext(), R.string.info_json_error, 1000);
                            return;
                        }
                        if ("0".equals(baseResponseModel.errcode)) {
                            try {
                                // A failure while updating the list shows a toast, but the raw
                                // result is still cached by the next step.
                                setNetResponse(result, isHeader);
                            } catch (Exception e) {
                                ToastUtil.showToastRes(getApplicationContext(), R.string.info_loaddata_error, 1000);
                            }
                            // A failed cache write is ignored so it cannot affect what is already
                            // displayed.
                            try {
                                // 存到缓存表中
                                CacheManager.getInstance(getApplicationContext()).saveCache(url, result);
                            } catch (Exception e) {
                            }
                        } else {
                            // A non-zero errcode shows the server's errmsg, and nothing is cached.
                            ToastUtil.showToastText(getApplicationContext(), baseResponseModel.errmsg, 1000);

                        }
                    }


                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The flag is cleared here as well, so a failed request does not block
                        // later reloads.
                        isLoading = false;
                        ToastUtil.showToastRes(getApplicationContext(), R.string.connect_server_fail, 1000);

                    }

                    @Override
                    public void onFinsh() {
                        // Hides the loading indicator that onStart showed and allows the next
                        // request.
                        getStatusTip().hideLoading();
                        isLoading = false;

                    }

                });
            }
        }
    }

    private void loadDataByCache(final String url, final boolean isHeader) {
        String cacheResult = CacheManager.getInstance(getApplicationContext()).getCache(url);
        if (!TextUtils.isEmpty(cacheResult)) {
            setNetResponse(cacheResult, isHeader);
        }
    }

    /**
     * With isHeader true the list is replaced; with false the new tasks are appended. For example,
     * if 4 tasks are shown and the response holds 3, replacing leaves 3 and appending leaves 7.
     * Every call shown here passes true. A null parse returns silently, while a parse exception
     * shows a toast.
     */
    final void setNetResponse(final String result, final boolean isHeader) {
        PersonPageResponseModel personPageResponseModel = null;
        try {
            personPageResponseModel = gson.fromJson(result, PersonPageResponseModel.class);
            if (personPageResponseModel == null) {
                return;
            }
        } catch (Exception e) {
            ToastUtil.showToastRes(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }

        if (isHeader) {
            myTaskList.clear();
            myTaskList.addAll(personPageResponseModel.res.mytask_list);
        } else {
            myTaskList.addAll(personPageResponseModel.res.mytask_list);
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * The adapter reads myTaskList directly, so changes appear only after notifyDataSetChanged is
     * called.
     */
    class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return myTaskList == null ? 0 : myTaskList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the task model.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row inflates its layout and caches its child views in a ViewHolder tag. A
            // recycled row reuses that holder instead of calling findViewById again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(UserMyGoldBrickActivity.this).inflate(
                        R.layout.adapter_usercenter_task_item, null);
                holder.taskCsc = (TextView) convertView.findViewById(R.id.taskCsc);
                holder.taskName = (TextView) convertView.findViewById(R.id.taskName);
                holder.taskTarget = (TextView) convertView.findViewById(R.id.taskTarget);
                holder.taskGold = (TextView) convertView.findViewById(R.id.taskGold);
                holder.taskXP = (TextView) convertView.findViewById(R.id.taskXP);
                holder.ivShare = (ImageView) convertView.findViewById(R.id.ivShare);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PersonPageTaskModel taskItem = myTaskList.get(position);
            if (taskItem != null) {

                holder.taskName.setText(taskItem.name);

                holder.taskTarget.setText(taskItem.target);
                holder.taskGold.setText("+" + taskItem.gold);
                holder.taskXP.setText("+" + taskItem.exp);

            }
            // Visibility is set in both branches because a recycled row keeps whatever visibility
            // its previous task left.
            if (showSetp(taskItem.id)) {
                holder.ivShare.setVisibility(View.VISIBLE);
            } else {
                holder.ivShare.setVisibility(View.GONE);
            }

            // Each bind attaches a new listener holding this row's task id, so a recycled view
            // never acts on an old task.
            holder.ivShare.setOnClickListener(new OnShareClickListener(taskItem.id));

            return convertView;
        }

        class ViewHolder {
            TextView taskCsc;
            TextView taskName;
            TextView taskTarget;
            TextView taskGold;
            TextView taskXP;
            ImageView ivShare;
        }
    }

    /**
     * Dispatches on the task id: 2 opens phone binding, 6 and 7 ask mHandler to reload the list,
     * 11 opens medals, 12 opens UserBrushFaceActivity and 13 opens profile editing. These are the
     * same ids for which showSetp shows the icon; any other id does nothing.
     */
    class OnShareClickListener implements View.OnClickListener {

        private String id;

        public OnShareClickListener(String pid) {
            this.id = pid;

        }

        @Override
        public void onClick(View v) {

            if ("2".equals(id)) {
                Intent intent = new Intent(UserMyGoldBrickActivity.this, UserBindPhoneActivity.class);
                startActivity(intent);
            } else if ("6".equals(id)) {
                mHandler.sendEmptyMessage(1);

            } else if ("7".equals(id)) {
                mHandler.sendEmptyMessage(1);

            } else if ("11".equals(id)) {
                Intent intent = new Intent(UserMyGoldBrickActivity.this, UserCenterMedalActivity.class);
                startActivity(intent);

            } else if ("12".equals(id)) {

                Intent intent = new Intent(UserMyGoldBrickActivity.this, UserBrushFaceActivity.class);
                startActivity(intent);


            } else if ("13".equals(id)) {
                // The analytics event is recorded before the profile editor opens. The editor gets
                // the current user's id and type along with the "edit" flag.
                MobclickAgent.onEvent(getApplicationContext(), "edit_info");
                Intent intent = new Intent(UserMyGoldBrickActivity.this, UserCompletePersonalInfoActivity.class);
                intent.putExtra("flag", "edit");
                intent.putExtra("user_id", mUserInfo.user_id);
                intent.putExtra("type", mUserInfo.type);
                startActivity(intent);
            }


        }


    }

    /**
     * Posts an onGoCommunityEvent on the default EventBus and then closes this screen.
     */
    final void toCommunity() {
        onGoCommunityEvent onGoCommunityEvent = new onGoCommunityEvent();
        EventBus.getDefault().post(onGoCommunityEvent);
        UserMyGoldBrickActivity.this.finish();

    }


    @Override
    public void onClick(View v) {
        // The intent stays null for any other id, so nothing is started.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tvChargeRight:
                // This is the same check setRechangeState uses, so a hidden recharge row and a
                // missing url both return without starting anything.
                if (mBuyGoldModel != null) {
                    if (!TextUtils.isEmpty(mBuyGoldModel.url)) {
                        intent = new Intent(UserMyGoldBrickActivity.this, BrowserActivity.class);
                        intent.putExtra("BROWSER_URL_INFO", mBuyGoldModel.url);
                        intent.putExtra("SHARE_OPT_TYPE", 0);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }


    /**
     * The check calls endsWith on each literal string with pid as the argument. pid "3" matches
     * "3" and returns false before the second test, where "13".endsWith("3") would also match. pid
     * "2" fails the first test and matches the literal "2", so it returns true. The only ids that
     * return true are 2, 6, 7, 11, 12 and 13.
     */
    public boolean showSetp(String pid) {

        if ("1".endsWith(pid) || "3".endsWith(pid)) {
            return false;
        }

        if ("2".endsWith(pid) || "6".endsWith(pid) || "7".endsWith(pid) || "11".endsWith(pid) || "12".endsWith(pid) || "13".endsWith(pid)) {

            return true;

        }

        return false;

    }

    private void unRegisterListener() {
        // The null check covers a destroy that happens before initLayout has assigned the view.
        if(rlRecharge!=null) {
            rlRecharge.setOnClickListener(null);
        }

    }

    @Override
    protected void onDestroy() {
        try {
            // Pending requests are cancelled and the listener is cleared inside a try block, so an
            // exception here cannot stop super.onDestroy from running.
            RequestManager.cancelAll();
            // 解除监听
            unRegisterListener();
        } catch (Exception e) {
        }

        System.gc();
        super.onDestroy();
    }
}
