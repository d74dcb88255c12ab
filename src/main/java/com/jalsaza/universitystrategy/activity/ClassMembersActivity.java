/*
 * Lists the members of a group identified by the teacher_id extra, fetched with a Volley GET whose
 * URL holds the stored user's id, a token computed from that id, and the teacher id. initView
 * shows the loading state and starts the request; the response handler fills the list and title,
 * and tapping a member opens a teacher or user profile by role.
 */
package com.jalsaza.universitystrategy.activity;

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
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小组成员页
 */
public class ClassMembersActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Taken from the teacher_id extra and placed last in the request URL.
     */
    private String teacherId;
    private ListView memberList;

    /**
     * Backs both the adapter and onItemClick, so list positions index directly into it.
     */
    private List<RoomMembersModel.RoomMember> members = new ArrayList<>();
    private UserInfoModelNew currentUser;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        // loadMembers reads user_id from this, so a stored user must exist before the screen
        // opens.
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
        memberList = (ListView) findViewById(R.id.lv_members);
        // The loading state is cleared by both the success and the error listener.
        setLoading(true);
        loadMembers();
    }

    private void loadMembers() {
        String url = HttpUtils.buildUrl(AppConstants.classMembersUrl, currentUser.user_id, AppUtils.computeUserToken(currentUser.user_id),
                teacherId);
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                setLoading(false);
                handleMembersResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setLoading(false);
            }
        };
        // Tagging with this activity's toString() lets Volley cancel its requests by that tag.
        HttpUtils.getInstance().get(url,listener).setTag(toString());
    }

    /**
     * A null parse shows the JSON error string and state "0" shows the server's errmsg. Otherwise
     * a non-empty res replaces the list, puts the member count in the title and attaches the
     * adapter and click listener; an empty res changes nothing.
     */
    private void handleMembersResponse(String response) {
        RoomMembersModel model = HttpUtils.fromJson(response, RoomMembersModel.class);
        if (model == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else if ("0".equals(model.state)) {
            CommonUtils.showErrorTip(this, model.errmsg);
        } else if (!AppUtils.isCollectionEmpty(model.res)) {
            members.clear();
            members.addAll(model.res);
            actionBars.setTitle("小组成员（" + members.size() + "人)");
            memberList.setAdapter(new RoomMembersAdapter(members));
            memberList.setOnItemClickListener(this);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // role 为 2 时是老师
        RoomMembersModel.RoomMember member = members.get(position);
        // Any other role value, including null, opens UserCenterActivity; both screens receive the
        // member's user_id.
        if ("2".equals(member.role)) {
            Intent intent=new Intent(this, TeacherCenterActivity.class);
            intent.putExtra("user_id", member.user_id);
            startActivity(intent);
        } else {
            Intent intent=new Intent(this, UserCenterActivity.class);
            intent.putExtra("user_id", member.user_id);
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        // Every click routed here goes back; initView passes this listener to the action bar's
        // back image.
        this.onBackPressed();
    }
}
