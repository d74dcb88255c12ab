package com.jalsaza.universitystrategy;

import android.app.Activity;
import android.content.Intent;

import com.jalsaza.universitystrategy.activity.LoginActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.activity.SplashActivity1;
import com.jalsaza.universitystrategy.activity.ThirdLoginActivity;
import com.jalsaza.universitystrategy.activity.UserRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start under Robolectric, against the replacement server (README, "Start"):
 * -Dsignin=MOBILE:PASSWORD signs that user in first; -Dscreen=NAME -Dextras=k=v,k2=v2 opens the
 * activity NAME (of activity/, or under the app package when NAME has a dot) with string extras
 * instead of the splash; -Dlocation=LAT,LNG puts the phone there (the location the app may read).
 * PNGs go to target/screens.
 */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Without a signed-in user the splash counts down and hands on to the login entry. */
    @Test
    public void start() throws Exception {
        Screens screens = new Screens();
        String location = System.getProperty("location", "");
        if (!location.isEmpty()) {
            String[] at = location.split(",");
            Screens.locate(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        }
        String signIn = System.getProperty("signin", "");
        if (!signIn.isEmpty()) {
            String[] account = signIn.split(":", 2);
            screens.signIn(account[0], account[1]);
        }
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                    Class.forName("com.jalsaza.universitystrategy." + (screen.contains(".") ? "" : "activity.") + screen));
            for (String pair : System.getProperty("extras", "").split(",")) {
                if (pair.contains("=")) {
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            screens.follow(screens.open(intent));
            return;
        }
        Activity next = screens.follow(splash(screens));
        if (signIn.isEmpty()) {
            assertEquals(LoginActivity.class, next.getClass());
            // The login entry offers the password login and the registration.
            next.findViewById(R.id.tv_login).performClick();
            assertEquals(ThirdLoginActivity.class, screens.follow(next).getClass());
            next.findViewById(R.id.tv_regist).performClick();
            assertEquals(UserRegisterActivity.class, screens.follow(next).getClass());
        } else {
            tabs(screens, next);
        }
    }

    /** A signed-in user goes from the splash to the main tabs, whose home tab shows server data. */
    @Test
    public void signedInUserReachesMainTabs() throws Exception {
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        Activity main = screens.follow(splash(screens));
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Screens.shows(main.getWindow().getDecorView(), "专业和学校怎么取舍"));
        tabs(screens, main);
        // The last tab, the user's own page, shows the signed-in user from the server.
        assertTrue(Screens.shows(main.getWindow().getDecorView(), "李同学"));
    }

    /** Switches through the main tabs, leaving each time to load its data, with a PNG of each. */
    private static void tabs(Screens screens, Activity main) throws Exception {
        for (int tab : new int[]{R.id.button_state2, R.id.button_state3, R.id.button_state4}) {
            main.findViewById(tab).performClick();
            Screens.pump(3000);
            screens.snapshot(main);
        }
    }

    private static Activity splash(Screens screens) throws Exception {
        Activity splash = screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity1.class));
        Screens.pump(5000);
        screens.snapshot(splash);
        return splash;
    }
}
