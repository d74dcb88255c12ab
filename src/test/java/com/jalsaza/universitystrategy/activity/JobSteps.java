package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.server.BackendServer;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/** Steps the job tests share: wait for a text to show, tap the list row that shows a text, register. */
final class JobSteps {

    private JobSteps() {
    }

    /** Lets replies arrive for up to ten seconds until the screen shows the text. */
    static boolean waitFor(Activity activity, String text) {
        for (int i = 0; i < 50 && !Screens.shows(activity.getWindow().getDecorView(), text); i++) {
            Screens.pump(200);
        }
        return Screens.shows(activity.getWindow().getDecorView(), text);
    }

    /** Taps the first row of the list that shows the text, once it shows, as a finger would. */
    static void tapRow(AbsListView list, String text) {
        for (int i = 0; i < 50 && !Screens.shows(list, text); i++) {
            Screens.pump(200);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.shows(list.getChildAt(i), text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the text where it shows under root, as a finger would: the nearest view around it that takes taps gets the click. */
    static void tap(View root, String text) {
        View view = Screens.find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        ViewParent up = view.getParent();
        while (!view.hasOnClickListeners() && up instanceof View) {
            view = (View) up;
            up = view.getParent();
        }
        view.performClick();
    }

    /** Registers the mobile with the texted code and a password; returns the finished register screen. */
    static Activity register(Screens screens, String mobile, String password) throws Exception {
        Activity register = screens.open(new Intent(RuntimeEnvironment.getApplication(), UserRegisterActivity.class));
        ((EditText) register.findViewById(R.id.etUserName)).setText(mobile);
        register.findViewById(R.id.tvCutTime).performClick();
        Screens.pump(2000);
        // The server runs outside Robolectric's sandbox: read the texted code from that copy of it.
        String code = (String) ClassLoader.getSystemClassLoader().loadClass(BackendServer.class.getName())
                .getMethod("authCode", String.class).invoke(null, mobile);
        assertNotNull(code);
        ((EditText) register.findViewById(R.id.etAuthcode)).setText(code);
        ((EditText) register.findViewById(R.id.etPsw)).setText(password);
        register.findViewById(R.id.tvRegister).performClick();
        for (int i = 0; i < 30 && !register.isFinishing(); i++) {
            Screens.pump(200);
        }
        return register;
    }
}
