/*
 * Shows one occupation's details in a list header: an intro text, a salary-share pie, a
 * salary-ladder line chart, and the rank and average salary. The related majors are listed below
 * the header. initData reads the job id, the job name and the stored user, and initView builds the
 * header and adapter and starts requestOccupationInfo. That method fetches from the server, or
 * offline reads the copy cached under the same URL, and passes the JSON to handleResponse, which
 * fills the header through showOccupationInfo and appends the majors to the adapter's list.
 * Tapping a major opens its detail screen; the header link opens the job detail page in a browser
 * screen.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.AppUtils;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.chart.model.LineSet;
import com.jalsaza.chart.view.ChartView;
import com.jalsaza.chart.view.LineChartView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.base.AdapterViewHolder;
import com.jalsaza.universitystrategy.base.BaseListAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorQuerIntroModel;
import com.jalsaza.universitystrategy.model.interfaceModel.OccupationForMajorInfoModel;
import com.jalsaza.universitystrategy.model.interfaceModel.OccupationForMajorInfoModel.MajorChartSalaryStairModel;
import com.jalsaza.universitystrategy.model.interfaceModel.OccupationForMajorInfoModel.MajorInfoModel2;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.RatioComparator;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.MajorCircleView;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 显示职业介绍、薪资信息及对应的专业列表
 */
public class OccupationForMajorInfoActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener, com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener {

    /**
     * Read once in initData; its user_id and derived token go into the request URL, so stored user
     * info must exist before initView runs.
     */
    private UserInfoModelNew userInfo;

    private MajorCircleView circleView;
    private LinearLayout chartContent;
    private LinearLayout chartTitle;
    private LinearLayout salarySpreadTitle;
    private LinearLayout jobIntroLayout;
    private LinearLayout topPart2Title;
    private RelativeLayout topPart2Content;
    private View topPart2Line;
    private RelativeLayout salarySpreadLayout;
    private TextView ratioLabel1;
    private TextView ratioLabel2;
    private TextView ratioLabel3;
    private TextView ratioLabel4;
    private TextView ratioLabel5;
    private TextView jobIntroText;
    private TextView averageSalaryText;
    private TextView rankText;
    private TextView linkView;
    private LinearLayout headerBottom;

    private MajorListAdapter majorAdapter;
    private List<MajorInfoModel2> majorList;

    private SwipeToLoadLayout swipeLayout;
    private LinearLayout top2Layout;
    /**
     * Set by setChartVisible and read, together with salarySpreadShown and hasSalaryInfo, when
     * showOccupationInfo decides whether top2Layout is shown.
     */
    private boolean chartShown;
    private boolean salarySpreadShown;
    /**
     * True only when at least one of salary rank or average salary holds something other than
     * empty or "-".
     */
    private boolean hasSalaryInfo;

    private String jobId;// 职业ID
    private String jobName;// 职业名称
    private View emptyLayout;

    // 薪资占比饼图各段颜色
    private int[] chartColors;

    /**
     * The layout must contain the swipe layout, the ListView and the empty-state view looked up in
     * initView.
     */
    @Override
    public int setContentView() {
        return R.layout.activity_user_fans2;
    }

    /**
     * Runs before initView, which needs jobName for the title and jobId and userInfo for the
     * request.
     */
    @Override
    protected void initData() {
        userInfo = SpUtils.getUserInfo();
        // Five slice colours, one per ratio label; showSalaryRatio indexes this array with 0 to 4.
        chartColors = new int[]{Color.rgb(252, 107, 90), Color.rgb(255, 200, 27), Color.rgb(153, 211, 101), Color.rgb(109, 151, 209), Color.rgb(67, 200, 235)};
        // Either extra may be absent and come back null; an empty jobId makes the header link do
        // nothing.
        jobName = getIntent().getStringExtra("job_name");
        jobId = getIntent().getStringExtra("job_id");
    }

