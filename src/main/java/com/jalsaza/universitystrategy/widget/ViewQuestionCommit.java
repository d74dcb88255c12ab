/*
 * Lets the user submit a finished quiz. It lists the questions in a report grid, says how many are
 * unanswered and posts the results to the server. When initQuestionData is called, a posted
 * runnable loads the questions: from QuestionTDao by paper id when type is "qt", and from
 * Question5Dao otherwise. On the commit tap it notifies an optional listener, builds pipe-joined
 * id, result and answer strings plus a correct rate, and shows a loading dialog. On a success
 * reply it opens QuestionResultActivity and finishes the hosting ForeQuestionActivity.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ForeQuestionActivity;
import com.jalsaza.universitystrategy.activity.QuestionResultActivity;
import com.jalsaza.universitystrategy.database.QuestionTDao;
import com.jalsaza.universitystrategy.database.Question5Dao;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionCommitListener;
import com.jalsaza.universitystrategy.model.MyInterface.OnQuestionReviewListener;
import com.jalsaza.universitystrategy.model.MyInterface.QuestionCommitInitData;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.Question5Bean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 提交答案
 */
public class ViewQuestionCommit extends LinearLayout implements View.OnClickListener, QuestionCommitInitData {

	private MyReportGridView2 reportGridView;
	private TextView notDoLabel;
	private TextView commitButton;
	private String subjectId;
	private String kId;
	private String pId;
	private String type;
	
	/**
	 * Set by loadQuestions. While it is still null, the submit helpers send empty id, result and
	 * answer strings and a rate of "00.0".
	 */
	private List<Question5Bean> questions;
	private String q5Text;
	private Context context;
	private LoadingDialog loadingDialog;
	private OnQuestionCommitListener commitListener;
	
	{
		subjectId = "0";
		kId = "0";
		pId = "0";
	}
	
	public ViewQuestionCommit(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ViewQuestionCommit(Context context) {
		this(context, null);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_question_commit, this);
		reportGridView = (MyReportGridView2) findViewById(R.id.myReportGridView2);
		notDoLabel = (TextView) findViewById(R.id.tvNotDoLabel);
		commitButton = (TextView) findViewById(R.id.tvCommitAnswer);
		bindListeners();

	}

	private void bindListeners() {
		commitButton.setOnClickListener(this);
	}
	
	/**
	 * 优先使用{@linkplain #setIndex(String) } 记得手动调用一次{@linkplain #initQuestionData(int) }
	 */
	public void setType(String type){
		this.type = type;
	}
	
	/**
	 * @param subjectId
	 * TODO 不一定设置
	 */
	public void setSubjectId(String subjectId) {
		if(!TextUtils.isEmpty(subjectId))
			this.subjectId = subjectId;
	}

	/**
	 * @param kId
	 * TODO 不一定设置
	 */
	public void setKId(String kId) {
		if(!TextUtils.isEmpty(kId))
			this.kId = kId;
	}

	/**
	 * @param pId
	 * TODO 不一定设置
	 */
	public void setPId(String pId) {
		if(!TextUtils.isEmpty(pId))
			this.pId = pId;
	}
	
	/**
	 * 标记这个为第几个提交的view
	 * @param index
	 */
	public void setIndex(String index){
		// Registers this view, as QuestionCommitInitData, with ForeQuestionActivity under the
		// given index key.
		ForeQuestionActivity.putCommitInitData(index, this);
	}

	public void setQ5tring(String q5Text) {
		this.q5Text = q5Text;
	}

	/**
	 * 从数据库加载数据
	 */
	protected void loadQuestions(){
		if(type.equals("qt")){
			questions = QuestionTDao.getInstance().findByPaperId(pId);
		}else{
			questions = Question5Dao.getInstance().findAll();
		}
		if (!AppUtils.isCollectionEmpty(questions)) {
			reportGridView.setDate(questions);
			int unAnsweredNum = 0;
			if(questions!=null){
				for (Question5Bean question : questions) {
					if(!AppUtils.isAnswered(question)){
						unAnsweredNum++;
					}
				}
			}
			// Any count above zero shows the warning with that number, and zero shows the
			// completion message.
			if(unAnsweredNum > 0)
				notDoLabel.setText("你还有"+unAnsweredNum+"道题未完成,确定提交吗？");
			else
				notDoLabel.setText("恭喜你完成本次练习");
		}
	}
	
