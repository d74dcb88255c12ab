package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.jalsaza.universitystrategy.activity.JobSteps.tapRow;
import static com.jalsaza.universitystrategy.activity.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The volunteer tools: exam dates, province lines, school and major lines, universities by score */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VolunteerToolJobsTest {

    private static Intent screen(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void scoreQueryShowsTheProvincesAdmissionDates() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity tools = screens.open(screen(ToolActivity.class));
        tools.findViewById(R.id.tvgkcf).performClick();
        Activity query = screens.follow(tools);
        assertTrue(waitFor(query, "本科一批"));
    }

    /** A made-up school name is not reported as a genuine school. */
    @Test
    public void madeUpSchoolIsNotReportedGenuine() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity real = screens.open(screen(SchoolRealActivity.class));
        ((EditText) real.findViewById(R.id.etUni_name)).setText("东海理工大学");
        real.findViewById(R.id.tvSearch).performClick();
        Screens.pump(2000);
        assertNotEquals(View.VISIBLE, real.findViewById(R.id.llYes).getVisibility());
    }

    /** The volunteer tab shows its guide ad's title inside the card, its functions two to a row and its page dots side by side. */
    @Test
    public void volunteerTabLaysOutItsAdFunctionsAndDots() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity main = screens.open(screen(MainActivity.class));
        main.findViewById(R.id.button_state2).performClick();
        Screens.pump(3000);
        screens.snapshot(main);
        View ad = ((ViewGroup) main.findViewById(R.id.ll_volunteer_ads)).getChildAt(0);
        View title = Screens.find(ad, "志愿填报指南");
        int bottom = title.getHeight();
        for (View v = title; v != ad; v = (View) v.getParent()) {
            bottom += v.getTop();
        }
        assertTrue(bottom <= ad.getHeight());
        ViewGroup funcs = (ViewGroup) main.findViewById(R.id.gv_volunteer_ad_funcs);
        assertEquals(funcs.getChildAt(0).getTop(), funcs.getChildAt(1).getTop());
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.ll_points);
        assertEquals(dots.getChildAt(0).getTop(), dots.getChildAt(1).getTop());
    }

    @Test
    public void provinceLinesAreListedByYear() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity tools = screens.open(screen(ToolActivity.class));
        tools.findViewById(R.id.tvgslqx).performClick();
        Activity lines = screens.follow(tools);
        lines.findViewById(R.id.tvSearch).performClick();
        assertTrue(waitFor(lines, String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1)));
    }

    @Test
    public void chosenSchoolsAdmissionScoresAreShown() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity enroll = screens.open(screen(SchoolEnrollActivity.class));
        enroll.findViewById(R.id.tvSchoolName).performClick();
        Activity search = screens.follow(enroll);
        ((EditText) search.findViewById(R.id.etKeyWord)).setText("山东大学");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(waitFor(search, "山东大学"));
        tapRow((ListView) search.findViewById(R.id.lvSearchSchoolList), "山东大学");

        enroll.findViewById(R.id.tvSearch).performClick();
        assertTrue(waitFor(enroll, "平均分"));
    }

    @Test
    public void majorLinesAreFoundByMajorName() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity lines = screens.open(screen(ToolSpecialtyActivity.class));
        ((EditText) lines.findViewById(R.id.etSpecialtyName)).setText("软件工程");
        lines.findViewById(R.id.tvSearch).performClick();
        assertTrue(waitFor(lines, "大学"));
    }

    @Test
    public void universitiesAreFoundByScore() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity byScore = screens.open(screen(ScoresFinduniActivity.class).putExtra("type", 0));
        ((EditText) byScore.findViewById(R.id.etScores)).setText("600");
        byScore.findViewById(R.id.tvSure).performClick();
        Screens.pump(2000);
        Activity categories = screens.follow(byScore);
        ListView list = (ListView) categories.findViewById(R.id.src_data);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Activity schools = screens.follow(categories);
        assertTrue(waitFor(schools, "大学"));
    }

    @Test
    public void volunteerWizardGoesFromScoreThroughFiltersToTheAnalysis() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        for (Class<?> wizard : new Class<?>[]{SearchVolunActivity.class, ToolSearchVolunteerActivity.class}) {
            assertTrue(waitFor(analyse(screens, wizard), "成绩：600"));
        }
    }

    @Test
    public void savedVolunteerPlanIsListedAndReopened() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        analyse(screens, SearchVolunActivity.class);
        Activity mine = screens.open(screen(MyVolunteerActivity.class));
        assertTrue(waitFor(mine, "600分"));
        tapRow((ListView) mine.findViewById(R.id.lv_my_volunteers), "志愿表1");
        assertTrue(waitFor(screens.follow(mine), "批次：本科一批"));
    }

    /** Runs a volunteer wizard for a score of 600 and returns the analysis result screen. */
    private static Activity analyse(Screens screens, Class<?> type) throws Exception {
        Activity wizard = screens.open(screen(type));
        ((EditText) wizard.findViewById(R.id.et_input_sources)).setText("600");
        wizard.findViewById(R.id.tvSearch).performClick();
        assertTrue(waitFor(wizard, "学校所在地"));
        View filters = (View) wizard.findViewById(R.id.lv_lists).getParent();
        while (filters.findViewById(R.id.tvSearch) == null) {
            filters = (View) filters.getParent();
        }
        filters.findViewById(R.id.tvSearch).performClick();
        Screens.pump(4000);
        return screens.follow(wizard);
    }
}
