/*
 * Opens a subject's page on click, from either a full HomeSubjectModel or one built from an id and
 * title.
 */
package com.jalsaza.universitystrategy.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jalsaza.universitystrategy.model.interfaceModel.HomeSubjectModel;
import com.umeng.analytics.MobclickAgent;

public class SubjectClickListener implements View.OnClickListener {

    private Context context;
    private HomeSubjectModel subject;

    public SubjectClickListener(Context context, HomeSubjectModel subject) {
        this.subject = subject;
        this.context = context;
    }

    public SubjectClickListener(Context context, String subjectId, String title) {
        this.context = context;
        this.subject = new HomeSubjectModel();
        this.subject.id = subjectId;
        this.subject.title = title;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing without a non-empty id. Otherwise an analytics event is sent, and the
        // last argument tells openSubject whether high_school_id is positive.
        if (subject != null && !TextUtils.isEmpty(subject.id)) {
            MobclickAgent.onEvent(context, "topic_detail");
            AppUtils.openSubject(context, subject.id, subject.title, subject.high_school_id > 0);
        }
    }

}
