/*
 * Shows the outcome of a brush-face upload: the server's description, the tags drawn with the face
 * image, and a shortcut to the user's homepage. initData reads the extras that
 * BrushFaceUploadCallback puts in the intent and decodes the saved image path into a bitmap.
 * initView fills only the parts that arrived.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.onFinishPageEvent;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.ViewUserTagResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserBrushFaceResultActivity extends BaseLoadActivity implements View.OnClickListener {

	private ViewUserTagResult tagResultView;
	private TextView descView;
	private ArrayList<String> tags;
	private String description;
	private Bitmap faceBitmap;
	private UserInfoModelNew currentUser;
	@Override
	protected void initData() {
		currentUser = SpUtils.getUserInfo();
		tags =getIntent().getStringArrayListExtra("myface_tags");
		description =getIntent().getStringExtra("myface_desc");
		// BitmapFactory returns null when the file is missing or undecodable, and the tag view
		// then gets a null image.
		faceBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imgPath"));
	}
	@Override
	public void initView(Bundle savedInstanceState) {
		
		actionBars.setTitle("贴条完成");
		TextView headerButton = actionBars.getLeft_button();
		headerButton.setText("返回");
		headerButton.setVisibility(View.VISIBLE);
		headerButton.setOnClickListener(this);
		
		headerButton = actionBars.getRightButton();
		headerButton.setText("我的主页");
		headerButton.setVisibility(View.VISIBLE);
		headerButton.setOnClickListener(this);


		descView = (TextView) findViewById(R.id.tvDesc);
		tagResultView = (ViewUserTagResult) findViewById(R.id.mViewUserTagResult);
		
		// An empty description leaves the layout's own text in place.
		if (!TextUtils.isEmpty(description))
		descView.setText(description);

		// Without a tags extra the tag view is left unfilled.
		if(tags!=null)tagResultView.setData(tags,faceBitmap);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_brushface_result;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button://返回

			onBackPressed();
			break;
		case R.id.right_button://回主页
			// Posts an onFinishPageEvent naming CommunityUserCenterActivity through EventBus
			// before opening a fresh homepage.
			onFinishPageEvent event = new onFinishPageEvent();
			event.finishPageName="CommunityUserCenterActivity";
			de.greenrobot.event.EventBus.getDefault().post(event);
			
			MobclickAgent.onEvent(getApplicationContext(), "homepage");
			// Role "2" opens TeacherCenterActivity2 for this user's id; every other role opens
			// CommunityUserCenterActivity.
			if("2".equals(currentUser.role)){
				Intent intent= new Intent(this, TeacherCenterActivity2.class);
				intent.putExtra("user_id", currentUser.user_id);
				startActivity(intent);
			}else{
				startActivity(new Intent(this, CommunityUserCenterActivity.class));
			}
			// Slides the new page in from the right.
			overridePendingTransition(R.anim.activity_come_from_right, R.anim.activity_come_to_left);
			break;
		}
	}
}
