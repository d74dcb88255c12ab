/*
 * Shows one teacher: bind fills the avatar, name, formatted good count and description, makes the
 * avatar open that user through UserClickListener with role "2", and shows up to three tag labels.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.CommonUtils;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsaza.universitystrategy.model.interfaceModel.CenterTeachPointModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.UserClickListener;

import java.util.List;

public class ViewTeacherItem extends LinearLayout {

	private Context context;
	private RoundedImageView headerView;
	private TextView nameView;
	private TextView goodNumView;
	private TextView tagOneView;
	private TextView tagTwoView;
	private TextView tagThreeView;
	private TextView descView;

	public ViewTeacherItem(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflates first so findViews can find the child views inside this layout.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_teacher_item, this);
		this.context = context;
		findViews();
	}

	private void findViews() {
		headerView = (RoundedImageView) findViewById(R.id.ivTeacherHeader);
		goodNumView = (TextView) findViewById(R.id.tvTeacherGoodNum);
		nameView = (TextView) findViewById(R.id.tvTeacherName);
		descView = (TextView) findViewById(R.id.tvTeacherdesc);
		tagOneView = (TextView) findViewById(R.id.tvTeacherTagOne);
		tagTwoView = (TextView) findViewById(R.id.tvTeacherTagTwo);
		tagThreeView = (TextView) findViewById(R.id.tvTeacherTagThree);
	}

	/**
	 * Each call replaces the avatar's click listener, so a reused view opens the user from the
	 * latest bind.
	 */
	private void setClickListener(String userId,String avatar, String role) {
		headerView.setOnClickListener(new UserClickListener(context,
				userId, avatar, role));
	}

	public void bind(String userId,String nickName, String userDesc,
			String goodNum, String headerUrl, List<CenterTeachPointModel> tagList) {
		setHeader(headerUrl);
		nameView.setText(nickName);
		goodNumView.setText(CommonUtils.formatCount(goodNum));
		descView.setText(userDesc);
		// The avatar argument is passed as an empty string and the role as "2".
		setClickListener(userId,"","2");
		setTeacherTag(tagList);
	}

	
	/**
	 * A null or empty list hides all three labels. One to three tags show that many labels in
	 * order; for example, two tags fill the first two labels and hide the third. A list of four or
	 * more reaches the default branch after hideTagViews, so all labels stay hidden.
	 */
	private void setTeacherTag(List<CenterTeachPointModel> tagList) {
		if (tagList == null) {
			hideTagViews();
		}else if(tagList.size() > 0){
			hideTagViews();
			switch (tagList.size()) {
			case 1:
				tagOneView.setVisibility(View.VISIBLE);
				tagOneView.setText(tagList.get(0).name);
				break;
			case 2:
				tagOneView.setVisibility(View.VISIBLE);
				tagOneView.setText(tagList.get(0).name);
				tagTwoView.setVisibility(View.VISIBLE);
				tagTwoView.setText(tagList.get(1).name);
				break;
			case 3:
				tagOneView.setVisibility(View.VISIBLE);
				tagOneView.setText(tagList.get(0).name);
				tagTwoView.setVisibility(View.VISIBLE);
				tagTwoView.setText(tagList.get(1).name);
				tagThreeView.setVisibility(View.VISIBLE);
				tagThreeView.setText(tagList.get(2).name);
				break;

			default:
				break;
			}
		}else{
			hideTagViews();
		}
	}

	/**
	 * The default icon is set first so a reused view does not show the last teacher's picture; a
	 * remote image is loaded only for a non-empty URL.
	 */
	private void setHeader(String headerUrl) {
		headerView.setImageResource(R.drawable.topic_default_header_icon);
		if (!TextUtils.isEmpty(headerUrl)) {
			AppUtils.loadImage(headerView, headerUrl);
		}
	}
	
	/**
	 * INVISIBLE keeps the labels' space in the layout, so hidden tags do not shift the other
	 * views.
	 */
	private void hideTagViews(){
		tagOneView.setVisibility(View.INVISIBLE);
		tagTwoView.setVisibility(View.INVISIBLE);
		tagThreeView.setVisibility(View.INVISIBLE);
	}
}
