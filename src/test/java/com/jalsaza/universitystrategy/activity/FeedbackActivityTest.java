/*
 * Checks the feedback path from the settings screen: a signed-in user opens 设置, taps the feedback
 * row and lands on FeedbackActivity. A send tap with no text must leave that screen open, and a
 * send with text must close it. The test then reads the server's stored feedback list by
 * reflection and expects it to hold exactly the typed text.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;
import com.jalsaza.universitystrategy.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback from Settings: an empty text is refused, a typed one is sent to the server and closes the screen. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackActivityTest {

    @Test
    public void feedbackFromSettingsIsSentAndAnEmptyOneRefused() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        // follow(settings) below returns the screen that the feedback row's click starts from this
        // settings screen.
        Activity settings = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class));
        settings.findViewById(R.id.rlFeedback).performClick();
        Activity feedback = screens.follow(settings);
        assertEquals(FeedbackActivity.class, feedback.getClass());

        feedback.findViewById(R.id.tvSend).performClick();
        Screens.pump(1000);
        // The screen staying open is the only sign checked that the empty send was refused.
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.etContent)).setText("题库的图片加载太慢");
        feedback.findViewById(R.id.tvSend).performClick();
        // This polls for at most 50 pumps of 200 and stops as soon as the screen starts finishing.
        for (int i = 0; i < 50 && !feedback.isFinishing(); i++) {
            Screens.pump(200);
        }
        assertTrue(feedback.isFinishing());
        // The server runs outside Robolectric's sandbox: read what it got from that copy of it.
        Field store = ClassLoader.getSystemClassLoader().loadClass(BackendServer.class.getName()).getDeclaredField("store");
        store.setAccessible(true);
        Field sent = store.getType().getDeclaredField("feedback");
        sent.setAccessible(true);
        // Equality with a one-element list also proves that the earlier empty send stored nothing.
        assertEquals(List.of("题库的图片加载太慢"), sent.get(store.get(null)));
    }
}
