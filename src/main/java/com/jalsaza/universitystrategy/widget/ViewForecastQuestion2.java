/*
 * Shows one forecast exam question as a compound LinearLayout: stem, title, options A to D,
 * answer, analysis and knowledge point, with TeX and picture pieces drawn inline as ImageSpans.
 * Callers first set the type and layout flags (qType, child type, hidden sections, paper id, total
 * count) and then call setdata. setdata shows the plain text of each section at once and hands
 * that section's image list to loadImagesAndSend. loadImagesAndSend loads bitmaps on a worker
 * thread and posts one message per section to ForecastHandler, which rebuilds that section's text
 * with the images. Once the options are built, a follow-up message restores the highlighted choice
 * from the question DAOs, and option clicks write the choice back to them and notify the
 * registered listener.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.database.QuestionTDao;
import com.jalsaza.universitystrategy.database.QuestionTUDao;
import com.jalsaza.universitystrategy.database.Question5Dao;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionChildOptListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionOptListener;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeQuestionModel;
import com.jalsaza.universitystrategy.model.interfaceModel.QuestionOptionContent;
import com.jalsaza.universitystrategy.model.usuallyModel.NomalImage;
import com.jalsaza.universitystrategy.model.usuallyModel.Question5Bean;
import com.jalsaza.universitystrategy.model.usuallyModel.QuestionTUBean;
import com.jalsaza.universitystrategy.model.usuallyModel.RemoteImage;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The worker threads started by loadImagesAndSend hand their results back only through handler
 * messages, so the section lists, views and option rows are read and changed on the handler's
 * thread.
 */
public class ViewForecastQuestion2 extends LinearLayout {

    private CustomTextView trunkContent;
    private CustomTextView titleContent;
    private CustomTextView analyticalContent;
    private CustomTextView answerText;
    private CustomTextView knowledgePointContent;
    private LinearLayout optionsContainer;
    private View loadingLayout;
    private LinearLayout analysisLayout;
    private LinearLayout timuLayout;
    private LinearLayout timuOptLayout;
    private RelativeLayout timuBackground;

    /**
     * Set by setdata and cleared on detach. restoreSelection, addOptionView, isSingleChoice and
     * the click listener read id, is_multi, q_type and show_type from it.
     */
    private ForeQuestionModel questionModel;
    /**
     * Only compared with 1, together with qType "qp", in isQpPaperMode.
     */
    private int showType;
    private Context context;
    //基本数据
    private List<QuestionOptionContent> answers;
    /**
     * Each list holds the pieces of one section. When a section's image message arrives, the
     * handler rebuilds from whatever list the field holds at that moment, not from a copy taken
     * when loading started.
     */
    private List<QuestionOptionContent> contentOptions;
    private List<QuestionOptionContent> titleOptions;
    private List<QuestionOptionContent> analysisSteps;
    private List<ForeQuestionModel.ForecastQuestionOptionDataModel> options;
    //试卷名、完成度的显示
    private RelativeLayout paperTitleLayout;
    private TextView paperNameText;
    private TextView totalText;
    private TextView completeText;
    private TextView notSupportText;
    private View titleLine;//题目布局灰色的线，只有子题目显示

    /**
     * Created in init with the no-argument Handler constructor, so messages run on the looper of
     * the thread that constructs the view.
     */
    private ForecastHandler handler;
    /**
     * Read once at construction. buildImageSpan skips picture scaling when it is zero or less.
     */
    private int screenWidth = AppUtils.getScreenWidth();
    /**
     * Most methods call qType.equals directly, so it has to be set before setdata, option building
     * or restoreSelection run.
     */
    private String qType; //题目类型
    private String questionId;
    private String totalNum; //题目总题数
    private String paperId;
    private OnQuestionOptListener optListener;
    private OnQuestionChildOptListener childOptListener;
    //是否是父类题型下的子题目
    private boolean childType = false;
    /**
     * These three flags are read inside setdata, so setNeedPaperNameAndProgress, setJiexiGone and
     * setOptGone must be called before it to take effect on the loaded content.
     */
    private boolean needPaperNameAndProgress = false;
    private boolean analysisGone = false;
    private boolean optGone = false;

    /**
     * Holds the view only through a WeakReference, so pending messages do not keep a discarded
     * view alive. Messages for a view that has been collected are dropped.
     */
    static class ForecastHandler extends Handler {

        private WeakReference<ViewForecastQuestion2> questionRef;

        public ForecastHandler(ViewForecastQuestion2 view) {
            questionRef = new WeakReference<ViewForecastQuestion2>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ViewForecastQuestion2 view = questionRef.get();
            if(view!=null){

                int what = msg.what;
                // Message 66 carries no object, so list is null there and unused. For other codes
                // the list can be empty, or null when the section's piece list was null.
                final List<RemoteImage> list = (List<RemoteImage>) msg.obj;

                switch (what) {
                    case 0: //题干
                        view.trunkContent.setMText("");
                        // onlySubType is null, so any loaded image whose URL matches a piece is
                        // used. Text pieces are kept in their original order.
                        view.trunkContent.setMText(view.buildContentWithImages(view.contentOptions, list, false, null));
                        break;
                    case 1:  //题目
                        // The title message hides the loading layout. When the title list is
                        // empty, showTitle sends no message 1 and hides the layout itself.
                        view.loadingLayout.setVisibility(View.GONE);
                        view.titleContent.setMText("");
                        view.titleContent.setMText(view.buildContentWithImages(view.titleOptions, list, false, null));
                        break;
                    case 2: //解答
                        view.analyticalContent.setMText("");
                        // isAnalysis is true, so pictures and formulas are fitted to a narrower
                        // width than in the stem and title.
                        view.analyticalContent.setMText(view.buildContentWithImages(view.analysisSteps, list, true, null));
                        break;
                    case 3:  //我的答案
                        // The answer area is replaced only when the message carries at least one
                        // loaded image.
                        view.setMyAnswer(list);
                        break;
                    case 4: //设置选项
                        // Builds the option rows. setMyOptions then queues message 66 to restore
                        // the saved selection.
                        view.setMyOptions(list);
                        break;
                    case 66: //更改点击效果
                        view.restoreSelection();
                        break;
                }
            }
        }
    }

