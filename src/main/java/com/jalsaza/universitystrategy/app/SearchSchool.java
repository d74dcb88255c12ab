/*
 * Activity that searches for schools by keyword and shows the results in one shared ListView. Each
 * change to the keyword text runs a local lookup through CacheManager, shown by
 * cacheSearchSchoolAdapter. The search button, or a tap on a cached row, saves the keyword to
 * history and sends a network request. Its parsed result goes into the response field and is shown
 * by interFaceSearchSchoolAdapter. With optType 1, tapping a network result posts an
 * onSelectSchoolChangedEvent and closes the screen; otherwise it opens SchoolInfoActivity. The
 * three panels (llSearchHistory, lvSearchSchoolList, llEmpty) are shown and hidden by whichever
 * path ran last.
 */
package com.jalsaza.universitystrategy.app;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onSelectSchoolChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolIndexResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.CacheManager;
import com.jalsaza.universitystrategy.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import android.content.Intent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The inner adapters read this activity's fields directly instead of keeping copies, so
 * reassigning a field changes what they show the next time they are asked.
 */
public class SearchSchool extends mBaseActivity implements OnClickListener {

    LinearLayout llSearchHistory;

    ListView lvSearchSchoolList;

    LinearLayout llEmpty;

    private LinearLayout llClear;

    private ListView lvHistoryHotsList;

    EditText etKeyWord;

    /**
     * Keywords loaded from CacheManager in initData; historyHotsAdapter indexes this list by row
     * position.
     */
    List<String> lisHistoryHots;

    /**
     * Replaced on every local lookup; cacheSearchSchoolAdapter always reads whichever list this
     * field holds at that moment.
     */
    List<SchoolInfo> lisSearchSchool;

    /**
     * Recreated on every local lookup; the text watcher calls notifyDataSetChanged on the current
     * instance when the keyword becomes empty.
     */
    cacheSearchSchoolAdapter mCacheAdapter;

    /**
     * Latest parsed network result; interFaceSearchSchoolAdapter reads response.res.school_list on
     * every getCount and getView call.
     */
    SchoolIndexResponseModel response;

    /**
     * True from the request's onStart until its onFinsh.
     */
    boolean isLoading = false;

    // 跳转页面标示 0: 浏览 1:选择
    int optType = 0;

    // 首先判断一下初始化大学ID
    private String SELECT_SCHOOL_ID_FLAG = "SELECT_SCHOOL_ID_FLAG";
    private String select_uni_id = "";

    // 学校名称
    private String SELECT_SCHOOL_NAME_FLAG = "SELECT_SCHOOL_NAME_FLAG";
    /**
     * In select mode this prefills the keyword box, so the screen opens on a search for the school
     * already chosen.
     */
    private String select_uni_name = "";

