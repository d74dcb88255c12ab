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

import static org.junit.Assert.assertTrue;

/** Question bank and essays: the papers of the question bank, and an essay kept in the collections. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyJobsTest {

    @Test
    public void questionBankListsTheRealExamPapers() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity tiku = screens.open(new Intent(RuntimeEnvironment.getApplication(), TiKuNewActivity.class));
        assertTrue(Screens.shows(tiku.getWindow().getDecorView(), "2023年全国甲卷理科数学"));
    }

    @Test
    public void collectedEssayShowsInTheCollections() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity essay = screens.open(new Intent(RuntimeEnvironment.getApplication(), ZuoWenDetailActivity.class)
                .putExtra("zuowen_id", "2"));
        essay.findViewById(R.id.right_button2).performClick();
        Screens.pump(2000);

        Activity colls = screens.open(new Intent(RuntimeEnvironment.getApplication(), ZuoWenCollsActivity.class));
        assertTrue(Screens.shows(colls.getWindow().getDecorView(), "那一次，我读懂了父亲"));
    }
}
