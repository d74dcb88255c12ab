/*
 * Walks the volunteer-application tools under Robolectric: exam-date and province-line queries,
 * school and major admission lines, universities by score, the multi-step volunteer wizard, school
 * verification, and the volunteer tab of MainActivity. Tests build intents with screen, open them
 * through Screens and follow the activity each click starts. They check text with waitFor or
 * Screens.shows, or compare laid-out positions after a snapshot. The analyse helper holds the
 * wizard path used by three tests. Every test but the verification one first signs in as student
 * 13800000003.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.jalsaza.universitystrategy.activity.JobSteps.tapRow;
import static com.jalsaza.universitystrategy.activity.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The volunteer tools: exam dates, province lines, school and major lines, universities by score */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VolunteerToolJobsTest {

    /**
     * Builds an explicit Intent for the given activity class on the Robolectric application
     * context, with no extras; callers add any they need.
     */
    private static Intent screen(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * On the tools screen, tvgkcf opens the score query, which must come to list the admission
     * batch 本科一批.
     */
    @Test
    public void scoreQueryShowsTheProvincesAdmissionDates() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity tools = screens.open(screen(ToolActivity.class));
        tools.findViewById(R.id.tvgkcf).performClick();
        Activity query = screens.follow(tools);
        assertTrue(waitFor(query, "本科一批"));
    }

    /** The volunteer tab shows its guide ad's title inside the card (and no empty school row), its functions two to a row and its page dots side by side. */
    @Test
    public void volunteerTabLaysOutItsAdFunctionsAndDots() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity main = screens.open(screen(MainActivity.class));
        // button_state2 switches the main screen to the volunteer tab. The pump and snapshot come
        // before any layout reads, since getTop and getHeight only mean something once views are
        // measured and laid out.
        main.findViewById(R.id.button_state2).performClick();
        Screens.pump(3000);
        screens.snapshot(main);
        // Only the first child of ll_volunteer_ads is checked as the ad card.
        View ad = ((ViewGroup) main.findViewById(R.id.ll_volunteer_ads)).getChildAt(0);
        View title = Screens.find(ad, "志愿填报指南");
        // This finds where the title's bottom edge falls inside ad: start from the title's height
        // and add the top of each view from the title up to ad, not counting ad itself.
        int bottom = title.getHeight();
        for (View v = title; v != ad; v = (View) v.getParent()) {
            bottom += v.getTop();
        }
        // Example: a title 40 high at top 12 in a row at top 100 sums to 152, which must not
        // exceed ad's height.
        assertTrue(bottom <= ad.getHeight());
        // The ad must have no tvUni_name view at all; that is how the empty school row is ruled
        // out.
        assertNull(ad.findViewById(R.id.tvUni_name));
        ViewGroup funcs = (ViewGroup) main.findViewById(R.id.gv_volunteer_ad_funcs);
        // Equal tops for children 0 and 1 mean the first two functions share a row, and the same
        // test is used for the page dots. Each group needs at least two children, or getChildAt(1)
        // is null and the test throws.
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
        // The expected text is the current calendar year minus one, so the list must include last
        // year's lines.
        assertTrue(waitFor(lines, String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1)));
    }

    /** On a phone in Nanjing the main screen locates the user at its first start; 使用该地区 in a tool's area picker then takes 江苏. */
    @Test
    public void provinceLocatedAtStartIsUsedFromTheAreaPicker() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // The location is set before MainActivity opens, because the main screen's first start is
        // what locates the user. The MainActivity returned is not used after that.
        Screens.locate(32.06, 118.80);
        screens.open(screen(MainActivity.class));
        Activity lines = screens.open(screen(ProvinceLineSearch.class));
        lines.findViewById(R.id.tvSelectArea).performClick();
        Activity area = screens.follow(lines);
        area.findViewById(R.id.tvUseThisArea).performClick();
        // tvUseThisArea must both finish the area picker and write 江苏 back into tvSelectArea on
        // the province-line screen that started it.
        assertTrue(area.isFinishing());
        assertEquals("江苏", ((TextView) lines.findViewById(R.id.tvSelectArea)).getText().toString());
    }

    /**
     * Picks 山东大学 through the school search started from tvSchoolName, then searches on the enroll
     * screen, which must come to show 平均分.
     */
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

        // This search on enroll relies on the school row tap having handed the chosen school back
        // to it.
        enroll.findViewById(R.id.tvSearch).performClick();
        assertTrue(waitFor(enroll, "平均分"));
    }

    /**
     * Searches major lines by the name 软件工程; waitFor then looks for 大学 on the same screen.
     */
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
        // The intent carries extra type 0; the score 600 is confirmed with tvSure, and the screen
        // it starts lists categories.
        Activity byScore = screens.open(screen(ScoresFinduniActivity.class).putExtra("type", 0));
        ((EditText) byScore.findViewById(R.id.etScores)).setText("600");
        byScore.findViewById(R.id.tvSure).performClick();
        Screens.pump(2000);
        Activity categories = screens.follow(byScore);
        ListView list = (ListView) categories.findViewById(R.id.src_data);
        // Clicks the second visible row, position 1, passing its view and item id as a tap would.
        // The list must already have laid out at least two children.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Activity schools = screens.follow(categories);
        assertTrue(waitFor(schools, "大学"));
    }

    @Test
    public void volunteerWizardGoesFromScoreThroughFiltersToTheAnalysis() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // Both wizard classes run the same analyse steps with no region, and each result must show
        // 成绩：600.
        for (Class<?> wizard : new Class<?>[]{SearchVolunActivity.class, ToolSearchVolunteerActivity.class}) {
            assertTrue(waitFor(analyse(screens, wizard, null), "成绩：600"));
        }
    }

    @Test
    public void savedVolunteerPlanIsListedAndReopened() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // This wizard run is expected to leave a saved plan. The plan must then be listed at 600分,
        // and its row 志愿表1 must reopen it showing 本科一批.
        analyse(screens, SearchVolunActivity.class, null);
        Activity mine = screens.open(screen(MyVolunteerActivity.class));
        assertTrue(waitFor(mine, "600分"));
        tapRow((ListView) mine.findViewById(R.id.lv_my_volunteers), "志愿表1");
        assertTrue(waitFor(screens.follow(mine), "批次：本科一批"));
    }

    /** The wizard's region filter keeps the schools of the chosen region only. */
    @Test
    public void regionFilterKeepsTheRegionsSchools() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity result = analyse(screens, SearchVolunActivity.class, "华南地区");
        assertTrue(waitFor(result, "广州大学"));
        // The absence check runs after waitFor has seen 广州大学, so it reads a list that has already
        // loaded.
        assertFalse(Screens.shows(result.getWindow().getDecorView(), "郑州大学"));
    }

    /** Verifying a listed school says it is genuine, and a made-up one that it is not. */
    @Test
    public void schoolVerificationTellsGenuineFromMadeUp() throws Exception {
        // No sign-in here; verification runs on a fresh Screens with no user.
        Activity real = new Screens().open(screen(SchoolRealActivity.class));
        ((EditText) real.findViewById(R.id.etUni_name)).setText("北京大学");
        real.findViewById(R.id.tvSearch).performClick();
        Screens.pump(2000);
        // Both panels are checked each time, so both being visible fails. The second search on the
        // same screen shows the panels swap instead of keeping the first result.
        assertEquals(View.VISIBLE, real.findViewById(R.id.llYes).getVisibility());
        assertEquals(View.GONE, real.findViewById(R.id.llNo).getVisibility());

        ((EditText) real.findViewById(R.id.etUni_name)).setText("东方神学大学");
        real.findViewById(R.id.tvSearch).performClick();
        Screens.pump(2000);
        assertEquals(View.VISIBLE, real.findViewById(R.id.llNo).getVisibility());
        assertEquals(View.GONE, real.findViewById(R.id.llYes).getVisibility());
    }

    /** The guide ad on the volunteer tab opens the guide's page. */
    @Test
    public void volunteerTabGuideAdOpensTheGuide() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity main = screens.open(screen(MainActivity.class).putExtra("tabIndex", 1));
        // tabIndex 1 opens MainActivity straight on the volunteer tab. Clearing the started
        // activities drops any launched while opening, so the next one started is the one the tap
        // starts.
        shadowOf(main).clearNextStartedActivities();
        JobSteps.tap(main.findViewById(R.id.frame_content), "志愿填报指南");
        Activity browser = screens.follow(main);
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.fl_web_root)).getChildAt(0);
        // The WebView is fl_web_root's first child. Its last loaded URL is fetched over
        // java.net.URL, and the body decoded as UTF-8 must contain the guide's heading.
        try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(SchoolJobsTest.readAll(page), StandardCharsets.UTF_8).contains("志愿填报的五个要点"));
        }
    }

    /** The volunteer tab offers the school news tool (the daily news in its header, the schools in its grid). */
    @Test
    public void volunteerTabOpensTheDailySchoolNews() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity main = screens.open(screen(MainActivity.class).putExtra("tabIndex", 1));
        shadowOf(main).clearNextStartedActivities();
        View cell = Screens.find(main.findViewById(R.id.frame_content), "院校动态");
        // Climbs from the 院校动态 text to the nearest AbsListView so the cell can be tapped as a row
        // of that grid or list. If there is none, the walk throws once it reaches a parent that is
        // not a View.
        while (!(cell instanceof AbsListView)) {
            cell = (View) cell.getParent();
        }
        tapRow((AbsListView) cell, "院校动态");
        Class<?> opened = screens.follow(main).getClass();
        // Either of the two screens counts as the school news tool.
        assertTrue(opened == SchoolInfoEverydayActivity.class || opened == SchoolsForNewActivity.class);
    }

    /** Runs a volunteer wizard for a score of 600 (in the region, when one is named) and returns the analysis result screen. */
    private static Activity analyse(Screens screens, Class<?> type, String region) throws Exception {
        Activity wizard = screens.open(screen(type));
        ((EditText) wizard.findViewById(R.id.et_input_sources)).setText("600");
        wizard.findViewById(R.id.tvSearch).performClick();
        assertTrue(waitFor(wizard, "学校所在地"));
        if (region != null) {
            // With a region named, the 学校所在地 row opens a sheet, and the region is tapped in the
            // latest dialog.
            tapRow((ListView) wizard.findViewById(R.id.lv_lists), "学校所在地");
            assertTrue(AccountJobsTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), region));
        }
        // The filter step's search button is found by climbing from lv_lists until an ancestor
        // holds a tvSearch. That reaches the button nearest the filter list, not whichever
        // tvSearch an activity-wide lookup finds first.
        View filters = (View) wizard.findViewById(R.id.lv_lists).getParent();
        while (filters.findViewById(R.id.tvSearch) == null) {
            filters = (View) filters.getParent();
        }
        filters.findViewById(R.id.tvSearch).performClick();
        // The 4000 pump gives the analysis time to start its screen before follow returns it.
        Screens.pump(4000);
        return screens.follow(wizard);
    }
}
