/*
 * Drives the teacher pages, the class-room chat and nearby screens under Robolectric, signing in
 * with fixed test accounts before opening each screen through a fresh Screens. Each test opens an
 * activity by Intent, usually with a user_id or groupId extra. It taps views found by their
 * visible text and asserts on the text shown, the latest dialog or toast, or selection state.
 * Three private helpers share steps: teacherPageOnSecondTab opens teacher 1002's page on its
 * second tab, hold presses a view for a set time with synthetic touch events, and find searches a
 * view tree for exact text. One test swaps the static AppConstants.USER_PAGE_URL and puts it back
 * in a finally block.
 */
package com.jalsaza.universitystrategy.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;
import com.jalsaza.universitystrategy.model.interfaceModel.TeacherListModel2;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.VoicePlayClickListener;
import com.jalsaza.universitystrategy.widget.EaseChatPrimaryMenu;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teachers and class rooms: a teacher's page shows the class room (and to the teacher, the videos), the list of the teacher's lives, and a chat text shows as a row. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeacherJobsTest {

    /**
     * Signed in as a student, this opens teacher 1002's page in TeacherCenterActivity and passes
     * once the room title 王老师数学班 is found anywhere under the window's decor view.
     */
    @Test
    public void teacherPageShowsTheClassRoom() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity teacher = screens.open(new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity.class)
                .putExtra("user_id", "1002"));
        assertTrue(Screens.shows(teacher.getWindow().getDecorView(), "王老师数学班"));
    }

    /** The teacher's page, on its second tab, opens the list of all the teacher's live sessions. */
    @Test
    public void teacherPageOpensAllTheTeachersLives() throws Exception {
        Screens screens = new Screens();
        Activity teacher = teacherPageOnSecondTab(screens);
        // The lives-list button is looked up under fl_root_content, after the helper has already
        // switched the page to its second tab.
        teacher.findViewById(R.id.fl_root_content).findViewById(R.id.ivTeacherList).performClick();
        // follow returns the activity that the click started from the teacher page, and the
        // assertion reads a live's title on it.
        Activity lives = screens.follow(teacher);
        assertTrue(Screens.shows(lives.getWindow().getDecorView(), "直播：数列求和技巧"));
    }

    /** Signs a student in and opens teacher 1002's page on its second tab. */
    private static Activity teacherPageOnSecondTab(Screens screens) throws Exception {
        screens.signIn("13800000003", "student123");
        Activity teacher = screens.open(new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity.class)
                .putExtra("user_id", "1002"));
        // The click goes to ll_room_tab02, the tab's container, not its label. The pump after it
        // lets the second tab's content appear before callers look inside the page.
        teacher.findViewById(R.id.ll_room_tab02).performClick();
        Screens.pump(1000);
        return teacher;
    }

    /** A live not watchable on a phone, tapped on a page without a class room, says so. */
    @Test
    public void phoneUnwatchableLiveSaysSo() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity teacher = screens.open(new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity.class)
                .putExtra("user_id", "1001"));
        // The tap is confined to llLiveContent, so the live's title is matched in the lives list.
        // The message is then read from the latest dialog shown.
        JobSteps.tap(teacher.findViewById(R.id.llLiveContent), "直播：高考数学冲刺串讲");
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该直播暂不支持在手机上观看"));
    }

    /** A purchase reloads the teacher's page on its second tab; the first tab can still be chosen after. */
    @Test
    public void firstTabIsChosenAgainAfterAPurchaseReload() throws Exception {
        Screens screens = new Screens();
        Activity teacher = teacherPageOnSecondTab(screens);
        // The event is posted on greenrobot's default EventBus as the plain string buySuccess. The
        // 2000 pump lets the reload it triggers finish before the first tab is clicked.
        de.greenrobot.event.EventBus.getDefault().post("buySuccess");
        Screens.pump(2000);
        teacher.findViewById(R.id.ll_room_tab01).performClick();
        Screens.pump(1000);
        // Both tab labels are checked, so a reload that leaves the second tab selected alongside
        // the first fails the test.
        assertTrue(teacher.findViewById(R.id.tv_room_tab01).isSelected());
        assertFalse(teacher.findViewById(R.id.tv_room_tab02).isSelected());
    }

    /**
     * Signed in as the teacher account, this checks that TeacherCenterActivity2 for user 1002
     * shows both the room title and a video title. The header button must then open a screen whose
     * list comes to show a course title.
     */
    @Test
    public void teacherOwnPageShowsTheRoomAndVideos() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000002", "teacher123");
        Activity teacher = screens.open(new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity2.class)
                .putExtra("user_id", "1002"));
        assertTrue(Screens.shows(teacher.getWindow().getDecorView(), "王老师数学班"));
        assertTrue(Screens.shows(teacher.getWindow().getDecorView(), "导数压轴题三板斧"));

        // The teacher reaches his group's course list from the room header.
        teacher.findViewById(R.id.ivXiaozuList).performClick();
        assertTrue(JobSteps.waitFor(screens.follow(teacher), "圆锥曲线设而不求"));
    }

    /** The teacher's own page, when its request fails, does not leave the loading view up. */
    @Test
    public void failedOwnPageEndsTheLoading() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000002", "teacher123");
        String url = AppConstants.USER_PAGE_URL;
        // The request is redirected by rewriting the path part api-user_page to api-user_gone, so
        // the page's request fails. The original value is kept in url.
        AppConstants.USER_PAGE_URL = url.replace("api-user_page", "api-user_gone");
        try {
            Activity teacher = screens.open(new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity2.class)
                    .putExtra("user_id", "1002"));
            // isLoading is read right after open returns, so the failed request must already have
            // cleared the loading state by then.
            assertFalse(((TeacherCenterActivity2) teacher).isLoading());
        } finally {
            // USER_PAGE_URL is a static field. Without this restore, a failed assertion would
            // leave later tests that read it pointing at the failing path.
            AppConstants.USER_PAGE_URL = url;
        }
    }

    /** My teachers' second tab lists the teachers the user follows. */
    @Test
    public void followedTeacherShowsUnderFollowedTeachers() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity mine = screens.open(new Intent(RuntimeEnvironment.getApplication(), MyTeacherActivity.class));
        // The tab is picked by its label 关注的老师. waitFor then looks for the followed teacher's name
        // anywhere on the screen.
        JobSteps.tap(mine.getWindow().getDecorView(), "关注的老师");
        assertTrue(JobSteps.waitFor(mine, "王老师"));
    }

    /** A free video on the teacher's page opens the teacher's class room, which loads by the room's id. */
    @Test
    public void freeVideoOpensTheTeachersClassRoom() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity teacher = screens.open(new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity.class)
                .putExtra("user_id", "1002"));
        JobSteps.tap(teacher.findViewById(R.id.fl_root_content), "导数压轴题三板斧");
        Activity room = screens.follow(teacher);
        // The assertion reads the followed screen's action-bar title, which must be the room's
        // name, not the video's title.
        assertEquals("王老师数学班", ((TextView) room.findViewById(R.id.actionbar_title)).getText().toString());
    }

    /** Buying a video with fewer gold bricks than its price offers the tasks that earn them. */
    @Test
    public void videoBoughtWithTooFewGoldBricksOffersTheTasks() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity teacher = screens.open(new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity.class)
                .putExtra("user_id", "1002"));
        JobSteps.tap(teacher.findViewById(R.id.fl_root_content), "圆锥曲线设而不求");
        // Tapping the priced video opens a dialog whose 30金砖开通 button buys it. After the pump, the
        // newest dialog, not the first one, must offer 做任务.
        JobSteps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "30金砖开通");
        Screens.pump(2000);
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "做任务"));
    }

    /** A teacher record whose role_acl is an array, as the home page's teacher list sends it, loads. */
    @Test
    public void teacherWithRoleAclArrayLoads() {
        // The JSON sends role_acl as an empty array. Parsing must still return a model whose
        // user_id is 55.
        TeacherListModel2 teacher = HttpUtils.fromJson("{\"user_id\":\"55\",\"role_acl\":[]}", TeacherListModel2.class);
        assertNotNull(teacher);
        assertEquals("55", teacher.user_id);
    }

    /** A chat picture long-pressed twice offers 保存到手机 once. */
    @Test
    public void chatPictureOffersSaveOnce() throws Exception {
        // The localUrl extra is empty, so the image screen opens with no picture path. onLongClick
        // is called directly, not through a touch.
        EaseImageActivity image = (EaseImageActivity) new Screens().open(new Intent(RuntimeEnvironment.getApplication(),
                EaseImageActivity.class).putExtra("localUrl", ""));
        image.onLongClick(image.findViewById(R.id.image));
        // Dismissing between the two long-presses makes the second sheet the latest dialog. A
        // child count of 1 in lLayout_content means 保存到手机 was not added a second time.
        ShadowDialog.getLatestDialog().dismiss();
        image.onLongClick(image.findViewById(R.id.image));
        assertEquals(1, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildCount());
    }

    /**
     * Types a question into the chat's primary menu, presses its 发送 view found by text, takes a
     * snapshot, and checks that message_list shows the text.
     */
    @Test
    public void chatTextShowsAsARow() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity chat = screens.open(new Intent(RuntimeEnvironment.getApplication(), ClassRoomChatActivity.class)
                .putExtra("groupId", "1"));
        EaseChatPrimaryMenu menu = (EaseChatPrimaryMenu) chat.findViewById(R.id.primary_menu);
        menu.getEditText().setText("老师，导数这题怎么做？");
        // A Button is a TextView, so find can match 发送. If nothing matches, find returns null and
        // this line throws a NullPointerException instead of failing an assertion.
        find((ViewGroup) menu, "发送").performClick();
        Screens.pump(2000);
        screens.snapshot(chat);
        assertTrue(Screens.shows(chat.findViewById(R.id.message_list), "老师，导数这题怎么做？"));
    }

    /** Held under a second, 按住说话 sends nothing; held longer, it sends a voice clip that plays from its row. */
    @Test
    public void heldVoiceIsSentAndPlays() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // Recording and external-storage permissions are granted on the application's shadow
        // before the chat screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity teacher = screens.open(new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity.class)
                .putExtra("user_id", "1002"));
        // The chat is reached through the free video on teacher 1002's page, so its groupId extra
        // comes from that page.
        JobSteps.tap(teacher.findViewById(R.id.fl_root_content), "导数压轴题三板斧");
        Activity chat = screens.follow(teacher);
        View speak = find((ViewGroup) chat.findViewById(R.id.primary_menu), "按住说话");
        hold(speak, 300);
        // A 300 ms hold must be turned away with the toast 录音时间太短.
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // The 2500 ms and 3400 ms holds are the clips shown below as 2" and 3". Each hold also
        // pumps 500 after the release.
        hold(speak, 2500);
        hold(speak, 3400);
        int sent = 0;
        for (EMMessage message : EMClient.getInstance().chatManager()
                .getConversation(chat.getIntent().getStringExtra("groupId")).getAllMessages()) {
            // Only VOICE messages with status SUCCESS are counted, in the conversation named by
            // the chat's groupId extra. A count of 2 shows the short hold sent nothing and both
            // longer ones arrived.
            if (message.getType() == EMMessage.Type.VOICE && message.status() == EMMessage.Status.SUCCESS) sent++;
        }
        assertEquals(2, sent);
        screens.snapshot(chat);
        View list = chat.findViewById(R.id.message_list);
        assertTrue(Screens.shows(list, "2\""));
        View row = Screens.find(list, "3\"");
        while (row.getId() != R.id.bubble) row = (View) row.getParent();
        // VoicePlayClickListener.isPlaying is a static flag. It is checked false first, so the
        // true after the click comes from this click.
        assertFalse(VoicePlayClickListener.isPlaying);
        row.performClick();
        assertTrue(VoicePlayClickListener.isPlaying);
    }

    /**
     * Sends ACTION_DOWN at (10, 10), pumps for millis, then sends ACTION_UP, and pumps 500 more so
     * the work after the release can run.
     */
    private static void hold(View button, long millis) {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Screens.pump(millis);
        // down is reused as the UP event's downTime, so the two events form one gesture lasting
        // the pumped time, e.g. a press at time T released at T + 2500.
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Screens.pump(500);
    }

    /**
     * Searches the tree depth first and returns the first TextView whose text matches exactly,
     * char for char, through contentEquals. Returns null when nothing matches.
     */
    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
            // A child group is searched once to test for a match and again to return it.
            if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) return find((ViewGroup) child, text);
        }
        return null;
    }
}
