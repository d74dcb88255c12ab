/*
 * Drives the school screens end to end under ServerRunner. Each test signs in through a Screens
 * instance where needed, opens an activity with an Intent carrying the extras that activity reads,
 * acts on its views, and asserts on text that appears once the server's response has arrived.
 * screen builds every Intent, signedInSchoolDetail is the shared setup for the detail tests, and
 * readAll drains a stream so a test can check the HTML a WebView was pointed at. Screens.follow is
 * called after a tap or click to get the activity that action started, so the action must come
 * first.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.jalsaza.universitystrategy.activity.JobSteps.tapRow;
import static com.jalsaza.universitystrategy.activity.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Schools: search by name and by area, detail, rankings, lists by tag, and the user's target schools. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchoolJobsTest {

    /**
     * Every screen here is started from the Robolectric application context, so the Intent needs
     * no calling activity.
     */
    private static Intent screen(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Shared setup for the detail tests: it signs in before opening, then passes school id 10001
     * in the UNI_ID_FLAG extra the detail screen reads.
     */
    private static Activity signedInSchoolDetail() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        return screens.open(screen(SchoolInfoActivity.class).putExtra("UNI_ID_FLAG", "10001"));
    }

    @Test
    public void searchedSchoolIsListedAndOpensItsDetail() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity search = screens.open(screen(SearchSchool.class));
        ((EditText) search.findViewById(R.id.etKeyWord)).setText("清华");
        search.findViewById(R.id.tv_search).performClick();
        // The result row is awaited before tapRow so that it is already in the list when it is
        // looked up and tapped.
        assertTrue(waitFor(search, "清华大学"));

        tapRow((ListView) search.findViewById(R.id.lvSearchSchoolList), "清华大学");
        // follow returns the activity started by the tapped row, and that detail must load and
        // show the same school name by itself.
        Activity detail = screens.follow(search);
        assertTrue(waitFor(detail, "清华大学"));
    }

    @Test
    public void schoolDetailShowsItsScoreLines() throws Exception {
        Activity detail = signedInSchoolDetail();
        assertTrue(waitFor(detail, "北京大学"));
        // No tab is tapped first, so the score-line content is expected on the tab shown when the
        // screen opens.
        assertTrue(waitFor(detail, "省控线"));
        assertTrue(waitFor(detail, "计算机科学与技术"));
    }

    @Test
    public void scoreTabChosenAgainListsEachMajorOnce() throws Exception {
        Activity detail = signedInSchoolDetail();
        assertTrue(waitFor(detail, "计算机科学与技术"));
        // The row count is read only after a major name has appeared, so it counts a filled list;
        // switching to the overview tab and back must not append the same rows a second time,
        // which the final equality checks.
        int majors = ((ViewGroup) detail.findViewById(R.id.ll_major_list)).getChildCount();
        JobSteps.tap(detail.getWindow().getDecorView(), "学校概况");
        // Each pump gives the tab switch and any reload time to finish before the next tap or
        // count.
        Screens.pump(1000);
        JobSteps.tap(detail.getWindow().getDecorView(), "录取分数");
        Screens.pump(1000);
        assertEquals(majors, ((ViewGroup) detail.findViewById(R.id.ll_major_list)).getChildCount());
    }

    @Test
    public void majorsTabListsTheSchoolsMajorsWhenChosen() throws Exception {
        Activity detail = signedInSchoolDetail();
        JobSteps.tap(detail.getWindow().getDecorView(), "开设专业");
        Screens.pump(2000);
        // Only a single character is searched for, so any major name containing it passes; the
        // check is that the expandable list was filled at all.
        assertTrue(Screens.shows(detail.findViewById(R.id.elvList), "学"));
    }

    @Test
    public void areaSearchListsACitysSchools() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // The province id and its display name travel as two separate extras, and a school of that
        // city is expected once the list loads.
        Activity area = screens.open(screen(SearchSchoolByArea.class)
                .putExtra("SEARCHSCHOOLBYAREA_PROV_ID_FLAG", "31").putExtra("SEARCHSCHOOLBYAREA_PROV_NAME_FLAG", "上海"));
        assertTrue(waitFor(area, "复旦大学"));
    }

    @Test
    public void rankingsListTheTopSchools() throws Exception {
        Screens screens = new Screens();
        // No sign-in happens here, so the rankings must load for a visitor as well.
        Activity ranks = screens.open(screen(IndexSchoolRankActivity.class));
        assertTrue(waitFor(ranks, "综合排行榜"));
        assertTrue(waitFor(ranks, "北京大学"));
    }

    @Test
    public void tagListShowsItsSchools() throws Exception {
        Screens screens = new Screens();
        Activity tag = screens.open(screen(SchListByTagActivity.class)
                .putExtra("SCHOOL_TAG_ID", "1").putExtra("SCHOOL_TAG_NAME", "985"));
        assertTrue(waitFor(tag, "北京大学"));
    }

    @Test
    public void followedSchoolShowsInMyTargetSchools() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity detail = screens.open(screen(SchoolInfoActivity.class).putExtra("UNI_ID_FLAG", "10358"));
        assertTrue(waitFor(detail, "中国科学技术大学"));
        // Clicking the collect label follows the school; the pump lets that request finish before
        // the target-school list is opened and loaded.
        detail.findViewById(R.id.tv_collect).performClick();
        Screens.pump(2000);

        Activity mine = screens.open(screen(MySchoolListActivity.class));
        assertTrue(waitFor(mine, "中国科学技术大学"));
    }

    /** The function grid of a school's detail opens the school's majors. */
    @Test
    public void functionGridOpensTheSchoolsMajors() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity detail = screens.open(screen(SchoolInfoActivity.class).putExtra("UNI_ID_FLAG", "10001"));
        // tapRow picks the grid cell by its label; only the class of the started activity is
        // checked, not its content.
        tapRow((GridView) detail.findViewById(R.id.gv_school_funcs), "专业介绍");
        assertEquals(SchoolSpecialtyInfoActivity.class, screens.follow(detail).getClass());
    }

    /** The school's own introduction opens as a web page the server serves for that school. */
    @Test
    public void introductionOpensTheSchoolsPage() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity detail = screens.open(screen(SchoolInfoActivity.class).putExtra("UNI_ID_FLAG", "10001"));
        detail.findViewById(R.id.tv_school_descbythem).performClick();
        Activity browser = screens.follow(detail);
        // The WebView is reached as the first child of the root frame rather than by an id of its
        // own.
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.fl_web_root)).getChildAt(0);
        // getLastLoadedUrl gives the address the browser screen loaded; opening it with URL
        // fetches the page from the test server, so the check is on the served HTML, since
        // Robolectric's WebView renders nothing.
        try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(readAll(page), StandardCharsets.UTF_8).contains("北京大学"));
        }
    }

    /** Searching a major's name lists the schools that teach it. */
    @Test
    public void majorNameFindsTheSchoolsTeachingIt() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity search = screens.open(screen(SearchSchool.class));
        ((EditText) search.findViewById(R.id.etKeyWord)).setText("口腔医学");
        search.findViewById(R.id.tv_search).performClick();
        // The keyword names a major, not a school, so only a generic school suffix can be expected
        // in the results.
        assertTrue(waitFor(search, "大学"));
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and returns every byte read; the loop stops
     * once read reports end of stream. It is package-private so StudyJobsTest can reuse it.
     */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