    public ViewForecastQuestion2(Context context) {
        super(context);
        init(context);
    }

    public ViewForecastQuestion2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout is inflated straight into this LinearLayout, and bindViews then looks up its
     * children. The handler is created first so that it exists before any section starts loading.
     */
    private void init(Context context) {
        handler = new ForecastHandler(this);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_forecast_choice_question_info2, this);
        bindViews();
    }

    private void bindViews() {
        trunkContent = (CustomTextView) findViewById(R.id.questionTrunkContent);
        titleContent = (CustomTextView) findViewById(R.id.questionTitleContent);
        analyticalContent = (CustomTextView) findViewById(R.id.analyticalContent);
        answerText = (CustomTextView) findViewById(R.id.mAnswerTextview);
        knowledgePointContent = (CustomTextView) findViewById(R.id.KnowledgePointContent);
        //设置行高
        trunkContent.setLineSpacingDP(5);
        titleContent.setLineSpacingDP(5);
        analyticalContent.setLineSpacingDP(5);
        answerText.setLineSpacingDP(5);
        knowledgePointContent.setLineSpacingDP(5);
        //选项布局
        optionsContainer = (LinearLayout) findViewById(R.id.optionsContent);
        loadingLayout = findViewById(R.id.loadingQuestionLayout);
        analysisLayout = (LinearLayout) findViewById(R.id.llQAnalysis);
        paperNameText = (TextView) findViewById(R.id.tvPaperName);
        paperTitleLayout = (RelativeLayout) findViewById(R.id.rlPaperTitleLayout);
        totalText = (TextView) findViewById(R.id.tvQuestionTotal);
        completeText = (TextView) findViewById(R.id.tvComplete);
        notSupportText = (TextView) findViewById(R.id.tvNotSurpportDo);
        timuLayout = (LinearLayout) findViewById(R.id.llTiMuLayout);
        timuOptLayout = (LinearLayout) findViewById(R.id.llTimuOptLayout);
        timuBackground = (RelativeLayout) findViewById(R.id.rlTiMuBg);
        titleLine = findViewById(R.id.viewTitleLine);
    }

    /**
     * When setdata ran before the view was attached, it runs again here and every section reloads.
     * After a detach, questionModel is null, so nothing is rebuilt on reattach.
     */
    @Override
    protected void onAttachedToWindow() {
        if (questionModel != null)
            setdata(questionModel);
        super.onAttachedToWindow();
    }

    /**
     * Only used by isQpPaperMode, which is read when setdata fills in the paper header.
     */
    public void setPareShowType(int showType) {
        this.showType = showType;
    }

    public void setQType(String qType) {
        this.qType = qType;
        // Also applies the analysis visibility for this type at once. A later setJiexiGone call
        // overrides that visibility.
        setQTypeStyle(qType);
    }

    /**
     * Besides hiding the layout, a true value stops setdata from loading the analysis, answer and
     * knowledge point.
     */
    public void setJiexiGone(boolean gone) {
        this.analysisGone = gone;
        analysisLayout.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /**
     * A true value also stops setdata from loading options, so no rows are built and
     * restoreSelection is never triggered.
     */
    public void setOptGone(boolean gone) {
        this.optGone = gone;
        optionsContainer.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /**
     * 调整选项布局底部的padding
     */
    public void adjustOptionPadding() {
        // Adds a 26 dp bottom padding below the option area. It does nothing if the layout was not
        // found during binding.
        if(timuOptLayout!=null)
            timuOptLayout.setPadding(0, 0, 0, AppUtils.dpToPx(26));
    }

    /**
     * The analysis block is shown for types qj, qtj, qs, qc and qp and when no type is set. Every
     * other type hides it.
     */
    private void setQTypeStyle(String qType) {
        if (!TextUtils.isEmpty(qType)) {
            if (qType.equals("qj") || qType.equals("qtj") || qType.equals("qs") || qType.equals("qc") || qType.equals("qp")) {
                analysisLayout.setVisibility(View.VISIBLE);
            } else {
                analysisLayout.setVisibility(View.GONE);
            }
        } else {
            analysisLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Also read later by setdata, setQuestionInfo, setOptDefault and the click listener, so it
     * should be set before setdata. Child questions get a white background and the divider line;
     * top-level ones get a grey backdrop with a rounded white card.
     */
    public void setChildType(boolean childType) {
        this.childType = childType;
        if (childType) {
            timuBackground.setBackgroundResource(R.color.white);
            timuLayout.setBackgroundResource(R.color.white);
            titleLine.setVisibility(View.VISIBLE);
        } else {
            timuBackground.setBackgroundResource(R.color.color_f4f4f4);
            timuLayout.setBackgroundResource(R.drawable.rounded_rectangle_white);
            titleLine.setVisibility(View.GONE);
        }
    }

    public void setNeedPaperNameAndProgress(boolean need) {
        this.needPaperNameAndProgress = need;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * The sections are filled in this order: stem, title, header and hint, options, then analysis,
     * answer and knowledge point. Each image-bearing section finishes later through its own
     * handler message.
     */
    public void setdata(ForeQuestionModel data) {
        if (data == null)
            return;

        // questionModel is stored before the id checks below, so a model whose id is null or blank
        // is still kept even though nothing is shown for it.
        questionModel = data;
        questionId = data.id;
        if (data.id == null)
            return;

        if (TextUtils.isEmpty(questionId.trim())) {
            // The error tip needs an Activity. For any other context a toast is shown instead.
            if (context instanceof Activity)
                CommonUtils.showErrorTip((Activity) context, "获取题目的id失败");
            else
                CommonUtils.showToast("获取题目的id失败");
            return;
        }

        // For a child question the stem is hidden, and contentOptions is left as it was rather
        // than replaced.
        if (!childType) {//子题目不显示题干
            contentOptions = data.content;
            showTrunk();
        } else {
            trunkContent.setVisibility(View.GONE);
        }
        titleOptions = data.main_topic;
        showTitle();
        // The whole question card is hidden only when both the stem list and the title list are
        // counted as empty.
        if (AppUtils.isCollectionEmpty(contentOptions) && AppUtils.isCollectionEmpty(titleOptions)) {
            timuLayout.setVisibility(View.GONE);
        } else {
            timuLayout.setVisibility(View.VISIBLE);
        }
        setQuestionInfo(data);
        if (!optGone) {
            options = data.options;
            showOptions();
        }
        if (!analysisGone) {
            analysisSteps = data.analytical_step;
            showAnalysis();
            answers = data.answer;
            showAnswer();
            // The knowledge point text is set as it is, with no image handling.
            knowledgePointContent.setMText(data.kp_content);
        }
    }


    /**
     * Rebuilds rows A to D from the first four options, using each option's index as the image
     * filter. Options after the fourth are not shown. Nothing is built unless the first option
     * exists and has content. Afterwards, message 66 is posted 10 ms later so that
     * restoreSelection highlights the stored answer on the new rows.
     */
    private void setMyOptions(final List<RemoteImage> list) {
        if (AppUtils.isCollectionEmpty(options) || options.get(0)==null || AppUtils.isCollectionEmpty(options.get(0).content))
            return;

        optionsContainer.removeAllViews();
        // Passing 0 keeps only images collected from option 0. This way an image that appears in
        // two options is matched to the right row.
        final SpannableStringBuilder spanStringAB = buildContentWithImages(options.get(0).content, list, false, 0);
        CustomTextView option1 = new CustomTextView(context);
        option1.setMText(spanStringAB);
        addOptionView("A", option1);

        if (options.size() > 1) {
            final SpannableStringBuilder spanString = buildContentWithImages(options.get(1).content, list, false, 1);
            CustomTextView option2 = new CustomTextView(context);
            option2.setMText(spanString);
            addOptionView("B", option2);
        }
        if (options.size() > 2) {
            final SpannableStringBuilder spanString = buildContentWithImages(options.get(2).content, list, false, 2);
            CustomTextView option3 = new CustomTextView(context);
            option3.setMText(spanString);
            addOptionView("C", option3);
        }
        if (options.size() > 3) {
            final SpannableStringBuilder spanString = buildContentWithImages(options.get(3).content, list, false, 3);
            CustomTextView option4 = new CustomTextView(context);
            option4.setMText(spanString);

            addOptionView("D", option4);
        }
        //更改点击效果
        handler.sendEmptyMessageDelayed(66, 10);
    }

    /**
     * With no options nothing is queued, so the option container keeps whatever rows it already
     * had.
     */
    private void showOptions() {
        if (!AppUtils.isCollectionEmpty(options))
            loadImagesAndSend(collectOptionImages(options), 4);
    }

    /**
     * The plain text pieces appear at once. Message 2 later replaces them with text and images,
     * laid out at the narrower analysis width.
     */
    private void showAnalysis() {
        analyticalContent.setMText(buildText(analysisSteps));
        loadImagesAndSend(collectImages(analysisSteps), 2);
    }

    /**
     * When there is no title, message 1 is never sent, which is why the loading layout is hidden
     * here.
     */
    private void showTitle() {
        if (AppUtils.isCollectionEmpty(titleOptions)) {
            titleContent.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            titleContent.setVisibility(View.VISIBLE);
            titleContent.setMText(buildText(titleOptions));
            loadImagesAndSend(collectImages(titleOptions), 1);
        }
    }

    /**
     * The plain text is shown first so the stem is readable while its formulas and pictures load.
     * Message 0 then replaces it.
     */
    private void showTrunk() {
        if (AppUtils.isCollectionEmpty(contentOptions)) {
            trunkContent.setVisibility(View.GONE);
        } else {
            trunkContent.setMText(buildText(contentOptions));
            loadImagesAndSend(collectImages(contentOptions), 0);
            trunkContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A single plain answer is shown in capitals right away, for example "b" becomes "B", and no
     * message is sent. A single image answer, or several pieces, go through message 3.
     */
    private void showAnswer() {
        if (!AppUtils.isCollectionEmpty(answers)) {
            if (answers.size() == 1) {  //直接大写显示
                if (answers.get(0).type.equals("normal")) {
                    answerText.setMText(buildUpperText(answers));
                } else {
                    loadImagesAndSend(collectImages(answers), 3);
                }
            } else {
                // For several pieces the plain text stays visible when none of them is an image.
                // In that case message 3 carries an empty list, and setMyAnswer leaves the text
                // unchanged.
                answerText.setText(buildText(answers));
                loadImagesAndSend(collectImages(answers), 3);
            }
        }
    }

    /**
     * Builds the answer with isAnalysis true, so its images use the same narrower width as the
     * analysis.
     */
    protected void setMyAnswer(List<RemoteImage> list) {
        if (!AppUtils.isCollectionEmpty(list)) {
            answerText.setMText(buildContentWithImages(answers, list, true, null));
        }

    }

    /**
     * "qp" papers count as exam papers only when the parent set show type 1. The header and its
     * progress depend on this.
     */
    private boolean isQpPaperMode() {
        return qType.equals("qp") && showType == 1;
    }

    /**
     * 根据qType设置试卷名、完成度以及“不支持作答”提示的显示
     *
     * @param data
     */
    private void setQuestionInfo(ForeQuestionModel data) {
        // Sets two things: the paper header, shown only when requested and the type is qt, qtj or
        // a qp paper, and the "cannot answer here" hint.
        if (data == null)
            return;

        if (needPaperNameAndProgress && (qType.equals("qt") || qType.equals("qtj") || isQpPaperMode())) {
            paperTitleLayout.setVisibility(View.VISIBLE);
            paperNameText.setText(data.paper_name);

            if (qType.equals("qt") || qType.equals("qtj") || isQpPaperMode()) {
                // The progress reads "current/total". The current number is the stored zero-based
                // question_index plus one, so index 4 of 20 shows "5" and "/20".
                totalText.setText("/" + totalNum);
                Question5Bean bean = QuestionTDao.getInstance().findQuestion(paperId, questionId);
                if (bean != null)
                    completeText.setText(String.valueOf(bean.question_index + 1));
            }
        } else {
            paperTitleLayout.setVisibility(View.GONE);
        }

        // For top-level qt, qk and q5 questions the hint shows when show_type is "0", and when
        // show_type is "1" unless is_multi is "0". Any other show_type leaves the hint as it was.
        if (!childType) {
            if (qType.equals("qt") || qType.equals("qk") || qType.equals("q5")) {
                if (data.show_type.equals("0")) {
                    notSupportText.setVisibility(View.VISIBLE);
                } else if (data.show_type.equals("1")) {
                    if (data.is_multi.equals("0")) {
                        notSupportText.setVisibility(View.GONE);
                    } else {
                        notSupportText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                notSupportText.setVisibility(View.GONE);
            }
        } else {
            // For child questions the hint is hidden only when q_type is "1" and is_multi is "0".
            // Otherwise it is shown, for types qt, qk and q5.
            if (qType.equals("qt") || qType.equals("qk") || qType.equals("q5")) {
                if (!data.q_type.equals("1")) {
                    notSupportText.setVisibility(View.VISIBLE);
                } else {
                    if (data.is_multi.equals("0")) {
                        notSupportText.setVisibility(View.GONE);
                    } else {
                        notSupportText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                notSupportText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reads the stored answer and repaints the option rows. qs, qc and qp keep their default look.
     * qt and qtj are looked up by paper and question id, the others by question id alone. qj and
     * qtj show the correct answer as well as the user's answer; the rest show only the user's
     * answer.
     */
    private void restoreSelection() {
        if (questionModel == null)
            return;
        if (qType.equals("qs") || qType.equals("qc") || qType.equals("qp"))
            return;

        if (qType.equals("qt")) {//qt
            Question5Bean tuBean = QuestionTDao.getInstance().findQuestion(paperId, questionId);
            if (tuBean != null) {
                setOptionSelected(tuBean.answer_my);
            }
        } else if (qType.equals("qj")) {
            Question5Bean dbBean = Question5Dao.getInstance().findByQuestionId(questionModel.id);
            if (dbBean != null) {
                setOptionQJ(dbBean);
            }
        } else if (qType.equals("qtj")) {
            Question5Bean dbBean = QuestionTDao.getInstance().findQuestion(paperId, questionId);
            if (dbBean != null) {
                setOptionQJ(dbBean);
            }
        } else {
            Question5Bean dbBean = Question5Dao.getInstance().findByQuestionId(questionModel.id);
            if (dbBean != null) {
                setOptionSelected(dbBean.answer_my);
            }
        }
    }

    /**
     * Each row is a separate inflated item holding a letter label and the option content view,
     * stacked with a 5 dp top margin.
     */
    private void addOptionView(String optionSymbol, View view) {
        //设置选项的margin
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(5), 0, 0);

        // Inflated with no parent, so the row has no layout params of its own. The params built
        // above are set on it before it is added.
        View optionView = LayoutInflater.from(context).inflate(
                R.layout.view_forecast_option_item, null);
        // Rows start with the default background. Only types other than empty, qj, qtj, qs, qc and
        // qp, and only when is_multi is "0", get a click listener. All other rows stay
        // display-only.
        setOptDefault(optionView);
        //选项的点击效果
        if (TextUtils.isEmpty(qType) || qType.equals("qj") || qType.equals("qtj") || qType.equals("qs") || qType.equals("qc") || qType.equals("qp")) {
            optionView.setOnClickListener(null);
        }else {
            if (questionModel != null && !TextUtils.isEmpty(questionModel.is_multi)
                    && questionModel.is_multi.equals("0")) {//单选题
                optionView.setOnClickListener(new OptionClickListener(optionSymbol));
            } else {
                optionView.setOnClickListener(null);
            }
        }
        optionView.setLayoutParams(params);
        TextView symbolView = (TextView) optionView.findViewById(R.id.tvOptionSymbol);
        LinearLayout infoLay = (LinearLayout) optionView.findViewById(R.id.lltvOptionInfo);
        symbolView.setText(optionSymbol);//A,B,C
        if (view != null)
            infoLay.addView(view);
        optionsContainer.addView(optionView);
    }

    /**
     * Picks the resting background from single-choice and child status. The highlight methods call
     * it on every row first, so only one marking is visible at a time.
     */
    private void setOptDefault(View view){
        if(isSingleChoice()){//单选题
            if(childType){
                view.setBackgroundResource(R.drawable.selecter_question_child_normal);
            }else{
                view.setBackgroundResource(R.drawable.selecter_question_top_opt);
            }
        }else{
            if(childType){
                view.setBackgroundResource(R.drawable.rounded_rectangle_white_gray_boder);
            }else{
                view.setBackgroundResource(R.drawable.rounded_rectangle_white);
            }
        }
    }

    /**
     * Each row's listener remembers its letter. A click either stores that letter as the user's
     * answer, or clears the stored answer when it already equals that letter.
     */
    class OptionClickListener implements OnClickListener {

        private String optionValue;

        public OptionClickListener(String text) {
            this.optionValue = text;
        }

        @Override
        public void onClick(View v) {
            Question5Bean bean5=null;
            Question5Bean tuBean=null;
            boolean selected = true;

            if (qType.equals("qk") || qType.equals("q5")) { //再次点击已选选项时取消选择
                // qk and q5 answers are stored by question id alone.
                bean5 = Question5Dao.getInstance().findByQuestionId(questionId);
                if (bean5 != null && !TextUtils.isEmpty(bean5.answer_my) && bean5.answer_my.equals(optionValue)) {
                    setOptionSelected("");
                    Question5Dao.getInstance().updateMyAnswer(questionId, "");
                    selected = false;
                } else {
                    setOptionSelected(optionValue);
                    Question5Dao.getInstance().updateMyAnswer(questionId, optionValue);
                    selected = true;
                }
            } else if (qType.equals("qt")) {
                // qt answers are stored per paper and question. The record read here also supplies
                // the indices used for the progress update below.
                tuBean = QuestionTDao.getInstance().findQuestion(paperId, questionId);
                if (tuBean != null && !TextUtils.isEmpty(tuBean.answer_my) && tuBean.answer_my.equals(optionValue)) {
                    setOptionSelected("");
                    QuestionTDao.getInstance().updateMyAnswer(paperId, questionId, "");
                    selected = false;
                } else {
                    setOptionSelected(optionValue);
                    QuestionTDao.getInstance().updateMyAnswer(paperId, questionId, optionValue);
                    selected = true;
                }
            }


            // The listener is told about every click, even for types that store nothing. selected
            // is false only when the click cleared a stored answer.
            if (childType) {
                if (childOptListener != null) {
                    childOptListener.onQuestionChildOpt(paperId, questionModel.id, optionValue, selected);
                }
            } else {
                if (optListener != null)
                    optListener.onQuestionOpt(paperId, questionModel.id, optionValue, selected);
            }

            //更新完成度
            if (qType.equals("qt") && tuBean != null) {
                QuestionTUBean questionTUBean = QuestionTUDao.getInstance().findByPaperId(paperId);
                if (questionTUBean == null) { //不存在的话，新增
                    QuestionTUDao.getInstance().updateFinishedIndex(paperId, tuBean.question_index, tuBean.parent_index, tuBean.child_index_in_parent);
                } else {//存在的话，当前题目位置更大时才更新
                    // Progress only moves forward. For example, a stored index of 3 becomes 5
                    // after a click on question 5, but a click on question 2 leaves it at 3.
                    // Clearing an answer also counts as progress.
                    if (questionTUBean.finished_question_index < tuBean.question_index) {
                        QuestionTUDao.getInstance().updateFinishedIndex(paperId, tuBean.question_index, tuBean.parent_index, tuBean.child_index_in_parent);
                    }
                }
            }
        }
    }

    /**
     * Resets every row, then marks the given letter. An empty string leaves all rows in their
     * default look.
     */
    private void setOptionSelected(String myOpt) {
        if (optionsContainer != null && optionsContainer.getChildCount() > 0) {
            for (int i = 0; i < optionsContainer.getChildCount(); i++) {
                View optionView = optionsContainer.getChildAt(i);
                setOptDefault(optionView);
            }
            highlightMine(myOpt);
        }
    }

    /**
     * 同时高亮显示正确答案和用户选择的答案
     *
     * @param dbBean
     */
    private void setOptionQJ(Question5Bean dbBean) {
        // With only a correct answer, or answers equal ignoring case such as "b" and "B", just the
        // correct row is marked. With only the user's answer, just that row is marked. Otherwise
        // both are marked, the correct one first and then the user's.
        if (optionsContainer != null && optionsContainer.getChildCount() > 0) {
            for (int i = 0; i < optionsContainer.getChildCount(); i++) {
                View optionView = optionsContainer.getChildAt(i);
                setOptDefault(optionView);
            }
            if (TextUtils.isEmpty(dbBean.answer_my) && !TextUtils.isEmpty(dbBean.answer_correct)) {
                highlightCorrect(dbBean.answer_correct);
            } else if (!TextUtils.isEmpty(dbBean.answer_my) && TextUtils.isEmpty(dbBean.answer_correct)) {
                highlightMine(dbBean.answer_my);
            } else if (dbBean.answer_my != null && dbBean.answer_my.equalsIgnoreCase(dbBean.answer_correct)) {
                highlightCorrect(dbBean.answer_correct);
            } else {
                highlightCorrect(dbBean.answer_correct);
                highlightMine(dbBean.answer_my);
            }
        }
    }

    /**
     * abcd高亮显示
     *
     * @param optionSymbol
     */
    private void highlightCorrect(String optionSymbol) {
        // Maps A to D, in either case, to child rows 0 to 3. Any other value, such as "E" or "AB",
        // changes nothing. Single-choice rows use the correct-answer selector; others get a
        // bordered white background.
        if (TextUtils.isEmpty(optionSymbol) || optionsContainer == null)
            return;
        switch (optionSymbol) {
            case "A":
            case "a":
                if (optionsContainer.getChildAt(0) != null) {
                    if (isSingleChoice()) {
                        optionsContainer.getChildAt(0).setBackgroundResource(R.drawable.selecter_question_correct);
                    } else {
                        optionsContainer.getChildAt(0).setBackgroundResource(R.drawable.rounded_rectangle_white_correct_boder);
                    }

                }
                break;
            case "B":
            case "b":
                if (optionsContainer.getChildAt(1) != null) {
                    if (isSingleChoice()) {
                        optionsContainer.getChildAt(1).setBackgroundResource(R.drawable.selecter_question_correct);
                    } else {
                        optionsContainer.getChildAt(1).setBackgroundResource(R.drawable.rounded_rectangle_white_correct_boder);
                    }
                }
                break;
            case "C":
            case "c":
                if (optionsContainer.getChildAt(2) != null) {
                    if (isSingleChoice()) {
                        optionsContainer.getChildAt(2).setBackgroundResource(R.drawable.selecter_question_correct);
                    } else {
                        optionsContainer.getChildAt(2).setBackgroundResource(R.drawable.rounded_rectangle_white_correct_boder);
                    }
                }
                break;
            case "D":
            case "d":
                if (optionsContainer.getChildAt(3) != null) {
                    if (isSingleChoice()) {
                        optionsContainer.getChildAt(3).setBackgroundResource(R.drawable.selecter_question_correct);

                    } else {
                        optionsContainer.getChildAt(3).setBackgroundResource(R.drawable.rounded_rectangle_white_correct_boder);
                    }
                }
                break;
        }
    }

    /**
     * Uses the same letter-to-row mapping as highlightCorrect, but applies the user's-choice
     * backgrounds.
     */
    private void highlightMine(String optionSymbol) {
        if (TextUtils.isEmpty(optionSymbol) || optionsContainer == null)
            return;

        switch (optionSymbol) {
            case "A":
            case "a":
                if (optionsContainer.getChildAt(0) != null) {
                    if (isSingleChoice()) {
                        optionsContainer.getChildAt(0).setBackgroundResource(R.drawable.selecter_question_myopt);
                    } else {
                        optionsContainer.getChildAt(0).setBackgroundResource(R.drawable.rounded_rectangle_white_optclick_boder);
                    }

                }
                break;
            case "B":
            case "b":
                if (optionsContainer.getChildAt(1) != null) {
                    if (isSingleChoice()) {
                        optionsContainer.getChildAt(1).setBackgroundResource(R.drawable.selecter_question_myopt);
                    } else {
                        optionsContainer.getChildAt(1).setBackgroundResource(R.drawable.rounded_rectangle_white_optclick_boder);
                    }
                }
                break;
            case "C":
            case "c":
                if (optionsContainer.getChildAt(2) != null) {
                    if (isSingleChoice()) {
                        optionsContainer.getChildAt(2).setBackgroundResource(R.drawable.selecter_question_myopt);
                    } else {
                        optionsContainer.getChildAt(2).setBackgroundResource(R.drawable.rounded_rectangle_white_optclick_boder);
                    }
                }
                break;
            case "D":
            case "d":
                if (optionsContainer.getChildAt(3) != null) {
                    if (isSingleChoice()) {
                        optionsContainer.getChildAt(3).setBackgroundResource(R.drawable.selecter_question_myopt);
                    } else {
                        optionsContainer.getChildAt(3).setBackgroundResource(R.drawable.rounded_rectangle_white_optclick_boder);
                    }
                }
                break;
        }
    }

    /**
     * True for q5 and qk when is_multi is "0". For qt it also needs q_type "1" on a child
     * question, or show_type "1" on a top-level one. Every other type, or a missing model, gives
     * false.
     */
    private boolean isSingleChoice() {
        return ((qType.equals("q5") || qType.equals("qk")) &&
                questionModel != null && !TextUtils.isEmpty(questionModel.is_multi) && questionModel.is_multi.equals("0")) ||
                (qType.equals("qt") && (childType ?
                        (questionModel != null && !TextUtils.isEmpty(questionModel.q_type) && questionModel.q_type.equals("1") && !TextUtils.isEmpty(questionModel.is_multi) && questionModel.is_multi.equals("0"))
                        :
                        (questionModel != null && !TextUtils.isEmpty(questionModel.show_type) && questionModel.show_type.equals("1") && !TextUtils.isEmpty(questionModel.is_multi) && questionModel.is_multi.equals("0"))));
    }

    /**
     * Rebuilds the whole section from its pieces in order. Text pieces are appended as they are.
     * Each tex or pic piece is swapped for its loaded image span, or dropped if no image matches.
     * Pieces of any other type are skipped, and a null piece list gives null.
     */
    private SpannableStringBuilder buildContentWithImages(List<QuestionOptionContent> contentList, List<RemoteImage> images, boolean isAnalysis, Integer onlySubType) {
        if (null == contentList) {
            return null;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (QuestionOptionContent content : contentList) {
            if ("normal".equals(content.type)) {
                SpannableString normalStr = new SpannableString(content.value);
                text.append(normalStr);
            }else if("tex".equals(content.type)){
                SpannableStringBuilder spanString = buildImageContent(content, images, isAnalysis,onlySubType);
                if(spanString!=null)
                    text.append(spanString);
            }else if("pic".equals(content.type)){
                SpannableStringBuilder spanString = buildImageContent(content, images, isAnalysis,onlySubType);
                if(spanString!=null)
                    text.append(spanString);
            }
        }
        return text;
    }

    /**
     * Scans the loaded list for the first image that fits the piece. The images just before and
     * after it in the list decide where line breaks go. Returns null when nothing matches,
     * including when the list is empty.
     */
    private SpannableStringBuilder buildImageContent(QuestionOptionContent content, List<RemoteImage> images, boolean isAnalysis, Integer onlySubType){
        SpannableStringBuilder result = null;
        for(int j=0;j<images.size();j++){
            RemoteImage image = images.get(j);
            // A tex image URL is the prefix plus the piece value, and a picture URL is the value
            // itself, so endsWith matches both kinds.
            if (image.url.endsWith(content.value)) {
                RemoteImage preParamRemoteImage = null;
                RemoteImage followParamRemoteImage = null;
                int preIndex = j - 1;
                if(preIndex >= 0){
                    preParamRemoteImage = images.get(preIndex);
                }
                int followIndex = j + 1;
                if(followIndex <= images.size() -1){
                    followParamRemoteImage = images.get(followIndex);
                }
                SpannableStringBuilder builder = buildImageSpan(image,preParamRemoteImage,followParamRemoteImage,isAnalysis);

                if(null==onlySubType) {
                    return builder;
                }

                // For options, a URL match from another option's index is passed over and the scan
                // goes on.
                if(onlySubType == image.subType){
                    return builder;
                }
            }
        }
        return result;
    }


    /**
     * Keeps only the plain text pieces. It is the placeholder shown while a section's images load.
     */
    private SpannableStringBuilder buildText(List<QuestionOptionContent> contentList) {
        if (null == contentList) {
            return null;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (QuestionOptionContent content : contentList) {
            if ("normal".equals(content.type)) {
                SpannableString normalStr = new SpannableString(content.value);
                text.append(normalStr);
            }
        }
        return text;
    }

    private SpannableStringBuilder buildUpperText(List<QuestionOptionContent> contentList) {
        if (null == contentList) {
            return null;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (QuestionOptionContent content : contentList) {
            if ("normal".equals(content.type)) {
                SpannableString normalStr = new SpannableString(content.value.toUpperCase());
                text.append(normalStr);
            }
        }
        return text;
    }

    /**
     * Builds the download list for a section in piece order. TeX pieces become a URL under
     * TEX_IMAGE_URL_PREFIX; picture pieces use their value as the URL.
     */
    private ArrayList<NomalImage> collectImages(List<QuestionOptionContent> contentList) {
        if (null == contentList) {
            return null;
        }
        ArrayList<NomalImage> list = new ArrayList<>();
        for (QuestionOptionContent content : contentList) {
            if ("tex".equals(content.type)) {
                NomalImage imageItem = new NomalImage();
                imageItem.url = AppConstants.TEX_IMAGE_URL_PREFIX + content.value;
                imageItem.type = content.type;
                list.add(imageItem);
            } else if ("pic".equals(content.type)) {
                NomalImage imageItem = new NomalImage();
                imageItem.url = content.value;
                imageItem.type = content.type;
                list.add(imageItem);
            }
        }
        return list;
    }

    /**
     * Collects images from every option, in option order, and tags each with its option index as
     * subType. For example, every image from option B has subType 1, which setMyOptions passes
     * when building row B.
     */
    private ArrayList<NomalImage> collectOptionImages(List<ForeQuestionModel.ForecastQuestionOptionDataModel> list) {
        if (null == list) {
            return null;
        }

        ArrayList<NomalImage> mList = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            for (QuestionOptionContent content : list.get(i).content) {
                if ("tex".equals(content.type)) {
                    NomalImage imageItem = new NomalImage();
                    imageItem.url = AppConstants.TEX_IMAGE_URL_PREFIX + content.value;
                    imageItem.type = content.type;
                    imageItem.subType = i;
                    mList.add(imageItem);
                } else if ("pic".equals(content.type)) {
                    NomalImage imageItem = new NomalImage();
                    imageItem.url = content.value;
                    imageItem.type = content.type;
                    imageItem.subType = i;
                    mList.add(imageItem);
                }
            }
        }

        return mList;
    }


    /**
     * Wraps one loaded image in an ImageSpan sized to fit the available width. Pictures are
     * separated from neighbouring images by line breaks.
     */
    private SpannableStringBuilder buildImageSpan(RemoteImage mRemoteImage,RemoteImage preRemoteImage, RemoteImage followRemoteImage ,boolean isAnalysis) {

        if(null==mRemoteImage){
            return null;
        }

        Drawable drawable = new BitmapDrawable(mRemoteImage.bitmap);
        // Starts from the width and height parsed from the URL. These bounds stay when the screen
        // or available width is not positive.
        drawable.setBounds(0, 0, mRemoteImage.width, mRemoteImage.height);
        if (mRemoteImage.type.equals("pic")) {
            if(screenWidth > 0) {
                int marginValue;
                // The analysis area reserves 115 dp in total; other areas lose 15 dp on each side.
                // If dpToPx(15) is 45 on a 1080 px screen, a non-analysis area gets 1080 - 90 =
                // 990 px.
                if (isAnalysis) {
                    marginValue = AppUtils.dpToPx(100) + AppUtils.dpToPx(15);
                    marginValue = screenWidth - marginValue;
                } else {
                    marginValue = AppUtils.dpToPx(15);
                    marginValue = screenWidth - marginValue * 2;
                }
                if(marginValue > 0) {

                    int picWidth = mRemoteImage.width;
                    int picHeight = mRemoteImage.height;
                    //按屏幕密度放大高度，宽度按原始比例计算
                    picHeight = (int) (picHeight * AppUtils.getDensity());
                    picWidth = (picWidth * picHeight) / mRemoteImage.height;
                    if (marginValue > picWidth) {
                        drawable.setBounds(0, 0, picWidth, picHeight);
                    } else if(marginValue <= picWidth) {
                        drawable.setBounds(0, 0, marginValue, (int) ((float) (marginValue * picHeight) / picWidth));
                    }
                }
            }
            LogUtil.info("test"," mRemoteImage.width:" + mRemoteImage.width+"  "+mRemoteImage.height);
        } else if(mRemoteImage.type.equals("tex")){
            int marginValue;
            if (isAnalysis) {
                marginValue = AppUtils.dpToPx(100) + AppUtils.dpToPx(15);
                marginValue = screenWidth - marginValue;
            } else {
                marginValue = AppUtils.dpToPx(15);
                marginValue = screenWidth - marginValue * 2;
            }
            if(marginValue > 0) {

                int picWidth = mRemoteImage.width;
                int picHeight = mRemoteImage.height;
                int unitHeight = AppUtils.dpToPx(100);
                picWidth = (picWidth * picHeight) / mRemoteImage.height;
                // With 990 px available and 100 dp at 300 px: a 1200x50 formula becomes 990x41, a
                // 500x400 one becomes 375x300, and a 200x60 one keeps its size.
                if (picWidth >= marginValue) {
                    drawable.setBounds(0, 0, marginValue, (int) ((float) (picHeight * marginValue) / picWidth));
                } else if(picHeight > unitHeight){
                    drawable.setBounds(0,0, (picWidth * unitHeight) / picHeight,unitHeight);
                } else {
                    drawable.setBounds(0, 0, picWidth, picHeight);
                }
            }
        }

        // The span covers the full URL text, so the URL characters stand in for the image inside
        // the built text.
        SpannableString spannableString = new SpannableString(mRemoteImage.url);
        ImageSpan imageSpan = new ImageSpan(drawable);
        spannableString.setSpan(imageSpan, 0, mRemoteImage.url.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.clear();
        // The neighbours come from the loaded list, whose entries are all tex or pic. So a picture
        // gets a line break before it unless it is first in that list, and after it unless it is
        // last.
        if(null!=preRemoteImage){
            if((preRemoteImage.type.equals("tex")||preRemoteImage.type.equals("pic")) && mRemoteImage.type.equals("pic")){
                builder.append("\n");
            }
        }
        builder.append(spannableString);
        if(null!=followRemoteImage){
            if((followRemoteImage.type.equals("tex")||followRemoteImage.type.equals("pic")) && mRemoteImage.type.equals("pic")){
                builder.append("\n");
            }
        }
        return builder;
    }

    /**
     * 由工作线程加载图片，加载完后往主线程发送更新消息
     *
     * @param nomalImages 存储图片的完整URl和类型信息
     * @param handWhat    处理哪一块的数据
     */
    private void loadImagesAndSend(final List<NomalImage> nomalImages, final int handWhat) {
        // With nothing to load, the section's message is still sent at once with the same empty or
        // null list. This keeps every section on the same update path.
        if (AppUtils.isCollectionEmpty(nomalImages)) {
            Message message = Message.obtain();
            message.what = handWhat;
            message.obj = nomalImages;
            handler.sendMessage(message);
        } else {
            // Each call starts its own thread and loads its images one after another. One message
            // then delivers them all together in the original order.
            new Thread() {
                @Override
                public void run() {
                    List<RemoteImage> mRemoteImages = new ArrayList<>();
                    for (int i = 0; i < nomalImages.size(); i++) {
                        final NomalImage nomalImage = nomalImages.get(i);
                        final String mContent = nomalImage.url;

                        // The width and height come from elements 0 and 1 of AppUtils.parseRatio
                        // for the URL. They are used both as the Glide target size and as the
                        // stored image size.
                        float[] wrhsArry = AppUtils.parseRatio(mContent);
                        Bitmap bitmap = null;
                        try {
                            // Glide's get() blocks this worker thread until the bitmap is ready or
                            // loading fails. getContext() is cast to Activity here.
                            bitmap = Glide.with((Activity)getContext())
                                    .load(mContent)
                                    .asBitmap()
                                    .centerCrop()
                                    .into((int) wrhsArry[0], (int) wrhsArry[1])
                                    .get();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A failed load still adds an entry, with a null bitmap, so the list keeps
                        // one entry per requested image.
                        RemoteImage imageItem = new RemoteImage();
                        imageItem.bitmap = bitmap;
                        imageItem.url = mContent;
                        imageItem.type = nomalImage.type;
                        imageItem.subType = nomalImage.subType;
                        //这里存放的宽高用来和显示区域进行计算
                        imageItem.width = (int) wrhsArry[0];
                        imageItem.height = (int) wrhsArry[1];
                        mRemoteImages.add(imageItem);
                    }

                    Message message = Message.obtain();
                    message.what = handWhat;
                    message.obj = mRemoteImages;
                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the model stops onAttachedToWindow from rebuilding and makes restoreSelection
        // return early. The four text areas are emptied.
        questionModel = null;
        trunkContent.setMText("");
        titleContent.setMText("");
        analyticalContent.setMText("");
        answerText.setMText("");
        super.onDetachedFromWindow();
    }


    /**
     * Receives clicks on top-level questions. Child questions report through the child listener
     * instead.
     */
    public void setOnQuestionOptListener(OnQuestionOptListener optListener) {
        this.optListener = optListener;
    }

    public void setOnQuestionChildOptListener(OnQuestionChildOptListener childOptListener) {
        this.childOptListener = childOptListener;
    }
}
