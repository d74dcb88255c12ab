/*
 * Lists essays of one numeric type in pages of 30, fetched with the user's id and token. The
 * "type" extra (default 2) picks the title and analytics event. Type 4 also adds a filter button
 * that opens a side popup of categories; choosing one sets type to position + 10 and reloads from
 * offset 0. loadData is the single path for the first load, pull-to-refresh, load-more and
 * category changes. It works out the offset to request, and its callback commits that offset,
 * merges rows into zuowenList and notifies the adapter. Both callbacks clear the page loading
 * state, the swipe indicator and the dialog.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.CategoryAdapter;
import com.jalsaza.universitystrategy.adapter.ZuoWenListAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ZuoWenListActivity extends BaseLoadActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
                   PopupWindow.OnDismissListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Sent with every list request; replaced by a category choice in onItemClick.
     */
    private int type;
    private UserInfoModelNew userInfo;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private PopupWindow catePopup;
    private View bgView;
    /**
     * Order matters: a row's position in this list becomes the type sent to the server.
     */
    private ArrayList<String> categories;
    private LoadingDialog loadingDialog;
    /**
     * Created on the first non-empty result and then handed to the adapter, so later clear and
     * addAll calls change what the adapter shows.
     */
    private List<ZuoWenModel> zuowenList;
    /**
     * Start of the last page the server accepted; load-more asks for offset + 30.
     */
    private int offset;
    private ZuoWenListAdapter adapter;

    @Override
    protected void initData() {
        setActionBarEnabled(true);

        userInfo = SpUtils.getUserInfo();
        // With no extra, type 2 is used, which takes the first title branch below.
        type = getIntent().getIntExtra("type", 2);
        categories = new ArrayList<>();
        categories.add("写人作文");
        categories.add("叙事作文");
        categories.add("议论文");
        categories.add("写景作文");
        categories.add("申请书");
        categories.add("抒情散文");
        categories.add("期中考试作文");
        categories.add("期末考试作文");
        categories.add("想象作文");
        categories.add("状物作文");
        categories.add("话题作文");
        categories.add("说明文");
        categories.add("议论散文");
        categories.add("叙事散文");
        categories.add("小说");
        categories.add("日记");
        categories.add("书信");
        categories.add("演讲稿");
        categories.add("读后感");
        categories.add("观后感");
        categories.add("诗歌");
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_manfen;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // Each recognised type gets its own title and, except type 4, an analytics event; any
        // unlisted type, 4 included, gets the last title.
        if(type == 2) {
            actionBars.setTitleText("满分作文");
            MobclickAgent.onEvent(this, "manfenzuowen");
        }else if(type == 3){
            actionBars.setTitleText("高考素材");
            MobclickAgent.onEvent(this, "gaokaosucai");
        } else if(type == 6){
            MobclickAgent.onEvent(this, "wannengju");
            actionBars.setTitleText("作文万能句");
        } else if(type == 7){
            MobclickAgent.onEvent(this,"xiezuomuban");
            actionBars.setTitleText("写作模板");
        } else {
            actionBars.setTitleText("热门素材");
        }
        actionBars.setLeftImgBack(this);

        // Only type 4 gets the filter button that opens the category popup.
        if(type == 4) {
            TextView rightButton = actionBars.getRightButton();
            rightButton.setText("筛选");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        }

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        bgView = findViewById(R.id.v_bg);

        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_zuowens);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));

        // The first load shows the page loading state but no dialog.
        loadData(true, true, false);
    }

    private void loadData(final boolean isRefresh, boolean showLoading,
                          boolean showDialog) {
        // A refresh asks for offset 0, and load-more asks for the next 30 after the committed
        // offset. For example, after two pages offset is 30, so load-more requests 60. The field
        // is not changed until a successful reply.
        final int newOffset = isRefresh ? 0 : offset + 30;
        String url = HttpUtils.formatUrl(AppConstants.ZUOWEN_LIST_URL, userInfo.user_id,
                AppUtils.computeUserToken(userInfo.user_id),
                type, newOffset);

        if(showLoading)
            setLoading(true);
        if (showDialog)
            showLoading();

        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                CommonUtils.stopRefreshing(swipeLayout);
                setLoading(false);
                hideLoading();
                ZuoWenListModel model = HttpUtils.parseJson(
                        response, ZuoWenListModel.class);

                // A null model shows the JSON error string, state "1" is success, and any other
                // state shows the server's errmsg.
                if(model == null)
                    CommonUtils.showErrorTip(ZuoWenListActivity.this, R.string.info_json_error);
                else if("1".equals(model.state)){
                    // Committed on any successful state, even when res is empty.
                    offset = newOffset;
                    // A successful but empty res leaves the list and adapter as they are, so a
                    // refresh that returns nothing still shows the earlier rows.
                    if(!AppUtils.isCollectionEmpty(model.res)){
                        if(zuowenList == null)
                            zuowenList = new ArrayList<>(model.res);
                        else {
                            if(isRefresh)
                                zuowenList.clear();
                            zuowenList.addAll(model.res);
                        }

                        if(adapter == null) {
                            adapter = new ZuoWenListAdapter(ZuoWenListActivity.this, zuowenList);
                            recyclerView.setAdapter(adapter);
                        }
                        else {
                            // A refresh redraws everything. Load-more notifies only the appended
                            // block, e.g. 30 old rows plus 30 new gives an insert at 60 - 30 = 30
                            // of 30 items.
                            if(isRefresh)
                                adapter.notifyDataSetChanged();
                            else {
                                int size = model.res.size();
                                adapter.notifyItemRangeInserted(zuowenList.size() - size, size);
                            }
                        }
                    }
                }
                else
                    CommonUtils.showErrorTip(ZuoWenListActivity.this, model.errmsg);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.stopRefreshing(swipeLayout);
                setLoading(false);
                hideLoading();
            }
        }).setTag(this.toString());
    }

    @Override
    public void onLoadMore() {
        // Without a network connection the load-more indicator is stopped at once instead of
        // requesting.
        if(AppUtils.isNetworkConnected())
            loadData(false, false, false);
        else
            swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        // The helper is trusted to stop the refresh itself when it returns false; a refresh goes
        // through only when it returns true.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout))
            loadData(true, false, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.right_button:
                // The category popup is built once, on first use, and kept for later clicks.
                if(catePopup == null){
                    LinearLayout windowLayout = new LinearLayout(this);
                    windowLayout.setLayoutParams(
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    windowLayout.setBackgroundColor(Color.WHITE);
                    windowLayout.setOrientation(LinearLayout.VERTICAL);

                    View headView = View.inflate(this, R.layout.head_zuowen_cates, null);
                    headView.findViewById(R.id.tv_close).setOnClickListener(this);
                    windowLayout.addView(headView);

                    ListView listView = new ListView(this);
                    listView.setBackgroundColor(Color.WHITE);
                    listView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    listView.setDivider(null);
                    listView.setAdapter(new CategoryAdapter(this, categories));
                    listView.setOnItemClickListener(this);
                    windowLayout.addView(listView);

                    // The popup is 270dp wide and as tall as the screen minus the status bar. The
                    // final true makes it focusable, so it takes touches and the back key while
                    // shown.
                    catePopup = new PopupWindow(
                            windowLayout, AppUtils.dpToPx(270.0F), AppUtils.getScreenHeight() - AppUtils.getStatusBarHeight(), true);
                    // An empty ColorDrawable background lets outside touches dismiss the popup
                    // together with setOutsideTouchable.
                    catePopup.setBackgroundDrawable(new ColorDrawable());
                    catePopup.setAnimationStyle(R.style.popwin_anim);
                }

                catePopup.setTouchable(true);
                catePopup.setOutsideTouchable(true);
                // The dimming view shown here is hidden again in onDismiss, whichever way the
                // popup closes.
                bgView.setVisibility(View.VISIBLE);
                catePopup.showAtLocation(v, Gravity.END, 0, 0);
                catePopup.setOnDismissListener(this);
                break;
            // The close text in the popup header shares this listener; it only dismisses an open
            // popup.
            case R.id.tv_close:
                if(catePopup != null && catePopup.isShowing())
                    catePopup.dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open category popup and only leaves the screen when none is
        // showing.
        if(catePopup != null && catePopup.isShowing())
            catePopup.dismiss();
        else
            super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(catePopup != null && catePopup.isShowing())
            catePopup.dismiss();

        // A category's type is its position plus 10, e.g. the first row gives 10 and the fifth
        // gives 14. The reload starts at offset 0 and uses the dialog instead of the page loading
        // state.
        type = position + 10;
        loadData(true, false, true);
    }

    @Override
    public void onDismiss() {
        bgView.setVisibility(View.GONE);
    }

    /**
     * One dialog is reused. If it is already showing, the call returns so an overlapping request
     * does not show it again. The largest int value is passed as its timeout.
     */
    private void showLoading(){
        if(loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        else if(loadingDialog.isShowing())
            return;
        loadingDialog.showWithTimeout(Integer.MAX_VALUE);
    }

    private void hideLoading(){
        // Does nothing when no dialog was ever created.
        if(loadingDialog != null)
            loadingDialog.dismiss();
    }
}
