package com.jalsaza.universitystrategy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;
import com.jalsaza.universitystrategy.widget.ViewCommunityPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community jobs: send a post into a topic, send a photo post, reply to a post, vote, find a topic, join a topic. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityJobsTest {

    /** Mounts the phone's storage and makes its gallery hold one photo of that colour, with storage permission granted. */
    private static File galleryPhoto(String name, int color) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY).get().photo = photo.getPath();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return photo;
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** A post sent from a topic's page shows in that topic's list of posts. */
    @Test
    public void sentPostShowsInItsTopic() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity topic = screens.open(intent(TopicDetailActivity.class)
                .putExtra("subject_id", "4").putExtra("subject_title", "学习方法"));
        topic.findViewById(R.id.tvSendPost).performClick();
        Activity send = screens.follow(topic);
        assertEquals(SendPostActivity.class, send.getClass());

        String text = "错题本按章节整理 " + System.nanoTime();
        EditText content = (EditText) send.findViewById(R.id.et_post_content);
        content.append(text);
        send.findViewById(R.id.right_button).performClick();
        for (int i = 0; i < 30 && !send.isFinishing(); i++) {
            Screens.pump(200);
        }
        assertTrue(send.isFinishing());
        Activity again = screens.open(intent(TopicDetailActivity.class)
                .putExtra("subject_id", "4").putExtra("subject_title", "学习方法"));
        assertTrue(Screens.shows(again.getWindow().getDecorView(), text));
    }

    /** A topic picked for a post stays with it when the editor is made anew, so the sent post shows in that topic. */
    @Test
    public void pickedTopicStaysWhenTheEditorIsRecreated() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        ActivityController<CommunitySendPostActivity> editor = Robolectric.buildActivity(CommunitySendPostActivity.class,
                intent(CommunitySendPostActivity.class)).setup();
        Screens.pump(1000);
        editor.get().findViewById(R.id.ivCommunitySendTopic).performClick();
        Intent pick = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(CommunitySelectTopicActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(editor.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("subjectId", "4").putExtra("subjectTitle", "学习方法"));
        String text = "背单词用艾宾浩斯 " + System.nanoTime();
        ((EditText) editor.get().findViewById(R.id.etPostContent)).append(text);

        editor.recreate();
        Screens.pump(1000);
        CommunitySendPostActivity send = editor.get();
        send.findViewById(R.id.tvSendPost).performClick();
        for (int i = 0; i < 30 && !send.isFinishing(); i++) {
            Screens.pump(200);
        }
        assertTrue(send.isFinishing());
        Activity topic = screens.open(intent(TopicDetailActivity.class)
                .putExtra("subject_id", "4").putExtra("subject_title", "学习方法"));
        assertTrue(Screens.shows(topic.getWindow().getDecorView(), text));
    }

    /** A photo post picks a photo from the phone's album, uploads it and shows with it on the sender's page. */
    @Test
    public void photoPostIsSentWithItsPicture() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Application app = RuntimeEnvironment.getApplication();
        File photo = galleryPhoto("IMG_0001.jpg", Color.BLUE);

        Activity choose = screens.open(intent(ChooseSendActivity.class));
        choose.findViewById(R.id.tv_send_baozhao).performClick();
        Activity album = screens.follow(choose);
        RecyclerView photos = (RecyclerView) album.findViewById(R.id.rv_imgs);
        photos.getChildAt(1).findViewById(R.id.iv_cb_check).performClick();
        album.findViewById(R.id.right_button).performClick();
        Activity send = screens.follow(album);
        assertEquals(SendPostActivity.class, send.getClass());

        String text = "今天的晚霞 " + System.nanoTime();
        ((EditText) send.findViewById(R.id.et_post_content)).append(text);
        send.findViewById(R.id.right_button).performClick();
        for (int i = 0; i < 30 && !send.isFinishing(); i++) {
            Screens.pump(200);
        }
        assertTrue(send.isFinishing());

        // The sender's own page lists it as a photo post with its picture.
        Activity page = screens.open(intent(UserCenterActivity.class).putExtra("user_id", "1003"));
        assertTrue(JobSteps.waitFor(page, text));
        View row = ((RecyclerView) page.findViewById(R.id.lvCommunityDetailList)).getChildAt(1);
        assertTrue(Screens.shows(row, text));
        assertTrue(Screens.shows(row, "发布了一个爆照贴"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.mCommunityPicture).getVisibility());
        // The picture is the uploaded photo: the row shows image host + the kept value (its
        // thumbnail, a JPEG), and readers that drop "/thumb" reach the photo's own bytes.
        List<?> pics = (List<?>) row.findViewById(R.id.ivItemPic1).getTag(R.id.tag_first);
        String url = AppConstants.IMAGE_HOST + pics.get(0);
        File thumb = new File(app.getCacheDir(), "thumb.jpg"), full = new File(app.getCacheDir(), "full.jpg");
        Files.copy(new URL(url).openStream(), thumb.toPath());
        Files.copy(new URL(url.replace("/thumb", "")).openStream(), full.toPath());
        assertEquals(0xFF, Files.readAllBytes(thumb.toPath())[0] & 0xFF);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(full.toPath()));
    }

    /**
     * A photo picked from the album for a live Q&A reply is kept when the album is opened again and
     * backed out of, and the reply goes out with it.
     */
    @Test
    public void liveReplyIsSentWithItsPicture() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        galleryPhoto("IMG_0002.jpg", Color.RED);

        Activity live = screens.open(intent(HandleQuestionActivity.class).putExtra("post_id", "9")
                .putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero"));
        live.findViewById(R.id.ivCommunitySelectPic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(live).getNextStartedActivityForResult();
        Activity album = screens.open(pick.intent);
        ((RecyclerView) album.findViewById(R.id.rv_imgs)).getChildAt(1).findViewById(R.id.iv_cb_check).performClick();
        album.findViewById(R.id.right_button).performClick();
        shadowOf(live).receiveResult(pick.intent, shadowOf(album).getResultCode(), null);
        live.findViewById(R.id.ivCommunitySelectPic).performClick();
        pick = shadowOf(live).getNextStartedActivityForResult();
        album = screens.open(pick.intent);
        album.onBackPressed();
        shadowOf(live).receiveResult(pick.intent, shadowOf(album).getResultCode(), null);

        String text = "这一步看图 " + System.nanoTime();
        ((EditText) live.findViewById(R.id.etCoummunityContent)).setText(text);
        live.findViewById(R.id.iputviewSend).performClick();
        View list = live.findViewById(R.id.src_data);
        for (int i = 0; i < 50 && !Screens.shows(list, text); i++) {
            Screens.pump(200);
        }
        screens.snapshot(live);
        View row = Screens.find(list, text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.mCommunityPicture).getVisibility());
    }

    /** An album folder opened on the photo wall shows its photo after the camera cell, where it can be picked. */
    @Test
    public void albumFolderPhotoFollowsTheCameraCell() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir("Camera");
        File photo = new File(folder, "IMG_0002.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity wall = screens.open(intent(PhotoWallActivity.class).putExtra("code", 100)
                .putExtra("folderPath", folder.getPath()));
        GridView grid = (GridView) wall.findViewById(R.id.photo_wall_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(photo.getPath(), grid.getAdapter().getItem(1));
    }

    /** A reply typed under a post shows among its replies. */
    @Test
    public void replyShowsUnderThePost() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity post = screens.open(intent(PostDetailActivity.class)
                .putExtra("post_id", "7").putExtra("post_title", "考前一个月的复习计划"));
        String text = "作息最重要 " + System.nanoTime();
        ((EditText) post.findViewById(R.id.etCoummunityContent)).setText(text);
        post.findViewById(R.id.iputviewSend).performClick();
        Screens.pump(3000);
        screens.snapshot(post);
        assertTrue(Screens.shows(post.getWindow().getDecorView(), text));
    }

    /**
     * A liked reply with three replies under it shows as the post's hot reply, whose "更多" link opens
     * the reply's own page: it lists them, an empty send posts nothing and a sent reply joins them.
     */
    @Test
    public void hotReplyOpensItsOwnPage() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000002", "teacher123");
        Intent intent = intent(PostDetailActivity.class).putExtra("post_id", "1");
        Activity post = screens.open(intent);
        View list = post.findViewById(R.id.lvCommunityDetailList);
        JobSteps.tap(list, "一起努力");
        for (String text : new String[]{"同上", "一起冲", "加油呀"}) {
            ((EditText) post.findViewById(R.id.etCoummunityContent)).setText(text);
            post.findViewById(R.id.iputviewSend).performClick();
            Screens.pump(2000);
        }
        screens.snapshot(post);
        ((View) Screens.find(list, "一起努力").getParent()).findViewById(R.id.llAttention).performClick();
        Screens.pump(2000);

        Activity again = screens.open(intent);
        JobSteps.tap(again.findViewById(R.id.mViewHotComment), "更多1条回复...");
        Activity more = screens.follow(again);
        assertEquals(MoreReplyActivity.class, more.getClass());
        more.findViewById(R.id.iputviewSend).performClick();
        ((EditText) more.findViewById(R.id.etCoummunityContent)).setText("明天见");
        more.findViewById(R.id.iputviewSend).performClick();
        assertTrue(JobSteps.waitFor(more, "明天见"));
        Activity reopened = screens.open(more.getIntent());
        assertTrue(Screens.shows(reopened.getWindow().getDecorView(), "加油呀"));
        assertEquals(4, ((ViewGroup) reopened.findViewById(R.id.llReplyContent)).getChildCount());
    }

    /** A feed card's text, set up as the community feed does (block type, redirect type, id, redirect post, url, type), opens its post. */
    @Test
    public void feedCardTextOpensItsPost() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewCommunityPost card = new ViewCommunityPost(host);
        card.setContentClickListener("0", "0", "7", "0", "", "0");
        card.getContentView().performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7", open.getStringExtra("post_id"));
    }

    /** Voting on a vote post shows the counts of its options. */
    @Test
    public void voteShowsTheResult() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000004", "student123");
        Activity vote = screens.open(intent(VoteDetailActivity.class).putExtra("post_id", "3"));
        View counts = vote.findViewById(R.id.tv_vote_nums02);
        if (counts.getVisibility() != View.VISIBLE) {
            vote.findViewById(R.id.tv_vote_text02).performClick();
            Screens.pump(2000);
        }
        screens.snapshot(vote);
        assertEquals(View.VISIBLE, counts.getVisibility());
    }

    /** A vote post opened from a push by a signed-in user stays open when the user leaves it and comes back. */
    @Test
    public void pushedVotePostStaysOpenAfterComingBack() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000004", "student123");
        ActivityController<CommunityVoteDetailActivity> vote = Robolectric.buildActivity(CommunityVoteDetailActivity.class,
                intent(CommunityVoteDetailActivity.class).putExtra("post_id", "3").putExtra("isPush", true)).setup();
        Screens.pump(2000);
        vote.pause().stop().restart().start().resume();
        Screens.pump(2000);
        assertFalse(vote.get().isFinishing());
    }

    /** Searching the topics by a word lists the matching topic to pick for a post. */
    @Test
    public void topicIsFoundBySearch() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity select = screens.open(intent(SelectTopicActivity.class));
        ((EditText) select.findViewById(R.id.etKeyWord)).setText("树洞");
        select.findViewById(R.id.tvSearch).performClick();
        Screens.pump(2000);
        screens.snapshot(select);
        assertTrue(Screens.shows(select.getWindow().getDecorView(), "心情树洞"));
    }

    /** A teacher's community page shows the teacher and stops its loading spinner. */
    @Test
    public void teacherPageShowsTheTeacher() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity page = screens.open(intent(CommunityTeacherUserCenterActivity.class).putExtra("user_id", "1002"));
        assertTrue(Screens.shows(page.getWindow().getDecorView(), "王老师"));
        assertFalse(((CommunityTeacherUserCenterActivity) page).isLoading());
    }

    /** The author deletes a post from its page, and it is gone from the author's page. */
    @Test
    public void deletedPostLeavesTheAuthorsPage() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity page = screens.open(intent(UserCenterActivity.class).putExtra("user_id", "1003"));
        assertTrue(JobSteps.waitFor(page, "心态有点崩"));
        JobSteps.tap(page.findViewById(R.id.lvCommunityDetailList), "心态有点崩");
        Activity post = screens.follow(page);
        post.findViewById(R.id.right_button).performClick();
        assertTrue(AccountJobsTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        assertTrue(AccountJobsTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        for (int i = 0; i < 30 && !post.isFinishing(); i++) {
            Screens.pump(200);
        }
        assertTrue(post.isFinishing());

        Activity again = screens.open(intent(UserCenterActivity.class).putExtra("user_id", "1003"));
        assertTrue(JobSteps.waitFor(again, "你们觉得第一志愿报哪所更好"));
        assertFalse(Screens.shows(again.getWindow().getDecorView(), "心态有点崩"));
    }

    /** A topic joined with its 关注 button in the list of all topics: its page then offers to quit it. */
    @Test
    public void joinedTopicOffersToQuitOnItsPage() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity topics = screens.open(intent(TopicActivity.class));
        assertTrue(JobSteps.waitFor(topics, "大学生活"));
        View row = Screens.find(topics.getWindow().getDecorView(), "大学生活");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tvAttention).performClick();
        Screens.pump(2000);
        assertTrue(Screens.shows(row, "已关注"));

        row.performClick();
        Activity topic = screens.follow(topics);
        assertEquals(TopicDetailActivity.class, topic.getClass());
        topic.findViewById(R.id.right_button).performClick();
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出圈子"));
    }

    /** Scoring a photo post 8 shows the post's new average and number of raters. */
    @Test
    public void scoredPhotoPostShowsTheNewAverage() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity post = screens.open(intent(BaoZhaoDetailActivity.class).putExtra("post_id", "13"));
        assertEquals("0", ((TextView) post.findViewById(R.id.tv_mark_nums)).getText().toString());
        post.findViewById(R.id.rb_source_8).performClick();
        Screens.pump(2000);
        assertEquals("8.0分", ((TextView) post.findViewById(R.id.tv_source)).getText().toString());
        assertEquals("1", ((TextView) post.findViewById(R.id.tv_mark_nums)).getText().toString());
    }

    /** A photo post opened from a push, left for another screen and returned to, shows its post once. */
    @Test
    public void pushedPhotoPostShowsItsPostOnceAfterReturning() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        ActivityController<BaoZhaoDetailActivity> post = Robolectric.buildActivity(BaoZhaoDetailActivity.class,
                intent(BaoZhaoDetailActivity.class).putExtra("post_id", "13").putExtra("isPush", true)).setup();
        Screens.pump(3000);
        post.pause().stop().restart().start().resume();
        Screens.pump(3000);
        screens.snapshot(post.get());
        assertEquals(1, ((ListView) post.get().findViewById(R.id.lv_vote_replys)).getHeaderViewsCount());
    }

    /** An activity in the list of activities opens what it is about. */
    @Test
    public void listedActivityOpensItsTopic() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity activities = screens.open(intent(ActivitiesActivity.class));
        JobSteps.tapRow((ListView) activities.findViewById(R.id.swipe_target), "高考加油站打卡");
        assertEquals(TopicDetailActivity.class, screens.follow(activities).getClass());
    }

    /** The phone's media store, holding one photo. */
    public static class Gallery extends ContentProvider {
        String photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{photo});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
