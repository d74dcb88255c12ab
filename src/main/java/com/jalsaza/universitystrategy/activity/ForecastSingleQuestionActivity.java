/*
 * Shows one question with its answer, read-only, in a view built in code instead of a layout.
 * createContentView supplies an empty white RelativeLayout as root; initView sets a "1/1" title
 * and calls loadQuestion. loadQuestion fetches the question by id or, offline, reads the cached
 * response, and a successful parse adds a configured question view to root. The result passed in
 * the intent is shown on the question but cannot be changed there.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.ForecastQuestionInfoSingleResponseModelNet;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.ActionBars;
import com.jalsaza.universitystrategy.widget.ViewForecastQuestion;

/**
 * 知识点相关题目界面需要
 */
public class ForecastSingleQuestionActivity extends BaseLoadActivity implements View.OnClickListener{

	
	private String questionId;
	/**
	 * Created in createContentView; showQuestion adds the question view to it.
	 */
	private RelativeLayout root; 
	
	private String subjectId;
	/**
	 * Passed unchanged to setISeeorNot on the question view.
	 */
	private String resultText;
	@Override
	protected void initData() {
		questionId = getIntent().getStringExtra("questioinId");
		subjectId = getIntent().getStringExtra("subjectId");
		resultText = getIntent().getStringExtra("questioinResult");
	}

	/**
	 * 因为这里完全是重绘且只需要创造一个组件并添加子组件，所以这里我在下面重写了另一个方法
	 */
    @Override
	public int setContentView() {
		return 0;
	}
    
    @Override
	public View createContentView() {
    	root = new RelativeLayout(this);
    	// The root fills its parent in both directions.
    	android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
    	root.setLayoutParams(params);
    	root.setBackgroundColor(CommonUtils.getAppColor(R.color.white));
		return root;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		/**
		 * 顶部标题初始化设定
		 */
		ActionBars actionBar = actionBars;

		//设置标题栏左侧
        TextView  left_button = actionBar.getLeft_button();
        left_button.setText("返回");
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);
        
        //设置标题栏文字
        SpannableString spannableString = new SpannableString("1/1");
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(CommonUtils.getAppColor(R.color.question_readed));
		// The span covers index 0 only, coloring the leading "1" of "1/1".
		spannableString.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(spannableString);
		
		loadQuestion();
	}

	/**
	 * 加载题目
	 */
	private void loadQuestion() {
		String url = String.format(AppConstants.FORECAST_QUESTION_URL, questionId);
		
		if(!AppUtils.isNetworkConnected()) {
			loadFromCache(url);
		}else {
			// The loading state is set only on the network path, not when reading from cache, and
			// ends on a response or an error.
			setLoading(true);
			HttpUtils.getInstance().get(url, new ResponseListener() {

				@Override
				public void onResponse(String response) {
					setLoading(false);
					parseResponse(response);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					setLoading(false);
				}
				
			}).setTag(this);
		}
	}
	
	private void loadFromCache(String url) {
		String response = InterfaceCacheDao.getInstance().getJson(url);
		// A null cache entry leaves the page empty with no toast.
		if (response != null) {
			parseResponse(response);
		}
	}
	
	private void parseResponse(String response) {
		ForecastQuestionInfoSingleResponseModelNet result = HttpUtils.parseJson(response, ForecastQuestionInfoSingleResponseModelNet.class);
		if(result != null && result.res != null) {
			// errcode "0" is the only success value; otherwise the server's errmsg is shown.
			if("0".equals(result.errcode)) {
				showQuestion(result);
			}else {
				CommonUtils.showToast(result.errmsg);
			}
		}else {
			CommonUtils.showToast(R.string.info_json_error);
		}
	}
	/**
	 * 显示试题
	 */
	private void showQuestion(ForecastQuestionInfoSingleResponseModelNet data) {
		ViewForecastQuestion mViewForecastQuestion = new ViewForecastQuestion(this);
		mViewForecastQuestion.setScreenWidth(AppUtils.getScreenWidth());
		mViewForecastQuestion.setScreenDensity(AppUtils.getDensity());
		mViewForecastQuestion.setShowBottom(true);
		mViewForecastQuestion.setCanOperateBottom(false);
		mViewForecastQuestion.setShowAnswer(true);
		mViewForecastQuestion.setCanOperateISee(false);
		mViewForecastQuestion.setISeeorNot(resultText);
		mViewForecastQuestion.setdata(data.res);
		// Each successful parse adds a new view to root; loadQuestion runs once, from initView.
		root.addView(mViewForecastQuestion);
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here goes back.
		this.onBackPressed();
	}
	
}
