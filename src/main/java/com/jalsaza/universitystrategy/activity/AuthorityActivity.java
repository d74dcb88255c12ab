/*
 * Shows a forecast screen for one knowledge point. It loads that point's JSON record from the
 * network, or from a locally cached copy when offline. From the record it fills a header with the
 * name, question type, attendance circle, difficulty rating and trend line chart, and it fills an
 * expandable list of years, each holding province rows. The list view from createContentView has
 * to exist before initHeaderView runs. handleResponse appends to typeList, which the adapter reads
 * through the same reference, and then calls fillHeader and drawTrendChart. Non-empty network
 * bodies are cached under their request URL, so offline loads can replay them.
 */
package com.jalsaza.universitystrategy.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeAuthorityResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeAuthorityTypeModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ForecastCircleView;
import com.jalsaza.chart.model.LineSet;
import com.jalsaza.chart.model.ChartPoint;
import com.jalsaza.chart.view.ChartView;
import com.jalsaza.chart.view.LineChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 题型详情
 */
public class AuthorityActivity extends BaseLoadActivity implements View.OnClickListener{

    private ExpandableListView listView;
    /**
     * Shared with every AuthorityAdapter built here, so appending to it changes what the list
     * shows; handleResponse appends rather than replaces.
     */
    private ArrayList<ForeAuthorityTypeModel> typeList;

    private TextView kpNameView;
    private TextView questionTypeView;
    private ForecastCircleView attendanceCircle;
    private RelativeLayout lineChartLayout;
    private RatingBar ratingBar;

    /**
     * Set from the intent in initData; loadAuthority replaces a null or empty value with "1"
     * before building the URL.
     */
    private String kpId;

    @Override
    protected void initData() {
        kpId = getIntent().getStringExtra("kp_id");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Created before initHeaderView, because the header setup already binds an adapter to this
        // list.
        typeList = new ArrayList<>();
        initHeaderView();
        int width = AppUtils.getScreenWidth();
        listView.setIndicatorBounds(width - 40, width - 10);
        actionBars.setTitle("17年高考预测");
        actionBars.setLeftImgBack(this);
        loadAuthority();
    }

