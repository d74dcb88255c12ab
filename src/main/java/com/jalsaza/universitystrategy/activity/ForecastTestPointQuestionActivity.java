/*
 * Shows the forecast questions of one knowledge point, or the user's own question list, in a
 * ViewPager whose page count is fixed at total_num while the questions arrive in batches. Loading
 * resumes from the completed count passed in the intent. QuestionRecordManager collects a result
 * for each question as pages are viewed or marked, and those records are posted when the user
 * presses submit, masters the question in the final slot, or goes back. Questions come from a
 * POST, or from InterfaceCacheDao when offline, keyed by a GET-style URL built from the same
 * parameters. handleResponse places each batch into the static forecastQuestions array that the
 * adapter and getCurrentQuestion share.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.MyInterface.OnForecastHasLookQuestionListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnForecastQuestionChangeListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnForecastQuestionMasterListener;
import com.jalsaza.universitystrategy.model.MyInterface.QuestionViewPagerInitData;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeQuestionModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.QuestionInfoResModelNet;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.QuestionRecordManager;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ViewForecastQuestion;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForecastTestPointQuestionActivity extends BaseLoadActivity implements View.OnClickListener, OnForecastHasLookQuestionListener, OnForecastQuestionChangeListener, OnForecastQuestionMasterListener {

    ViewPager questionPager;
    private View reloadingLayout;
    private TextView reloadingNotice;
    private TextView reloadButton;
    private RelativeLayout noQuestionLayout;
    /**
     * Static so getCurrentQuestion can read it without an instance. Only the page listener assigns
     * it.
     */
    static int currentIndex;
    private QuestionPagerAdapter pagerAdapter;

    /**
     * 提交按钮
     */
    private TextView rightButton;
    /**
     * 知识点id
     */
    private String knowledgePointId;
    /**
     * The completed_num and total_num extras are kept as strings but parsed with
     * Integer.parseInt/valueOf, so they must hold decimal integers.
     */
    private String completedNum;
    String totalNum;
    private UserInfoModelNew userInfo;
    /**
     * Maps a question id to whether its answer is shown. OnForecastQuestionHasLook fills it and
     * instantiateItem reads it, so a page that is built again keeps its answer state.
     */
    private HashMap<String, Boolean> lookStateMap;
    /**
     * Sized to total_num in setupPager. Slots stay null until their batch arrives, and the adapter
     * holds this same array, so filling slots and calling notifyDataSetChanged is how pages
     * receive data.
     */
    static ForeQuestionModel[] forecastQuestions;
    /**
     * Created lazily. It holds the page views registered through addQuestionView, and
     * onPageSelected looks one up by the current page index.
     */
    private static ArrayList<QuestionViewPagerInitData> questionViews;
    private String subjectId;
    /**
     * Compared against "TestPointList" and "myQuestionList" to choose which list is loaded and
     * whether submitting and page-turn loading apply. Any other value loads nothing.
     */
    String showType;
    private String date;
    /**
     * The submit button sets submitRequested, and mastering the final slot's question sets
     * lastQuestionMastered. SubmitResultCallback acts only under one of them, and submitted, once
     * true after a successful reply, stops submitAnswers from posting again.
     */
    boolean submitRequested;
    boolean submitted;
    boolean lastQuestionMastered;
    /**
     * startIndex is the first loaded slot and loadedEnd is one past the last loaded slot.
     * breakCount and pageSize are the offset and count of the request that loadQuestions is
     * building.
     */
    int startIndex = 0;
    int loadedEnd = 0;
    private int breakCount = 0;
    private int pageSize = 10;

    @Override
    protected void initData() {
        // kp_id, completed_num, total_num, showType and subjectId are dereferenced later without
        // null checks, so the launching screen must supply them.
        Intent intent = getIntent();
        userInfo = SpUtils.getUserInfo();
        knowledgePointId = intent.getStringExtra("kp_id");
        completedNum = intent.getStringExtra("completed_num");
        totalNum = intent.getStringExtra("total_num");
        showType = intent.getStringExtra("showType");
        subjectId = intent.getStringExtra("subjectId");
        date = intent.getStringExtra("date");

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bindViews();
        TextView leftButton = actionBars.getLeft_button();
        leftButton.setText("返回");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        setActionBarVisible(true);
        rightButton = actionBars.getRightButton();
        rightButton.setText("提交");
        rightButton.setOnClickListener(this);
        // The submit button appears only for a single-question list outside myQuestionList, and it
        // is hidden whenever there is more than one question. A single question in myQuestionList
        // leaves its visibility untouched.
        if (Integer.valueOf(totalNum) == 1) {
            if (!showType.equals("myQuestionList")) {
                rightButton.setVisibility(View.VISIBLE);
            }
        } else {
            rightButton.setVisibility(View.GONE);
        }

        // The record manager comes from getInstance and its records are what submitAnswers posts,
        // so results left over from an earlier screen are dropped before loading.
        QuestionRecordManager.getInstance().getRecords().clear();
        setupPager();
    }

    private void setupPager() {
        lookStateMap = new HashMap<>();
        forecastQuestions = new ForeQuestionModel[Integer.valueOf(totalNum)];
        pagerAdapter = new QuestionPagerAdapter(forecastQuestions);
        questionPager.setAdapter(pagerAdapter);
        questionPager.addOnPageChangeListener(pageChangeListener);
        if (forecastQuestions != null) {
            // The title shows the page the pager opens on: with completed_num 5 and total_num 20
            // it reads 6/20.
            showProgress(String.valueOf(Integer.parseInt(completedNum) + 1));
        }
        // The first batch begins one slot before the resume page. Completed 5 gives startIndex 4,
        // while 0 and 1 both give 0.
        int completed = Integer.parseInt(completedNum);
        if (completed == 0) {
            startIndex = 0;
        } else if (completed == 1) {
            startIndex = 0;
        } else if (completed > 1) {
            startIndex = completed - 1;
        }

        if (showType.equals("TestPointList")) {
            loadQuestions(true, true);
        } else if (showType.equals("myQuestionList")) {
            loadMyQuestions();
        }

    }

    @Override
    public int setContentView() {
        return R.layout.activity_forecast_testpoint_question;
    }

    protected String getPageTitle() {
        return null;
    }

    private void bindViews() {
        questionPager = (ViewPager) findViewById(R.id.vpQuestionContent);
        reloadingNotice = (TextView) findViewById(R.id.tvReLoadingNotice);
        reloadingLayout = findViewById(R.id.reloadingQuestionLayout);
        reloadButton = (TextView) findViewById(R.id.tvReLoadData);
        noQuestionLayout = (RelativeLayout) findViewById(R.id.rlNOQuestion);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvReLoadData) {
            if (showType.equals("TestPointList")) {
                loadQuestions(true, true);
            } else if (showType.equals("myQuestionList")) {
                loadMyQuestions();
            }
        } else if (v.getId() == R.id.left_button) {
            onBackPressed();
        } else if (v.getId() == R.id.right_button) {
            // Setting this flag makes SubmitResultCallback toast and open the report. The final
            // question's state is recorded first so that it is part of the post.
            submitRequested = true;
            markLastQuestionState();
            submitAnswers();
        } else if (R.id.tvReLoadData == v.getId()) {
            if (showType.equals("TestPointList")) {
                loadQuestions(true, true);
            } else if (showType.equals("myQuestionList")) {
                loadMyQuestions();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the last page that question's state is recorded before submitting. This submit runs
        // without submitRequested, so its reply opens the report only if the last question was
        // mastered.
        if (forecastQuestions != null) {
            if (currentIndex == forecastQuestions.length - 1) {
                markLastQuestionState();
            }
        }
        submitAnswers();
        super.onBackPressed();
    }

    /**
     * Sets break_count (offset) and pagesize for one batch, then fetches it. With isInitialize it
     * loads forward: the first call starts at completed_num - 1 and later calls continue from
     * loadedEnd. Without isInitialize it loads the batch just before startIndex.
     */
    private void loadQuestions(boolean first, boolean isInitialize) {
        if (isInitialize) {
            //初始化加载数据
            if (TextUtils.isEmpty(completedNum.trim())) {
                //没有做题，初始化十道
                if (first) {
                    breakCount = 0;
                } else {
                    breakCount = loadedEnd;
                }
            } else {
                int completed = Integer.parseInt(completedNum);
                // Resuming at completed 5 requests offset 4, which matches the startIndex from
                // setupPager, so handleResponse writes the batch to the slots that were asked for.
                if (completed > 0 && first) {
                    loadedEnd = completed - 1;
                    breakCount = completed - 1;
                } else {
                    // The next batch continues at loadedEnd: once slots 4–13 are loaded, loadedEnd
                    // is 14 and so is the offset.
                    breakCount = loadedEnd;
                }

            }
            pageSize = 10;
        } else {
            //普通加载数据
            if (startIndex - pageSize >= 0) {
                breakCount = startIndex - pageSize;
                pageSize = 10;
            } else {
                breakCount = 0;
                pageSize = startIndex;
            }
        }

        String urlStr = String.format(AppConstants.TEST_POINT_QUESTIONS_URL);
        System.out.println("urlStr:" + urlStr);
        String uid = SpUtils.getUserInfo().user_id;
        if (breakCount < 0) {
            breakCount = 0;
        }
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", uid);
        paramsMap.put("kid", knowledgePointId);
        paramsMap.put("break_count", String.valueOf(breakCount));
        paramsMap.put("pagesize", String.valueOf(pageSize));
        String url;

        // Holds the same parameters as a query string. It is never requested; it serves only as
        // the cache key for storing the reply and for offline lookups.
        url = AppConstants.TEST_POINT_QUESTIONS_URL + "?uid=" + uid + "&kid="
                + knowledgePointId + "&break_count=" + String.valueOf(breakCount) + "&pagesize=" + String.valueOf(pageSize);


        if (!AppUtils.isNetworkConnected()) {
            // Offline, only a reply cached for exactly this offset and page size is found;
            // otherwise the reload prompt shows.
            loadFromCache(url, first, isInitialize);
        } else {

            setLoading(true);

            // The callback receives the cache key so that a reply which passes acceptReply is
            // stored for later offline use.
            HttpUtils.getInstance().post(urlStr, paramsMap,
                    new QuestionListCallback(this, first, isInitialize, url)).setTag(this);
        }


    }

    private void loadMyQuestions() {
        // Cache key for this list. The POST below sends the same uid, subject and date as form
        // parameters.
        String myquestionUrl = AppConstants.MY_QUESTIONS_URL + "?uid=" + userInfo.user_id + "&subject=" + subjectId + "?date=" + date;
        if (!AppUtils.isNetworkConnected()) {
            // Whether cached or fetched, the list is handled as a first initial load, so it lands
            // at startIndex and the pager jumps to completed_num.
            loadFromCache(myquestionUrl, true, true);
        } else {
            setLoading(true);
            String myQuestionsUrl = String.format(AppConstants.MY_QUESTIONS_URL);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("uid", userInfo.user_id);
            paramsMap.put("subject", subjectId);
            paramsMap.put("date", date);
            HttpUtils.getInstance().post(myQuestionsUrl, paramsMap,
                    new MyQuestionListCallback(this, myquestionUrl)).setTag(this);
        }
    }

    private void loadFromCache(String url, final boolean first, boolean isInitialize) {
        String cachedData = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(cachedData)) {
            handleResponse(cachedData, first, isInitialize);
        } else {
            showReloading();
        }
    }


    // 提示正在重新加载
    final void showReloading() {
        questionPager.setVisibility(View.GONE);
        reloadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the loading state and checks a question-list reply: an unreadable one shows the parse
     * error and the reload prompt, a failed one its errmsg. True when the reply can be used.
     */
    final boolean acceptReply(String response) {
        setLoading(false);
        InterfaceResponseBase base = HttpUtils.parseJson(response, InterfaceResponseBase.class);
        if (base == null) {
            CommonUtils.showToast(R.string.info_json_error);
            showReloading();
            return false;
        } else if (!"0".equals(base.errcode)) {
            CommonUtils.showToast(base.errmsg);
            return false;
        }
        return true;
    }

    // 隐藏重新加载提示
    private void hideReloading() {
        questionPager.setVisibility(View.VISIBLE);
        reloadingLayout.setVisibility(View.GONE);
    }

    /**
     * Used both for network replies that passed acceptReply and directly for cached ones. After
     * parsing, the batch goes to slots chosen by the load direction.
     */
    final void handleResponse(String response, boolean first, boolean isInitialize) {
        hideReloading();
        // 返回数据
        QuestionInfoResModelNet preResponse = HttpUtils.parseJson(response, QuestionInfoResModelNet.class);
        if (preResponse == null) {
            CommonUtils.showToast(R.string.info_json_error);
            showReloading();
        } else {

            // Questions the server already marks (user_got_it other than "0") enter the record
            // manager at once. They use the false flag that page-view records use, not the true
            // that OnForecastQuestionMaster passes.
            if (!AppUtils.isCollectionEmpty(preResponse.res)) {
                for (int i = 0; i < preResponse.res.size(); i++) {
                    ForeQuestionModel model = preResponse.res.get(i);
                    if (!model.user_got_it.equals("0")) {
                        QuestionRecordManager.getInstance().saveRecord(preResponse.res.get(i).id, preResponse.res.get(i).user_got_it, false);
                    }
                }
            }
            if (isInitialize) {
                if (first) {
                    int size = preResponse.res == null ? 0 : preResponse.res.size();
                    // Completed 5 with a 10-question reply fills slots 4–13, sets loadedEnd to 14,
                    // opens page 5 and records it.
                    for (int i = startIndex; i < startIndex + size; i++) {
                        forecastQuestions[i] = preResponse.res.get(i - startIndex);
                    }
                    pagerAdapter.notifyDataSetChanged();
                    questionPager.setCurrentItem(Integer.valueOf(completedNum));
                    loadedEnd = startIndex + size;
                    if (Integer.valueOf(completedNum) >= 0) {
                        updateQuestionState(Integer.valueOf(completedNum));
                    }
                } else {
                    if (!AppUtils.isCollectionEmpty(preResponse.res)) {
                        for (int i = loadedEnd; i < loadedEnd + preResponse.res.size(); i++) {
                            // Questions past total_num are dropped by the bound check, so a long
                            // final batch cannot run off the array.
                            if (i - loadedEnd < preResponse.res.size() && i - loadedEnd >= 0 && i < Integer.parseInt(totalNum))
                                forecastQuestions[i] = preResponse.res.get(i - loadedEnd);
                        }
                        pagerAdapter.notifyDataSetChanged();
                        // With loadedEnd 14 and 10 new questions, loadedEnd becomes 24, the pager
                        // stays on page 13 (the page that started the load), and slot 23's state
                        // is recorded.
                        loadedEnd = loadedEnd + preResponse.res.size();
                        questionPager.setCurrentItem(loadedEnd - 1 - preResponse.res.size());
                        if (loadedEnd - 1 >= 0) {
                            updateQuestionState(loadedEnd - 1);
                        }
                    } else {
                        CommonUtils.showToast("没有更多");
                    }
                }
            } else {
                if (!AppUtils.isCollectionEmpty(preResponse.res)) {
                    for (int i = 0; i < preResponse.res.size(); i++) {
                        // Fills slots starting at the offset that was sent. startIndex then moves
                        // to that offset, so reaching it loads the batch before, until it is 0.
                        forecastQuestions[breakCount + i] = preResponse.res.get(i);
                    }
                    pagerAdapter.notifyDataSetChanged();
                    // The old first page's state is recorded only when this batch starts at 0 and
                    // the old startIndex was below 10.
                    if (breakCount == 0 && startIndex < 10 && startIndex >= 0) {
                        updateQuestionState(startIndex);
                    }

                    startIndex = breakCount;

                } else {
                    CommonUtils.showToast("没有更多");
                }
            }


        }
    }

    /**
     * Records the question at currentPage and turns an unanswered "0" into "2", the value
     * OnForecastQuestionMaster saves for not mastered. Out-of-range pages and unloaded slots are
     * ignored, so -1 does nothing.
     */
    private void updateQuestionState(int currentPage) {
        if (forecastQuestions != null) {
            if (forecastQuestions.length > 0 && lookStateMap != null) {
                if (currentPage <= forecastQuestions.length - 1 && currentPage >= 0) {
                    ForeQuestionModel forecastQuestion = forecastQuestions[currentPage];
                    if (forecastQuestion != null) {
                        if (forecastQuestion.user_got_it.equals("0")) {
                            QuestionRecordManager.getInstance().saveRecord(forecastQuestion.id, "2", false);
                        } else {
                            QuestionRecordManager.getInstance().saveRecord(forecastQuestion.id, forecastQuestion.user_got_it, false);
                        }
                    }

                }
            }
        }
    }

    /**
     * Sends the record manager's id string and result string in one request and logs a Umeng event
     * first. Nothing is posted for myQuestionList, when there are no recorded ids, or after a
     * successful submit.
     */
    private void submitAnswers() {
        MobclickAgent.onEvent(getApplicationContext(), "submit");
        if (!showType.equals("myQuestionList")) {
            //提交答案
            String qid_record = QuestionRecordManager.getInstance().getRecordString(true);
            String result_record = QuestionRecordManager.getInstance().getRecordString(false);
            if (!TextUtils.isEmpty(qid_record.trim()) && !submitted) {
                String urlStr = String.format(AppConstants.SUBMIT_RESULT_URL);
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("uid", userInfo.user_id);
                paramsMap.put("qid", qid_record);
                paramsMap.put("result", result_record);
                HttpUtils.getInstance().post(urlStr, paramsMap,
                        new SubmitResultCallback(this)).setTag(this);
            }
        }
    }

    protected void openReportPage() {
        // Both ids must be non-blank (and non-null, because of trim). The report replaces this
        // screen through finish.
        if (!TextUtils.isEmpty(knowledgePointId.trim()) && !TextUtils.isEmpty(subjectId.trim())) {
            Intent intent = new Intent(this, ForecastSchoolReportActivity.class);
            intent.putExtra("kp_id", knowledgePointId);
            intent.putExtra("subjectId", subjectId);
            startActivity(intent);
            finish();
        }
    }

    // 记录最后一题的掌握状态
    private void markLastQuestionState() {
        // Applies the updateQuestionState rule to the final slot. If that slot is not loaded yet,
        // nothing is recorded.
        if (forecastQuestions != null && forecastQuestions.length != 0) {
            int total = Integer.parseInt(totalNum);
            if (forecastQuestions.length == total) {
                ForeQuestionModel lastQuestion = forecastQuestions[total - 1];
                if (lastQuestion != null) {
                    if (lastQuestion.user_got_it.equals("0")) {
                        QuestionRecordManager.getInstance().saveRecord(lastQuestion.id, "2", false);
                    } else {
                        QuestionRecordManager.getInstance().saveRecord(lastQuestion.id, lastQuestion.user_got_it, false);
                    }
                }
            }
        }
    }

    /**
     * getCount is total_num, so the pager has a page for every slot. A slot that is still null
     * gets a view on which setdata is never called.
     */
    private class QuestionPagerAdapter extends PagerAdapter {
        ForeQuestionModel[] questions;

        public QuestionPagerAdapter(ForeQuestionModel[] forecastQuestions) {
            questions = forecastQuestions;
        }

        /**
         * Removes the page view that was added in instantiateItem(container, position).
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return questions.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewForecastQuestion view = new ViewForecastQuestion(
                    ForecastTestPointQuestionActivity.this);
            view.setScreenWidth(AppUtils.getScreenWidth());
            view.setScreenDensity(AppUtils.getDensity());
            // myQuestionList pages get only the page-turn callback and have their bottom part
            // hidden. Other pages also report mastery and answer viewing back to the activity.
            if (showType.equals("myQuestionList")) {
                view.setCanOperateISee(false);
                view.setShowBottom(false);
                view.setOnForecastQuestionChangeListener(ForecastTestPointQuestionActivity.this);
            } else {
                view.setShowBottom(true);
                view.setOnForecastQuestionChangeListener(ForecastTestPointQuestionActivity.this);
                view.setOnForecastQuestionMasterListener(ForecastTestPointQuestionActivity.this);
                view.setOnForecastHasLookQuestionListener(ForecastTestPointQuestionActivity.this);

                // The first page turns off the first arrow, the last page turns off the second,
                // and a single page turns off both.
                if (questions.length == 1) {
                    view.setArrowImages(false, false);
                } else if (questions.length > 1) {
                    if (position == 0) {
                        view.setArrowImages(false, true);
                    } else {
                        if (position == questions.length - 1) {
                            view.setArrowImages(true, false);
                        } else {
                            view.setArrowImages(true, true);
                        }
                    }
                }
            }

            ForeQuestionModel question = questions[position];
            if (question != null) {
                if (question.id != null) {
                    // The stored answer-shown state is restored per question id. setdata runs only
                    // when the slot holds a question with an id.
                    if (lookStateMap != null) {
                        if (lookStateMap.containsKey(question.id)) {
                            view.setShowAnswer(lookStateMap.get(question.id));
                        } else {
                            view.setShowAnswer(false);
                        }
                        view.setdata(questions[position]);
                    }
                }
            }
            container.addView(view);
            return view;
        }
    }

    public static void addQuestionView(ViewForecastQuestion viewForecastQuestion) {
        // A view already in the list is not added again, so the list keeps the order of first
        // registration.
        if (!getQuestionViews().contains(viewForecastQuestion)) {
            getQuestionViews().add(viewForecastQuestion);
        }
    }

    public static List<QuestionViewPagerInitData> getQuestionViews() {
        if (questionViews == null) {
            questionViews = new ArrayList<>();
        }
        return questionViews;
    }

    /**
     * Returns null before any load and when currentIndex lies past the array. A slot that is not
     * yet loaded is also null.
     */
    public static ForeQuestionModel getCurrentQuestion() {
        if (forecastQuestions != null) {
            if (currentIndex < forecastQuestions.length) {
                return forecastQuestions[currentIndex];
            }
            return null;
        }
        return null;
    }

    @Override
    public void OnForecastQuestionChange(boolean isNext) {
        if (forecastQuestions != null) {
            int currentItem = questionPager.getCurrentItem();
            if (isNext) {
                MobclickAgent.onEvent(getApplicationContext(), "next");
                if (currentItem >= forecastQuestions.length - 1) {
                    CommonUtils.showToast("已经是最后一题了");
                } else {
                    questionPager.setCurrentItem(questionPager.getCurrentItem() + 1);
                }
            } else {
                MobclickAgent.onEvent(getApplicationContext(), "back");
                if (currentItem < 1) {
                    CommonUtils.showToast("已经是第一题了");
                } else {
                    questionPager.setCurrentItem(questionPager.getCurrentItem() - 1);
                }
            }
        }
    }

    /**
     * 知识点掌握
     */
    @Override
    public void OnForecastQuestionMaster(boolean isMaster, String qid, boolean isclick) {
        // Mastered saves "1" and not mastered saves "2", with the flag true, unlike page-view
        // records.
        QuestionRecordManager.getInstance().saveRecord(qid, isMaster ? "1" : "2", true);
        MobclickAgent.onEvent(getApplicationContext(), "get");
        if (forecastQuestions != null) {
            // Mastering the question in the final slot submits at once, and lastQuestionMastered
            // lets that reply open the report without the submit button. If the final slot is not
            // loaded yet, it is null and this step is skipped.
            ForeQuestionModel lastQuestion = forecastQuestions[forecastQuestions.length - 1];
            if (lastQuestion != null) {
                if (isMaster) {
                    if (qid.equals(lastQuestion.id)) {
                        lastQuestionMastered = true;
                        submitAnswers();
                    }
                }
            }
        }
        // A click also moves on to the next page unless this is already the last one.
        if (isclick) {
            if (forecastQuestions != null) {
                if (questionPager.getCurrentItem() + 1 < forecastQuestions.length) {
                    questionPager.setCurrentItem(questionPager.getCurrentItem() + 1);
                }
            }

        }
    }

    @Override
    public void OnForecastQuestionHasLook(String qid, boolean isLook) {
        MobclickAgent.onEvent(getApplicationContext(), "answer");
        if (lookStateMap != null) {
            // Kept per question id so that instantiateItem can restore whether the answer is
            // shown.
            lookStateMap.put(qid, isLook);
        }
    }

    /**
     * Called with position - 1 and position, so the page before the new one and the new one are
     * both recorded: landing on page 3 records 2 and 3. On page 0, updateQuestionState drops the
     * -1.
     */
    protected void updateQuestionStates(int previous,
                                        int position) {
        //更新做题状态
        if (previous < position && previous >= 0 || position == 0) {
            updateQuestionState(previous);
        }
        if (position >= 0) {
            updateQuestionState(position);
        }
    }

    /**
     * Created by the field initializers during construction, before initView, so setupPager can
     * register it.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new QuestionPageChangeListener(this);

    private void showProgress(String progress) {
        // Only the current number is colored, for example the "6" of "6/20".
        SpannableString spannableText = new SpannableString(progress + "/" + totalNum);
        spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.question_readed)),
                0, progress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBars.setTitleText(spannableText);

    }


    /**
     * 翻页时记录做题状态、更新进度，翻到已加载的两端时加载前后的题目
     */
    private static class QuestionPageChangeListener implements ViewPager.OnPageChangeListener {
        private final ForecastTestPointQuestionActivity activity;

        QuestionPageChangeListener(ForecastTestPointQuestionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            activity.updateQuestionStates(position - 1, position);
            if (!activity.showType.equals("myQuestionList") && forecastQuestions != null) {
                // The last loaded page loads the next batch while questions remain; the first
                // loaded page above 0 loads the batch before it.
                if (position == activity.loadedEnd - 1 && activity.loadedEnd < Integer.parseInt(activity.totalNum)) {
                    activity.loadQuestions(false, true);
                } else if (position == activity.startIndex && activity.startIndex > 0) {
                    activity.loadQuestions(false, false);
                }
                // currentIndex is updated only outside myQuestionList. Being static, it is also
                // what getCurrentQuestion reads.
                currentIndex = position;
            }
            activity.showProgress(String.valueOf(position + 1));
            // The view at this index in getQuestionViews, counted in registration order, is told
            // to initialize with the page index.
            if (currentIndex < getQuestionViews().size()) {
                getQuestionViews().get(currentIndex).initQuestionData(currentIndex);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 知识点题目的回调：errcode为"0"时填入题目并按离线读取用的地址缓存
     */
    private static class QuestionListCallback extends ResponseListener {
        private final ForecastTestPointQuestionActivity activity;
        private final boolean first;
        private final boolean isInitialize;
        private final String cacheUrl;

        QuestionListCallback(ForecastTestPointQuestionActivity activity, boolean first, boolean isInitialize, String cacheUrl) {
            this.activity = activity;
            this.first = first;
            this.isInitialize = isInitialize;
            this.cacheUrl = cacheUrl;
        }

        @Override
        public void onResponse(String response) {
            // Only replies that passed acceptReply are handled and cached, under the GET-style key
            // built in loadQuestions.
            if (activity.acceptReply(response)) {
                activity.handleResponse(response, first, isInitialize);
                InterfaceCacheDao.getInstance().saveJson(cacheUrl, response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure only ends loading and shows the reload prompt; the cache is not
            // tried here.
            super.onErrorResponse(error);
            activity.setLoading(false);
            activity.showReloading();
        }
    }

    /**
     * 我的题目的回调：返回内容按离线读取用的地址缓存
     */
    private static class MyQuestionListCallback extends ResponseListener {
        private final ForecastTestPointQuestionActivity activity;
        private final String cacheUrl;

        MyQuestionListCallback(ForecastTestPointQuestionActivity activity, String cacheUrl) {
            this.activity = activity;
            this.cacheUrl = cacheUrl;
        }

        @Override
        public void onResponse(String response) {
            if (activity.acceptReply(response)) {
                // The reply is cached before handling, so it is kept even if handleResponse cannot
                // parse it into a question list.
                InterfaceCacheDao.getInstance().saveJson(cacheUrl, response);
                activity.handleResponse(response, true, true);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            activity.setLoading(false);
            activity.showReloading();
        }
    }

    /**
     * 提交做题结果：点了提交或答对最后一题时，成功后打开成绩单
     */
    private static class SubmitResultCallback extends ResponseListener {
        private final ForecastTestPointQuestionActivity activity;

        SubmitResultCallback(ForecastTestPointQuestionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // Success needs a parsable reply with errcode "0"; anything else, like a network
            // error, counts as failure.
            InterfaceResponseBase base = HttpUtils.parseJson(response, InterfaceResponseBase.class);
            onSubmitted(base != null && "0".equals(base.errcode));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            onSubmitted(false);
        }

        private void onSubmitted(boolean success) {
            // Submits made on leaving the screen act on nothing; only the submit button and a
            // mastered last question open the report.
            if (activity.submitRequested) {
                activity.submitted = success;
                CommonUtils.showToast(success ? "提交成功！" : "提交失败！");
                if (success) {
                    activity.openReportPage();
                }
            } else if (activity.lastQuestionMastered) {
                activity.submitted = success;
                if (success) {
                    activity.openReportPage();
                }
            }
        }
    }

}
