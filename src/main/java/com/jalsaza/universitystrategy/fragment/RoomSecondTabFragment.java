package com.jalsaza.universitystrategy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.HandleQuestionActivity;
import com.jalsaza.universitystrategy.activity.LiveListActivity;
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity2;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.model.interfaceModel.LiveListModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserPageModels;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.widget.ViewLiveItem;
import com.jalsaza.universitystrategy.widget.ViewTeacherNewsItem;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 小组老师主页的第二个标签: the teacher's description, lives and news (TeacherCenterActivity2's
 * counterpart of TeacherDescFragment).
 */

public class RoomSecondTabFragment extends BaseFragment implements View.OnClickListener,
		LoadingDialog.OnDialogClickListener {

	private TeacherCenterActivity2 teacherActivity;
	private LinearLayout          newsContainer;
	private LinearLayout          liveContainer;
	private View                  teacherListButton;
	private View mLiveRoot;
	private View mNewsRoot;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState) {
		teacherActivity = (TeacherCenterActivity2) hostActivity;
		rootView = View.inflate(teacherActivity, R.layout.fragment_teacher_desc, null);
		mLiveRoot = rootView.findViewById(R.id.rlLiveRoot);
		mNewsRoot = rootView.findViewById(R.id.rlNewsRoot);
		teacherListButton = rootView.findViewById(R.id.ivTeacherList);
		teacherListButton.setOnClickListener(this);
		liveContainer = (LinearLayout) rootView.findViewById(R.id.llLiveContent);
		newsContainer = (LinearLayout) rootView.findViewById(R.id.llNewsContent);
		return rootView;
	}

	@Override
	public void initData() {
		bindTeacherInfo();
		List<LiveListModel> live = teacherActivity.userPage.live;
		if (!AppUtils.isCollectionEmpty(live)) {
			for (int i = 0; i < live.size(); i++) {
				LiveListModel liveListModel = live.get(i);
				if (liveListModel != null) {
					ViewLiveItem viewLiveItem = new ViewLiveItem(teacherActivity);
					viewLiveItem.bindData(1, liveListModel);
					viewLiveItem.setTag(liveListModel);
					viewLiveItem.setOnClickListener(this);
					liveContainer.addView(viewLiveItem);
				}
			}
			mLiveRoot.setVisibility(View.VISIBLE);
			if (live.size() >= 3) {
				teacherListButton.setVisibility(View.VISIBLE);
			} else {
				teacherListButton.setVisibility(View.GONE);
			}
		} else {
			mLiveRoot.setVisibility(View.GONE);
		}
		if (!AppUtils.isCollectionEmpty(teacherActivity.userPage.news)) {
			for (int i = 0; i < teacherActivity.userPage.news.size(); i++) {
				UserPageModels.TeacherNewsModel teacherNewsModel = teacherActivity.userPage.news
						.get(i);
				ViewTeacherNewsItem viewTeacherNewsItem = new ViewTeacherNewsItem(teacherActivity);
				String newsImgUrl = HttpUtils.formatUrl(AppConstants.URL_NEWS_IMAGE, teacherNewsModel.id,
						AppUtils.dpToPx(80.0F), AppUtils.dpToPx(80.0F));
				viewTeacherNewsItem.setNews(newsImgUrl, teacherNewsModel.title, teacherNewsModel
						.create_time);
				viewTeacherNewsItem.setTag(teacherNewsModel.id);
				viewTeacherNewsItem.setOnClickListener(this);
				newsContainer.addView(viewTeacherNewsItem);
			}
		} else {
			mNewsRoot.setVisibility(View.GONE);
			newsContainer.setVisibility(View.GONE);
		}
	}

	private void bindTeacherInfo() {
		TextView teacherName = (TextView) rootView.findViewById(R.id.tv_teacher_name);
		TextView teacherDesc = (TextView) rootView.findViewById(R.id.tv_teacher_desc);
		teacherDesc.setText(teacherActivity.userPage.user_info.teach_exp);
		teacherName.setText(teacherActivity.userPage.user_info.nickname);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof LiveListModel) {
			LiveListModel model = (LiveListModel) v.getTag();
			if (!"1".equals(model.type)) {
				teacherActivity.getLoadingDialog().showMessage();
			} else {
				if ("1".equals(model.vip_level) && !AppUtils.isCurrentUserTopVip()) {
					LoadingDialog loadingDialog = teacherActivity.getLoadingDialog();
					loadingDialog.setType(0);
					loadingDialog.setContent("提示", "这是SVIP专享特权，只有SVIP才能进入").setConfirmText("开通会员")
							.setShowCancel(true)
							.setCancelText("知道啦").setConfirmListener(this).show();
				} else {
					startActivity(new Intent(teacherActivity, HandleQuestionActivity.class)
							.putExtra("post_id", model.post_id).putExtra("intentReplyId",
									"zero").putExtra("intentReplyReplyId", "zero").putExtra
									("post_title", ""));
				}
			}
		} else if (v.getTag() instanceof String) {
			String id = (String) v.getTag();
			Intent intent = new Intent(teacherActivity, BrowserActivity.class);
			String newsUrl = HttpUtils.formatUrl(AppConstants.URL_NEWS_DETAIL, id);
			intent.putExtra("BROWSER_URL_INFO", newsUrl);
			intent.putExtra("SHARE_OPT_TYPE", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.ivTeacherList) {
			MobclickAgent.onEvent(teacherActivity, "live_list");
			Intent intent = new Intent(teacherActivity, LiveListActivity.class);
			intent.putExtra("optType", 1);
			intent.putExtra("uid", teacherActivity.userPage.user_info.user_id);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(LoadingDialog dialog, int viewid) {
		dialog.dismiss();
		startActivity(new Intent(teacherActivity, BrowserActivity.class).putExtra
				("BROWSER_URL_INFO",
						AppConstants.URL_VIP_OPEN).putExtra("showRight", false));
	}
}
