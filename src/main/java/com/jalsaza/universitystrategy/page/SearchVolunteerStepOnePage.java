/*
 * Turns the search page's submit into state on the host screen. The host activity must be a
 * ToolSearchVolunteerActivity, or the cast throws ClassCastException.
 */
package com.jalsaza.universitystrategy.page;

import android.app.Activity;

import com.jalsaza.universitystrategy.activity.ToolSearchVolunteerActivity;
import com.jalsaza.universitystrategy.essay.VolunteerSearchPage;

/**
 * Step one of ToolSearchVolunteerActivity: the search page, handing its inputs to that screen.
 */
public class SearchVolunteerStepOnePage extends VolunteerSearchPage {

    public SearchVolunteerStepOnePage(Activity activity) {
        super(activity);
    }

    /**
     * Stores the region first, then passes 1 with the score and subject to setSearchParams.
     */
    @Override
    protected void search(String subject, String score, String region) {
        ((ToolSearchVolunteerActivity) activity).setArea(region);
        ((ToolSearchVolunteerActivity) activity).setSearchParams(1, score, subject);
    }
}
