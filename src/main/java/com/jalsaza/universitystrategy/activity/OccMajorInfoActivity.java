/*
 * Shows the details of one job: a header with an HTML intro, a ring chart and colored labels for
 * the salary distribution, a smoothed line chart of salary by year, and average salary and rank,
 * followed by a list of related majors. initData reads the job id and name from the launching
 * Intent. initView then builds the list and its header and calls loadData, which fetches the job
 * JSON over the network and caches it by URL, or falls back to the cached copy when offline.
 * onDataLoaded parses the response, fills the header through bindHeader and appends majors to the
 * list it shares with MajorInfoAdapter. Tapping a major opens its detail screen.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel;
import com.jalsaza.universitystrategy.model.interfaceModel.OccForMajorInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.RatioComparator;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.MajorCircleView;
import com.jalsaza.chart.model.LineSet;
import com.jalsaza.chart.model.ChartPoint;
import com.jalsaza.chart.view.ChartView;
import com.jalsaza.chart.view.LineChartView;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OccMajorInfoActivity extends BaseLoadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Pull layout whose refresh and load-more indicators are stopped once a request finishes;
     * pulling itself never reloads.
     */
    private SwipeToLoadLayout refreshLayout;
    /**
     * Shown when parsing fails or the server returns a non-zero errcode, and hidden once a valid
     * result is bound.
     */
    private View emptyLayout;

    private UserInfoModelNew user;

    /**
     * Ring chart in the header; its segments use the same five colors as the ratio labels, so
     * segment i matches label i.
     */
    private MajorCircleView circleView;

    /**
     * Both come from the launching Intent extras; jobId feeds the list request and the job-detail
     * web page.
     */
    private String jobId, jobName;
    private OccMajorInfoActivity.MajorInfoAdapter adapter;
    /**
     * Shared by reference with the adapter, so adding to this list and calling
     * notifyDataSetChanged refreshes the rows.
     */
    private List<OccForMajorInfoModel.MajorInfoModel2> majorList;
    /**
     * Five fixed colors indexed 0 to 4; showRatioChart colors the first five ratio labels with
     * them.
     */
    private int[] colors;

    private TextView arvSalaryText;
    private TextView rankText;
    private LinearLayout chartContainer;
    /**
     * Set by setSalarySpreadVisible and setChartVisible while bindHeader runs, then read at the
     * end of bindHeader to decide whether top2Layout shows.
     */
    private boolean salaryVisible, chartVisible;
    private LinearLayout chartTitle;
    private LinearLayout salarySpreadTitle;
    private LinearLayout introPart;
    private LinearLayout part2Title;
    private LinearLayout top2Layout;
    private RelativeLayout part2Content;
    private RelativeLayout salarySpreadLayout;
    private View part2Line;
    private TextView ratioLabel1,ratioLabel2,ratioLabel3,ratioLabel4,ratioLabel5;
    private LinearLayout headerBottom;
    private TextView introText;

    @Override
    public int setContentView() {
        return R.layout.activity_user_fans2;
    }

    @Override
    protected void initData() {
        // loadData reads user.user_id directly, so a user must be available here before initView
        // runs.
        user = SpUtils.getUserInfo();

        colors = new int[]{Color.rgb(252, 107, 90), Color.rgb(255, 200, 27), Color.rgb(153, 211, 101)
                        , Color.rgb(109, 151, 209), Color.rgb(67, 200, 235)};
        jobName = getIntent().getStringExtra("job_name");
        jobId = getIntent().getStringExtra("job_id");
    }

    /**
     * Inflates the list header and caches every header view in fields; must run before any bind
     * method, since they all write through these fields.
     */
    private View createHeaderView(ListView lv) {
        //环形进度条
        View v = LayoutInflater.from(this).inflate(R.layout.header_ccupation_for_major, lv, false);

        circleView = (MajorCircleView) v.findViewById(R.id.mMajorCircleView);
        circleView.setRadius(AppUtils.dpToPx(50));
        circleView.setColorList(colors);
        //这里权重比例为100，进度条填满，既圆圈
        circleView.setPrograssList(100, 0, 0, 0, 0);

        //估计市场图
        chartContainer = (LinearLayout) v.findViewById(R.id.llChartContent);

        //标题区域（预计市场薪资图，薪资增长图）
        chartTitle = (LinearLayout) v.findViewById(R.id.llChartTitle);
        salarySpreadTitle = (LinearLayout) v.findViewById(R.id.llSalarySpreadTitle);

        //简介
        introPart = (LinearLayout) v.findViewById(R.id.llHearPart1);

        //简介和工作就业薪资的分割部分
        part2Title = (LinearLayout) v.findViewById(R.id.llTopPart2Title);
        top2Layout = (LinearLayout) v.findViewById(R.id.llTop2);
        part2Content = (RelativeLayout) v.findViewById(R.id.rlTopPart2Content);
        part2Line = v.findViewById(R.id.rlTopPart2Line);

        //比例图及其指示备注
        salarySpreadLayout = (RelativeLayout) v.findViewById(R.id.rlSalarySpread);
        ratioLabel1 = (TextView) v.findViewById(R.id.tvRatioLabel1);
        ratioLabel2 = (TextView) v.findViewById(R.id.tvRatioLabel2);
        ratioLabel3 = (TextView) v.findViewById(R.id.tvRatioLabel3);
        ratioLabel4 = (TextView) v.findViewById(R.id.tvRatioLabel4);
        ratioLabel5 = (TextView) v.findViewById(R.id.tvRatioLabel5);

        //数据与头部bottom
        headerBottom = (LinearLayout) v.findViewById(R.id.llHeaderBottom);

        //简介
        introText = (TextView) v.findViewById(R.id.mTextView);
        ((TextView) v.findViewById(R.id.tvOptE)).setOnClickListener(this);

        //平均薪资数值
        arvSalaryText = (TextView) v.findViewById(R.id.tvArvSalary);
        //就业排名数值
        rankText = (TextView) v.findViewById(R.id.tvRank);

        return v;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // jobName is already set because initData runs before initView.
        actionBars.setTitle(jobName);
        actionBars.setLeftImgBack(this);
        //刷新框架布局
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        ListView lv = (ListView) findViewById(R.id.lvMessageSeeme);
        emptyLayout = findViewById(R.id.llEmptyMessageLayout);

        //设置加载数据刷新
        setLoading(true);

        //去掉分割线
        lv.setDivider(null);

        //添加头部圆圈进度条
        View view = createHeaderView(lv);
        // Adding the header makes it list position 0, which is why onItemClick subtracts one.
        lv.addHeaderView(view);

        //设置数据适配器
        majorList = new ArrayList<>();
        adapter = new OccMajorInfoActivity.MajorInfoAdapter(majorList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        //获取数据
        loadData();
    }

    /**
     * Always requests the first page (offset 0, PAGE_SIZE rows), with the user id and a token
     * derived from it.
     */
    private void loadData() {
        final String requestUrl = HttpUtils.formatUrl(AppConstants.OCC_MAJOR_INFO_URL,
                jobId, 0, AppConstants.PAGE_SIZE, user.user_id, AppUtils.computeUserToken(user.user_id));

        if (!AppUtils.isNetworkConnected()) {
            setLoading(false);
            CommonUtils.stopRefreshing(refreshLayout);
            // Offline, only a response cached earlier under this exact URL can be shown; if none
            // exists the screen keeps its initial empty header.
            showCachedData(requestUrl);
        } else {
            HttpUtils.getInstance().request(requestUrl, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    CommonUtils.stopRefreshing(refreshLayout);

                    // The raw response is cached before parsing, keyed by the same URL that
                    // showCachedData looks up when offline.
                    InterfaceCacheDao.getInstance().saveJson(requestUrl, response);

                    onDataLoaded(response);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the indicators are stopped on failure; neither the cached copy nor the
                    // empty layout is shown.
                    super.onErrorResponse(error);
                    setLoading(false);
                    CommonUtils.stopRefreshing(refreshLayout);
                }
            }).setTag(toString());
        }
    }

    private void showCachedData(String requestUrl) {
        String response = InterfaceCacheDao.getInstance().getJson(requestUrl);
        // An empty or missing cache entry is ignored rather than reported as a parse error.
        if (!TextUtils.isEmpty(response)) {
            onDataLoaded(response);
        }
    }

    //加载数据成功
    private void onDataLoaded(String response) {
        // A null result means the JSON could not be parsed; "0" in errcode is the only success
        // code, and any other value shows errmsg.
        OccForMajorInfoModel model = HttpUtils.parseJson(response, OccForMajorInfoModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            //显示空布局
            setEmptyVisible(true);
        } else if (!"0".equals(model.errcode)) {
            //显示错误提示
            CommonUtils.showErrorTip(this, model.errmsg);
            //显示空布局
            setEmptyVisible(true);
        } else {
            // A null res leaves every view unchanged, without an error tip or the empty layout.
            if (model.res != null) {
                if (AppUtils.isCollectionEmpty(model.res.major_list)) {
                    bindHeader(model.res);
                    //隐藏空布局
                    setEmptyVisible(false);
                    // With no majors, the header is still shown but its bottom area (the part that
                    // introduces the list) is hidden.
                    headerBottom.setVisibility(View.GONE);
                } else {
                    headerBottom.setVisibility(View.VISIBLE);
                    bindHeader(model.res);
                    //隐藏空布局
                    setEmptyVisible(false);
                    // Appends without clearing, so each successful load adds its majors after any
                    // already in the list.
                    majorList.addAll(model.res.major_list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    //头部区域绑定
    private void bindHeader(OccForMajorInfoModel.OccupationForMajorInfoResModel res) {
        if (res != null) {
            //简介
            if ((TextUtils.isEmpty(res.job_intro))) {
                introPart.setVisibility(View.GONE);
            } else {
                introPart.setVisibility(View.VISIBLE);
                // The intro is decoded twice: the first pass turns entity-escaped markup back into
                // plain text containing tags, and the second pass renders those tags.
                introText.setText(Html.fromHtml(Html.fromHtml(res.job_intro).toString()));
            }
            //比率图
            showRatioChart(res.salary_ratio);
            //工资增长图
            showSalaryChart(false, res.salary_stair);
            //就业排名
            rankText.setText(res.salary_rank);
            //平均薪资
            arvSalaryText.setText(res.salary_avg);

            //工作/就业薪资头部隐藏或显示
            boolean state;
            // A value counts as missing when it is null, empty or "-"; the section hides only when
            // both rank and average are missing.
            if(("-".equals(res.salary_rank)||TextUtils.isEmpty(res.salary_rank))
                    &&("-".equals(res.salary_avg)||TextUtils.isEmpty(res.salary_avg))){
                //就业排名和平均薪资都为空，头部隐藏
                part2Title.setVisibility(View.GONE);
                part2Content.setVisibility(View.GONE);
                part2Line.setVisibility(View.GONE);
                state=false;
            }else{
                part2Title.setVisibility(View.VISIBLE);
                part2Content.setVisibility(View.VISIBLE);
                part2Line.setVisibility(View.VISIBLE);
                state=true;
            }


            // top2Layout needs all three: rank or average present, a ratio distribution and a
            // non-empty salary history.
            if (state&&salaryVisible && chartVisible) {
                top2Layout.setVisibility(View.VISIBLE);
            } else {
                top2Layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * isKey false plots the server's salary history in thousands, with one label-less padding
     * point before the first year and one after the last; bindHeader always passes false.
     */
    private void showSalaryChart(boolean isKey, List<OccForMajorInfoModel.MajorChartSalaryStairModel> chartSalaryStair) {
        if (chartSalaryStair == null) {
            setChartVisible(false);
            return;
        }
        // An empty list hides the chart section but still builds an empty chart view below.
        if (chartSalaryStair.size() > 0) {
            setChartVisible(true);
        } else {
            setChartVisible(false);
        }


        // Earlier charts are removed so repeated binds never stack charts in the container.
        if (chartContainer.getChildCount() > 0) {
            chartContainer.removeAllViews();
        }

        LineChartView chartView = new LineChartView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int _3dp = AppUtils.dpToPx(3);
        layoutParams.setMargins(0, 0, 0, _3dp);
        chartView.setLayoutParams(layoutParams);
        chartView.setPadding(0, 0, 0, _3dp);

        chartView.setYUnit("k");
        chartView.setDrawHorizontalGridMid(false);
        chartContainer.addView(chartView);

        LineSet dataSet = new LineSet();
        int money;
        if (isKey) {
            dataSet.addPoint(new ChartPoint("", 99));

            money = 10;

            dataSet.addPoint(new ChartPoint("2015", money));
            dataSet.addPoint(new ChartPoint("2015", money));
            dataSet.addPoint(new ChartPoint("2015", 1));
            dataSet.addPoint(new ChartPoint("2015", money));
            dataSet.addPoint(new ChartPoint("2015", 9));

            dataSet.addPoint(new ChartPoint("", 99));

        } else {
            for (int i = 0; i < chartSalaryStair.size(); i++) {
                OccForMajorInfoModel.MajorChartSalaryStairModel m = chartSalaryStair.get(i);
                // money must be a numeric string; Integer.valueOf throws NumberFormatException
                // otherwise.
                money = Integer.valueOf(m.money);
                // With a single entry only this branch runs, so the chart gets the leading padding
                // point but no trailing one.
                if (i == 0) {
                    int value = 1000;

                    dataSet.addPoint(new ChartPoint("", computeAxisBound(true, chartSalaryStair)));
                    // Integer division truncates to whole thousands, e.g. 5600 becomes 5, which
                    // matches the "k" unit on the y axis.
                    dataSet.addPoint(new ChartPoint(m.year, money / value));
                } else if (i == chartSalaryStair.size() - 1) {
                    int value = 1000;
                    dataSet.addPoint(new ChartPoint(m.year, money / value));
                    // Trailing padding point; for ... 8000, 9000 it is 10 (see computeAxisBound).
                    dataSet.addPoint(new ChartPoint("", computeAxisBound(false, chartSalaryStair)));
                } else {
                    int value = 1000;
                    dataSet.addPoint(new ChartPoint(m.year, money / value));
                }
            }
        }
        //设计线条
        dataSet.setThickness(AppUtils.dpToPx(1));
        dataSet.setDotsColor(Color.rgb(102, 206, 255));
        dataSet.setDotsStrokeColor(Color.rgb(102, 206, 255));

        dataSet.setLineColor(Color.rgb(102, 206, 255));
        dataSet.setFillColor(Color.argb(77, 143, 226, 255));

        dataSet.setSmooth(true);

        chartView.addData(dataSet);
        chartView.setEnabled(true);

        //网格
        Paint p = new Paint();
        p.setColor(Color.rgb(250, 250, 250));
        p.setStrokeWidth(AppUtils.dpToPx(1));
        chartView.setGrid(ChartView.GridDirection.HORIZONTAL, p);

        //字体颜色
        chartView.setLabelsColor(Color.rgb(68, 68, 68));

        //x，y轴线设置
        chartView.setXAxis(true);
        chartView.setYAxis(false);

        //间距与y轴分段
        chartView.setTopSpacing(10.0F);
        // The step comes from the largest raw salary; for an empty history maxSalary returns 0 and
        // computeAxisSegments turns that into 1.
        chartView.setStep(computeAxisSegments(maxSalary(chartSalaryStair)));
        chartView.setBorderSpacing(10.0F);

        chartView.show();
    }

    /**
     * Returns 0 for a null or empty list and otherwise the largest parsed money; an all-zero list
     * gives 5, so the result stays positive.
     */
    private int maxSalary(List<OccForMajorInfoModel.MajorChartSalaryStairModel> salary) {
        //取最大的工资
        int max = 0;
        if (salary != null && salary.size() > 0) {
            max = Integer.parseInt(salary.get(0).money);
            for (int i = 1; i < salary.size(); i++) {
                int current = Integer.parseInt(salary.get(i).money);
                if (current > max) {
                    max = current;
                }
            }
            if (max == 0) {
                max = 5;
            }
        }

        return max;
    }


    //带k的数字计算轴数
    private int computeAxisSegments(int salaryMax) {
        // Trace for 12500: thousands is 12, 12 % 1000 is not 0 so it becomes 13, 13 / 5 is 2, and
        // the remainder 3 raises it to 3. For 0: thousands stays 0, segments is 0 and is forced to
        // 1.
        int thousands = salaryMax / 1000;
        if (thousands % 1000 != 0) {
            thousands += 1;
        }
        //按5段取整
        int segments = thousands / 5;
        if (thousands % 5 == 0) {
            if (segments == 0) {
                segments = 1;//这里分割数不能等于0
            }
        } else {
            segments += 1;
        }
        return segments;
    }

    /**
     * Value of the padding point beside the first or last entry, in thousands, stepped one unit
     * away from its neighbour so the curve keeps its slope past the edge. Rising start 5000, 7000
     * gives 4000 / 1000 = 4; rising end 8000, 9000 gives 10000 / 1000 = 10; equal neighbours keep
     * the value.
     */
    private int computeAxisBound(boolean isFirst, List<OccForMajorInfoModel.MajorChartSalaryStairModel> chartSalaryStair) {
        int bound = 0;
        if (chartSalaryStair != null && chartSalaryStair.size() > 0) {
            int current;
            int neighbor;
            if (isFirst) {
                if (chartSalaryStair.size() < 2) {
                    // A single entry has no neighbour, so the first bound is simply one thousand
                    // below it, e.g. 3000 gives 2.
                    return (Integer.parseInt(chartSalaryStair.get(0).money) - 1000) / 1000;
                }
                current = Integer.parseInt(chartSalaryStair.get(0).money);
                neighbor = Integer.parseInt(chartSalaryStair.get(1).money);
            } else {
                if (chartSalaryStair.size() < 2) {
                    // showSalaryChart never reaches this single-entry case, because its i == 0
                    // branch handles the only entry.
                    return Integer.parseInt(chartSalaryStair.get(chartSalaryStair.size() - 1).money) - 1;
                }
                current = Integer.parseInt(chartSalaryStair.get(chartSalaryStair.size() - 1).money);
                neighbor = Integer.parseInt(chartSalaryStair.get(chartSalaryStair.size() - 2).money);
            }
            if (current > neighbor) {
                current += 1000;
            } else if (current < neighbor && current > 1000) {
                current -= 1000;
            }
            bound = current / 1000;
        }
        return bound;
    }

    //薪资比率分布
    private void showRatioChart(List<MajorQuerIntroModel.MajorSalaryBaseModel> salary) {
        if (!AppUtils.isCollectionEmpty(salary)) {
            // Sorts the model's list in place, so label order and ring segment order follow the
            // comparator.
            Collections.sort(salary, new RatioComparator());

            setSalarySpreadVisible(true);

            circleView.setRadius(AppUtils.dpToPx(50));

            circleView.setColorList(colors);

            // The ring gets one value per entry, but only the first five entries get a label and a
            // color.
            double[] data = new double[salary.size()];
            for (int i = 0; i < salary.size(); i++) {
                MajorQuerIntroModel.MajorSalaryBaseModel m = salary.get(i);
                switch (i) {
                    case 0:
                        // Each label shows the ratio in the segment's color, three spaces, then
                        // the salary range in dark gray.
                        ratioLabel1.setText(makeColoredText(m.ratio + "   ", new ForegroundColorSpan(colors[0])
                                , m.salary, new ForegroundColorSpan(Color.rgb(68, 68, 68))));
                        break;
                    case 1:
                        ratioLabel2.setText(makeColoredText(m.ratio + "   ", new ForegroundColorSpan(colors[1])
                                , m.salary, new ForegroundColorSpan(Color.rgb(68, 68, 68))));
                        break;
                    case 2:
                        ratioLabel3.setText(makeColoredText(m.ratio + "   ", new ForegroundColorSpan(colors[2])
                                , m.salary, new ForegroundColorSpan(Color.rgb(68, 68, 68))));
                        break;
                    case 3:
                        ratioLabel4.setText(makeColoredText(m.ratio + "   ", new ForegroundColorSpan(colors[3])
                                , m.salary, new ForegroundColorSpan(Color.rgb(68, 68, 68))));
                        break;
                    case 4:
                        ratioLabel5.setText(makeColoredText(m.ratio + "   ", new ForegroundColorSpan(colors[4])
                                , m.salary, new ForegroundColorSpan(Color.rgb(68, 68, 68))));
                        break;
                }
                String ratio = m.ratio;
                //去掉%符号
                ratio = ratio.substring(0, ratio.lastIndexOf("%"));
                data[i] = Double.parseDouble(ratio);
            }
            circleView.setPrograssList(data);
        } else {
            setSalarySpreadVisible(false);
        }
    }

    /**
     * Records visibility in salaryVisible as well as toggling the views, because bindHeader reads
     * the flag afterwards.
     */
    private void setSalarySpreadVisible(boolean visible) {
        salarySpreadTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        salarySpreadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        salaryVisible=visible;
    }

    /**
     * Records visibility in chartVisible for the top2Layout check in bindHeader.
     */
    private void setChartVisible(boolean visible) {
        chartTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        chartContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        chartVisible=visible;
    }


    /**
     * Builds head + tail with a separate color span over each part; exclusive spans keep later
     * insertions at either edge uncolored.
     */
    private SpannableStringBuilder makeColoredText(String head, ForegroundColorSpan colorSpan1, String tail, ForegroundColorSpan colorSpan2) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        SpannableString spannableString = new SpannableString(head);
        spannableString.setSpan(colorSpan1, 0, head.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);

        SpannableString spannableString1 = new SpannableString(tail);
        spannableString1.setSpan(colorSpan2, 0, tail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(spannableString1);

        return spannableStringBuilder;
    }

    //空布局显示或隐藏
    private void setEmptyVisible(boolean isEmpty) {
        if (isEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The action bar back image is wired to this listener in initView.
            case R.id.left_image: {
                onBackPressed();
                break;
            }
            // Every other registered view, namely the header's tvOptE, opens the job-detail web
            // page in BrowserActivity, as long as jobId is not empty.
            default: {
                if (!TextUtils.isEmpty(jobId)) {
                    //加载网页
                    String url = HttpUtils.formatUrl(AppConstants.JOB_DETAIL_URL, jobId);
                    Intent intent = new Intent(this, BrowserActivity.class);
                    intent.putExtra("BROWSER_URL_INFO", url);
                    intent.putExtra("SHARE_OPT_TYPE", 0);
                    startActivity(intent);
                }
                break;
            }
        }
    }


    @Override
    public void onRefresh() {
        // Pulling only dismisses the indicator; data is loaded once, from initView.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        refreshLayout.setLoadingMore(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //因为添加了头部局，所以要注意position的位置，头部在ListView中也就是一个Item而已
        if (!AppUtils.isCollectionEmpty(majorList)) {
            // Position 0 is the header, so list positions are shifted by one against majorList.
            if (position != 0) {
                OccForMajorInfoModel.MajorInfoModel2 model = majorList.get(position - 1);
                startActivity(new Intent(this, MajorDetailActivity.class).putExtra("major_id", model.major_id));
            }
        }
    }

    /**
     * Static so it holds no activity reference; it reads the list passed in, which is the
     * activity's majorList.
     */
    private static class MajorInfoAdapter extends BaseAdapter {
        private List<OccForMajorInfoModel.MajorInfoModel2> items;

        public MajorInfoAdapter(List<OccForMajorInfoModel.MajorInfoModel2> list) {
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public OccForMajorInfoModel.MajorInfoModel2 getItemAt(int i) {
            return items.get(i);
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are just row indexes, since the rows have no stable ids.
            return i;
        }

        @Override
        public View getView(int i, View itemView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled: a new view is inflated only when none is handed back, and its
            // child lookups are cached in a ViewHolder kept in the tag.
            if (itemView == null) {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.adapter_majorlist_item_occupation, viewGroup, false);

                viewHolder = new ViewHolder();
                viewHolder.rootLayout = itemView.findViewById(R.id.llItemRoot);
                viewHolder.bottomLine = itemView.findViewById(R.id.llItemBootomLine);
                viewHolder.topLayout = itemView.findViewById(R.id.llItemTop);
                viewHolder.titleText = (TextView) itemView.findViewById(R.id.major_list_title);
                viewHolder.rankText = (TextView) itemView.findViewById(R.id.major_rank_employment);
                viewHolder.salaryText = (TextView) itemView.findViewById(R.id.major_average_salary);
                viewHolder.salaryLabelText = (TextView) itemView.findViewById(R.id.tvAverageSalaryLabel);

                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }
            // The last row gets the rounded bottom border, a hidden divider and 1.5dp bottom
            // padding; the else branch restores the defaults because a recycled view may have been
            // the last row before.
            if (i == items.size() - 1) {
                viewHolder.rootLayout.setBackgroundResource(R.drawable.rounded_rectangle_white_gray_boder_bottom);
                viewHolder.bottomLine.setVisibility(View.INVISIBLE);

                int _1_5dp = AppUtils.dpToPx(1.5f);
                viewHolder.rootLayout.setPadding(0, 0, 0, _1_5dp);
            } else {
                viewHolder.rootLayout.setBackgroundColor(CommonUtils.getAppColor(R.color.major_list_occupation_bg));
                viewHolder.bottomLine.setVisibility(View.VISIBLE);

                viewHolder.rootLayout.setPadding(0, 0, 0, 0);
            }
            viewHolder.rootLayout.setVisibility(View.VISIBLE);
            viewHolder.topLayout.setVisibility(View.VISIBLE);

            OccForMajorInfoModel.MajorInfoModel2 mm = getItemAt(i);
            viewHolder.titleText.setText(mm.major_name);
            viewHolder.rankText.setText(mm.employ_rank);
            viewHolder.salaryText.setText(mm.salary_avg);
            viewHolder.salaryText.setTextColor(CommonUtils.getAppColor(R.color.major_list_salary_avg_color));
            viewHolder.salaryLabelText.setTextColor(CommonUtils.getAppColor(R.color.major_list_salary_avg_color));

            return itemView;
        }

        /**
         * Caches one row's child views so getView does not repeat findViewById on every recycled
         * row.
         */
        private static class ViewHolder {
            View rootLayout;
            View bottomLine;
            View topLayout;
            TextView titleText;
            TextView rankText;
            TextView salaryText;
            TextView salaryLabelText;
        }
    }
}