    private String SELECT_SCHOOL_FROM_LONG_FLAG = "SELECT_SCHOOL_FROM_LONG_FLAG";
    /**
     * Read with a default of 0 and copied unchanged into the selection event.
     */
    double fromFlag = 0; // 获取来自哪里的 ，默认为0

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_searchschool_list);
        super.onCreate(savedInstanceState);
        // Order matters: initLayout creates the views and lists before initListener attaches to
        // llClear, and the watcher must be registered before initData calls setText.
        initIntentData();
        initLayout();
        initListener();
        initData();
    }

    private void initIntentData() {
        optType = getIntent().getIntExtra("optType", 0);
        if (optType == 1) {
            select_uni_id = getIntent().getStringExtra(SELECT_SCHOOL_ID_FLAG);
            select_uni_name = getIntent().getStringExtra(SELECT_SCHOOL_NAME_FLAG);
            // These extras are read only when optType is 1; a missing string extra gives null,
            // which TextUtils.isEmpty treats as empty.
            fromFlag = getIntent().getDoubleExtra(SELECT_SCHOOL_FROM_LONG_FLAG, 0);
        }
    }

    /**
     * 系统返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initLayout() {
        llSearchHistory = (LinearLayout) findViewById(R.id.llSearchHistory);
        lvHistoryHotsList = (ListView) findViewById(R.id.lvHistoryHotsList);

        // Both lists start empty, so any adapter attached before data arrives reports a count of
        // 0.
        lisHistoryHots = new ArrayList<String>();
        lisSearchSchool = new ArrayList<SchoolInfo>();

        lvSearchSchoolList = (ListView) findViewById(R.id.lvSearchSchoolList);
        llEmpty = (LinearLayout) findViewById(R.id.llEmpty);
        llClear = (LinearLayout) findViewById(R.id.llClear);

    }

    private void initListener() {

        etKeyWord = (EditText) findViewById(R.id.etKeyWord);

        // llClear, ivClear and tvClear share one case in onClick, so each of them clears the
        // history.
        llClear.setOnClickListener(this);
        findViewById(R.id.ivClear).setOnClickListener(this);
        findViewById(R.id.tvClear).setOnClickListener(this);

        findViewById(R.id.viewEmpty).setOnClickListener(this);

        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.ivClearInput).setOnClickListener(this);
        findViewById(R.id.tvSearch).setOnClickListener(this);

        etKeyWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // An empty keyword empties the current list and refreshes the cache adapter,
                    // but does not change which panel is visible.
                    if (TextUtils.isEmpty(etKeyWord.getText().toString())) {
                        lisSearchSchool.clear();
                        mCacheAdapter.notifyDataSetChanged();
                    } else {

                        // Any non-empty text hides the history panel and runs only the local
                        // lookup, once per text change; the network is contacted only by the
                        // search button or a row tap.
                        llSearchHistory.setVisibility(View.GONE);
                        lvSearchSchoolList.setVisibility(View.VISIBLE);

                        searchSchool(true);

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData() {
        try {
            if (optType == 1) {// 如果是选择 就不显示历史列表，且进入无输入状态
                // The adapter is created here so the watcher's notifyDataSetChanged has a target
                // before the user types.
                lisSearchSchool = new ArrayList<SchoolInfo>();
                mCacheAdapter = new cacheSearchSchoolAdapter();
                lvSearchSchoolList.setAdapter(mCacheAdapter);

                // 如果选择过学校了 就展示名称
                if (!TextUtils.isEmpty(select_uni_name)) {
                    // setText already fires onTextChanged, which runs searchSchool(true); the
                    // explicit call on the next line then runs the same lookup a second time.
                    etKeyWord.setText(select_uni_name);
                    searchSchool(true);
                }

                // Select mode hides the clear-history control.
                llClear.setVisibility(View.GONE);
            } else {
                // 显示搜索历史热词
                lisHistoryHots = CacheManager.getInstance(this).getSearchHistory();
                // With stored history the history panel replaces the result list; with none, the
                // empty result list is shown instead.
                if (lisHistoryHots.size() > 0) {
                    lvHistoryHotsList.setAdapter(new historyHotsAdapter());
                    llSearchHistory.setVisibility(View.VISIBLE);
                    lvSearchSchoolList.setVisibility(View.GONE);
                } else {
                    llSearchHistory.setVisibility(View.GONE);
                    lvSearchSchoolList.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception ex) {
            // Any exception during setup ends in the same JSON-error toast.
            ToastUtil.showToast(getApplicationContext(), R.string.info_json_error, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSearch:
                if (!TextUtils.isEmpty(etKeyWord.getText().toString())) {
                    // Only a non-empty keyword is saved, and it is saved before the network
                    // request starts.
                    CacheManager.getInstance(this).addSearchHistory(etKeyWord.getText().toString());

                    searchSchool(false);
                }

                break;
            case R.id.ivClearInput:
                // Setting empty text fires the watcher's empty branch, which clears the cached
                // result list.
                etKeyWord.setText("");
                break;
            case R.id.ivClose:
                finish();
                break;
            case R.id.llClear:
            case R.id.ivClear:
            case R.id.tvClear:
                // Clears the stored history and swaps panels; the in-memory lisHistoryHots list is
                // left as it is.
                CacheManager.getInstance(this).clearSearchHistory();
                llSearchHistory.setVisibility(View.GONE);
                lvSearchSchoolList.setVisibility(View.VISIBLE);
                break;
            case R.id.viewEmpty:
                llSearchHistory.setVisibility(View.GONE);
                lvSearchSchoolList.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * With isFromCache true, this does a synchronous lookup in CacheManager and updates the list
     * at once; with false, it sends an HTTP request and updates the views from the callback.
     */
    final void searchSchool(boolean isFromCache) {
        if (isFromCache) {
            // Each lookup gets a fresh adapter that reads the lisSearchSchool field assigned on
            // the next line.
            mCacheAdapter = new cacheSearchSchoolAdapter();
            lisSearchSchool = CacheManager.getInstance(this).searchSchools(etKeyWord.getText().toString());
            // An empty match list shows llEmpty in place of the list.
            if (lisSearchSchool.size() > 0) {
                lvSearchSchoolList.setAdapter(mCacheAdapter);

                lvSearchSchoolList.setVisibility(View.VISIBLE);
                llEmpty.setVisibility(View.GONE);
            } else {
                lvSearchSchoolList.setVisibility(View.GONE);
                llEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            // If encoding throws, the request is sent with this empty URL.
            String url = "";
            try {
                // The keyword is URL-encoded as UTF-8 before it is formatted into
                // SEARCH_SCHOOL_URL; for example, "a b" becomes "a+b".
                url = String.format(AppConstants.SEARCH_SCHOOL_URL, URLEncoder.encode(etKeyWord.getText().toString(), "utf-8"));
            } catch (Exception ex) {

            }

            RequestManager.request(url, new RequestCallback() {

                @Override
                public void onStart() {
                    // The loading indicator shown here is hidden again in onFinsh.
                    getStatusTip().showLoading();
                    isLoading = true;
                }

                @Override
                public void onResponse(String json) {
                    InterfaceResponseBase errorResponse;

                    try {
                        // The reply is first parsed into the base model to read errcode and state;
                        // the full model is parsed only if those allow it.
                        errorResponse = gson.fromJson(json, InterfaceResponseBase.class);
                    } catch (Exception ex) {
                        ToastUtil.showToast(getApplicationContext(), R.string.info_json_error, 1000);
                        return;
                    }
                    if (errorResponse == null) {
                        ToastUtil.showToast(getApplicationContext(), R.string.info_json_error, 1000);
                        return;
                    }
                    // errcode "0" with state "0" means no results and shows the empty panel; any
                    // other errcode shows the server's errmsg as a message.
                    if ("0".equals(errorResponse.errcode)) {
                        if ("0".equals(errorResponse.state)) {
                            llEmpty.setVisibility(View.VISIBLE);
                            lvSearchSchoolList.setVisibility(View.GONE);
                            llSearchHistory.setVisibility(View.GONE);
                        } else {

                            try {
                                // Second parse of the same JSON, this time into the full model
                                // that holds the school list.
                                response = gson.fromJson(json, SchoolIndexResponseModel.class);
                            } catch (Exception e) {
                                llEmpty.setVisibility(View.VISIBLE);
                                lvSearchSchoolList.setVisibility(View.GONE);
                                llSearchHistory.setVisibility(View.GONE);
                                return;
                            }

                            if (response == null) {
                                llEmpty.setVisibility(View.VISIBLE);
                                lvSearchSchoolList.setVisibility(View.GONE);
                                llSearchHistory.setVisibility(View.GONE);
                            } else {
                                llSearchHistory.setVisibility(View.GONE);
                                // A non-empty school_list attaches a new adapter that reads from
                                // response; an empty one shows llEmpty.
                                if (response.res.school_list.size() != 0) {

                                    llEmpty.setVisibility(View.GONE);
                                    lvSearchSchoolList.setVisibility(View.VISIBLE);

                                    interFaceSearchSchoolAdapter mNotCacheAdapter = new interFaceSearchSchoolAdapter();
                                    lvSearchSchoolList.setAdapter(mNotCacheAdapter);

                                } else {
                                    llEmpty.setVisibility(View.VISIBLE);
                                    lvSearchSchoolList.setVisibility(View.GONE);
                                }

                            }
                        }
                    } else {
                        ToastUtil.showMessage(getApplicationContext(), errorResponse.errmsg, 1000);
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only shows a toast; the panels keep their last state.
                    ToastUtil.showToast(getApplicationContext(), R.string.connect_server_fail, 1000);
                }

                @Override
                public void onFinsh() {
                    getStatusTip().hideLoading();
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Removes the click listeners set in initListener; llClear and etKeyWord are checked for null
     * first.
     */
    private void unRegisterListener() {
        if (llClear != null)
            llClear.setOnClickListener(null);
        findViewById(R.id.ivClear).setOnClickListener(null);
        findViewById(R.id.tvClear).setOnClickListener(null);

        findViewById(R.id.viewEmpty).setOnClickListener(null);

        findViewById(R.id.ivClose).setOnClickListener(null);
        findViewById(R.id.ivClearInput).setOnClickListener(null);
        findViewById(R.id.tvSearch).setOnClickListener(null);
        if (etKeyWord != null)
            etKeyWord.addTextChangedListener(null);

    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception here is swallowed so that super.onDestroy still runs.
            unRegisterListener();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Adapter for the local matches in lisSearchSchool; getItem returns null and getItemId returns
     * 0, so rows are identified only by position.
     */
    class cacheSearchSchoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lisSearchSchool.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // position indexes whichever list lisSearchSchool holds when the row is drawn.
            final SchoolInfo info = lisSearchSchool.get(position);
            final String uni_name = info.uni_name;
            viewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.view_search_school_item, null);
                holder = new viewHolder();
                holder.riSlogo = (ImageView) convertView.findViewById(R.id.riSlogo);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }
            // The bold part is the name's first N characters, where N is the current keyword
            // length, whether or not they match. For example, keyword "Bei" and name "Beijing
            // University" render as bold "Bei" followed by "jing University".
            if (!TextUtils.isEmpty(info.uni_name)) {
                // 高亮显示与输入长度相同的名称前缀
                String newKeyWordStr = "<font color='#028BE6'><b>" + info.uni_name.substring(0, etKeyWord.getText().toString().length()) + "</b></font>"
                        + info.uni_name.substring(etKeyWord.getText().toString().length());
                holder.tvName.setText(Html.fromHtml(newKeyWordStr));
            }

            // Tapping a row puts the full name in the box, which fires the watcher's local lookup.
            // It then saves that name to history and runs the network search.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    etKeyWord.setText(uni_name);
                    if (!TextUtils.isEmpty(etKeyWord.getText().toString())) {
                        CacheManager.getInstance(getApplicationContext()).addSearchHistory(etKeyWord.getText().toString());

                        searchSchool(false);
                    }
                }
            });
            return convertView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Only non-null observers are passed on to the base class.
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }

        class viewHolder {
            ImageView riSlogo;
            TextView tvName;
        }
    }

    /**
     * Adapter over the network results in response.res.school_list; unlike the cache adapter, it
     * shows the school logo and handles opening or selecting a school.
     */
    class interFaceSearchSchoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return response.res.school_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final SchoolInfo info = response.res.school_list.get(position);
            final String uni_id = info.uni_id;
            viewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.view_search_school_item, null);
                holder = new viewHolder();
                holder.riSlogo = (ImageView) convertView.findViewById(R.id.riSlogo);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }
            // The logo view is made visible and loaded by uni_id at 20dp, converted to pixels.
            holder.riSlogo.setVisibility(View.VISIBLE);
            AppUtils.loadSchoolLogo(holder.riSlogo, info.uni_id, AppUtils.dip2px(20.0f, getApplicationContext()));
            // 高亮显示名称中的关键字
            String newKeyWordStr = info.uni_name.replace(etKeyWord.getText().toString(),
                    "<font color='#028BE6'><b>" + etKeyWord.getText().toString() + "</b></font>");
            // String.replace wraps every occurrence of the keyword. For example, "Tech" in "Tech
            // Institute of Tech" is highlighted twice, and a name that does not contain the
            // keyword is shown plain.
            holder.tvName.setText(Html.fromHtml(newKeyWordStr));

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In select mode, uni_id is parsed with Integer.parseInt, which throws
                    // NumberFormatException on non-numeric text. The event is then posted on the
                    // default EventBus and the screen closes. In browse mode, a "college_detail"
                    // analytics event is logged and SchoolInfoActivity opens with the id as the
                    // "UNI_ID_FLAG" string extra.
                    if (optType == 1) {
                        onSelectSchoolChangedEvent event = new onSelectSchoolChangedEvent();
                        event.uni_id = Integer.parseInt(info.uni_id);
                        event.uni_name = info.uni_name;
                        event.fromFlag = fromFlag;
                        EventBus.getDefault().post(event);
                        finish();
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "college_detail");
                        Intent intent = new Intent(SearchSchool.this, SchoolInfoActivity.class);
                        intent.putExtra("UNI_ID_FLAG", uni_id);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        class viewHolder {
            ImageView riSlogo;

            TextView tvName;
        }
    }

    /**
     * Adapter for saved keywords in lisHistoryHots; each row shows one keyword.
     */
    class historyHotsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lisHistoryHots.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            viewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.view_search_history_item, null);
                holder = new viewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }

            holder.tvName.setText(lisHistoryHots.get(position));

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a keyword sets it as the text, which fires the watcher; that hides
                    // the history panel and runs a local lookup, but no network search.
                    etKeyWord.setText(lisHistoryHots.get(position));
                }
            });
            return convertView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }

        class viewHolder {
            TextView tvName;
        }
    }
}
