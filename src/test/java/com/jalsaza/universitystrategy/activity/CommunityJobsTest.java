package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Community jobs: send a post into a topic, reply to a post, vote, find a topic. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityJobsTest {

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
}
