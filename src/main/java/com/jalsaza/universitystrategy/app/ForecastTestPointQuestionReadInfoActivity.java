/*
 * Shows the activity_question_info layout with no views wired and no data loaded, and cancels
 * pending requests through RequestManager.cancelAll() when the activity is destroyed.
 */
package com.jalsaza.universitystrategy.app;

import android.app.Activity;
import android.os.Bundle;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;

public class ForecastTestPointQuestionReadInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_info);
		initLayout();
		initListener();
	}
	private void initLayout(){
		
	}
	private void initListener(){
		
	}
	@Override
	protected void onDestroy() {
		RequestManager.cancelAll();
		System.gc();
		super.onDestroy();
	}
}