	@Override
	public void onClick(View v) {
		// The commit listener is called first, but submitAnswers runs whatever the listener does.
		switch (v.getId()) {
		case R.id.tvCommitAnswer:
			if(commitListener != null){
				commitListener.onQuestionCommit();
			}
			submitAnswers();
			break;

		}
	}

	/**
	 * 提交答题结果至服务器
	 */
	private void submitAnswers() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", SpUtils.getUserInfo().user_id);
		params.put("gkptoken", AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
		// Only "qk", "q5" and "qt" map to the type codes 2, 0 and 1. Any other value leaves the
		// type parameter out of the request.
		switch (type){
		case "qk":
			params.put("type", String.valueOf(2));// 类型
			break;
		case "q5":
			params.put("type", String.valueOf(0));// 类型
			break;
		case "qt":
			params.put("type", String.valueOf(1));// 类型
			break;
		}
		
		params.put("sec", String.valueOf(ForeQuestionActivity.elapsedSeconds));// 做题使用时间
		params.put("subject", subjectId);// 科目id
		params.put("kid", kId);// 考试分类id
		params.put("pid", pId);// 所属标准套卷id
		params.put("true_rate", getTrueTate());
		params.put("result", getResult());
		params.put("qid", getIds());// 本次答的所有题目id序列
		params.put("answer", getAnswers());
		showLoading();
		HttpUtils.getInstance().request(AppConstants.QUESTION_COMMIT_URL, params, new ResponseListener() {

			@Override
			public void onResponse(String response) {
				// The dialog is hidden before parsing, so it closes even when the reply cannot be
				// parsed. A null parse result shows no message.
				hideLoading();
				StrRspModel result = HttpUtils.parseJson(response, StrRspModel.class);

				if (result != null) {
					// Success is recognised only when the reply text contains "成功". Any other
					// text, including an empty one, is shown as an error.
					if (!TextUtils.isEmpty(result.res) && result.res.contains("成功")) {
						if (context instanceof Activity){
							CommonUtils.showSnackbar((Activity) context, result.res, PromptType.SUCCESS);
						}else {
							CommonUtils.showToast(result.res);
						}
						// The questions list is cast to ArrayList for the parcelable extra, and
						// getContext() is cast to ForeQuestionActivity to finish it. So this view
						// must be hosted there, with an ArrayList of questions.
						getContext().startActivity(new Intent(getContext(), QuestionResultActivity.class)
								.putParcelableArrayListExtra("result", (ArrayList) questions)
								.putExtra("q5tring", q5Text)
								.putExtra("q5CommitTime", ForeQuestionActivity.elapsedSeconds)
								.putExtra("qType", type)
								.putExtra("paperid", pId)
								.putExtra("subjectId", subjectId)
								.putExtra("kid", kId)
								);
						((ForeQuestionActivity)getContext()).finish();
					}else {
						if (context instanceof Activity){
							CommonUtils.showSnackbar((Activity) context, result.res, PromptType.ERROR);
						}else {
							CommonUtils.showToast(result.res);
						}
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error this method only closes the loading dialog, after the base
				// listener has handled the error, and shows no message of its own.
				super.onErrorResponse(error);
				hideLoading();
			}
		});
	}
	
	/**
	 * Returns the share of correct answers, from 0 to 1, with one decimal. With 2 correct out of
	 * 3, the rate 0.666… formats as ".7", parses back and is sent as "0.7"; 3 out of 3 gives
	 * "1.0". Null entries count toward the total but never as correct. Locale.US keeps the decimal
	 * separator a dot, so parseDouble accepts the text.
	 */
	private String getTrueTate(){
		String resultTrue = "00.0";
		if(!AppUtils.isCollectionEmpty(questions) ){
			double trueCount = 0;
			for (Question5Bean question : questions) {
				if(question!=null){
					if(AppUtils.isAnswerCorrect(question)){
						trueCount++;
					}
				}
			}

			LogUtil.info("test", "getTrueTate total==>"+trueCount);
			double rate = (trueCount/questions.size());
			resultTrue = String.valueOf(Double.parseDouble(new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US)).format(rate)));
		}
		return resultTrue;
	}
	
	
	private String getIds(){
		String ids = "";
		if(questions == null){
			return ids;
		}

		// Each id is prefixed with "|" and the leading bar is stripped afterwards, so ids 12 and
		// 15 give "12|15". The list order also fixes the result and answer strings, which line up
		// with this one position by position.
		for(Question5Bean question : questions){
			ids += ("|"+question.question_id);

		}
		if(ids.endsWith("|")){
			ids = ids.substring(0, ids.length()-1);
		}
		if(ids.startsWith("|")){
			ids = ids.substring(1, ids.length());
		}
		LogUtil.info("test","getIds==>"+ids);
		return ids;
	}
	