    private void loadAuthority() {

        // A missing or empty id falls back to "1" rather than aborting the load.
        if(TextUtils.isEmpty(kpId)){
            kpId = "1";
        }

        // A blank or whitespace-only id becomes an empty URL argument; any other id is passed as
        // stored, without trimming.
        String userid = SpUtils.getUserInfo().user_id;
        String urlUserId = "";
        if(TextUtils.isEmpty(userid.trim())){
            urlUserId = "";
        }else{
            urlUserId = userid;
        }
        // The formatted URL is both the request address and the cache key, so each kp/user pair
        // has one cached entry.
        final String url = HttpUtils.formatUrl(AppConstants.FORECAST_AUTHORITY_URL, kpId, urlUserId);
        // Offline loads go straight to the cache without showing the loading state.
        if(!AppUtils.isNetworkConnected()){
            loadFromCache(url);
        }else{
            setLoading(true);
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    // An empty body is neither parsed nor cached. A non-empty one is cached after
                    // handling, even when its errcode reports an error.
                    if(!TextUtils.isEmpty(response)){
                        handleResponse(response);
                        InterfaceCacheDao.getInstance().saveJson(url, response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the loading state is cleared, but nothing falls back to the
                    // cache.
                    super.onErrorResponse(error);
                    setLoading(false);
                }
            }).setTag(toString());
        }
    }

    /**
     * Three outcomes: an unparseable body shows the JSON error tip, a non-"0" errcode shows the
     * server message, and otherwise res fills the list, header and chart.
     */
    private void handleResponse(String response) {
        ForeAuthorityResModel model = HttpUtils.fromJson(response, ForeAuthorityResModel.class);
        if(model == null){
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        }else if(!"0".equals(model.errcode)){
            CommonUtils.showErrorTip(this, model.errmsg);
        }else {
            if(model.res != null){
                if(!AppUtils.isCollectionEmpty(model.res.kp_previous_type)){
                    typeList.addAll(model.res.kp_previous_type);
                    // A fresh adapter is set and then every group is expanded, so all years open
                    // with their province rows visible.
                    listView.setAdapter(new AuthorityAdapter(this, typeList));
                    for(int i = 0; i < typeList.size(); i++){
                        listView.expandGroup(i);
                    }
                }
                // Header and chart are filled whenever res exists, even if no previous types came
                // back.
                fillHeader(model);
                drawTrendChart(model);
            }
        }
    }

    /**
     * Builds a line chart inside the header's chart layout. Its points are an unlabeled lead
     * point, one point per trend year and, when the last count is positive, an unlabeled tail
     * point; kp_trend is reversed in place before use.
     */
    private void drawTrendChart(ForeAuthorityResModel model) {
        if(!AppUtils.isCollectionEmpty(model.res.kp_trend)) {
            LineChartView lineChartView = new LineChartView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int px = AppUtils.dpToPx(3);
            lp.setMargins(0,0,0,px);
            lineChartView.setLayoutParams(lp);
            // Left padding fits the widest expected axis label, "100(次)", plus 10dp.
            lineChartView.setPadding(measureTextWidth("100(次)") + AppUtils.dpToPx(10), px , AppUtils.dpToPx(10), px);
            lineChartView.setDrawHorizontalGridMid(false);
            lineChartView.setYUnit("(次)");

            this.lineChartLayout.addView(lineChartView);

            final LineSet chartDataSet = new LineSet();
            // Reverses the model's own list, so getAdjustedCount and getMaxCount below see the
            // reversed order.
            Collections.reverse(model.res.kp_trend);
            for(int i = 0; i < model.res.kp_trend.size(); i++){
                ForeAuthorityResModel.ForecastAuthorityTrendModel trendModel = model.res.kp_trend.get(i);
                // A non-numeric count throws NumberFormatException here, which is not caught.
                int count = Integer.parseInt(trendModel.count);
                //第一个数据点需要在统计出现次数的基础上再减3
                if(i == 0) {
                    // Example: count 7 becomes 4, while 4 or 2 becomes 1, so the first labeled
                    // point is never below 1.
                    if(count > 4) {
                        count = count - 3;
                    }else {
                        count = 1;
                    }
                    // The lead point comes from the unreduced first count. Counts [5, 8] give a
                    // lead of 4 (5 < 8, so 5 - 1) and a first year point of 2 (5 - 3). A
                    // one-element list takes only this branch, so it never gets a tail point.
                    int endPointCount = getAdjustedCount(true, model.res.kp_trend);
                    chartDataSet.addPoint(new ChartPoint("", endPointCount));
                    chartDataSet.addPoint(new ChartPoint(trendModel.year, count));
                }else if(i == model.res.kp_trend.size() - 1) {

                    if(count > 0) {
                        //对最后一个数据点出现次数的处理
                        //根据最后一个数据点前的那个数据点的大小来决定最后一个数据点的大小
                        chartDataSet.addPoint(new ChartPoint(trendModel.year, count));
                        // With counts [5, 8] the tail is 9, because the last count is higher than
                        // its neighbour; a tail of 0 or less is not added.
                        int endPointCount = getAdjustedCount(false, model.res.kp_trend);
                        if(endPointCount > 0) {
                            chartDataSet.addPoint(new ChartPoint("", endPointCount));
                        }
                    }else {
                        chartDataSet.addPoint(new ChartPoint(trendModel.year, count));
                    }
                }else {
                    chartDataSet.addPoint(new ChartPoint(trendModel.year, count));
                }
            }
            //折线宽度
            chartDataSet.setThickness(10);
            //点内部颜色
            chartDataSet.setDotsColor(Color.WHITE);
            //点边框颜色
            chartDataSet.setDotsStrokeColor(Color.rgb(0, 163, 245));
            //线的颜色
            chartDataSet.setLineColor(Color.rgb(0, 163, 245));
            //覆盖区域的颜色
            chartDataSet.setFillColor(Color.argb(77, 31, 179, 244));
            chartDataSet.setSmooth(true);
            lineChartView.addData(chartDataSet);
            lineChartView.setEnabled(true);

            // Light gray 1dp horizontal grid lines; only the x axis is drawn.
            Paint paint = new Paint();
            paint.setColor(Color.rgb(218, 218, 218));
            paint.setStrokeWidth(AppUtils.dpToPx(1));
            lineChartView.setGrid(ChartView.GridDirection.HORIZONTAL, paint);
            lineChartView.setAxisColor(Color.rgb(31, 179, 244));
            lineChartView.setXAxis(true);
            lineChartView.setYAxis(false);
            lineChartView.setTopSpacing(10.0F);
            // The value is derived from the largest raw count; the reduced first point and the
            // lead and tail points are ignored.
            lineChartView.setStep(computeTickCount(getMaxCount(model.res.kp_trend)));
            lineChartView.setBorderSpacing(10.0F);
            lineChartView.show();
        }
    }

    /**
     * Estimates an extra point past one end of the list: the head when start is true, the tail
     * otherwise. That end's count goes up 1 if it is above its neighbour, down 1 if below (only
     * while above 1), and stays the same if equal. Example: tail 3 after 6 gives 2, and tail 1
     * after 6 stays 1. A single element gives count - 1, and null or empty gives 0.
     */
    private int getAdjustedCount(boolean start, List<ForeAuthorityResModel.ForecastAuthorityTrendModel> list){
        int count = 0;
        if(list != null && list.size() > 0){
            if(start){
                if(list.size() < 2){
                    count = Integer.parseInt(list.get(0).count) - 1;
                }else{
                    count = Integer.parseInt(list.get(0).count);
                    int next = Integer.parseInt(list.get(1).count);
                    if(count > next){
                        count = count + 1;
                    }else if(count < next){
                        if(count > 1){
                            count = count - 1;
                        }
                    }
                }
            }else{
                if(list.size() < 2){
                    count = Integer.parseInt(list.get(list.size() - 1).count) - 1;
                }else{
                    count = Integer.parseInt(list.get(list.size() - 1).count);
                    int next = Integer.parseInt(list.get(list.size() - 2).count);
                    if(count > next){
                        count = count + 1;
                    }else if(count < next){
                        if(count > 1){
                            count = count - 1;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns the largest parsed count, 5 when every count is zero, and 0 for a null or empty
     * list.
     */
    private int getMaxCount(List<ForeAuthorityResModel.ForecastAuthorityTrendModel> list){
        int max = 0;
        if(list != null && list.size() > 0){
            max = Integer.parseInt(list.get(0).count);
            for(int i = 1; i < list.size(); i++){
                int count = Integer.parseInt(list.get(i).count);
                if(count > max){
                    max = count;
                }
            }
            if(max == 0){
                max = 5;
            }
        }
        return max;
    }

    /**
     * Splits max + 1 into groups of five, rounding up. Example: max 9 gives 10, so 2; max 12 gives
     * 13, so 3; max 4 gives 1; max 0 stays 0, and the quotient is then forced to 1.
     */
    private int computeTickCount(int max){
        int count;
        if(max != 0){
            count = max + 1;
        }else{
            count = max;
        }
        int quotient = count / 5;
        int remainder = count % 5;
        if(remainder == 0){
            if(quotient == 0){
                quotient = 1;
            }
            count = quotient;
        }else {
            count = quotient + 1;
        }
        return count;
    }

    /**
     * Uses a default Paint, so the width in pixels reflects the default text size, not the chart's
     * label size.
     */
    private int measureTextWidth(String text){
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /**
     * Fills the header text, attendance circle and rating. An out-of-range or missing attendance
     * rate returns early, which also skips the difficulty rating.
     */
    private void fillHeader(ForeAuthorityResModel model) {
        if(kpNameView != null){
            try{
                // A null or non-numeric type code throws inside getQuestionTypeName; the catch
                // shows "选择题" instead.
                questionTypeView.setText(getQuestionTypeName(model.res.kp_familiar_type));
            }catch (Exception e){
                e.printStackTrace();
                questionTypeView.setText("选择题");
            }
            kpNameView.setText(model.res.kp_name);
            String attendanceRate = model.res.kp_attendance_rate;
            if(!TextUtils.isEmpty(attendanceRate)){
                float percent = Float.parseFloat(attendanceRate);
                // Only rates from 0 to 100 inclusive reach the circle; anything else leaves both
                // the circle and the rating untouched.
                if(percent < 0 || percent > 100){
                    return;
                }
                setCircleProgress(attendanceCircle, percent);
            }else{
                return;
            }
            // The difficulty must parse as an integer from 0 to 5; out-of-range values leave the
            // rating bar unchanged.
            int rating = Integer.parseInt(model.res.kp_difficulty);
            if(rating <0 || rating > 5){
                return;
            }
            ratingBar.setProgress(rating);
        }
    }

    /**
     * Clamps values above 100 and picks one colour for both the arc and the text. The bands are
     * exactly 100, 90 up to 100, 80 up to 90, and everything lower, including negatives. Example:
     * 85 takes the third colour.
     */
    private void setCircleProgress(ForecastCircleView circleView, float progress){

        if(progress > 100){
            progress = 100;
        }

        int color = 0;
        if(progress == 100){
            color = Color.rgb(255,151,117);
        }else if(progress >= 90 && progress < 100){
            color = Color.rgb(255,210,150);
        }else if(progress >= 80 && progress < 90){
            color = Color.rgb(219,235,134);
        }else{
            color = Color.rgb(137,216,251);
        }

        circleView.setSelectColor(color);
        circleView.setTextColor(color);
        circleView.setProgress(progress);

    }

    /**
     * A cache miss leaves the screen empty, with no tip shown.
     */
    private void loadFromCache(String url) {
        String resJson = InterfaceCacheDao.getInstance().getJson(url);
        if(!TextUtils.isEmpty(resJson)){
            handleResponse(resJson);
        }
    }

    /**
     * Inflates the header with no parent and keeps references to its views for fillHeader and
     * drawTrendChart.
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_forecast_authority_head, null);
        // The header is added before any adapter is set, which ListView required before API 19.
        listView.addHeaderView(headerView);
        listView.setAdapter(new AuthorityAdapter(this,typeList));

        kpNameView = (TextView) headerView.findViewById(R.id.kpName);
        questionTypeView = (TextView) headerView.findViewById(R.id.tvForecastQuestionType);
        lineChartLayout = (RelativeLayout) headerView.findViewById(R.id.rlLineChart);
        //circle view
        attendanceCircle = (ForecastCircleView) headerView.findViewById(R.id.attendance_rate);
        //rating bar
        ratingBar = (RatingBar) headerView.findViewById(R.id.ratingBar1);
    }


    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View createContentView() {
        // initHeaderView depends on this field, so this view must exist before the header is
        // attached.
        listView = new ExpandableListView(this);
        listView.setDivider(null);
        // The built-in indicator is removed; group rows draw their own arrow image instead.
        listView.setGroupIndicator(null);
        listView.setBackgroundColor(Color.WHITE);
        return listView;
    }

    @Override
    public void onClick(View v) {
        // The only click source registered here is the action bar's left back image, so every
        // click just goes back.
        this.onBackPressed();
    }


    /**
     * Reads the activity's typeList through the same reference and uses the activity to inflate
     * rows and map question type codes.
     */
    static private class AuthorityAdapter extends BaseExpandableListAdapter {

        private ArrayList<ForeAuthorityTypeModel> typeList;
        private AuthorityActivity activity = null;

        public AuthorityAdapter(AuthorityActivity activity, ArrayList<ForeAuthorityTypeModel> typeList) {
            this.activity = activity;
            this.typeList = typeList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the detail entry for the row; both positions must be in range.
            return typeList.get(groupPosition).detail.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Inflates a new row on every call without reusing convertView. The connector line under a
         * row is hidden only for the last child of the last group.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            String name =typeList.get(groupPosition).detail.get(childPosition).province_name;
            String type = typeList.get(groupPosition).detail.get(childPosition).q_type;
            View view = LayoutInflater.from(this.activity).inflate(R.layout.adapter_time_child, null);
            TextView name_text = (TextView) view.findViewById(R.id.adapter_time_child_name);
            TextView line_bottom = (TextView) view.findViewById(R.id.forecast_authority_child_line_bottom);
            TextView type_text = (TextView) view.findViewById(R.id.adapter_time_child_type);
            if(groupPosition == typeList.size()-1){
                if(childPosition == typeList.get(groupPosition).detail.size()-1){
                    line_bottom.setVisibility(View.INVISIBLE);
                }else{
                    line_bottom.setVisibility(View.VISIBLE);
                }
            }else{
                line_bottom.setVisibility(View.VISIBLE);
            }
            name_text.setText(name);
            // Unlike fillHeader, a non-numeric q_type here is not caught.
            type_text.setText(activity.getQuestionTypeName(type));
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Out-of-range groups report no children, but a group with a null detail list would
            // throw.
            if(typeList != null && groupPosition < typeList.size()) {
                return typeList.get(groupPosition).detail.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group object is the year string, which is also what the group row displays.
            return typeList.get(groupPosition).year;
        }

        @Override
        public int getGroupCount() {
            return typeList != null ? typeList.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.adapter_time_group, null);
            }
            TextView name_text = (TextView) convertView.findViewById(R.id.adapter_time_group_name);
            TextView line_top = (TextView) convertView.findViewById(R.id.forecast_authority_line_top);
            TextView line_bottom = (TextView) convertView.findViewById(R.id.forecast_authority_line_bottom);
            ImageView image_arrow = (ImageView) convertView.findViewById(R.id.icon_forecast_authority_arrow);
            // Connector lines: the first group hides its top line, and the last group hides its
            // bottom line only when collapsed. With a single group, position 0 takes the
            // first-group branch. The arrow image follows the expanded state in every branch.
            if(groupPosition != 0 && groupPosition != typeList.size()-1){
                line_top.setVisibility(View.VISIBLE);
                line_bottom.setVisibility(View.VISIBLE);
                if(isExpanded){
                    image_arrow.setImageResource(R.drawable.arrow_right_icon_pressed);
                }else{
                    image_arrow.setImageResource(R.drawable.schoolinfo_item_on);
                }
            }else if(groupPosition == 0){
                line_top.setVisibility(View.INVISIBLE);
                line_bottom.setVisibility(View.VISIBLE);
                if(isExpanded){
                    image_arrow.setImageResource(R.drawable.arrow_right_icon_pressed);
                }else{
                    image_arrow.setImageResource(R.drawable.schoolinfo_item_on);
                }
            }else if(groupPosition == typeList.size()-1){
                if(isExpanded){
                    line_top.setVisibility(View.VISIBLE);
                    line_bottom.setVisibility(View.VISIBLE);
                    image_arrow.setImageResource(R.drawable.arrow_right_icon_pressed);
                }else{
                    line_top.setVisibility(View.VISIBLE);
                    line_bottom.setVisibility(View.INVISIBLE);
                    image_arrow.setImageResource(R.drawable.schoolinfo_item_on);
                }
            }
            name_text.setText(typeList.get(groupPosition).year);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Maps codes 0 to 4 to their question type names; any other number falls back to "选择题". A null
     * or non-numeric code throws NumberFormatException.
     */
    public String getQuestionTypeName(String code){
        int number = Integer.parseInt(code);
        String name = "选择题";
        switch (number){
            case 1:
                name = "选择题";
                break;
            case 2:
                name = "问答题";
                break;
            case 3:
                name = "写作题";
                break;
            case 4:
                name = "作文题";
                break;
            case 0:
                name = "填空题";
                break;
            default:
                break;
        }
        return name;
    }

}
