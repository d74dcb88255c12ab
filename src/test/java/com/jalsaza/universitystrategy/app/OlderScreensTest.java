/*
 * Opens every activity the manifest lists under the app subpackage, one after another, after a
 * single sign-in through Screens. A screen fails if it throws or if its content frame has no
 * children. Failures are collected rather than asserted one by one, so a single run reports all
 * broken screens. Extras are looked up by the class name left after the "app." prefix, and screens
 * without an entry get an empty intent.
 */
package com.jalsaza.universitystrategy.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.Screens;
import com.jalsaza.universitystrategy.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/**
 * Each screen of the older version that the manifest declares opens on its layout against the
 * replacement server, for a signed-in user, with the extras its older caller gave it.
 */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderScreensTest {

    @Test
    public void eachOlderScreenOpensOnItsLayout() throws Exception {
        // Keys are the activity name with the package and ".app." removed, as computed below; a
        // name with no key opens with no extras.
        Map<String, Intent> extras = new HashMap<>();
        extras.put("SearchVolunteerList", new Intent().putExtra("SCOREID_FLAG", "600").putExtra("SUBTYPE_FLAG", "1")
                .putExtra("PROID_FLAG", "11"));
        extras.put("ForecastAuthorityActivity", new Intent().putExtra("kp_id", "101").putExtra("kp_name", "函数与导数")
                .putExtra("subject_id", "1"));
        extras.put("TopicAboutMyActivity", new Intent().putExtra("TOPIC_ABOUTMY_TYPE", "1"));
        extras.put("TopicPostsInfoActivity", new Intent().putExtra("TOPIC_POSTSINFO_ID_FLAG", "1"));
        extras.put("ShopBrowserActivity", new Intent().putExtra("url", "about:blank")
                .putExtra("navColor", R.color.white).putExtra("titleColor", R.color.black));
        extras.put("SchoolInfoBeautifulListActivity", new Intent().putExtra("UNI_ID_FLAG", "1")
                .putExtra("UNI_BEAUTIFUL_TYPE_FLAG", "1"));
        // Shares the same Intent object as the entry above; the copy made when each intent is
        // built keeps setClassName from changing the shared one.
        extras.put("SchoolInfoBeautifulListActivity1", extras.get("SchoolInfoBeautifulListActivity"));
        extras.put("SchoolListByCityActivity", new Intent().putExtra("SCHOOL_CITY_ID", "1")
                .putExtra("SCHOOL_CITY_NAME", "北京"));
        extras.put("NewsIndexListActivity", new Intent().putExtra("NEWSTABID_FLAG", "1"));
        extras.put("SplashActivity", new Intent().putExtra("FLAGPUSHKEY", "isPush"));
        Screens screens = new Screens();
        screens.signIn("13800000003", "student123");
        List<String> failures = new ArrayList<>();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Without GET_ACTIVITIES the activities array of the returned PackageInfo is null.
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
            if (!info.name.startsWith(pkg + ".app.")) {
                continue;
            }
            // The added 5 is the length of ".app.", so for a package p, "p.app.SplashActivity"
            // becomes "SplashActivity".
            String name = info.name.substring(pkg.length() + 5);
            // The copy constructor is needed because setClassName changes the intent it is called
            // on, and the extras map must stay unchanged for reuse.
            Intent intent = new Intent(extras.getOrDefault(name, new Intent()))
                    .setClassName(RuntimeEnvironment.getApplication(), info.name);
            // Catching Throwable also records errors such as a NoClassDefFoundError or a failed
            // cast, and the loop goes on to the next screen.
            try {
                Activity screen = screens.open(intent);
                // The content frame is the one that setContentView fills, so zero children means
                // the screen set no layout.
                if (((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 0) {
                    failures.add(name + ": no layout");
                }
            } catch (Throwable t) {
                failures.add(name + ": " + t);
            }
        }
        // Passes only when the list is empty; otherwise the message gives the count and one line
        // per failing screen.
        assertTrue(failures.size() + " older screens fail:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
