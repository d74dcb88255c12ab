/*
 * Reuses MyTeacherFragment's list, loading and row clicks, overriding only the empty-list text,
 * the request URL and how a reply is parsed.
 */
package com.jalsaza.universitystrategy.fragment;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.model.interfaceModel.MyFocusTeacherModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的老师: the teachers the user follows, shown like {@link MyTeacherFragment}.
 */
public class FocusTeacherFragment extends MyTeacherFragment {

    @Override
    protected String emptyText() {
        return "你还没有关注老师";
    }

    @Override
    protected String requestUrl(String userId) {
        return HttpUtils.formatUrl(AppConstants.URL_MY_FOCUS_TEACHERS, userId, AppUtils.computeUserToken(userId));
    }

    @Override
    protected List<TeacherListModel> parseTeachers(String response) {
        MyFocusTeacherModel model = HttpUtils.fromJson(response, MyFocusTeacherModel.class);
        if (model == null) {
            return null;
        }
        // A reply that parses but lacks res or teacher gives an empty list, which shows the empty
        // text. Only an unreadable reply returns null, which the base class reports as a JSON
        // error.
        return model.res == null || model.res.teacher == null ? new ArrayList<TeacherListModel>() : model.res.teacher;
    }
}