    /**
     * 创建列表头部视图
     *
     * @return 头部视图
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_ccupation_for_major, null);
        circleView = (MajorCircleView) headerView.findViewById(R.id.mMajorCircleView);
        circleView.setRadius(AppUtils.dpToPx(50.0F));
        circleView.setColorList(chartColors);
        // Starts the pie as one full slice in the first colour until showSalaryRatio supplies real
        // ratios.
        circleView.setPrograssList(100.0, 0.0, 0.0, 0.0, 0.0);

        chartContent = (LinearLayout) headerView.findViewById(R.id.llChartContent);
        chartTitle = (LinearLayout) headerView.findViewById(R.id.llChartTitle);
        salarySpreadTitle = (LinearLayout) headerView.findViewById(R.id.llSalarySpreadTitle);
        jobIntroLayout = (LinearLayout) headerView.findViewById(R.id.llHearPart1);
        topPart2Title = (LinearLayout) headerView.findViewById(R.id.llTopPart2Title);
        top2Layout = (LinearLayout) headerView.findViewById(R.id.llTop2);
        topPart2Content = (RelativeLayout) headerView.findViewById(R.id.rlTopPart2Content);
        topPart2Line = headerView.findViewById(R.id.rlTopPart2Line);
        salarySpreadLayout = (RelativeLayout) headerView.findViewById(R.id.rlSalarySpread);
        ratioLabel1 = (TextView) headerView.findViewById(R.id.tvRatioLabel1);
        ratioLabel2 = (TextView) headerView.findViewById(R.id.tvRatioLabel2);
        ratioLabel3 = (TextView) headerView.findViewById(R.id.tvRatioLabel3);
        ratioLabel4 = (TextView) headerView.findViewById(R.id.tvRatioLabel4);
        ratioLabel5 = (TextView) headerView.findViewById(R.id.tvRatioLabel5);
        headerBottom = (LinearLayout) headerView.findViewById(R.id.llHeaderBottom);
        jobIntroText = (TextView) headerView.findViewById(R.id.mTextView);
        linkView = (TextView) headerView.findViewById(R.id.tvOptE);
        // The activity is the click listener; onClick sends every view id except the back button
        // to the job detail page, so this link lands in that default branch.
        linkView.setOnClickListener(this);
        averageSalaryText = (TextView) headerView.findViewById(R.id.tvArvSalary);
        rankText = (TextView) headerView.findViewById(R.id.tvRank);

        return headerView;
    }

    /**
     * The header must be inflated before requestOccupationInfo runs, because handleResponse writes
     * into the header's views.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitleText(jobName);
        actionBars.setLeftImgBack(this);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        ListView listView = (ListView) findViewById(R.id.lvMessageSeeme);
        emptyLayout = findViewById(R.id.llEmptyMessageLayout);
        // Shows the loading state; each path of requestOccupationInfo turns it off again, except a
        // success whose callback is never delivered.
        setLoading(true);
        listView.setDivider(null);
        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter. It takes position 0, which onItemClick skips.
        listView.addHeaderView(createHeaderView());
        // The adapter keeps this same list object, so handleResponse only needs addAll plus
        // notifyDataSetChanged.
        majorList = new java.util.ArrayList<>();
        majorAdapter = new MajorListAdapter(majorList, R.layout.adapter_majorlist_item_occupation);
        listView.setAdapter(majorAdapter);
        listView.setOnItemClickListener(this);
        requestOccupationInfo();
    }

    /**
     * 根据职业查询，无网络时读取缓存
     */
    private void requestOccupationInfo() {
        // Always asks for page 0 with PAGE_SIZE items. The same URL string is the cache key for
        // both saving and reading.
        final String url = HttpUtils.formatUrl(AppConstants.OCCUPATION_MAJOR_INFO_URL, jobId, 0, AppConstants.PAGE_SIZE, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
        // Offline path: clear the loading and refresh indicators, then show the last saved
        // response for this URL, if there is one.
        if (!AppUtils.isNetworkConnected()) {
            setLoading(false);
            CommonUtils.stopRefreshing(swipeLayout);
            loadCachedData(url);
            return;
        }
        // The request is tagged with this activity's toString so it can be found by that tag
        // later.
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
                // The raw response is cached before parsing, so it is stored even if parsing or
                // errcode later fails.
                InterfaceCacheDao.getInstance().saveJson(url, response);
                handleResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Apart from the listener's default handling, a failure only clears the
                // indicators; the header and list keep whatever they showed before.
                super.onErrorResponse(error);
                setLoading(false);
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(toString());
    }

    /**
     * An empty or absent cache entry leaves the screen untouched, with no empty-state view and no
     * error tip.
     */
    private void loadCachedData(String url) {
        String cachedResponse = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(cachedResponse)) {
            handleResponse(cachedResponse);
        }
    }

