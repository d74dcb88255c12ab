/*
 * Runs a lesson through three singletons. CacheStatusManager queues it and hands it back as a
 * DLPlistSkuModel. The test then removes it from the queue, records its size in DownloadChunkDao
 * and its sku in DownloadTaskManager. Each store is checked at the end.
 */
package com.jalsaza.universitystrategy.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;

import org.junit.Test;
import com.jalsaza.universitystrategy.ServerRunner;
import org.junit.runner.RunWith;

/** A lesson added to the download queue is handed out next, and once saved as downloaded it leaves the queue. */
@RunWith(ServerRunner.class)
public class LessonDownloadDaoTest {

    @Test
    public void queuedLessonIsDownloadedThenListedUnderItsSku() {
        PlistSkuModel lesson = new PlistSkuModel();
        lesson.id = "501";
        lesson.title = "函数";
        lesson.media = "http://127.0.0.1/lesson/501.mp4";
        CacheStatusManager.getInstance().saveLesson("01", "9", "数学课", lesson);
        // The second save of the same lesson must not add a second entry, because exactly one
        // downloading lesson is expected below.
        CacheStatusManager.getInstance().saveLesson("01", "9", "数学课", lesson);

        DLPlistSkuModel next = CacheStatusManager.getInstance().getNextDownload();
        // The later lookups by sku "9" and by title "数学课" depend on next carrying the sku id and
        // title that were given to saveLesson.
        assertEquals("501", next.id);
        assertEquals(1, CacheStatusManager.getInstance().getDownloadingLessons().size());

        // Removal by id empties the queue, which is why getNextDownload returns null afterwards.
        CacheStatusManager.getInstance().remove(next.id);
        DownloadChunkDao.getInstance().save(next, 2048);
        DownloadTaskManager.getInstance().saveSku(next.skuId, next.skuTitle);

        assertNull(CacheStatusManager.getInstance().getNextDownload());
        // The record is found by the lesson's media URL, and its total size is the 2048 that was
        // passed to save.
        assertEquals(2048, DownloadChunkDao.getInstance().findByUrl(lesson.media).lesson_dl_totalsize);
        assertEquals(1, DownloadChunkDao.getInstance().getLessonsBySkuId("9").size());
        assertEquals("数学课", DownloadTaskManager.getInstance().getLessonList().get(0).skuTitle);
    }
}
