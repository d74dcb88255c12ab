/*
 * Runs a paged question screen whose behaviour depends on the qType extra, which defaults to "q5".
 * initData reads the intent. initView binds the views and calls initQuestionList, which either
 * fetches the questions over the network or parses a JSON string passed in the intent. Responses
 * go through renderQuestionInfo or renderPaper, which fill the shared questions list, create or
 * refresh the QuestionPagerAdapter, start the Chronometer for timed types and move the pager to a
 * start or resume position. Question and commit views call back through the listener interfaces to
 * move the pager or record progress, and for "qt" the elapsed time is saved per paper on leaving.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.constants.ConfigLimits;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.database.Question5Dao;
import com.jalsaza.universitystrategy.database.QuestionTDao;
import com.jalsaza.universitystrategy.database.QuestionTUDao;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionChildOptListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionCommitListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionOptListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionReviewListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionSeeListener;
import com.jalsaza.universitystrategy.model.MyInterface.QuestionCommitInitData;
import com.jalsaza.universitystrategy.model.MyInterface.QuestionViewPagerInitData;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeQuestionModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PaperResModelNet;
import com.jalsaza.universitystrategy.model.interfaceModel.QuestionInfoResModelNet;
import com.jalsaza.universitystrategy.model.usuallyModel.QuestionTUBean;
import com.jalsaza.universitystrategy.model.usuallyModel.QuestionTempBean;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ShareDialog;
import com.jalsaza.universitystrategy.widget.ViewQuestionCommit;
import com.jalsaza.universitystrategy.widget.ViewQuestionTample;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ForeQuestionActivity extends BaseLoadActivity implements View.OnClickListener, OnQuestionChildOptListener, OnQuestionCommitListener
        , OnQuestionOptListener, OnQuestionReviewListener, OnQuestionSeeListener {
    private String kpId;//知识点Id
    /**
     * 0 means loadByType fetches the questions over the network; any other value means the JSON
     * passed in the "q5tring" extra is rendered instead.
     */
    private int qDataType;
    private String subjectId;
    /**
     * Raw JSON of the question list, kept from "q5" and "qk" responses or read from the intent,
     * and handed to the commit page through setQ5tring.
     */
    private String q5String;
    /**
     * Chooses the loading path, the page count and which header widgets show; initData sets it to
     * "q5" when the extra is missing or empty.
     */
    private String qType;
    private UserInfoModelNew userInfo;
    /**
     * Page opened for "qj" and "qtj", and the base of the first progress text.
     */
    private int startIndex;
    /**
     * Child index selected inside the start page for "qtj", applied after a delay in renderPaper.
     */
    private int startChildIndex;
    /**
     * Sent as the date in the "qs" URL and as the parseid parameter of the "qp" POST.
     */
    private String date;
    private String pareType;
    private LoadingDialog loadingDialog;
