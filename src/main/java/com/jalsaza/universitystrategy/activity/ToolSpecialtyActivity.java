/*
 * Searches admission lines for a major by province, arts or science tab, and major name, and pages
 * the rows into a LinearLayout inside a ScrollView. initData takes the default province from the
 * stored user info and registers for EventBus. onEvent replaces the province after
 * SelectAreaActivity posts a choice. searchSpecialties builds the request; showResults inflates
 * one row per item. Pull-to-refresh restarts at offset 0 and load-more asks for pageOffset + 12.
 * noMoreData stops further load-more requests.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.SpecialtyListModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.DrawableCenterTextView;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 专业录取线
 *
 */

public class ToolSpecialtyActivity extends BaseLoadActivity implements OnLoadMoreListener, OnRefreshListener, View.OnClickListener {
    private DrawableCenterTextView selectAreaView;
    private EditText specialtyNameInput;
    private TextView wenTab;
    private TextView liTab;
    private TextView searchButton;

    //列表
    private LinearLayout listHeader;
    private LinearLayout listLayout;
    private DrawableCenterTextView emptyView;
    private ScrollView scrollView;
    private ImageView backTopView;

    //页面参数
    private int provinceId = 0;
    /**
     * Offset of the last page that loaded successfully. A failed or malformed response leaves it
     * unchanged, so the next load-more asks for the same page again.
     */
    private int pageOffset;
    //数据源
    private ArrayList<SpecialtyListModel.ToolSpecialtyItemModel> specialtyItems;
    private boolean showLoading;
    private boolean noMoreData;
    private SwipeToLoadLayout swipeLayout;
    private UserInfoModelNew userInfo;

    @Override
    protected void initData() {
        userInfo = SpUtils.getUserInfo();
        setActionBarEnabled(true);
        specialtyItems = new ArrayList<>();
        // The default province id is stored as a string and parsed here, so a non-numeric value
        // throws NumberFormatException.
        provinceId = Integer.parseInt(userInfo.getDefaultProvID());
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("专业录取线");
        actionBars.setLeftImgBack(this);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        selectAreaView = (DrawableCenterTextView) findViewById(R.id.tvSelectArea);
        selectAreaView.setText(userInfo.getDefaultProvName());
        specialtyNameInput = (EditText) findViewById(R.id.etSpecialtyName);
        wenTab = (TextView) findViewById(R.id.tvWen);
        // The arts tab starts selected, so the first search sends category "1" unless the user
        // switches tabs.
        wenTab.setSelected(true);
        liTab = (TextView) findViewById(R.id.tvLi);
        searchButton = (TextView) findViewById(R.id.tvSearch);

        listHeader = (LinearLayout) findViewById(R.id.llListHeader);
        listLayout = (LinearLayout) findViewById(R.id.llList);
        emptyView = (DrawableCenterTextView) findViewById(R.id.rlEmpty);
        scrollView = (ScrollView) findViewById(R.id.src_data);
        backTopView = (ImageView) findViewById(R.id.ivBackTop);
        bindListeners();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_toolspecialty;
    }

