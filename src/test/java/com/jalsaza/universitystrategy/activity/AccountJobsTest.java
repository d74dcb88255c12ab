/*
 * Registers a new mobile number, confirms the app is signed in and goes on to profile editing,
 * then logs out. The log-out runs through the settings screen's confirm dialog, and the test then
 * signs in again with the same password. click does a depth-first search of a view tree for a
 * visible TextView whose text matches exactly, and other tests reuse it for dialog buttons.
 */
package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Account jobs: register with a texted code, then log out and back in with the new password. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    @Test
    public void registeredUserLogsOutAndBackIn() throws Exception {
        // Making a Screens drops cached statics from earlier tests, so login state starts fresh.
        Screens screens = new Screens();
        // "139" plus nanoTime's last eight digits, zero-padded, gives eleven digits that vary per
        // run, e.g. 1234567890123 % 10^8 = 67890123 → "13967890123".
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        Activity register = JobSteps.register(screens, mobile, "newpass123");
        // Registered and signed in, the app goes on to complete the profile.
        assertTrue(AppUtils.isUserLoggedIn());
        // follow opens the screen that registration started last.
        assertEquals(UserEditInfoActivity.class, screens.follow(register).getClass());

        Activity settings = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class));
        settings.findViewById(R.id.tvExitLogin).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.getWindow().getDecorView(), "确定");
        // Waits at most 30 pumps of 200 ms, six seconds of looper time, and stops early once the
        // log-out finishes the settings screen.
        for (int i = 0; i < 30 && !settings.isFinishing(); i++) {
            Screens.pump(200);
        }
        assertFalse(AppUtils.isUserLoggedIn());

        screens.signIn(mobile, "newpass123");
        // The stored user info must hold the mobile just used, not an earlier user's.
        assertEquals(mobile, SpUtils.getUserInfo().mobile);
    }

    /** Clicks the visible view under root showing exactly the text. */
    static boolean click(View root, String text) {
        // A hidden view is skipped with all its children, so a hidden button with the same text is
        // never clicked.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            // The result is performClick's, false when no click listener ran; then the parent's
            // loop goes on to later children.
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
