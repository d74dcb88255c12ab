/*
 * Fills the overview tab of a teacher page from the host activity's userPage: the name and
 * teaching experience, a list of live items and a list of news items, each added as a child view.
 * Each item view stores its model or its news id as its tag. onClick branches on that tag's type
 * to show a tip, show a VIP prompt, open a live discussion, open a news page in the browser, or
 * open the full live list. The VIP dialog's confirm callback opens the membership page. initData
 * fills the containers that createView found, so createView must run first.
 */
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
import com.jalsaza.universitystrategy.activity.BaseTeacherPageActivity;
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
 * 老师详情界面中的概述
 */

public class TeacherDescFragment extends BaseFragment implements View.OnClickListener,
		LoadingDialog.OnDialogClickListener {

	/**
	 * Host cast once, then used by every method to read userPage and to start activities.
	 */
	private BaseTeacherPageActivity teacherActivity;
	private LinearLayout          newsContainer;
	private LinearLayout          liveContainer;
	private View                  teacherListButton;
	private View mLiveRoot;
	private View mNewsRoot;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState) {
		// The host must be a teacher centre (BaseTeacherPageActivity). Its userPage supplies all data in initData.
		teacherActivity = (BaseTeacherPageActivity) hostActivity;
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
		// Null entries in the live list are skipped, not shown.
		List<LiveListModel> live = teacherActivity.userPage.live;
		if (!AppUtils.isCollectionEmpty(live)) {
			for (int i = 0; i < live.size(); i++) {
				LiveListModel liveListModel = live.get(i);
				if (liveListModel != null) {
					ViewLiveItem viewLiveItem = new ViewLiveItem(teacherActivity);
					viewLiveItem.bindData(1, liveListModel);
					// The model is kept as the tag so onClick can tell live items from news items
					// and read the model back.
					viewLiveItem.setTag(liveListModel);
					viewLiveItem.setOnClickListener(this);
					liveContainer.addView(viewLiveItem);
				}
			}
			mLiveRoot.setVisibility(View.VISIBLE);
			// The threshold counts list entries, null ones included. For example, four entries of
			// which two are null show two items and still show the list button.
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
				// The image URL is built from the news id, with both width and height set to 80 dp
				// converted to pixels.
				String newsImgUrl = HttpUtils.formatUrl(AppConstants.URL_NEWS_IMAGE, teacherNewsModel.id,
						AppUtils.dpToPx(80.0F), AppUtils.dpToPx(80.0F));
				viewTeacherNewsItem.setNews(newsImgUrl, teacherNewsModel.title, teacherNewsModel
						.create_time);
				// The id is stored as a String tag, which selects the news branch in onClick.
				viewTeacherNewsItem.setTag(teacherNewsModel.id);
				viewTeacherNewsItem.setOnClickListener(this);
				newsContainer.addView(viewTeacherNewsItem);
			}
		} else {
			// With no news, both the section root and its content container are hidden.
			mNewsRoot.setVisibility(View.GONE);
			newsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * userPage.user_info must be non-null; the name and the experience text come from it.
	 */
	private void bindTeacherInfo() {
		TextView teacherName = (TextView) rootView.findViewById(R.id.tv_teacher_name);
		TextView teacherDesc = (TextView) rootView.findViewById(R.id.tv_teacher_desc);
		teacherDesc.setText(teacherActivity.userPage.user_info.teach_exp);
		teacherName.setText(teacherActivity.userPage.user_info.nickname);
	}

	@Override
	public void onClick(View v) {
		// Checks run on the tag type first. The teacher list button has no tag set here, so it
		// reaches the id check at the end.
		if (v.getTag() instanceof LiveListModel) {
			LiveListModel model = (LiveListModel) v.getTag();
			// Live items whose type is not "1" show the tip that they can't be watched on a phone,
			// and do not open.
			if (!"1".equals(model.type)) {
				teacherActivity.getLoadingDialog().showMessage();
			} else {
				// A vip_level of "1" is open only to top VIP users; other users get the prompt,
				// and every other level opens directly.
				if ("1".equals(model.vip_level) && !AppUtils.isCurrentUserTopVip()) {
					LoadingDialog loadingDialog = teacherActivity.getLoadingDialog();
					loadingDialog.setType(0);
					loadingDialog.setContent("提示", "这是SVIP专享特权，只有SVIP才能进入").setConfirmText("开通会员")
							.setShowCancel(true)
							.setCancelText("知道啦").setConfirmListener(this).show();
				} else {
					// Opens the live discussion for the post, passing "zero" for both reply ids
					// and an empty title.
					startActivity(new Intent(teacherActivity, HandleQuestionActivity.class)
							.putExtra("post_id", model.post_id).putExtra("intentReplyId",
									"zero").putExtra("intentReplyReplyId", "zero").putExtra
									("post_title", ""));
				}
			}
		} else if (v.getTag() instanceof String) {
			String id = (String) v.getTag();
			Intent intent = new Intent(teacherActivity, BrowserActivity.class);
			// The news id is substituted into the news detail URL template, which the browser
			// screen receives as BROWSER_URL_INFO.
			String newsUrl = HttpUtils.formatUrl(AppConstants.URL_NEWS_DETAIL, id);
			intent.putExtra("BROWSER_URL_INFO", newsUrl);
			intent.putExtra("SHARE_OPT_TYPE", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.ivTeacherList) {
			// Records the "live_list" analytics event before opening the teacher's full live list.
			MobclickAgent.onEvent(teacherActivity, "live_list");
			Intent intent = new Intent(teacherActivity, LiveListActivity.class);
			intent.putExtra("optType", 1);
			intent.putExtra("uid", teacherActivity.userPage.user_info.user_id);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(LoadingDialog dialog, int viewid) {
		// The clicked view id is ignored: any click routed here dismisses the dialog and opens the
		// VIP page. In this fragment only the confirm button is given this listener.
		dialog.dismiss();
		startActivity(new Intent(teacherActivity, BrowserActivity.class).putExtra
				("BROWSER_URL_INFO",
						AppConstants.URL_VIP_OPEN).putExtra("showRight", false));
	}
}
