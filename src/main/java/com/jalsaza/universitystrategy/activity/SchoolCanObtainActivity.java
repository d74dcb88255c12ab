/*
 * Shows a paged, filterable list of schools fetched from a server for the scores, subject stream
 * and province passed in the launching Intent. Four dropdown menus (area, school type, specialty,
 * major) each store a code in a field, and every selection reloads from the first page through
 * loadSchools, which builds the request URL from all codes plus offset and page size. Live or
 * cached responses go through handleResponse, which fills the shared schools list behind
 * SchoolAdapter: a refresh replaces the rows and a load-more appends. Only first pages are cached,
 * keyed by URL, and the cache is read when the network is off.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.MyInterface.OnMajorItemSelectListener;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.SchCanObtainResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SchCanObtainResModel.SchoolCanObtainInfomodel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.ServerApiManager;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.AreaPopupWindow;
import com.jalsaza.universitystrategy.widget.AreaSelectPopup;
import com.jalsaza.universitystrategy.widget.MajorPopupWindow;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.SchoolTypePopupWindow;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SchoolCanObtainActivity extends BaseLoadActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        OnMajorItemSelectListener, AreaPopupWindow.OnAreaSelectListener,
        OnRefreshListener, OnLoadMoreListener, SchoolTypePopupWindow.OnSchoolTypeSelectListener, AreaSelectPopup.AreaSelectListener {

    private int optType;//模参
    /**
     * Sent as a request parameter; -1 when the Intent carries no "type" extra.
     */
    private int type;
    private String typeTitle;
    private String scores;
    private String wenLiId;
    /**
     * Province id sent with every request; falls back to "11" when the Intent gives none or an
     * empty one.
     */
    private String selectAreaId;


    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private View emptyView;
    private SchoolAdapter adapter;
    private LinearLayout menuBar, areaMenuLayout, typeMenuLayout, specialMenuLayout, majorMenuLayout;
    ;
    private TextView areaText, typeText, specialText, majorText;
    private ImageView areaArrow, typeArrow, specialArrow, majorArrow;
    /**
     * Start index of the page last requested: 0 on refresh, raised by PAGE_SIZE for each load-more
     * and lowered again when that page cannot be obtained.
     */
    private int offset;
    /**
     * "-" means no area filter; normalizeFilter turns it into an empty URL parameter.
     */
    private String areaCode = "-";

    /**
     * Set when a response brings an empty school list; load-more then returns at once until a
     * refresh with rows clears it.
     */
    private boolean noMoreData;
    private UserInfoModelNew user;
    /**
     * The same list instance is handed to SchoolAdapter, so clear and addAll here show up after
     * notifyDataSetChanged.
     */
    private List<SchoolCanObtainInfomodel> schools;
    private LoadingDialog loadingDialog;

    /**
     * "0" means all school types, matching the reset branch in onSchoolTypeSelected.
     */
    private String typeCode = "0";
    private String specialCode = "-";

    private String majorCode = "-";
    /**
     * Category id clicked in the major popup, held until a major inside it is chosen; only then
     * copied to selectedMajorParent, so browsing categories without picking leaves the restored
     * selection unchanged.
     */
    private int pendingMajorParent;
    private int selectedMajorParent;
    private int selectedMajorChild;
    /**
     * Height given to the area, type and special popups; stays 0 until the menu bar has a screen
     * position, and onClick retries while it is 0.
     */
    private int popupOffset;
    /**
     * Number of the menu last styled by selectMenu: 1 area, 2 type, 3 special, 4 major, 0 none.
     */
    private int currentMenu;
    private SchoolTypePopupWindow typeMenu;

    private AreaPopupWindow areaMenu;

    private AreaSelectPopup specialMenu;

    private MajorPopupWindow majorMenu;

    @Override
    public int setContentView() {
        return R.layout.activity_school_can_obtain;
    }

    @Override
    protected void initData() {
        optType = getIntent().getIntExtra("optType", 0);
        type = getIntent().getIntExtra("type", -1);
        typeTitle = getIntent().getStringExtra("typeTitle");
        scores = getIntent().getStringExtra("scores");
        wenLiId = getIntent().getStringExtra("wenLiId");
        selectAreaId = getIntent().getStringExtra("selectAreaID");
        if (TextUtils.isEmpty(selectAreaId)) {
            selectAreaId = "11";
        }

        // loadSchools reads user_id from this model, so it must be set before the first load in
        // initView.
        user = SpUtils.getUserInfo();

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle(typeTitle);
        actionBars.setLeftImgBack(this);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        listView = (ListView) findViewById(R.id.src_data);
        emptyView = findViewById(R.id.fl_nodata);

        menuBar = (LinearLayout) findViewById(R.id.llOptMenu);
        areaMenuLayout = (LinearLayout) findViewById(R.id.llOptMenuArea);
        typeMenuLayout = (LinearLayout) findViewById(R.id.llOptMenuType);
        specialMenuLayout = (LinearLayout) findViewById(R.id.llOptMenuSpecial);
        majorMenuLayout = (LinearLayout) findViewById(R.id.llOptMenuMajor);
        areaText = (TextView) findViewById(R.id.tvOptMenuArea);
        typeText = (TextView) findViewById(R.id.tvOptMenuType);
        specialText = (TextView) findViewById(R.id.tvOptMenuSpecial);
        majorText = (TextView) findViewById(R.id.tvOptMenuMajor);
        areaArrow = (ImageView) findViewById(R.id.arrowMenuArea);
        typeArrow = (ImageView) findViewById(R.id.arrowMenuType);
        specialArrow = (ImageView) findViewById(R.id.arrowMenuSpecial);
        majorArrow = (ImageView) findViewById(R.id.arrowMenuMajor);

        // May run before layout, when the bar's screen y is still 0 and popupOffset stays 0.
        initMenuOffset();
        bindListeners();
        initData2();
    }

    private void bindListeners() {
        areaText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        specialText.setOnClickListener(this);
        majorText.setOnClickListener(this);

        areaMenuLayout.setOnClickListener(this);
        typeMenuLayout.setOnClickListener(this);
        specialMenuLayout.setOnClickListener(this);
        majorMenuLayout.setOnClickListener(this);

        areaArrow.setOnClickListener(this);
        typeArrow.setOnClickListener(this);
        specialArrow.setOnClickListener(this);
        majorArrow.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    /**
     * Popup height is the screen height minus the bar's top y on screen minus the bar's bottom
     * within its parent; for a 1920 px screen, y 300 and bottom 100 it gives 1520.
     */
    private void initMenuOffset() {
        int[] locationOnScreen = new int[2];
        menuBar.getLocationOnScreen(locationOnScreen);
        if (locationOnScreen[1] > 0) {
            //菜单栏已在屏幕上定位时，计算其下方剩余高度作为弹窗高度
            popupOffset = AppUtils.getScreenHeight() - locationOnScreen[1] - menuBar.getBottom();
        }
    }

    /**
     * 加载学校列表
     */
    private void initData2() {
        // The list must exist before the first load because handleResponse clears and appends to
        // it.
        schools = new ArrayList<>();
        // First load is a refresh from offset 0 without the dialog; the base-class loading state
        // is cleared again in hideLoading.
        setLoading(true);
        loadSchools(true, false);
    }

    @Override
    public void onClick(View v) {
        // Retries the height here because by the time the user taps, layout has normally placed
        // the bar.
        if (popupOffset == 0) {
            initMenuOffset();
        }

        // Each click builds a new popup seeded with the current code so the present choice shows
        // as selected, and attaches a DismissListener with the menu number so the header highlight
        // clears on close.
        switch (v.getId()) {
            case R.id.llOptMenuArea://地区
            case R.id.tvOptMenuArea://地区
                selectMenu(1, true);
                areaMenu = new AreaPopupWindow(this, popupOffset, areaCode);
                areaMenu.setOnDismissListener(new DismissListener(1));
                areaMenu.setOnAreaSelectListener(this);
                areaMenu.showAsDropDown(v);
                break;
            case R.id.llOptMenuType://类型
            case R.id.tvOptMenuType:
                selectMenu(2, true);
                typeMenu = new SchoolTypePopupWindow(this, popupOffset);
                typeMenu.setOnDismissListener(new DismissListener(2));
                typeMenu.setOnSchoolTypeSelectListener(this);
                typeMenu.setSelectedCode(typeCode);
                typeMenu.showAsDropDown(v);
                break;
            case R.id.llOptMenuSpecial://特色
            case R.id.tvOptMenuSpecial:
                selectMenu(3, true);
                specialMenu = new AreaSelectPopup(this, popupOffset);
                specialMenu.setOnAreaSelectListener(this);
                specialMenu.setOnDismissListener(new DismissListener(3));
                specialMenu.setSelectedCode(specialCode);
                specialMenu.showAsDropDown(v);
                break;
            case R.id.llOptMenuMajor://专业
            case R.id.tvOptMenuMajor:
                selectMenu(4, true);
                // The major popup uses a fixed 285 dp height instead of popupOffset and is
                // restored to the last committed category, major and code.
                majorMenu = new MajorPopupWindow(this, AppUtils.dpToPx(285f));
                majorMenu.setSelectedCategory(0);
                majorMenu.restoreSelection(selectedMajorParent, selectedMajorChild, majorCode);
                majorMenu.setOnMajorItemSelectListener(this);
                majorMenu.setOnDismissListener(new DismissListener(4));
                majorMenu.showAsDropDown(v);
                majorMenu.showAsDropDown(menuBar);
                break;
            case R.id.left_image://返回
                onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * 选择一个菜单 type:0为默认或没选择，1为地区...
     * isAdd :添加 OR 取消
     */
    private void selectMenu(int type, boolean isAdd) {
        // Recorded before the switch, so even case 0 updates it.
        currentMenu = type;
        switch (type) {
            case 1:
                // Every menu case resets all four headers first, so at most one is highlighted;
                // with isAdd false the chosen header ends unhighlighted too.
                resetMenuStates();
                styleMenuItem(areaText, areaArrow, isAdd);
                currentMenu = 1;
                break;
            case 2:
                resetMenuStates();
                styleMenuItem(typeText, typeArrow, isAdd);
                break;
            case 3:
                resetMenuStates();
                styleMenuItem(specialText, specialArrow, isAdd);
                break;
            case 4:
                resetMenuStates();
                styleMenuItem(majorText, majorArrow, isAdd);
                break;
            case 0:
            default:
                break;
        }
    }

    /**
     * 重置菜单状态
     */
    private void resetMenuStates() {
        styleMenuItem(areaText, areaArrow, false);
        styleMenuItem(typeText, typeArrow, false);
        styleMenuItem(specialText, specialArrow, false);
        styleMenuItem(majorText, majorArrow, false);
    }

    /**
     * 设置一类菜单样式
     */
    private void styleMenuItem(TextView text, ImageView indicatorIcon, boolean isAdd) {
        // Selected headers get the highlight color and selected indicator drawable on the right;
        // others get the normal color and unselected drawable.
        if (isAdd) {
            text.setTextColor(getResources().getColor(R.color.school_mune_text_select_color));
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, CommonUtils.getAppDrawable(R.drawable.major_index_selected), null);
        } else {
            text.setTextColor(getResources().getColor(R.color.community_good_rank_mine_color));
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, CommonUtils.getAppDrawable(R.drawable.major_index_unselected), null);
        }
    }

    @Override
    public void onMajorItemSelect(int category, String title, String code, int id) {
        // Category clicks (category 0) only remember the parent id; a major choice commits parent,
        // child and code together and reloads.
        if (0 == category) {
            //选择的是大类目
            pendingMajorParent = id;
        } else {
            selectedMajorParent = pendingMajorParent;
            selectedMajorChild = id;

            majorCode = code;
            // "-" is the "no major" entry, so the header returns to its default label.
            if ("-".equals(code)) {
                majorText.setText("专业");
            } else {
                majorText.setText(title);
            }

            // A filter change restarts from page one and shows the loading dialog.
            loadSchools(true, true);
        }
    }

    @Override
    public void onAreaSelected2(String data) {
        //选择了地区，data格式：地区code,地区name
        if (!TextUtils.isEmpty(data) && data.contains(",")) {
            areaCode = data.split(",")[0];
            if ("-".equals(areaCode)) {
                areaText.setText("地区");
            } else {
                areaText.setText(data.split(",")[1]);
            }
            loadSchools(true, true);
        }

    }

    @Override
    public void onSchoolTypeSelected(String data) {
        //data 格式：类型code,类型name
        typeCode = data.split(",")[0];
        if ("0".equals(typeCode)) {
            typeText.setText("学校类型");
        } else {
            typeText.setText(data.split(",")[1]);
        }
        loadSchools(true, true);
    }

    @Override
    public void onAreaSelected(String data) {
        //data 格式：特色code,特色名
        specialCode = data.split(",")[0];
        if ("-".equals(specialCode)) {
            specialText.setText("特色");
        } else {
            specialText.setText(data.split(",")[1]);
        }
        loadSchools(true, true);
    }

    /**
     * Position is the menu number 1–4; on dismiss it unhighlights that menu through selectMenu,
     * which resets every header.
     */
    class DismissListener implements PopupWindow.OnDismissListener {

        private int position;

        public DismissListener(int position) {
            this.position = position;
        }

        @Override
        public void onDismiss() {
            if (position >= 1) {
                selectMenu(position, false);
            }
        }
    }


    @Override
    public void onLoadMore() {
        // Stops the load-more spinner without a request when the last response was empty.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
            return;
        }

        loadSchools(false, false);
    }

    /**
     * isRefresh picks page one versus the next page; isSelect marks loads started by a menu
     * choice, which get the loading dialog.
     */
    private void loadSchools(boolean isRefresh, final boolean isSelect) {
        // 选择
        if (isSelect) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            // The dialog is created once and reused for later selections.
            loadingDialog.showWithTimeout(100000);
        }

        // With a page size of 10, a refresh requests offset 0 and three load-mores request 10, 20
        // and 30.
        offset = isRefresh ? 0
                : offset + AppConstants.PAGE_SIZE;
        // Filter codes are normalized so "-" and empty become empty parameters; the user id and a
        // token derived from it are appended.
        final String url = HttpUtils.formatUrl(AppConstants.SCHOOL_CAN_OBTAIN_URL, scores, wenLiId, selectAreaId
                , type, normalizeFilter(areaCode), normalizeFilter(typeCode), normalizeFilter(specialCode), normalizeFilter(majorCode), offset, AppConstants.PAGE_SIZE, user.user_id, AppUtils.computeUserToken(user.user_id));
        // Offline, loading indicators are hidden first and the cached JSON for this exact URL is
        // used.
        if (!AppUtils.isNetworkConnected()) {
            hideLoading(isSelect);
            loadFromCache(url, isRefresh);
        } else {
            // Copies are captured so the callback sees the values this request was built with.
            final boolean refresh = isRefresh;
            final int requestOffset = offset;
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    hideLoading(isSelect);
                    handleResponse(response, refresh);
                    // Only first pages are cached, so an offline load-more, whose URL carries a
                    // non-zero offset, finds no entry and rolls offset back.
                    if (refresh) {
                        InterfaceCacheDao.getInstance().saveJson(url, response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    hideLoading(isSelect);
                    // A failed refresh shows the empty view; a failed load-more lowers offset only
                    // if it still equals this request's offset, so a later refresh or load-more
                    // that already moved it is not undone.
                    if (refresh)
                        setListVisible(false);
                    else if (offset == requestOffset)
                        offset -= AppConstants.PAGE_SIZE;
                }
            }).setTag(toString());
        }
    }

    /**
     * An empty or missing cache entry shows the empty view on refresh, or undoes the offset step
     * on load-more so the same page is retried next time.
     */
    private void loadFromCache(String url, boolean isRefresh) {
        String cacheJson = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(cacheJson)) {
            handleResponse(cacheJson, isRefresh);
        } else {
            if (isRefresh) {
                setListVisible(false);
            } else {
                offset -= AppConstants.PAGE_SIZE;
            }
        }
    }

    /**
     * Switches between the swipe list and the no-data view; exactly one of them is visible
     * afterwards.
     */
    private void setListVisible(boolean hasData) {
        if (hasData) {
            swipeLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            swipeLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An unparseable body shows the JSON error tip, a non-"0" errcode shows the server message,
     * and a null res changes nothing.
     */
    private void handleResponse(String response, boolean isRefresh) {
        SchCanObtainResModel sch = HttpUtils.fromJson(response, SchCanObtainResModel.class);
        if (sch == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if (!"0".equals(sch.errcode)) {
            CommonUtils.showErrorTip(this, sch.errmsg);
        } else {
            if (sch.res != null) {
                if (!AppUtils.isCollectionEmpty(sch.res.school_list)) {
                    // Only a refresh with rows clears old data and resets noMoreData; a refresh
                    // returning nothing keeps the old rows but hides them behind the empty view.
                    if (isRefresh) {
                        noMoreData = false;
                        setListVisible(true);
                        //刷新时清空旧数据
                        schools.clear();
                    }

                    schools.addAll(sch.res.school_list);
                    // The adapter is created on the first non-empty response and notified on later
                    // ones.
                    if (adapter == null) {
                        adapter = new SchoolAdapter(this, schools);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty page marks the end of data for load-more.
                    noMoreData = true;
                    if (isRefresh) {
                        setListVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Stops the swipe animation and base loading state every time; the dialog is dismissed only
     * for selection-driven loads.
     */
    private void hideLoading(boolean isSelect) {
        CommonUtils.stopRefreshing(swipeLayout);
        setLoading(false);
        if (isSelect && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh issues a request only when this network check returns true.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadSchools(true, false);
        }
    }

    /**
     * Null, empty and "-" become ""; type code "0" is not converted and is sent as "0".
     */
    private String normalizeFilter(String data) {
        return TextUtils.isEmpty(data) || "-".equals(data) ? "" : data;//todo:空字符串是否需要
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions beyond the loaded rows.
        if (schools != null && position < schools.size()) {
            MobclickAgent.onEvent(getApplicationContext(), "college_detail");
            // Logs the "college_detail" analytics event, then opens SchoolInfoActivity with the
            // school's uni_id under "UNI_ID_FLAG".
            startActivity(new Intent(this, SchoolInfoActivity.class).putExtra("UNI_ID_FLAG", schools.get(position).uni_id));
        }
    }

    /**
     * Static so it holds no implicit activity reference; reads the activity's list and also
     * handles clicks on each row's follow button.
     */
    private static class SchoolAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private List<SchoolCanObtainInfomodel> schools;
        private final int imageSize;

        @Override
        public Object getItem(int i) {
            return getSchool(i);
        }

        SchoolAdapter(Context context, List<SchoolCanObtainInfomodel> schools) {
            this.context = context;
            this.schools = schools;
            // Pixel size of 60 dp, used as both width and height in the icon URL.
            imageSize = AppUtils.dpToPx(60f);
        }

        //15年录取分、招生数显示样式
        private SpannableStringBuilder buildLabeledValue(int label, String value) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            String labelStr = "";
            if (label == 1) {//分
                labelStr = "15年录取分:";
            } else if (label == 2) {
                labelStr = "招生数:";
            }

            SpannableString labelSpanned = new SpannableString(labelStr);
            labelSpanned.setSpan(new ForegroundColorSpan(Color.rgb(160, 160, 160)), 0, labelStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(labelSpanned);
            SpannableString valueSpanned = new SpannableString(value);
            valueSpanned.setSpan(new ForegroundColorSpan(Color.rgb(96, 208, 254)), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(valueSpanned);
            if (label == 1) {
                SpannableString fen = new SpannableString("分");
                fen.setSpan(new ForegroundColorSpan(Color.rgb(160, 160, 160)), 0, "分"
                        .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(fen);
            }
            return sb;
        }

        @Override
        public void onClick(final View v) {
            // The row's model was stored as the button's tag in getView; !isSelected asks to
            // follow when the button is currently unselected.
            final SchoolCanObtainInfomodel sch = (SchoolCanObtainInfomodel) v.getTag();
            ServerApiManager.getInstance().requestUserInfo(!v.isSelected(), sch.uni_id, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    InterfaceResponseBase interfaceResponseBase = HttpUtils.fromJson(response, InterfaceResponseBase.class);
                    // Only a parsed response with errcode "0" changes anything; otherwise button
                    // and model keep their state.
                    if (interfaceResponseBase != null && "0".equals(interfaceResponseBase.errcode)) {
                        // Updates the stored follow count before toggling, using the same
                        // pre-toggle flag that was sent in the request.
                        SpUtils.updateFocusNum(!v.isSelected());
                        v.setSelected(!v.isSelected());
                        if (v.isSelected()) {
                            // Writing is_focus back into the model keeps the state when the row is
                            // recycled and rebound by getView.
                            sch.is_focus = "1";
                            ((TextView) v).setText(CommonUtils
                                    .getAppString(R.string.attention_added));
                        } else {
                            ((TextView) v).setText(CommonUtils
                                    .getAppString(R.string.attention_to_add));
                            sch.is_focus = "0";
                        }
                    }
                }
            }).setTag(context.toString());
        }

        @Override
        public int getCount() {
            return schools.size();
        }

        public SchoolCanObtainInfomodel getSchool(int position) {
            return schools.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip the
            // findViewById lookups.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_school_can_obtain, parent, false);
                holder.icon = (NetImageView2) convertView.findViewById(R.id.ivSchoolIcon);
                holder.icon.setDefaultImageResId(R.drawable.school_default_header);
                holder.attention = (TextView) convertView.findViewById(R.id.tvAttention);
                holder.schoolName = (TextView) convertView.findViewById(R.id.tvSchoolName);
                holder.schoolDesc = (TextView) convertView.findViewById(R.id.tvSchoolDesc);
                holder.planNum = (TextView) convertView.findViewById(R.id.tvPlanNum);
                holder.scoreLine = (TextView) convertView.findViewById(R.id.tvScoreLine);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SchoolCanObtainInfomodel schoolCanObtainInfomodel = getSchool(position);
            // Only is_focus "1" counts as followed; any other value shows the add-follow text.
            boolean isFollow = "1".equals(schoolCanObtainInfomodel.is_focus);
            holder.attention.setSelected(isFollow);
            holder.attention.setText(isFollow ? CommonUtils.getAppString(R.string.attention_added) : CommonUtils.getAppString(R.string.attention_to_add));
            // The model travels as the tag so the shared adapter click handler knows which school
            // was tapped.
            holder.attention.setTag(schoolCanObtainInfomodel);
            holder.attention.setOnClickListener(this);
            //加载图标
            String iconUrl = HttpUtils.formatUrl(AppConstants.SCHOOL_ICON_URL, schoolCanObtainInfomodel.uni_id, imageSize, imageSize);
            holder.icon.setImageUrl(iconUrl);
            holder.schoolName.setText(schoolCanObtainInfomodel.uni_name);
            holder.schoolDesc.setText("专业录取:" + schoolCanObtainInfomodel.major_rate);
            // Plan count uses the enrolment label and the low field uses the score label with its
            // "分" suffix.
            holder.planNum.setText(buildLabeledValue(2, schoolCanObtainInfomodel.plan_num));
            holder.scoreLine.setText(buildLabeledValue(1, schoolCanObtainInfomodel.low));
            return convertView;
        }
    }

    /**
     * Caches one row's views; created once per inflated row and stored as that row's tag.
     */
    private static class ViewHolder {
        NetImageView2 icon;
        TextView attention;
        TextView schoolName;
        TextView schoolDesc;
        TextView planNum;
        TextView scoreLine;
    }
}