    /**
     * 处理服务器返回结果
     *
     * @param response
     */
    private void handleResponse(String response) {
        // A null result means the JSON could not be parsed into the model; that case and a non-"0"
        // errcode both show a tip and the empty view.
        OccupationForMajorInfoModel infoModel = HttpUtils.parseJson(response, OccupationForMajorInfoModel.class);
        if (infoModel == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            setEmptyVisible(true);
        } else if (!"0".equals(infoModel.errcode)) {
            CommonUtils.showErrorTip(this, infoModel.errmsg);
            setEmptyVisible(true);
        } else if (infoModel.res != null) {
            // With no majors, the header is still filled but its bottom part is hidden. A non-null
            // res with an empty list therefore shows occupation info only.
            if (AppUtils.isCollectionEmpty(infoModel.res.major_list)) {
                showOccupationInfo(infoModel.res);
                setEmptyVisible(false);
                headerBottom.setVisibility(View.GONE);
            } else {
                headerBottom.setVisibility(View.VISIBLE);
                showOccupationInfo(infoModel.res);
                setEmptyVisible(false);
                // Appends rather than replaces, so each call adds to whatever majors are already
                // listed.
                majorList.addAll(infoModel.res.major_list);
                majorAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置就业前景
     *
     * @param info
     */
    private void showOccupationInfo(OccupationForMajorInfoModel.OccupationForMajorInfoResModel info) {
        // The salary-ratio and salary-stair helpers must run before the top2Layout check at the
        // end, because they set salarySpreadShown and chartShown.
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(info.job_intro)) {
            jobIntroLayout.setVisibility(View.GONE);
        } else {
            jobIntroLayout.setVisibility(View.VISIBLE);
            // Decoded twice: the first pass turns escaped entities into markup text, the second
            // renders that markup. For example "&lt;b&gt;x&lt;/b&gt;" becomes "<b>x</b>" and then
            // a bold x.
            jobIntroText.setText(Html.fromHtml(Html.fromHtml(info.job_intro).toString()));
        }
        // 显示薪资占比
        showSalaryRatio(info.salary_ratio);
        // 显示薪酬阶梯
        showSalaryStair(false, info.salary_stair);
        // 显示排名等均薪数据
        rankText.setText(info.salary_rank);
        averageSalaryText.setText(info.salary_avg);
        // The rank-and-average block is hidden only when both values are empty or "-"; one real
        // value is enough to show it.
        if (("-".equals(info.salary_rank) ||
                TextUtils.isEmpty(info.salary_rank)) && ("-".equals(info.salary_avg) || TextUtils.isEmpty(info.salary_avg))) {
            topPart2Title.setVisibility(View.GONE);
            topPart2Content.setVisibility(View.GONE);
            topPart2Line.setVisibility(View.GONE);
            hasSalaryInfo = false;
        } else {
            topPart2Title.setVisibility(View.VISIBLE);
            topPart2Content.setVisibility(View.VISIBLE);
            topPart2Line.setVisibility(View.VISIBLE);

            hasSalaryInfo = true;
        }
        // top2Layout appears only when all three sections have data: salary info, salary spread
        // and the stair chart.
        if (hasSalaryInfo && salarySpreadShown && chartShown) {
            top2Layout.setVisibility(View.VISIBLE);
        } else {
            top2Layout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示薪酬阶梯（折线图），first为true时显示固定的示例数据
     */
    private void showSalaryStair(boolean first, List<MajorChartSalaryStairModel> salary_stair) {
        // A null list hides the chart block and builds nothing; a non-null list always rebuilds
        // the chart view below.
        if (salary_stair == null) {
            setChartVisible(false);
        } else {
            if (salary_stair.size() <= 0) {
                setChartVisible(false);
            } else {
                setChartVisible(true);
            }
            // Clears the previous chart so repeated calls do not stack charts inside chartContent.
            if (chartContent.getChildCount() > 0) {
                chartContent.removeAllViews();
            }
            LineChartView chartView = new LineChartView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            int padding = AppUtils.dpToPx(3.0F);
            layoutParams.setMargins(0, 0, 0, padding);
            chartView.setLayoutParams(layoutParams);
            chartView.setPadding(0, 0, 0, padding);
            chartView.setYUnit("k");
            chartView.setDrawHorizontalGridMid(false);
            chartContent.addView(chartView);
            LineSet chartSeries = new LineSet();
            // When first is true, a fixed sample series is drawn; the shown code only calls this
            // method with false.
            if (first) {
                chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint("", 99.0F));
                chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint("2015", 10.0F));
                chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint("2015", 10.0F));
                chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint("2015", 1.0F));
                chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint("2015", 10.0F));
                chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint("2015", 9.0F));
                chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint("", 99.0F));
            } else {
                for (int i = 0; i < salary_stair.size(); i++) {
                    MajorChartSalaryStairModel ser = salary_stair.get(i);
                    // money must be an integer string; anything else throws NumberFormatException.
                    // Values are plotted in thousands by integer division, so 8500 is drawn as 8
                    // on the "k" axis.
                    final int money = Integer.valueOf(ser.money);
                    // The first point is preceded by an unlabelled padding point from
                    // axisBoundary(true, …). A one-element list goes only through this branch, so
                    // it gets no trailing padding point.
                    if (i == 0) {
                        chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint("", axisBoundary(true, salary_stair)));
                        chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint(ser.year, money / 1000));
                    } else if (i == salary_stair.size() - 1) {
                        chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint(ser.year, money / 1000));
                        chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint("", axisBoundary(false, salary_stair)));
                    } else {
                        chartSeries.addPoint(new com.jalsaza.chart.model.ChartPoint(ser.year, money / 1000));
                    }
                }
            }
            // 线条样式
            chartSeries.setThickness((float) AppUtils.dpToPx(1.0F));
            chartSeries.setLineColor(Color.rgb(102, 206, 255));
            chartSeries.setDotsColor(Color.rgb(102, 206, 255));
            chartSeries.setDotsStrokeColor(Color.rgb(102, 206, 255));
            chartSeries.setFillColor(Color.argb(77, 143, 226, 255));
            chartSeries.setSmooth(true);
            chartView.addData(chartSeries);
            chartView.setEnabled(true);
            Paint mPaint = new Paint();
            mPaint.setColor(Color.rgb(250, 250, 250));
            mPaint.setStrokeWidth(AppUtils.dpToPx(1.0F));
            chartView.setGrid(ChartView.GridDirection.HORIZONTAL, mPaint);
            chartView.setLabelsColor(Color.rgb(68, 68, 68));
            chartView.setXAxis(true);
            chartView.setYAxis(false);
            chartView.setTopSpacing(10.0F);
            // The y step comes from the largest salary. For example, a maximum of 12300 gives
            // roundToAxis equal to 3.
            chartView.setStep(roundToAxis(maxSalary(salary_stair)));
            chartView.setBorderSpacing(10.0F);
            chartView.show();
        }
    }

    /**
     * 求出薪资中最大的值
     *
     * @param salary_stair
     * @return
     */
    private int maxSalary(List<MajorChartSalaryStairModel> salary_stair) {
        // Returns 0 for a null or empty list; otherwise it parses every money value, so any
        // non-numeric entry throws.
        int max = 0;
        if (salary_stair != null && salary_stair.size() > 0) {
            max = Integer.parseInt(salary_stair.get(0).money);
            for (int i = 1; i < salary_stair.size(); i++) {
                int temp = Integer.parseInt(salary_stair.get(i).money);
                if (temp > max) {
                    max = temp;
                }
            }
        }

        return max;
    }

    /**
     * 传入最大薪资，返回坐标轴步长（按千向上取整后再除以5向上取整）
     *
     * @param maxValueXY
     * @return
     */
    private int roundToAxis(int maxValueXY) {
        int howMany1000times;// 1000的多少倍
        // Rounds up to whole thousands: 12300 gives 12 and a remainder, so 13; 10000 gives exactly
        // 10.
        howMany1000times = maxValueXY / 1000;
        if (maxValueXY % 1000 != 0) {
            howMany1000times += 1;
        }
        // Rounds the thousands up to a multiple of five and returns the count of fives: 13 gives 2
        // and a remainder, so 3; 10 gives 2. A maximum of 0 yields 0.
        int howMayLOddFives = howMany1000times / 5;
        if (howMany1000times % 5 != 0) {
            howMayLOddFives += 1;
        }
        return howMayLOddFives;
    }

    /**
     * 画布边界
     *
     * @param first
     * @param salary_stair
     * @return
     */
    private int axisBoundary(boolean first, List<MajorChartSalaryStairModel> salary_stair) {
        // Returns a padding value in thousands for one end of the line; a null or empty list gives
        // 0.
        if (salary_stair == null || salary_stair.size() <= 0) {
            return 0;
        }
        int edgeMoney = 0;
        int neighbourMoney = 0;
        int boundary;
        if (first) {
            // With a single entry there is no neighbour to compare, so the start pad is one
            // thousand below it: 8500 gives (8500 - 1000) / 1000 = 7.
            if (salary_stair.size() < 2) {
                boundary = (Integer.parseInt(salary_stair.get(0).money) - 1000) / 1000;
                return boundary;
            } else {
                edgeMoney = Integer.parseInt(salary_stair.get(0).money);
                neighbourMoney = Integer.parseInt(salary_stair.get(1).money);
            }
        } else {
            if (salary_stair.size() < 2) {
                boundary = Integer.parseInt(salary_stair.get(salary_stair.size() - 1).money) - 1;
                return boundary;
            } else {
                edgeMoney = Integer.parseInt(salary_stair.get(salary_stair.size() - 1).money);
                neighbourMoney = Integer.parseInt(salary_stair.get(salary_stair.size() - 2).money);
            }
        }
        // The pad continues the slope one thousand past the edge. Start 6000 with next 8000: 6000
        // < 8000, so 5000, giving 5. End 12000 after 10000: 13000, giving 13.
        if (edgeMoney > neighbourMoney) {
            edgeMoney += 1000;
        } else if (edgeMoney < neighbourMoney && edgeMoney > 1000) {
            edgeMoney -= 1000;
        }
        // Integer division, so the result is truncated: an adjusted 7500 gives 7.
        edgeMoney /= 1000;
        return edgeMoney;
    }

    /**
     * 显示薪资占比（饼状图）
     */
    private void showSalaryRatio(List<MajorQuerIntroModel.MajorSalaryBaseModel> salaryRatio) {
        // An empty or null list hides the whole salary-spread block and clears salarySpreadShown.
        if (!AppUtils.isCollectionEmpty(salaryRatio)) {
            // 先排序
            Collections.sort(salaryRatio, new RatioComparator());
            setSalarySpreadVisible(true);
            circleView.setRadius(AppUtils.dpToPx(50.0F));
            circleView.setColorList(chartColors);
            // Every entry becomes a slice, but only the first five get a text label and a colour
            // from chartColors.
            double[] ratios = new double[salaryRatio.size()];
            for (int i = 0; i < salaryRatio.size(); i++) {
                MajorQuerIntroModel.MajorSalaryBaseModel ser = salaryRatio.get(i);
                // Each label shows the ratio plus three spaces in the slice colour, followed by
                // the salary text in dark grey.
                switch (i) {
                    case 0:
                        ratioLabel1.setText(buildRatioText(ser.ratio + "   ", new ForegroundColorSpan(chartColors[0]), ser.salary,
                                new ForegroundColorSpan(Color.rgb(68, 68, 68))));
                        break;
                    case 1:
                        ratioLabel2.setText(buildRatioText(ser.ratio + "   ", new ForegroundColorSpan(chartColors[1]), ser.salary,
                                new ForegroundColorSpan(Color.rgb(68, 68, 68))));
                        break;
                    case 2:
                        ratioLabel3.setText(buildRatioText(ser.ratio + "   ", new ForegroundColorSpan(chartColors[2]), ser.salary,
                                new ForegroundColorSpan(Color.rgb(68, 68, 68))));
                        break;
                    case 3:
                        ratioLabel4.setText(buildRatioText(ser.ratio + "   ", new ForegroundColorSpan(chartColors[3]), ser.salary,
                                new ForegroundColorSpan(Color.rgb(68, 68, 68))));
                        break;
                    case 4:
                        ratioLabel5.setText(buildRatioText(ser.ratio + "   ", new ForegroundColorSpan(chartColors[4]), ser.salary,
                                new ForegroundColorSpan(Color.rgb(68, 68, 68))));
                        break;
                }
                String strRatio = ser.ratio;
                // Everything from the last "%" onward is dropped: "35.5%" becomes "35.5" and then
                // 35.5. A ratio with no "%" makes substring throw.
                int lastIndexOfPercent = strRatio.lastIndexOf("%");
                strRatio = strRatio.substring(0, lastIndexOfPercent);

                ratios[i] = Double.parseDouble(strRatio);
            }

            // Replaces the placeholder set in createHeaderView with the real slice values, in
            // sorted order.
            circleView.setPrograssList(ratios);
        } else {
            setSalarySpreadVisible(false);
        }
    }

    /**
     * Keeps the visibility of the title and layout in step with the salarySpreadShown flag.
     */
    private void setSalarySpreadVisible(boolean visible) {
        salarySpreadTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        salarySpreadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        salarySpreadShown = visible;
    }

    /**
     * Keeps the visibility of the chart title and content in step with the chartShown flag.
     */
    private void setChartVisible(boolean visible) {
        chartTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        chartContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        chartShown = visible;
    }

    /**
     * 拼接两段不同颜色的文字
     */
    private SpannableStringBuilder buildRatioText(String head, ForegroundColorSpan colorSpan1, String tail, ForegroundColorSpan colorSpan2) {
        // Returns the head text in the first colour followed by the tail text in the second
        // colour.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannableString1 = new SpannableString(head);
        // Exclusive-exclusive spans do not spread onto text inserted at their edges, so the
        // appended tail keeps only its own colour.
        spannableString1.setSpan(colorSpan1, 0, head.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString1);
        SpannableString spannableString2 = new SpannableString(tail);
        spannableString2.setSpan(colorSpan2, 0, tail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString2);
        return builder;
    }

    /**
     * Used by handleResponse: shown on a parse or server error, hidden once a valid result
     * arrives.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Registered both for the action-bar back image and for linkView.
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                // Without a job id there is no detail URL to build, so the tap is ignored.
                if (TextUtils.isEmpty(jobId)) {
                    return;
                }
                String url = HttpUtils.formatUrl(AppConstants.JOB_DETAIL_URL, jobId);
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("BROWSER_URL_INFO", url);
                intent.putExtra("SHARE_OPT_TYPE", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * Only stops the indicator at once; pulling down does not reload the data.
     */
    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(false);
    }

    /**
     * Only stops the indicator at once; no further page is requested, so the list stays at the
     * first PAGE_SIZE items.
     */
    @Override
    public void onLoadMore() {
        swipeLayout.setLoadingMore(false);
    }

    /**
     * Binds each major to a row, giving the last row a rounded bottom and no divider line.
     */
    private static class MajorListAdapter extends BaseListAdapter<MajorInfoModel2> {

        public MajorListAdapter(List<MajorInfoModel2> list, int resId) {
            super(list, resId);
        }

        @Override
        public void convert(AdapterViewHolder holder, int posion, MajorInfoModel2 item) {
            View itemRoot = holder.getView(R.id.llItemRoot);
            View bootomLine = holder.getView(R.id.llItemBootomLine);
            View top = holder.getView(R.id.llItemTop);
            // Compares with the adapter's own data list to find the last row.
            if (posion == datas.size() - 1) {
                // 最后一项
                itemRoot.setBackgroundResource(R.drawable.rounded_rectangle_white_gray_boder_bottom);
                bootomLine.setVisibility(View.INVISIBLE);
                itemRoot.setPadding(0, 0, 0, AppUtils.dpToPx(1.5f));
            } else {
                // Both branches set background, divider and padding, because a recycled row may
                // still carry the last-row style.
                itemRoot.setBackgroundColor(CommonUtils.getAppColor(R.color.major_list_occupation_bg));
                bootomLine.setVisibility(View.VISIBLE);
                itemRoot.setPadding(0, 0, 0, 0);
            }
            // The root and top views are forced visible on every bind, so their state never
            // depends on a recycled row.
            itemRoot.setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
            // A null item keeps the styling above but leaves its texts as they were.
            if (item != null) {
                holder.setText(R.id.major_list_title, item.major_name);
                holder.setText(R.id.major_rank_employment, item.employ_rank);
                TextView averageSalary = (TextView) holder.getView(R.id.major_average_salary);
                averageSalary.setText(item.salary_avg);
                averageSalary.setTextColor(CommonUtils.getAppColor(R.color.major_list_salary_avg_color));
                TextView label = (TextView) holder.getView(R.id.tvAverageSalaryLabel);
                label.setTextColor(CommonUtils.getAppColor(R.color.major_list_salary_avg_color));
            }
        }

    }

    /**
     * Does nothing when no majors are loaded, including a tap on the header.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AppUtils.isCollectionEmpty(majorList)) {
            return;
        }
        // Position 0 is the header, so list positions are shifted by one: position 1 opens
        // majorList.get(0).
        if (position != 0) {
            MajorInfoModel2 item = majorList.get(position - 1);
            startActivity(new Intent(this, MajorDetailActivity.class).putExtra("major_id", item.major_id));
        }
    }

}