    private void bindListeners() {
        selectAreaView.setOnClickListener(this);
        wenTab.setOnClickListener(this);
        liTab.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backTopView.setOnClickListener(this);
        // While the finger moves, the back-to-top button is hidden within 10 px of the top and
        // shown elsewhere. Returning false lets the ScrollView still handle the scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (scrollView.getScrollY() < 10) {
                        backTopView.setVisibility(View.GONE);
                    } else {
                        backTopView.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            // The two tabs are mutually exclusive. Switching tabs does not search; the category is
            // read at the next search.
            case R.id.tvLi:
                if (!v.isSelected()) {
                    v.setSelected(true);
                    wenTab.setSelected(false);
                }
                break;
            case R.id.ivBackTop:
                scrollView.scrollTo(0, 0);
                backTopView.setVisibility(View.GONE);
                break;
            case R.id.tvWen:
                if (!v.isSelected()) {
                    v.setSelected(true);
                    liTab.setSelected(false);
                }
                break;
            case R.id.tvSearch:
                CommonUtils.hideKeyboard(getCurrentFocus());
                searchSpecialties(true);
                break;
            case R.id.tvSelectArea:
                // The current province id is passed to SelectAreaActivity. The chosen area comes
                // back through onEvent, not through an activity result.
                startActivity(new Intent(ToolSpecialtyActivity.this, SelectAreaActivity.class)
                        .putExtra("SELECT_AREA_SELECTID", provinceId));
                break;
            default:
                break;
        }
    }


    /**
     * Runs a refresh (isRefresh true, offset 0) or fetches the next page. An empty major name
     * shows a tip and returns before any request.
     */
    protected void searchSpecialties(final boolean isRefresh) {
        CommonUtils.hideKeyboard(searchButton);
        String name = specialtyNameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            CommonUtils.showErrorTip(this, "请输入专业名称");
            return;
        }
        String limitCategory = wenTab.isSelected() ? "1" : "2";  //1文2理
        // Load-more steps by 12. For example, after the first page (offset 0), the next calls ask
        // for 12, then 24.
        final int offset = isRefresh ? 0 : pageOffset + 12;

        if (showLoading) {
            setLoading(true);
            showLoading = false;
        }
        // The major name is URL-encoded before being formatted into SPECIALTY_LINE_URL with the
        // province id, category and offset.
        String url = HttpUtils.formatUrl(AppConstants.SPECIALTY_LINE_URL, provinceId, limitCategory, URLEncoder.encode(name), offset);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String data) {
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
                SpecialtyListModel response = HttpUtils.fromJson(data, SpecialtyListModel.class);
                if (response == null) {
                    CommonUtils.showErrorTip(ToolSpecialtyActivity.this, R.string.info_json_error);
                } else {
                    // Only errcode "0" counts as success. A missing res returns without updating
                    // pageOffset or the list; other codes show the server's errmsg.
                    if ("0".equals(response.errcode)) {
                        //检查返回结果格式
                        if (response.res == null) {
                            return;
                        }
                        pageOffset = offset;
                        showResults(response, isRefresh);
                    } else {
                        CommonUtils.showErrorTip(ToolSpecialtyActivity.this, response.errmsg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(toString());
    }

    /**
     * On refresh, an empty list shows the empty view and sets noMoreData. On load-more, an empty
     * list goes to the append branch, adds no rows and still scrolls.
     */
    private void showResults(SpecialtyListModel response, boolean isRefresh) {
        if (AppUtils.isCollectionEmpty(response.res.list) && isRefresh) {
            noMoreData = true;
            listHeader.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (isRefresh) {
                // A refresh removes the old rows and items and clears noMoreData before the new
                // page is added.
                listLayout.removeAllViews(); //清空上一次结果
                specialtyItems.clear();
                noMoreData = false;
            }

            listLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            swipeLayout.setOnLoadMoreListener(this);
            listHeader.setVisibility(View.VISIBLE);
            specialtyItems.addAll(response.res.list);

            int length = response.res.list.size();
            for (int position = 0; position < length; position++) {
                final SpecialtyListModel.ToolSpecialtyItemModel result = response.res.list.get(position);
                View itemView = View.inflate(getApplicationContext(), R.layout.view_tool_specialty_item, null);
                TextView yearView = (TextView) itemView.findViewById(R.id.tvYear);
                TextView majorNameView = (TextView) itemView.findViewById(R.id.tvMajor_name);
                TextView uniNameView = (TextView) itemView.findViewById(R.id.tvUni_name);
                TextView batchView = (TextView) itemView.findViewById(R.id.tvBath);
                TextView avgView = (TextView) itemView.findViewById(R.id.tvAvg);
                yearView.setText(result.year);
                majorNameView.setText(result.major_name);
                uniNameView.setText(result.uni_name);
                batchView.setText(result.batch);
                avgView.setText(result.avg);
                majorNameView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        MobclickAgent.onEvent(getApplicationContext(),"major_detail");
                        Intent intent = new Intent(ToolSpecialtyActivity.this, MajorDetailActivity.class);
                        intent.putExtra("major_id", result.major_id);
                        ToolSpecialtyActivity.this.startActivity(intent);
                    }
                });
                uniNameView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        MobclickAgent.onEvent(getApplicationContext(),"college_detail");
                        Intent intent = new Intent(ToolSpecialtyActivity.this, SchoolInfoActivity.class);
                        intent.putExtra("UNI_ID_FLAG", result.uni_id);
                        ToolSpecialtyActivity.this.startActivity(intent);
                    }
                });
                // Row backgrounds alternate by the row's position within the page just received.
                if (position % 2 == 0) {
                    itemView.setBackgroundResource(R.color.tool_gkcf_luqu_singel);
                } else {
                    itemView.setBackgroundResource(R.color.color_e5e5e5);
                }
                listLayout.addView(itemView);
            }
            if (!isRefresh) {
                // After load-more, the view scrolls down 30 dp so the first new rows come into
                // view.
                scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() + AppUtils.dpToPx(30.0F));
            } else {
                // The total is parsed from a string and checked only after a refresh. For example,
                // a total of 8 with 8 rows on the first page sets noMoreData; load-more pages
                // never compare with the total.
                int totalCover = Integer.parseInt(response.res.total);
                if (specialtyItems.size() >= totalCover) {
                    noMoreData = true;
                }
            }
        }
    }

    /**
     * Called by EventBus when SelectAreaActivity posts a new area. It updates the province id and
     * label but does not run a new search.
     */
    public void onEvent(OnSelectAreaChangedEvent event) {
        provinceId = event.areaID;
        selectAreaView.setText(event.areaName);
    }

    @Override
    public void onLoadMore() {
        // Once noMoreData is set, the load-more indicator is stopped and no request is made.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            searchSpecialties(false);
        }
    }

    @Override
    public void onRefresh() {
        // Re-runs the search from offset 0 only when CommonUtils.checkNetworkAndStopRefresh
        // returns true.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            searchSpecialties(true);
        }
    }
}
