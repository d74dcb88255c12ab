/*
 * Lists majors for the chosen level (majorType 0 or 1, set by two tabs) or for one subject
 * category picked in a ViewMajorSelectIndex panel, and opens MajorDetailActivity for a tapped row.
 * Both loaders save a successful JSON response in InterfaceCacheDao under its request URL, and
 * when offline they read that entry back instead of requesting. showMajors refills the list that
 * the adapter shares. subjectPanelOpen tracks whether the category panel covers the results; while
 * it is true, the level tabs only update the panel's type and do not reload. hideResults hides
 * every result area, and each caller then shows again only the view it needs.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.MyInterface.OnMajorItemSelectListener;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorListInfoModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.widget.ViewMajorSelectIndex;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 专业查询
 */
public class MajorQueryActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnMajorItemSelectListener {

    private TextView majorNameSelect;//显示一级学科点击时的名称
    private TextView benTab, zhuanTab, recommendTab;//选项卡
    private ListView majorListView;
    private ViewMajorSelectIndex subjectSelectIndex;//选择学科的区域
    private View emptyView;
    private LinearLayout detailLayout;//包裹推荐的区域，清空的时候 影藏
    private ImageView arrowImage;//选择区域的箭头
    /**
     * The same list instance is handed to MajorListAdapter, so it is changed in place and never
     * reassigned. Item clicks index it directly by position.
     */
    private ArrayList<MajorListInfoModel.MajorListBasicInfoModel> majorList;
    private MajorListAdapter majorAdapter;
    /**
     * True while the category panel is shown. The level tabs skip reloading while it is true, and
     * toggleSubjectPanel flips it.
     */
    private boolean subjectPanelOpen;//是否展开了选择学科区域
    //本科 0 ,专科 1
    private int majorType = 0;

