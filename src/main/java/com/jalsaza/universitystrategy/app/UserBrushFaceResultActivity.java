/*
 * Shows the result of a face upload using the intent extras "myface_desc", "myface_tags" and
 * "imgPath" that the upload screen sets. initIntentData must run before initData, because initData
 * reads the fields it fills. The image at imgPath is decoded once and passed to the tag view
 * together with the tags. The user center button posts a finish event, logs an analytics event,
 * opens the teacher or regular user center depending on role, and then closes this screen.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import de.greenrobot.event.EventBus;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.EventBusModel.onFinishPageEvent;
import com.jalsaza.universitystrategy.widget.ViewUserTagResult;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 我的刷脸结果
 */
public class UserBrushFaceResultActivity extends mBaseActivity implements
		View.OnClickListener {

	private TextView tvDesc;
	private Bitmap headerImage;
	private List<String> myface_tags;
	private String myface_desc;
	private ViewUserTagResult mViewUserTagResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_brushface_result);
		init();
		initIntentData();
		initLayout();
		initListener();
		initData();

	}

	private void init() {
	}

	private void initIntentData() {
		this.myface_tags = this.getIntent().getStringArrayListExtra(
				"myface_tags");
		this.myface_desc = this.getIntent().getStringExtra("myface_desc");
		String imgPath = this.getIntent().getStringExtra("imgPath");
		// If decoding fails, headerImage is null, and that null is still passed on to the tag
		// view.
		headerImage = BitmapFactoryInstrumentation.decodeFile(imgPath);

	}

	private void initLayout() {
		tvDesc = (TextView) findViewById(R.id.tvDesc);

		mViewUserTagResult = (ViewUserTagResult) findViewById(R.id.mViewUserTagResult);
	}

	private void initListener() {
		findViewById(R.id.tvBack).setOnClickListener(this);
		findViewById(R.id.myPage).setOnClickListener(this);
	}

	private void initData() {
		// With an empty or missing description, the text the layout already holds is kept.
		if (TextUtils.isEmpty(this.myface_desc) == false) {
			tvDesc.setText(myface_desc);
		}

		// When no tags were passed, the tag view is left unset and the decoded image is not used.
		if (myface_tags != null) {
			mViewUserTagResult.setData(this.myface_tags, this.headerImage);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tvBack:
			onBackPressed();
			break;
		case R.id.myPage: {
			//发送
			onFinishPageEvent finishEvent = new onFinishPageEvent();
			// The event goes out on the default EventBus, carrying this page name, before the new
			// user center is started.
			finishEvent.finishPageName = "CommunityUserCenterActivity";
			de.greenrobot.event.EventBus.getDefault().post(finishEvent);
			MobclickAgent.onEvent(getApplicationContext(), "homepage");

			// A role of "2" opens the teacher center with the user_id extra; any other role,
			// including null, opens the regular center with no extras.
			if ("2".equals(mUserInfo.role)) {
				intent = new Intent(this, CommunityTeacherUserCenterActivity.class);
				intent.putExtra("user_id", mUserInfo.user_id);

			} else {
				intent = new Intent(this, CommunityUserCenterActivity.class);
			}
		}

			break;


		}

		// Only the user center branch sets intent. This screen finishes only after it starts the
		// next one.
		if (intent != null) {
			startActivity(intent);
			finish();
		}

	}

	private void unRegisterListener() {
		findViewById(R.id.tvBack).setOnClickListener(null);

		findViewById(R.id.myPage).setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		// Any exception here is swallowed so that super.onDestroy still runs.
		try {
			RequestManager.cancelAll();

			unRegisterListener();

		} catch (Exception e) {

		}
		System.gc();
		super.onDestroy();
	}

}
