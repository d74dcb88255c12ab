package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User-centre jobs: follow a user from their page, like a post, who saw me, the rankings, fill in the profile, locate. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCentreJobsTest {

    /** Signs in as 13800000004 and opens user 1003's page, following 1003 if not yet followed; returns its follow button. */
    private static TextView followedPage(Screens screens) throws Exception {
        screens.signIn("13800000004", "student123");
        Activity page = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)
                .putExtra("user_id", "1003"));
        TextView follow = (TextView) page.findViewById(R.id.tv_attention);
        if (!follow.isSelected()) {
            follow.performClick();
            Screens.pump(2000);
        }
        return follow;
    }

    /** Following a user from their page makes the follower show in that user's fans. */
    @Test
    public void followedUserSeesTheFollowerInFans() throws Exception {
        Screens screens = new Screens();
        TextView follow = followedPage(screens);
        assertEquals("已关注", follow.getText().toString());

        // Signs out (as the settings screen does) and in as the followed user.
        SpUtils.saveUserInfo(new UserInfoModelNew());
        screens.signIn("13800000003", "student123");
        Activity fans = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserFansActivity.class));
        assertTrue(Screens.shows(fans.getWindow().getDecorView(), "张学姐"));
    }

    /** Unfollowing a followed user from their page, once confirmed, offers the follow button again. */
    @Test
    public void unfollowedUserOffersFollowAgain() throws Exception {
        Screens screens = new Screens();
        TextView follow = followedPage(screens);
        follow.performClick();
        assertTrue(AccountJobsTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        Screens.pump(2000);
        assertEquals("+关注", follow.getText().toString());
        assertFalse(follow.isSelected());
    }

    /** A like on a post counts at once and stays counted when the post is opened again. */
    @Test
    public void likedPostKeepsTheLike() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000004", "student123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("post_id", "5").putExtra("post_title", "每日一题：函数单调性");
        Activity post = screens.open(intent);
        TextView count = (TextView) post.findViewById(R.id.tv_post_zan);
        String before = count.getText().toString();
        post.findViewById(R.id.ll_post_zan).performClick();
        Screens.pump(2000);
        String after = count.getText().toString();
        assertEquals(number(before) + 1, number(after));

        Activity again = screens.open(intent);
        assertEquals(after, ((TextView) again.findViewById(R.id.tv_post_zan)).getText().toString());
    }

    /** Opening a user's page puts the visitor, with their counts, in that user's who-saw-me list. */
    @Test
    public void visitorShowsInWhoSawMe() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000004", "student123");
        screens.open(new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra("user_id", "1003"));

        SpUtils.saveUserInfo(new UserInfoModelNew());
        screens.signIn("13800000003", "student123");
        Activity seeMe = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserSeeMeActivity.class));
        assertTrue(Screens.shows(seeMe.getWindow().getDecorView(), "张学姐"));
        assertTrue(Screens.shows(seeMe.getWindow().getDecorView(), "发帖"));
    }

    /** My focus lists the followed users on its first tab, and its second tab pages to the followed circles. */
    @Test
    public void focusListsFollowedUsersAndCircles() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity focus = screens.open(new Intent(RuntimeEnvironment.getApplication(), MyFocusActivity.class));
        assertTrue(JobSteps.waitFor(focus, "王老师"));
        JobSteps.tap(focus.getWindow().getDecorView(), "圈子");
        assertEquals(1, ((ViewPager) focus.findViewById(R.id.vpPostContent)).getCurrentItem());
    }

    /** A reply sent within the hour puts its sender on the hourly post ranking. */
    @Test
    public void replierShowsOnHourlyPostRanking() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity ranking = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserRankingListActivity.class));
        ranking.findViewById(R.id.tvPostRankingName).performClick();
        Screens.pump(2000);
        assertTrue(Screens.shows(ranking.getWindow().getDecorView(), "张学姐"));
    }

    private static int number(String shown) {
        return shown.matches("\\d+") ? Integer.parseInt(shown) : 0;
    }

    /** A new user's profile is saved once its five pickers are set, and shows so when opened again. */
    @Test
    public void profileIsSavedOnceItsPickersAreSet() throws Exception {
        Screens screens = new Screens();
        String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        Activity register = JobSteps.register(screens, mobile, "newpass123");
        Activity edit = screens.follow(register);
        ((EditText) edit.findViewById(R.id.etNickName)).setText("小周");
        shadowOf(edit).clearNextStartedActivities();
        edit.findViewById(R.id.right_button).performClick();
        assertTrue(JobSteps.waitFor(edit, "请完善个人资料"));

        edit.findViewById(R.id.rlSelectArea).performClick();
        Activity area = screens.follow(edit);
        JobSteps.tapRow((ListView) area.findViewById(R.id.lvList), "江苏");
        pick(edit, R.id.rlSelectSubject, "理科");
        pick(edit, R.id.rlSelectGender, "女");
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        pick(edit, R.id.rlSelectGrade, year);
        edit.findViewById(R.id.rlBirth).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birth.updateDate(2007, 4, 20);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.pump(200);
        edit.findViewById(R.id.right_button).performClick();
        for (int i = 0; i < 30 && shadowOf(edit).peekNextStartedActivity() == null; i++) {
            Screens.pump(200);
        }
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        Activity again = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserEditInfoActivity.class)
                .putExtra("flag", "edit"));
        assertEquals("小周", ((TextView) again.findViewById(R.id.etNickName)).getText().toString());
        assertEquals("江苏", ((TextView) again.findViewById(R.id.tvSelectArea)).getText().toString());
        assertEquals("理科", ((TextView) again.findViewById(R.id.tvSubject)).getText().toString());
        assertEquals("女", ((TextView) again.findViewById(R.id.tvGender)).getText().toString());
        assertEquals(year, ((TextView) again.findViewById(R.id.tvGrade)).getText().toString());
        assertEquals("05月20日", ((TextView) again.findViewById(R.id.tvBirth)).getText().toString());
    }

    /**
     * On a phone placed in Nanjing, the profile screen locates the user, and the area picker's
     * 使用该地区 takes the located province back to it.
     */
    @Test
    public void locatedProvinceIsUsedFromTheAreaPicker() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Screens.locate(32.06, 118.80);
        Activity profile = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserCompletePersonalInfoActivity.class)
                .putExtra("user_id", SpUtils.getUserId()));
        profile.findViewById(R.id.rlSelectArea).performClick();
        Activity area = screens.follow(profile);
        area.findViewById(R.id.tvUseThisArea).performClick();
        assertTrue(area.isFinishing());
        assertEquals("江苏", ((TextView) profile.findViewById(R.id.tvSelectArea)).getText().toString());
    }

    /** The medal centre with the result code it has when it finishes, which is what its caller gets. */
    public static class MedalsForResult extends UserCenterMedalActivity {
        int resultOnFinish;

        @Override
        public void finish() {
            resultOnFinish = shadowOf(this).getResultCode();
            super.finish();
        }
    }

    /** A medal the user qualifies for is got from the medal centre, worn in manage mode, and stays worn when opened again; back returns RESULT_OK. */
    @Test
    public void gotMedalIsWornOnTheTopRow() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000002", "teacher123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedalsForResult.class);
        Activity medals = screens.open(intent);
        GridView grid = (GridView) medals.findViewById(R.id.gvMedalList);
        JobSteps.tapRow(grid, "达人");
        Screens.pump(2000);
        screens.snapshot(medals);
        assertTrue(Screens.shows(grid, "已获得"));

        medals.findViewById(R.id.right_button).performClick();
        JobSteps.tapRow(grid, "达人");
        Screens.pump(2000);
        assertEquals(1, ((ViewGroup) medals.findViewById(R.id.ll_my_medals)).getChildCount());

        Activity again = screens.open(intent);
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.ll_my_medals)).getChildCount());
        again.onBackPressed();
        assertEquals(Activity.RESULT_OK, ((MedalsForResult) again).resultOnFinish);
    }

    /** The main screen greets the day's first visit with the login days and gold, and leads on to the day's tasks. */
    @Test
    public void dayLoginGreetingLeadsToTheTasks() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000004", "student123");
        Activity main = screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Dialog greeting = ShadowDialog.getLatestDialog();
        assertTrue(Screens.shows(greeting.getWindow().getDecorView(), "连续登录"));
        assertTrue(Screens.shows(greeting.getWindow().getDecorView(), "今日登录获得"));

        greeting.findViewById(R.id.rlMyTask).performClick();
        Activity tasks = screens.follow(main);
        assertTrue(JobSteps.waitFor(tasks, "每日登录"));
        assertEquals(String.valueOf(SpUtils.getUserInfo().mygold_num), ((TextView) tasks.findViewById(R.id.tvGoldNum)).getText().toString());
    }

    /** Tapping the 新手任务 title row of my tasks keeps the tasks listed. */
    @Test
    public void noviceTitleRowOfTheTasksTakesATap() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity tasks = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserMyTaskActivity.class));
        ExpandableListView list = (ExpandableListView) tasks.findViewById(R.id.mExpandableListView);
        list.setSelection(list.getCount() - 1);
        JobSteps.tapRow(list, "新手任务");
        Screens.pump(200);
        screens.snapshot(tasks);
        assertTrue(Screens.shows(list, "新手任务"));
    }

    /** The system notices are reached from my messages. */
    @Test
    public void noticesAreListedUnderMyMessages() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity messages = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserMyMessageActivity.class));
        JobSteps.tap(messages.getWindow().getDecorView(), "系统通知");
        Activity notices = screens.follow(messages);
        assertTrue(JobSteps.waitFor(notices, "本周直播答疑时间已公布"));
    }

    /** A reply to the user's post is listed under my messages with the post it answers. */
    @Test
    public void replyToMyPostShowsThatPost() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity replies = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserReplyActivity.class));
        assertTrue(JobSteps.waitFor(replies, "选你最想去的城市"));
        assertTrue(Screens.shows(replies.getWindow().getDecorView(), "你们觉得第一志愿报哪所更好？"));
    }

    /** Finding people of the user's province lists another student of that province. */
    @Test
    public void findPeopleListsAStudentOfTheProvince() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity find = screens.open(new Intent(RuntimeEnvironment.getApplication(), FindPersonActivity.class));
        assertTrue(JobSteps.waitFor(find, "赵同学"));
    }

    /** The member centre page shows the signed-in user's own state: not a member while nothing is paid. */
    @Test
    public void memberCentreShowsTheUsersOwnState() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity browser = screens.open(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BrowserActivity.BROWSER_URL_INFO, AppConstants.URL_VIP_OPEN));
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.fl_web_root)).getChildAt(0);
        try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(SchoolJobsTest.readAll(page), StandardCharsets.UTF_8).contains("李同学：您还不是会员"));
        }
    }

    /** Opens a picker of the screen and taps the choice in its sheet. */
    private static void pick(Activity screen, int row, String choice) {
        screen.findViewById(row).performClick();
        assertTrue(AccountJobsTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice));
    }
}
