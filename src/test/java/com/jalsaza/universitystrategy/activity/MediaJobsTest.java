package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertTrue(Screens.shows(pay.getWindow().getDecorView(), "数学压轴题专项"));

        pay.findViewById(R.id.tv_click).performClick();
        Screens.pump(2000);
        assertFalse(pay.isFinishing());

        Activity bought = screens.open(new Intent(RuntimeEnvironment.getApplication(), LessonHasBuyActivity.class));
        assertFalse(Screens.shows(bought.getWindow().getDecorView(), "数学压轴题专项"));
    }
    @Test
    public void openedProgrammeShowsAmongMyFm() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity detail = screens.open(new Intent(RuntimeEnvironment.getApplication(), FMDetailActivity.class)
                .putExtra("fm_id", "202"));
        assertTrue(Screens.shows(detail.getWindow().getDecorView(), "荷塘月色"));

        Activity fm = screens.open(new Intent(RuntimeEnvironment.getApplication(), FMActivity.class));
        assertTrue(Screens.shows(fm.findViewById(R.id.mViewMyFM), "荷塘月色"));
    }

    /** A lesson tapped in the lessons list opens with its parts. */
    @Test
    public void listedLessonOpensWithItsParts() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity lessons = screens.open(new Intent(RuntimeEnvironment.getApplication(), LessonsActivity.class));
        JobSteps.tap(lessons.getWindow().getDecorView(), "高考数学一轮复习");
        Activity lesson = screens.follow(lessons);
        assertTrue(JobSteps.waitFor(lesson, "函数的概念与性质"));
    }

    /** A paid lesson's buy button shows its price in yuan. */
    @Test
    public void paidLessonShowsItsPrice() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity lesson = screens.open(new Intent(RuntimeEnvironment.getApplication(), SkuDetailActivity.class)
                .putExtra("sku_id", "2"));
        assertTrue(JobSteps.waitFor(lesson, "购买课程（¥99.00）"));
    }
}
