/*
 * Exercises the majors and occupations screens against the test server through Screens and the
 * JobSteps helpers. Most tests sign in, open a screen by intent, tap list rows by their shown text
 * and follow the screen each tap starts. They then wait for expected text on the new screen. One
 * test cuts the network to check that a search is answered from the cache. The last one follows
 * two majors, swipes one row open, taps its delete button and checks the change again on a freshly
 * opened list.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;
import com.jalsaza.universitystrategy.fragment.SchoolListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.jalsaza.universitystrategy.activity.JobSteps.tapRow;
import static com.jalsaza.universitystrategy.activity.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Majors and occupations: browse and search majors, a major's detail, occupations, and the majors the user follows. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MajorJobsTest {

    /**
     * Builds an explicit intent for the given activity class on the Robolectric application, as
     * every test here opens its screens.
     */
    private static Intent screen(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void listedMajorOpensItsDetail() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity query = screens.open(screen(MajorQueryActivity.class));
        // tapRow waits up to 50 pumps for the row to appear, so a list still loading from the
        // server is not a failure.
        tapRow((ListView) query.findViewById(R.id.lvMajorList), "口腔医学");
        Activity detail = screens.follow(query);
        assertTrue(waitFor(detail, "授予学位:医学学士"));
    }

    @Test
    public void searchedMajorIsListed() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity search = screens.open(screen(MajorQueryListActivity.class));
        ((EditText) search.findViewById(R.id.etKeyWord)).setText("英语");
        search.findViewById(R.id.tvSearch).performClick();
        // This wait lets the search reply arrive before the row is looked up in the result list.
        assertTrue(waitFor(search, "英语"));
        tapRow((ListView) search.findViewById(R.id.lv_major_seach_result), "英语");
        assertTrue(waitFor(screens.follow(search), "文学学士"));
    }

    /** A keyword searched before is listed again, from what the search cached, on a phone gone offline. */
    @Test
    public void searchedMajorIsListedOfflineFromTheCache() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity search = screens.open(screen(MajorQueryListActivity.class));
        ((EditText) search.findViewById(R.id.etKeyWord)).setText("英语");
        search.findViewById(R.id.tvSearch).performClick();
        // Tapping a row also confirms that the online results arrived, so the search has had its
        // chance to cache them before the network goes away.
        tapRow((ListView) search.findViewById(R.id.lv_major_seach_result), "英语");
        // A null active network makes the phone look offline to any code that asks the
        // ConnectivityManager.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = screens.open(screen(MajorQueryListActivity.class));
        ((EditText) offline.findViewById(R.id.etKeyWord)).setText("英语");
        offline.findViewById(R.id.tvSearch).performClick();
        // The check after this single pump is direct rather than a waitFor, so the cached rows
        // must show within that one pump.
        Screens.pump(1000);
        assertTrue(Screens.shows(offline.findViewById(R.id.lv_major_seach_result), "英语"));
    }

    /** A major's 开设院校 tab lists the schools that offer it, and a row opens the school. */
    @Test
    public void majorDetailListsTheSchoolsOfferingIt() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // The detail screen is opened straight from an intent carrying major_id "202", with no
        // list tap before it.
        FragmentActivity detail = (FragmentActivity) screens.open(screen(MajorDetailActivity.class).putExtra("major_id", "202"));
        JobSteps.tap(detail.getWindow().getDecorView(), "开设院校");
        ListView schools = null;
        // The tab's list is found by its fragment's type among the pages the support fragment
        // manager currently holds.
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            if (page instanceof SchoolListFragment) {
                schools = (ListView) page.getView().findViewById(R.id.scroll);
            }
        }
        tapRow(schools, "大学");
        assertTrue(waitFor(screens.follow(detail), "大学"));
    }

    @Test
    public void occupationShowsItsSalaryAndWork() throws Exception {
        // No sign-in here: the occupation screens are reached without a signed-in user.
        Screens screens = new Screens();
        Activity groups = screens.open(screen(OccForMajorActivity.class));
        tapRow((ListView) groups.findViewById(R.id.lvMessageSeeme), "医疗卫生");
        Activity jobs = screens.follow(groups);
        tapRow((ListView) jobs.findViewById(R.id.lvMessageSeeme), "医生");
        Activity job = screens.follow(jobs);
        assertTrue(waitFor(job, "诊断与治疗疾病"));
        // Both the work description and the salary range must show on the same occupation screen.
        assertTrue(waitFor(job, "5K~10K"));
    }

    /** 我的专业 lists the followed majors; a row swiped sideways shows its delete button, which unfollows the major; a row opens the major. */
    @Test
    public void myMajorsListUnfollowAndOpen() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // Each major is followed from its own detail screen; a pump of 2000 after each tap lets
        // the follow request reach the server.
        for (String id : new String[]{"202", "401"}) {
            Activity detail = screens.open(screen(MajorDetailActivity.class).putExtra("major_id", id));
            detail.findViewById(R.id.tv_collect).performClick();
            Screens.pump(2000);
        }
        Activity volunteer = screens.open(screen(VolunteerActivity.class));
        volunteer.findViewById(R.id.ll_my_majors).performClick();
        Activity mine = screens.follow(volunteer);
        assertTrue(waitFor(mine, "物理学") && waitFor(mine, "金融学"));

        ListView list = (ListView) mine.findViewById(R.id.mSwipeListView);
        // The row is taken as the direct parent of the view that shows the text.
        View row = (View) Screens.find(list, "物理学").getParent();
        // The touches below run along the row's vertical centre, so the swipe stays on this row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN at x 600, MOVE to 300, then UP at 100 within 200 ms makes a leftward swipe of 500
        // px, sent through the list as a finger's touches would be.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y, 0));
        // The search starts from the swiped row, so only that row's delete button is tapped.
        JobSteps.tap(row, "删除");
        Screens.pump(2000);
        assertFalse(Screens.shows(list, "物理学"));
        // A new instance of the screen checks that the unfollow reached the server, not just this
        // list.
        Activity again = screens.open(screen(UserMyMajorActivity.class));
        assertTrue(waitFor(again, "金融学"));
        assertFalse(Screens.shows(again.getWindow().getDecorView(), "物理学"));

        // The row is tapped in the earlier list, so follow(mine) below returns the screen it
        // started; major_id "401" ties 金融学 to the second major followed above.
        tapRow(list, "金融学");
        assertEquals("401", screens.follow(mine).getIntent().getStringExtra("major_id"));
    }
}
