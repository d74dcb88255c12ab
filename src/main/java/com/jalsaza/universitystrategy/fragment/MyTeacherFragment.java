/*
 * Shows teachers fetched for the signed-in user. createView builds a list with a hidden empty
 * label. initData requests requestUrl, parses the reply with parseTeachers and refills the shared
 * teachers list. A tapped row opens TeacherCenterActivity for that teacher. Subclasses change the
 * source and wording by overriding emptyText, requestUrl and parseTeachers.
 */
package com.jalsaza.universitystrategy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.MyTeacherActivity;
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity;
import com.jalsaza.universitystrategy.adapter.TeacherListAdapter;
import com.jalsaza.universitystrategy.base.BaseFragment;
import com.jalsaza.universitystrategy.model.interfaceModel.MyTeachersModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的老师: the teachers whose groups the user has joined; a row opens the teacher's page.
 */
public class MyTeacherFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * The adapter and onItemClick share this list, and list positions index straight into it. It
     * is only refilled together with notifyDataSetChanged.
     */
    protected final ArrayList<TeacherListModel> teachers = new ArrayList<>();
    private TeacherListAdapter adapter;
    private TextView emptyView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code: the empty label sits over the list in a FrameLayout and starts hidden.
        FrameLayout root = new FrameLayout(hostActivity);
        ListView listView = new ListView(hostActivity);
        adapter = new TeacherListAdapter(hostActivity, teachers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        root.addView(listView);
        emptyView = new TextView(hostActivity);
        emptyView.setGravity(Gravity.CENTER);
        // Calling emptyText here lets a subclass's wording apply.
        emptyView.setText(emptyText());
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView);
        return root;
    }

    protected String emptyText() {
        return "你还没有加入老师的小组";
    }

    protected String requestUrl(String userId) {
        return HttpUtils.formatUrl(AppConstants.URL_MY_TEACHERS, userId, AppUtils.computeUserToken(userId));
    }

    /** The teachers in a reply, or null when it can't be read. */
    protected List<TeacherListModel> parseTeachers(String response) {
        MyTeachersModel model = HttpUtils.fromJson(response, MyTeachersModel.class);
        if (model == null || model.res == null) {
            return null;
        }
        List<TeacherListModel> list = new ArrayList<>();
        // Only the first teacher_info entry of each group is kept, and null groups or groups
        // without teacher info are skipped. For example, three groups with one empty give two
        // teachers.
        for (MyTeachersModel.MyTeacherModel m : model.res) {
            if (m != null && !AppUtils.isCollectionEmpty(m.teacher_info)) {
                list.add(m.teacher_info.get(0));
            }
        }
        return list;
    }

    @Override
    public void initData() {
        String userId = SpUtils.getUserInfo().user_id;
        HttpUtils.getInstance().get(requestUrl(userId), new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has left its activity; isAdded keeps it
                // from touching views then.
                if (!isAdded()) {
                    return;
                }
                List<TeacherListModel> list = parseTeachers(response);
                // Null means the reply couldn't be read: an error tip shows and the current list
                // is kept.
                if (list == null) {
                    CommonUtils.showErrorTip(hostActivity, R.string.info_json_error);
                    return;
                }
                teachers.clear();
                teachers.addAll(list);
                adapter.notifyDataSetChanged();
                // The label shows only when a readable reply held zero teachers.
                emptyView.setVisibility(teachers.isEmpty() ? View.VISIBLE : View.GONE);
                // The unread badge is refreshed only when the host is MyTeacherActivity.
                if (hostActivity instanceof MyTeacherActivity) {
                    ((MyTeacherActivity) hostActivity).updateUnreadBadge();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes teachers directly; the teacher's user_id goes to the next screen
        // under "user_id".
        startActivity(new Intent(hostActivity, TeacherCenterActivity.class).putExtra("user_id", teachers.get(position).user_id));
    }
}
