package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sending feedback: the send button arms once text is typed, and the accepted reply closes the screen. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackActivityTest {

    @Test
    public void typedFeedbackIsSentAndClosesTheScreen() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity feedback = screens.open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        assertFalse(feedback.findViewById(R.id.tvSend).isSelected());

        ((EditText) feedback.findViewById(R.id.etContent)).setText("题库的图片加载太慢");
        assertTrue(feedback.findViewById(R.id.tvSend).isSelected());
        feedback.findViewById(R.id.tvSend).performClick();
        for (int i = 0; i < 50 && !feedback.isFinishing(); i++) {
            Screens.pump(200);
        }
        assertTrue(feedback.isFinishing());
    }
}
