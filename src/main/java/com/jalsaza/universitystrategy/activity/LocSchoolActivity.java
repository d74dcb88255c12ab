/*
 * Lets the user pick a school near a given point by running an AMap POI search around the latitude
 * and longitude passed in the intent and listing the results. Tapping a result posts an
 * OnEdiSchoolEvent with the POI's id and title, then goes back. The search icon opens
 * LocSeachActivity for a keyword search; that screen posts "finishLocSchool", which closes this
 * one through onEvent.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.PoiSearchAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.constants.DefaultLocation;
import com.jalsaza.universitystrategy.model.EventBusModel.OnEdiSchoolEvent;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.jalsaza.universitystrategy.utils.PermissionManager;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.StatusBarUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LocSchoolActivity extends BaseLoadActivity implements View.OnClickListener, Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener, PoiSearchAdapter.OnPoiClickListener {
    /**
     * Shared with the adapter and replaced by each non-null search result.
     */
    private List<PoiItem> poiItems;
    private LinearLayout resultLayout;
    private TextView emptyView;
    private PoiSearchAdapter adapter;

    @Override
    protected void initData() {
        setSwipeBackEnable(false);
        StatusBarUtil.applyStatusBar(this, true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_locschool;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Missing extras default to 0.
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        poiItems = new ArrayList<>();
        actionBars.reset();
        actionBars.setLeftImgBack(this);
        actionBars.setTitleText("选择学校");
        ImageView imageView = actionBars.getRightImage();
        imageView.setImageResource(R.drawable.icon_loc_search);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        resultLayout = (LinearLayout) findViewById(R.id.ll_seachresutl);
        emptyView = (TextView) findViewById(R.id.tv_no_data);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(1, CommonUtils.getAppColor(R.color.line)));
        adapter = new PoiSearchAdapter(this, poiItems);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The search runs only with location permission and when DefaultLocation.defaultLatitude
        // differs from -1.0, yet the search centre still comes from the intent extras. Otherwise a
        // warning snackbar and the empty view are shown.
        if (PermissionManager.getInstance().hasLocationPermission(this) && DefaultLocation.defaultLatitude != -1.0) {
            setLoading(true);
            searchPois("", latitude, longitude);
        } else {
            CommonUtils.showSnackbar(this, "无法获取定位权限，请检查设置!", PromptType.WARNING);
            showEmpty(true);
        }
    }

    protected void searchPois(String txt, double latitude, double longitude) {
        // Null or empty text becomes "", so the search uses no keyword.
        String keyWord = TextUtils.isEmpty(txt) ? "" : txt;
        // POIs of type 141202 within 5000 around the given point
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "141202", null);
        // A single request for up to 500 results from the first page; no further pages are
        // fetched.
        query.setPageSize(500);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 5000, true);
        poiSearch.setBound(searchBound);
        // Results arrive asynchronously in onPoiSearched, which also clears the loading indicator.
        poiSearch.searchPOIAsyn();
    }

    private void showEmpty(boolean isNull) {
        if (isNull) {
            emptyView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.right_image:
                startActivity(new Intent(this, LocSeachActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int errorCode) {
        setLoading(false);
        // A null result leaves the previous list as it was; only the loading indicator is cleared.
        if (poiResult != null) {
            ArrayList<PoiItem> pois = poiResult.getPois();
            if (poiItems != null) {
                poiItems.clear();
                // Each result replaces the whole list, and an empty one switches to the empty
                // view.
                if (!AppUtils.isCollectionEmpty(pois)) {
                    poiItems.addAll(pois);
                    showEmpty(false);
                } else {
                    showEmpty(true);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    @Override
    public void onGetInputtips(List<Tip> list, int i) {

    }

    /**
     * Finishes this screen when LocSeachActivity posts "finishLocSchool" after a tip is chosen.
     */
    public void onEvent(String type) {
        if (!TextUtils.isEmpty(type)) {
            if ("finishLocSchool".equals(type)) {
                finish();
            }
        }
    }

    @Override
    public void onPoiClick(PoiItem data) {
        // Taps with null data are ignored; otherwise the POI's id and title are sent as the chosen
        // school.
        if (data != null) {
            OnEdiSchoolEvent event = new OnEdiSchoolEvent();
            event.sch_id = data.getPoiId();
            event.sch_name = data.getTitle();
            EventBus.getDefault().post(event);
            onBackPressed();
        }
    }
}
