/*
 * Tests the app's shell screens and background parts against the test server: the home-screen
 * widget countdown, sign-out from settings, the in-app browser and its JavaScript bridge, the
 * about screen, the post chooser, the news tabs, and the intent service that fills the local
 * school database. ProviderWidgets is registered through @Config, so every test in the class runs
 * with widget updates addressed to a provider reaching the widgets Robolectric created. The
 * helpers text and click read and tap views by their text, and daysToJune7 computes the countdown
 * the widget is expected to show.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;
import com.jalsaza.universitystrategy.database.UniversityDao;
import com.jalsaza.universitystrategy.receiver.AppWidgetProvider42;
import com.jalsaza.universitystrategy.service.SchoolDaoService;
import com.jalsaza.universitystrategy.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's shell: home-screen widget, settings sign-out, in-app browser, about, post chooser, news, bundled schools. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShellJobsTest.ProviderWidgets.class)
public class ShellJobsTest {

    /** Robolectric's widget manager skips updates addressed to a provider: pass them to its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderWidgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds returns the ids of the widgets created for the provider, and the
            // same RemoteViews are applied to each of them through the per-id overload.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetCountsDownTheDaysToTheExam() throws Exception {
        new Screens();
        Application app = RuntimeEnvironment.getApplication();
        // Placing the widget updates it, which loads the countdown from the server.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidgetProvider42.class, R.layout.appwidget_provider42);
        Screens.pump(2000);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        // The day count is spread over three single-digit views, so joining them in order gives
        // the number: for example 0, 4 and 5 give "045", which parseInt reads as 45.
        String days = text(widget, R.id.widget_tv_day01) + text(widget, R.id.widget_tv_day02) + text(widget, R.id.widget_tv_day03);
        assertEquals(daysToJune7(), Integer.parseInt(days));
        // The year view is compared with the current calendar year taken from the device clock.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(widget, R.id.widget_tv_year));
    }

    @Test
    public void signingOutInSettingsForgetsTheUser() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity settings = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class));
        settings.findViewById(R.id.tvExitLogin).performClick();
        Screens.pump(300);
        // Sign-out asks for confirmation in a dialog; click searches the dialog's views for the
        // confirm text, and the assert fails if no such view was found and clicked.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // Sign-out completes asynchronously: the loop pumps in 200 ms steps until the activity is
        // finishing, giving up after 50 rounds and leaving the asserts to report the failure.
        for (int i = 0; i < 50 && !settings.isFinishing(); i++) {
            Screens.pump(200);
        }
        // The settings screen must hand RESULT_OK back to its caller, and the app-wide login check
        // must be false afterwards.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertFalse(AppUtils.isUserLoggedIn());
    }

    @Test
    public void browserLoadsTheGivenPageForTheUser() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity browser = screens.open(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BrowserActivity.BROWSER_URL_INFO, "http://127.0.0.1/h5/activity.html"));
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.fl_web_root)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        // The browser appends the signed-in user's id as a uid query parameter, so only the prefix
        // of the address is fixed.
        assertTrue(page.startsWith("http://127.0.0.1/h5/activity.html?uid="));
        // The injected script hands in the page's share tags on the bridge's thread; needshare "no" hides 分享.
        Object share = shadowOf(web).getJavascriptInterface("local_obj");
        // The bridge object is reached only as an Object, so showSource is looked up by reflection
        // with its five String parameters, and setAccessible allows the call even when its class
        // is not public.
        Method showSource = share.getClass().getMethod("showSource", String.class, String.class, String.class, String.class, String.class);
        showSource.setAccessible(true);
        Throwable[] thrown = new Throwable[1];
        // The call runs on a separate thread, as a JavaScript bridge call would. An exception the
        // method throws arrives wrapped in InvocationTargetException, so getCause is kept; the
        // one-element array lets the lambda store it.
        Thread js = new Thread(() -> {
            try {
                showSource.invoke(share, "活动", "", "", page, "no");
            } catch (ReflectiveOperationException e) {
                thrown[0] = e.getCause();
            }
        });
        js.start();
        // join waits for the bridge call to return, then pump lets any UI work it posted run
        // before the visibility is read.
        js.join();
        Screens.pump(100);
        assertNull(thrown[0]);
        assertEquals(View.GONE, browser.findViewById(R.id.right_button).getVisibility());
        // A link to an app that is not installed is not loaded into the page (no error page).
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The client is called directly with a custom-scheme link, and the WebView must not have
        // been navigated to it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/x");
        assertNotEquals("weixin://dl/x", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity about = new Screens().open(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        assertTrue(Screens.shows(about.getWindow().getDecorView(), "版本号:1.0"));
    }

    @Test
    public void choosingAVoteOpensTheVoteEditor() throws Exception {
        Screens screens = new Screens();
        Activity chooser = screens.open(new Intent(RuntimeEnvironment.getApplication(), ChooseSendActivity.class));
        chooser.findViewById(R.id.tv_send_vote).performClick();
        // getNextStartedActivity reads the intent Robolectric recorded instead of launching it;
        // choosing a vote must both start the editor and close the chooser.
        assertEquals(BuildVoteActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void newsShowTheirTabsAndTheFirstTabsNews() throws Exception {
        Activity news = new Screens().open(new Intent(RuntimeEnvironment.getApplication(), NewsIndexActivity.class)
                .putExtra(NewsIndexActivity.TAB_INDEX_FLAG, 0));
        assertTrue(Screens.shows(news.findViewById(R.id.rg_tabs), "志愿指导"));
        assertTrue(Screens.shows(news.findViewById(R.id.vpNewsContent), "2024年高考报名人数公布"));
    }

    @Test
    public void schoolsAreUnpackedFromTheAssets() throws Exception {
        new Screens();
        // The service is built and its intent handled on the test thread, so the database must
        // already hold the unpacked schools on the next line.
        Robolectric.buildIntentService(SchoolDaoService.class, new Intent(RuntimeEnvironment.getApplication(), SchoolDaoService.class))
                .create().handleIntent();
        assertTrue(UniversityDao.getInstance().hasSchools());
        // A partial name must put the matching school first in the search result.
        assertEquals("北京大学", UniversityDao.getInstance().searchByName("北京").get(0).name);
    }

    /**
     * Reads a TextView's text by id; the cast fails if the id names some other kind of view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first in child order and clicks the first TextView, buttons included, whose
     * whole text equals the given text; it returns performClick's result, true only when a click
     * listener ran, and false when nothing matches. Partial text does not match.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Days left until the next exam on 7 June, as the server counts them. */
    private static int daysToJune7() {
        Calendar now = Calendar.getInstance();
        Calendar exam = Calendar.getInstance();
        // The exam is set to midnight of 7 June of the current year.
        exam.set(now.get(Calendar.YEAR), Calendar.JUNE, 7, 0, 0, 0);
        // Once this year's exam moment has passed, the countdown runs to next year's.
        if (exam.before(now)) {
            exam.add(Calendar.YEAR, 1);
        }
        // The gap in milliseconds is divided by the 86,400,000 ms in a day and rounded up, so part
        // of a day counts as a whole day: at noon on 5 June the gap is 1.5 days, giving 2.
        return (int) Math.ceil((exam.getTimeInMillis() - now.getTimeInMillis()) / 86400000.0);
    }
}
