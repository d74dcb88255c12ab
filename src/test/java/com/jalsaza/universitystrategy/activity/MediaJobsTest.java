/*
 * Runs media features through their screens against the test server. Covered are paying for a
 * lesson, FM programmes and their playback notification, lesson downloads and their removal,
 * stopping a queued download, a lesson's price, the reconnect event and a failed update download.
 * Tests drive the screens with Screens and JobSteps and let the app's work run in pumps. They then
 * check the UI, the notification, DownloadChunkDao records or files on disk. One test starts its
 * own slow local HTTP server and holds its reply with semaphores, so the stop tap lands while the
 * request is still open.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;

import com.jalsaza.universitystrategy.database.CacheStatusManager;
import com.jalsaza.universitystrategy.database.DownloadChunkDao;
import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ForceUpdateResModel;
import com.jalsaza.universitystrategy.receiver.NetWorkStateReceiver;
import com.jalsaza.universitystrategy.server.BackendServer;
import com.jalsaza.universitystrategy.widget.ForceUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lessons: paying for a lesson leaves it unpaid (billing answers "unpaid"), so it is not among the bought ones. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

    @Test
    public void lessonPaymentStaysUnpaid() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity pay = screens.open(new Intent(RuntimeEnvironment.getApplication(), PayChooseActivity.class)
                .putExtra("lessonid", "2"));
        // The title must show as soon as the screen opens, with no pump before the check.
        assertTrue(Screens.shows(pay.getWindow().getDecorView(), "数学压轴题专项"));

        pay.findViewById(R.id.tv_click).performClick();
        Screens.pump(2000);
        // The pay screen still being open after the pay tap and a pump of 2000 is the sign that
        // the payment did not complete.
        assertFalse(pay.isFinishing());

        Activity bought = screens.open(new Intent(RuntimeEnvironment.getApplication(), LessonHasBuyActivity.class));
        assertFalse(Screens.shows(bought.getWindow().getDecorView(), "数学压轴题专项"));
    }
    @Test
    public void openedProgrammeShowsAmongMyFm() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // Only the detail screen is opened for programme "202"; the check below expects that visit
        // alone to put it in the list under mViewMyFM.
        Activity detail = screens.open(new Intent(RuntimeEnvironment.getApplication(), FMDetailActivity.class)
                .putExtra("fm_id", "202"));
        assertTrue(Screens.shows(detail.getWindow().getDecorView(), "荷塘月色"));

        Activity fm = screens.open(new Intent(RuntimeEnvironment.getApplication(), FMActivity.class));
        assertTrue(Screens.shows(fm.findViewById(R.id.mViewMyFM), "荷塘月色"));
    }

    /** A listening-test programme opened under 发现 plays (its time runs on), and its notification shows its title. */
    @Test
    public void foundProgrammePlaysWithItsNotification() throws Exception {
        Activity detail = openFoundProgramme(new Screens());
        TextView time = (TextView) detail.findViewById(R.id.tvPlayTime);
        // The play time is read once here and again after a pump of 2000; a different text means
        // playback is running.
        String before = time.getText().toString();
        Screens.pump(2000);
        assertNotEquals(before, time.getText().toString());
        // The notification is looked up by the id R.layout.notification_item.
        Notification shown = shadowOf((NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.layout.notification_item);
        // apply() inflates the notification's RemoteViews into real views in this activity, so
        // Screens.shows can search their text.
        assertTrue(Screens.shows(shown.contentView.apply(detail, null), "全国卷听力（一）"));
    }

    /** Opens 全国卷听力（一） under 发现 > 高考听力真题 and returns its detail screen. */
    private Activity openFoundProgramme(Screens screens) throws Exception {
        Activity fm = screens.open(new Intent(RuntimeEnvironment.getApplication(), FMActivity.class));
        // tvFind switches FMActivity to the 发现 part before the two rows are tapped in turn.
        fm.findViewById(R.id.tvFind).performClick();
        for (String row : new String[]{"高考听力真题", "全国卷听力（一）"}) {
            assertTrue(JobSteps.waitFor(fm, row));
            View cell = Screens.find(fm.getWindow().getDecorView(), row);
            // The climb goes up from the text's view to the nearest enclosing AbsListView, so each
            // row is tapped in whichever list holds it.
            while (!(cell instanceof AbsListView)) {
                cell = (View) cell.getParent();
            }
            JobSteps.tapRow((AbsListView) cell, row);
        }
        // After the second row tap, follow(fm) returns the programme's detail screen.
        return screens.follow(fm);
    }

    /** The phone loses its network while a found programme plays: the notification's play button still pauses it, and its time stops. */
    @Test
    public void notificationPausesAProgrammeWithoutNetwork() throws Exception {
        Activity detail = openFoundProgramme(new Screens());
        // Two seconds of playback come first, so the network drops while the programme is actually
        // playing.
        Screens.pump(2000);
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // What the notification's play button sends (it is built with ButtonId 2).
        detail.sendBroadcast(new Intent("com.notifications.intent.action.ButtonClick").putExtra("ButtonId", 2));
        // The pump of 1200 lets the pause take effect before the paused time is recorded.
        Screens.pump(1200);
        TextView time = (TextView) detail.findViewById(R.id.tvPlayTime);
        String paused = time.getText().toString();
        Screens.pump(2000);
        // An unchanged time after another pump of 2000 shows that playback stopped despite the
        // missing network.
        assertEquals(paused, time.getText().toString());
    }

    /**
     * A part of a free lesson, tapped on the lesson's download screen, downloads from the server to
     * its end, stands under its lesson in the downloads, and removing it there removes its file.
     */
    @Test
    public void downloadedLessonPartIsListedThenRemoved() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity lessons = screens.open(new Intent(RuntimeEnvironment.getApplication(), LessonsActivity.class));
        JobSteps.tap(lessons.getWindow().getDecorView(), "高考数学一轮复习");
        Activity lesson = screens.follow(lessons);
        assertTrue(JobSteps.waitFor(lesson, "函数的概念与性质"));
        lesson.findViewById(R.id.tv_download_lesson).performClick();
        Activity choose = screens.follow(lesson);
        assertTrue(JobSteps.waitFor(choose, "函数的概念与性质"));

        JobSteps.tap(choose.getWindow().getDecorView(), "函数的概念与性质");
        // The record for part "12" is polled for at most 50 pumps of 200; if it never appears,
        // findById below returns null and the test fails there.
        for (int i = 0; i < 50 && DownloadChunkDao.getInstance().findById("12") == null; i++) {
            Screens.pump(200);
        }
        File file = new File(DownloadChunkDao.getInstance().findById("12").lesson_dl_path);
        assertTrue(file.length() > 0);
        // The file length matching the recorded total size shows the part downloaded to its end,
        // not just that it started.
        assertEquals(file.length(), DownloadChunkDao.getInstance().findById("12").lesson_dl_totalsize);

        choose.findViewById(R.id.tvToCache).performClick();
        Activity downloads = screens.follow(choose);
        // 已下载1节课 is the count the downloads list shows for the lesson, so exactly one part is
        // expected there.
        assertTrue(JobSteps.waitFor(downloads, "已下载1节课"));
        JobSteps.tap(downloads.getWindow().getDecorView(), "高考数学一轮复习");
        Activity downloaded = screens.follow(downloads);
        assertTrue(Screens.shows(downloaded.getWindow().getDecorView(), "函数的概念与性质"));

        JobSteps.tap(downloaded.getWindow().getDecorView(), "删除");
        Screens.pump(200);
        assertFalse(Screens.shows(downloaded.getWindow().getDecorView(), "函数的概念与性质"));
        // The file must be gone from disk, not only its row from the screen.
        assertFalse(file.exists());
    }

    /** 全部暂停 tapped while a queued lesson part is still connecting: the part does not download anyway. */
    @Test
    public void partStoppedWhileConnectingIsNotDownloaded() throws Exception {
        // asked is released when the slow server receives a request, and answer holds the handler
        // until the test releases it. Together they let the test act while a request is in flight.
        Semaphore asked = new Semaphore(0), answer = new Semaphore(0);
        // Port 0 makes the system pick a free loopback port, which is read back for the media URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            asked.release();
            answer.acquireUninterruptibly();
            // The declared length 4 matches the four bytes written next.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("part".getBytes());
            exchange.close();
        });
        slow.start();
        PlistSkuModel part = new PlistSkuModel();
        part.id = "98";
        part.title = "慢速课节";
        part.media = "http://127.0.0.1:" + slow.getAddress().getPort() + "/98.mp4";
        // Saving the part under its lesson queues it; opening DlLessoningActivity next is what
        // starts the request.
        CacheStatusManager.getInstance().saveLesson("1", "1", "高考数学一轮复习", part);
        Activity caching = new Screens().open(new Intent(RuntimeEnvironment.getApplication(), DlLessoningActivity.class));
        // Acquiring asked within ten seconds proves the request is open and blocked when 全部暂停 is
        // tapped.
        assertTrue(asked.tryAcquire(10, TimeUnit.SECONDS));
        caching.findViewById(R.id.tvStopAll).performClick();
        // Two permits let the blocked request and one more be answered instead of hanging the
        // server's handler.
        answer.release(2);
        // Each thread named "98", the part's id, is given up to ten seconds to end before the
        // database is checked.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("98")) t.join(10000);
        }
        slow.stop(0);
        // No chunk record for "98" means the reply that arrived after the stop was not saved.
        assertNull(DownloadChunkDao.getInstance().findById("98"));
    }

    /** A paid lesson's buy button shows its price in yuan. */
    @Test
    public void paidLessonShowsItsPrice() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity lesson = screens.open(new Intent(RuntimeEnvironment.getApplication(), SkuDetailActivity.class)
                .putExtra("sku_id", "2"));
        // The waited-for text shows the price in yuan to two decimals inside the buy button's
        // label.
        assertTrue(JobSteps.waitFor(lesson, "购买课程（¥99.00）"));
    }

    /** Wi-Fi up, then down, then up again: the last broadcast posts the reconnect event. */
    @Test
    public void networkComingBackPostsReconnect() {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The sequence is connected Wi-Fi, then no network, then Wi-Fi again; a null entry clears
        // the active network.
        NetworkInfo[] states = {wifi, null, wifi};
        Events events = new Events();
        // The default greenrobot EventBus delivers posted String events to the Events instance
        // through its onEvent(String) method.
        de.greenrobot.event.EventBus.getDefault().register(events);
        NetWorkStateReceiver receiver = new NetWorkStateReceiver();
        for (NetworkInfo state : states) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(state);
            // onReceive is called directly with a connectivity intent, so each state is handled
            // right away without a system broadcast.
            receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Unregistering before the assert keeps this Events instance from receiving events after
        // this test.
        de.greenrobot.event.EventBus.getDefault().unregister(events);
        // The check is that "net" was received at least once, not that it was the only event.
        assertTrue(events.got.contains("net"));
    }

    /**
     * Public and static with a public onEvent(String) method; it collects each String event in the
     * order it arrives.
     */
    public static class Events {
        final List<String> got = new ArrayList<>();

        public void onEvent(String event) {
            got.add(event);
        }
    }

    /** An update download the server answers with 404 reports back as failed, not as done. */
    @Test
    public void failedUpdateDownloadSaysSo() throws Exception {
        // The dialog is hosted by a bare Activity that Robolectric builds and takes through setup.
        ForceUpdateDialog dialog = new ForceUpdateDialog(Robolectric.buildActivity(Activity.class).setup().get());
        ForceUpdateResModel info = new ForceUpdateResModel();
        info.res = new ForceUpdateResModel.ForceUpdateModel();
        info.res.message = "";
        // The URL points at a file the test server answers with 404.
        info.res.download = BackendServer.baseUrl() + "/media/missing.apk";
        dialog.showUpdateInfo(info);
        dialog.show();
        dialog.findViewById(R.id.tvSure).performClick();
        TextView progress = (TextView) dialog.findViewById(R.id.tvPrograss);
        // The poll stops once the progress text starts with 下载, or after 25 pumps of 200.
        for (int i = 0; i < 25 && !progress.getText().toString().startsWith("下载"); i++) {
            Screens.pump(200);
        }
        // The exact failure message is expected, which rules out a success text that also starts
        // with 下载.
        assertEquals("下载失败，请稍后再试", progress.getText().toString());
    }
}
