package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** User-centre jobs: follow a user from their page, like a post. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCentreJobsTest {

    /** Following a user from their page makes the follower show in that user's fans. */
    @Test
    public void followedUserSeesTheFollowerInFans() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000004", "student123");
        Activity page = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)
                .putExtra("user_id", "1003"));
        TextView follow = (TextView) page.findViewById(R.id.tv_attention);
        if (!follow.isSelected()) {
            follow.performClick();
            Screens.pump(2000);
        }
        assertEquals("已关注", follow.getText().toString());

        // Signs out (as the settings screen does) and in as the followed user.
        SpUtils.saveUserInfo(new UserInfoModelNew());
        screens.signIn("13800000003", "student123");
        Activity fans = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserFansActivity.class));
        assertTrue(Screens.shows(fans.getWindow().getDecorView(), "张学姐"));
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

    private static int number(String shown) {
        return shown.matches("\\d+") ? Integer.parseInt(shown) : 0;
    }
}