private TextView progressText;
    private TextView title1View;
    private TextView title3View;
    private ImageView menuRightIcon;
    private ViewPager contentPager;
    /**
     * Static, so it is shared across instances; it is set from the timer on commit, and on destroy
     * for "qt", and onBackPressed writes it to the database.
     */
    public static int elapsedSeconds=0;
    /**
     * Static total from the last renderPaper: total_num for "qp" with pareShowType 1, otherwise
     * total. It is passed to every question view in bindData.
     */
    public static String totalCount;
    private String paperId;
    private Chronometer timer;
    private QuestionPagerAdapter pagerAdapter;
    /**
     * The adapter holds this same list object, so addAll followed by notifyDataSetChanged shows
     * the new items.
     */
    private List<ForeQuestionModel> questions;
    /**
     * Per-parent progress built in renderPaper from the paper questions; instantiateItem and
     * onQuestionSee read it by pager position.
     */
    private List<QuestionTempBean> questionTemps;
    /**
     * With "qp", the value 1 hides the counter, takes total_num as the total, stores the paper
     * locally and deletes it again in finish.
     */
    private int pareShowType;

    /**
     * When true, the paper URL adds nextpaper=1 and the subject.
     */
    private boolean qtContinue;
    private View reloadingLayout;
    private TextView reloadButton;
    /**
     * Kept as a field so the response callback saves the JSON under the same URL it was fetched
     * from.
     */
    private String requestUrl = "";
    /**
     * Static and keyed by page index as a string; created lazily by getViewPagerInitDataMap and
     * cleared in onDestroy.
     */
    private static LinkedHashMap<String, QuestionViewPagerInitData> viewPagerInitDataMap;
    /**
     * Holds at most one entry, because putCommitInitData clears the list before adding;
     * onPageSelected calls entry 0 when the commit page is selected.
     */
    private static ArrayList<QuestionCommitInitData> commitInitDataList;
    /**
     * Last selected page, read by askForHelp and onQuestionSee.
     */
    private int currentIndex = 0;

    @Override
    protected void initData() {
        setActionBarEnabled(false);
        setActionBarVisible(false);
        Intent intent = getIntent();
        userInfo = SpUtils.getUserInfo();
        kpId = intent.getStringExtra("kp_id");
        subjectId = intent.getStringExtra("subjectId");
        date = intent.getStringExtra("date");
        qType = intent.getStringExtra("qType");
        qDataType = intent.getIntExtra("qDataType", 0);
        startIndex = intent.getIntExtra("startindex", 0);
        startChildIndex = intent.getIntExtra("startChildIndex", 0);
        paperId = intent.getStringExtra("paperid");
        pareType = intent.getStringExtra("pareType");
        qtContinue = intent.getBooleanExtra("qtContinue", false);
        pareShowType = intent.getIntExtra("pareShowType", 0);
        // After this fallback qType is non-null, so the later qType.equals calls cannot fail on
        // it.
        if(TextUtils.isEmpty(qType)){
            qType ="q5";
        }

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setSwipeBackEnable(false);
        // Must run first, because it sets reloadButton, contentPager and menuRightIcon, which the
        // following lines and initQuestionList use.
        bindViews();
        findViewById(R.id.tvBack).setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.tvQProgress);
        title1View = (TextView) findViewById(R.id.title1);
        timer = (Chronometer) findViewById(R.id.timer);
        title3View = (TextView) findViewById(R.id.title3);
        reloadButton.setOnClickListener(this);
        // These types show no running counter, so it is hidden from the start; onPageSelected
        // keeps it hidden for "qp" with pareShowType 1.
        if (qType.equals("qt") || qType.equals("qtj")||(qType.equals("qp") && pareShowType == 1) ) {
            progressText.setVisibility(View.INVISIBLE);
        }
        // Mode 0 hides the titles and the timer for these types, and onPageSelected also keeps
        // mode 0 for "qj", "qtj", "qp" and "qs".
        if (qType.equals("qj") || qType.equals("qtj") || qType.equals("qs")||qType.equals("qp")) {
            setTitleMode(0);
        }
        initQuestionList();

    }

    /**
     * Attaches the page listener before loading, so later page changes update the headers.
     */
    private void initQuestionList() {
        questions = new ArrayList<>();
        contentPager.addOnPageChangeListener(pageChangeListener);
        if (qDataType == 0) {
            loadByType();
        } else {
            // The extra key is spelled "q5tring", and its content is parsed as a question list,
            // not as a paper.
            q5String = getIntent().getStringExtra("q5tring");
            renderQuestionInfo(q5String);
        }

    }

    /**
     * Keeps the header in step with the selected page. A position equal to questions.size() is the
     * commit page, which only exists for types where getCount adds one.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Window of the latest scroll offsets; the size check below trims it to the last three.
        List<Double> dragOffsets = new ArrayList<>();
        boolean reachedEnd = false;
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            if(qType.equals("qs")||qType.equals("qj")||qType.equals("qk")|| qType.equals("q5")|| qType.equals("qp")){
                // The commit page hides the counter; question pages show position+1, for example
                // "3/20" on page 2 of 20.
                if(position==questions.size()){
                    progressText.setVisibility(View.INVISIBLE);
                }else {
                    // "qp" with pareShowType 1 never shows the counter, matching initView.
                    if(!(qType.equals("qp") && pareShowType==1)){
                        updateProgressText(String.valueOf(position+1));
                        progressText.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (qType.equals("qs")||qType.equals("qj")||qType.equals("qk") || qType.equals("q5") || qType.equals("qt") || qType.equals("qtj") || qType.equals("qp")) {
               if (position == questions.size()){
                   menuRightIcon.setVisibility(View.GONE);
               }else {
                   // For "qt" the icon is left as it is on question pages and only hidden on the
                   // commit page.
                   if(!qType.equals("qt")){
                       menuRightIcon.setVisibility(View.VISIBLE);
                   }
               }
            }
            if (qType.equals("qk") || qType.equals("q5")|| qType.equals("qt")) {
                if(position==questions.size()){
                    // Needs one entry in the commit list, which the commit page supplies through
                    // putCommitInitData.
                    getCommitInitDataList().get(0).initQuestionData(position);
                }
            }
            // Types outside this list switch between mode 1 on question pages and mode 2 on the
            // commit page; the listed types stay in mode 0.
            if (!qType.equals("qj") && !qType.equals("qtj")&&!qType.equals("qp")&&!qType.equals("qs")) {
                if (position == questions.size()) {
                    setTitleMode(2);
                } else {
                    setTitleMode(1);
                }
            }else {
                setTitleMode(0);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            try {
                if (!TextUtils.isEmpty(qType)) {
                    // Only "qj" and "qtj" warn at the last page.
                    if (qType.equals("qj")||qType.equals("qtj")) {
                        if (AppUtils.isCollectionEmpty(questions) || contentPager == null)
                            return;
                        // Three zero offsets in a row are read as a drag that is not moving the
                        // page.
                        dragOffsets.add((double) positionOffset);
                        if (dragOffsets.size() == 4) {
                            dragOffsets.remove(0);
                        }
                        if (dragOffsets.get(0) == 0 && dragOffsets.get(1) == 0 && dragOffsets.get(2) == 0) {
                            reachedEnd = true;
                        }
                        // At the first page the window is only reset. At the last page a snackbar
                        // is shown, throttled by isPromptAllowed.
                        if (reachedEnd && contentPager.getCurrentItem() == 0) {
                            dragOffsets.clear();
                        } else if (reachedEnd && contentPager.getCurrentItem() == questions.size() - 1) {
                            dragOffsets.clear();
                            if(isPromptAllowed()){
                                CommonUtils.showSnackbar(ForeQuestionActivity.this, "已到最后一题解析", PromptType.WARNING);
                            }
                        }
                    }
                    // Reset after every callback, so only the current three offsets decide.
                    reachedEnd = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The first call creates the adapter over the shared list, and later calls only notify it;
     * because getItemPosition returns POSITION_NONE, every page is then rebuilt.
     */
    private void setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new QuestionPagerAdapter(questions);
            contentPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int setContentView() {
        return R.layout.activity_forecast_testpoint_question2;
    }

    private void bindViews() {
        contentPager = (ViewPager) findViewById(R.id.vpQuestionContent);
        reloadingLayout = findViewById(R.id.reloadingQuestionLayout);
        reloadButton = (TextView) findViewById(R.id.tvReLoadData);
        menuRightIcon = (ImageView) findViewById(R.id.ivMenuRight);
        menuRightIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack://退出做题
                onBackPressed();
                break;
            case R.id.ivMenuRight:
                askForHelp();
                break;
            // Retries through the same loadByType path as the first attempt.
            case R.id.tvReLoadData:
                loadByType();
            default:
                break;
        }
    }

    /**
     * "qs" loads by date with an offline cache, "qp" is a POST, and every other type goes through
     * fetchQuestions.
     */
    private void loadByType() {
        switch (qType) {
            case "qs":
                fetchQuestionInfo();
                break;
            case "qp":
                fetchPaperPost();
                break;
            default:
                fetchQuestions();
                break;
        }
    }

    /**
     * Returns without action when there is no question with an id at currentIndex, for example on
     * the commit page, where currentIndex equals the list size. Otherwise it opens a share dialog
     * with the share URL formatted with that question's id.
     */
    private void askForHelp() {
        if(AppUtils.isCollectionEmpty(questions)||currentIndex>=questions.size()||questions.get(currentIndex)==null||TextUtils.isEmpty(questions.get(currentIndex).id))
            return;
        String shareDesciption="高考帮这道题好难，有牛人在吗，求虐智商~~";
        new ShareDialog(ForeQuestionActivity.this).setImageUrl(null)
                .setText(shareDesciption)
                .setTitle(shareDesciption)
                .setShareUrl(HttpUtils.formatUrl(AppConstants.URL_QUESTION_SHARE,questions.get(currentIndex).id))
                .show();
    }

    /**
     * Builds requestUrl from qType; each URL carries the user id and a token computed from it.
     */
    private void fetchQuestions() {
        String user_id = SpUtils.getUserInfo().user_id;
        switch (qType) {
            case "q5":
                requestUrl = AppConstants.URL_KP_QUESTIONS + "?uid=" + user_id + "&gkptoken=" + AppUtils.computeUserToken(SpUtils.getUserInfo().user_id) + "&kid=" + kpId;
                break;
            case "qk":
                requestUrl = AppConstants.URL_SUBJECT_QUESTIONS + "?uid=" + user_id + "&gkptoken=" + AppUtils.computeUserToken(SpUtils.getUserInfo().user_id) + "&subject=" + subjectId;
                break;
            case "qt":
            case "qtj":
                if (qtContinue) {
                    // Both paper URLs ask for up to 1000 questions from break_count 0; the
                    // continue form also adds nextpaper=1 and the subject.
                    requestUrl = AppConstants.URL_PAPER_QUESTIONS + "?uid=" + user_id + "&gkptoken=" + AppUtils.computeUserToken(SpUtils.getUserInfo().user_id) + "&paperid=" + paperId + "&subject=" + subjectId + "&nextpaper=1&break_count=0&pagesize=1000";
                } else {
                    requestUrl = AppConstants.URL_PAPER_QUESTIONS + "?uid=" + user_id + "&gkptoken=" + AppUtils.computeUserToken(SpUtils.getUserInfo().user_id) + "&paperid=" + paperId + "&break_count=0&pagesize=1000";
                }
                break;

        }
        showLoading();
        HttpUtils.getInstance().get(requestUrl, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                // Only the list types keep the raw JSON for the commit page.
                if (qType.equals("q5") || qType.equals("qk")) {
                    q5String = response;
                }
                setLoading(false);
                // "qt" and "qtj" responses are papers; all other types are question lists.
                if (!qType.equals("qt") && !qType.equals("qtj"))
                    renderQuestionInfo(response);
                else {
                    renderPaper(response);
                }
                // Saved after rendering, under the exact URL that was requested.
                InterfaceCacheDao.getInstance().saveJson(requestUrl, response);
            }

            // On failure the pager is swapped for the reload layout, whose button calls loadByType
            // again.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                hideLoading();
                showErrorView();
                setLoading(false);
            }
        }).setTag(this.toString());
    }

    /**
     * Offline, renders the last saved response for this URL instead of making a request. Online,
     * each response is saved under the URL before rendering, so loadFromCache can find it later.
     */
    private void fetchQuestionInfo() {
        final String url = HttpUtils.formatUrl(AppConstants.URL_DATE_QUESTIONS, userInfo.user_id, subjectId, date);
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url);
        } else {
            showLoading();
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    hideLoading();
                    InterfaceCacheDao.getInstance().saveJson(url, response);
                    renderQuestionInfo(response);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    hideLoading();
                    showErrorView();
                }
            }).setTag(this.toString());
        }
    }

    /**
     * Sends the paper query as form parameters, with pagesize 10000; this response is not saved to
     * the cache.
     */
    private void fetchPaperPost() {
        String user_id = SpUtils.getUserInfo().user_id;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", user_id);
        params.put("gkptoken", AppUtils.computeUserToken(user_id));
        params.put("type", pareType);
        params.put("parseid", date);
        params.put("subject", subjectId);
        params.put("break_count", "0");
        params.put("pagesize", "10000");
        // Only logs a readable form of the query; the request itself uses params.
        LogUtil.info("test", AppConstants.URL_PARSE_PAPER + "?uid=" + user_id + "&type=" + pareType + "&parseid=" + date + "&subject=" + subjectId + "&break_count=0&pagesize=1000");
        showLoading();
        HttpUtils.getInstance().post(AppConstants.URL_PARSE_PAPER, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                setLoading(false);
                renderPaper(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                hideLoading();
                showErrorView();
                setLoading(false);
            }
        }).setTag(this.toString());
    }

    /**
     * A missing or empty saved entry shows the reload layout.
     */
    private void loadFromCache(String url) {
        String json = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(json))
            renderQuestionInfo(json);
        else
            showErrorView();
    }

    private void showErrorView() {
        contentPager.setVisibility(View.GONE);
        reloadingLayout.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        contentPager.setVisibility(View.VISIBLE);
        reloadingLayout.setVisibility(View.GONE);
    }

    /**
     * A response that fails to parse shows an error tip and the reload layout.
     */
    private void renderQuestionInfo(String response) {
        showContentView();
        QuestionInfoResModelNet resModelNet = HttpUtils.parseJson(response, QuestionInfoResModelNet.class);
        if (resModelNet == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            showErrorView();
        } else {
            // For "q5" and "qk", a non-empty result starts the timer from zero and replaces the
            // local question store with the new list.
            if (!AppUtils.isCollectionEmpty(resModelNet.res)) {
                if (qType.equals("q5") || qType.equals("qk")) {
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();
                    Question5Dao.getInstance().replaceAll(resModelNet.res);
                }
            } else {
                // An empty list leaves the screen through onBackPressed after one second.
                contentPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 1000);
            }
            if (!AppUtils.isCollectionEmpty(resModelNet.res)) {
                // Items are appended, so a second call adds to the questions already shown.
                questions.addAll(resModelNet.res);
                setupPager();
            }
            // Only "qj" and "qtj" jump to startIndex. The counter for the listed types starts at
            // startIndex+1: startIndex 0 with 20 questions gives "1/20" plus the suffix.
            if (qType.equals("qj") || qType.equals("qtj")) {
                contentPager.setCurrentItem(startIndex);
            }
            if (qType.equals("q5")
                    || qType.equals("qk")|| qType.equals("qs")||qType.equals("qj")) {
                updateProgressText(String.valueOf(startIndex+1));

            }
        }
    }

    /**
     * A null parse or a null res shows the error state instead.
     */
    private void renderPaper(String response) {
        showContentView();
        PaperResModelNet resModelNet = HttpUtils.parseJson(response, PaperResModelNet.class);
        if (resModelNet == null || resModelNet.res == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
            showErrorView();
        } else {
            if (qType.equals("qp") && pareShowType == 1) {
                totalCount = resModelNet.res.total_num;
            } else {
                totalCount = resModelNet.res.total;
            }
            // A non-empty paper_id from the server replaces the intent's paperId, so the later
            // lookups, inserts and deletes use the server id.
            if (!TextUtils.isEmpty(resModelNet.res.paper_id))
                paperId = resModelNet.res.paper_id;
            // For these types the temps are always rebuilt. The paper and a progress record with
            // cost time 0 are stored only when no record exists for this paperId yet.
            if ((qType.equals("qt")||qType.equals("qtj")||(qType.equals("qp") && pareShowType == 1)) && !AppUtils.isCollectionEmpty(resModelNet.res.question)) {
                questionTemps = AppUtils.buildQuestionTemps(resModelNet.res.question);
                QuestionTUDao questionTUDao = QuestionTUDao.getInstance();
                QuestionTUBean questionTUBean = questionTUDao.findByPaperId(paperId);
                if (questionTUBean == null) {
                    questionTUDao.insertPaper(paperId, 0L);
                    QuestionTDao.getInstance().saveQuestions(paperId, resModelNet.res.question);
                }
            }
            // For "qt" the timer resumes from the stored cost_time by moving its base back that
            // many seconds; for example, 90 shows 01:30 at once. No record, or a value of 0 or
            // less, starts from zero.
            if (qType.equals("qt")) {
                QuestionTUBean questionTUBean = QuestionTUDao.getInstance().findByPaperId(paperId);
                if (questionTUBean == null || questionTUBean.cost_time <= 0) {
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();
                } else {
                    timer.setBase(SystemClock.elapsedRealtime() - questionTUBean.cost_time * 1000L);
                    timer.start();
                }

            }
            if (!AppUtils.isCollectionEmpty(resModelNet.res.question)) {
                // Inserted at the front, so the paper questions come before any items already in
                // the list.
                questions.addAll(0, resModelNet.res.question);
                setupPager();
            }
            switch (qType) {
                case "qj":
                    contentPager.setCurrentItem(startIndex);
                    break;
                // After 150 ms the child index is applied, if the page has registered its init
                // data under its index by then; otherwise the selection is skipped.
                case "qtj":
                    contentPager.setCurrentItem(startIndex);
                    contentPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QuestionViewPagerInitData initData = getViewPagerInitDataMap().get(String.valueOf(startIndex));
                            if (initData != null) {
                                initData.setChildSeledtedIndex(startChildIndex);
                            }
                        }
                    }, 150);
                    break;
                // Resumes "qt" from the stored finished indices. For example, parent 2 with 4
                // children and finished child 1 opens page 2 at child 2, while finished child 3
                // (>= 4-1) or a negative child index opens page 3.
                case "qt":
                    QuestionTUBean questionTUBean = QuestionTUDao.getInstance().findByPaperId(paperId);
                    if (questionTUBean == null || questionTemps == null) {
                        break;
                    }
                    final int finished_parent_index = questionTUBean.finished_parent_index;
                    final int finished_child_index = questionTUBean.finished_child_index;
                    // A negative parent index means nothing is finished yet, so the pager stays
                    // where it is.
                    if (finished_parent_index >= 0) {
                        QuestionTempBean tempBean = questionTemps.get(finished_parent_index);
                        if (finished_child_index < 0 || finished_child_index >= tempBean.parent_child_count - 1) {
                            contentPager.setCurrentItem(finished_parent_index + 1);
                        } else {
                            contentPager.setCurrentItem(finished_parent_index);
                            contentPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    QuestionViewPagerInitData initData = getViewPagerInitDataMap().get(String.valueOf(finished_parent_index));
                                    if (initData != null) {
                                        initData.setChildSeledtedIndex(finished_child_index + 1);
                                    }
                                }
                            }, 150);
                        }
                    }
                    break;
            }
            // For "qp" the counter shows whichever page is current after the moves above.
            if (qType.equals("qp")) {
                updateProgressText(String.valueOf(contentPager.getCurrentItem() + 1));
            }
        }
    }

    /**
     * Removing the key first moves the entry to the end of the LinkedHashMap's insertion order,
     * which a plain put on an existing key would not do.
     */
    public static void putViewPagerInitData(String key, QuestionViewPagerInitData initData) {
        if (getViewPagerInitDataMap().keySet().contains(key)) {
            getViewPagerInitDataMap().remove(key);
        }
        getViewPagerInitDataMap().put(key, initData);
    }

    /**
     * Created lazily; onDestroy clears the map but keeps the instance, so the same static map is
     * reused.
     */
    public static LinkedHashMap<String, QuestionViewPagerInitData> getViewPagerInitDataMap() {
        if (viewPagerInitDataMap == null) {
            viewPagerInitDataMap = new LinkedHashMap<String, QuestionViewPagerInitData>();
        }
        return viewPagerInitDataMap;
    }

    public static ArrayList<QuestionCommitInitData> getCommitInitDataList() {
        if (commitInitDataList == null) {
            commitInitDataList = new ArrayList<QuestionCommitInitData>();
        }
        return commitInitDataList;
    }

    /**
     * Replaces any earlier entry, so the list only ever holds the latest commit page's data.
     */
    public static void putCommitInitData(String key, QuestionCommitInitData
            initData) {
        getCommitInitDataList().clear();
        getCommitInitDataList().add(initData);
    }

    @Override
    public void onQuestionOpt(String paperId, String questionId, String option, boolean selected) {
        // When an option is selected rather than cleared, the pager moves one page on, which may
        // be the commit page.
        if (selected) {
            try {
                contentPager.setCurrentItem(contentPager.getCurrentItem() + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both indices 0 with a non-negative index is a flat jump to that page. Any other input opens
     * the parent page and, 500 ms later, selects the child if that page has registered init data.
     */
    @Override
    public void onQuestionReview(final int parent_index, final int child_index, int index) {
        if (parent_index == 0 && child_index == 0 && index >= 0) {
            contentPager.setCurrentItem(index);//更改试题父题index
        } else {
            contentPager.setCurrentItem(parent_index);//更改试题父题index
            contentPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    QuestionViewPagerInitData initData = getViewPagerInitDataMap().get(String.valueOf(parent_index));
                    if (initData != null) {
                        initData.setChildSeledtedIndex(child_index);
                    }
                }
            }, 500);
        }
    }

    /**
     * Reads the seconds from the timer text before stopping it, so the value matches what was on
     * screen.
     */
    @Override
    public void onQuestionCommit() {
        if (timer != null) {
            elapsedSeconds = getElapsedSeconds(timer);
            timer.stop();
        }
    }

    /**
     * Stores the count only when currentIndex lies within questionTemps and the count is below
     * that parent's child count; other values are ignored.
     */
    @Override
    public void onQuestionSee(int parent_child_see) {//已经查看第几个 以便继续测试
        if (AppUtils.isCollectionEmpty(questionTemps))
            return;
        if (currentIndex >= 0 && currentIndex < questionTemps.size()) {
            QuestionTempBean tempBean = questionTemps.get(currentIndex);
            if (tempBean != null && tempBean.parent_child_count > parent_child_see) {
                tempBean.parent_child_see = parent_child_see;
                questionTemps.set(currentIndex, tempBean);
            }
        }
    }

    /**
     * Same forward step as onQuestionOpt, but without catching exceptions.
     */
    @Override
    public void onQuestionChildOpt(String paperId, String questionId, String option, boolean selected) {
        if (selected) {
            contentPager.setCurrentItem(contentPager.getCurrentItem() + 1);
        }
    }

    /**
     * Holds the activity's list object, so items added there appear after notifyDataSetChanged.
     */
    private class QuestionPagerAdapter extends PagerAdapter {
        private List<ForeQuestionModel> questions;

        private QuestionPagerAdapter(List<ForeQuestionModel> questions) {
            this.questions = questions;
        }

        /**
         * For "qj", "qs", "qtj" and "qp" the count equals the question count. Other types add a
         * commit page, so 10 questions give 11 pages, while an empty list gives 0 rather than a
         * lone commit page.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (qType.equals("qj") || qType.equals("qs") || qType.equals("qtj") ||qType.equals("qp")) {
                if (questions != null) {
                    count = questions.size();
                }
            } else {
                if (!AppUtils.isCollectionEmpty(questions)) {
                    count = questions.size() + 1;//最后一页为提交页
                }
            }
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View questionView;
            // The page one past the last question is the commit page, and it reports reviews and
            // commits back to this activity.
            if (position == questions.size()) {
                ViewQuestionCommit questionCommit = new ViewQuestionCommit(ForeQuestionActivity.this);
                questionCommit.setType(qType);
                questionCommit.setSubjectId(subjectId);
                questionCommit.setKId(kpId);
                questionCommit.setPId(paperId);
                questionCommit.setIndex(String.valueOf(position));
                questionCommit.setQ5tring(q5String);
                questionCommit.setOnQuestionReviewListener(ForeQuestionActivity.this);
                questionCommit.setOnQuestionCommitListener(ForeQuestionActivity.this);
                questionView = questionCommit;
            } else {
                ViewQuestionTample questionTample = new ViewQuestionTample(ForeQuestionActivity.this);
                questionTample.setOnQuestionOptListener(ForeQuestionActivity.this);
                questionTample.setOnQuestionSeeListener(ForeQuestionActivity.this);
                questionTample.setOnQuestionChildOptListener(ForeQuestionActivity.this);
                questionTample.setPareShowType(pareShowType);
                questionTample.setQType(qType);
                questionTample.setPaperId(paperId);
                questionTample.setIndex(String.valueOf(position));
                // temp stays null when questionTemps is absent or shorter than the position, as it
                // is for the list types, and bindData then receives null.
                QuestionTempBean temp = null;
                if (questionTemps != null && position >= 0 && position < questionTemps.size()) {
                    temp = questionTemps.get(position);
                }
                if (position >= 0 && position < questions.size()) {
                    questionTample.bindData(questions.get(position), totalCount, temp);
                }
                questionView = questionTample;
            }
            container.addView(questionView);
            return questionView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes the pager drop and recreate every page on each notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Reads the Chronometer text: 7 characters as H:MM:SS and 5 as MM:SS. For example, "1:02:05"
     * gives 3600+120+5 = 3725 and "12:34" gives 754; any other length returns 0.
     */
    public static int getElapsedSeconds(Chronometer chronometer) {
        String totalTime = chronometer.getText().toString();
        int timerInSeconds = 0;
        if (totalTime.length() == 7) {
            String[] split = totalTime.split(":");
            timerInSeconds = Integer.parseInt(split[0]) * 60 * 60 + Integer.parseInt(split[1]) * 60 + Integer.parseInt(split[2]);
        } else if (totalTime.length() == 5) {
            String[] split = totalTime.split(":");
            timerInSeconds = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
        }
        return timerInSeconds;
    }

    /**
     * Nothing changes while the question list is empty, so a counter is never shown against a zero
     * total.
     */
    private void updateProgressText(String progress) {
        if (!AppUtils.isCollectionEmpty(questions)) {
            progressText.setText(progress + "/" + questions.size() + "题");
        }
    }

    private void setTitleMode(int mode) {
        /**
         * 0:全隐藏  1:显示title1和计时  2:显示title3
         */
        switch (mode) {
            case 0:
                title1View.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                title3View.setVisibility(View.GONE);
                break;
            case 1:
                title1View.setVisibility(View.VISIBLE);
                timer.setVisibility(View.VISIBLE);
                title3View.setVisibility(View.GONE);
                break;
            case 2:
                title1View.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                title3View.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 0 means no prompt has been shown yet, which isPromptAllowed uses to let the first one
     * through.
     */
    private long lastPromptTime = 0;

    /**
     * The first call is always allowed. A later call is allowed only if at least
     * `ConfigLimits.lastPagePromptInterval` ms have passed. Every call, refused or not, restarts
     * the interval, so steady repeated calls stay refused.
     */
    private boolean isPromptAllowed() {
        long time = System.currentTimeMillis();
        if (lastPromptTime == 0) {
            lastPromptTime = time;
            return true;
        }
        if (time - lastPromptTime >= ConfigLimits.lastPagePromptInterval) {
            lastPromptTime = time;
            return true;
        }
        lastPromptTime = time;
        return false;
    }

    /**
     * Creates the dialog once and returns if it is already showing, so overlapping loads share one
     * dialog; it is shown with a timeout of Integer.MAX_VALUE.
     */
    private void showLoading() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        else if (loadingDialog.isShowing())
            return;
        loadingDialog.showWithTimeout(Integer.MAX_VALUE);
    }

    private void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * For "qt" the final timer reading is saved as the paper's cost time, which renderPaper uses
     * to resume. The static init data is cleared so that later instances do not read these pages'
     * entries.
     */
    @Override
    protected void onDestroy() {
        if (qType.equals("qt")) {
            elapsedSeconds = getElapsedSeconds(timer);
            timer.stop();
            QuestionTUDao.getInstance().updateCostTime(paperId, elapsedSeconds);
        }
        if (viewPagerInitDataMap != null) viewPagerInitDataMap.clear();
        if (commitInitDataList != null) commitInitDataList.clear();
        super.onDestroy();
    }

    /**
     * For "qp" with pareShowType 1, the locally stored paper and its progress record are deleted
     * when the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        if (qType.equals("qp") && pareShowType == 1) {
            QuestionTDao.getInstance().deleteByPaperId(paperId);
            QuestionTUDao.getInstance().deleteByPaperId(paperId);
        }
    }
    /**
     * For "qt" the user is asked before leaving. Both choices save elapsedSeconds as the cost
     * time, but only confirm leaves; elapsedSeconds holds the last commit or destroy reading, not
     * the live timer.
     */
    @Override
    public void onBackPressed() {
        if (qType.equals("qt")) {
            new LoadingDialog(this, LoadingDialog.TYPE_NORMAL).setContent("退出练习？", null).setCancelText("取消").setConfirmText("确定").setCancelListener(new LoadingDialog.OnDialogClickListener() {
                @Override
                public void onClick(LoadingDialog dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                    QuestionTUDao.getInstance().updateCostTime(paperId, elapsedSeconds);
                }
            }).setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                @Override
                public void onClick(LoadingDialog dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                    QuestionTUDao.getInstance().updateCostTime(paperId, elapsedSeconds);
                    ForeQuestionActivity.super.onBackPressed();
                }
            }).show();
        } else
            super.onBackPressed();
    }
}