	private String getResult(){
		String result = "";
		if(questions == null){
			return result;
		}
		// Each question adds "1" if it is correct and "2" otherwise, unanswered ones included. For
		// example, correct, wrong, correct gives "1|2|1".
		for(Question5Bean question : questions){
			if(AppUtils.isAnswerCorrect(question))
				result += "|1";
			else
				result += "|2";
		}
		if(result.endsWith("|")){
			result = result.substring(0, result.length()-1);
		}
		if(result.startsWith("|")){
			result = result.substring(1, result.length());
		}
		LogUtil.info("test", "getResult==>"+result);
		return result;
	}
	
	private String getAnswers(){
		String answer = "";
		if(questions == null){
			return answer;
		}
		for(Question5Bean question : questions){

			// An empty answer becomes a single space so that its slot is kept: the answers "A",
			// none and "C" give "A| |C".
			if(TextUtils.isEmpty(question.answer_my)){
				answer +="| ";
			}else {
				answer += "|" + question.answer_my;
			}
		}
		if(answer.endsWith("|")){
			answer = answer.substring(0, answer.length()-1);
		}
		if(answer.startsWith("|")){
			answer = answer.substring(1, answer.length());
		}
		LogUtil.info("test", "getAnswers==>"+answer);
		return answer;
	}
	
	/**
	 * @param listener
	 * 设置题 回顾页面 左姓  中训 右序
	 * 点击不同序号的事件拦截   当前item所拥有的题序号
	 */
	public void setOnQuestionReviewListener(OnQuestionReviewListener listener){
		reportGridView.setOnQuestionReviewListener(listener);
	}

	@Override
	public void initQuestionData(int index) {
		// loadQuestions is posted to run later on the UI thread rather than at once. The index
		// argument is not used.
		post(new Runnable() {
			@Override
			public void run() {
				loadQuestions();
			}
		});
	}
	
	/**
	 * @param listener
	 * 设置提交事件真正发生前的事件拦截  方便上层做暂停计时，有的需求为弹出dialog而不是直接提交
	 */
	public void setOnQuestionCommitListener(OnQuestionCommitListener listener){
		commitListener = listener;
	}
	
	
	
	private void showLoading()
	{
		// The dialog is created once and then reused. A call made while it is already showing
		// returns without showing it again.
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(getContext());
		else if (loadingDialog.isShowing())
			return;

		// The largest int is passed as the timeout, so closing the dialog is left to hideLoading
		// in the response callbacks.
		loadingDialog.showWithTimeout(Integer.MAX_VALUE);
	}
	
	private void hideLoading()
	{
		try
		{
			// Any exception thrown while dismissing is printed and swallowed, so the response
			// callback carries on.
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