    @Override
    protected void initData() {
        // Hides the base activity's action bar; this layout has its own close button, tabs and
        // search button.
        setActionBarEnabled(false);
        setActionBarVisible(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        majorNameSelect = (TextView) findViewById(R.id.major_name_select);
        benTab = (TextView) findViewById(R.id.tvBen);
        // The default tab matches majorType's initial value of 0.
        benTab.setSelected(true);//默认选择本科
        majorListView = (ListView) findViewById(R.id.lvMajorList);
        zhuanTab = (TextView) findViewById(R.id.tvZhuan);
        findViewById(R.id.ivSeach).setOnClickListener(this);//搜索
        recommendTab = (TextView) findViewById(R.id.tvRecommend);
        findViewById(R.id.ll_selectSubject).setOnClickListener(this);
        subjectSelectIndex = (ViewMajorSelectIndex) findViewById(R.id.subjectSelectArea);
        subjectSelectIndex.setOnMajorSelectItemListener(this);
        emptyView = findViewById(R.id.major_query_empty);
        detailLayout = (LinearLayout) findViewById(R.id.major_query_detail);
        arrowImage = (ImageView) findViewById(R.id.img_arrow_seleceArea);
        //监听事件
        benTab.setOnClickListener(this);
        zhuanTab.setOnClickListener(this);
        recommendTab.setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
        majorList = new ArrayList<>();
        majorAdapter = new MajorListAdapter(majorList);
        majorListView.setAdapter(majorAdapter);
        majorListView.setOnItemClickListener(this);
        // Sets the starting state: panel closed, title text and colors reset. The first list for
        // level 0 then loads.
        resetFilterUi();//状态初始化

        loadMajors();
    }

    /**
     * Requests the major list for majorType. When offline, it falls back to
     * the cache entry under the same URL.
     */
    private void loadMajors() {
        // The URL contains only majorType, so each level has its own cache entry.
        final String interfaceUrl = HttpUtils.formatUrl(AppConstants.MAJOR_LIST_URL, majorType);
        if (!AppUtils.isNetworkConnected()) {
            loadMajorsFromCache(interfaceUrl);
        } else {
            HttpUtils.getInstance().request(interfaceUrl, new ResponseListener() {
                @Override
                public void onResponse(String s) {
                    // The loading state is cleared on both the response and the error path.
                    setLoading(false);

                    MajorListInfoModel model = HttpUtils.fromJson(s, MajorListInfoModel.class);
                    if (model == null) {
                        CommonUtils.showErrorTip(MajorQueryActivity.this, R.string.info_json_error);
                    } else {
                        // An errcode other than "0" shows errmsg; that response is neither cached
                        // nor shown, and the current list stays. Only successful responses are
                        // cached.
                        if (!model.errcode.equals("0")) {
                            CommonUtils.showErrorTip(MajorQueryActivity.this, model.errmsg);
                        } else {
                            InterfaceCacheDao.getInstance().saveJson(interfaceUrl, s);
                            showMajors(model);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    setLoading(false);
                }
            }).setTag(toString());
        }
    }

    /**
     * Returns the filter header to its default: recommend highlighted, category title reset, panel
     * closed with its arrow restored. Used at start-up and whenever the full level list is shown
     * again.
     */
    private void resetFilterUi() {
        recommendTab.setTextColor(getResources().getColor(R.color.major_seach_recommend_select));
        majorNameSelect.setText("学科门类");
        majorNameSelect.setTextColor(getResources().getColor(R.color.color_333333));
        subjectSelectIndex.setVisibility(View.GONE);//收起学科区域
        arrowImage.setImageResource(R.drawable.selector_major_query_index);//箭头恢复
        subjectPanelOpen = false;//学科装态收起
    }

    @Override
    public int setContentView() {
        return R.layout.activity_majorquery;
    }


    /**
     * 选择了具体的一级学科
     *
     * @param level0Title   级别名字
     * @param categoryId    发送给服务器的id
     */
    @Override
    public void onMajorItemSelect(int level0, String level0Title, String categoryId, int subjectPoListType) {
        //设置名字
        majorNameSelect.setText(level0Title);
        //设置文本选中颜色
        majorNameSelect.setTextColor(getResources().getColor(R.color.major_seach_recommend_select));
        //设置推荐文字换回原色
        recommendTab.setTextColor(getResources().getColor(R.color.color_333333));
        //show出 专业查询列表 的 listview
        majorListView.setVisibility(View.VISIBLE);

        //收起学科门类 面板 恢复设置学科门类未选中时的状态
        subjectSelectIndex.setVisibility(View.GONE);
        // Closes the panel with the same steps as resetFilterUi, done by hand because that method
        // would overwrite the category title and colors just set.
        arrowImage.setImageResource(R.drawable.selector_major_query_index);
        subjectPanelOpen = false;

        //请求网络
        requestMajorsByCategory(categoryId);
    }
    //通过类型获取专业列表
    private void requestMajorsByCategory(String category) {
        // The URL, and so the cache key, depends only on the category id.
        final String reqUrl = HttpUtils.formatUrl(AppConstants.MAJOR_LIST_BY_CATEGORY_URL, category);
        if (!AppUtils.isNetworkConnected()) {
            loadMajorsFromCache(reqUrl);
        } else {
            // Unlike loadMajors, this path turns the loading state on before the request and shows
            // a connection-failure tip on error.
            setLoading(true);
            HttpUtils.getInstance().request(reqUrl, new ResponseListener() {
                @Override
                public void onResponse(String s) {
                    setLoading(false);
                    MajorListInfoModel model = HttpUtils.fromJson(s, MajorListInfoModel.class);
                    if (model == null) {
                        CommonUtils.showErrorTip(MajorQueryActivity.this, R.string.info_json_error);
                    } else {
                        if (!model.errcode.equals("0")) {
                            CommonUtils.showErrorTip(MajorQueryActivity.this, model.errmsg);
                        } else {
                            //首先缓存到本地
                            InterfaceCacheDao.getInstance().saveJson(reqUrl, s);
                            showMajors(model);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    setLoading(false);
                    CommonUtils.showErrorTip(MajorQueryActivity.this, R.string.connect_server_fail);
                }
            }).setTag(toString());
        }
    }

    /**
     * Replaces the contents of the shared list and reads model.res.major_list, so model and res
     * must be non-null. An empty result hides every result area and shows only emptyView; a
     * non-empty one keeps the visibility the caller set.
     */
    private void showMajors(MajorListInfoModel model) {
        majorList.clear();//清空之前的数据
        majorList.addAll(model.res.major_list);
        majorAdapter.notifyDataSetChanged();
        if (majorList.size() < 1) {
            hideResults();//影藏选择的结果
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideResults() {
        detailLayout.setVisibility(View.GONE);
        majorListView.setVisibility(View.GONE);
        subjectSelectIndex.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose://退出
                onBackPressed();
                break;
            case R.id.tvBen://本科
                // majorType changes first, so loadMajors below requests the new level. With the
                // panel open, only the panel's type changes and the list is not reloaded.
                selectBenTab();
                if (!subjectPanelOpen) {
                    //选择了本科列表
                    hideResults();
                    majorListView.setVisibility(View.VISIBLE);
                    //恢复  选择学科门类的初始状态
                    resetFilterUi();
                    //加载数据  显示  源main
                    loadMajors();
                }
                //默认选择的是本科的，
                if (subjectSelectIndex != null)
                    subjectSelectIndex.setMajorType(0);
                break;
            case R.id.tvZhuan://专科
                selectZhuanTab();
                if (!subjectPanelOpen) {
                    hideResults();
                    majorListView.setVisibility(View.VISIBLE);
                    //恢复  选择学科门类的初始状态
                    resetFilterUi();
                    //加载数据  显示  源main
                    loadMajors();
                }
                //专科
                if (subjectSelectIndex != null)
                    subjectSelectIndex.setMajorType(1);

                break;
            case R.id.ivSeach://去搜索
                openSearch();
                break;
            case R.id.ll_selectSubject:
                toggleSubjectPanel();
                break;
            case R.id.tvRecommend://获取源布局
                // Recommend always reloads the level list with the current majorType and closes
                // the panel, whatever subjectPanelOpen is.
                hideResults();
                majorListView.setVisibility(View.VISIBLE);
                //恢复  选择学科门类的初始状态
                resetFilterUi();
                //加载数据  显示  源main
                loadMajors();
                break;
        }
    }

    /**
     * The chosen tab gets white text and the other 0xff48c8f7. majorType is set here, before any
     * reload reads it.
     */
    private void selectBenTab() {
        majorType = 0;
        benTab.setSelected(true);
        zhuanTab.setSelected(false);
        benTab.setTextColor(Color.WHITE);
        zhuanTab.setTextColor(0xff48c8f7);
    }

    private void selectZhuanTab() {
        majorType = 1;
        benTab.setSelected(false);
        zhuanTab.setSelected(true);
        benTab.setTextColor(0xff48c8f7);
        zhuanTab.setTextColor(Color.WHITE);
    }

    /**
     * 去搜索View
     */
    private void openSearch() {
        Intent intent = new Intent(this, MajorQueryListActivity.class);
        startActivity(intent);
    }

    /**
     * Both branches start with hideResults. Opening then shows only the panel; closing shows only
     * the list, without reloading it.
     */
    private void toggleSubjectPanel() {
        if (subjectSelectIndex == null || arrowImage == null) {
            return;
        }
        if (!subjectPanelOpen) {
            hideResults();//先全部影藏留首部在面板下面然后打开自身
            //显示学科门类面板
            subjectSelectIndex.setVisibility(View.VISIBLE);
            //改变箭头显示状态 即改变当前状态图标
            arrowImage.setImageResource(R.drawable.major_index_selected);
            subjectPanelOpen = true;
        } else {
            hideResults();//影藏除头部以下全部

            arrowImage.setImageResource(R.drawable.selector_major_query_index);
            subjectPanelOpen = false;
            //显示数据
            majorListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offline fallback shared by both loaders. A cached entry is parsed and shown. With no entry,
     * the list is cleared and only emptyView stays visible.
     */
    private void loadMajorsFromCache(String reqUrl) {
        String backupJson = InterfaceCacheDao.getInstance().getJson(reqUrl);
        if (!TextUtils.isEmpty(backupJson)) {
            MajorListInfoModel model = HttpUtils.fromJson(backupJson, MajorListInfoModel.class);
            showMajors(model);
        } else {
            if (majorAdapter != null) {
                majorList.clear();
                majorAdapter.notifyDataSetChanged();
                hideResults();
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    //点击事件
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // position indexes majorList directly, because the adapter wraps the same list. A null
        // item, or one with an empty major_id, opens nothing.
        if (majorListView != null && majorListView.getChildCount() > 0 && majorList.get(position) != null) {
            String majorId = majorList.get(position).major_id;
            if (!TextUtils.isEmpty(majorId)) {
                MobclickAgent.onEvent(this.getApplicationContext(), "major_detail");
                // The id goes under "major_id", the extra that MajorDetailActivity reads in
                // onCreate.
                startActivity(new Intent(this, MajorDetailActivity.class).putExtra("major_id", majorId));
            }
        }
    }

    /**
     * Holds the activity's list by reference, so notifyDataSetChanged after editing majorList is
     * enough to refresh the rows.
     */
    private static class MajorListAdapter extends BaseAdapter {
        private ArrayList<MajorListInfoModel.MajorListBasicInfoModel> majors;

        MajorListAdapter(ArrayList<MajorListInfoModel.MajorListBasicInfoModel> majors) {
            this.majors = majors;
        }

        @Override
        public int getCount() {
            return majors == null ? 0 : majors.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position, not the model; code that needs the model reads
            // majorList instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MajorListViewHolder holder;
            // Rows are inflated once and then reused. The holder stored in the view's tag avoids
            // repeating the findViewById calls.
            if (convertView == null) {
                holder = new MajorListViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_majorlist_item,
                        parent, false);
                holder.titleText = (TextView) convertView.findViewById(R.id.major_list_title);
                holder.rankText = (TextView) convertView.findViewById(R.id.major_rank_employment);
                holder.salaryText = (TextView) convertView.findViewById(R.id.major_average_salary);
                convertView.setTag(holder);
            } else {
                holder = (MajorListViewHolder) convertView.getTag();
            }
            MajorListInfoModel.MajorListBasicInfoModel major = majors.get(position);
            // A null entry blanks all three fields, so a recycled row does not keep the previous
            // major's text.
            if (major == null) {
                holder.titleText.setText("");
                holder.rankText.setText("");
                holder.salaryText.setText("");
            } else {
                holder.titleText.setText(major.major_name);
                holder.rankText.setText(major.employ_rank);
                holder.salaryText.setText(major.salary_avg);
            }
            return convertView;
        }

        class MajorListViewHolder {
            TextView titleText, rankText, salaryText;
        }
    }
}
