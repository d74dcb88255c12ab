/*
 * Shows the result of a finished question session: the time taken, how many questions were
 * answered, and a list built by QuestionResultAdapter. initView reads the session data from the
 * launching intent: the answers string, the time in seconds, the question type and the paper,
 * subject and knowledge-point ids. showResult then reloads the questions from the local database,
 * by paper id for "qt" and every Question5Dao row otherwise, replacing the list from the intent.
 * Two buttons reopen ForeQuestionActivity, one to review and one to keep practising. Whenever this
 * screen finishes, the type string decides which stored question rows are deleted.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.QuestionResultAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.Question5Dao;
import com.jalsaza.universitystrategy.database.QuestionTDao;
import com.jalsaza.universitystrategy.database.QuestionTUDao;
import com.jalsaza.universitystrategy.model.usuallyModel.Question5Bean;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.ListDividerDecoration;
import com.jalsaza.universitystrategy.utils.MyLinearLayoutManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 结果分析
 */
public class QuestionResultActivity extends BaseLoadActivity implements
		View.OnClickListener {

	private RecyclerView resultList;
	private TextView progressText;
	private TextView costTimeText;

	/**
	 * First filled from the intent's "result" extra, then replaced in showResult by the database
	 * read, so the adapter only ever sees the database copy.
	 */
	private List<Question5Bean> questions;
	/** 用来记录用户本次做题的答案 **/
	private String q5Data;
	/** 用来记录本次做题的耗时 **/
	private int commitTime;
	/** qk：提交章节练习 q5:提交月考复习 qt;提交真题解析 */
	private String questionType;
	/**
	 * 用来记录真题id
	 */
	private String paperId;
	/**
	 * Passed unchanged to the adapter and to ForeQuestionActivity on both button paths.
	 */
	private String subjectId;
	/** 考点id */
	private String kpId;

	@Override
	protected void initData() {

	}

	@Override
	protected int setContentView() {
		return R.layout.activity_questionresult;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// 得到上一页传递的数据
		questions = getIntent().getParcelableArrayListExtra("result");
		q5Data = getIntent().getStringExtra("q5tring");
		// Falls back to 0 when the extra is absent, which formatTime shows as "00:00".
		commitTime = getIntent().getIntExtra("q5CommitTime", 0);
		questionType = getIntent().getStringExtra("qType");
		paperId = getIntent().getStringExtra("paperid");
		subjectId = getIntent().getStringExtra("subjectId");
		kpId = getIntent().getStringExtra("kid");

		getActionBars().setTitle("结果查看");
		getActionBars().setLeftImgBack(this);
		findViewById(R.id.tvPractice).setOnClickListener(this);

		findViewById(R.id.tvAnalysisAll).setOnClickListener(this);

		resultList = (RecyclerView) findViewById(R.id.mRecyclerView);
		resultList.setItemAnimator(null);
		resultList.setLayoutManager(new MyLinearLayoutManager(this));
		resultList.addItemDecoration(new ListDividerDecoration(1, CommonUtils.getAppColor(R.color.color_dcdcdc)));
		costTimeText = (TextView) findViewById(R.id.tvCostTime);
		progressText = (TextView) findViewById(R.id.tvProgress);
		showResult();

	}

	private void showResult() {
		// The "qType" extra must be present, since equals is called on it here, in onClick and in
		// finish.
		if (questionType.equals("qt")) {// 真题解析按试卷id读取题目
			questions = QuestionTDao.getInstance().findByPaperId(paperId);
		} else {
			questions = Question5Dao.getInstance().findAll();
		}

		// For example, 125 seconds is shown as "共用时02:05".
		costTimeText.setText("共用时" + formatTime(commitTime));
		int answerCount = 0;
		// Counts the questions that AppUtils.isAnswered accepts. When questions is null, the
		// progress text keeps its layout value and the adapter still receives null.
		if (questions != null) {
			for (Question5Bean entity : questions) {
				if (AppUtils.isAnswered(entity))
					++answerCount;
			}
		}
		if (questions != null)
			progressText.setText(String.valueOf(answerCount) + "/"
					+ questions.size() + "题");
		QuestionResultAdapter adapter = new QuestionResultAdapter(this,
				questionType, questions, q5Data, paperId, subjectId, kpId);
		resultList.setAdapter(adapter);
	}

	/**
	 * 将秒转换成时分秒
	 * 
	 * @param secondsIn
	 *            秒
	 * @return a string represent time in format HH:MM:SS
	 */
	public String formatTime(int secondsIn) {
		// Worked cases: 59 gives "00:59", and 3599 gives "59:59" because its minutes are under 60.
		// 3661 gives hour 1, minute 1, second 1, so "01:01:01". 360000 is 100 hours and is capped
		// at "99:59:59". Zero or a negative input gives "00:00". Under one hour the result is
		// MM:SS, not HH:MM:SS.
		String timeStr = "00:00";
		if (secondsIn <= 0) {
			return timeStr;
		}
		if (secondsIn / 60 < 60) {
			int minute = secondsIn / 60;
			int second = secondsIn % 60;
			timeStr = twoDigitString(minute) + ":" + twoDigitString(second);
		} else {
			int hour = secondsIn / 60 / 60;
			if (hour <= 99) {
				int minute = (secondsIn / 60) % 60;
				// This subtraction leaves the same value as secondsIn % 60.
				int second = secondsIn - hour * 3600 - minute * 60;
				timeStr = twoDigitString(hour) + ":" + twoDigitString(minute)
						+ ":" + twoDigitString(second);
			} else {
				timeStr = "99:59:59";
			}
		}
		return timeStr;
	}

	/**
	 * <p>
	 * 将<10的数字转换成两位的字符串,接受0.。。99
	 * </p>
	 * 
	 * @param amount
	 * @return String
	 */
	public String twoDigitString(int amount) {

		// Only 0 to 9 get padded; other values go through plain string conversion, e.g. -5 gives
		// "-5" and 120 gives "120".
		if (amount < 10 && amount >= 0) {
			return "0" + Integer.toString(amount);
		}
		return amount + "";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvAnalysisAll:
			// 再次浏览
			if (questionType.equals("qt")) {
				MobclickAgent.onEvent(getApplicationContext(), "detail_pager");
				Intent intent = new Intent(QuestionResultActivity.this,
						ForeQuestionActivity.class);
				intent.putExtra("startindex", 0);
				intent.putExtra("subjectId", subjectId);
				intent.putExtra("paperid", paperId);
				intent.putExtra("qType",
						"qtj");
				startActivity(intent);
			} else {
				MobclickAgent.onEvent(getApplicationContext(), "detail_pager");
				Intent intent = new Intent(QuestionResultActivity.this,
						ForeQuestionActivity.class);
				intent.putExtra("startindex", 0);
				intent.putExtra("kp_id", kpId);
				intent.putExtra("subjectId", subjectId);
				intent.putExtra("qType", "qj");
				intent.putExtra("qDataType", 1);
				intent.putExtra("q5tring", q5Data);
				startActivity(intent);
			}
			break;
		case R.id.tvPractice:// 继续做题
			// Continue restarts ForeQuestionActivity at index 0 with the original type, and "qt"
			// also sets qtContinue. onBackPressed then closes this screen, which runs finish and
			// deletes the stored rows.
			if (questionType.equals("qt")) {
				MobclickAgent.onEvent(getApplicationContext(), "detail_pager");
				Intent intent = new Intent(QuestionResultActivity.this,
						ForeQuestionActivity.class);
				intent.putExtra("startindex", 0);
				intent.putExtra("subjectId", subjectId);
				intent.putExtra("paperid", paperId);
				intent.putExtra("qType",
						questionType);
				intent.putExtra("qtContinue", true);
				startActivity(intent);
				onBackPressed();
			} else {
				MobclickAgent.onEvent(getApplicationContext(), "detail_pager");
				Intent intent = new Intent(QuestionResultActivity.this,
						ForeQuestionActivity.class);
				intent.putExtra("startindex", 0);
				intent.putExtra("kp_id", kpId);
				intent.putExtra("subjectId", subjectId);
				intent.putExtra("qType",
						questionType);
				startActivity(intent);
				onBackPressed();
			}

			break;
		case R.id.left_image:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	public void finish() {
		super.finish();
		// "q5" and "qk" empty the whole Question5Dao table, "qt" deletes this paper's rows from
		// both QuestionTDao and QuestionTUDao, and any other type leaves the database as it is.
		// This runs on every close, including the close that follows "continue".
		if (questionType.equals("q5") || questionType.equals("qk")) {
			Question5Dao.getInstance().clearAll();
		} else if (questionType.equals("qt")) {
			QuestionTDao.getInstance().deleteByPaperId(paperId);
			QuestionTUDao.getInstance().deleteByPaperId(paperId);
		}
	}
}
