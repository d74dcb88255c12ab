package com.jalsaza.universitystrategy.page;

import android.app.Activity;

import com.jalsaza.universitystrategy.activity.ToolSearchVolunteerActivity;
import com.jalsaza.universitystrategy.essay.VolunteerAnalysisPage;

/**
 * Step three of ToolSearchVolunteerActivity: the analysis page, reading the inputs that screen
 * holds.
 */
public class SearchVolunteerStepThreePage extends VolunteerAnalysisPage {

    public SearchVolunteerStepThreePage(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        ToolSearchVolunteerActivity host = (ToolSearchVolunteerActivity) activity;
        analyse(host.getFilter(), host.getScore(), host.getBatch(), host.getArea());
    }
}
