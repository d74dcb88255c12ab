/*
 * Exercises the study screens against the test server: question-bank papers, answering and handing
 * in a paper, photo cropping and photo search, knowledge-point forecasts and their submitted
 * questions, the word bank with its new-word book, and collected essays. Most tests sign in, open
 * a screen with the extras it reads, and wait for text from the server; a few build activities
 * directly with Robolectric to control the lifecycle or the AsyncTask executor. Tests that check a
 * list first create its entry through the UI and only then open the list screen, so the order of
 * steps within a test matters. handInPaperWithFirstAnswerRight and myQuestionsAfterHandingIn are
 * shared setups used by more than one test.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Question bank, words and essays: the papers of the question bank, a paper answered and handed in, a submitted question in the report, a word put in the new-word book, and an essay kept in the collections. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyJobsTest {

    @Test
    public void questionBankListsTheRealExamPapers() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity tiku = screens.open(new Intent(RuntimeEnvironment.getApplication(), TiKuNewActivity.class));
        // The paper title is expected on the bank screen as soon as it opens, with no waiting
        // loop.
        assertTrue(Screens.shows(tiku.getWindow().getDecorView(), "2023年全国甲卷理科数学"));
    }

    /** A question photo's cropper left with back while it still reads the photo closes without a crash. */
    @Test
    public void cropperLeftWhileReadingThePhotoCloses() throws Exception {
        // The Screens instance is not kept; the cropper is built with Robolectric directly so that
        // back can be pressed before the photo read has run.
        new Screens();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "question.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 60 by 40 PNG is written to the cache directory so the cropper has a real
            // file to decode.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo is read only after the user has pressed back.
        List<Runnable> reads = new ArrayList<>();
        // overrideExecutor swaps the AsyncTask executor for one that only records each task in
        // reads, so no read starts by itself.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("filepath", photo.getPath()).putExtra("MAX_WIDTH", 360).putExtra("MAX_HEIGHT", 640)).setup().get();
        // Back is pressed while the read is still queued; the queued reads are then run by hand,
        // delivering the photo to an activity that is already leaving, and it must end up
        // finishing without throwing.
        crop.onBackPressed();
        for (Runnable read : reads) {
            read.run();
        }
        Screens.pump(500);
        assertTrue(crop.isFinishing());
    }

    /** The back icon turns dark when the header is scrolled away to white, and white again when the header is back. */
    @Test
    public void backIconFollowsTheHeaderScrolledAwayAndBack() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        TiKuNewActivity tiku = (TiKuNewActivity) screens.open(new Intent(RuntimeEnvironment.getApplication(), TiKuNewActivity.class));
        ImageView back = (ImageView) tiku.findViewById(R.id.left_image);
        // onScrolled is called directly, first with 200 dp in pixels for a scroll past the header
        // and then with 0 for the top, and the icon is checked after each call.
        tiku.onScrolled(AppUtils.dpToPx(200f));
        assertTrue(showsImage(back, R.drawable.ic_back));
        tiku.onScrolled(0);
        assertTrue(showsImage(back, R.drawable.ic_back_white));
    }

    /**
     * Compares pixels rather than drawable objects: both drawables must be BitmapDrawables, and
     * sameAs checks size, config and pixel data, so the view matches when it shows the given
     * resource even though getDrawable returns a separate drawable. Any other drawable type gives
     * false.
     */
    private static boolean showsImage(ImageView view, int res) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) view.getContext().getDrawable(res)).getBitmap());
    }

    /** An upright photo chosen for a photo search is decoded down to about the header's height, half the screen width; when no question matches, even after a retake, the loading overlay gives way to 重拍. */
    @Test
    public void uprightPhotoForSearchIsDecodedSmall() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upright.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The 1200 by 1600 bitmap is taller than it is wide, which makes it upright.
            Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity search = Robolectric.buildActivity(TiKuSearchActivity2.class, new Intent(RuntimeEnvironment.getApplication(), TiKuSearchActivity2.class)).setup().get();
        // The screen starts another activity on setup to get a photo; the test answers that
        // recorded request with RESULT_OK and the path under filePath.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("filePath", photo.getPath()));
        Screens.pump(2000);
        ImageView head = (ImageView) search.findViewById(R.id.iv_detail_head);
        // Only an upper bound is checked: the decoded height must not exceed the full screen
        // width.
        assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap().getHeight() <= AppUtils.getScreenWidth());
        View overlay = search.findViewById(R.id.ll_float);
        // Waits in 200 ms steps, at most 50 of them, for the loading overlay of the first search
        // to leave.
        for (int i = 0; i < 50 && overlay.getVisibility() == View.VISIBLE; i++) {
            Screens.pump(200);
        }
        // The retake starts the photo request again; the second result is delivered the same way,
        // and the overlay must end hidden with the retake label shown.
        search.findViewById(R.id.tv_souti_again).performClick();
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("filePath", photo.getPath()));
        assertTrue(JobSteps.waitFor(search, "重拍"));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void realPaperSetListsOnlyRealExamPapers() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // Type 1 asks for the real exam papers, so a simulation paper's title must be absent.
        Activity more = screens.open(new Intent(RuntimeEnvironment.getApplication(), TiKuMoreActivity.class).putExtra("type", 1));
        assertTrue(Screens.shows(more.getWindow().getDecorView(), "2023年全国甲卷理科数学"));
        assertFalse(Screens.shows(more.getWindow().getDecorView(), "数学模拟考试"));
    }

    @Test
    public void answeredPaperIsHandedInAndScored() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity result = handInPaperWithFirstAnswerRight(screens);
        // Only the first of the paper's two questions is answered, so progress reads one of two,
        // and the first result row must be marked correct.
        assertEquals("1/2题", ((TextView) result.findViewById(R.id.tvProgress)).getText().toString());
        assertTrue(Screens.shows(((RecyclerView) result.findViewById(R.id.mRecyclerView)).getChildAt(0), "正确"));

        // The question-bank ranking lists the user who handed the paper in.
        assertTrue(JobSteps.waitFor(screens.open(new Intent(RuntimeEnvironment.getApplication(), TiKuRankActivity.class)), "李同学"));
    }

    /** Opens the real paper, answers its first question right and hands it in; returns the result screen. */
    private static Activity handInPaperWithFirstAnswerRight(Screens screens) throws Exception {
        Activity tiku = screens.open(new Intent(RuntimeEnvironment.getApplication(), TiKuNewActivity.class));
        JobSteps.tapRow((ListView) tiku.findViewById(R.id.slv_datas), "2023年全国甲卷理科数学");
        Activity paper = screens.follow(tiku);
        // The first question's text is awaited before answering so the pager already holds its
        // pages.
        assertTrue(JobSteps.waitFor(paper, "函数f(x)=x^3-3x的单调递减区间是"));

        // The right answer of the first question, then a swipe on to the last page to hand the paper in.
        JobSteps.tap(paper.getWindow().getDecorView(), "(-1,1)");
        ViewPager pages = (ViewPager) paper.findViewById(R.id.vpQuestionContent);
        // Jumping straight to the last index skips the unanswered question; the hand-in button is
        // looked for only inside the pager.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        Screens.pump(1000);
        JobSteps.tap(pages, "提交答案");
        Screens.pump(2000);
        // follow returns the activity started by handing in, which is the result screen.
        return screens.follow(paper);
    }

    /** A paper handed in on a phone whose language writes decimals with a comma is scored as well. */
    @Test
    public void paperHandedInUnderACommaLocaleIsScored() throws Exception {
        Locale phone = Locale.getDefault();
        // Locale.setDefault changes formatting for the whole JVM, so the original locale is saved
        // first and restored in finally, even when an assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            Screens screens = new Screens();
            screens.signIn("13800000007", "student123");
            assertEquals("1/2题", ((TextView) handInPaperWithFirstAnswerRight(screens).findViewById(R.id.tvProgress)).getText().toString());
        } finally {
            Locale.setDefault(phone);
        }
    }

    /** A real paper that has no questions yet opens, the first time, on its empty pager. */
    @Test
    public void paperWithoutQuestionsOpens() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // The paper screen is opened directly with the extras it reads, for paper 5, from start
        // index 0.
        Activity paper = screens.open(new Intent(RuntimeEnvironment.getApplication(), ForeQuestionActivity.class)
                .putExtra("paperid", "5").putExtra("subjectId", "1").putExtra("qType", "qt")
                .putExtra("startindex", 0).putExtra("total_num", "5").putExtra("completed_num", "0"));
        assertFalse(paper.isFinishing());
        // The screen must stay open and the pager must rest on index 0 even with nothing in it.
        assertEquals(0, ((ViewPager) paper.findViewById(R.id.vpQuestionContent)).getCurrentItem());
    }

    @Test
    public void collectedEssayShowsInTheCollections() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity essay = screens.open(new Intent(RuntimeEnvironment.getApplication(), ZuoWenDetailActivity.class)
                .putExtra("zuowen_id", "2"));
        // right_button2 collects the essay; the pump lets that request finish before the
        // collections are opened.
        essay.findViewById(R.id.right_button2).performClick();
        Screens.pump(2000);

        Activity colls = screens.open(new Intent(RuntimeEnvironment.getApplication(), ZuoWenCollsActivity.class));
        assertTrue(Screens.shows(colls.getWindow().getDecorView(), "那一次，我读懂了父亲"));
        // The essay title must be present and the empty-state text absent.
        assertFalse(Screens.shows(colls.getWindow().getDecorView(), "暂无数据"));
    }

    /** Two collected essays deleted one right after the other both leave the collections. */
    @Test
    public void twoEssaysDeletedInARowLeaveTheCollections() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000004", "student123");
        for (String id : new String[] {"1", "2"}) {
            Activity essay = screens.open(new Intent(RuntimeEnvironment.getApplication(), ZuoWenDetailActivity.class)
                    .putExtra("zuowen_id", id));
            // The button is clicked only when not already selected, so an essay that is already
            // collected is not uncollected by the toggle.
            if (!essay.findViewById(R.id.right_button2).isSelected()) {
                essay.findViewById(R.id.right_button2).performClick();
                Screens.pump(2000);
            }
        }

        Activity colls = screens.open(new Intent(RuntimeEnvironment.getApplication(), ZuoWenCollsActivity.class));
        RecyclerView rows = (RecyclerView) colls.findViewById(R.id.rv_zuowens);
        // Both essays must be in the adapter before anything is deleted.
        assertEquals(2, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0).findViewById(R.id.tvDelete);
        View second = rows.getChildAt(1).findViewById(R.id.tvDelete);
        // Both delete views are found before either click, and the clicks come back to back with
        // no pump between them, so the second delete starts while the first is still pending; the
        // adapter must be empty once both have finished.
        first.performClick();
        second.performClick();
        Screens.pump(2000);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /** A knowledge point's forecast lists, under its chart and attendance rate, the years its questions came up. */
    @Test
    public void forecastListsTheYearsOfTheKnowledgePoint() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity forecast = screens.open(new Intent(RuntimeEnvironment.getApplication(), AuthorityActivity.class)
                .putExtra("kp_id", "101"));
        // A year is awaited as text among what the forecast for knowledge point 101 lists.
        assertTrue(JobSteps.waitFor(forecast, "2024"));
    }

    /** A single question whose request fails (the server has no such page) does not leave the loading view up. */
    @Test
    public void failedSingleQuestionEndsTheLoading() throws Exception {
        Screens screens = new Screens();
        String url = AppConstants.FORECAST_QUESTION_URL;
        // FORECAST_QUESTION_URL is a mutable static, so it is pointed at a path the server lacks
        // and restored in finally for the other tests.
        AppConstants.FORECAST_QUESTION_URL = url.replace("api-forecast_question", "api-forecast_gone");
        try {
            Activity single = screens.open(new Intent(RuntimeEnvironment.getApplication(), ForecastSingleQuestionActivity.class)
                    .putExtra("questioinId", "1").putExtra("subjectId", "1"));
            // loadingView is a private field of BaseLoadActivity, so it is read by reflection; it
            // must be GONE once the failed request has been handled.
            Field loading = BaseLoadActivity.class.getDeclaredField("loadingView");
            loading.setAccessible(true);
            assertEquals(View.GONE, ((View) loading.get(single)).getVisibility());
        } finally {
            AppConstants.FORECAST_QUESTION_URL = url;
        }
    }

    @Test
    public void submittedTestPointQuestionShowsInTheReport() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity questions = screens.open(new Intent(RuntimeEnvironment.getApplication(), ForecastTestPointQuestionActivity.class)
                .putExtra("kp_id", "102").putExtra("subjectId", "1").putExtra("completed_num", "0")
                .putExtra("total_num", "1").putExtra("showType", "TestPointList"));
        // right_button submits the question set with nothing answered; the toast text shows the
        // submission went through.
        questions.findViewById(R.id.right_button).performClick();
        Screens.pump(2000);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

        Activity report = screens.follow(questions);
        // One question was submitted and none answered, so the report shows a total of 1 and zero
        // correct.
        assertTrue(Screens.shows(report.getWindow().getDecorView(), "/1"));
        assertEquals("0", ((TextView) report.findViewById(R.id.tvCorrectNum)).getText().toString());
    }

    @Test
    public void wordAddedFromTheBankShowsInTheNewWordBook() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // The same activity serves both lists: type 0 opens the word bank and type 2 the new-word
        // book.
        Activity bank = screens.open(new Intent(RuntimeEnvironment.getApplication(), WordsListActivity.class).putExtra("type", 0));
        ListView list = (ListView) bank.findViewById(R.id.listview);
        // The first visible row is clicked directly, and follow returns the word's detail screen.
        list.getChildAt(0).performClick();
        Activity detail = screens.follow(bank);
        TextView add = (TextView) detail.findViewById(R.id.mAddToNewWord);
        assertEquals("加入生词本", add.getText().toString());
        add.performClick();
        Screens.pump(2000);
        // The same label view is read before and after, and must switch from add to remove once
        // the request completes.
        assertEquals("移出生词本", add.getText().toString());

        Activity book = screens.open(new Intent(RuntimeEnvironment.getApplication(), WordsListActivity.class).putExtra("type", 2));
        assertTrue(Screens.shows(book.getWindow().getDecorView(), "abandon"));
    }

    /** Hands in two questions of subject 4, then opens my questions of that subject. */
    private static Activity myQuestionsAfterHandingIn() throws Exception {
        Screens screens = new Screens();
        // A separate account is signed in, and both questions of knowledge point 402 are
        // submitted; the pump lets the hand-in finish before my questions are opened and a subject
        // tab is chosen.
        screens.signIn("13800000004", "student123");
        Activity questions = screens.open(new Intent(RuntimeEnvironment.getApplication(), ForecastTestPointQuestionActivity.class)
                .putExtra("kp_id", "402").putExtra("subjectId", "4").putExtra("completed_num", "0")
                .putExtra("total_num", "2").putExtra("showType", "TestPointList"));
        questions.findViewById(R.id.right_button).performClick();
        Screens.pump(2000);

        Activity mine = screens.open(new Intent(RuntimeEnvironment.getApplication(), MyQuestionActivity.class));
        mine.findViewById(R.id.tv_subject_02).performClick();
        return mine;
    }

    /** A day the user handed in questions stands, with its date, among my questions of that subject. */
    @Test
    public void answeredDayShowsInMyQuestions() throws Exception {
        Activity mine = myQuestionsAfterHandingIn();
        // The expected date is formatted with Locale.CHINA in the pattern the list is expected to
        // show, from today's device date.
        String today = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date());
        assertTrue(JobSteps.waitFor(mine, today));
    }

    /** Pulling up for more of my questions on a phone gone offline keeps the days already shown. */
    @Test
    public void myQuestionsStayWhenLoadingMoreOffline() throws Exception {
        Activity mine = myQuestionsAfterHandingIn();
        String today = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date());
        assertTrue(JobSteps.waitFor(mine, today));
        // find returns the view showing today's date; walking up its parents reaches the
        // SwipeToLoadLayout that drives loading more, and the loop stops only on finding one, so
        // the layout must be an ancestor.
        ViewParent up = Screens.find(mine.getWindow().getDecorView(), today).getParent();
        while (!(up instanceof SwipeToLoadLayout)) {
            up = up.getParent();
        }
        // With no active network info the app sees the phone as offline, so the load-more started
        // next cannot reach the server, and the day already shown must stay.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((SwipeToLoadLayout) up).setLoadingMore(true);
        Screens.pump(1000);
        assertTrue(Screens.shows(mine.getWindow().getDecorView(), today));
    }

    /** The word-count test opens a page the server serves. */
    @Test
    public void wordCountTestOpensItsPage() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity words = screens.open(new Intent(RuntimeEnvironment.getApplication(), WordsActivity.class));
        // The test label opens the in-app browser, which follow returns.
        words.findViewById(R.id.tv_word_test).performClick();
        Activity browser = screens.follow(words);
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.fl_web_root)).getChildAt(0);
        // The loaded address is fetched from the test server with SchoolJobsTest.readAll, and the
        // served page must contain the test's title.
        try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(SchoolJobsTest.readAll(page), StandardCharsets.UTF_8).contains("单词量测试"));
        }
    }

    /** Clearing the collected essays says it was done. */
    @Test
    public void clearedCollectionsSayItWasDone() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000004", "student123");
        Activity essay = screens.open(new Intent(RuntimeEnvironment.getApplication(), ZuoWenDetailActivity.class)
                .putExtra("zuowen_id", "1"));
        essay.findViewById(R.id.right_button2).performClick();
        Screens.pump(2000);

        Activity colls = screens.open(new Intent(RuntimeEnvironment.getApplication(), ZuoWenCollsActivity.class));
        colls.findViewById(R.id.tv_clear_colls).performClick();
        // Clearing asks for confirmation; the dialog's delete button is clicked by its text, and
        // the assert fails if it was not found.
        assertTrue(AccountJobsTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        // The done message is awaited on the collections screen once the clear request has
        // returned.
        assertTrue(JobSteps.waitFor(colls, "已清空"));
    }
}
