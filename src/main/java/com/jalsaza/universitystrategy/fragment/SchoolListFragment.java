/*
 * Lists schools matching a major name in an ObservableListView, with a transparent header row as
 * tall as the flexible header image, and pages through the school search results. search stores
 * the keyword and starts a fresh load. loadSchools builds the paged URL and fetches it; when
 * offline on a first page it falls back to the cached JSON for the same URL. parseSchools then
 * appends valid entries to the list the adapter shares. pageOffset advances by PAGE_SIZE before
 * each further page and moves back when that page fails. Scroll offsets move the background view
 * and are reported to the hosting MajorDetailActivity.
 */
package com.jalsaza.universitystrategy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.MajorDetailActivity;
import com.jalsaza.universitystrategy.activity.SchoolInfoActivity;
import com.jalsaza.universitystrategy.adapter.AcademyAdapter;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.QueryAademyBaseModel;
import com.jalsaza.universitystrategy.model.interfaceModel.QueryAademyModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.ViewUtils;
import com.jalsaza.universitystrategy.widget.DrawableCenterTextView;
import com.jalsaza.universitystrategy.widget.ObservableListView;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SchoolListFragment extends BaseScrollFragment<ObservableListView> implements View.OnClickListener, AdapterView.OnItemClickListener, OnLoadMoreListener {

    private ObservableListView listView;
    private SwipeToLoadLayout swipeLayout;
    private ArrayList<QueryAademyBaseModel> schools;
    private String keyword;
    private AcademyAdapter adapter;
    /**
     * Set when a page comes back empty, after which onLoadMore stops requesting.
     */
    private boolean noMoreData;
    /**
     * Start index of the last requested page, 0 for the first page.
     */
    private int pageOffset;
    private DrawableCenterTextView emptyView;
    /**
     * Pixel height of the transparent list header, also used to restore the scroll offset.
     */
    private int headerHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list and adapter survive view recreation, so earlier results reappear in the new
        // list.
        if (schools == null) {
            schools = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new AcademyAdapter(getActivity(), schools);
        }

        View view = inflater.inflate(R.layout.fragment_major0021, container, false);
        bindViews(view);
        initData();
        // Must be read before initAdapter, which sizes the header row with it.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        //头部适应处理
        initAdapter();
        listView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));
        listView.setOnItemClickListener(this);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_SCROLL_Y)) {
            final int scrollY = args.getInt(ARG_SCROLL_Y, 0);
            ViewUtils.runAfterLayout(listView, new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // Only the remainder within one header height is restored, with row 0 at the
                    // top. With headerHeight 300 and a saved 450, the header is placed 150 px
                    // above the top.
                    int offset = scrollY % headerHeight;
                    listView.setSelectionFromTop(0, -offset);
                }
            });
            updateScrollPosition(scrollY, view);
        } else {
            updateScrollPosition(0, view);
        }
        listView.setScrollViewCallbacks(this);
        return view;
    }

    @Override
    public void scrollContentTo(int scrollY, int scrollHeight) {
        View root = getView();
        if (root != null) {
            final ObservableListView list = (ObservableListView) root.findViewById(R.id.scroll);
            if (list != null) {
                int firstVisible = 0;
                // Nothing happens until the list has at least one child to measure.
                View charView = list.getChildAt(firstVisible);
                if (charView != null) {
                    // When the offset exceeds scrollHeight, it is split into whole rows plus a
                    // remainder using the first child's height. For example, scrollY 250, row
                    // height 100 and scrollHeight 200 select row 2 with its top 50 px above the
                    // list. Otherwise row 0 is shifted by the full offset.
                    if (scrollHeight < scrollY) {
                        int height = charView.getHeight();
                        firstVisible = scrollY / height;
                        scrollY = scrollY % height;
                    }
                    list.setSelectionFromTop(firstVisible, -scrollY);
                }
            }
        }
    }

    private void initAdapter() {
        // The header is a transparent, clickable row the height of the flexible image. It sits at
        // list position 0, which onItemClick subtracts.
        TextView headerView = new TextView(getActivity());
        headerView.setBackgroundColor(Color.parseColor("#00000000"));
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        headerView.setClickable(true);
        try {
            listView.removeHeaderView(headerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            listView.addHeaderView(headerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void updateScrollPosition(int scrollY, View root) {
        int parallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        // The background moves up with the scroll but stops at 0. With a 300 px image, scrollY 120
        // gives 180 and scrollY 400 gives 0.
        com.nineoldandroids.view.ViewHelper.setTranslationY(root.findViewById(R.id.list_background), Math.max(0, parallaxImageHeight + -scrollY));
        MajorDetailActivity activity = (MajorDetailActivity) getActivity();
        if (activity != null) {
            activity.onScrollChanged(scrollY, (ObservableListView) root.findViewById(R.id.scroll));
        }
    }

    private void bindViews(View root) {
        listView = (ObservableListView) root.findViewById(R.id.scroll);
        swipeLayout = (SwipeToLoadLayout) root.findViewById(R.id.swipe_load_layout);
        emptyView = (DrawableCenterTextView) root.findViewById(R.id.rlEmpty);
        // Pull-to-refresh stays off. Load-more stays off until a full first page arrives.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnLoadMoreListener(this);
        root.findViewById(R.id.ivBack).setOnClickListener(this);
    }

    private void initData() {
    }

    public void search(String majorName) {
        // Blank names are ignored. Without an attached activity the keyword is stored but nothing
        // loads.
        if (!TextUtils.isEmpty(majorName)) {
            this.keyword = majorName;
            if (getActivity() != null) {
                loadSchools(true);
            }
        }
    }

    private void loadSchools(final boolean refresh) {
        if (schools == null) {
            schools = new ArrayList<>();
        }
        // A refresh empties the shared list and notifies the adapter at once, so old rows
        // disappear before the response arrives.
        if (refresh) {
            schools.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Further pages advance by PAGE_SIZE, so a size of 20 gives 0, then 20, then 40. Each
        // failure path below subtracts it again, so the next attempt asks for the same page.
        pageOffset = refresh ? 0 : pageOffset + AppConstants.PAGE_SIZE;
        // The URL carries the keyword, offset and user id with its computed token, so each page is
        // cached under its own URL.
        final String url = HttpUtils.buildUrl(AppConstants.SCHOOL_SEARCH_URL, keyword, pageOffset, SpUtils.getUserInfo().user_id, AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
        // When offline, a first page falls back to the cached response for the same URL. A further
        // page is undone and an error tip is shown.
        if (!AppUtils.isNetworkConnected()) {
            swipeLayout.setLoadingMore(false);
            if (refresh) {
                loadCachedSchools(url, true);
            } else {
                pageOffset -= AppConstants.PAGE_SIZE;
                CommonUtils.showErrorTip(getActivity(), R.string.has_no_network);
            }
            return;
        }
        HttpUtils.getInstance().get(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                swipeLayout.setLoadingMore(false);
                // The raw response is stored under the URL before parsing, so the offline path can
                // replay it.
                InterfaceCacheDao.getInstance().saveJson(url, response);
                parseSchools(response, refresh);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (!refresh) {
                    pageOffset -= AppConstants.PAGE_SIZE;
                }
                swipeLayout.setLoadingMore(false);
                CommonUtils.showErrorTip(getActivity(), R.string.connect_server_fail);
            }
        }).setTag(toString());
    }

    /**
     * Shared by the network and cache paths. Unparsable JSON or a nonzero errcode shows a tip and,
     * for further pages, moves the offset back.
     */
    private void parseSchools(final String response, boolean refresh) {
        QueryAademyModel schoolsModel = HttpUtils.parseJson(response, QueryAademyModel.class);
        if (schoolsModel == null || schoolsModel.res == null) {
            if (!refresh) {
                pageOffset -= AppConstants.PAGE_SIZE;
            }
            CommonUtils.showErrorTip(getActivity(), R.string.info_json_error);
            return;
        }
        if (!"0".equals(schoolsModel.errcode)) {
            if (!refresh) {
                pageOffset -= AppConstants.PAGE_SIZE;
            }
            CommonUtils.showErrorTip(getActivity(), schoolsModel.errmsg);
            return;
        }
        // An empty page ends paging. On a first page it swaps the list for the empty view; on a
        // later page it only shows a no-more snackbar.
        if (AppUtils.isCollectionEmpty(schoolsModel.res.school_list)) {
            noMoreData = true;
            if (refresh) {
                emptyView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
            } else {
                CommonUtils.showSnackbar(getActivity(), R.string.info_nomore_string, PromptType.WARNING);
            }
            return;
        }

        noMoreData = false;
        if (refresh) {
            schools.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (AppUtils.isCollectionEmpty(schoolsModel.res.school_list)) {
                emptyView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);
            }
            // Load-more is enabled only when the first page is full, since a shorter page means
            // there are no more results.
            if (schoolsModel.res.school_list.size() >= AppConstants.PAGE_SIZE) {
                swipeLayout.setLoadMoreEnabled(true);
            } else {
                swipeLayout.setLoadMoreEnabled(false);
            }
        }
        for (QueryAademyBaseModel school : schoolsModel.res.school_list) {
            // Entries without uni_id or uni_name are skipped, so the list may hold fewer rows than
            // the server sent.
            if (school != null && !TextUtils.isEmpty(school.uni_id) && !TextUtils.isEmpty(school.uni_name)) {
                schools.add(school);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * When no cache exists for the URL, nothing changes and the list keeps its cleared state.
     */
    private void loadCachedSchools(String url, boolean refresh) {
        String json = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(json)) {
            parseSchools(json, refresh);
        }
    }

    @Override
    public void onLoadMore() {
        // Refusing also clears the layout's loading state, so it does not stay in load-more mode.
        if (!AppUtils.isNetworkConnected() || noMoreData) {
            swipeLayout.setLoadingMore(false);
            return;
        }
        loadSchools(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row, so list positions shift down by one. The header and any
        // out-of-range position are ignored.
        position--;
        if (position < 0 || position >= schools.size()) {
            return;
        }
        // Records a college_detail analytics event before opening the school page keyed by uni_id.
        MobclickAgent.onEvent(getActivity(), "college_detail");
        QueryAademyBaseModel model = schools.get(position);
        Intent intent = new Intent(getActivity(), SchoolInfoActivity.class);
        intent.putExtra("UNI_ID_FLAG", model.uni_id);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
}
