/*
 * Shows a paged grid of student entries for one school and one tab type, fetching further batches
 * when the user pulls up to load more. createView must run before init, because init, its response
 * callback and onItemClick all use the layout, the grid and the items list it sets up. Each init
 * call requests one batch; showPage appends it to items, and loadedCount then follows the list
 * size. The adapter is built once over that same list and is afterwards only notified. Once the
 * server reports there is no more data, noMoreData makes onLoadMore stop the spinner instead of
 * requesting again.
 */
package com.jalsaza.universitystrategy.essay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.SchBeautifulInfoActivity;
import com.jalsaza.universitystrategy.adapter.SchoolBeautifulAdapter;
import com.jalsaza.universitystrategy.base.BasePresenter;
import com.jalsaza.universitystrategy.model.interfaceModel.EverydayListResModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生风采列表。
 */
public class SchoolBeautifulListPage extends BasePresenter implements AdapterView.OnItemClickListener, OnLoadMoreListener {
    private GridView gridView;
    private SwipeToLoadLayout swipeLayout;
    private SchoolBeautifulAdapter adapter;
    private List<EverydayListResModel.EverydayInfo> items;
    /**
     * Checked against "0" and "1" in init, together with the pager's current item, to decide
     * whether a request is sent.
     */
    private final String tabType;
    /**
     * Set only when a successful reply carries the no-more-data message, and never cleared, so
     * later pulls just stop the spinner.
     */
    private boolean noMoreData;
    private String schoolId;
    /**
     * Read only in init, to skip the request while the pager shows the page that does not match
     * this tab type.
     */
    private final ViewPager tabPager;

    public SchoolBeautifulListPage(Activity activity, String schoolId,String type,ViewPager tabPager) {
        super(activity);
        this.schoolId=schoolId;
        this.tabType=type;
        this.tabPager=tabPager;
    }
    @Override
    public void createView(ViewGroup parent) {
        view = View.inflate(activity, R.layout.activity_schoolinfo_beautifullist1, null);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        gridView = (GridView) view.findViewById(R.id.swipe_target);

        // Only pull-up loading is used; pull-down refresh stays off.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setOnLoadMoreListener(this);
        items = new ArrayList<>();
    }

    @Override
    public void init() {
        // No request is sent when the type is "0" and pager item 1 is showing, or the type is "1"
        // and item 0 is showing. For example, type "0" with item 0 current does load, and any
        // other type always loads.
        if (!(("0".equals(tabType) && tabPager.getCurrentItem() == 1) || ("1".equals(tabType) && tabPager.getCurrentItem() == 0))) {
            // loadedCount is 0 on the first call and items.size() after each batch, so each
            // request carries the number of entries already held.
            String url = HttpUtils.formatUrl(AppConstants.SCHOOL_HUACAO_URL, schoolId, tabType, loadedCount);
            HttpUtils.getInstance().request(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The spinner is stopped before the reply is parsed, so it stops on every
                    // outcome below.
                    swipeLayout.setLoadingMore(false);
                    EverydayListResModel model = HttpUtils.parseJson(response, EverydayListResModel.class);
                    if (model == null) {
                        CommonUtils.showErrorTip(activity, R.string.info_json_error);
                    } else  if (!"0".equals(model.errcode)) {
                        CommonUtils.showErrorTip(activity, model.errmsg);
                    } else  if (CommonUtils.getAppString(R.string.no_more_data_for_beautiful).equals(model.errmsg)) {
                        CommonUtils.showSnackbar(activity, "没有更多数据！", PromptType.WARNING);
                        noMoreData = true;
                    } else {
                        showPage(model);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    swipeLayout.setLoadingMore(false);
                    CommonUtils.showErrorTip(activity, R.string.connect_server_fail);
                }
            }).setTag(toString());
        }

    }

    /**
     * Number of entries held; reassigned from items.size() after each batch and compared with the
     * server total.
     */
    int loadedCount = 0;

    private void showPage(EverydayListResModel model) {
        // When the count already equals the server's total, for example 40 held and total "40",
        // load-more is switched off. A total that is not a number makes parseInt throw.
        if (loadedCount == Integer.parseInt(model.res.total)) {
            CommonUtils.showSnackbar(activity, R.string.info_nomore_string, PromptType.WARNING);
            swipeLayout.setLoadMoreEnabled(false);
        } else {
            if (model.res.list.size() > 0)
                items.addAll(model.res.list);
            // Taken from the list size rather than summed, so it always matches what the grid
            // shows.
            loadedCount = items.size();

            // The first batch creates the adapter and click listener, even if that batch is empty;
            // later batches only refresh it.
            if (adapter == null) {
                adapter = new SchoolBeautifulAdapter(items);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(this);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadMore() {
        if(noMoreData){
            swipeLayout.setLoadingMore(false);
        }else {
            init();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, because the adapter was built over this same list.
        activity.startActivity(new Intent(activity, SchBeautifulInfoActivity.class)
                .putExtra("STUDENT_IMAGE_URL_FLAG", items.get(position).img_url));
    }

}
