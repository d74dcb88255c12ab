/*
 * Shows the user's gold bricks and XP in a list header above a list of tasks, and sends taps on a
 * task's share icon to the screen or home tab that matches the task id. buyGoldModel is read from
 * the intent in initData and decides whether the recharge row shows and whether the recharge tap
 * opens the browser. The task list comes from MY_TASK_URL through HttpUtils when online, or from
 * InterfaceCacheDao under the same URL when offline. parseTasks fills taskList, which
 * TaskListAdapter renders. The avatar loads through a Volley ImageRequest and replaces the default
 * header bitmap when it arrives.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.EventBusModel.OnChangeHomaTabEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.PersonPageResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.PersonPageTaskModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserInfoBuyGoldModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.widget.ViewUserCenterGrade;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserMyGoldBrickActivity extends BaseLoadActivity implements View.OnClickListener {

	ImageView headerBgImage;
	ViewUserCenterGrade gradeView;
	private TextView goldText, xpText;

	private ListView listView;
	private RelativeLayout rechargeLayout;

	/**
	 * Backing list for TaskListAdapter; refreshUserInfo creates it before setting the adapter, and
	 * only parseTasks adds rows to it.
	 */
	private List<PersonPageTaskModel> taskList = null;
	private TaskListAdapter taskAdapter;

	/**
	 * Taken from the "mBuyGoldModel" extra; it stays null when the extra is absent or the cast
	 * fails, which hides the recharge row and makes the recharge tap do nothing.
	 */
	private UserInfoBuyGoldModelNew buyGoldModel;

	@Override
	protected void initData() {
		// Any exception from reading or casting the extra is swallowed, leaving buyGoldModel null.
		try {
			buyGoldModel = (UserInfoBuyGoldModelNew)getIntent().getSerializableExtra("mBuyGoldModel");
		} catch (Exception e) {
		}
	}

	/**
	 * 是否显示分享 icon
	 * */
	public boolean shouldShowShareIcon(String actionType) {
		// Ids 1 and 3 are ruled out before the positive checks run; the ids that return true are
		// the ones TaskClickListener acts on.
		if ("1".endsWith(actionType) || "3".endsWith(actionType)) return false;

		if ("2".endsWith(actionType) || "6".endsWith(actionType) || "7".endsWith(actionType) || "11".endsWith(actionType)
				|| "12".endsWith(actionType) || "13".endsWith(actionType)) return true;

		return false;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// initHeaderView must run first because it assigns listView and the header views that
		// refreshUserInfo writes to.
		initHeaderView();
		initTitleBar();
		bindChargeButton();
		refreshUserInfo();
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_my_goldbrick;
	}

	private void initTitleBar() {
		actionBars.setTitle("种田");
		actionBars.setLeftImgBack(this);
	}

	/**
	 * 初始化列表头部View
	 */
	private void initHeaderView() {
		listView = (ListView)findViewById(R.id.lvTask);
		View header = LayoutInflater.from(this).inflate(R.layout.header_my_gold, null);
		headerBgImage = (ImageView)header.findViewById(R.id.ivbgHeader);
		gradeView = (ViewUserCenterGrade)header.findViewById(R.id.mViewUserCenterGrade);

		goldText = (TextView)header.findViewById(R.id.tvMyGold);
		xpText = (TextView)header.findViewById(R.id.tvMyXp);

		rechargeLayout = (RelativeLayout)header.findViewById(R.id.rlRecharge);
		// Needs rechargeLayout, which is assigned on the line above.
		updateRechargeVisibility();
		// The header scrolls with the task rows, and it is added before refreshUserInfo calls
		// setAdapter.
		listView.addHeaderView(header);
	}

	/**
	 * The recharge row shows only when buyGoldModel exists and has a non-empty url, the same test
	 * that onClick makes before it opens the browser.
	 */
	private void updateRechargeVisibility() {
		if ( buyGoldModel == null ) {
			rechargeLayout.setVisibility(View.GONE);
		} else {
			if ( TextUtils.isEmpty(buyGoldModel.url) ) {
				rechargeLayout.setVisibility(View.GONE);
			} else {
				rechargeLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void bindChargeButton() {
		findViewById(R.id.tvChargeRight).setOnClickListener(this);
	}

	private void refreshUserInfo() {
		// The level string is parsed as an int, and the grade strip gets five labels centred on it
		// only at level 3 or above: level 5 gives lv3, lv4, lv5, lv6 and lv7, while a lower or
		// empty level leaves the list empty.
		String dmLevel = SpUtils.getUserInfo().level;
		List<String> gradeList = new ArrayList<String>();
		if ( !TextUtils.isEmpty(dmLevel) ) {
			int lvInt = Integer.parseInt(dmLevel);
			if ( lvInt >= 3 ) {
				gradeList.add("lv" + (lvInt - 2));
				gradeList.add("lv" + (lvInt - 1));
				gradeList.add("lv" + (lvInt));
				gradeList.add("lv" + (lvInt + 1));
				gradeList.add("lv" + (lvInt + 2));
			}
		}

		// title is used both as the grade view's title and as the XP text in the header.
		String title = "距升级  " + SpUtils.getUserInfo().next_level_exp + "XP";
		String bottomInfo = "金砖：" + SpUtils.getUserInfo().mygold_num + "个";
		String goldNum = SpUtils.getUserInfo().mygold_num + "  金砖";
		gradeView.setBottomInfoShowState(false);
		gradeView.setData(AppUtils.getScreenWidth(), gradeList, title, bottomInfo);
		// 默认头像
		BitmapDrawable defaultHeader = (BitmapDrawable)getResources().getDrawable(R.drawable.topic_default_header_icon);
		gradeView.setHeaderBitmap(defaultHeader.getBitmap());
		xpText.setText(title);
		goldText.setText(goldNum);

		// 处理头像数据
		ImageRequest request = new ImageRequest(SpUtils.getUserInfo().avatar, new AvatarResponseListener(this), 0, 0, Bitmap.Config.ARGB_4444, null);
		HttpUtils.getRequestQueue().add(request);

		// A fresh list is made on each call, and it must exist before the adapter is set because
		// getCount reads it.
		taskList = new ArrayList<PersonPageTaskModel>();

		taskAdapter = new TaskListAdapter();
		listView.setAdapter(taskAdapter);

		// true makes parseTasks replace the list rather than append to it.
		loadTasks(true);
	}

	private void loadTasks(boolean isFromInit) {
		// The token is computed only for a non-empty user id; otherwise code stays empty, and both
		// values go into the URL.
		String userId = SpUtils.getUserInfo().user_id;
		String code = "";
		if ( !TextUtils.isEmpty(userId) )
			code = AppUtils.computeUserToken(userId);

		// The formatted URL is also the cache key, so online saves and offline reads use the same
		// entry.
		String url = String.format(AppConstants.MY_TASK_URL, userId, code);

		// 无网络时读取缓存
		if ( !AppUtils.isNetworkConnected() ) {
			loadCachedTasks(url, isFromInit);
		} else {
			// Both TaskResponseListener callbacks switch loading off again.
			setLoading(true);

			HttpUtils.getInstance().request(url, new TaskResponseListener(this, isFromInit, url));
		}
	}

	private void loadCachedTasks(String url, boolean isFromInit) {
		// When nothing is cached, the list is left as it is and no message is shown.
		String content = InterfaceCacheDao.getInstance().getJson(url);
		if ( !TextUtils.isEmpty(content) ) {
			parseTasks(content, isFromInit);
		}
	}

	/**
	 * Used by both the cache path and the network callback. An empty or missing mytask_list
	 * changes nothing, even on init, so the previous rows stay; otherwise isFromInit true replaces
	 * the rows and false appends to them.
	 */
	final void parseTasks(String content, boolean isFromInit) {
		PersonPageResModel responseModel = HttpUtils.parseJson(content, PersonPageResModel.class);
		if ( responseModel == null || responseModel.res == null ) {
			CommonUtils.showToast(R.string.info_json_error);
		} else {
			if ( !AppUtils.isCollectionEmpty(responseModel.res.mytask_list) ) {
				if ( isFromInit ) {
					taskList.clear();
					taskList.addAll(responseModel.res.mytask_list);
				} else {
					taskList.addAll(responseModel.res.mytask_list);
				}
				taskAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The listener is bound whatever the row's visibility, so the url is checked again here.
		case R.id.tvChargeRight:
			if ( buyGoldModel != null && !TextUtils.isEmpty(buyGoldModel.url) ) {
				Intent intent = new Intent(UserMyGoldBrickActivity.this, BrowserActivity.class);
				intent.putExtra("BROWSER_URL_INFO", buyGoldModel.url);
				intent.putExtra("SHARE_OPT_TYPE", 0);
				startActivity(intent);
			}
			break;
		// Any other clicked view is treated as a back press.
		default:
			onBackPressed();
			break;
		}
	}

	class TaskListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return taskList == null ? 0 : taskList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final TaskViewHolder holder;
			// Rows are recycled: a new row inflates the layout and stores its views in a holder
			// tag, and a reused row reads that holder back.
			if ( convertView == null ) {
				holder = new TaskViewHolder();
				convertView = LayoutInflater.from(UserMyGoldBrickActivity.this).inflate(R.layout.adapter_usercenter_task_item, null);
				holder.csc = (TextView) convertView.findViewById(R.id.taskCsc);
				holder.nameText = (TextView) convertView.findViewById(R.id.taskName);
				holder.targetText = (TextView) convertView.findViewById(R.id.taskTarget);
				holder.goldText = (TextView) convertView.findViewById(R.id.taskGold);
				holder.xpText = (TextView) convertView.findViewById(R.id.taskXP);
                holder.shareIcon = (ImageView)convertView.findViewById(R.id.ivShare);
				convertView.setTag(holder);
			}else{
				holder = (TaskViewHolder)convertView.getTag();
			}

            PersonPageTaskModel taskModel = taskList.get(position);
			if ( taskModel != null ){
				holder.nameText.setText(taskModel.name);
				holder.targetText.setText(taskModel.target);
				holder.goldText.setText("+" + taskModel.gold);
				holder.xpText.setText("+" + taskModel.exp);
			}

            // Visibility is set on every bind, including GONE, so a recycled row never keeps the
            // icon from an earlier task.
            if (shouldShowShareIcon(taskModel.id)) {
                holder.shareIcon.setVisibility(View.VISIBLE);
            }else {
                holder.shareIcon.setVisibility(View.GONE);
            }

            // A new listener on each bind captures this row's task id and replaces the one left
            // from the row's previous task.
            holder.shareIcon.setOnClickListener(new TaskClickListener(taskModel.id));

			return convertView;
		}

		class TaskViewHolder {
			TextView csc, nameText, targetText, goldText, xpText;
			ImageView shareIcon;
		}
	}


    /**
     * Maps a task id to its follow-up action; an id with no branch does nothing when tapped.
     */
    class TaskClickListener implements View.OnClickListener {
        private String actionType;

        public TaskClickListener(String actionType) {
            this.actionType = actionType;
        }

        @Override
        public void onClick(View v) {
            if ("2".equals(actionType)) {
                Intent intent = new Intent(UserMyGoldBrickActivity.this, UserBindPhoneActivity.class);
                startActivity(intent);
            }else if ("6".equals(actionType)) {
                // Ids 6 and 7 share the same home-tab jump.
                jumpToHomeTab();
            } else if ("7".equals(actionType)) {
                jumpToHomeTab();
            } else if ("11".equals(actionType)) {
                Intent intent = new Intent(UserMyGoldBrickActivity.this, UserCenterMedalActivity.class);
                startActivity(intent);
            } else if ("12".equals(actionType)) {
                Intent intent = new Intent(UserMyGoldBrickActivity.this, UserBrushFaceActivity.class);
                startActivity(intent);
            }else if ("13".equals(actionType)) {
                // Logs an analytics event, then opens the profile editor in edit mode for the
                // current user id and type.
                MobclickAgent.onEvent(getApplicationContext(), "edit_info");
                Intent intent = new Intent(UserMyGoldBrickActivity.this, UserCompletePersonalInfoActivity.class);
                intent.putExtra("flag", "edit");
                intent.putExtra("user_id", SpUtils.getUserInfo().user_id);
                intent.putExtra("type", SpUtils.getUserInfo().type);
                startActivity(intent);
            }
        }
    }

	private void jumpToHomeTab() {
		// Posts a tab-change event for tab 2, sub-type 1, marked as coming from another screen,
		// and then finishes this activity.
		OnChangeHomaTabEvent eventModel = new OnChangeHomaTabEvent();
		eventModel.isFromOther = true;
		eventModel.tabIndex = 2;
		eventModel.subType = 1;
		EventBus.getDefault().post(eventModel);
		finish();
	}
	/**
	 * 头像加载完成后显示在等级控件上
	 */
	private static class AvatarResponseListener implements Response.Listener<Bitmap> {
		private final UserMyGoldBrickActivity activity;

		AvatarResponseListener(UserMyGoldBrickActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(Bitmap bitmap) {
			// A null bitmap leaves the default avatar in place.
			if (bitmap != null) {
				activity.gradeView.setHeaderBitmap(bitmap);
			}
		}
	}

	/**
	 * 任务列表的回调：errcode为"0"时刷新列表并把返回内容存到缓存
	 */
	private static class TaskResponseListener extends ResponseListener {
		private final UserMyGoldBrickActivity activity;
		private final boolean isFromInit;
		private final String url;

		TaskResponseListener(UserMyGoldBrickActivity activity, boolean isFromInit, String url) {
			this.activity = activity;
			this.isFromInit = isFromInit;
			this.url = url;
		}

		@Override
		public void onResponse(String response) {
			// Loading is cleared before parsing, so every response path resets it.
			activity.setLoading(false);
			// The body is parsed once as the base envelope to read errcode; on success parseTasks
			// parses the same string again into the full model.
			InterfaceResponseBase base = HttpUtils.parseJson(response, InterfaceResponseBase.class);
			if (base == null) {
				CommonUtils.showToast(R.string.info_json_error);
			} else if ("0".equals(base.errcode)) {
				activity.parseTasks(response, isFromInit);
				// Only bodies with errcode "0" are cached, under the request URL that
				// loadCachedTasks reads offline.
				InterfaceCacheDao.getInstance().saveJson(url, response);
			} else {
				CommonUtils.showToast(base.errmsg);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			activity.setLoading(false);
			CommonUtils.showToast(R.string.connect_server_fail);
		}
	}
}
