/*
 * Loads the members of one classroom group, lists them, and opens a member's profile when a row is
 * tapped. initData reads the stored current user and the "teacher_id" extra. initView then uses
 * both to request the member list. A successful response is parsed into RoomMembersModel, kept in
 * members, and shown through RoomMembersAdapter. Row taps read that same members list by position.
 */
package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.RoomMembersAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.RoomMembersModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.List;

public class ClassRoomMembersActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView membersList;
	private String teacherId;
	private UserInfoModelNew currentUser;
	private List<RoomMembersModel.RoomMember> members;
	@Override
	protected void initData() {
		setActionBarEnabled(true);
		currentUser = SpUtils.getUserInfo();
		teacherId = getIntent().getStringExtra("teacher_id");
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_room_mumbers;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setLeftImgBack(this);
		membersList = (ListView) findViewById(R.id.lv_members);
		setLoading(true);
		loadMembers();
	}

	private void loadMembers() {
		// The URL takes the current user's id, a token computed from that id, and the teacher id,
		// so initData must have loaded a user before this runs.
		String url = HttpUtils.buildUrl(AppConstants.CLASS_ROOM_MEMBERS_URL, currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id), teacherId);
		HttpUtils.getInstance().get(url, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				// Both callbacks turn loading off, so the indicator clears whether the request
				// succeeds or fails.
				setLoading(false);
				showMembers(response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setLoading(false);
			}
		}).setTag(this.toString());
	}

	private void showMembers(String response) {
		RoomMembersModel memberModel = HttpUtils.fromJson(response, RoomMembersModel.class);
		if (memberModel == null) {
			CommonUtils.showErrorTip(this, R.string.info_json_error);
		} else {
			// A state of "0" means the server reported an error, and its errmsg is shown; any
			// other state is treated as success.
			if ("0".equals(memberModel.state)) {
				CommonUtils.showErrorTip(this, memberModel.errmsg);
			} else {
				// A missing or empty res leaves the list blank, the title unchanged and no click
				// listener set.
				if (!AppUtils.isCollectionEmpty(memberModel.res)) {
					members = memberModel.res;
					// For example, 5 members gives the title "小组成员（5人)".
					actionBars.setTitleText("小组成员（" + members.size() + "人)");
					membersList.setAdapter(new RoomMembersAdapter(members));
					// The listener is attached only after members is assigned, so onItemClick can
					// index into it.
					membersList.setOnItemClickListener(this);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RoomMembersModel.RoomMember item = members.get(position);
		// Role "2" opens the teacher center; every other role opens the community user center, and
		// both pass the member's user_id.
		if ("2".equals(item.role)) {
			Intent intent = new Intent(this, TeacherCenterActivity.class);
			intent.putExtra("user_id", item.user_id);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, CommunityUserCenterActivity.class);
			intent.putExtra("user_id", item.user_id);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this listener (in initView), so any click here means go
		// back.
		onBackPressed();
	}
}
