package com.jalsaza.universitystrategy.page;

import android.app.Activity;
import android.view.View;

import com.jalsaza.universitystrategy.activity.ToolSearchVolunteerActivity;
import com.jalsaza.universitystrategy.essay.VolunteerFilterPage;

/**
 * Step two of ToolSearchVolunteerActivity: the filter page, handing its choices to that screen.
 */
public class SearchVolunteerStepTwoPage extends VolunteerFilterPage {

    public SearchVolunteerStepTwoPage(Activity activity) {
        super(activity);
    }

    @Override
    public void onClick(View v) {
        ((ToolSearchVolunteerActivity) activity).setFilter(criteria);
        ((ToolSearchVolunteerActivity) activity).showPage(2);
    }
}
