/*
 * Shows exam score lookup details for one province: a publish date, a day count, web and phone
 * ways to check scores, and a table of admission time ranges by batch. The province starts as the
 * user's saved default. loadScores fetches JSON for it, and bindSearchResult rebuilds the views
 * from the parsed model on each success. Tapping the area label opens SelectAreaActivity; the new
 * choice comes back as an EventBus OnSelectAreaChangedEvent, which updates provId and reloads.
 * Taps on the default link and phone act only after a response with those entries has arrived.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectAreaChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.AstSearchResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.DrawableCenterTextView;

/**
 * @类描述：高考查分
 */
public class AstScoreSearch extends BaseLoadActivity implements View.OnClickListener {
    private TextView publishDateView, lastDayView, urlSearchView, phoneSearchView;
    private DrawableCenterTextView selectAreaView;
    private LinearLayout otherSearchContainer, luquListContainer;
    private TextView yearTitleView;
    private RelativeLayout emptyView;
    private ScrollView scrollView;
    private ImageView backTopView;
    /**
     * Passed to HttpUtils.formatUrl for each load, and to SelectAreaActivity as the current
     * selection.
     */
    private int provId;// 省份id
    /**
     * Random number in [0, 1), drawn once in initData and sent to SelectAreaActivity with every
     * area request.
     */
    private double fromLongFlag;
    private UserInfoModelNew userInfo;
    /**
     * Last parsed response. onClick reads it for the default link and phone, so taps before a load
     * do nothing.
     */
    private AstSearchResModel searchResult;

    @Override
    protected void initData() {
        fromLongFlag = Math.random();
        setActionBarEnabled(true);
        userInfo = SpUtils.getUserInfo();
        // The saved default province id is a string. If it does not parse as an integer, parseInt
        // throws NumberFormatException here.
        provId = Integer.parseInt(userInfo.getDefaultProvID());
        // Registration is what lets onEvent receive the area picker's choice.
        EventBus.getDefault().register(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_astscore_search;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        publishDateView = (TextView) findViewById(R.id.tvPublish_date);
        lastDayView = (TextView) findViewById(R.id.tvLastday);
        selectAreaView = (DrawableCenterTextView) findViewById(R.id.tvSelectArea);
        otherSearchContainer = (LinearLayout) findViewById(R.id.llOtherSearch);
        yearTitleView = (TextView) findViewById(R.id.tvYearTitle);
        luquListContainer = (LinearLayout) findViewById(R.id.llLuquList);
        emptyView = (RelativeLayout) findViewById(R.id.rlEmpty);
        scrollView = (ScrollView) findViewById(R.id.svData);
        backTopView = (ImageView) findViewById(R.id.ivBackTop);
        urlSearchView = (TextView) findViewById(R.id.tvUrlSearch);
        phoneSearchView = (TextView) findViewById(R.id.tvPhoneSearch);
        setupListeners();
    }

    private void setupListeners() {
        actionBars.setTitle("高考查分");
        actionBars.setLeftImgBack(this);
        backTopView.setOnClickListener(this);
        urlSearchView.setOnClickListener(this);
        phoneSearchView.setOnClickListener(this);
        selectAreaView.setOnClickListener(this);
        // During a drag, the back-to-top button shows once the scroll offset reaches 10 px and
        // hides below that. Returning false lets the ScrollView still handle the touch.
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
        selectAreaView.setText(userInfo.getDefaultProvName());
        // The first load uses the default province read in initData.
        loadScores();
    }

    //网络获取数据
    protected void loadScores() {
        String url = HttpUtils.formatUrl(AppConstants.AST_SCORE_SEARCH_URL, provId);
        // The loading state stays on until one of the two callbacks turns it off.
        setLoading(true);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                searchResult = HttpUtils.fromJson(response, AstSearchResModel.class);
                // A parse failure or a missing res stops here with a generic JSON tip. Otherwise
                // errcode "0" means success, and any other value shows the server's errmsg.
                if (searchResult == null || searchResult.res == null) {
                    CommonUtils.showErrorTip(AstScoreSearch.this, R.string.info_json_error);
                    return;
                }
                if (!"0".equals(searchResult.errcode)) {
                    CommonUtils.showErrorTip(AstScoreSearch.this, searchResult.errmsg);
                } else {//数据展现
                    bindSearchResult();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setLoading(false);
                CommonUtils.showErrorTip(AstScoreSearch.this, R.string.connect_server_fail);
            }
        }).setTag(toString());
    }

    private void bindSearchResult() {
        publishDateView.setText(searchResult.res.publish_date);
        lastDayView.setText(searchResult.res.lastday + "天");
        yearTitleView.setText(searchResult.res.year + " 高考录取时间");
        //是否展示网页查询入口
        urlSearchView.setVisibility(TextUtils.isEmpty(searchResult.res.default_url.way) ? View.GONE : View.VISIBLE);
        // The label is set from the response even when the link entry is hidden.
        urlSearchView.setText(searchResult.res.default_url.name);
        //是否展示电话查询入口
        phoneSearchView.setVisibility(TextUtils.isEmpty(searchResult.res.default_phone.way) ? View.GONE : View.VISIBLE);
        //移除旧的更多查询入口，根据实际情况设置查询入口内容
        otherSearchContainer.removeAllViews();
        // Each load builds these rows from scratch, so switching province leaves no rows from the
        // previous one.
        int otherSearchSize = searchResult.res.other_list.size();
        // One params object is shared by every added row.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = AppUtils.dpToPx(5.0F);
        for (int i = 0; i < otherSearchSize; i++) {
            final AstSearchResModel.ToolAstWayItem wayItem = searchResult.res.other_list.get(i);
            TextView search = new TextView(this);
            search.setLayoutParams(layoutParams);
            search.setGravity(Gravity.CENTER);
            search.setBackgroundColor(CommonUtils.getAppColor(R.color.text_bg_light_grey));
            search.setTextColor(CommonUtils.getAppColor(R.color.blue_00a1fc));
            search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            search.setPadding(padding, padding, padding, padding);
            // Type "1" is a web link labelled by its name. Type "2" is a phone number shown as
            // itself. Any other type still adds a styled row, with no text and no click action.
            if ("1".equals(wayItem.type)) {
                search.setText(wayItem.name);
                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUrl(wayItem.way);
                    }
                });
            } else if ("2".equals(wayItem.type)) {
                search.setText(wayItem.way);
                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialPhone(wayItem.way);
                    }
                });
            }
            otherSearchContainer.addView(search);
        }
        //重新设置录取时间相关数据
        luquListContainer.removeAllViews();
        int luquSize = searchResult.res.date_list.size();
        for (int i = 0; i < luquSize; i++) {
            AstSearchResModel.ToolAstLuquItem item = searchResult.res.date_list.get(i);
            View child = View.inflate(getApplicationContext(), R.layout.view_tool_astsearch_luqu_item, null);
            TextView shortTitle = (TextView) child.findViewById(R.id.tvPici);
            TextView longtitle = (TextView) child.findViewById(R.id.tvTitle);
            shortTitle.setText(item.batch);
            longtitle.setText(item.range);
            // Rows alternate colours: even indexes such as 0 and 2 get the first colour, and odd
            // ones get e5e5e5.
            if (i % 2 == 0) {
                child.setBackgroundResource(R.color.tool_gkcf_luqu_singel);
            } else {
                child.setBackgroundResource(R.color.color_e5e5e5);
            }
            luquListContainer.addView(child);
        }
        // With no dates, the list hides and the empty view shows instead.
        if (luquSize == 0) {
            luquListContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            luquListContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    //拨电
    private void dialPhone(String phone) {
        // ACTION_DIAL opens the dialer with tel:<number> filled in; it does not place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    //打开网页
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Uri.parse accepts any string. If no app handles the result, startActivity throws.
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSelectArea:
                startActivity(new Intent(this, SelectAreaActivity.class)
                        .putExtra("SELECT_AREA_SELECTID", provId)
                        .putExtra("SELECT_AREA_FROM_LONG_FLAG", fromLongFlag));
                break;
            case R.id.tvUrlSearch:
                // The guard makes taps before a successful load, or with no default link, do
                // nothing.
                if (searchResult != null && searchResult.res != null && !TextUtils.isEmpty(searchResult.res.default_url.way))
                    openUrl(searchResult.res.default_url.way);
                break;
            case R.id.tvPhoneSearch:
                if (searchResult != null && searchResult.res != null && !TextUtils.isEmpty(searchResult.res.default_phone.way))
                    dialPhone(searchResult.res.default_phone.way);
                break;
            case R.id.ivBackTop:
                // Hides the button at once, because the touch listener only updates it during a
                // drag.
                view.setVisibility(View.GONE);
                scrollView.scrollTo(0, 0);
                break;
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    //地区选择返回
    public void onEvent(OnSelectAreaChangedEvent event) {
        // EventBus calls this with the picker's choice. It updates the label and reloads data for
        // the new province.
        provId = event.areaID;
        selectAreaView.setText(event.areaName);
        loadScores();
    }
}
